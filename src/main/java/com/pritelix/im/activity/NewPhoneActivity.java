/*
 * Checks a new phone number by SMS code, then asks the server to bind it and records it locally.
 * Sending and checking codes go through SmsCodeUtils. Their results reach smsHandler
 * asynchronously and are replayed on the UI thread into onSmsEvent. A passed check leads to
 * postNewPhone. Its JSON reply either runs changed(), which updates the preferences, the local
 * user row and the activity result, or shows a message in tv_error. phone and code are captured
 * once in submit(), and every later callback uses those captured values.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.pritelix.im.bean.UserBean;
import com.pritelix.im.db.UserDao;
import com.pritelix.im.utils.APPUtils;
import com.pritelix.im.utils.Constants;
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
 * Changes the bound phone: an SMS code proves the new phone, /api/10011031 binds it, and the new
 * number is stored and returned to AccountSafeActivity as the result extra NEW_PHONE. Leaving
 * without a change returns no data, so the caller keeps its number.
 */
public class NewPhoneActivity extends BaseActivity {
    private EditText et_phone, et_code;
    private Button bt_send;
    private TextView tv_error;
    private SmsCountDown countDown;
    /**
     * phone and code are set only in submit(). The SMS callback and the HTTP request read them, so
     * editing the text fields after submitting does not change what gets verified or sent.
     */
    private String phone;
    private String code;

    /**
     * SMSSDK may call afterEvent off the main thread. Everything is forwarded to onSmsEvent
     * through runOnUiThread because that method touches views and dialogs. The handler is
     * registered in initsizeData and removed in onDestroy.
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
        setContentView(R.layout.activity_new_phone);
    }

    @Override
    protected void initsizeChildView() {
        ((TextView) findViewById(R.id.tv_title_name)).setText("更换手机号");
        et_phone = (EditText) findViewById(R.id.et_sms_phone);
        et_phone.setHint("请输入新手机号");
        et_code = (EditText) findViewById(R.id.et_sms_code);
        bt_send = (Button) findViewById(R.id.bt_sms_send);
        countDown = new SmsCountDown(bt_send);
        tv_error = (TextView) findViewById(R.id.tv_sms_error);
        findViewById(R.id.btn_title_back).setOnClickListener(this);
        findViewById(R.id.bt_sms_ok).setOnClickListener(this);
        bt_send.setOnClickListener(this);
    }

    @Override
    protected void initsizeData() {
        ((TextView) findViewById(R.id.tv_phone_old)).setText("当前手机号：" + phoneNum);
        SMSSDK.registerEventHandler(smsHandler);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_title_back) {
            finish();
        } else if (id == R.id.bt_sms_send) {
            String number = et_phone.getText().toString().trim();
            // Only the format is checked before a code is sent. A number equal to the current one
            // can still get a code and is rejected only in submit().
            if (!SmsCodeUtils.isMobileNUM(number)) {
                showError("请输入正确的手机号");
                return;
            }
            tv_error.setVisibility(View.GONE);
            SmsCodeUtils.sendSms(number);
            // The countdown starts at once, before the SDK reports anything, and onSmsEvent stops
            // it again if sending fails.
            countDown.start();
        } else if (id == R.id.bt_sms_ok) {
            submit();
        }
    }

    private void submit() {
        phone = et_phone.getText().toString().trim();
        code = et_code.getText().toString().trim();
        // Checks run in order and the first failure is the only message shown: format, then
        // equality with phoneNum, then a missing code. For example, typing the current number
        // shows the "same number" message and nothing is sent.
        if (!SmsCodeUtils.isMobileNUM(phone)) {
            showError("请输入正确的手机号");
        } else if (TextUtils.equals(phone, phoneNum)) {
            showError("新手机号与当前手机号相同");
        } else if (TextUtils.isEmpty(code)) {
            showError("请输入验证码");
        } else {
            tv_error.setVisibility(View.GONE);
            APPUtils.hidekeyboard(this);
            showProgressDialog("更换手机号", "提交中...");
            // The progress dialog opened here is closed either by onSmsEvent when the check fails
            // or by the HTTP callbacks in postNewPhone.
            SmsCodeUtils.checkSms(phone, code);
        }
    }

    private void onSmsEvent(int event, int result, Object data) {
        // SDK events can still arrive after finish(). They are dropped so no view or dialog is
        // touched on a closing screen.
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
                postNewPhone();
            }
        }
    }

    private void postNewPhone() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("phone", phone);
        params.put("code", code);
        // The request carries userId, the new phone and the same SMS code as JSON, plus the
        // inherited session cookie. It is tagged with this activity so onDestroy can cancel it.
        OkHttpUtils.post("https://im.example/api/10011031")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(new JSONObject(params).toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        dismissProgressDialog();
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            // Only errCode "0000" counts as success. Any other code shows errMsg,
                            // or a generic message when errMsg is absent or empty. A body that is
                            // not JSON or lacks errCode ends in the catch.
                            if (TextUtils.equals(rpJson.getString("errCode"), "0000")) {
                                changed();
                            } else {
                                String errMsg = rpJson.optString("errMsg");
                                showError(TextUtils.isEmpty(errMsg) ? "更换失败" : errMsg);
                            }
                        } catch (JSONException e) {
                            showError("更换失败");
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        dismissProgressDialog();
                        showError("网络连接失败");
                    }
                });
    }

    private void changed() {
        // The new number replaces the stored login phone. The local user row for userId gets it
        // too, but only if that row exists; otherwise only the preference changes.
        PrefUtils.setString(this, Constants.LOING_USER_PHONE, phone);
        UserDao userDao = UserDao.getInstance();
        UserBean user = userDao.queryUserById(userId);
        if (user != null) {
            user.setTelnum(phone);
            userDao.addOrUpateUserMsg(user);
        }
        MyToast.show(this, "手机号已更换");
        Intent data = new Intent();
        data.putExtra("NEW_PHONE", phone);
        // The caller receives RESULT_OK with the new number under NEW_PHONE. Every other way out
        // of this screen returns no data.
        setResult(RESULT_OK, data);
        finish();
    }

    private void showError(String msg) {
        tv_error.setText(msg);
        tv_error.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Undoes everything the screen started: the SMS handler registration, the countdown, any
        // pending tagged request and the progress dialog.
        SmsCodeUtils.unregisterEvent(smsHandler);
        countDown.stop();
        OkHttpUtils.getInstance().cancelTag(this);
        dismissProgressDialog();
        super.onDestroy();
    }
}
