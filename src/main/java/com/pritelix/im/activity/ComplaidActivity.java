/*
 * Shows four option rows, and each one opens HelpAnswerActivity with the "put_userid" extra this
 * activity was started with.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritelix.im.R;

public class ComplaidActivity extends BaseActivity{

    private String compladiId;

    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
           setContentView(R.layout.activity_complaid);
           ButterKnife.bind(this);
    }

    @Override
    protected void initsizeChildView() {
          // Stays null if the starting intent carries no "put_userid" string; that null is then
          // passed on as is.
          compladiId=getIntent().getStringExtra("put_userid");
    }

    @Override
    protected void initsizeData() {

    }

    @Override
    public void onClick(View v) {

    }

    @OnClick({R.id.rlComplaidOne,R.id.rlComplaidTwee,R.id.rlComplaidThree,R.id.rlComplaidFour})
    public void completeComplaid() {

        // Which row was tapped is not passed on: every row sends the same fixed "answser_event"
        // value.
        Intent intent=new Intent(this,HelpAnswerActivity.class);
        intent.putExtra("answser_event","answser_event_value");
        intent.putExtra("put_userid",compladiId);
        startActivity(intent);
    }
}
