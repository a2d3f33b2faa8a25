/*
 * Drives the camera and MediaRecorder by hand. One button toggles between startRecording and
 * stopRecording, and the send button returns the finished file. camera, recorder and output are
 * the shared state. A non-null recorder means a recording is running, and only releaseRecorder and
 * discardOutput set these fields back to null. Pausing or losing the preview surface stops a
 * running take and discards it. Finishing without sending deletes any kept file.
 */
package com.pritelix.im.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritelix.im.activity.listener.RecoderActivity;
import com.pritelix.im.utils.SDLog;

import java.io.File;

/**
 * Records a short video with the back camera (MediaRecorder, at most 30 s) and returns it with
 * RESULT_OK and the String extras "uri" (the file path) and "time" (the length in milliseconds).
 * Without a camera, or when it can't be opened, a message says so and nothing is returned.
 */
public class RecorderActivity extends RecoderActivity implements SurfaceHolder.Callback {
    /**
     * Matched in onRequestPermissionsResult to pick out this screen's request.
     */
    private static final int REQUEST_PERMISSIONS = 41;
    /**
     * Passed to setMaxDuration. Reaching it fires the info listener, which stops the take and
     * keeps it.
     */
    private static final int MAX_DURATION_MS = 30 * 1000;

    private SurfaceHolder holder;
    private TextView tv_state;
    private Button bt_record, bt_send;
    private Camera camera;
    private MediaRecorder recorder;
    private File output;
    /**
     * startedAt is read from elapsedRealtime right after start(). duration is derived from it in
     * stopRecording and sent as the "time" extra.
     */
    private long startedAt;
    private long duration;
    /**
     * Set just before finish() so onDestroy does not delete the file being handed to the caller.
     */
    private boolean sent;

    @Override
    protected void initsizeContentView(Bundle saveInstance) {
        setContentView(R.layout.activity_video_recorder);
    }

    @Override
    protected void initsizeChildView() {
        ((TextView) findViewById(R.id.tv_title_name)).setText("拍摄视频");
        tv_state = (TextView) findViewById(R.id.tv_recorder_state);
        bt_record = (Button) findViewById(R.id.bt_recorder_record);
        bt_send = (Button) findViewById(R.id.bt_recorder_send);
        holder = ((SurfaceView) findViewById(R.id.sv_recorder)).getHolder();
        holder.addCallback(this);
        findViewById(R.id.btn_title_back).setOnClickListener(this);
        bt_record.setOnClickListener(this);
        bt_send.setOnClickListener(this);
    }

    @Override
    protected void initsizeData() {
        // Only the camera count is checked here. A camera that exists but fails to open is handled
        // in startRecording's catch.
        if (Camera.getNumberOfCameras() == 0) {
            noCamera("此设备没有相机，无法拍摄视频");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_title_back) {
            finish();
        } else if (id == R.id.bt_recorder_record) {
            // A running recorder means this tap stops and keeps the take. Otherwise recording
            // starts, asking for permissions first when needed; the answer continues in
            // onRequestPermissionsResult.
            if (recorder != null) {
                stopRecording(true);
            } else if (hasPermissions()) {
                startRecording();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSIONS);
            }
        } else if (id == R.id.bt_recorder_send && output != null) {
            Intent data = new Intent();
            data.putExtra("uri", output.getAbsolutePath());
            data.putExtra("time", String.valueOf(duration));
            sent = true;
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private boolean hasPermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both permissions are checked again instead of reading grantResults, so granting only one
        // of them counts as a refusal.
        if (requestCode == REQUEST_PERMISSIONS) {
            if (hasPermissions()) {
                startRecording();
            } else {
                tv_state.setText("需要相机和录音权限才能拍摄视频");
            }
        }
    }

