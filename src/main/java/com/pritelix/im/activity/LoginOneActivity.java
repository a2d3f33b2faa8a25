/*
 * Phone-and-password login screen. initsizeChildView wires the views, initsizeData pre-fills the
 * last phone, and login checks the input, shows a progress dialog and posts the MD5 of the
 * password as JSON through OkHttpUtils. A successful reply is unpacked into PrefUtils (profile
 * fields, user id, phone, cookie). It may wipe local tables when a different user logs in, starts
 * the group sync, saves credentials for the long connection, posts a login event over
 * HermesEventBus and opens MainActivity. A nested layout listener scrolls the form so the login
 * button stays above the soft keyboard.
 */
package com.pritelix.im.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pritelix.factorservice.FTServiceEvent;
import cn.pritelix.factorservice.FTServiceEventBuilder;
import cn.pritelix.factorservice.SharedPrefUtil;
import cn.pritelix.factorservice.connection.FTConnection;

import com.pritelix.im.R;
import com.pritelix.im.db.LiteDbHelper;
import com.pritelix.im.manager.LoginManager;
import com.pritelix.im.manager.task.AsyncGroupsTask;
import com.pritelix.im.utils.APPUtils;
import com.pritelix.im.utils.ActivityUtils;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.DensityUtils;
import com.pritelix.im.utils.DisplayUtils;
import com.pritelix.im.utils.MD5Utils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;

import io.netty.channel.ConnectTimeoutException;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import xiaofei.library.hermeseventbus.HermesEventBus;

