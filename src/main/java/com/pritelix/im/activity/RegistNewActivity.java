/*
 * Collects a phone number, a password and an SMS code, has the code checked through SmsCodeUtils
 * and the SMSSDK event callback, then hands the phone and password on to RegistMsgActivity.
 * Sending a code and checking it are both asynchronous: onClick or next() starts the request, and
 * the answer comes back through smsHandler into onSmsEvent. The handler is registered in
 * initsizeData and unregistered in onDestroy, so events reach this screen only while it exists.
 * next() keeps the phone and password in fields because onSmsEvent needs them later, when it has
 * only the SDK's data.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.pritelix.im.utils.APPUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.SmsCodeUtils;

/**
 * First registration step: phone, password and SMS code. Once the code is checked, RegistMsgActivity
 * takes the extras PHONE_NUM and PASSWORD (plain text; it hashes it) for the rest of the form.
 */
public class RegistNewActivity extends BaseActivity {
    private EditText et_phone, et_code, et_pwd;
    private Button bt_send;
    private TextView tv_error;
    private SmsCountDown countDown;
    /**
     * Set by next() just before the check is submitted, so onSmsEvent can match the verified event
     * against it and forward it.
     */
    private String phone;
    private String password;

    /**
     * afterEvent may be called off the main thread; runOnUiThread makes onSmsEvent run on it,
     * where the views and dialogs it touches may be used.
     */
    private final EventHandler smsHandler = new EventHandler() {
        @Override
        public void afterEvent(final int event, final int result, final Object data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onSmsEvent(event, result, data);
                }
            });
        }
    };

    @Override
    protected void initsizeContentView(Bundle saveInstance) {
        setContentView(R.layout.activity_regist_new);
    }

    @Override
    protected void initsizeChildView() {
        ((TextView) findViewById(R.id.tv_title_name)).setText("注册");
        et_phone = (EditText) findViewById(R.id.et_sms_phone);
        et_code = (EditText) findViewById(R.id.et_sms_code);
        et_pwd = (EditText) findViewById(R.id.et_sms_pwd);
        bt_send = (Button) findViewById(R.id.bt_sms_send);
        countDown = new SmsCountDown(bt_send);
        tv_error = (TextView) findViewById(R.id.tv_sms_error);
        findViewById(R.id.btn_title_back).setOnClickListener(this);
        findViewById(R.id.bt_sms_ok).setOnClickListener(this);
        bt_send.setOnClickListener(this);
    }

    @Override
    protected void initsizeData() {
        SMSSDK.registerEventHandler(smsHandler);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_title_back) {
            finish();
        } else if (id == R.id.bt_sms_send) {
            String number = et_phone.getText().toString().trim();
            if (!SmsCodeUtils.isMobileNUM(number)) {
                showError("请输入正确的手机号");
                return;
            }
            tv_error.setVisibility(View.GONE);
            SmsCodeUtils.sendSms(number);
            // The countdown disables the button for 60 s so the code is not requested again at
            // once; onSmsEvent stops it early if sending fails.
            countDown.start();
        } else if (id == R.id.bt_sms_ok) {
            next();
        }
    }

    private void next() {
        phone = et_phone.getText().toString().trim();
        password = et_pwd.getText().toString().trim();
        String code = et_code.getText().toString().trim();
        // The checks run in order (phone, code, password), and only the first failure is shown.
        if (!SmsCodeUtils.isMobileNUM(phone)) {
            showError("请输入正确的手机号");
        } else if (TextUtils.isEmpty(code)) {
            showError("请输入验证码");
        } else if (!SmsCodeUtils.isRightPwt(password)) {
            showError("密码为6-16位");
        } else {
            tv_error.setVisibility(View.GONE);
            APPUtils.hidekeyboard(this);
            showProgressDialog("注册", "验证中...");
            // The result arrives later as EVENT_SUBMIT_VERIFICATION_CODE in onSmsEvent, which also
            // closes this progress dialog.
            SmsCodeUtils.checkSms(phone, code);
        }
    }

    private void onSmsEvent(int event, int result, Object data) {
        // An event can still arrive after finish(); ignoring it keeps a closing activity from
        // showing errors or starting the next screen.
        if (isFinishing()) {
            return;
        }
        if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
            if (result == SMSSDK.RESULT_COMPLETE) {
                MyToast.show(this, "验证码已发送");
            } else {
                // Re-enables the send button at once so the user can retry without waiting out the
                // countdown.
                countDown.stop();
                showError("验证码发送失败");
            }
        } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
            dismissProgressDialog();
            if (result != SMSSDK.RESULT_COMPLETE) {
                showError("验证码错误");
            } else if (LoginTwoActivity.isForPhone(data, phone)) {
                Intent intent = new Intent(this, RegistMsgActivity.class);
                intent.putExtra("PHONE_NUM", phone);
                intent.putExtra("PASSWORD", password);
                startActivity(intent);
                overridePendingTransition(R.anim.rightin, R.anim.rightout);
                // Finishing removes this step from the back stack, so going back from the next
                // screen does not return here.
                finish();
            }
        }
    }

    private void showError(String msg) {
        tv_error.setText(msg);
        tv_error.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops SMSSDK from calling a destroyed activity; the timer and dialog are
        // released as well.
        SmsCodeUtils.unregisterEvent(smsHandler);
        countDown.stop();
        dismissProgressDialog();
        super.onDestroy();
    }
}
