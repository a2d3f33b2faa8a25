/*
 * Collects a new user's surname, given name, sex and avatar, then registers the account and logs
 * it in. Pressing register runs checkReg. If no avatar has been uploaded yet, it uploads a bundled
 * default image for the chosen sex and lets the upload callback continue into postRegist;
 * otherwise it registers directly. postRegist hashes the password and, on success, chains into
 * postUrlLogin. That stores profile data and the session cookie in preferences, posts a login
 * event on the cross-process bus and opens MainActivity. The fields attachid, sex, surname, name
 * and password carry state between these asynchronous steps, and one progress dialog spans them
 * all, dismissed on each failure path.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pritelix.factorservice.FTServiceEvent;
import cn.pritelix.factorservice.FTServiceEventBuilder;

import com.pritelix.im.app.FactorApplication;
import com.pritelix.im.db.LiteDbHelper;
import com.pritelix.im.manager.LoginManager;
import com.pritelix.im.manager.task.AsyncGroupsTask;
import com.pritelix.im.utils.ActivityUtils;
import com.pritelix.im.utils.BitmapUtils;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.DensityUtils;
import com.pritelix.im.utils.FileSizeUtil;
import com.pritelix.im.utils.ImagePickerUtils;
import com.pritelix.im.utils.MD5Utils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.pritelix.im.widget.CircleImageView;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * 注册账号
 */
public class RegistMsgActivity extends BaseActivity {
    private ImageButton ib_back;
    private CircleImageView cv_img;
    private TextView tv_img;
    private EditText et_surname, et_name;
    private RadioGroup rg_sex;
    private TextView tv_error;
    private TextView tv_word;
    private Button bt_rgt;

    /**
     * Timestamps for the one-second click debounce in checkReg; time2 starts at 0, so the first
     * accepted press always passes.
     */
    private long time1, time2;

