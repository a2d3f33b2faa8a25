/*
 * Collects a new family member for the user given in the SET_USERID extra: a name, a phone number,
 * an optional avatar and one of ten relation codes. Picking an avatar goes through
 * ImagePickerUtils, then onActivityResult, which compresses the file, and then upLoadImage, which
 * stores the server's attachid. Tapping a relation row calls chooseIdy, which sets code and shows
 * a single check mark. The add button checks that name and code are set, then addRelationMsg posts
 * the whole form, reading the code and attachid fields that the other steps wrote. On success the
 * screen returns result code 1000 and closes; otherwise the server message is shown.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritelix.im.utils.FileSizeUtil;
import com.pritelix.im.utils.ImagePickerUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.widget.CircleImageView;
import com.google.gson.Gson;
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

//家庭关系添加
public class FamilyRelationAddActivity extends BaseActivity {
    private ImageButton ib_back;
    private TextView tv_add, tv_img;
    private CircleImageView cv_img;
    private EditText et_name, et_phone;
    /**
     * These are the ten relation rows; onClick maps each one to an index from 1 to 10 for
     * chooseIdy.
     */
    private RelativeLayout rl_hs, rl_wf, rl_fa, rl_mo, rl_son, rl_doc, rl_bro, rl_ybro, rl_sys, rl_ysys;
    /**
     * These TextViews act as check marks; after chooseIdy(1..10) exactly one of them is visible.
     */
    private TextView iv_hs_ok, iv_wf_ok, iv_fa_ok, iv_mo_ok, iv_son_ok, iv_doc_ok, iv_bro_ok, iv_ybro_ok, iv_sys_ok, iv_ysys_ok;

    /**
     * Stays null until a relation row is tapped, and tv_add refuses to submit while it is empty.
     */
    private String  code;           //身份ID
    /**
     * sUserId comes from the SET_USERID extra and is the user the member is added to; attachid
     * stays null until an avatar upload succeeds.
     */
    private String name, sUserId, phoneNum,attachid;         //姓名，用户id，手机号，上传图片的id
    /**
     * The starting intent is kept so that addRelationMsg can hand the same Intent back through
     * setResult.
     */
    private Intent intent;

    private Gson gson;

    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fmyrelation_add);
    }

    @Override
    protected void initsizeChildView() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_add = (TextView) findViewById(R.id.tv_add);
        cv_img = (CircleImageView) findViewById(R.id.cv_img);
        tv_img = (TextView) findViewById(R.id.tv_img);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        rl_hs = (RelativeLayout) findViewById(R.id.rl_hs);
        rl_wf = (RelativeLayout) findViewById(R.id.rl_wf);
        rl_fa = (RelativeLayout) findViewById(R.id.rl_fa);
        rl_mo = (RelativeLayout) findViewById(R.id.rl_mo);
        rl_son = (RelativeLayout) findViewById(R.id.rl_son);
        rl_doc = (RelativeLayout) findViewById(R.id.rl_doc);
        rl_bro = (RelativeLayout) findViewById(R.id.rl_bro);
        rl_ybro = (RelativeLayout) findViewById(R.id.rl_ybro);
        rl_sys = (RelativeLayout) findViewById(R.id.rl_sys);
        rl_ysys = (RelativeLayout) findViewById(R.id.rl_ysys);
        iv_hs_ok = (TextView) findViewById(R.id.iv_hs_ok);
        iv_wf_ok = (TextView) findViewById(R.id.iv_wf_ok);
        iv_fa_ok = (TextView) findViewById(R.id.iv_fa_ok);
        iv_mo_ok = (TextView) findViewById(R.id.iv_mo_ok);
        iv_son_ok = (TextView) findViewById(R.id.iv_son_ok);
        iv_doc_ok = (TextView) findViewById(R.id.iv_doc_ok);
        iv_bro_ok = (TextView) findViewById(R.id.iv_bro_ok);
        iv_ybro_ok = (TextView) findViewById(R.id.iv_ybro_ok);
        iv_sys_ok = (TextView) findViewById(R.id.iv_sys_ok);
        iv_ysys_ok = (TextView) findViewById(R.id.iv_ysys_ok);

        // Every clickable view is routed to onClick, which dispatches on the view id.
        ib_back.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        cv_img.setOnClickListener(this);
        tv_img.setOnClickListener(this);
        rl_hs.setOnClickListener(this);
        rl_wf.setOnClickListener(this);
        rl_fa.setOnClickListener(this);
        rl_mo.setOnClickListener(this);
        rl_son.setOnClickListener(this);
        rl_doc.setOnClickListener(this);
        rl_bro.setOnClickListener(this);
        rl_ybro.setOnClickListener(this);
        rl_sys.setOnClickListener(this);
        rl_ysys.setOnClickListener(this);

        gson = new Gson();
    }


    @Override
    protected void initsizeData() {
        intent = getIntent();
        // When SET_USERID is absent, sUserId stays null and is sent as the userId value.
        if (intent != null) {
            sUserId = intent.getStringExtra("SET_USERID");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;

            case R.id.cv_img:
            case R.id.tv_img:
                // The avatar and its caption both open the picker menu; the chosen images come
                // back in onActivityResult under extra_result_items.
                ImagePickerUtils.showMenuSingle(this,getSupportFragmentManager());
                break;

            case R.id.tv_add:
                // Both inputs are trimmed; the phone number is not checked and may be sent empty.
                name = et_name.getText().toString().trim();
                phoneNum = et_phone.getText().toString().trim();
                // Checks run in order, name then relation, so at most one message is shown per
                // tap; the avatar is optional.
                if (TextUtils.isEmpty(name)) {
                    MyToast.show(this, "请填写姓名");
                } else if (TextUtils.isEmpty(code)) {
                    MyToast.show(this,"请选择身份");
                } else {
                    addRelationMsg();
                }
                break;
            // The indexes 1 to 10 follow the order listed in the comment above chooseIdy.
            case R.id.rl_hs:
                chooseIdy(1);
                break;
            case R.id.rl_wf:
                chooseIdy(2);
                break;
            case R.id.rl_fa:
                chooseIdy(3);
                break;
            case R.id.rl_mo:
                chooseIdy(4);
                break;
            case R.id.rl_son:
                chooseIdy(5);
                break;
            case R.id.rl_doc:
                chooseIdy(6);
                break;
            case R.id.rl_bro:
                chooseIdy(7);
                break;
            case R.id.rl_ybro:
                chooseIdy(8);
                break;
            case R.id.rl_sys:
                chooseIdy(9);
                break;
            case R.id.rl_ysys:
                chooseIdy(10);
                break;
        }
    }

    //  添加关系成员
    private void addRelationMsg() {

        // userId is the member's owner from the extra, while operator is the inherited userId of
        // whoever is submitting. headimg is whatever attachid holds at this moment, so it is null
        // if no upload has finished.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", sUserId);
        params.put("username",name);
        params.put("headimg",attachid);
        params.put("telnum",phoneNum);
        params.put("code",code);
        params.put("operator",userId);
        JSONObject jsonObject = new JSONObject(params);

        // The cookie is reloaded from the COOKIE preference before each submit, which overwrites
        // the inherited field; it falls back to "" when unset.
        cookie = PrefUtils.getString(FamilyRelationAddActivity.this,"COOKIE","");
        OkHttpUtils
                .post("https://www.family-home.example/api/10091003")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            // errMsg is read before errCode is tested, so a response that lacks
                            // errMsg throws JSONException even with errCode "0000", and nothing
                            // happens.
                            String errMsg = rpJson.getString("errMsg");
                            if (TextUtils.equals(errCode, "0000")) {
                                // Returns code 1000 together with the intent that started this
                                // screen, so the caller receives its own extras back.
                                setResult(1000,intent);
                                finish();
                            } else {
                                MyToast.show(FamilyRelationAddActivity.this, errMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    // 处理选图结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Neither requestCode nor resultCode is checked, so any result that carries data is
        // handled as a picker result.
        if (data != null){
            String path = "";
            ArrayList<ImageItem> images = (ArrayList<ImageItem>)data.getSerializableExtra("extra_result_items");
            // A missing or empty selection leaves path as "", and that empty path is still passed
            // on to decoding, compression and upload.
            if (images != null && images.size() > 0) {
                // When several images come back, only the first is used.
                path = images.get(0).path;
            }
            // decodeFile returns null for an unreadable path, which clears the avatar view.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            cv_img.setImageBitmap(bitmap);       //将图片显示在imageView控件上


            // The compressed PNG copy, not the picked file, is what gets uploaded.
            String newPath = FileSizeUtil.compressBitmap(this,path, Bitmap.CompressFormat.PNG, 200, 200, true);
            upLoadImage(newPath);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //将压缩后的头像上传
    private void upLoadImage(String path){
        final File file = new File(path);
        try {
            // A missing file ends the upload silently, and attachid keeps its earlier value.
            if (!file.exists()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A multipart post sends the file as file1 together with type "1".
        OkHttpUtils.post("https://www.family-home.example/upload")
                .tag(this)
                .params("file1", file)
                .params("type", "1")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rspJson = new JSONObject(s);
                            // On "0000" both the url and attachid arrays must be present, or
                            // getJSONArray throws into the catch; only the first attachid is kept.
                            if (TextUtils.equals(rspJson.getString("errCode"), "0000")) {
                                JSONArray jsonArray = rspJson.getJSONArray("url");
                                JSONArray jsonArrayId = rspJson.getJSONArray("attachid");
                                attachid = jsonArrayId.get(0).toString();
                            } else {
                                MyToast.show(FamilyRelationAddActivity.this, "上传失败,请重试");
                            }
                        } catch (JSONException e) {
                            // A parse failure closes the progress dialog and leaves attachid
                            // unchanged.
                            e.printStackTrace();
                            dismissProgressDialog();
                        }
                    }

                    @Override
                    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {

                    }
                });
    }

    //选择身份 1.户主 2.妻夫 3.父亲 4.母亲 5.儿子 6.女儿 7.哥哥 8.弟弟 9.姐姐 10.妹妹
    private void chooseIdy(int id) {

        // Each branch sets one code and shows only its own check mark, e.g. chooseIdy(7) sets code
        // "ob" and leaves only iv_bro_ok visible. An id outside 1 to 10 changes nothing.
        if (id==1){
            code = "h";
            iv_hs_ok.setVisibility(View.VISIBLE);
            iv_wf_ok.setVisibility(View.GONE);
            iv_fa_ok.setVisibility(View.GONE);
            iv_mo_ok.setVisibility(View.GONE);
            iv_son_ok.setVisibility(View.GONE);
            iv_doc_ok.setVisibility(View.GONE);
            iv_bro_ok.setVisibility(View.GONE);
            iv_ybro_ok.setVisibility(View.GONE);
            iv_sys_ok.setVisibility(View.GONE);
            iv_ysys_ok.setVisibility(View.GONE);
        }else if (id==2){
            code = "w";
            iv_hs_ok.setVisibility(View.GONE);
            iv_wf_ok.setVisibility(View.VISIBLE);
            iv_fa_ok.setVisibility(View.GONE);
            iv_mo_ok.setVisibility(View.GONE);
            iv_son_ok.setVisibility(View.GONE);
            iv_doc_ok.setVisibility(View.GONE);
            iv_bro_ok.setVisibility(View.GONE);
            iv_ybro_ok.setVisibility(View.GONE);
            iv_sys_ok.setVisibility(View.GONE);
            iv_ysys_ok.setVisibility(View.GONE);
        }else if (id==3){
            code = "f";
            iv_hs_ok.setVisibility(View.GONE);
            iv_wf_ok.setVisibility(View.GONE);
            iv_fa_ok.setVisibility(View.VISIBLE);
            iv_mo_ok.setVisibility(View.GONE);
            iv_son_ok.setVisibility(View.GONE);
            iv_doc_ok.setVisibility(View.GONE);
            iv_bro_ok.setVisibility(View.GONE);
            iv_ybro_ok.setVisibility(View.GONE);
            iv_sys_ok.setVisibility(View.GONE);
            iv_ysys_ok.setVisibility(View.GONE);
        }else if (id==4){
            code = "m";
            iv_hs_ok.setVisibility(View.GONE);
            iv_wf_ok.setVisibility(View.GONE);
            iv_fa_ok.setVisibility(View.GONE);
            iv_mo_ok.setVisibility(View.VISIBLE);
            iv_son_ok.setVisibility(View.GONE);
            iv_doc_ok.setVisibility(View.GONE);
            iv_bro_ok.setVisibility(View.GONE);
            iv_ybro_ok.setVisibility(View.GONE);
            iv_sys_ok.setVisibility(View.GONE);
            iv_ysys_ok.setVisibility(View.GONE);
        }else if (id==5){
            code = "s";
            iv_hs_ok.setVisibility(View.GONE);
            iv_wf_ok.setVisibility(View.GONE);
            iv_fa_ok.setVisibility(View.GONE);
            iv_mo_ok.setVisibility(View.GONE);
            iv_son_ok.setVisibility(View.VISIBLE);
            iv_doc_ok.setVisibility(View.GONE);
            iv_bro_ok.setVisibility(View.GONE);
            iv_ybro_ok.setVisibility(View.GONE);
            iv_sys_ok.setVisibility(View.GONE);
            iv_ysys_ok.setVisibility(View.GONE);
        }else if (id==6){
            code = "d";
            iv_hs_ok.setVisibility(View.GONE);
            iv_wf_ok.setVisibility(View.GONE);
            iv_fa_ok.setVisibility(View.GONE);
            iv_mo_ok.setVisibility(View.GONE);
            iv_son_ok.setVisibility(View.GONE);
            iv_doc_ok.setVisibility(View.VISIBLE);
            iv_bro_ok.setVisibility(View.GONE);
            iv_ybro_ok.setVisibility(View.GONE);
            iv_sys_ok.setVisibility(View.GONE);
            iv_ysys_ok.setVisibility(View.GONE);
        }else if (id==7){
            code = "ob";
            iv_hs_ok.setVisibility(View.GONE);
            iv_wf_ok.setVisibility(View.GONE);
            iv_fa_ok.setVisibility(View.GONE);
            iv_mo_ok.setVisibility(View.GONE);
            iv_son_ok.setVisibility(View.GONE);
            iv_doc_ok.setVisibility(View.GONE);
            iv_bro_ok.setVisibility(View.VISIBLE);
            iv_ybro_ok.setVisibility(View.GONE);
            iv_sys_ok.setVisibility(View.GONE);
            iv_ysys_ok.setVisibility(View.GONE);
        }else if (id==8){
            code = "lb";
            iv_hs_ok.setVisibility(View.GONE);
            iv_wf_ok.setVisibility(View.GONE);
            iv_fa_ok.setVisibility(View.GONE);
            iv_mo_ok.setVisibility(View.GONE);
            iv_son_ok.setVisibility(View.GONE);
            iv_doc_ok.setVisibility(View.GONE);
            iv_bro_ok.setVisibility(View.GONE);
            iv_ybro_ok.setVisibility(View.VISIBLE);
            iv_sys_ok.setVisibility(View.GONE);
            iv_ysys_ok.setVisibility(View.GONE);
        }else if (id==9){
            code = "os";
            iv_hs_ok.setVisibility(View.GONE);
            iv_wf_ok.setVisibility(View.GONE);
            iv_fa_ok.setVisibility(View.GONE);
            iv_mo_ok.setVisibility(View.GONE);
            iv_son_ok.setVisibility(View.GONE);
            iv_doc_ok.setVisibility(View.GONE);
            iv_bro_ok.setVisibility(View.GONE);
            iv_ybro_ok.setVisibility(View.GONE);
            iv_sys_ok.setVisibility(View.VISIBLE);
            iv_ysys_ok.setVisibility(View.GONE);
        }else if (id==10){
            code = "ls";
            iv_hs_ok.setVisibility(View.GONE);
            iv_wf_ok.setVisibility(View.GONE);
            iv_fa_ok.setVisibility(View.GONE);
            iv_mo_ok.setVisibility(View.GONE);
            iv_son_ok.setVisibility(View.GONE);
            iv_doc_ok.setVisibility(View.GONE);
            iv_bro_ok.setVisibility(View.GONE);
            iv_ybro_ok.setVisibility(View.GONE);
            iv_sys_ok.setVisibility(View.GONE);
            iv_ysys_ok.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every upload or submit request still tagged with this activity.
        OkHttpUtils.getInstance().cancelTag(this); //取消该请求
    }
}