public class LoginOneActivity extends BaseActivity implements View.OnFocusChangeListener {
    private LinearLayout ll_all;
    private ImageView iv_img;
    private ImageView iv_no;
    private EditText et_username;
    private EditText et_password;
    private TextView tv_pwt;
    private TextView tv_rst;
    private TextView tv_code;
    private TextView tv_error;
    private Button bt_login;
    private ImageButton ib_wx;
    private ImageButton ib_wb;
    private ImageButton ib_qq;
    private String username;
    private String password;
    private ScrollView scrollView;
    /**
     * Kept in a field so onDestroy can remove this same listener instance from the view tree
     * observer.
     */
    private CustomGlobalLayoutListener customGlobalLayoutListener;
    /**
     * True until the first "wrong password" reply starts the one retry with the unhashed password.
     * Nothing sets it back to true, so each activity instance retries at most once.
     */
    private boolean flag = true;
    /**
     * The trimmed plain password, saved before password is replaced by its MD5. The retry sends
     * this value.
     */
    private String password2;

    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login_one);
    }

    @Override
    protected void initsizeChildView() {
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        iv_no = (ImageView) findViewById(R.id.iv_no);
        et_username = (EditText) findViewById(R.id.et_name);
        et_password = (EditText) findViewById(R.id.et_pwt);
        tv_pwt = (TextView) findViewById(R.id.tv_pwt);
        tv_rst = (TextView) findViewById(R.id.tv_rst);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_error = (TextView) findViewById(R.id.tv_error);
        bt_login = (Button) findViewById(R.id.bt_login);
        ib_wx = (ImageButton) findViewById(R.id.ib_wx);
        ib_wb = (ImageButton) findViewById(R.id.ib_wb);
        ib_qq = (ImageButton) findViewById(R.id.ib_qq);

        //适配键盘的高度，不让键盘遮挡登陆按钮
        scrollView = (ScrollView) findViewById(R.id.srollViewLogin);
        // The ScrollView both supplies the visible frame and is the view that scrolls. bt_login is
        // the view kept above the keyboard.
        customGlobalLayoutListener = new CustomGlobalLayoutListener(this, scrollView, bt_login);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(customGlobalLayoutListener);

        ll_all.setOnClickListener(this);
        iv_img.setOnClickListener(this);
        iv_no.setOnClickListener(this);

        tv_pwt.setOnClickListener(this);
        tv_code.setOnClickListener(this);
        tv_rst.setOnClickListener(this);

        bt_login.setOnClickListener(this);

        ib_wx.setOnClickListener(this);
        ib_wb.setOnClickListener(this);
        ib_qq.setOnClickListener(this);

        et_password.setOnFocusChangeListener(this);

        // The clear icon iv_no is visible only while the username field has focus.
        et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    iv_no.setVisibility(View.VISIBLE);
                    Log.i("test", "获得焦点");
                } else {
                    iv_no.setVisibility(View.GONE);
                    Log.i("test", "失去焦点");
                }
            }
        });
    }

    @Override
    protected void initsizeData() {
        // Pre-fills the phone number stored under LOING_USER_PHONE, which the success path writes
        // from the server's tel field.
        String phone = PrefUtils.getString(this, Constants.LOING_USER_PHONE, "");
        if (!TextUtils.isEmpty(phone)) {
            et_username.setText(phone);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_all:
            // Tapping the background or the image closes the soft keyboard.
            case R.id.iv_img:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_username.getWindowToken(), 0); //强制隐藏键盘
                break;
            case R.id.iv_no:
                et_username.setText("");
                break;
            case R.id.tv_pwt:
                ActivityUtils.startActivity(this, PasswordSetActivity.class);
                overridePendingTransition(R.anim.rightin, R.anim.rightout);
                break;
            case R.id.tv_code:
                // Switching to the other login screen replaces this one. The password and register
                // screens are stacked on top, so back returns here.
                ActivityUtils.startActivityAndFinish(this, LoginTwoActivity.class);
                overridePendingTransition(R.anim.rightin, R.anim.rightout);
                break;
            case R.id.tv_rst:
                ActivityUtils.startActivity(this, RegistNewActivity.class);
                overridePendingTransition(R.anim.rightin, R.anim.rightout);
                break;
            case R.id.bt_login:
                //点击登录按钮进行判断
                login();
                break;
            // The three social buttons only show a toast.
            case R.id.ib_wx:
                MyToast.show(this, "微信");
                break;
            case R.id.ib_qq:
                MyToast.show(this, "QQ");
                break;
            case R.id.ib_wb:
                MyToast.show(this, "微博");
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Attached to the password field only. Any focus change there, whether gained or lost,
        // closes the soft keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_username.getWindowToken(), 0); //强制隐藏键盘
    }

    /*
    进行登录判断：判断登录信息是否为空
     */
    private void login() {
        username = et_username.getText().toString().trim();
        password = et_password.getText().toString().trim();
        // Both fields are trimmed before the empty checks, so input made only of spaces counts as
        // empty.
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            showProgressDialog("登录", "加载数据中...");
            APPUtils.hidekeyboard(this);
            // Order matters: the plain password goes into password2 before password is overwritten
            // with its MD5, which is what the first request sends.
            password2 = password;
            password = MD5Utils.encode(password);
            postUrlLogin();
        }
    }

    /*
    本地无登录id时记录id；id与上次不同时清除表；之后都请求群组接口
     */
    private void isClearTable(String userId) {
        // Every non-empty id ends in a group sync. Only a stored id that differs from the new one
        // wipes the local tables first, and an empty userId does nothing at all.
        if (!TextUtils.isEmpty(userId)) {
            String loginUserId = LoginManager.getLoginUserId();
            if (TextUtils.isEmpty(loginUserId)) {
                LoginManager.setLoginUserId(userId);
                //请求群组接口
                AsyncGroupsTask.newInstance().asyncSelfAllGroups();
            } else {
                if (!loginUserId.equals(userId)) {
                    int result = LiteDbHelper.newInstance().clearTables();
                    SDLog.e("LoginOneClearTables" + result);
                    //请求群组接口
                    AsyncGroupsTask.newInstance().asyncSelfAllGroups();
                } else {
                    //请求群组接口
                    AsyncGroupsTask.newInstance().asyncSelfAllGroups();
                }
            }
        }
    }

    private void postUrlLogin() {
        // Stores DensityUtils.getDeveiceId under "deverseid" on every attempt, retry included. The
        // request header uses getRelealyId instead.
        PrefUtils.setString(this, "deverseid", DensityUtils.getDeveiceId(this));

        HashMap<String, String> params = new HashMap<>();
        params.put("phone", username);
        params.put("pwd", password);
        params.put("type", "1");

        // The body is JSON with phone, pwd (MD5 on the first attempt) and type "1". The connect
        // timeout is 5000 ms, and the tag lets onDestroy cancel the call.
        JSONObject jsonObject = new JSONObject(params);
        PostRequest postRequest = (PostRequest) OkHttpUtils.post("https://im.example/api/10011004")
                .tag(this)//
                .headers("deviceId", DensityUtils.getRelealyId(this))//请求头
                .postJson(jsonObject.toString())
                .connTimeOut(5000);
        postRequest.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                try {
                    JSONObject rpJson = new JSONObject(s);
                    String errCode = rpJson.getString("errCode");
                    String errMsg = rpJson.getString("errMsg");
                    if (TextUtils.equals(errCode, "0000")) {
                        //包含homeId就存起来
                        if (s.contains("\"homeId\"")) {
                            String homeId = rpJson.getString("homeId");
                            PrefUtils.setString(LoginOneActivity.this, Constants.FAMILY_ID, homeId);
                            LoginManager.setFamilyId(homeId);
                        } else {
                            // With no homeId, "-1" is stored as the family id, and
                            // LoginManager.setFamilyId is not called.
                            PrefUtils.setString(LoginOneActivity.this, Constants.FAMILY_ID, "-1");
                        }
                        //判断是否存在
                        if (s.contains("\"isAdmin\"")) {
                            boolean isadmin = rpJson.getBoolean("isAdmin");
                            PrefUtils.setBoolean(LoginOneActivity.this, Constants.FAMILY_IF_HZ, isadmin);
                        }

                        if (s.contains("\"fullname\"")) {
                            String fullname = rpJson.getString("fullname");
                            PrefUtils.setString(LoginOneActivity.this, Constants.LOING_USER_FULLNAME, fullname);
                        }

                        if (s.contains("\"headimgUrl\"")) {
                            String headimgUrl = rpJson.getString("headimgUrl");
                            PrefUtils.setString(LoginOneActivity.this, Constants.USER_IMAGE, headimgUrl);
                        }

                        if (s.contains("\"signature\"")) {
                            String signature = rpJson.getString("signature");
                            PrefUtils.setString(LoginOneActivity.this, Constants.USER_DES, signature);
                        }

                        // userId and tel are required: if either is missing, getString throws and
                        // the catch only closes the dialog. isClearTable runs before the new id is
                        // written to PrefUtils.
                        String userId = rpJson.getString("userId");//服务端的ID
                        isClearTable(userId);
                        PrefUtils.setString(LoginOneActivity.this, Constants.LOING_USER_ID, userId);
                        String tel = rpJson.getString("tel");//服务端的电话号码
                        PrefUtils.setString(LoginOneActivity.this, Constants.LOING_USER_PHONE, tel);

                        // Without a Set-Cookie header the login counts as failed, even though the
                        // profile fields, user id and phone above are already stored.
                        String cookids = response == null ? null : response.header("Set-Cookie");
                        if (cookids == null) {
                            tv_error.setText("登录失败");
                            tv_error.setVisibility(View.VISIBLE);
                            dismissProgressDialog();
                            return;
                        }
                        // Takes the text between the first "=" and the first ";", or up to the end
                        // when there is no ";". For example, "sid=abc; Path=/" gives "abc".
                        int cookEnd = cookids.indexOf(";");
                        String cook = cookids.substring(cookids.indexOf("=") + 1, cookEnd >= 0 ? cookEnd : cookids.length());
                        PrefUtils.setString(LoginOneActivity.this, "COOKIE", cook);
                        SDLog.e("LoginOneActivity: loginCookie received");
                        // Stores the password in the form it was last sent, which is the MD5
                        // unless the plain-password retry ran.
                        PrefUtils.setString(LoginOneActivity.this, "login_pwd", password);

                        if (TextUtils.isEmpty(cookie) || !TextUtils.equals(cook, cookie)) {
                            PrefUtils.setString(LoginOneActivity.this, "COOKIE", cook);
                        }

                        // 长连接登陆
                        saveLoginBody(userId, password, cook);
                        // Posts the same userId, password and cookie that were just saved for the
                        // long connection. HermesEventBus can deliver the event to subscribers in
                        // other processes.
                        postEvent(FTServiceEventBuilder.buildLoginEvent(userId, password, cook));
                        //成功后跳转到主页页面
                        SDLog.e("LoginOneActivity is jump to MainActivity ");
                        // Opens the main screen and finishes this one. The progress dialog is left
                        // to onDestroy to dismiss.
                        ActivityUtils.startActivityAndFinish(LoginOneActivity.this, MainActivity.class);
                    } else if ("9999".equals(errCode) && getString(R.string.login_again).equals(errMsg)) {
                        MyToast.show(LoginOneActivity.this, getString(R.string.login_again));
                        dismissProgressDialog();
                    } else if (response.code() != 502) {
                        if (errMsg.contains("密码错误")) {
                            // First "wrong password" reply: the request is sent once more with the
                            // plain password, and the progress dialog stays up across the retry.
                            if (flag) {
                                password = password2;
                                flag = false;
                                postUrlLogin();
                            } else {
                                // Second "wrong password" reply: the server's message is shown,
                                // and no further retry follows.
                                tv_error.setText(errMsg);
                                tv_error.setVisibility(View.VISIBLE);
                                dismissProgressDialog();
                            }
                        } else {
                            tv_error.setText(errMsg);
                            tv_error.setVisibility(View.VISIBLE);
                            dismissProgressDialog();
                        }
                    }
                } catch (JSONException e) {
                    // Any missing required key or non-JSON body lands here, and it only closes the
                    // dialog without showing an error.
                    dismissProgressDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {

                // Connect and socket timeouts get their own toasts. Every error then closes the
                // dialog and shows the network failure text.
                if (e instanceof ConnectTimeoutException) {
                    MyToast.show(LoginOneActivity.this, "登录超时");
                } else if (e instanceof SocketTimeoutException) {
                    MyToast.show(LoginOneActivity.this, "登录超时 请稍后再试");
                }
                try {
                    // e is declared nullable, so getMessage sits inside a try to keep a null
                    // exception from escaping.
                    SDLog.e("errors: " + e.getMessage());
                } catch (Exception ex) {

                }
                dismissProgressDialog();
                //网络请求失败时提示
                tv_error.setVisibility(View.VISIBLE);
                tv_error.setText("网络连接失败");
                super.onError(isFromCache, call, response, e);
            }
        });

    }

    /**
     * Writes into SharedPrefUtil rather than PrefUtils, under the keys userId, pwd and token.
     */
    private void saveLoginBody(String userId, String password, String cookie) {
        SharedPrefUtil.saveString(this, "userId", userId);
        SharedPrefUtil.saveString(this, "pwd", password);
        SharedPrefUtil.saveString(this, "token", cookie);
        Log.e(FTConnection.TAGS, "loginMethod again userId" + userId);
    }

    private void postEvent(FTServiceEvent event) {
        HermesEventBus.getDefault().post(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // removeOnGlobalLayoutListener exists from API 16 on, and older devices need the
        // deprecated removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= 16) {
            scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(customGlobalLayoutListener);
        } else {
            scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(customGlobalLayoutListener);
        }
        // Cancels the login request tagged with this activity, then makes sure the progress dialog
        // is gone.
        OkHttpUtils.getInstance().cancelTag(LoginOneActivity.this);
        dismissProgressDialog();
    }

    /**
     * 软键盘弹出时移动整个布局，避免输入框和登录按钮被遮挡
     */
    public class CustomGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        // scrollToView是输入框、登陆按钮等被遮挡的view,mRootView是界面根布局
        private View mRootView;
        /**
         * View whose bottom edge must stay visible, here the login button.
         */
        private View mScrollToView;

        private Context mContext;

        public CustomGlobalLayoutListener(Context context, View rootview, View scrollToView) {

            mContext = context;
            this.mRootView = rootview;
            this.mScrollToView = scrollToView;
        }

        @Override
        public void onGlobalLayout() {
            // The covered height is the root view's height minus the bottom of the visible frame.
            // Above 100 px the keyboard counts as shown. Otherwise the form scrolls back to the
            // top.
            Rect rect = new Rect();
            // 获取root在窗体的可视区域
            mRootView.getWindowVisibleDisplayFrame(rect);
            // 获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
            int rootInvisibleHeight = mRootView.getRootView().getHeight() - rect.bottom;
            // 若不可视区域高度大于100，则键盘显示,其实相当于键盘的高度
            if (rootInvisibleHeight > 100) {
                // Worked example: root height 1920 and frame bottom 1100 give 820 covered, so the
                // keyboard is up. A button at y 1000 with height 120 ends at 1120, so the scroll
                // is 20 px plus 30dp.
                int[] location = new int[2];
                // 获取scrollToView在窗体的坐标,location[0]为x坐标，location[1]为y坐标
                mScrollToView.getLocationInWindow(location);
                // 计算root滚动高度，使scrollToView在可见区域的底部，再多留30dp
                int srollHeight = (location[1] + mScrollToView.getHeight()) - rect.bottom;
                //宽度就填0就行了，因为我们只要求高度
                mRootView.scrollTo(0, srollHeight + DisplayUtils.dip2px(mContext, 30));
            } else {
                // 键盘隐藏
                mRootView.scrollTo(0, 0);
            }
        }
    }


}
