/*
 * Resets a password in three asynchronous steps. First, submit() checks the input locally. Then an
 * SMS code check reports back through smsHandler to onSmsEvent. Finally a JSON request's reply
 * either finishes the screen or shows an error. The phone field is locked when the caller passes a
 * phone; otherwise it is prefilled from the saved login phone and stays editable. The password is
 * hashed with MD5Utils before it is sent. The stored login hash is replaced only when the reset
 * phone is the saved login phone.
 */
package com.pritelix.im.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pritelix.factorservice.SharedPrefUtil;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.pritelix.im.utils.APPUtils;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.MD5Utils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SmsCodeUtils;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets a new password for a phone once an SMS code proves the phone is the user's (/api/10011030).
 * From the login screen the phone is typed; from AccountSafeActivity it comes as the extra
 * Constants.LOING_USER_PHONE and is fixed.
 */
public class PasswordSetActivity extends BaseActivity {
    private EditText et_phone, et_code, et_pwd, et_pwd2;
    private Button bt_send;
    private TextView tv_error;
    private SmsCountDown countDown;
    /**
     * phone, code and newPassword are set only in submit(). The SMS and HTTP callbacks read them,
     * so later edits to the fields have no effect on a request already under way.
     */
    private String phone;
    private String code;
    private String newPassword;

