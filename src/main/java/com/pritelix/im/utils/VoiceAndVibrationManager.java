package com.pritelix.im.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import java.io.Closeable;

public class VoiceAndVibrationManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, Closeable {

	private static final String TAG = VoiceAndVibrationManager.class.getSimpleName();
	
	private static final float BEEP_VOLUME = 0.5f; // 声音
	private static final long VIBRATE_DURATION = 200L; // 震动持续时间

	private boolean playBeep;
	private boolean playVibrate;
	private final Activity mActivity;
	private MediaPlayer mediaPlayer;
	private String mUserId; 

	public VoiceAndVibrationManager(Activity activity) {
		this.mActivity = activity;
		this.mUserId = PrefUtils.getString(activity, Constants.LOING_USER_ID, "-1");
		mediaPlayer = null;
	}

	public void updatePrefs() {
		playBeep = shouldBeep();
		// The stored flag is the message settings' switch: true turns vibration on, off until set. The
		// key is per user, with "-1" when no login id is stored.
		playVibrate = PrefUtils.getBoolean(mActivity, Constants.MOVE_STATE+mUserId, false);

		// Let the volume keys control the ring stream
		if (playBeep && mediaPlayer == null) {
			// The player is built only once, and only while the beep is enabled. A failed build
			// leaves it null, so a later call can retry.
			mActivity.setVolumeControlStream(AudioManager.STREAM_RING);
			mediaPlayer = buildMediaPlayer(mActivity);
		}
	}

	/**
	 * 播放声Beep音与震动与震动情况
	 */

	public synchronized void playVibrateAndBeepSound() {
		// Preferences are read again on every play, so a toggle takes effect on the next
		// notification without rebuilding this manager.
		updatePrefs(); 	
		playBeepSound();
		playVibrate();
	}

	/**
	 * 播放声Beep音
	 */

	public synchronized void playBeepSound() {
		if (playBeep) {
			if (mediaPlayer != null) {
				mediaPlayer.start();// 启动播放器播放声音
			}
		}
	}

	/**
	 * 播放震动
	 */

	public synchronized void playVibrate() {
		Vibrator vibrator = null;
		if (playVibrate) {
			vibrator = (Vibrator) mActivity.getSystemService(mActivity.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
			if(false)vibrator.cancel();
		}
	}

	/**
	 * Only plays a beep if, 静音，响铃，震动，录制/拍摄
	 * 
	 * @return 是否响铃
	 */

	private boolean shouldBeep() {
		// Same switch as vibration: a stored true turns the sound on; no value at all means no sound.
		boolean shouldPlayBeep = PrefUtils.getBoolean(mActivity, Constants.SOUND_STATE+mUserId, false);
		if (shouldPlayBeep) {
			// Check if the system has silent mode on
			AudioManager audioService = (AudioManager) mActivity.getSystemService(mActivity.AUDIO_SERVICE);
			// Silent and vibrate ringer modes both suppress the beep.
			if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
				shouldPlayBeep = false;
			}
		} 
		return shouldPlayBeep;
	}

	/**
	 * 声音播放器的播放完成监听
	 */

	@Override
	public void onCompletion(MediaPlayer mp) {
		// When the beep has finished playing, rewind to queue up another one.
		mp.seekTo(0);
	}

	/**
	 * 声音播放器的错误处理
	 * 
	 * @param mp
	 *            播放器实体类
	 * @param what
	 *            播放失败定义编号
	 * @param extra
	 *            后期未定义类型
	 */

	@Override
	public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
		// A dead media server ends the whole Activity. Other errors drop the player, and
		// updatePrefs rebuilds it only if the beep is still enabled.
		if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
			mActivity.finish();
		} else {
			mp.release();// 声音播放器资源释放
			mediaPlayer = null;
			updatePrefs();
		}
		// Returning true marks the error as handled, so the completion callback is not fired for
		// it.
		return true;
	}

	@Override
	public synchronized void close() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 为Android声音播放框架创建一个合适的声音播放器
	 */

	private MediaPlayer buildMediaPlayer(Context activity) {
		MediaPlayer mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		try {
			Uri file = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			mediaPlayer.setDataSource(activity, file);
			mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME); // 设置声音播放器的声音大小
			mediaPlayer.prepare();
		} catch (Exception e) {
			// Any setup failure yields null, and callers check for null before playing.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		return mediaPlayer;
	}

}
