/*
 * Settings screen for message alerts: five switches each mirror one boolean kept in preferences,
 * and a text shows whether system notifications are on for the app. initsizeChildView finds the
 * views and attaches the listeners through changeState; initsizeData loads the stored values into
 * the switches. Every later toggle writes the new value straight back to preferences, and the back
 * button finishes the activity.
 */
package com.pritelix.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pritelix.im.R;
import com.pritelix.im.utils.APPUtils;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.widget.SwitchButton;

/**
 * 消息设置界面
 */
public class MessageSetActivity extends BaseActivity {

    private TextView tv_msg, tv_show;

    /**
     * Clicks on the switches reach onClick, which handles none of them; their state is saved only
     * by the checked-change listeners set in changeState.
     */
    private SwitchButton sb_rv_des, sb_sound, sb_move, sb_fm_rm, sb_fd_rm;
    private ImageButton ib_up;

    //收接消息的提醒声音
    private boolean msgDesState;
    //发送消息声音提醒
    private boolean soundState;
    //是否震动
    private boolean moveState;
    //家庭群该好友移除时是否删除聊天记录
    private boolean fmState;
    //常用群该好友移除时是否删除聊天记录
    private boolean fdState;


    @Override
    protected void initsizeContentView(Bundle saveInstance) {
        setContentView(R.layout.activity_msg_setting);
    }

    @Override
    protected void initsizeChildView() {
        tv_show = (TextView) findViewById(R.id.tv_show);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        sb_rv_des = (SwitchButton) findViewById(R.id.sb_rv_des);
        sb_sound = (SwitchButton) findViewById(R.id.sb_sound);
        sb_move = (SwitchButton) findViewById(R.id.sb_move);
        sb_fm_rm = (SwitchButton) findViewById(R.id.sb_fm_rm);
        sb_fd_rm = (SwitchButton) findViewById(R.id.sb_fd_rm);
        ib_up = (ImageButton) findViewById(R.id.ib_up);

        sb_rv_des.setOnClickListener(this);
        sb_sound.setOnClickListener(this);
        sb_move.setOnClickListener(this);
        sb_fm_rm.setOnClickListener(this);
        sb_fd_rm.setOnClickListener(this);
        ib_up.setOnClickListener(this);

        tv_show.setText("如果您要关闭或者开启Factor的新消息通知," +
                "请在手机的\"设置\"-\"应用管理\"功能中,找到\"Factor\"," +
                "在通知中进行更改");
        // Attaches the listeners that persist each toggle; restoring the stored values is left to
        // initsizeData.
        changeState();
    }

    @Override
    protected void initsizeData() {
        // Each key is a Constants prefix followed by userId, so every account keeps its own
        // values; a key never written reads as false, so a new user sees all switches off.
        msgDesState = PrefUtils.getBoolean(this, Constants.RE_DES_STATE + userId, false);
        soundState = PrefUtils.getBoolean(this, Constants.SOUND_STATE + userId, false);
        moveState = PrefUtils.getBoolean(this, Constants.MOVE_STATE + userId, false);
        fmState = PrefUtils.getBoolean(this, Constants.FM_CL_STATE + userId, false);
        fdState = PrefUtils.getBoolean(this, Constants.FD_CL_STATE + userId, false);
        // If the listeners are already attached and fire here, they store the very value just
        // read, so preferences stay unchanged.
        sb_rv_des.setChecked(msgDesState);
        sb_sound.setChecked(soundState);
        sb_move.setChecked(moveState);
        sb_fm_rm.setChecked(fmState);
        sb_fd_rm.setChecked(fdState);

        // Reflects the system notification setting for the app, read once at load, and is
        // independent of the five switches.
        if (APPUtils.isNotificationEnabled(this)) {
            tv_msg.setText("已开启");
        } else {
            tv_msg.setText("已关闭");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; the switch ids fall through with no action.
        switch (v.getId()) {
            case R.id.ib_up:
                finish();
                break;
        }
    }

    /**
     * 改变switchButton状态的监听
     */
    private void changeState() {

        // Listeners write to preferences directly and do not update the boolean fields, so those
        // fields keep only the values loaded at start.
        sb_rv_des.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtils.setBoolean(MessageSetActivity.this, Constants.RE_DES_STATE + userId, isChecked);
                // The switch already holds isChecked when this runs, so the call re-applies the
                // same state.
                sb_rv_des.setChecked(isChecked);
            }
        });

        sb_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtils.setBoolean(MessageSetActivity.this, Constants.SOUND_STATE + userId, isChecked);
                sb_sound.setChecked(isChecked);
            }
        });


        sb_move.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtils.setBoolean(MessageSetActivity.this, Constants.MOVE_STATE + userId, isChecked);
                sb_move.setChecked(isChecked);
            }
        });


        sb_fm_rm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtils.setBoolean(MessageSetActivity.this, Constants.FM_CL_STATE + userId, isChecked);
                sb_fm_rm.setChecked(isChecked);
            }
        });

        sb_fd_rm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtils.setBoolean(MessageSetActivity.this, Constants.FD_CL_STATE + userId, isChecked);
                sb_fd_rm.setChecked(isChecked);
            }
        });
    }

}