    /**
     * SMSSDK may deliver afterEvent off the main thread. It is forwarded to the UI thread because
     * onSmsEvent updates views and dialogs. The handler is registered in initsizeData and
     * unregistered in onDestroy.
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
        setContentView(R.layout.activity_password_set);
    }

    @Override
    protected void initsizeChildView() {
        et_phone = (EditText) findViewById(R.id.et_sms_phone);
        et_code = (EditText) findViewById(R.id.et_sms_code);
        et_pwd = (EditText) findViewById(R.id.et_sms_pwd);
        et_pwd2 = (EditText) findViewById(R.id.et_sms_pwd2);
        bt_send = (Button) findViewById(R.id.bt_sms_send);
        countDown = new SmsCountDown(bt_send);
        tv_error = (TextView) findViewById(R.id.tv_sms_error);
        findViewById(R.id.btn_title_back).setOnClickListener(this);
        findViewById(R.id.bt_sms_ok).setOnClickListener(this);
        bt_send.setOnClickListener(this);
    }

    @Override
    protected void initsizeData() {
        // A non-empty extra means a change from the account screen: the number is shown and the
        // field disabled. A missing or empty extra means recovery from login, with an editable
        // field.
        String bound = getIntent().getStringExtra(Constants.LOING_USER_PHONE);
        TextView title = (TextView) findViewById(R.id.tv_title_name);
        if (!TextUtils.isEmpty(bound)) {
            title.setText("修改密码");
            et_phone.setText(bound);
            et_phone.setEnabled(false);
        } else {
            title.setText("找回密码");
            // A saved login phone only prefills the field; the user may replace it.
            String saved = PrefUtils.getString(this, Constants.LOING_USER_PHONE, "");
            if (!TextUtils.isEmpty(saved)) {
                et_phone.setText(saved);
            }
        }
        SMSSDK.registerEventHandler(smsHandler);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_title_back) {
            finish();
        } else if (id == R.id.bt_sms_send) {
            // A disabled field still returns its text, so the bound phone is used here as well.
            String number = et_phone.getText().toString().trim();
            if (!SmsCodeUtils.isMobileNUM(number)) {
                showError("请输入正确的手机号");
                return;
            }
            tv_error.setVisibility(View.GONE);
            SmsCodeUtils.sendSms(number);
            countDown.start();
        } else if (id == R.id.bt_sms_ok) {
            submit();
        }
    }

    private void submit() {
        phone = et_phone.getText().toString().trim();
        code = et_code.getText().toString().trim();
        // Both password entries are trimmed before checking and hashing, so spaces around a
        // password are dropped; " abc123 " and "abc123" give the same hash.
        newPassword = et_pwd.getText().toString().trim();
        String again = et_pwd2.getText().toString().trim();
        // Checks run in order and only the first failure is shown: phone format, code present,
        // password accepted by isRightPwt, then both entries equal. For example, "abc123" and
        // "abc124" show the mismatch message and no code check starts.
        if (!SmsCodeUtils.isMobileNUM(phone)) {
            showError("请输入正确的手机号");
        } else if (TextUtils.isEmpty(code)) {
            showError("请输入验证码");
        } else if (!SmsCodeUtils.isRightPwt(newPassword)) {
            showError("密码为6-16位");
        } else if (!newPassword.equals(again)) {
            showError("两次输入的密码不一致");
        } else {
            tv_error.setVisibility(View.GONE);
            APPUtils.hidekeyboard(this);
            showProgressDialog("设置密码", "提交中...");
            // The progress dialog is closed by onSmsEvent on a failed check, or by the HTTP
            // callbacks after postPassword.
            SmsCodeUtils.checkSms(phone, code);
        }
    }

    private void onSmsEvent(int event, int result, Object data) {
        // Events arriving while the screen is finishing are ignored so no view or dialog is
        // touched.
        if (isFinishing()) {
            return;
        }
        if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
            if (result == SMSSDK.RESULT_COMPLETE) {
                MyToast.show(this, "验证码已发送");
            } else {
                countDown.stop();
                showError("验证码发送失败");
            }
        } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
            if (result != SMSSDK.RESULT_COMPLETE) {
                dismissProgressDialog();
                showError("验证码错误");
            } else if (LoginTwoActivity.isForPhone(data, phone)) {
                postPassword();
            }
        }
    }

    private void postPassword() {
        // The hash is computed once and used for both the request and the local copies, so the
        // server and the device store the same value.
        final String md5 = MD5Utils.encode(newPassword);
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("pwd", md5);
        // The body holds the phone, the SMS code and the hashed password. No user id is sent, so
        // the phone alone names the account. The tag lets onDestroy cancel the request.
        OkHttpUtils.post("https://im.example/api/10011030")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(new JSONObject(params).toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        dismissProgressDialog();
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            if (TextUtils.equals(rpJson.getString("errCode"), "0000")) {
                                // Local copies change only when the reset phone equals the saved
                                // login phone. Resetting another number's password leaves the
                                // stored hash alone.
                                if (TextUtils.equals(phone, PrefUtils.getString(PasswordSetActivity.this,
                                        Constants.LOING_USER_PHONE, ""))) {
                                    // The hash is written to two stores, under "login_pwd" in
                                    // PrefUtils and under "pwd" in SharedPrefUtil.
                                    PrefUtils.setString(PasswordSetActivity.this, "login_pwd", md5);
                                    SharedPrefUtil.saveString(PasswordSetActivity.this, "pwd", md5);
                                }
                                MyToast.show(PasswordSetActivity.this, "密码设置成功");
                                // No setResult is called, so the caller gets RESULT_CANCELED even
                                // on success.
                                finish();
                            } else {
                                // A code other than "0000" shows the server's errMsg, or the
                                // generic failure text when errMsg is empty. Unparsable JSON or a
                                // missing errCode ends in the catch.
                                String errMsg = rpJson.optString("errMsg");
                                showError(TextUtils.isEmpty(errMsg) ? "密码设置失败" : errMsg);
                            }
                        } catch (JSONException e) {
                            showError("密码设置失败");
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        dismissProgressDialog();
                        showError("网络连接失败");
                    }
                });
    }

    private void showError(String msg) {
        tv_error.setText(msg);
        tv_error.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Cleans up the SMS registration, the countdown, any pending tagged request and the
        // dialog.
        SmsCodeUtils.unregisterEvent(smsHandler);
        countDown.stop();
        OkHttpUtils.getInstance().cancelTag(this);
        dismissProgressDialog();
        super.onDestroy();
    }
}
