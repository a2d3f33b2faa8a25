/*
 * Flow: initsizeData pre-fills the phone and registers the SMSSDK handler. The send button checks
 * the number, sends a code and starts the countdown. The login button checks the inputs and
 * submits the code behind a progress dialog. SMSSDK results come back through smsHandler to
 * onSmsEvent, and a passed check leads to postSmsLogin and then handleLogin. handleLogin stores
 * the profile, the cookie and the chat credentials, posts a login event and opens MainActivity.
 */
package com.pritelix.im.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pritelix.factorservice.FTServiceEventBuilder;
import cn.pritelix.factorservice.SharedPrefUtil;
import cn.pritelix.factorservice.connection.FTConnection;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.pritelix.im.db.LiteDbHelper;
import com.pritelix.im.manager.LoginManager;
import com.pritelix.im.manager.task.AsyncGroupsTask;
import com.pritelix.im.utils.APPUtils;
import com.pritelix.im.utils.ActivityUtils;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.DensityUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.pritelix.im.utils.SmsCodeUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * Log in with the phone and an SMS code: the code is checked through SmsCodeUtils (SMSSDK), then
 * /api/10011029 logs the phone in, and the reply is handled as LoginOneActivity handles a login.
 */
public class LoginTwoActivity extends BaseActivity {
    private EditText et_phone, et_code;
    private Button bt_send, bt_login;
    private TextView tv_error;
    /**
     * Drives the send button's wait between codes. It is stopped when sending fails and in
     * onDestroy.
     */
    private SmsCountDown countDown;
    /**
     * phone and code are captured by checkCode and read later by onSmsEvent, postSmsLogin and
     * handleLogin. Edits to the fields after the check therefore do not change what is sent.
     */
    private String phone;
    private String code;

    /**
     * Every SMSSDK event is re-posted to the UI thread, because onSmsEvent touches views.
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
        setContentView(R.layout.activity_login_sms);
    }

    @Override
    protected void initsizeChildView() {
        ((TextView) findViewById(R.id.tv_title_name)).setText("验证码登录");
        et_phone = (EditText) findViewById(R.id.et_sms_phone);
        et_code = (EditText) findViewById(R.id.et_sms_code);
        bt_send = (Button) findViewById(R.id.bt_sms_send);
        countDown = new SmsCountDown(bt_send);
        bt_login = (Button) findViewById(R.id.bt_sms_ok);
        tv_error = (TextView) findViewById(R.id.tv_sms_error);
        findViewById(R.id.btn_title_back).setOnClickListener(this);
        findViewById(R.id.tv_sms_pwd_login).setOnClickListener(this);
        bt_send.setOnClickListener(this);
        bt_login.setOnClickListener(this);
    }

    @Override
    protected void initsizeData() {
        // The phone of the last login is pre-filled.
        String saved = PrefUtils.getString(this, Constants.LOING_USER_PHONE, "");
        if (!TextUtils.isEmpty(saved)) {
            et_phone.setText(saved);
        }
        // Registered here and unregistered in onDestroy through SmsCodeUtils. While registered,
        // every SMSSDK event reaches onSmsEvent.
        SMSSDK.registerEventHandler(smsHandler);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back arrow, the password-login link and system Back all reopen the password screen
        // instead of just closing this one.
        if (id == R.id.btn_title_back || id == R.id.tv_sms_pwd_login) {
            backToPasswordLogin();
        } else if (id == R.id.bt_sms_send) {
            sendCode();
        } else if (id == R.id.bt_sms_ok) {
            checkCode();
        }
    }

    @Override
    public void onBackPressed() {
        backToPasswordLogin();
    }

    /** The password login screen was finished when this one opened, so it is started again. */
    private void backToPasswordLogin() {
        ActivityUtils.startActivityAndFinish(this, LoginOneActivity.class);
    }

    private void sendCode() {
        String number = et_phone.getText().toString().trim();
        // The countdown starts as soon as the send is issued, not when SMSSDK confirms it, and
        // onSmsEvent stops it again if sending fails.
        if (!SmsCodeUtils.isMobileNUM(number)) {
            showError("请输入正确的手机号");
            return;
        }
        tv_error.setVisibility(View.GONE);
        SmsCodeUtils.sendSms(number);
        countDown.start();
    }

    private void checkCode() {
        phone = et_phone.getText().toString().trim();
        code = et_code.getText().toString().trim();
        // The phone is checked first, then the code. The progress dialog opens only when both
        // pass, and it stays until the SMS check or the login reply closes it.
        if (!SmsCodeUtils.isMobileNUM(phone)) {
            showError("请输入正确的手机号");
        } else if (TextUtils.isEmpty(code)) {
            showError("请输入验证码");
        } else {
            tv_error.setVisibility(View.GONE);
            APPUtils.hidekeyboard(this);
            showProgressDialog("登录", "验证中...");
            SmsCodeUtils.checkSms(phone, code);
        }
    }

