/*
 * Plain about screen: the back button closes it, and tapping the message row only shows a toast
 * with the terms title; initsizeData loads no data.
 */
package com.pritelix.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pritelix.im.R;
import com.pritelix.im.utils.MyToast;

/**
 * 关于我们界面
 */

public class AboutUsActivity extends BaseActivity implements View.OnClickListener{
    private TextView  tv_vs ,tv_msg;
    private ImageButton ib_up;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_up:
                this.finish();
                break;
            case R.id.tv_msg:
                // Only a toast with the label text; no terms page is opened from here.
                MyToast.show(this,"用户服务条款");
                break;
        }

    }

    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about_us);
    }

    @Override
    protected void initsizeChildView() {
        ib_up = (ImageButton) findViewById(R.id.ib_up);
        tv_vs = (TextView) findViewById(R.id.tv_vs);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        ib_up.setOnClickListener(this);
        tv_msg.setOnClickListener(this);
    }

    @Override
    protected void initsizeData() {

    }
}
