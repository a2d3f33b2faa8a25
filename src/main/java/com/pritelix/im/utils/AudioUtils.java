/*
 * Plays a sound file once. Each call creates a single-stream SoundPool, releases the previous
 * call's pool under a lock, loads the file, and starts playback from the load-complete callback at
 * the current music-stream volume.
 */
package com.pritelix.im.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class AudioUtils {
        private static final Object sPoolLock = new Object();
        private static SoundPool sLastPool;

        public static void play(String id, Context context){
             final SoundPool sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            // Only the most recent pool is kept; the previous one is released here.
            synchronized (sPoolLock) {
                if (sLastPool != null) {
                    sLastPool.release();
                }
                sLastPool = sp;
            }
            final AudioManager audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
            // Loading is asynchronous, so the returned sample ID is captured here and used only
            // once onLoadComplete fires.
            final int soundID = sp.load(id, 1);
            sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // The arguments are left and right volume, priority 1, loop 0 (play once) and
                    // rate 1 (normal speed).
                    sp.play(soundID, streamVolume, streamVolume, 1, 0, 1);
                }
            });
    }
}
