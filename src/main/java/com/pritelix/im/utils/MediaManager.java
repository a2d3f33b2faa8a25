/*
 * Handles tap-to-play for one voice message in the chat list. Each instance is bound to one
 * FCMessage and its row's animated ImageView, and serves as that row's click listener. A click
 * either stops whatever is playing, through the static currentPlayListener, or picks a source to
 * play: the sender's local file, the server URL directly, or, for type 1 messages, a download
 * followed by an MP3 conversion. Play state is shared by all instances through the static
 * isPlaying, playMsgId and currentPlayListener fields; playVoice sets them, and stopPlayVoice
 * clears them and asks the adapter to redraw. The separate static-player path (player,
 * AudioSaveTask, release) needs initMediaPlay to run first so that player and utils exist.
 */
package com.pritelix.im.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelix.im.adapter.ChatAdapters;
import com.pritelix.im.apimodule.FileRequestManager;
import com.pritelix.im.audioconverter.AndroidAudioConverter;
import com.pritelix.im.audioconverter.module.AudioFormat;
import com.pritelix.im.audioconverter.module.IConvertCallback;
import com.pritelix.im.bean.FCMessage;
import com.pritelix.im.bean.chat.AudioBean;
import com.pritelix.im.bean.chat.AudioMessage;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Description 聊天的音频的播放工具类
 */
public class MediaManager implements View.OnClickListener {
    /**
     * Instance that last started playback; onClick calls stop on it even when a different row was
     * tapped.
     */
    public static MediaManager currentPlayListener = null;
    /**
     * Shared by every instance, so a tap on any row first checks whether any voice is playing.
     */
    public static boolean isPlaying = false;
    public ImageView imageView;
    public MediaPlayer mediaPlayer;
    public final ImageView status;
    public Activity activity;
    private AnimationDrawable voiceAnimation = null;
    public FCMessage message;
    private int position;
    private FileUtils utils;
    /**
     * Shared player used by player() and release(); initMediaPlay creates it on demand and release
     * sets it back to null.
     */
    private static MediaPlayer player;
    private static MediaManager manager;

    /**
     * No playback objects are created here, so playVoice builds its own player, and player()
     * depends on initMediaPlay having run first.
     */
    public MediaManager(FCMessage message, Activity activity, ImageView imageView, ChatAdapters adapter, ImageView status, TextView textView) {
        this.message = message;
        this.imageView = imageView;
        this.activity = activity;
        this.status = status;
        this.adapter = adapter;
    }

