/*
 * Wraps a VideoPlayerView in a player UI made of a waiting overlay with cover image and play
 * button, a central play button, a seek bar and a sliding control bar with a play checkbox and
 * time labels. The two-argument constructor inflates the layout and wires each view's listeners.
 * Player state callbacks flow back into the seek bar, the time labels and the overlays. User taps
 * and drags go to the player, with isFromUser keeping playback updates from fighting an active
 * drag.
 */
package com.pritelix.im.video;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pritelix.im.activity.R;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.TimeHelper;

public class VideoPlayerLayout extends FrameLayout {
    private Context context;
    private RelativeLayout waitingLayout;
    private ImageView waitingPlayImageView;
    private ImageView waitingBgImageView;
    private ProgressBar waitingProgressImageView;
    private VideoPlayerView videoPlayerView;
    private VideoSeekBar videoSeekBar;
    private RelativeLayout rl_play;
    private LinearLayout navLinearLayout;
    private CheckBox navPlayCheckBox;
    private TextView navStartTextView;
    private TextView navEndTextView;
    private ImageView navFullScreenImageView;//全屏


    private String videoPlayUrl;
    private String videoImageUrl;
    private OnChlickVideoPlayListener onChlickVideoPlayListener;
    /**
     * Starts true because the control bar is shown after inflation; showNavigation flips it after
     * each animation.
     */
    private boolean isNavigationOpen=true;//true 是打开的，false是关闭的
    /**
     * True only between start and stop of a seek bar touch, so onSeek does not move the thumb
     * under the user's finger.
     */
    private boolean isFromUser;

