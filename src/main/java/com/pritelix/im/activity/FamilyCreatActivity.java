/*
 * Runs the create-a-family flow: an intro panel gives way to a form, and opening the form also
 * starts a one-shot location lookup. The picked avatar is compressed and uploaded, and the upload
 * reply stores the server URL and attachment id. Create needs an uploaded avatar and the ticked
 * agreement, and asks for confirmation before posting the family. A successful create stores the
 * new homeId in preferences and the local database, then uploads a bundled default image. That
 * upload's reply posts a home announcement, and the announcement's reply opens SelfFamilyActivity
 * and closes this screen.
 */
package com.pritelix.im.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.pritelix.im.bean.FamilyMemberBean;
import com.pritelix.im.bean.FamilyMessageBean;
import com.pritelix.im.db.FamilyMessageDao;
import com.pritelix.im.utils.ActivityUtils;
import com.pritelix.im.utils.BaiduAddressUtils;
import com.pritelix.im.utils.BitmapUtils;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.FileSizeUtil;
import com.pritelix.im.utils.ImagePickerUtils;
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

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的家庭--创建家庭
 */
public class FamilyCreatActivity extends BaseActivity {
    private ImageButton ib_up;
    private TextView tv_title;
    private RelativeLayout rl_fm_no, rl_fm_ct;
    private Button bt_go_ct;
    private CircleImageView iv_add;
    private Button bt_ct;
    private RadioButton rb_ok;
    private TextView tv_book;


