/*
 * Shows one stored entry, identified by the CHILE_RECORD_ID extra, from the local
 * ChildRecordFirstDao cache. The screen lists its title, formatted time, location, text and a grid
 * of image thumbnails. The delete action asks for confirmation in an action sheet, then posts the
 * entry id and userId to the server. Only a successful reply removes the entry and its images from
 * the cache and closes the screen. No network call loads the entry; all displayed data comes from
 * the cache.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.pritelix.im.bean.AttachListBean;
import com.pritelix.im.bean.ChildRecordFirstBean;
import com.pritelix.im.db.ChildRecordFirstDao;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.TimeHelper;
import com.pritelix.im.widget.dynamic.NineGridTestLayout;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.vanniktech.emoji.EmojiTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildRecordFirstDetailActivity extends BaseActivity {
    private TextView tv_del;
    private LinearLayout ll_back;
    private ImageView ib_back;
    private FrameLayout fl_msg;
    private TextView tv_time;
    private TextView tv_address;
    private TextView tv_title;
    private NineGridTestLayout layout_nine_grid;
    /**
     * Image rows for the entry, replaced in initsizeData by the cached rows for firstId.
     */
    private List<AttachListBean> attachListBeanList = new ArrayList<>();
    private EmojiTextView tv_msg;
    private ChildRecordFirstDao childRecordFirstDao;
    /**
     * Loaded once in initsizeData and passed to deleteFirst when the server confirms deletion.
     */
    private ChildRecordFirstBean childRecordFirstBean;
    /**
     * Entry id from the launching intent, used for both cache lookups and the delete request.
     */
    private String firstId;

    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_child_first_detail);
    }

    @Override
    protected void initsizeChildView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ib_back = (ImageView) findViewById(R.id.ib_back);
        fl_msg = (FrameLayout) findViewById(R.id.fl_msg);
        tv_del = (TextView) findViewById(R.id.tv_del);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_title = (TextView) findViewById(R.id.tv_title);
        layout_nine_grid = (NineGridTestLayout) findViewById(R.id.layout_nine_grid);
        tv_msg = (EmojiTextView) findViewById(R.id.tv_msg);
        tv_del.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        ib_back.setOnClickListener(this);

    }

    @Override
    protected void initsizeData() {
        Intent intent = getIntent();
        if (intent!=null){
            firstId = intent.getStringExtra(Constants.CHILE_RECORD_ID);
            childRecordFirstDao = ChildRecordFirstDao.getInstance();
            // If nothing is cached under this id, the views keep their layout defaults.
            childRecordFirstBean = childRecordFirstDao.queryRecordFirstById(firstId);
            if (childRecordFirstBean!=null){
                tv_title.setText(childRecordFirstBean.getName());
                String time = childRecordFirstBean.getCreatedate();
                // Empty times are skipped rather than passed to TimeHelper.
                if (!TextUtils.isEmpty(time)){
                    tv_time.setText(TimeHelper.getTheTime(time));
                }
                tv_address.setText(childRecordFirstBean.getLocation());
                tv_msg.setText(childRecordFirstBean.getContent());
                attachListBeanList = childRecordFirstDao.queryFirstImagesAll(firstId);
                layout_nine_grid.setIsShowAll(false);
                // Passes the compressed-image URLs built by getImageUrls together with userId.
                layout_nine_grid.setUrlList(getImageUrls(attachListBeanList), userId);
            }
        }
    }
    /**
     * Maps each attachment to its compressed-image path. A path without "_compress.jpg" has every
     * ".jpg" replaced, e.g. "p/a.jpg" becomes "p/a_compress.jpg", while a path already containing
     * it is kept. Null or empty input returns an empty list, and a null entry stops the loop, so
     * later entries are dropped.
     */
    public List<String> getImageUrls(List<AttachListBean> attachListBeanList) {
        List<String> imageUrls = new ArrayList<>();
        if (attachListBeanList == null || attachListBeanList.size() == 0) {
            return imageUrls;
        }
        for (AttachListBean attachListBean : attachListBeanList) {
            if (attachListBean != null) {
                String imagePath = attachListBean.getPath();
                // Point to the compressed variant of the image
                if (!TextUtils.isEmpty(imagePath)) {
                    if (!imagePath.contains("_compress.jpg")) {
                        imagePath = imagePath.replace(".jpg", "_compress.jpg");
                    }
                }
                // Null or empty paths are still added unchanged, keeping one URL per attachment up
                // to any stop.
                imageUrls.add(imagePath);
            } else {
                break;
            }
        }
        return imageUrls;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
            // The back row and the back icon share one exit.
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_del:
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle("取消(Cancel)")
                        .setOtherButtonTitles("删除(Del)")
                        .setCancelableOnTouchOutside(true)
                        .setListener(new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                            }

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                switch (index) {
                                    // Index 0 is the only extra button, the delete entry.
                                    case 0:
                                        firstDel();
                                        break;
                                }
                            }
                        }).show();

                break;

        }

    }

    /**
     * Posts firstId and userId as JSON with the session cookie; the cache changes only after
     * errCode "0000".
     */
    private void firstDel() {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("firstId", firstId);
        parms.put("userId", userId);
        JSONObject jsonObject = new JSONObject(parms);
        OkHttpUtils.post("https://www.records-api.example/api/10041034")
                .tag(this)
                .headers("cookie","__uc_ft_t__________t_____="+cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String errCode = jsonObject.getString("errCode");
                            String errMsg = jsonObject.getString("errMsg");
                            if (TextUtils.equals(errCode,"0000")){
                                delLocal();
                            }else{
                                // On failure the server's errMsg is shown, and the entry stays
                                // cached and on screen.
                                MyToast.show(ChildRecordFirstDetailActivity.this,errMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                });
    }

    /**
     * Removes the entry bean and all its image rows for firstId, then closes the screen.
     */
    private void delLocal() {
        childRecordFirstDao.deleteFirst(childRecordFirstBean);
        childRecordFirstDao.deleteFirstImagesAll(firstId);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending delete request so its callback does not run after the screen is gone.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