    /**
     * Only this constructor inflates and binds child views; with the one-argument constructor
     * every view field stays null and any method that touches views throws.
     */
    public VideoPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.video_player_layout, this, false);
        addView(view);
        initVideoPlayerView(view);
        initVideoNavigation(view);
        initVideoWaitingLayout(view);
        initVideoSeekBar(view);
        initPlayLayout(view);
    }

    public VideoPlayerLayout(Context context) {
        super(context);
        this.context = context;
    }

    public void setVideoPlayUrl(String mVideoPlayUrl) {
        this.videoPlayUrl = mVideoPlayUrl;
    }

    /**
     * The cover is loaded only if the views exist. getContext() must be an Activity or the cast
     * fails.
     */
    public void setVideoImageUrl(String mVideoImageUrl) {
        this.videoImageUrl = mVideoImageUrl;
        if (waitingBgImageView!=null){
            GlideUtils.getNormal((Activity) getContext(),mVideoImageUrl,waitingBgImageView);
        }
    }

    public void setOnChlickVideoPlayListener(OnChlickVideoPlayListener listener) {
        this.onChlickVideoPlayListener = listener;
    }

    private void initVideoPlayerView(View view) {
        videoPlayerView = (VideoPlayerView) view.findViewById(R.id.video_player_view);
        videoPlayerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showNavigation();
            }
        });
        videoPlayerView.setOnStateChangeListener(new VideoPlayerView.OnStateChangeListener() {
            @Override
            public void onPrepare() {
            }

            @Override
            public void onStop() {

            }

            @Override
            public void onPause() {
            }

            // Unchecking fires the checkbox listener, which pauses the player when playback ends.
            @Override
            public void playFinish() {
                navPlayCheckBox.setChecked(false);
            }

            // The same buffer percent feeds both the seek bar's secondary track and the waiting
            // spinner, but the spinner only while the overlay is visible.
            @Override
            public void onBuffering(int percent) {
                videoSeekBar.setSecondaryProgress(percent);
                if (waitingLayout.getVisibility()==View.VISIBLE){
                    waitingProgressImageView.setProgress(percent);
                }
            }

            @Override
            public void onSeek(int duration, int position) {
                if (!isFromUser) {
                    // Converts milliseconds or any matching unit into percent, e.g. position 30000
                    // of duration 120000 gives 25. A zero duration divides to NaN or Infinity
                    // before the int cast.
                    double value = new Double(position / new Double(duration)) * new Double(100.00);
                    videoSeekBar.setProgress((int) value);
                    navStartTextView.setText(TimeHelper.parseMMSS(position));
                    navEndTextView.setText(TimeHelper.parseMMSS(duration));
                }

            }

            @Override
            public void onPlaying() {
                waitingLayout.setVisibility(GONE);
            }

            @Override
            public void onCreate() {

            }

            @Override
            public void onDestroy(SurfaceTexture surfaceTexture) {

            }
        });

    }

    private void initVideoWaitingLayout(View view) {
        waitingLayout = (RelativeLayout) view.findViewById(R.id.rl_waiting);
        waitingPlayImageView = (ImageView) view.findViewById(R.id.iv_video_waiting_play);
        waitingBgImageView = (ImageView) view.findViewById(R.id.iv_video_waiting_bg);
        waitingProgressImageView = (ProgressBar) view.findViewById(R.id.progress_video_waiting);
        // Chooses the player action from its current state: INIT or RELEASE loads the URL, PAUSE
        // resumes, PLAYING pauses, PREPARING stops. Other states only notify the listener and swap
        // the icons.
        waitingPlayImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onChlickVideoPlayListener != null) {
                    onChlickVideoPlayListener.onClickVideoPlay();
                }
                if (videoPlayerView.getState() == VideoPlayerView.MediaState.INIT||
                        videoPlayerView.getState() == VideoPlayerView.MediaState.RELEASE) {
                    videoPlayerView.play(videoPlayUrl,false);
                }else if (videoPlayerView.getState() == VideoPlayerView.MediaState.PAUSE){
                    videoPlayerView.start();
                }else if (videoPlayerView.getState() == VideoPlayerView.MediaState.PLAYING){
                    videoPlayerView.pause();
                }else if (videoPlayerView.getState() == VideoPlayerView.MediaState.PREPARING){
                    videoPlayerView.stop();
                }

                // Swaps the play icon for the progress spinner after any tap; onPlaying later
                // hides the whole overlay.
                waitingPlayImageView.setVisibility(GONE);
                waitingProgressImageView.setVisibility(VISIBLE);
            }
        });
    }

    private void initVideoSeekBar(View view) {
        videoSeekBar = (VideoSeekBar) view.findViewById(R.id.video_seekbar);
        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean isOperation) {
                // Seeks only on user changes, so setProgress calls from onSeek do not loop back
                // into seekTo. The raw progress value is passed as is.
                if (isOperation) {
                    videoPlayerView.seekTo(i);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isFromUser = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isFromUser = false;
            }
        });
    }


    private void initVideoNavigation(View view) {
        navLinearLayout = (LinearLayout) view.findViewById(R.id.ll_navigation);
        navPlayCheckBox = (CheckBox) view.findViewById(R.id.cb_video_play);
        navStartTextView = (TextView) view.findViewById(R.id.tv_video_start);
        navEndTextView = (TextView) view.findViewById(R.id.tv_video_end);
        navFullScreenImageView = (ImageView) view.findViewById(R.id.iv_full_screen);
        // Because setChecked in start, pause, stop and playFinish also fires this listener when
        // the checked state changes, the player can receive the same call twice.
        navPlayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean playing) {
                if (playing) {
                    videoPlayerView.start();
                } else {
                    videoPlayerView.pause();
                }
            }
        });
        navFullScreenImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * The central play button hides itself via start() after notifying the listener.
     */
    private void initPlayLayout(View view) {
        rl_play = (RelativeLayout) view.findViewById(R.id.rl_play);
        ImageView iv_video_play = (ImageView) view.findViewById(R.id.iv_video_play);
        iv_video_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onChlickVideoPlayListener != null) {
                    onChlickVideoPlayListener.onClickVideoPlay();
                }
                start();
            }
        });
    }

    /**
     * Toggles the control bar on each tap of the video surface and records the new state after
     * starting the animation.
     */
    private void showNavigation() {
        if (isNavigationOpen) {
            hideNavigation();
            isNavigationOpen=false;
        } else {
            openNavigation();
            isNavigationOpen=true;
        }

    }

    private void openNavigation() {
        // Uses the bar's layout height as its slide distance, so the layout must give it an
        // explicit size. MATCH_PARENT or WRAP_CONTENT would yield a negative constant here.
        int height = navLinearLayout.getLayoutParams().height;
        ObjectAnimator objectAnimator= ObjectAnimator.ofFloat(navLinearLayout,"translationY",height,0);
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    /**
     * Slides the bar down by its own height over 300 ms, the mirror of openNavigation.
     */
    private void hideNavigation() {
        int height = navLinearLayout.getLayoutParams().height;
        ObjectAnimator objectAnimator= ObjectAnimator.ofFloat(navLinearLayout,"translationY",0,height);
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    /**
     * Shows or hides the overlay together with its play icon. The spinner's visibility is left as
     * is.
     */
    public void showWaiting(boolean isShow) {
        if (isShow) {
            waitingLayout.setVisibility(VISIBLE);
            waitingPlayImageView.setVisibility(VISIBLE);

        } else {
            waitingLayout.setVisibility(GONE);
            waitingPlayImageView.setVisibility(GONE);
        }


    }


    /**
     * Shows the central play button again and unchecks the control checkbox before stopping the
     * player.
     */
    public void stop(){
        rl_play.setVisibility(VISIBLE);
        navPlayCheckBox.setChecked(false);
        videoPlayerView.stop();
    }

    /**
     * Hides the central play button, checks the control box and resumes the player. It does not
     * load a URL, so it expects a prepared or paused player.
     */
    public void start(){
        rl_play.setVisibility(GONE);
        navPlayCheckBox.setChecked(true);
        videoPlayerView.start();
    }

    /**
     * Same UI changes as stop, but keeps the player's position by pausing instead of stopping.
     */
    public void pause(){
        rl_play.setVisibility(VISIBLE);
        navPlayCheckBox.setChecked(false);
        videoPlayerView.pause();
    }

    /**
     * Called before any playback action by both the overlay play button and the central play
     * button.
     */
    public static interface OnChlickVideoPlayListener {
        public void onClickVideoPlay();
    }
}