    /**
     * Filled by the location callback as "city·street" or "city·building"; it stays null if no fix
     * arrives before creating.
     */
    private String location;
    private FamilyMessageBean familyMessageBean;
    private FamilyMessageDao familyMessageDao;
    private FamilyMemberBean familyMemberBean;
    /**
     * Server id of the most recent upload: first the avatar, later overwritten by the default home
     * image before the announcement is posted.
     */
    private String attachid;
    /**
     * Holds the server URL returned by the upload, not a local file path; it stays empty until an
     * upload succeeds.
     */
    private String imagePath;
    private BaiduAddressUtils baiduAddressUtils;

    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fmy_creat);
    }

    @Override
    protected void initsizeChildView() {
        ib_up = (ImageButton) findViewById(R.id.ib_up);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rl_fm_no = (RelativeLayout) findViewById(R.id.rl_fm_no);
        bt_go_ct = (Button) findViewById(R.id.bt_go_ct);
        rl_fm_ct = (RelativeLayout) findViewById(R.id.rl_fm_ct);
        iv_add = (CircleImageView) findViewById(R.id.iv_add);
        bt_ct = (Button) findViewById(R.id.bt_ct);
        rb_ok = (RadioButton) findViewById(R.id.rb_ok);
        tv_book = (TextView) findViewById(R.id.tv_book);
        ib_up.setOnClickListener(this);
        bt_go_ct.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        bt_ct.setOnClickListener(this);
        tv_book.setOnClickListener(this);
    }

    @Override
    protected void initsizeData() {
        familyMessageDao = FamilyMessageDao.getInstance();
        familyMessageBean = new FamilyMessageBean();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_up:
                finish();
                break;
            case R.id.bt_go_ct:
                tv_title.setText("建立家庭");
                // API 23+ needs a runtime grant; when it is missing, this branch only requests it
                // (request code 100) and does not start the location lookup.
                if (Build.VERSION.SDK_INT >= 23) {
                    int checkPerStatusLocationPhone = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                    if (checkPerStatusLocationPhone != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
                    } else {
                        baiduAddressUtils = BaiduAddressUtils.instance();
                        baiduAddressUtils.localAddress(this, bdLocationListener);
                    }
                } else {
                    baiduAddressUtils = BaiduAddressUtils.instance();
                    baiduAddressUtils.localAddress(this, bdLocationListener);
                }

                // The panels swap whatever the permission outcome, so a family can be created
                // without a location.
                rl_fm_no.setVisibility(View.GONE);
                rl_fm_ct.setVisibility(View.VISIBLE);

                break;
            case R.id.iv_add:
                // Single-image picker; the chosen image comes back through onActivityResult.
                ImagePickerUtils.showMenuSingle(FamilyCreatActivity.this, getSupportFragmentManager());
                break;
            case R.id.bt_ct:
                // imagePath is set only by a successful upload, so this check confirms the avatar
                // reached the server, not merely that one was picked.
                if (TextUtils.isEmpty(imagePath)) {
                    MyToast.show(this, "请上传头像");
                    return;
                }
                if (rb_ok.isChecked()) {
                    showDialog("系统 :", "确定创建吗?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The create request is sent only after the user confirms the dialog.
                            creatFamily();
                        }
                    }, null);
                } else {
                    MyToast.show(this, "请同意服务声明");
                }

                break;
            case R.id.tv_book:
                Intent intent = new Intent(this, AboutFactor.class);
                intent.putExtra("ABOUT_NAME", "service");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that carries data is treated as picker output; an absent result list or a bad
        // path throws and is caught below.
        if (data != null) {
            try {
                // This local variable shadows the field; the field keeps its old value until the
                // upload reply arrives.
                String imagePath = "";
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images.size() > 0) {
                    imagePath = images.get(0).path;
                }
                // 将选择图片放入imageView中。
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                iv_add.setImageBitmap(bitmap);


                // Compresses to a 200x200 PNG and returns the new file's path; the upload happens
                // only if that file exists.
                String imagePaths = FileSizeUtil.compressBitmap(this, imagePath, Bitmap.CompressFormat.PNG, 200, 200, true);
                File file = new File(imagePaths);
                if (file.exists()) {
                    // false: only store the URL and id, with no announcement.
                    upLoadImage(file, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the file as multipart field "file1". On errCode "0000" it keeps the first entry of the
     * "url" and "attachid" arrays. With ifDynamic true it then posts the home announcement.
     */
    private void upLoadImage(File file, final boolean ifDynamic) {
        OkHttpUtils.post("https://www.server.example/upload")
                .tag(this)
                .params("file1", file)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            String errMsg = rpJson.getString("errMsg");
                            if (TextUtils.equals(errCode, "0000")) {
                                JSONArray jsonArray = rpJson.getJSONArray("url");
                                JSONArray jsonArrayId = rpJson.getJSONArray("attachid");
                                imagePath = jsonArray.get(0).toString();
                                attachid = jsonArrayId.get(0).toString();
                                if (ifDynamic) sendHomeDynamic();
                            } else {
                                SDLog.e(errMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    private void creatFamily() {
        // A missing city or street is concatenated as text, e.g. a null city gives "null·...", so
        // any "null" discards the whole value.
        if (location == null || location.contains("null")) {
            location = "";
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("homeImg", attachid);
        // fullname is inherited from BaseActivity; the home is named after the creator, e.g. "王"
        // gives "王家".
        map.put("homeName", fullname + "家");
        map.put("location", location);
        JSONObject jsonObject = new JSONObject(map);
        OkHttpUtils.post("https://www.server.example/api/10041001")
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
                                // The inherited homeId is set before saveLocal, whose thread reads
                                // it.
                                homeId = rpJson.getString("homeId");
                                saveLocal();
                                PrefUtils.setString(FamilyCreatActivity.this, Constants.FAMILY_ID, homeId);
                                PrefUtils.setBoolean(FamilyCreatActivity.this, Constants.FAMILY_IF_CREAT, true);
                                PrefUtils.setBoolean(FamilyCreatActivity.this, Constants.FAMILY_IF_HZ, true);

                                // Uploads the bundled default image with ifDynamic true; if the
                                // asset file is null, no announcement is posted and the screen
                                // stays open.
                                File file = BitmapUtils.getFromAssets(FamilyCreatActivity.this, "default_home.png");
                                if (file != null) upLoadImage(file, true);

                            } else {
                                SDLog.i(errMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                    }
                });
    }

    /**
     * Writes the new home and the creator's membership to the local database on a new thread.
     * Integer.parseInt throws on a non-numeric homeId or userId, which ends that thread without
     * saving.
     */
    private void saveLocal() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //保存家庭信息
                familyMessageBean = new FamilyMessageBean();
                familyMessageBean.setAllowadminid(1);
                familyMessageBean.setAllowhomeid(1);
                familyMessageBean.setHomeid(Integer.parseInt(homeId));
                familyMessageBean.setHomeimgUrl(imagePath);
                familyMessageBean.setHomename(fullname + "家");
                familyMessageBean.setLocation(location);
                familyMessageBean.setUserid(Integer.parseInt(userId));
                familyMessageDao.addOrUpateFamilyMsg(familyMessageBean);

                //保存家庭成员信息
                familyMemberBean = new FamilyMemberBean();
                familyMemberBean.setUserid(Integer.parseInt(userId));
                familyMemberBean.setHomeid(Integer.parseInt(homeId));
                familyMemberBean.setFullname(fullname);
                // The creator's own avatar URL from preferences, or empty if none is stored.
                String path = PrefUtils.getString(FamilyCreatActivity.this, Constants.USER_IMAGE, "");
                familyMemberBean.setHeadimg(path);
                familyMemberBean.setHouseholder(1);
                familyMemberBean.setIdentity("我");
                familyMessageDao.addOrUpateFamilyMember(familyMemberBean);
            }
        }).start();
    }

    /**
     * Posts the announcement text with the current attachid, which by now is the default image's
     * id, and sync "false". It navigates on any reply, whatever its errCode.
     */
    private void sendHomeDynamic() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("content", "我在非特创建了家庭,一起来分享你的家庭动态吧");
        map.put("attachIds", attachid);
        map.put("location", location);
        map.put("sync", "false");
        JSONObject jsonObject = new JSONObject(map);
        OkHttpUtils.post("https://www.server.example/api/10031008")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        ActivityUtils.startActivityAndFinish(FamilyCreatActivity.this, SelfFamilyActivity.class);
                    }
                });
    }

    /**
     * 定位结果回调
     **/
    private BDLocationListener bdLocationListener = new BDLocationListener() {
        // Prefers the building name; if it is empty, the street is used.
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (TextUtils.isEmpty(bdLocation.getBuildingName())) {
                location = bdLocation.getCity() + "·" + bdLocation.getStreet();
            } else {
                location = bdLocation.getCity() + "·" + bdLocation.getBuildingName();
            }
            // Unregisters after the first fix, so location is set once per lookup.
            baiduAddressUtils.onStop(bdLocationListener);
        }
    };
}