    private void startRecording() {
        // surfaceCreated does nothing, so readiness is checked here. If the preview surface is
        // missing or invalid, the user is told to tap again later.
        if (holder.getSurface() == null || !holder.getSurface().isValid()) {
            tv_state.setText("预览尚未就绪，请稍后再试");
            return;
        }
        // Any earlier unsent take is deleted before a new file is chosen, so at most one recording
        // file exists at a time.
        discardOutput();
        // getExternalFilesDir can return null when external storage is unavailable. The app's
        // internal files directory is used then. The file name carries the current time in
        // milliseconds.
        File dir = getExternalFilesDir("video");
        if (dir == null) {
            dir = new File(getFilesDir(), "video");
        }
        dir.mkdirs();
        output = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
        try {
            // Camera.open() returns null on a device without a back-facing camera. Camera 0 is
            // tried then.
            camera = Camera.open();
            if (camera == null) {
                camera = Camera.open(0);
            }
            camera.setDisplayOrientation(90);
            // The camera is unlocked so MediaRecorder can take it over. setDisplayOrientation
            // rotates the preview and setOrientationHint marks the file, both by 90 degrees, for
            // portrait viewing.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            // MediaRecorder requires this order: sources before the profile, the profile before
            // the output file and preview, prepare() after all setters, and start() last.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // 480p is used when the device offers it; otherwise the lowest quality profile is
            // used.
            recorder.setProfile(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)
                    ? CamcorderProfile.get(CamcorderProfile.QUALITY_480P)
                    : CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
            recorder.setOrientationHint(90);
            recorder.setMaxDuration(MAX_DURATION_MS);
            recorder.setOutputFile(output.getAbsolutePath());
            recorder.setPreviewDisplay(holder.getSurface());
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stopRecording(true);
                    }
                }
            });
            recorder.prepare();
            recorder.start();
            startedAt = SystemClock.elapsedRealtime();
            bt_record.setText("停止");
            bt_send.setEnabled(false);
            tv_state.setText("录制中…（最长30秒）");
        } catch (Exception e) {
            SDLog.e("RecorderActivity start: " + e);
            releaseRecorder();
            discardOutput();
            noCamera("无法打开相机，不能拍摄视频");
        }
    }

    /** Stops a running recording; it is kept for sending when keep is true and it holds video. */
    private void stopRecording(boolean keep) {
        if (recorder == null) {
            return;
        }
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped right after starting: no valid file was written
            ok = false;
        }
        // Measured from startedAt to now. For example, a start at 10000 ms and a stop at 12600 ms
        // give 2600 ms.
        duration = SystemClock.elapsedRealtime() - startedAt;
        releaseRecorder();
        bt_record.setText("录制");
        // A take is kept only when stop() succeeded and the file has bytes.
        if (keep && ok && output != null && output.length() > 0) {
            bt_send.setEnabled(true);
            // Seconds are rounded to the nearest whole: 2600 ms gives (2600 + 500) / 1000 = 3, and
            // 2400 ms gives 2.
            tv_state.setText("已录制 " + (duration + 500) / 1000 + " 秒，点击“发送”");
        } else {
            discardOutput();
            bt_send.setEnabled(false);
            // With keep true, reaching this branch means the take failed, so a "too short" message
            // appears. With keep false, from pause or surface loss, the ready prompt is shown.
            tv_state.setText(keep ? "录制时间太短，请重新录制" : "点击“录制”开始");
        }
    }

    /**
     * The recorder is reset and released before the camera is locked back and released, because
     * the camera is given back only after the recorder has stopped using it.
     */
    private void releaseRecorder() {
        if (recorder != null) {
            try {
                recorder.reset();
            } catch (RuntimeException e) {
                // a recorder in the error state is only released
            }
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            try {
                camera.lock();
            } catch (RuntimeException e) {
                // already locked
            }
            camera.release();
            camera = null;
        }
    }

    private void discardOutput() {
        if (output != null) {
            // The delete result is ignored; output is cleared either way, so send stays
            // unavailable.
            output.delete();
            output = null;
        }
    }

    /**
     * Both buttons stay disabled; nothing in this screen enables them again.
     */
    private void noCamera(String message) {
        tv_state.setText(message);
        bt_record.setEnabled(false);
        bt_send.setEnabled(false);
    }

    @Override
    protected void onPause() {
        // A take cut short by leaving the screen is discarded, not kept.
        if (recorder != null) {
            stopRecording(false);
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    /**
     * The recorder's preview target is going away, so a running take is stopped and discarded.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (recorder != null) {
            stopRecording(false);
        }
    }

    @Override
    protected void onDestroy() {
        // The recorder and camera are always released. The file is deleted only when the screen is
        // finishing and was not sent.
        releaseRecorder();
        if (isFinishing() && !sent) {
            discardOutput();
        }
        super.onDestroy();
    }
}
