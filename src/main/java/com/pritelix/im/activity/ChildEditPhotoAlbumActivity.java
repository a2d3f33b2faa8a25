/*
 * Edits an existing photo album by changing its name, description and cover image, or deletes it.
 * initsizeData loads the local album whose id is in the intent and fills the form. Picking a cover
 * compresses the chosen file, previews it and uploads it, after which imagePath and attachid hold
 * the server's url and attachment id. Save posts those fields; on success it writes them into the
 * local record and finishes with result 10001. Delete is confirmed in an action sheet and posts
 * the album id; on success it removes the local record, finishes any open
 * ChildRecordImageDesActivity and finishes with result 10000. All requests are tagged with the
 * activity and cancelled in onDestroy.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.baoyz.actionsheet.ActionSheet;
import com.pritelix.im.bean.ChildRecordAlbumBean;
import com.pritelix.im.db.ChildRecordAlbumDao;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.FileSizeUtil;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.ImagePickerUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.widget.CustomImageView;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildEditPhotoAlbumActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back;
    private LinearLayout ll_save;
    private EditText et_title;
    private EditText et_des;
    private LinearLayout ll_img;
    private CustomImageView iv_img;
    private Button bt_del;

    private Intent intent;
    private String name;
    private String des;
    /**
     * Read from the intent under Constants.CHILE_RECORD_ID and sent as is in both the update and
     * delete requests.
     */
    private String albumId;
    /**
     * attachid and imagePath start from the stored record and are replaced only when an upload
     * succeeds; changLocal writes both back.
     */
    private String attachid;
    private String imagePath;

    private ChildRecordAlbumDao childRecordAlbumDao;
    private ChildRecordAlbumBean childRecordAlbumBean;

    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_child_photoalbum_edit);
    }


    @Override
    protected void initsizeChildView() {

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_save = (LinearLayout) findViewById(R.id.ll_save);
        et_title = (EditText) findViewById(R.id.et_title);
        et_des = (EditText) findViewById(R.id.et_des);
        ll_img = (LinearLayout) findViewById(R.id.ll_img);
        iv_img = (CustomImageView) findViewById(R.id.iv_img);
        bt_del = (Button) findViewById(R.id.bt_del);

        ll_back.setOnClickListener(this);
        ll_save.setOnClickListener(this);
        ll_img.setOnClickListener(this);
        bt_del.setOnClickListener(this);
    }

    @Override
    protected void initsizeData() {
        intent = getIntent();
        if (intent != null) {
            albumId = intent.getStringExtra(Constants.CHILE_RECORD_ID);
        }

        childRecordAlbumDao = ChildRecordAlbumDao.getInstance();
        // The result may be null; the form then stays empty and changLocal later skips the local
        // write.
        childRecordAlbumBean = childRecordAlbumDao.queryRecordAlbumById(albumId);
        if (childRecordAlbumBean != null) {
            et_title.setText(childRecordAlbumBean.getName());
            et_des.setText(childRecordAlbumBean.getDescription());
            imagePath = childRecordAlbumBean.getBackimgurl();
            attachid = childRecordAlbumBean.getBackimg();
            showImage(imagePath);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_save:
                name = et_title.getText().toString().trim();
                des = et_des.getText().toString().trim();

                if (TextUtils.isEmpty(name)) {
                    MyToast.show(this, "请添加相册名称");
                    return;
                }

                updatePhotoAlbum();
                break;
            case R.id.ll_img:
                // Opens a single-image picker; the chosen image comes back through
                // onActivityResult.
                ImagePickerUtils.showMenuSingle(this, getSupportFragmentManager());
                break;
            case R.id.bt_del:
                // The sheet has one other button, so index 0 is the delete choice.
                ActionSheet.createBuilder(ChildEditPhotoAlbumActivity.this, getSupportFragmentManager())
                        .setCancelButtonTitle("取消(Cancel)")
                        .setOtherButtonTitles("删除(Del)")
                        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        switch (index) {
                            case 0:
                                albumDel();
                                break;
                            default:
                                break;
                        }

                    }
                }).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that carries data is handled here; requestCode and resultCode are not
        // checked.
        if (data != null) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            // When the list is missing or empty imagePath keeps its previous value, which is then
            // compressed again.
            String pickedPath = imagePath;
            if (images != null && images.size() > 0) {
                pickedPath = images.get(0).path;
            }
            // The compressed copy, not the picked original, is used for both the preview and the
            // upload.
            String newPath = FileSizeUtil.compressBitmap(ChildEditPhotoAlbumActivity.this, pickedPath, Bitmap.CompressFormat.PNG, 200, 200, true);
            Bitmap bitmap = BitmapFactory.decodeFile(newPath);
            iv_img.setImageBitmap(bitmap);

            // If the compressed file is missing, nothing is uploaded and imagePath and attachid
            // keep their old values.
            File file = new File(newPath);
            if (file.exists()) {
                upLoadImage(file);
            }
        }


    }

    // 上传相册封面图片
    private void upLoadImage(File file) {
        // Sent as a multipart form with type "1" and the file under file1; unlike the JSON
        // requests, this one sets no cookie header.
        PostRequest request = (PostRequest) OkHttpUtils.post("https://www.album-service.example/upload")
                .tag(this)
                .params("type", "1")
                .params("file1", file);

        request.execute(
                new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            String errMsg = rpJson.getString("errMsg");

                            if (TextUtils.equals(errCode, "0000")) {
                                // Both fields are arrays, and only the first element is used
                                // because one file is uploaded; an empty array makes get(0) throw
                                // JSONException, which is only printed.
                                JSONArray jsonArray = rpJson.getJSONArray("url");
                                JSONArray jsonArrayId = rpJson.getJSONArray("attachid");

                                // Until this runs, a save sends the previous attachid, so saving
                                // before the upload finishes keeps the old cover on the server.
                                imagePath = jsonArray.get(0).toString();
                                attachid = jsonArrayId.get(0).toString();
                            } else {
                                MyToast.show(ChildEditPhotoAlbumActivity.this, errMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * A null or empty path leaves the image view as it is.
     */
    private void showImage(String imagePath) {
        if (!TextUtils.isEmpty(imagePath)) {
            GlideUtils.getNormalWithCache(ChildEditPhotoAlbumActivity.this, imagePath, iv_img);
        }
    }

    // 更改相册请求
    private void updatePhotoAlbum() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("albumId", albumId);
        params.put("userId", userId);
        params.put("name", name);
        params.put("desc", des);
        // backimg carries the attachment id, not the url; the url is kept only in the local
        // record.
        params.put("backimg", attachid);

        JSONObject jsonObject = new JSONObject(params);

        OkHttpUtils
                .post("https://www.album-service.example/api/10041037")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject
                        .toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            String errMsg = rpJson.getString("errMsg");

                            if (TextUtils.equals(errCode, "0000")) {
                                // The local record is updated before finishing, so the caller
                                // reads the new values after getting result 10001.
                                changLocal();
                                setResult(10001, intent);
                                finish();
                            } else {
                                MyToast.show(ChildEditPhotoAlbumActivity.this, errMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                    }
                });

    }

    /*
     * 删除相薄
     * */
    private void albumDel() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("albumId", albumId);
        params.put("userId", userId);

        JSONObject jsonObject = new JSONObject(params);

        // No onError override is given, so a failed delete only gets the callback's default
        // handling and the screen stays open.
        OkHttpUtils
                .post("https://www.album-service.example/api/10041038")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject
                        .toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            String errMsg = rpJson.getString("errMsg");

                            if (TextUtils.equals(errCode, "0000")) {
                                // The local record is removed only after the server reports
                                // success.
                                delLocal();
                            } else {
                                MyToast.show(ChildEditPhotoAlbumActivity.this, errMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    private void delLocal() {
        childRecordAlbumDao.deleteAlbum(childRecordAlbumBean);
        // Finishes any open ChildRecordImageDesActivity as well, through its static instance
        // field.
        if (ChildRecordImageDesActivity.instance != null) {
            ChildRecordImageDesActivity.instance.finish();
        }
        // Uses the same result code as a successful create, with no result data.
        setResult(10000);
        finish();
    }

    private void changLocal() {
        // When the album was not found locally, the server update has still succeeded, but nothing
        // is written locally.
        if (childRecordAlbumBean == null) {
            return;
        }
        childRecordAlbumBean.setName(name);
        childRecordAlbumBean.setDescription(des);
        childRecordAlbumBean.setBackimgurl(imagePath);
        childRecordAlbumBean.setBackimg(attachid);
        childRecordAlbumDao.addOrUpateAlbumMsg(childRecordAlbumBean);
    }

    @Override
    protected void onDestroy() {
        // Cancels tagged requests so that upload, update or delete callbacks cannot reach a
        // destroyed activity.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
