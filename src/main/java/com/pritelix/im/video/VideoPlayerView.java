/*
 * Drives one MediaPlayer at a time behind a TextureView. play() releases any previous player and
 * builds a new one whose callbacks act only while it is still the current player; it starts
 * playing asynchronously once prepared. The Surface from the texture is attached whenever both
 * exist, whichever appears first. The state field records the phase, and a self-reposting Runnable
 * on a main-looper Handler reports progress only while PLAYING. Stopping, losing the surface and
 * detaching from the window all end in releasePlayer, which clears the field before releasing.
 */
package com.pritelix.im.video;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * A video surface (TextureView) driving a MediaPlayer. {@link #play(String, boolean)} prepares a
 * URL or file path and starts it when ready; {@link #start()}, {@link #pause()}, {@link #stop()}
 * and {@link #seekTo(int)} (percent of the duration) control it, and {@link #getState()} tells
 * where it is. The listener hears the state changes, buffering percent and, every half second
 * while playing, the duration and position in milliseconds. The picture keeps its aspect ratio.
 */
public class VideoPlayerView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "VideoPlayerView";
    private static final int PROGRESS_INTERVAL_MS = 500;

    /** Where the player is. */
    public enum MediaState {
        /** Nothing played yet. */
        INIT,
        /** A source is being prepared. */
        PREPARING,
        /**
         * Set once a prepared player has started, or after a resume.
         */
        PLAYING,
        /**
         * Also the state after playback completes, so start() can use the same player again.
         */
        PAUSE,
        /** Stopped, finished with an error, or the surface went away; play() starts again. */
        RELEASE
    }

    /**
     * Bound to the main looper, so progress ticks run on the UI thread whatever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null when nothing is prepared or playing. Callbacks compare against it to ignore players
     * that were replaced or released.
     */
    private MediaPlayer player;
    /**
     * Null until the texture is available and again after it is destroyed; play() attaches it only
     * when it is present.
     */
    private Surface surface;
    private MediaState state = MediaState.INIT;
    private OnStateChangeListener listener;
    /**
     * Kept after stop so that start() from INIT or RELEASE can replay the same source with the
     * same looping.
     */
    private String url;
    private boolean looping;
    /**
     * Zero until the player reports a size, which makes applyAspect return early instead of
     * dividing by zero.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Reposts itself every 500 ms only while PLAYING, so a pause, stop or completion ends the loop
     * on its own. Every post is preceded by removeCallbacks, so two loops never run at once.
     */
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (player != null && state == MediaState.PLAYING) {
                reportPosition();
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public VideoPlayerView(Context context) {
        super(context);
        init();
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSurfaceTextureListener(this);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public MediaState getState() {
        return state;
    }

    /** Plays url (a URL or a file path) from the start, repeating it when looping is true. */
    public void play(String url, boolean looping) {
        this.url = url;
        this.looping = looping;
        // The old player is released first, so only one MediaPlayer exists and none of its late
        // callbacks can change state.
        releasePlayer();
        if (url == null || url.length() == 0) {
            state = MediaState.RELEASE;
            return;
        }
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setLooping(looping);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer m) {
                    // Ignores a callback from a player that has since been replaced or released.
                    if (m != player) {
                        return;
                    }
                    m.start();
                    setState(MediaState.PLAYING);
                    if (listener != null) {
                        listener.onPlaying();
                    }
                    handler.removeCallbacks(progressTicker);
                    handler.post(progressTicker);
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer m) {
                    if (m != player) {
                        return;
                    }
                    handler.removeCallbacks(progressTicker);
                    // The duration is read before the state change; safeDuration gives 0 if the
                    // player can't report it.
                    int duration = safeDuration();
                    // Completion is recorded as PAUSE, not RELEASE, so the player is kept and
                    // start() can play it again. onSeek with the duration twice shows the progress
                    // as full.
                    setState(MediaState.PAUSE);
                    if (listener != null) {
                        listener.onSeek(duration, duration);
                        listener.playFinish();
                    }
                }
            });
            mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer m, int percent) {
                    if (m == player && listener != null) {
                        listener.onBuffering(percent);
                    }
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer m, int what, int extra) {
                    Log.e(TAG, "playback error " + what + "/" + extra + " for " + VideoPlayerView.this.url);
                    // An error from the current player releases it and sends onStop through
                    // stop(); an error from an older player is only logged.
                    if (m == player) {
                        stop();
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer m, int width, int height) {
                    // No current-player check here: a size from any player updates the scaling.
                    videoWidth = width;
                    videoHeight = height;
                    applyAspect();
                }
            });
            // If the texture isn't ready yet, the surface is attached later in
            // onSurfaceTextureAvailable.
            if (surface != null) {
                mp.setSurface(surface);
            }
            mp.setDataSource(url);
            // The state and onPrepare come before prepareAsync, so the listener sees PREPARING
            // before onPrepared can run.
            setState(MediaState.PREPARING);
            if (listener != null) {
                listener.onPrepare();
            }
            mp.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + url, e);
            releasePlayer();
            setState(MediaState.RELEASE);
            if (listener != null) {
                listener.onStop();
            }
        }
    }

    /** Resumes after pause() or the end; before anything was played it plays the last URL, if any. */
    public void start() {
        if (player != null && state == MediaState.PAUSE) {
            try {
                player.start();
            } catch (IllegalStateException e) {
                Log.e(TAG, "start failed", e);
                return;
            }
            setState(MediaState.PLAYING);
            if (listener != null) {
                listener.onPlaying();
            }
            handler.removeCallbacks(progressTicker);
            handler.post(progressTicker);
        } else if ((state == MediaState.INIT || state == MediaState.RELEASE) && url != null) {
            play(url, looping);
        }
    }

    /** Pauses while playing; otherwise does nothing. */
    public void pause() {
        if (player != null && state == MediaState.PLAYING) {
            try {
                player.pause();
            } catch (IllegalStateException e) {
                Log.e(TAG, "pause failed", e);
            }
            // Even if the player refuses to pause, the state becomes PAUSE and the progress ticks
            // stop.
            handler.removeCallbacks(progressTicker);
            setState(MediaState.PAUSE);
            if (listener != null) {
                listener.onPause();
            }
        }
    }

    /** Stops and releases the player (state RELEASE). */
    public void stop() {
        // onStop is sent only when a player existed, so repeated stop() calls notify once; the
        // state becomes RELEASE either way.
        boolean hadPlayer = player != null;
        releasePlayer();
        setState(MediaState.RELEASE);
        if (hadPlayer && listener != null) {
            listener.onStop();
        }
    }

    /** Moves to percent (0..100) of the duration while playing or paused. */
    public void seekTo(int percent) {
        if (player == null || (state != MediaState.PLAYING && state != MediaState.PAUSE)) {
            return;
        }
        int duration = safeDuration();
        if (duration <= 0) {
            return;
        }
        // Percent is clamped to 0..100, so 150 acts as 100. The product is computed in long to
        // avoid int overflow on long videos: a duration of 120000 ms at 25 gives 30000 ms.
        int p = Math.max(0, Math.min(100, percent));
        try {
            player.seekTo((int) ((long) duration * p / 100));
        } catch (IllegalStateException e) {
            Log.e(TAG, "seek failed", e);
        }
    }

    /**
     * Only records the state; each caller notifies the listener itself.
     */
    private void setState(MediaState state) {
        this.state = state;
    }

    private int safeDuration() {
        try {
            return player != null ? player.getDuration() : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    private void reportPosition() {
        if (listener == null || player == null) {
            return;
        }
        try {
            // A player in a state that forbids these queries throws, and that tick is skipped.
            listener.onSeek(player.getDuration(), player.getCurrentPosition());
        } catch (IllegalStateException e) {
            // released meanwhile
        }
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTicker);
        // The field is cleared first so that callbacks still arriving from this player fail the
        // current-player check. The player is reset and then released, and release runs even when
        // reset fails.
        MediaPlayer mp = player;
        player = null;
        if (mp != null) {
            try {
                mp.reset();
            } catch (RuntimeException e) {
                // already unusable
            }
            mp.release();
        }
    }

    /** Scales the texture so the video keeps its aspect ratio, centred in the view. */
    private void applyAspect() {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0 || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        float viewRatio = w / (float) h;
        float videoRatio = videoWidth / (float) videoHeight;
        float sx = 1f;
        float sy = 1f;
        // The texture is stretched over the whole view by default, so only one axis is shrunk. A
        // 1920x1080 video in a 1080x1920 view gives sy = 0.5625 / 1.778 ≈ 0.316: a picture 1080
        // wide and about 608 high, centred by the pivot.
        if (videoRatio > viewRatio) {
            sy = viewRatio / videoRatio;
        } else {
            sx = videoRatio / viewRatio;
        }
        Matrix m = new Matrix();
        m.setScale(sx, sy, w / 2f, h / 2f);
        setTransform(m);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyAspect();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Handed to a player that already exists, so a play() called before the view is shown
        // still gets a picture.
        surface = new Surface(surfaceTexture);
        if (player != null) {
            try {
                player.setSurface(surface);
            } catch (IllegalStateException e) {
                Log.e(TAG, "setSurface failed", e);
            }
        }
        if (listener != null) {
            listener.onCreate();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        applyAspect();
    }

    /**
     * The listener is told first. The player is then stopped before the Surface is released, so it
     * never draws into a released surface. Returning true lets the view release the
     * SurfaceTexture.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (listener != null) {
            listener.onDestroy(surfaceTexture);
        }
        stop();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * Leaving the window always releases the player; the URL is kept, so start() can replay it.
     */
    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    /** Hears what the player does. */
    public interface OnStateChangeListener {
        /**
         * Sent when a source starts preparing, before any onPlaying.
         */
        void onPrepare();

        /**
         * Sent after stop() released a player, or when play() could not set one up.
         */
        void onStop();

        void onPause();

        /**
         * Sent after playback completes, right after onSeek has reported the full duration.
         */
        void playFinish();

        /** Buffered part of the source, in percent. */
        void onBuffering(int percent);

        /** Duration and current position, in milliseconds. */
        void onSeek(int duration, int position);

        void onPlaying();

        /**
         * Sent when the texture is ready and its Surface has been attached to any existing player.
         */
        void onCreate();

        void onDestroy(SurfaceTexture surfaceTexture);
    }
}