    /**
     * Creates the static player only once; its completion and error listeners reset it to idle so
     * setDataSource can be called again on the next play. utils is replaced on every call.
     */
    private void initMediaPlay() {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.reset();

                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mp.reset();
                    // Returning false lets MediaPlayer also invoke the completion listener after
                    // an error.
                    return false;
                }
            });
        }
        utils = new FileUtils();
    }

    /**
     * Id of the message now playing, shared by all instances; null when idle.
     */
    public static String playMsgId; //正在播放语音的消息id
    private ChatAdapters adapter;

    /**
     * Plays a file path or URL through the per-instance mediaPlayer on the voice-call stream, with
     * speakerphone on. The player is prepared asynchronously and starts once it is ready.
     */
    public void playVoice(String paths) {
        // Recorded before preparation, so onClick can match the playing row while the data is
        // still loading.
        playMsgId = message.get_id();
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        audioManager.setSpeakerphoneOn(true);
        audioManager.setMode(AudioManager.STREAM_VOICE_CALL);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        try {
            mediaPlayer.setDataSource(paths);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.prepareAsync();//源数据准备
            // On a natural end this player is released and nulled before stopPlayVoice runs, so
            // stopPlayVoice does not release it a second time. It then resets the shared flags and
            // the animation.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    stopPlayVoice();

                }
            });
        } catch (IOException e) {
            // If setDataSource or prepare throws, the player is released and nothing plays.
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        // Reached only when the data source was accepted; a failed setDataSource returns above and
        // leaves the shared state unchanged.
        isPlaying = true;
        currentPlayListener = this;
        showAnimation();
    }

    /**
     * Plays through the shared static player. If utils.exists finds a cached copy, that copy is
     * prepared synchronously and started at once. Otherwise the URL is streamed with async
     * preparation while AudioSaveTask saves a copy in the background. Requires initMediaPlay
     * first.
     */
    public void player(String url) {


        try {
            String path = utils.exists(url);
            if (path != null) {
                player.setDataSource(path);
                player.prepare();
                player.start();
            } else {
                // The download runs alongside streaming, so the same URL is fetched twice: once to
                // save and once to play.
                new AudioSaveTask().execute(url);
                player.setDataSource(url);
                player.prepareAsync(); //准备异步
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
            }
            isPlaying = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 异步任务去下载mp3
     */
    private class AudioSaveTask extends AsyncTask<String, Void, Void> {
        /**
         * Runs on a worker thread; errors are only printed and null is returned, so a failed save
         * does not affect the playback already started.
         */
        @Override
        protected Void doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                //在子线程下载
                utils.saveFile(httpURLConnection.getInputStream());
                httpURLConnection.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * 显示动画
     */
    public void showAnimation() {
        Log.e("MediaManager", "触发动画");
        // The instanceof check skips a null imageView or a background that is not an animation,
        // without throwing.
        if (imageView != null && imageView.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) imageView.getBackground();
            animation.start();
        }

    }

    /**
     * 停止播放
     */
    public void stopPlayVoice() {
        // selectDrawable(0) after stop returns the icon to its first frame instead of leaving it
        // on whatever frame was showing.
        if (imageView != null && imageView.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) imageView.getBackground();
            animation.stop();
            animation.selectDrawable(0);
        }
        if (player != null) {
            player.stop();
            player.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Clears the shared state so the next click on any row starts fresh; the adapter is then
        // told to redraw the list.
        isPlaying = false;
        playMsgId = null;
        adapter.notifyDataSetChanged();
        activity = null;
    }

    @Override
    public void onClick(View v) {
        if (isPlaying) {
            //当前对象正在播放语音
            Log.e("MediaManager", "正在播放");
            if (playMsgId != null && playMsgId.equals(message.get_id())) {
                //如果单钱播放的是同一条语音
                currentPlayListener.stopPlayVoice();
            } else {
                //如果播放的是另一条语音,则停止前面那条
                currentPlayListener.stopPlayVoice();
            }

        } else {

            // Messages sent by this user play from the local path in the JSON content; received
            // ones use the first server URL.
            boolean send = MessageUtils.isSend(message, activity);
            if (send) {
                AudioBean audiobean = GsonUtils.parseJson(message.getContent(), AudioBean.class);
                File localfile = new File(audiobean.getAudioLocalUrl());
                playVoice(audiobean.getAudioLocalUrl());
            } else {
                //网络地址,那么下载并转化mp3格式
                AudioMessage audiobean = GsonUtils.parseJson(message.getContent(), AudioMessage.class);
                Log.e("MediaManager", "Play Server url" + audiobean.getUrl().get(0));
                String url = audiobean.getUrl().get(0);
                // Type 1 audio is downloaded and converted to MP3 before playing; any other type
                // is passed as a URL straight to playVoice.
                if (audiobean.getType() == 1) {
                    downLoadAndConvert(url);
                } else {
                    playVoice(audiobean.getUrl().get(0));
                }
            }
        }

    }


    /**
     * 下载文件并转化
     */
    private void downLoadAndConvert(String url) {
        //下载并转化格式
        String cookie = PrefUtils.getCookie(activity);
        // A random UUID name keeps each download from overwriting an earlier one.
        String downloadFileName = UUIDUtils.generate().toString() + ".aac";
        // The stored cookie is passed along with the download folder and file name. onSuccess
        // hands the saved file to conversion; failures are ignored, so nothing plays.
        FileRequestManager.downLoadFile(url,
                FileUtils.getDownLoadPath(),
                downloadFileName, cookie,
                new IConvertCallback() {
                    @Override
                    public void onSuccess(File convertedFile) {
                        Log.e("MediaManager", "Server url" + convertedFile.getAbsolutePath());
                        covnert(convertedFile);
                    }

                    @Override
                    public void onFailure(Exception error) {
                    }
                });
    }

    /**
     * 转换为mp3并播放
     */
    private void covnert(File downdedfile) {
        // If the download left no file, nothing is converted or played.
        if (downdedfile.exists()) {
            AndroidAudioConverter.with(activity)
                    .setFormat(AudioFormat.MP3)
                    .setFile(downdedfile)
                    .setCallback(new IConvertCallback() {
                        @Override
                        public void onSuccess(File convertedFile) {
                            Log.e("MediaManager", "conver  url" + convertedFile.getAbsolutePath());
                            // playVoice receives the MP3's path, so from here the flow matches
                            // playing a local file.
                            playVoice(convertedFile.getAbsolutePath());
                        }

                        @Override
                        public void onFailure(Exception error) {

                        }
                    }).convert();

        }
    }

    /**
     * Frees the shared static player, which must already exist from initMediaPlay; afterwards
     * initMediaPlay builds a new one.
     */
    public void release() {
        player.release();
        player = null;
        manager = null;
        utils = null;
    }
}
