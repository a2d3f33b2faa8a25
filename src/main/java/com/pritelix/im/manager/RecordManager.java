/*
 * Plays a local audio file through a new single-stream SoundPool. Playback starts only in the
 * load-complete listener, once, at normal rate, with the current music-stream volume on both
 * channels.
 */
package com.pritelix.im.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class RecordManager {
    // 播放音频
    public static void playRecord(Context ctx, String filePath) {
        SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        final AudioManager audioManager = (AudioManager) ctx
                .getSystemService(Context.AUDIO_SERVICE);
        final int soundId = soundPool.load(filePath, 1);

        /**
         * 播放音频，第二个参数为左声道音量；第三个参数为右声道音量；
         * 第四个参数为优先级；第五个参数为循环次数，0不循环，-1循环；
         * 第六个参数为速率，通常为1
         */
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int i1) {
                float curVolume = audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
                // soundId is the value captured from load, not the sampleId argument; each call
                // loads only one sample into its pool.
                soundPool.play(soundId, curVolume, curVolume, 1, 0, 1.0f);
            }
        });
    }
}
