/*
 * Converts the audio file at a given path to AAC on a background thread and passes the converted
 * File to an AudioCallback. doInBackground builds a converter whose onSuccess stores the result in
 * convertFile, then returns that field. onPostExecute calls the AudioCallback only when that file
 * is non-null. A failed conversion, or one whose onSuccess has not run by the time convert()
 * returns, reaches no callback.
 */
package com.pritelix.im.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.pritelix.im.audioconverter.AndroidAudioConverter;
import com.pritelix.im.audioconverter.module.AudioFormat;
import com.pritelix.im.audioconverter.module.IConvertCallback;
import com.pritelix.im.utils.SDLog;

import java.io.File;

public class SendAudioMsgHelper {
    public static class SendImageTask extends AsyncTask<Void, Void, File> {
        private Context mContext;
        private boolean mIsOrig;
        private AudioCallback mCallback;
        private String message;
        private File convertFile;

        public SendImageTask(Context context, String imageItem, AudioCallback callback) {
            this.mContext = context;
            this.message = imageItem;
            this.mCallback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected File doInBackground(Void... params) {
            // message is used as the path of the source audio file.
            File file = new File(message);
            // Only logs whether the source file exists; conversion is attempted either way.
            SDLog.e("ConverHelper file is exits " + file.exists() + " File Path" + file.getAbsolutePath());
            AndroidAudioConverter.with(mContext)
                    .setFormat(AudioFormat.AAC)
                    .setFile(file)
                    .setCallback(new IConvertCallback() {
                        @Override
                        public void onSuccess(File convertedFiles) {
                            convertFile = convertedFiles;

                        }

                        @Override
                        public void onFailure(Exception error) {
                            // On failure convertFile stays null, so onPostExecute skips the
                            // callback.
                            SDLog.e("Convert Audio is faild");
                        }
                    })
                    .convert();

            // Returns whatever onSuccess has stored by this point, and null if it has stored
            // nothing.
            return convertFile;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            if (file != null) {
                if (mCallback != null) {
                    mCallback.sendAudio(file);
                }
            }
        }
    }

    public interface AudioCallback {
        void sendAudio(File convertFile);
    }
}
