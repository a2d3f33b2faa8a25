/*
 * Profile screen for the logged-in user: it loads the user's row from the local database into
 * string fields and labels. Each editable row opens SelfMsgSetActivity with a request code from
 * 1000 to 7000. onActivityResult matches on that code to update one field and its label. The
 * avatar row opens an image picker instead. Its result is compressed, uploaded, written to
 * preferences and to the database row, and then updateUserMsg posts every current field value to
 * the profile endpoint.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritelix.im.app.FactorApplication;
import com.pritelix.im.bean.UserBean;
import com.pritelix.im.db.UserDao;
import com.pritelix.im.utils.ActivityUtils;
import com.pritelix.im.utils.BitmapDecoder;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.FileUtils;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.ImagePickerUtils;
import com.pritelix.im.utils.ImageUtils;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.pritelix.im.widget.CustomImageView;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfMsgActivity extends BaseActivity {
    private ImageButton ib_up;
    private LinearLayout ll_img, ll_nick, ll_name, ll_word, ll_code, ll_sex, ll_age, ll_address, ll_sign;
    private TextView tv_nick, tv_name, tv_surname, tv_word, tv_sex, tv_age, tv_address, tv_sign;
    private Intent intent;
    private UserDao userDao;
    private UserBean userBean;
    /**
     * These fields hold the current profile values. showMsg seeds them, edit results overwrite
     * them, and updateUserMsg sends them all, so that request carries any edits made on this
     * screen.
     */
    private String nick, sign, area, word, age, name, sex, imagePath,surname;
    private CustomImageView iv_img;
    /**
     * Set only after an avatar upload succeeds, and sent as headimg in updateUserMsg.
     */
    private String attachid;

    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_self_msg);
    }

    @Override
    protected void initsizeChildView() {
        ib_up = (ImageButton) findViewById(R.id.ib_up);
        ll_img = (LinearLayout) findViewById(R.id.ll_img);
        ll_nick = (LinearLayout) findViewById(R.id.ll_nick);
        ll_name = (LinearLayout) findViewById(R.id.ll_name);
        ll_word = (LinearLayout) findViewById(R.id.ll_word);
        ll_code = (LinearLayout) findViewById(R.id.ll_code);
        ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
        ll_age = (LinearLayout) findViewById(R.id.ll_age);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        ll_sign = (LinearLayout) findViewById(R.id.ll_sign);
        iv_img = (CustomImageView) findViewById(R.id.iv_img);
        tv_nick = (TextView) findViewById(R.id.tv_nick);
        tv_surname = (TextView) findViewById(R.id.tv_surname);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_word = (TextView) findViewById(R.id.tv_word);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_sign = (TextView) findViewById(R.id.tv_sign);
        ib_up.setOnClickListener(this);
        ll_img.setOnClickListener(this);
        ll_nick.setOnClickListener(this);
        ll_name.setOnClickListener(this);
        ll_word.setOnClickListener(this);
        ll_code.setOnClickListener(this);
        ll_sex.setOnClickListener(this);
        ll_age.setOnClickListener(this);
        ll_address.setOnClickListener(this);
        ll_sign.setOnClickListener(this);
    }

    @Override
    protected void initsizeData() {
        // userDao must be set before showMsg, which queries through it.
        userDao = UserDao.getInstance();
        // A placeholder only. showMsg replaces it with the queried row, or with null when no row
        // exists.
        userBean = new UserBean();
        showMsg();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_up:
                finish();
                break;
            case R.id.ll_img:
                // The picker's result comes back through the final else branch of
                // onActivityResult, which takes any request code other than 1000–7000.
                ImagePickerUtils.showMenuSingle(this, getSupportFragmentManager());
                break;
            case R.id.ll_code:
                ActivityUtils.startActivity(SelfMsgActivity.this, SelfCodeActivity.class);
                break;
        }
        // This runs after the switch for every click, including back, avatar and code. Only the
        // editable rows below actually start the editor.
        intent = new Intent(SelfMsgActivity.this, SelfMsgSetActivity.class);
        if (v.getId() == R.id.ll_nick) {
            // The UPDATE_MSG extra always equals the request code, for example 1000 for the
            // nickname row. onActivityResult tells the fields apart by that code.
            intent.putExtra("UPDATE_MSG", 1000);
            startActivityForResult(intent, 1000);
        } else if (v.getId() == R.id.ll_name) {
            intent.putExtra("UPDATE_MSG", 2000);
            startActivityForResult(intent, 2000);
        } else if (v.getId() == R.id.ll_word) {
            intent.putExtra("UPDATE_MSG", 3000);
            startActivityForResult(intent, 3000);
        } else if (v.getId() == R.id.ll_sex) {
            intent.putExtra("UPDATE_MSG", 4000);
            startActivityForResult(intent, 4000);
        } else if (v.getId() == R.id.ll_age) {
            intent.putExtra("UPDATE_MSG", 5000);
            startActivityForResult(intent, 5000);
        } else if (v.getId() == R.id.ll_sign) {
            intent.putExtra("UPDATE_MSG", 6000);
            startActivityForResult(intent, 6000);
        } else if (v.getId() == R.id.ll_address) {
            intent.putExtra("UPDATE_MSG", 7000);
            startActivityForResult(intent, 7000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with no data are ignored. resultCode is never checked, so any returned Intent is
        // applied.
        if(data != null){
            if (requestCode == 1000) {
                nick = data.getStringExtra("MSG_NICK");
                tv_nick.setText(nick);
            } else if (requestCode == 2000) {
                surname = data.getStringExtra("MSG_SURNAME");
                name = data.getStringExtra("MSG_NAME");
                tv_surname.setText(surname);
                tv_name.setText(name);
                // The stored full name is surname and name joined with no separator, so "Li" and
                // "Ming" become "LiMing".
                PrefUtils.setString(this, Constants.LOING_USER_FULLNAME,surname+name);
            } else if (requestCode == 3000) {
                word = data.getStringExtra("MSG_WORD");
                tv_word.setText(word);
            } else if (requestCode == 4000) {
                sex = data.getStringExtra("MSG_SEX");
                // Sex is coded "0" for female and "1" for male. Any other value, null included, is
                // shown as undisclosed.
                if ("0".equals(sex)) {
                    tv_sex.setText("女");
                } else if ("1".equals(sex)) {
                    tv_sex.setText("男");
                } else {
                    tv_sex.setText("保密");
                }
            } else if (requestCode == 5000) {
                age = data.getStringExtra("MSG_AGE");
                tv_age.setText(age);
            } else if (requestCode == 6000) {
                sign = data.getStringExtra("MSG_SIGN");
                tv_sign.setText(sign);
            } else if (requestCode == 7000) {
                area = data.getStringExtra("MSG_AREA");
                tv_address.setText(area);
            } else {
                // The picker returns a list under "extra_result_items", and only its first image
                // is used.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null && images.size() > 0) {
                    String path = images.get(0).path;
                    // ImageUtils.isRotate is called on the original file before compressing.
                    ImageUtils.isRotate(new File(path));
                    changeImage(images.get(0));
                }
            }
        }
    }

    private void changeImage(ImageItem imageItem) {
        // The compressed JPEG goes into FileUtils.getImgDir, with a size limit of 150, bounds of
        // 1920 by 1080, and gear 3.
        Luban.compress(new File(imageItem.path), new File(FileUtils.getImgDir()))
                .setMaxSize(150)
                .setMaxWidth(1920)
                .setMaxHeight(1080)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .putGear(3)
                .launch(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // The compressed file is shown as a preview, decoded with a factor of 8,
                        // before the upload is sent.
                        Bitmap bitmap = BitmapDecoder.decodeSampleBitmap(file.getPath(), 8);
                        iv_img.setImageBitmap(bitmap);
                        // The upload is sent only when the compressed file exists on disk.
                        if (file.exists()) {
                            upLoadImage(file);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    private void showMsg() {
        // When no row is found, every label keeps its layout text and all profile fields stay
        // null.
        userBean = userDao.queryUserById(userId);
        if (userBean != null) {
            imagePath = userBean.getHeadimgUrl();
            nick = userBean.getUsername();
            name = userBean.getName();
            surname = userBean.getSurname();
            // The numeric sex is turned into a string so it can be compared with "0" and "1".
            sex = userBean.getSex() + "";
            sign = userBean.getSignature();
            area = userBean.getArea();
            word = userBean.getStyled();
            age = userBean.getBirthday();
            showImage(imagePath);
            tv_nick.setText(nick);
            tv_name.setText(name);
            tv_surname.setText(surname);
            if ("0".equals(sex)) {
                tv_sex.setText("女");
            } else if ("1".equals(sex)) {
                tv_sex.setText("男");
            } else {
                tv_sex.setText("保密");
            }
            tv_sign.setText(sign);
            tv_address.setText(area);
            tv_word.setText(word);
            tv_age.setText(age);
        }
    }

    /**
     * 上传图片
     *
     * @param file
     */
    private void upLoadImage(File file) {
        // This is a multipart upload with type "1" and the file under "file1". Tagging it with
        // this lets onDestroy cancel it.
        OkHttpUtils.post("https://api.chat-service.example/upload")
                .tag(this)
                .params("type", "1")
                .params("file1", file)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            String errMsg = rpJson.getString("errMsg");
                            // On success the server returns parallel "url" and "attachid" arrays,
                            // and the first entry of each is used.
                            if (TextUtils.equals(errCode, "0000")) {
                                JSONArray jsonArray = rpJson.getJSONArray("url");
                                JSONArray jsonArrayId = rpJson.getJSONArray("attachid");
                                imagePath = jsonArray.get(0).toString();
                                attachid = jsonArrayId.get(0).toString();
                                // Preferences store the avatar URL under Constants.USER_IMAGE.
                                PrefUtils.setString(SelfMsgActivity.this, Constants.USER_IMAGE, imagePath);
                                // The DB update runs on a background thread. updateUserMsg is sent
                                // right away without waiting for it. The row is read again, as the
                                // field editor may have saved it since this screen loaded it.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        userBean = userDao.queryUserById(userId);
                                        if (userBean != null) {
                                            userBean.setHeadimgUrl(imagePath);
                                            // attachid must be numeric text. Integer.parseInt
                                            // throws otherwise, and on this thread nothing catches
                                            // it.
                                            userBean.setHeadimg(Integer.parseInt(attachid));
                                            userDao.addOrUpateUserMsg(userBean);
                                        }
                                    }
                                }).start();
                                updateUserMsg();
                            } else {
                                SDLog.e(errMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void showImage(String imagePath) {
        // Loads the avatar through GlideUtils.getNormalWithCache. The URL comes from the database
        // row or from a finished upload.
        GlideUtils.getNormalWithCache(this, imagePath, iv_img);
    }

    /**
     * Sends the full profile, not just changed fields. In the code shown it is called only after a
     * successful avatar upload, so headimg carries the new attachid.
     */
    private void updateUserMsg() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("surname", surname);
        params.put("username", nick);
        params.put("name", name);
        params.put("sex", sex);
        params.put("area", area);
        params.put("signature", sign);
        params.put("styled", word);
        params.put("age", age);
        params.put("headimg", attachid);
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post("https://api.chat-service.example/api/10011007")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            String errMsg = rpJson.getString("errMsg");
                            if (TextUtils.equals(errCode, "0000")) {
                                // On success only a static flag on FactorApplication is set. This
                                // screen's labels are not touched.
                                FactorApplication.selfImage = true;
                            } else {
                                SDLog.e(errMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancels any upload or profile request still in flight under this tag, so their callbacks
        // do not run against a destroyed screen.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