    private void onSmsEvent(int event, int result, Object data) {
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
            // A successful check whose data names a different phone than the one just submitted is
            // ignored. A failed check always shows the code error.
            if (result == SMSSDK.RESULT_COMPLETE && isForPhone(data, phone)) {
                postSmsLogin();
            } else if (result != SMSSDK.RESULT_COMPLETE) {
                dismissProgressDialog();
                showError("验证码错误");
            }
        }
    }

    /** The SMSSDK reply of a code check names the phone it was for. */
    static boolean isForPhone(Object data, String phone) {
        if (data instanceof Map) {
            Object p = ((Map<?, ?>) data).get("phone");
            return p != null && p.toString().equals(phone);
        }
        return false;
    }

    private void postSmsLogin() {
        PrefUtils.setString(this, "deverseid", DensityUtils.getDeveiceId(this));
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("type", "2");
        // The request is tagged with this activity so onDestroy can cancel it. The 5000 ms connect
        // timeout ends in onError.
        OkHttpUtils.post("https://im.example/api/10011029")
                .tag(this)
                .headers("deviceId", DensityUtils.getRelealyId(this))
                .postJson(new JSONObject(params).toString())
                .connTimeOut(5000)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        // handleLogin needs the raw Response as well as the body, because the
                        // session comes from its Set-Cookie header.
                        handleLogin(s, response);
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        dismissProgressDialog();
                        showError("网络连接失败");
                    }
                });
    }

    private void handleLogin(String s, Response response) {
        try {
            JSONObject rpJson = new JSONObject(s);
            // getString throws when errCode is missing, which ends in the JSONException branch as
            // a failed login. Any value other than "0000" is a refusal, and errMsg is shown when
            // the reply has one.
            String errCode = rpJson.getString("errCode");
            String errMsg = rpJson.optString("errMsg");
            if (!TextUtils.equals(errCode, "0000")) {
                dismissProgressDialog();
                showError(TextUtils.isEmpty(errMsg) ? "登录失败" : errMsg);
                return;
            }
            // Without homeId, the stored family id becomes "-1", and LoginManager is left
            // unchanged.
            if (rpJson.has("homeId")) {
                String homeId = rpJson.getString("homeId");
                PrefUtils.setString(this, Constants.FAMILY_ID, homeId);
                LoginManager.setFamilyId(homeId);
            } else {
                PrefUtils.setString(this, Constants.FAMILY_ID, "-1");
            }
            // Optional fields are stored only when present; absent ones keep whatever an earlier
            // login stored.
            if (rpJson.has("isAdmin")) {
                PrefUtils.setBoolean(this, Constants.FAMILY_IF_HZ, rpJson.getBoolean("isAdmin"));
            }
            if (rpJson.has("fullname")) {
                PrefUtils.setString(this, Constants.LOING_USER_FULLNAME, rpJson.getString("fullname"));
            }
            if (rpJson.has("headimgUrl")) {
                PrefUtils.setString(this, Constants.USER_IMAGE, rpJson.getString("headimgUrl"));
            }
            if (rpJson.has("signature")) {
                PrefUtils.setString(this, Constants.USER_DES, rpJson.getString("signature"));
            }
            // userId is required. isClearTable compares it with the id LoginManager returns, and
            // runs before the new id is stored in PrefUtils.
            String userId = rpJson.getString("userId");
            isClearTable(userId);
            PrefUtils.setString(this, Constants.LOING_USER_ID, userId);
            // The tel from the reply takes precedence over the typed phone when present.
            PrefUtils.setString(this, Constants.LOING_USER_PHONE, rpJson.optString("tel", phone));

            String setCookie = response == null ? null : response.header("Set-Cookie");
            // Without a Set-Cookie header, or with one lacking "=", the login fails even though
            // the reply was accepted. The profile values stored above stay.
            if (setCookie == null || setCookie.indexOf('=') < 0) {
                dismissProgressDialog();
                showError("登录失败");
                return;
            }
            int end = setCookie.indexOf(';');
            // Takes the value of the first cookie, from after the first "=" to the first ";" or
            // the end. For example, "sid=abc; Path=/" gives "abc".
            String cook = setCookie.substring(setCookie.indexOf('=') + 1, end < 0 ? setCookie.length() : end);
            PrefUtils.setString(this, "COOKIE", cook);

            // No password is known after an SMS login; the chat login is checked by the token.
            SharedPrefUtil.saveString(this, "userId", userId);
            SharedPrefUtil.saveString(this, "pwd", "");
            SharedPrefUtil.saveString(this, "token", cook);
            Log.e(FTConnection.TAGS, "sms login userId" + userId);
            // The event carries the user id, an empty password and the cookie as the token,
            // matching what was just saved in SharedPrefUtil.
            HermesEventBus.getDefault().post(FTServiceEventBuilder.buildLoginEvent(userId, "", cook));
            dismissProgressDialog();
            // MainActivity is started without the LOGIN_AGAIN extra that SplashActivity adds.
            ActivityUtils.startActivityAndFinish(this, MainActivity.class);
        } catch (JSONException e) {
            dismissProgressDialog();
            showError("登录失败");
            SDLog.e("LoginTwoActivity: " + e.getMessage());
        }
    }

    /** As LoginOneActivity: a different user than the last one clears the local tables. */
    private void isClearTable(String userId) {
        // An empty id changes nothing, and the group sync is skipped too.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        String loginUserId = LoginManager.getLoginUserId();
        // With no previous user, the id is recorded and the tables are kept. The same user keeps
        // them as well. Every non-empty id leads to the groups being synced again.
        if (TextUtils.isEmpty(loginUserId)) {
            LoginManager.setLoginUserId(userId);
        } else if (!loginUserId.equals(userId)) {
            SDLog.e("LoginTwoClearTables" + LiteDbHelper.newInstance().clearTables());
        }
        AsyncGroupsTask.newInstance().asyncSelfAllGroups();
    }

    private void showError(String msg) {
        tv_error.setText(msg);
        tv_error.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Stops SMSSDK events for this screen, stops the countdown, cancels the login request
        // tagged in postSmsLogin and closes a progress dialog that may still be open.
        SmsCodeUtils.unregisterEvent(smsHandler);
        countDown.stop();
        OkHttpUtils.getInstance().cancelTag(this);
        dismissProgressDialog();
        super.onDestroy();
    }
}
