/*
 * Plays one video in a VideoPlayerLayout under a title bar that carries the playback caption. The
 * video arrives as a serialized VideoBean in the intent; its video URL and cover image URL go to
 * the player. The back arrow and the back key both finish the screen. ButterKnife binds the views
 * in initsizeContentView and unbinds them in onDestroy.
 */
package com.pritelix.im.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritelix.im.R;
import com.pritelix.im.bean.chat.VideoBean;
import com.pritelix.im.video.VideoPlayerLayout;

public class ShowVideoActivity extends BaseActivity {
    @Bind(R.id.txtBarName)
    public TextView txtName;
    @Bind(R.id.videoLayouts)
    public VideoPlayerLayout videoPlayerLayoutLocal;
    private String localFilePath;
    public String testMp4Url = "http://203.0.113.10:8888/group1/M00/00/03/ezjwiVgRZWiAbIMZACAUsmCmsx8691.mp4";
    public String xieUrl = "http://203.0.113.10:8888/group1/M00/00/03/ezjwiVgRzwaAHe6wAAuqY9SXT48772.mp4";
    private String imgUrl="http://a1.qpic.cn/psb?/V136x0aF1gNSSZ/hne5RxRUTSuvaG.A*WuIXNCnKZ.jZ*lLxcWKbtjVAwQ!/m/dMgAAAAAAAAA&ek=1&kp=1&pt=0&bo=IAMgAwAAAAAAACY!&sce=60-3-3&rf=0-0";
    private VideoBean videoBean;
    private String remotePaht;
    @Override
    protected void initsizeContentView(Bundle saveInstance) {
        setContentView(R.layout.activity_show_video);
        ButterKnife.bind(this);
        // The caption is set only when binding found the title view.
        if (txtName != null) {
            txtName.setText("视频播放");
        }
    }

    @Override
    protected void initsizeChildView() {

        // Both reads use the same extra key, local_video_path; only the VideoBean read feeds the
        // player below.
        localFilePath = getIntent().getStringExtra("local_video_path");
        videoBean = (VideoBean) getIntent().getSerializableExtra("local_video_path");
        if (videoBean != null) {
            Log.e("ShowActivity", "VideoBean is not null" + videoBean.toString());
            // The cover image is set only alongside a video URL, so a bean with no video URL
            // leaves the player without a source or cover.
            if (videoBean.getVideoUrl() != null) {
                videoPlayerLayoutLocal.setVideoPlayUrl(videoBean.getVideoUrl());
                videoPlayerLayoutLocal.setVideoImageUrl(videoBean.getImgUrl());


            }

        }
        if (videoBean == null){
            Log.e("ShowActivity", "VideoBean is null");
        }
    }

    @Override
    protected void initsizeData() {

    }

    @OnClick(R.id.imgBarleft)
    public void close() {
        finish();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
