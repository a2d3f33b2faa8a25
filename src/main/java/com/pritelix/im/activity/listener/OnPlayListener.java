/*
 * Plays the voice clip of one chat message when its bubble is tapped and animates the bubble while
 * it plays. Static fields track the single listener whose clip is playing. A tap first stops that
 * clip: tapping the same bubble again only stops it, and tapping another bubble stops the old clip
 * and starts the new one. Messages that MessageUtils.isSend accepts play the path held in their
 * content; other messages have their content parsed as AudioMessage JSON and play its first URL.
 * Playback ends through stopPlayVoice, called either from the completion callback or from a later
 * tap.
 */
package com.pritelix.im.activity.listener;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pritelix.im.activity.R;
import com.pritelix.im.bean.FCMessage;
import com.pritelix.im.bean.chat.AudioMessage;
import com.pritelix.im.utils.GsonUtils;
import com.pritelix.im.utils.MessageUtils;

import java.io.File;

public class OnPlayListener implements View.OnClickListener {

    /**
     * Shared by all instances: the listener whose clip is playing now, set in playVoice and used
     * by onClick to stop that clip.
     */
    public static OnPlayListener currentPlayListener = null;
    public static boolean isPlaying = false;
    private final ImageView status;
    private FCMessage message;//消息体
    private BaseAdapter adapter;//适配器
    private int position;
    private ImageView imageView;
    private MediaPlayer mediaPlayer;//播放器
    private AnimationDrawable voiceAnimation = null;//播放动画
    private String playMsgId;//消息id
    private final Activity activity;

    public OnPlayListener(FCMessage message, BaseAdapter adapter, int position, ImageView imageView, ImageView status,Activity activity) {
        this.message = message;
        this.adapter = adapter;
        this.position = position;
        this.imageView = imageView;
        this.activity = activity;
        this.status = status;
    }

    public void stopPlayVoice() {
        //暂停动画
        voiceAnimation.stop();
        //播放结束
        if (mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        isPlaying = false;
        playMsgId = null;
    }


    public void playVoice(String filePath) {
        if (!new File(filePath).exists()) {
            Log.e("PlayListener", "OnPlayListener is  File Path is null");
            return;
        }
        // Recorded before playback so a later tap can tell that this bubble is the one playing.
        playMsgId = message.getKey();
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        mediaPlayer = new MediaPlayer();

        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);

        try {
            //设置要播放的文件
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            //播放完成后释放
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    //释放
                    mediaPlayer.release();
                    mediaPlayer = null;
                    stopPlayVoice();//停止动画
                }
            });
            // Set only after prepare succeeds, so a file that fails to load is never marked as
            // playing.
            isPlaying = true;
            currentPlayListener = this;
            mediaPlayer.start();
            showAnimation();
            //隐藏小红点
            if (!MessageUtils.isSend(message, activity)) {
                status.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            System.out.println();
        }

    }

    //显示语音图片播放动画
    public void showAnimation() {
        // 播放动画
        if (MessageUtils.isSend(message, activity)) {
            Log.e("AudioManager:","自己发送的");
            imageView.setImageResource(R.drawable.anim_voice_to);
        } else {
            Log.e("AudioManager:","别人发送的");
            imageView.setImageResource(R.drawable.anim_voice_froms);
        }
        // The resource set just above is an animation drawable, so this cast yields the frame
        // animation that stopPlayVoice later stops.
        voiceAnimation = (AnimationDrawable) imageView.getDrawable();
        voiceAnimation.start();
    }

    @Override
    public void onClick(View v) {
        if (isPlaying) {
            // playMsgId is set only while this listener's clip plays, so a match means the same
            // bubble was tapped again.
            if (playMsgId != null && playMsgId.equals(message.getKey())) {
                currentPlayListener.stopPlayVoice();//停止播放语音
                return;
            } else {
                currentPlayListener.stopPlayVoice();
            }
        }

        // 自己发送的消息播放本地文件，别人发送的播放消息中的地址
        if (MessageUtils.isSend(message, activity)) {
            Log.e("AudioManager:","自己发送的");
            playVoice(message.getContent());
        } else {
            Log.e("AudioManager:","别人发送的");
            AudioMessage am = GsonUtils.parseJson(message.getContent(), AudioMessage.class);
            // Only the first URL in the parsed list is played.
            playVoice(am.getUrl().get(0));
        }
    }
}