    private String phoneNum;// 前一界面传递来的手机号码 跟密码一样
    /**
     * Holds the raw password from the intent at first; postRegist replaces it with its MD5 hash,
     * which postUrlLogin sends and which goes into the login event.
     */
    private String password;
    /**
     * attachid is the server id of the uploaded avatar; while it is empty, checkReg uploads a
     * default image before registering. imagePath receives the returned image URL.
     */
    private String imagePath, surname, name, sex, attachid;

    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_regist_msg);
    }

    @Override
    protected void initsizeChildView() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        cv_img = (CircleImageView) findViewById(R.id.cv_img);
        tv_img = (TextView) findViewById(R.id.tv_img);
        et_surname = (EditText) findViewById(R.id.et_surname);
        et_name = (EditText) findViewById(R.id.et_name);
        rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
        tv_error = (TextView) findViewById(R.id.tv_error);
        tv_word = (TextView) findViewById(R.id.tv_word);
        bt_rgt = (Button) findViewById(R.id.bt_rgt);

        // Every clickable view routes through this activity's onClick.
        ib_back.setOnClickListener(this);
        cv_img.setOnClickListener(this);
        tv_img.setOnClickListener(this);
        bt_rgt.setOnClickListener(this);
        tv_word.setOnClickListener(this);
    }

    @Override
    protected void initsizeData() {
        // A missing extra leaves the matching field null.
        Intent intent = getIntent();
        phoneNum = intent.getStringExtra("PHONE_NUM");
        password = intent.getStringExtra("PASSWORD");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:// 返回上一层
                ActivityUtils.startActivityAndFinish(this, RegistNewActivity.class);
                overridePendingTransition(R.anim.leftin, R.anim.leftout);
                break;
            case R.id.cv_img:
            case R.id.tv_img:
                //选择图片
                ImagePickerUtils.showMenuSingle(this,getSupportFragmentManager());
                break;
            case R.id.tv_word:
                Intent intent = new Intent(this, AboutFactor.class);
                intent.putExtra("ABOUT_NAME", "service");
                startActivity(intent);
                break;
            case R.id.bt_rgt:
                checkReg();
                break;
        }
    }

    /**
     * Validates the name, debounces repeat presses, picks the sex code and decides whether an
     * avatar upload must come before registration.
     */
    private void checkReg() {
        surname = et_surname.getText().toString().trim();
        name = et_name.getText().toString().trim();
        // Both name parts are required; this check runs before the debounce, so rejected presses
        // do not move the timer.
        if (TextUtils.isEmpty(surname) || TextUtils.isEmpty(name)) {
            MyToast.show(this, "请添加姓名");
            return;
        }
        time1 = System.currentTimeMillis();
        // Presses within 1000 ms of the last accepted one are dropped, e.g. accepted at 5000 ms,
        // next at 5800 ms gives 800 <= 1000 and returns.
        if (time1 - time2 <= 1000) {//防止快速点击
            return;
        }
        time2 = time1;
        // The dialog stays up across the upload, registration and login requests; each failure
        // path dismisses it.
        showProgressDialog("注册", "加载数据中...");

        // No avatar uploaded yet: upload the default image for the chosen sex with ifImage true,
        // so the upload callback calls postRegist.
        if (TextUtils.isEmpty(attachid)) {
            // The sex code is "1" when the man button is checked and "0" otherwise, including when
            // no button is checked.
            if (rg_sex.getCheckedRadioButtonId() == R.id.rb_man) {
                sex = "1";
                if (TextUtils.isEmpty(attachid)) {
                    File file = BitmapUtils.getFromAssets(this, "default_man.png");
                    // If the asset cannot be turned into a file, registration stops with a prompt
                    // to add an avatar.
                    if (file != null) {
                        upLoadImage(file,true);
                    }else {
                        dismissProgressDialog();
                        if(TextUtils.isEmpty(attachid)){
                            MyToast.show(this, "请上传传头像");
                        }
                    }
                }
            } else {
                if (TextUtils.isEmpty(attachid)) {
                    File file = BitmapUtils.getFromAssets(this, "default_woman.png");
                    if (file != null) {
                        upLoadImage(file,true);
                    }else {
                        dismissProgressDialog();
                        if(TextUtils.isEmpty(attachid)){
                            MyToast.show(this, "请上传传头像");
                            return;
                        }
                    }
                }
                // In this branch the sex code is set after the upload is requested; the failure
                // path above returns before reaching it.
                sex = "0";
            }
        } else {
            if (rg_sex.getCheckedRadioButtonId() == R.id.rb_man) {
                sex = "1";
            } else {
                sex = "0";
            }
            // An avatar picked earlier through onActivityResult is already uploaded, so
            // registration goes straight ahead.
            postRegist();
        }
    }

    /**
     * Sends the registration request and, when errCode is "0000", moves on to login.
     */
    private void postRegist() {
        /**
         * 注册
         */
        password = MD5Utils.encode(getIntent().getStringExtra("PASSWORD"));
        // The hash is taken from the raw intent extra, not from the password field, so calling
        // this again never hashes an already hashed value.
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phoneNum);// 手机号
        params.put("pwd", password);// 密码
        // attachid is always set here: this method is reached only from checkReg's non-empty
        // branch or after a successful upload.
        params.put("headimg", attachid);// 图片id
        params.put("surname", surname);// 姓
        params.put("name", name);// 名字
        params.put("sex", sex);// 性别
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post("https://www.im-service.example/api/10011003")
                .tag(this)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            // getString throws JSONException when errCode or errMsg is absent; the
                            // catch only closes the dialog.
                            String errCode = rpJson.getString("errCode");
                            String errMsg = rpJson.getString("errMsg");
                            if (TextUtils.equals(errCode, "0000")) {
                                //userId  只有在注册时才能获取到

                                userId = rpJson.getString("userId");// 用户id
                                // The userId from the registration reply is kept for the login
                                // event; the phone number is saved and set as the app's self id
                                // before login starts.
                                PrefUtils.setString(RegistMsgActivity.this,Constants.LOING_USER_PHONE,phoneNum);
                                FactorApplication.setSelfId(phoneNum);
                                postUrlLogin();
                            } else {
                                // A server rejection shows errMsg inline and ends the flow.
                                // attachid stays set, so the next press registers without
                                // uploading again.
                                tv_error.setText(errMsg);
                                tv_error.setVisibility(View.VISIBLE);
                                dismissProgressDialog();
                            }
                        } catch (JSONException e) {
                            dismissProgressDialog();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * 登录 获取 Cookie
     */
    private void postUrlLogin() {

        // Runs only after a successful registration; sends the hashed password with a deviceId
        // header and reads the session cookie from the reply headers.
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phoneNum);// 手机号
        params.put("pwd", password);// 密码
        params.put("type", "1");
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post("https://www.im-service.example/api/10011004")
                .tag(this)
                .headers("deviceId", DensityUtils.getRelealyId(this))
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            String errMsg = rpJson.getString("errMsg");
                            // On success, each optional key is first found by searching the raw
                            // text for its quoted name, because getString and getBoolean throw
                            // when a key is absent; a missing homeId is stored as "-1".
                            if (TextUtils.equals(errCode, "0000")) {
                                // 如果有 homeId 的话 表明有家庭
                                if (s.contains("\"homeId\"")) {
                                    String homeId = rpJson.getString("homeId");// 家庭id
                                    PrefUtils.setString(RegistMsgActivity.this, Constants.FAMILY_ID, homeId);
                                } else {
                                    // 没有家庭
                                    PrefUtils.setString(RegistMsgActivity.this, Constants.FAMILY_ID, "-1");
                                }
                                // 如果  是否是户主
                                if (s.contains("\"isAdmin\"")) {
                                    // FAMILY_IF_HZ keeps its previous value when isAdmin is
                                    // absent.
                                    boolean isadmin = rpJson.getBoolean("isAdmin");
                                    PrefUtils.setBoolean(RegistMsgActivity.this,Constants.FAMILY_IF_HZ,isadmin);
                                }
                                // 如果有 --> fullname
                                if (s.contains("\"fullname\"")) {
                                    String fullname = rpJson.getString("fullname");// 全名
                                    PrefUtils.setString(RegistMsgActivity.this, Constants.LOING_USER_FULLNAME, fullname);
                                }
                                // 如果有 --> userId
                                if (s.contains("\"userId\"")) {
                                    // This local userId shadows the field only inside this block;
                                    // the login event below still uses the id from the
                                    // registration reply.
                                    String userId = rpJson.getString("userId");// 用户id
                                    // Compares with LoginManager's stored id, which may clear the
                                    // local database and start a group sync.
                                    isClearTable(userId);
                                    PrefUtils.setString(RegistMsgActivity.this, Constants.LOING_USER_ID, userId);
                                }
                                // 如果有 --> headimgUrl
                                if (s.contains("\"headimgUrl\"")) {
                                    String headimgUrl = rpJson.getString("headimgUrl");// 头像
                                    PrefUtils.setString(RegistMsgActivity.this, Constants.USER_IMAGE, headimgUrl);
                                }
                                if (s.contains("\"signature\"")) {
                                    String signature = rpJson.getString("signature");// 个性签名

                                    PrefUtils.setString(RegistMsgActivity.this, Constants.USER_DES, signature);
                                }
                                PrefUtils.setString(RegistMsgActivity.this, Constants.LOING_USER_PHONE, phoneNum);
                                // A reply without Set-Cookie counts as a failed login even though
                                // errCode was "0000".
                                String cookids = response == null ? null : response.header("Set-Cookie");
                                if (cookids == null) {
                                    tv_error.setText("登录失败");
                                    tv_error.setVisibility(View.VISIBLE);
                                    dismissProgressDialog();
                                    return;
                                }
                                // Keeps the text between the first '=' and the first ';', or up to
                                // the end when there is no ';'. For "sid=ab12; Path=/" the cookie
                                // becomes "ab12".
                                int cookEnd = cookids.indexOf(";");
                                cookie = cookids.substring(cookids.indexOf("=") + 1, cookEnd >= 0 ? cookEnd : cookids.length());
                                PrefUtils.setString(RegistMsgActivity.this, "COOKIE", cookie);
                                // Posts the login to the service over the bus, then replaces this
                                // screen with MainActivity; the dialog is closed by onEvent or
                                // onDestroy.
                                postEvent(FTServiceEventBuilder.buildLoginEvent(userId, password, cookie));
                                ActivityUtils.startActivityAndFinish(RegistMsgActivity.this,MainActivity.class);
                            } else {
                                dismissProgressDialog();
                                tv_error.setText("登录失败");
                                tv_error.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            dismissProgressDialog();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * 如果账户相同 不执行
     * 如果账户和存入的不相同 表名 不为空 ，
     * 清空表
     * @param userId
     */
    private void isClearTable(String userId) {
        // Does nothing for an empty id or for one equal to the stored id.
        if (!TextUtils.isEmpty(userId)) {
            // 是否为空
            String localUserId = LoginManager.getLoginUserId();
            // First login on this device: record the id and sync the user's groups.
            if (TextUtils.isEmpty(localUserId)) {// 为空 ，存入，不需要做其他操作
                LoginManager.setLoginUserId(userId);
                AsyncGroupsTask.newInstance().asyncSelfAllGroups();
            } else {// 不为空
                if (!localUserId.equals(userId)) {// 登录的账号跟之前的账号不相同是，清除数据库
                    // A different account was logged in before: wipe the local tables and resync
                    // groups; the returned count is only logged.
                    int i = LiteDbHelper.newInstance().clearTables();
                    SDLog.e("LoginOneClearTables" + i);
                    AsyncGroupsTask.newInstance().asyncSelfAllGroups();
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request and result code is handled; only a non-null data intent is processed.
        if (data != null) {

            // Only the first picked image is used. With none, path stays "" and decodeFile returns
            // null, which clears the preview.
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            String path = "";
            if (images != null && images.size() > 0) {
                path = images.get(0).path;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            cv_img.setImageBitmap(bitmap);

            //压缩
            String newPath = FileSizeUtil.compressBitmap(this,path,Bitmap.CompressFormat.PNG,200,200,true);
            File file = new File(newPath);
            if(!file.exists()){
                tv_error.setText("图片不存在");
                tv_error.setVisibility(View.VISIBLE);
            }else {
                // With ifImage false the upload only records attachid, so a later register press
                // skips the default avatar; no progress dialog is shown for it.
                upLoadImage(file,false);
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传头像
     * @param file
     */
    private void upLoadImage(File file,boolean ifImage) {
        OkHttpUtils.post("https://www.im-service.example/upload")
                .tag(this)
                .params("file1", file)
                .params("type", "1")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            String errMsg = rpJson.getString("errMsg");
                            if (TextUtils.equals(errCode, "0000")) {

                                // url and attachid are parallel arrays and only their first
                                // entries are used; an empty array makes get(0) throw
                                // JSONException into the catch.
                                JSONArray jsonArray = rpJson.getJSONArray("url");
                                JSONArray jsonArrayId = rpJson.getJSONArray("attachid");

                                imagePath = jsonArray.get(0).toString();
                                attachid = jsonArrayId.get(0).toString();
                                // 默认头像上传完成后继续注册
                                if(ifImage){
                                    postRegist();
                                }
                            } else {
                                // A failed upload also stops a pending registration, since
                                // postRegist is reached only on success.
                                tv_error.setText("上传失败");
                                tv_error.setVisibility(View.VISIBLE);
                                dismissProgressDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {

                    }
                });
    }


    /**
     * Events go through HermesEventBus, which can deliver them across processes.
     */
    private void postEvent(FTServiceEvent e) {
        HermesEventBus.getDefault().post(e);
    }

    /**
     * Runs on the main thread; every event, even one ignored below, first dismisses the progress
     * dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FTServiceEvent e) {
        dismissProgressDialog();
        // Events flagged as headed to the service are not handled here.
        if (e.isToService())
            return;
        switch (e.getEvent()) {
            // Event 1 reports connection state by result code; only code 4 is shown to the user,
            // and every code is logged.
            case 1:// 连接状态
                String res = "";
                switch (e.getResult()) {
                    case 1:
                        res = "connecting";
                        break;
                    case 2:
                        res = "connected";
                        break;
                    case 3:
                        res = "disconnect";
                        break;
                    case 4:
                        res = "connect failed";
                        tv_error.setVisibility(View.VISIBLE);
                        tv_error.setText("连接失败");
                        break;
                }
                Log.e("Connect", res);
                break;
            // Event 2 carries an ok flag; a failure shows the same connection error.
            case 2:
                if (e.isOK()) {
                    dismissProgressDialog();
                } else {
                    tv_error.setVisibility(View.VISIBLE);
                    tv_error.setText("连接失败");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog, stops receiving bus events and cancels requests tagged with this
        // activity, so their callbacks no longer reach this screen.
        super.onDestroy();
        dismissProgressDialog();
        HermesEventBus.getDefault().unregister(this);
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
