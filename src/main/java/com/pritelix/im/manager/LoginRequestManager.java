/*
 * Re-authenticates at startup with the stored user id and cookie. A "0000" reply stores the home
 * id, admin flag and full name when present, the user id, and the new cookie from Set-Cookie, then
 * starts group sync. Failure codes, network errors and a missing Set-Cookie all go to jumpToLogin.
 * That opens LoginOneActivity, finishes the current activity and posts a disconnect event. The
 * singleton is created lazily, without synchronization.
 */
package com.pritelix.im.manager;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import cn.pritelix.factorservice.FTServiceEvent;
import cn.pritelix.factorservice.FTServiceEventBuilder;

import com.pritelix.im.activity.LoginOneActivity;
import com.pritelix.im.app.FactorApplication;
import com.pritelix.im.manager.task.AsyncGroupsTask;
import com.pritelix.im.utils.ActivityUtils;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.DensityUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import xiaofei.library.hermeseventbus.HermesEventBus;

public class LoginRequestManager {

    private static LoginRequestManager loginRequestManager;

    private LoginRequestManager() {
    }

    public static LoginRequestManager newInstance() {
        if (loginRequestManager == null) {
            loginRequestManager = new LoginRequestManager();
        }
        return loginRequestManager;
    }


    /**
     * Stops without any request when either value is empty. An unset user id reads as "no", which
     * is not empty, so that case alone does not stop here.
     */
    public void splashLogin(final Activity activity) {
        String userids = LoginManager.getLoginUserId();
        String cookies = LoginManager.getLoginCookie();
        if (TextUtils.isEmpty(userids) || TextUtils.isEmpty(cookies)) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userids);
        params.put("token", cookies);
        // The body carries userId and the cookie as token. The headers add the device id and the
        // cookie under a fixed name.
        JSONObject jsonObject = new JSONObject(params);
        (OkHttpUtils.post("https://www.api-host.example/api/10011013")).tag(this).postJson(jsonObject.toString())
                .headers("deviceId", DensityUtils.getDeveiceId(FactorApplication.getContext()))
                .headers("cookie", "__uc_ft_t__________t_____=" + cookies)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            SDLog.e("LoginResponse: " + s);
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            String errMsg = rpJson.getString("errMsg");
                            if (TextUtils.equals(errCode, "0000")) {
                                // Each optional field is first checked by a substring search for
                                // its quoted key, because getString and getBoolean throw
                                // JSONException on a missing key.
                                if (s.contains("\"homeId\"")) {
                                    String homeId = rpJson.getString("homeId");
                                    PrefUtils.setString(FactorApplication.getContext(), Constants.FAMILY_ID, homeId);
                                }
                                if (s.contains("\"isAdmin\"")) {
                                    boolean isadmin = rpJson.getBoolean("isAdmin");
                                    PrefUtils.setBoolean(FactorApplication.getContext(), Constants.FAMILY_IF_HZ, isadmin);
                                }
                                if (s.contains("\"fullname\"")) {
                                    String fullname = rpJson.getString("fullname");
                                    PrefUtils.setString(FactorApplication.getContext(), Constants.LOING_USER_FULLNAME, fullname);
                                }
                                // Read without a check. A reply without userId throws into the
                                // catch after the optional fields were already saved, and no
                                // redirect follows.
                                String userId = rpJson.getString("userId");
                                PrefUtils.setString(FactorApplication.getContext(), Constants.LOING_USER_ID, userId);
                                // The new session cookie value is the text between the first '='
                                // and the first ';' (or the end) of Set-Cookie. A missing header
                                // goes to the login screen.
                                String cookids = response == null ? null : response.header("Set-Cookie");
                                if (cookids == null) {
                                    jumpToLogin(activity);
                                    return;
                                }
                                // Example: for "k=abc; Path=/", the first '=' is at 1 and the
                                // first ';' is at 5, so substring(2, 5) stores "abc".
                                int cookEnd = cookids.indexOf(";");
                                String cook = cookids.substring(cookids.indexOf("=") + 1, cookEnd >= 0 ? cookEnd : cookids.length());
                                PrefUtils.setString(FactorApplication.getContext(), "COOKIE", cook);
                                String pwd = PrefUtils.getString(FactorApplication.getContext(), "login_pwd", "no");
                                Log.e("Splash", "IM Login");

                                // Group sync starts only after the new cookie has been written.
                                AsyncGroupsTask.newInstance().asyncSelfAllGroups();

                            } else if (!TextUtils.equals("设备变更重新登录!", errMsg)) {
                                // Every other non-"0000" code goes to the login screen.
                                jumpToLogin(activity);
                            }
                            // The failure branch above leaves this message to this check, so
                            // jumpToLogin runs once for it.
                            if (TextUtils.equals("设备变更重新登录!", errMsg)) {
                                MyToast.show(FactorApplication.getContext(), "设备变更重新登录");
                                jumpToLogin(activity);
                            } else {
                                Log.e("tag", "登录失败");
                            }

                        } catch (JSONException e) {
                            // Reached on a malformed body or a missing errCode, errMsg or userId.
                            // Nothing redirects, so the user stays on the current screen.
                            Log.e("tag", "登录超时");
                            e.printStackTrace();
                            Log.e("tag", "登录超时");
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // Any network failure sends the user to the login screen.
                        jumpToLogin(activity); //jump to login
                    }
                });
    }

    /**
     * Finishes the current activity before posting the disconnect event.
     */
    private void jumpToLogin(Activity activity) {
        ActivityUtils.startActivityAndFinish(activity, LoginOneActivity.class);

        postEvent(FTServiceEventBuilder.buildDisConnect());  //Family Disconnect
    }

    /**
     * Posts the event on the default HermesEventBus.
     */
    private void postEvent(FTServiceEvent event) {
        HermesEventBus.getDefault().post(event);
    }


    public interface onLoginResultInterface {
        void onSuuces();
    }
}
