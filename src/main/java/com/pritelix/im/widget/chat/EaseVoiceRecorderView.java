/*
 * Drives a MediaRecorder from the touch events of a button and shows a centred dark panel with the
 * elapsed seconds and a hint. DOWN calls startRecording; MOVE switches the hint by whether the
 * finger is above the button; UP either finishes or discards; CANCEL and detaching discard.
 * recorder is the shared state: non-null exactly while recording, it gates the ticker, MOVE
 * handling, finishRecording and discardRecording. voiceFile holds the current output until it is
 * deleted or handed to the callback, and is then set to null. The 60 s limit is enforced by the
 * recorder itself, through its info listener.
 */
package com.pritelix.im.widget.chat;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * The press-to-talk overlay of the chat screen. {@link #onPressToSpeakBtnTouch} is fed the touch
 * events of the "hold to talk" button: pressing starts a MediaRecorder (AAC in an MPEG-4 file
 * under the app's files dir, "voice/"), sliding above the button arms cancelling, and lifting
 * stops it and hands the file path and its length in whole seconds to the callback. Recordings
 * under one second, cancelled ones and failed ones are deleted and not reported. Recording stops
 * by itself after 60 seconds and is then reported. The overlay shows the seconds and a hint while
 * recording and is invisible otherwise.
 */
public class EaseVoiceRecorderView extends RelativeLayout {

    private static final String TAG = "EaseVoiceRecorderView";
    /**
     * Used both as the recorder's max duration and as the cap in elapsedSeconds, so the shown and
     * reported seconds never pass 60.
     */
    private static final int MAX_DURATION_MS = 60 * 1000;
    private static final String HINT_NORMAL = "手指上滑，取消发送";
    private static final String HINT_CANCEL = "松开手指，取消发送";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView timeText;
    private TextView hintText;
    private MediaRecorder recorder;
    private File voiceFile;
    private long startTime;
    private EaseVoiceRecorderCallback callback;

    /**
     * Refreshes the seconds text every 200 ms while recording; it stops by itself once recorder is
     * null, and stopRecorder also removes any pending run.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (recorder != null) {
                timeText.setText(elapsedSeconds() + "\"");
                handler.postDelayed(this, 200);
            }
        }
    };

    public EaseVoiceRecorderView(Context context) {
        super(context);
        init();
    }

    public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EaseVoiceRecorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        int pad = (int) (16 * density);
        panel.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x99000000);
        bg.setCornerRadius(8 * density);
        panel.setBackgroundDrawable(bg);

        timeText = new TextView(getContext());
        timeText.setTextColor(0xFFFFFFFF);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        timeText.setGravity(Gravity.CENTER);
        panel.addView(timeText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        hintText = new TextView(getContext());
        hintText.setTextColor(0xFFFFFFFF);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        hintText.setGravity(Gravity.CENTER);
        int hp = (int) (4 * density);
        hintText.setPadding(hp * 2, hp, hp * 2, hp);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) (10 * density);
        panel.addView(hintText, lp);

        LayoutParams panelLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        panelLp.addRule(CENTER_IN_PARENT);
        addView(panel, panelLp);
        // Hidden but still laid out until startRecording succeeds.
        setVisibility(View.INVISIBLE);
    }

    /**
     * Handles one touch event of the press-to-talk button; returns true (the event is used).
     */
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback recorderCallback) {
        // The mask strips the pointer index bits, so multi-touch action codes fall through to
        // default.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                // The callback is taken on each press, so the latest caller gets that recording.
                this.callback = recorderCallback;
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (recorder != null) {
                    // getY is relative to the button, so a negative value means the finger is
                    // above its top edge.
                    showHint(event.getY() < 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                if (event.getY() < 0) {
                    discardRecording();
                } else {
                    finishRecording();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                discardRecording();
                // Returning false here, unlike the other cases, reports the cancelled gesture as
                // not handled.
                return false;
            default:
                return true;
        }
    }

    public boolean isRecording() {
        return recorder != null;
    }

    private void startRecording() {
        // Throws away any recording still running, for example one whose UP never arrived, before
        // a new file is made.
        discardRecording();
        // Falls back to internal storage when external storage is not available. A failed mkdirs
        // is only logged; recording still goes ahead.
        File dir = getContext().getExternalFilesDir("voice");
        if (dir == null) {
            dir = new File(getContext().getFilesDir(), "voice");
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
        }
        // The file name carries the current time in milliseconds, so each press gets a new file.
        voiceFile = new File(dir, "voice_" + System.currentTimeMillis() + ".m4a");
        MediaRecorder r = new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            r.setAudioChannels(1);
            r.setAudioSamplingRate(16000);
            r.setAudioEncodingBitRate(32000);
            r.setMaxDuration(MAX_DURATION_MS);
            r.setOutputFile(voiceFile.getAbsolutePath());
            // When the recorder hits MAX_DURATION_MS, the recording is finished and reported as if
            // the finger had been lifted.
            r.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        finishRecording();
                    }
                }
            });
            r.prepare();
            r.start();
        } catch (Exception e) {
            Log.e(TAG, "recording failed to start", e);
            r.release();
            deleteVoiceFile();
            Toast.makeText(getContext(), "录音失败，请检查麦克风权限", Toast.LENGTH_SHORT).show();
            return;
        }
        // recorder is assigned only after start succeeded, so isRecording is never true for a
        // recorder that failed to start.
        recorder = r;
        startTime = SystemClock.elapsedRealtime();
        timeText.setText("0\"");
        showHint(false);
        setVisibility(View.VISIBLE);
        handler.post(ticker);
    }

    /** Stops the recorder; returns true when it stopped cleanly with a usable file. */
    private boolean stopRecorder() {
        // recorder is cleared first, so a second call (such as the info listener racing the UP
        // event) finds null and does nothing.
        MediaRecorder r = recorder;
        recorder = null;
        handler.removeCallbacks(ticker);
        setVisibility(View.INVISIBLE);
        if (r == null) {
            return false;
        }
        boolean ok = true;
        try {
            r.stop();
        } catch (RuntimeException e) {
            // stop right after start (no data) throws
            ok = false;
        } finally {
            r.release();
        }
        return ok;
    }

    private void finishRecording() {
        if (recorder == null) {
            return;
        }
        // Seconds are measured before stopping and truncated, so 0.9 s gives 0 and the recording
        // is dropped as too short.
        int seconds = elapsedSeconds();
        boolean ok = stopRecorder();
        if (!ok || seconds < 1 || voiceFile == null || !voiceFile.exists() || voiceFile.length() == 0) {
            deleteVoiceFile();
            Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
            return;
        }
        String path = voiceFile.getAbsolutePath();
        // Cleared before the callback, so a later deleteVoiceFile cannot remove the file now owned
        // by the caller.
        voiceFile = null;
        if (callback != null) {
            callback.onVoiceRecordComplete(path, seconds);
        }
    }

    private void discardRecording() {
        // Only acts while recording, so calling it when idle keeps voiceFile untouched.
        if (recorder != null) {
            stopRecorder();
            deleteVoiceFile();
        }
    }

    private void deleteVoiceFile() {
        // A failed delete is only logged; the reference is dropped either way.
        if (voiceFile != null && voiceFile.exists() && !voiceFile.delete()) {
            Log.w(TAG, "cannot delete " + voiceFile);
        }
        voiceFile = null;
    }

    private int elapsedSeconds() {
        long ms = SystemClock.elapsedRealtime() - startTime;
        // For example 61500 ms gives min(60, 61) = 60.
        return (int) Math.min(MAX_DURATION_MS / 1000, ms / 1000);
    }

    private void showHint(boolean cancel) {
        hintText.setText(cancel ? HINT_CANCEL : HINT_NORMAL);
        hintText.setBackgroundColor(cancel ? 0xFFD9534F : 0x00000000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the microphone and removes the partial file when the view leaves the window
        // mid-recording.
        discardRecording();
        super.onDetachedFromWindow();
    }

    /** Receives a finished recording: its file path and its length in seconds. */
    public interface EaseVoiceRecorderCallback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }
}
