/*
 * Lets the user name and describe a new photo album, creates it on the server, and then stores it
 * locally. Tapping save reads both fields, rejects an empty name with a toast, and posts homeId,
 * userId, name and desc as JSON with the session cookie; those ids and the cookie come from
 * BaseActivity. When errCode is "0000", the returned album id and the form values are written
 * through ChildRecordAlbumDao and the activity finishes with result 10000. Any other code shows
 * the server's errMsg. Requests are tagged with the activity so that onDestroy can cancel any
 * still in flight.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pritelix.im.bean.ChildRecordAlbumBean;
import com.pritelix.im.db.ChildRecordAlbumDao;
import com.pritelix.im.utils.MyToast;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildCreatePhotoAlbumActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_back;
    private LinearLayout ll_save;
    private EditText et_title;
    private EditText et_des;

    private Intent intent;
    private String title;
    private String des;
    private String albumId;

    /**
     * Both are set in initsizeData; the bean is filled only after the server reports success.
     */
    private ChildRecordAlbumDao childRecordAlbumDao;
    private ChildRecordAlbumBean childRecordAlbumBean;


    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_child_photoalbum_create);
    }

    @Override
    protected void initsizeChildView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_save = (LinearLayout) findViewById(R.id.ll_save);
        et_title = (EditText) findViewById(R.id.et_title);
        et_des = (EditText) findViewById(R.id.et_des);

        ll_back.setOnClickListener(this);
        ll_save.setOnClickListener(this);
    }

    @Override
    protected void initsizeData() {
        childRecordAlbumDao = ChildRecordAlbumDao.getInstance();
        childRecordAlbumBean = new ChildRecordAlbumBean();
        // Kept so the same intent can be returned as result data on success.
        intent = getIntent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_save:
                // Values are trimmed, so a name of only spaces counts as empty; the description
                // may be empty.
                title = et_title.getText().toString().trim();
                des = et_des.getText().toString().trim();

                if (TextUtils.isEmpty(title)) {
                    MyToast.show(this, "请添加相册名称");
                    return;
                }

                createPhotoAlbum();
                break;
            default:
                break;
        }
    }

    // 创建相册请求
    private void createPhotoAlbum() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("homeId", homeId);
        params.put("userId", userId);
        params.put("name", title);
        params.put("desc", des);

        // Every value is sent as a string, for example
        // {"homeId":"3","userId":"7","name":"Trip","desc":""}.
        JSONObject jsonObject = new JSONObject(params);

        OkHttpUtils
                .post("https://www.album-service.example/api/10041036")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject
                        .toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            // A missing errCode or errMsg key throws JSONException, which is only
                            // printed, so the screen stays open with no message.
                            String errCode = rpJson.getString("errCode");
                            String errMsg = rpJson.getString("errMsg");

                            if (TextUtils.equals(errCode, "0000")) {
                                albumId = rpJson.getString("albumid");
                                // albumid, homeId and userId must be decimal integer strings; a
                                // NumberFormatException here is not caught.
                                childRecordAlbumBean.setAlbumid(Integer.parseInt(albumId));
                                childRecordAlbumBean.setHomeid(Integer.parseInt(homeId));
                                childRecordAlbumBean.setUserid(Integer.parseInt(userId));
                                childRecordAlbumBean.setName(title);
                                childRecordAlbumBean.setDescription(des);
                                childRecordAlbumDao.addOrUpateAlbumMsg(childRecordAlbumBean);

                                // The caller sees result code 10000 after a successful create.
                                setResult(10000,intent);
                                finish();

                            } else {
                                MyToast.show(ChildCreatePhotoAlbumActivity.this, errMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Only the default handling runs on failure, so the user gets no message.
                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                    }
                });

    }

        @Override
    protected void onDestroy() {
        // Cancels pending requests tagged with this activity so their callbacks cannot act on a
        // destroyed screen.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
