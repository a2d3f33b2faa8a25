/*
 * Shows one family's profile (picture, name, ID, address and member list) and lets the user edit
 * it. initsizeData first fills the screen from the record stored under homeId in FamilyMessageDao.
 * It then calls getHomeMsg, whose server copy is passed to FamilyDataUtil.parsMsg and redrawn,
 * replacing homeId, location and imagePath. An address change goes through a map screen and then
 * updateHomeMsg. A picture change goes picker, then upLoadImage, then updateHomeMsg, then
 * changeLocalDB, and the progress dialog is closed at whichever step ends that chain.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritelix.im.adapter.FamilyMemberAdapter;
import com.pritelix.im.app.FactorApplication;
import com.pritelix.im.bean.FamilyMemberBean;
import com.pritelix.im.bean.FamilyMessageBean;
import com.pritelix.im.bean.HomeMemberInfo;
import com.pritelix.im.db.FamilyDataUtil;
import com.pritelix.im.db.FamilyMessageDao;
import com.pritelix.im.utils.ActivityUtils;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.ImagePickerUtils;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.pritelix.im.utils.ViewUtils;
import com.pritelix.im.widget.CircleImageView;
import com.pritelix.im.widget.MyListView;
import com.google.gson.Gson;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyMessageActivity extends BaseActivity {

    private ImageButton ib_up;
    private ImageView iv_img;
    private TextView tv_name, tv_address, tv_id;
    private MyListView lv_list;
    private FamilyMemberAdapter myAdapter;
    private HomeMemberInfo homeMemberInfo;
    private List<FamilyMemberBean> fList;
    private CircleImageView cv_img;
    /**
     * Server attachment ID of the last uploaded picture, set in upLoadImage and sent as homeImg by
     * updateHomeMsg.
     */
    private String attachid;
    /**
     * URL of the family picture. It is loaded from the local record or the server, replaced after
     * an upload, and written back to the local record by changeLocalDB.
     */
    private String imagePath;
    private RelativeLayout rl_add;
    /**
     * Member user IDs wrapped in commas for FamilyMemberAddActivity; rebuilt on each add-member
     * click.
     */
    private String userIds;
    /**
     * Request code that onActivityResult uses to tell a map result from an image-picker result.
     */
    private int BAIDU_LOCATION = 1000;
    /**
     * Current address, shared by the address label, updateHomeMsg and changeLocalDB.
     */
    private String location;
    private LinearLayout ll_set;
    private String homeName;
    private FamilyMessageDao familyMessageDao;
    /**
     * Locally stored family record; null when nothing is stored for homeId.
     */
    private FamilyMessageBean familyMessageBean;
    private LinearLayout ll_all;

    @Override
    protected void initsizeContentView(Bundle saveInstance) {
        setContentView(R.layout.activity_fmy_msg);

    }

    @Override
    protected void initsizeChildView() {
        ib_up = (ImageButton) findViewById(R.id.ib_up);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        cv_img = (CircleImageView) findViewById(R.id.cv_img);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_id = (TextView) findViewById(R.id.tv_id);
        lv_list = (MyListView) findViewById(R.id.lv_list);
        rl_add = (RelativeLayout) findViewById(R.id.rl_add);
        ll_set = (LinearLayout) findViewById(R.id.ll_set);
        ll_all = (LinearLayout) findViewById(R.id.ll_all);

        ib_up.setOnClickListener(this);
        rl_add.setOnClickListener(this);
        ll_set.setOnClickListener(this);
        tv_address.setOnClickListener(this);
        cv_img.setOnClickListener(this);
        iv_img.setBackground(ViewUtils.changeImages(this));

    }

    @Override
    protected void initsizeData() {
        fList = new ArrayList<>();
        //初始化数据库
        familyMessageDao = FamilyMessageDao.getInstance();
        //设置本地数据
        FamilyDataUtil.getInstance(homeId, familyMessageDao);
        // isadmin and homeId come from BaseActivity; only admins see the add-member row.
        if (isadmin) {
            rl_add.setVisibility(View.VISIBLE);
        } else {
            rl_add.setVisibility(View.GONE);
        }

        //获取信息
        getLocalMsg();
        getHomeMsg();
    }

    @Override
    public void onClick(View v) {
        Intent mIntent;
        switch (v.getId()) {
            case R.id.ib_up:
                finish();
                break;
            case R.id.tv_address:
                mIntent = new Intent(this, BaiduMapActivity.class);
                startActivityForResult(mIntent, BAIDU_LOCATION);
                break;
            case R.id.cv_img:
                ImagePickerUtils.showMenuSingle(this, getSupportFragmentManager());
                break;
            case R.id.rl_add:
                // For example, members with IDs 5 and 9 give ",5,9,", so every ID is enclosed by
                // commas. With no members the loop does not run, and userIds keeps its previous
                // value, which is null on the first click.
                for (int i = 0; i < fList.size(); i++) {
                    if (i == 0) {
                        userIds = "," + fList.get(i).getUserid() + ",";
                    } else {
                        userIds = userIds + fList.get(i).getUserid() + ",";
                    }
                }
                mIntent = new Intent(this, FamilyMemberAddActivity.class);
                mIntent.putExtra("ALL_USERID", userIds);
                startActivity(mIntent);
                break;
            case R.id.ll_set:
                ActivityUtils.startActivity(this, FamilySetActivity.class);
                break;

        }
    }

    /**
     *  获取服务器信息
     */
    private void getHomeMsg() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        JSONObject jsonObject = new JSONObject(params);
        // Posts {"userId": ...} as JSON with the session cookie header; tagging the request with
        // this activity lets onDestroy cancel it.
        OkHttpUtils
                .post("https://www.app-host.example/api/10041002")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String errCode = jsonObject.getString("errCode");
                            // Only errCode "0000" stores and shows the response; any other code is
                            // ignored. A body that is not JSON, or lacks errCode, is only logged.
                            if (TextUtils.equals(errCode, "0000")) {
                                FamilyDataUtil.parsMsg(s);
                                showMsg(s);
                            }
                        } catch (JSONException e) {
                            SDLog.e(e.toString());
                        }
                    }
                });
    }

    /**
     * 获取本地数据
     */
    private void getLocalMsg() {
        //从本地数据库读取信息
        familyMessageBean = familyMessageDao.queryFamilyMessageByHomeId(homeId);
        showMsgLocal();
    }

    /**
     * 数据库地址改变
     */
    private void changeLocalDB() {
        // Runs on a background thread so the database read and write stay off the UI thread.
        // location and imagePath are read when the thread runs, so they carry the values set by
        // the latest upload or map result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Re-reads the stored record instead of reusing familyMessageBean, so only
                // location and picture change on the latest stored copy.
                familyMessageBean = familyMessageDao.queryFamilyMessageByHomeId(homeId);
                familyMessageBean.setLocation(location);
                familyMessageBean.setHomeimgUrl(imagePath);
                familyMessageDao.addOrUpateFamilyMsg(familyMessageBean);
            }
        }).start();
    }

    /**
     * 显示信息
     */
    private void showMsg(String msg) {

        Gson gson = new Gson();
        HomeMemberInfo.HomeInfoBean homeInfoBean;
        try {
            // Any exception during parsing or while filling the views is caught below and logged,
            // which can leave the screen partly updated.
            homeMemberInfo = gson.fromJson(msg, HomeMemberInfo.class);
            // A missing body or missing homeInfo hides the whole content area, including anything
            // already shown from the local record.
            if (homeMemberInfo == null) {
                ll_all.setVisibility(View.GONE);
                return;
            }
            homeInfoBean = homeMemberInfo.getHomeInfo();
            if (homeInfoBean == null) {
                ll_all.setVisibility(View.GONE);
                return;
            }

            int allowadminid = homeInfoBean.getAllowadminid();
            // allowadminid feeds the FM_PH_STATE flag and allowhomeid feeds the FM_NUM_STATE flag;
            // see getFamilySet.
            getFamilySet(allowadminid, false);
            int allowhomeid = homeInfoBean.getAllowhomeid();
            getFamilySet(allowhomeid, true);
            //设置信息
            //1.图片
            imagePath = homeInfoBean.getHomeimgUrl();
            GlideUtils.getNormalWithCache2(this, imagePath, cv_img);
            //2.姓名
            homeName = homeInfoBean.getHomename();
            tv_name.setText(homeName);
            //3.ID
            homeId = "" + homeInfoBean.getHomeid();
            tv_id.setText("家庭ID : " + homeId);
            PrefUtils.setString(this, Constants.FAMILY_ID, homeId);
            //4.地址
            location = homeInfoBean.getLocation();
            // An empty server address shows "中国", while showMsgLocal shows "无" for the same case.
            if (!TextUtils.isEmpty(location)) {
                tv_address.setText("地址 : " + location);
            } else {
                tv_address.setText("地址 : " + "中国");
            }
            //5.人员
            fList.clear();
            // fList is refilled in place and then given to a new adapter, so the add-member click
            // sees the server's member list.
            fList.addAll(homeInfoBean.getMembers());
            showAdapter();
        } catch (Exception e) {
            SDLog.e(e.getMessage());
        }

    }

    /**
     * 显示本地信息
     */
    private void showMsgLocal() {
        // With nothing stored yet, the views keep their layout defaults until the server response
        // arrives.
        if (familyMessageBean == null) {
            return;
        }
        int allowadminid = familyMessageBean.getAllowadminid();
        getFamilySet(allowadminid, false);
        int allowhomeid = familyMessageBean.getAllowhomeid();
        getFamilySet(allowhomeid, true);
        //设置信息
        //1.图片
        imagePath = familyMessageBean.getHomeimgUrl();
        GlideUtils.getNormalWithCache2(this, imagePath, cv_img);
        //2.姓名
        homeName = familyMessageBean.getHomename();
        tv_name.setText(homeName);
        //3.ID
        homeId = "" + familyMessageBean.getHomeid();
        tv_id.setText("家庭ID : " + homeId);
        //4.地址
        location = familyMessageBean.getLocation();
        if (!TextUtils.isEmpty(location)) {
            tv_address.setText("地址 : " + location);
        } else {
            tv_address.setText("地址 : " + "无");
        }
        //5.人员
        fList.clear();
        // fList now points to the list returned by the DAO, so later clear and addAll calls in
        // showMsg act on that object.
        fList = familyMessageDao.queryFamilyMembers(homeId);
        showAdapter();
    }

    private void showAdapter() {
        // A new adapter is built over fList on every call, with userId passed alongside the list.
        myAdapter = new FamilyMemberAdapter(this, fList, userId);
        lv_list.setAdapter(myAdapter);
    }

    /**
     * 保存设置状态，flag 为 0 时为开启
     */
    private void getFamilySet(int flag, boolean ifNum) {
        // For example, flag 0 stores true and flag 1 stores false. ifNum picks FM_NUM_STATE over
        // FM_PH_STATE, and both keys are suffixed with userId so each user keeps a separate
        // setting.
        if (ifNum) {
            PrefUtils.setBoolean(this, Constants.FM_NUM_STATE + userId, flag == 0);
        } else {
            PrefUtils.setBoolean(this, Constants.FM_PH_STATE + userId, flag == 0);
        }
    }

    /**
     * 上传家庭信息
     */
    private void updateHomeMsg() {

        // A null address becomes "", so the request always carries a location string.
        if (TextUtils.isEmpty(location)) {
            location = "";
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("homeId", homeId);
        params.put("location", location);
        // attachid stays null until an upload from this screen succeeds.
        params.put("homeImg", attachid);

        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils
                .post("https://www.app-host.example/api/10041015")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String errCode = jsonObject.getString("errCode");
                            if (TextUtils.equals(errCode, "0000")) {

                                // Set only on success; the local record is then updated with the
                                // current location and imagePath.
                                FactorApplication.homeImage = true;
                                //重新存储
                                changeLocalDB();

                            }
                            // The dialog is closed on every outcome, including a code other than
                            // "0000", which leaves the local record unchanged.
                            dismissProgressDialog();
                        } catch (JSONException e) {
                            dismissProgressDialog();
                            SDLog.e(e.toString());
                        }

                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * 上传图片
     */
    private void upLoadImage(File file) {
        // Multipart upload of the chosen file with type "1". The reply carries url and attachid
        // arrays, and only the first entry of each is used.
        OkHttpUtils
                .post("https://www.app-host.example/upload")
                .tag(this)
                .params("type", "1")
                .params("file1", file)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        JSONObject rpJson;
                        try {
                            rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            String errMsg = rpJson.getString("errMsg");
                            if (TextUtils.equals(errCode, "0000")) {
                                JSONArray jsonArray = rpJson.getJSONArray("url");
                                JSONArray jsonArrayId = rpJson.getJSONArray("attachid");
                                imagePath = jsonArray.get(0).toString();
                                // The new URL is kept in prefs under FAMILY_IMAGE and in
                                // imagePath, so changeLocalDB can store it once updateHomeMsg
                                // succeeds.
                                PrefUtils.setString(FamilyMessageActivity.this, Constants.FAMILY_IMAGE, imagePath);
                                attachid = jsonArrayId.get(0).toString();
                                // The dialog stays open here; updateHomeMsg closes it when the
                                // family update finishes.
                                updateHomeMsg();
                            } else {
                                dismissProgressDialog();
                                SDLog.e(errMsg);
                            }
                        } catch (JSONException e) {
                            dismissProgressDialog();
                            SDLog.e(e.toString());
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data is ignored for both request kinds.
        if (data != null) {
            if (requestCode == BAIDU_LOCATION) {
                // The map screen returns the address in the "ADS" extra; an empty one neither
                // changes the label nor sends an update.
                location = data.getStringExtra("ADS");
                if (!TextUtils.isEmpty(location)) {
                    tv_address.setText(location);
                    updateHomeMsg();
                }
            } else {
                String path = "";
                // A missing or empty selection leaves path as "", and new File("") does not
                // exist, so nothing is uploaded.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null && images.size() > 0) {
                    path = images.get(0).path;
                }
                File file = new File(path);
                if (file.exists()) {
                    showProgressDialog("系统", "上传图片中...");
                    // The upload is started first and runs asynchronously, so the preview below
                    // appears without waiting for it.
                    upLoadImage(file);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // This first pass reads only the width and height, without allocating pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    int reqSize = getResources().getDisplayMetrics().widthPixels;
                    options.inSampleSize = 1;
                    // Doubles the sample size while both halved dimensions stay at or above the
                    // screen width. For example, a 4000×3000 image on a 1080-pixel-wide screen
                    // passes at 2000×1500, giving size 2. At the next step 4000/4 = 1000 falls
                    // below 1080, so decoding uses 2 and yields a 2000×1500 bitmap.
                    while (options.outWidth / (options.inSampleSize * 2) >= reqSize
                            && options.outHeight / (options.inSampleSize * 2) >= reqSize) {
                        options.inSampleSize *= 2;
                    }
                    options.inJustDecodeBounds = false;
                    // This second pass decodes the pixels at the reduced size, and the same bitmap
                    // goes to both image views.
                    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                    cv_img.setImageBitmap(bitmap);
                    iv_img.setImageBitmap(bitmap);
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests tagged with this activity before it is destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
