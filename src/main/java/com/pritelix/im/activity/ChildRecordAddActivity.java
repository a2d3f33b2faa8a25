/*
 * Collects text, an optional location and up to nine photos, then publishes them as a timeline
 * record, family-album photos or a "first time" entry, chosen by the TO_ADD_FLAG extra read in
 * initsizeData. Picked images are shown as thumbnails in list, while compressed copies collect in
 * flist. A publish tap validates the input and uploads flist when there are thumbnails, then calls
 * addRecord, addImages or addFirst with the returned attachid string. Each success handler writes
 * the new data into the local DAO tables, sets a result code on the launching intent and finishes.
 * The target id in childId comes from the intent or, when a choice list is shown, from the album
 * or record row picked in dv_list.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritelix.im.R;
import com.pritelix.im.bean.AttachListBean;
import com.pritelix.im.bean.ChildRecordAlbumBean;
import com.pritelix.im.bean.ChildRecordFirstBean;
import com.pritelix.im.bean.ChildRecordInfo;
import com.pritelix.im.bean.ChildRecordPhotoBean;
import com.pritelix.im.bean.ChildRecordPhotosBean;
import com.pritelix.im.bean.ChildRecordTimeBean;
import com.pritelix.im.db.ChildRecordAlbumDao;
import com.pritelix.im.db.ChildRecordAllDao;
import com.pritelix.im.db.ChildRecordFirstDao;
import com.pritelix.im.db.ChildRecordTimeDao;
import com.pritelix.im.utils.APPUtils;
import com.pritelix.im.utils.BitmapDecoder;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.FileUtils;
import com.pritelix.im.utils.ImagePickerUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.pritelix.im.utils.TimeHelper;
import com.pritelix.im.widget.DynamicGridView;
import com.google.gson.Gson;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnMultiCompressListener;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加亲子记录、相册图片或第一次
 */
public class ChildRecordAddActivity extends BaseActivity {

    private EditText et_msg;//添加的文字
    private DynamicGridView gv_list;//批量添加图片显示
    private DynamicGridView dv_list;//选择添加的位置
    private TextView tv_address;//地址
    private TextView tv_word;//选择列表提示
    private TextView tv_title;//导航栏
    private TextView et_name;//记录的名称
    private RelativeLayout rl_all;//是否同步所有
    private ImageView iv_ok, iv_no;//是否同步所有
    private ImageButton ib_up;
    private LinearLayout tv_add;//添加
    ViewHolder holder;//照片墙的工具
    /**
     * Thumbnails shown in gv_list, capped at nine by changeImage; its size also decides whether
     * publishing uploads images first and where MyImgAdapter puts the add cell.
     */
    private List<Bitmap> list = new ArrayList<>();//显示添加的图片
    /**
     * Toggle state for showViewChoose; it starts false, so the first tap leaves sync at "false"
     * and the second tap sets it to "true".
     */
    private boolean flag;//是否选择同步
    private String from;//入口
    /**
     * sync is sent as a string by addFirst; childId is the album id in album mode and the record
     * or child id otherwise, and getAllChileRecode or a tap in dv_list may replace it.
     */
    private String childId, name, content, location, sync = "false";//id、名称、内容、所在位置、是否同步
    private String imagePath;
    /**
     * time2 starts at 0, so the first publish tap always passes the one-second check in onClick.
     */
    private long time1, time2;//记录两次点击的时间（ms）
    /**
     * The launching intent; the success handlers put their extras on it and pass it to setResult.
     */
    private Intent intent;
    /**
     * Request codes matched in onActivityResult: 1000 for the map screen, 1001 for the image
     * picker.
     */
    private int BAIDU_LOCATION = 1000, IMAGE_PICKER = 1001;
    /**
     * Compressed files to upload, filled asynchronously by changeImage; MyImgAdapter removes from
     * it at the same index it removes from list.
     */
    private List<File> flist = new ArrayList<>();//图片集合
    /**
     * Comma-separated attachment ids from the last successful upload, sent as attachIds; it stays
     * null until an upload succeeds.
     */
    private String attachid;//图片id集合
    private ChildRecordTimeDao childRecordTimeDao;//时间轴的添加
    private Gson gson;//解析时间轴数据
    private ChildRecordFirstDao childRecordFirstDao;//第一次的添加
    /**
     * One entry per uploaded image, holding its attachment id and, matched by index, its server
     * URL; all three local-save methods read it.
     */
    private List<AttachListBean> attachListBeanList = new ArrayList<>();//添加图片到内存时的图片id和地址
    private ChildRecordAlbumDao childRecordAlbumDao;//家庭相册的本地数据
    private ChildRecordAllDao childRecordAllDao;//亲子圈的本地数据
    private List<ChildRecordAlbumBean> aList = new ArrayList<>();//相册列表集合
    private List<ChildRecordInfo> cList = new ArrayList<>();//亲子圈列表集合
    private MyAdapter myAdapter;//适配器
    /**
     * Index of the highlighted row in dv_list; it starts at 0 to match getAllChileRecode, which
     * presets childId from the first row.
     */
    private int chooseNum = 0;//当前选中的
    /**
     * True when dv_list lists albums from aList, false when it lists records from cList; both
     * adapters and the row click handler branch on it.
     */
    private boolean choose_flag;//选择列表是否为相册
    private boolean showList;//是否显示选择列表
    private MyImgAdapter myImgAdapter;

    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_record_add);
    }

    @Override
    protected void initsizeChildView() {
        et_msg = findViewById(R.id.et_msg);
        gv_list = findViewById(R.id.gv_list);
        dv_list = findViewById(R.id.dv_list);
        tv_address = findViewById(R.id.tv_address);
        tv_word = findViewById(R.id.tv_word);
        tv_title = findViewById(R.id.tv_title);
        et_name = findViewById(R.id.et_name);
        rl_all = findViewById(R.id.rl_all);
        iv_ok = findViewById(R.id.iv_ok);
        iv_no = findViewById(R.id.iv_no);
        ib_up = findViewById(R.id.ib_up);
        tv_add = findViewById(R.id.tv_add);

        ib_up.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        tv_address.setOnClickListener(this);
        rl_all.setOnClickListener(this);

    }

    @Override
    protected void initsizeData() {
        childRecordTimeDao = ChildRecordTimeDao.getInstance();
        childRecordFirstDao = ChildRecordFirstDao.getInstance();
        childRecordAlbumDao = ChildRecordAlbumDao.getInstance();
        childRecordAllDao = ChildRecordAllDao.getInstance();
        intent = getIntent();
        gson = new Gson();
        if (intent != null) {
            childId = intent.getStringExtra(Constants.CHILE_RECORD_ID);
            name = intent.getStringExtra(Constants.FAMILY_NAME);
            from = intent.getStringExtra("TO_ADD_FLAG");
            showList = intent.getBooleanExtra("CHOOSE_LIST", false);
        }
        // The flag picks the mode: "1" timeline, "2" album, "3" first time, and any other value,
        // including a missing extra, the record circle, which always shows the chooser. Modes "2"
        // and "3" show the chooser only when CHOOSE_LIST is true, and "3" with the chooser also
        // shows et_name and hides the sync row.
        if (TextUtils.equals("1", from)) {
            tv_title.setText("时间轴");
            rl_all.setVisibility(View.GONE);
        } else if (TextUtils.equals("2", from)) {
            tv_title.setText("家庭相册");
            rl_all.setVisibility(View.GONE);
            if (showList) {
                choose_flag = true;
                dv_list.setVisibility(View.VISIBLE);
                tv_word.setVisibility(View.VISIBLE);
                // choose_flag is set before this call because getAllChileRecode loads albums or
                // records according to it.
                getAllChileRecode();
            }
        } else if (TextUtils.equals("3", from)) {
            tv_title.setText("第一次");
            rl_all.setVisibility(View.VISIBLE);
            if (showList) {
                choose_flag = false;
                rl_all.setVisibility(View.GONE);
                et_name.setVisibility(View.VISIBLE);
                dv_list.setVisibility(View.VISIBLE);
                tv_word.setVisibility(View.VISIBLE);
                getAllChileRecode();
            }
        } else {
            tv_title.setText("亲子圈");
            choose_flag = false;
            rl_all.setVisibility(View.GONE);
            dv_list.setVisibility(View.VISIBLE);
            tv_word.setVisibility(View.VISIBLE);
            getAllChileRecode();
        }
        // The image grid adapter is set in every mode and starts with only the add cell, since
        // list is empty.
        myImgAdapter = new MyImgAdapter();
        gv_list.setAdapter(myImgAdapter);
    }

    /**
     * 选择显示
     */
    private void showViewChoose() {
        // Each tap applies the current value of flag and then flips it, so sync and the two icons
        // follow the value flag had before the tap.
        if (flag) {
            sync = "true";
            iv_ok.setVisibility(View.VISIBLE);
            iv_no.setVisibility(View.GONE);
            flag = false;
        } else {
            sync = "false";
            iv_ok.setVisibility(View.GONE);
            iv_no.setVisibility(View.VISIBLE);
            flag = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_up:
                finish();
                break;
            case R.id.tv_address:
                Intent intent = new Intent(this, BaiduMapActivity.class);
                startActivityForResult(intent, BAIDU_LOCATION);
                break;
            case R.id.tv_add:
                APPUtils.hidekeyboard(this);
                // In first-time mode with the chooser a name is required; in any chooser mode the
                // typed name replaces the one from the intent, even when it is empty.
                String fName = et_name.getText().toString().trim();
                if (TextUtils.equals("3", from) && showList && TextUtils.isEmpty(fName)) {
                    MyToast.show(this, "请添加第一次的名称");
                    break;
                } else if (showList) {
                    name = fName;
                }
                content = et_msg.getText().toString().trim();
                // A post needs text or at least one thumbnail; location is optional.
                if (TextUtils.isEmpty(content) && list.size() == 0) {
                    MyToast.show(this, "请添加文字或图片");
                    break;
                }
                location = tv_address.getText().toString().trim();
                // The placeholder text of tv_address means no place was picked, so an empty
                // location is sent instead.
                if (TextUtils.equals("所在位置", location)) {
                    location = "";
                }
                // Taps within one second of the last accepted tap are dropped, e.g. accepted at
                // 5000 ms and tapped again at 5800 gives 800, which is not over 1000, so it is
                // ignored. The check comes after validation, so a rejected tap does not restart
                // the timer.
                time1 = System.currentTimeMillis();
                if (time1 - time2 > 1000) {
                    time2 = time1;
                } else {
                    break;
                }
                showProgressDialog("系统", "发布数据中...");
                // With thumbnails, the post is sent from the upload callback once attachid is
                // known; without them it is sent directly with attachid as it stands.
                if (list.size() > 0) {
                    upLoadImage();
                } else {
                    // "1" and "4" both post a record and "2" posts album photos; every other
                    // value, including null, goes to addFirst.
                    if (TextUtils.equals("1", from) || TextUtils.equals("4", from)) {
                        addRecord();
                    } else if (TextUtils.equals("2", from)) {
                        addImages();
                    } else {
                        addFirst();
                    }
                }
                break;
            case R.id.rl_all:
                showViewChoose();
                break;
            case R.id.iv_img_add:
                // The picker is asked for the remaining slots, 9 - list.size(), e.g. 3 thumbnails
                // allow 6 more; at nine thumbnails the count passed is 0.
                if (list.size() <= 9) {
                    ImagePickerUtils.showMenu(this, getSupportFragmentManager(), 9 - list.size());
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches need data, so a screen that returns no intent changes nothing.
        if (data != null) {
            if (requestCode == BAIDU_LOCATION) {
                // The map screen returns the address under ADS; an empty one keeps the current
                // text, including the placeholder.
                String address = data.getStringExtra("ADS");
                if (!TextUtils.isEmpty(address)) {
                    tv_address.setText(address);
                }
            } else if (requestCode == IMAGE_PICKER && resultCode == ImagePicker.RESULT_CODE_ITEMS) {//选择图片
                // Images are read only when the picker reports RESULT_CODE_ITEMS, from the
                // extra_result_items key.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images.size() > 0) {
                    changeImage(images);
                }
            }
        }
    }

    /**
     * Decodes a thumbnail for each picked image and starts compressing all the picked originals
     * into the image directory.
     */
    private void changeImage(List<ImageItem> images) {
        List<File> lists = new ArrayList<>();
        for (ImageItem imageItem : images) {
            File file = new File(imageItem.path);
            lists.add(file);
            Bitmap bitmap = BitmapDecoder.decodeSampleBitmap(file.getPath(), 16);
            // Each bitmap is decoded before this cap check, so one is built even when it will not
            // be shown; thumbnails stop at nine, but every picked file still goes into lists and
            // is compressed.
            if (list.size() < 9) {
                list.add(bitmap);
                myImgAdapter.notifyDataSetChanged();
            }
        }
        // Compression runs asynchronously. Compressed files are added to flist only when it
        // succeeds. Until then, upLoadImage finds flist empty, sends nothing and closes the
        // progress dialog.
        Luban.compress(lists, new File(FileUtils.getImgDir())).setMaxSize(300).setMaxWidth(1920)
                .setMaxHeight(1080).setCompressFormat(Bitmap.CompressFormat.JPEG).putGear(4).launch(new OnMultiCompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(List<File> fileList) {
                // Compressed files are appended, so picks made over several visits to the picker
                // accumulate in flist.
                if (fileList.size() > 0) {
                    flist.addAll(fileList);//顺便压缩
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * 上传文件
     */
    private void upLoadImage() {
        if (flist.size() > 0) {
            PostRequest request = OkHttpUtils.post("https://www.app-server.example/upload").tag(this);
            // All compressed files go in one request under the same field name, file.
            request.addFileParams("file", flist);
            request.execute(new StringCallback() {
                @Override
                public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    try {
                        JSONObject rpJson = new JSONObject(s);
                        // A response without errCode or errMsg throws JSONException, which closes
                        // the dialog without showing a message.
                        String errCode = rpJson.getString("errCode");
                        String errMsg = rpJson.getString("errMsg");
                        // "0000" is the success code checked by every request in this class.
                        if (TextUtils.equals(errCode, "0000")) {
                            JSONArray idArray = rpJson.getJSONArray("attachid");
                            JSONArray idArray2 = rpJson.getJSONArray("url");
                            // Each returned id is appended to attachid as a comma-separated list,
                            // for example ids 11 and 12 give "11,12". A bean is also added for
                            // each id. Both are reset first, so each upload starts from empty
                            // values.
                            attachid = null;
                            attachListBeanList.clear();
                            for (int i = 0; i < idArray.length(); i++) {//获取照片id
                                AttachListBean attachListBean = new AttachListBean();
                                attachListBean.setAttachmentid(Long.parseLong(idArray.get(i).toString()));
                                if (TextUtils.isEmpty(attachid)) {
                                    attachid = idArray.get(i).toString();
                                } else {
                                    attachid += "," + idArray.get(i).toString();
                                }
                                attachListBeanList.add(attachListBean);
                            }

                            // URLs are matched to beans by position, so the i-th URL is taken to
                            // belong to the i-th id returned.
                            for (int i = 0; i < idArray2.length(); i++) {//获取照片地址
                                attachListBeanList.get(i).setPath(idArray2.get(i).toString());
                            }
                            // Same routing as the no-image path in onClick, now with attachid
                            // filled in.
                            if (TextUtils.equals("1", from) || TextUtils.equals("4", from)) {
                                addRecord();
                            } else if (TextUtils.equals("2", from)) {
                                addImages();
                            } else {
                                addFirst();
                            }
                        } else {
                            // On a server error the dialog closes, and the user may tap publish
                            // again once a second has passed.
                            dismissProgressDialog();
                            MyToast.showLong(ChildRecordAddActivity.this, "上传图片失败");
                            SDLog.e(errMsg);
                        }
                    } catch (JSONException e) {
                        dismissProgressDialog();
                        e.printStackTrace();
                    }
                }
            });
        } else {
            dismissProgressDialog();
            MyToast.showLong(ChildRecordAddActivity.this, "图片处理中,请稍后重试");
        }
    }

    /**
     * 添加记录 APIID 10041007
     */
    private void addRecord() {
        // Posts the record with attachIds from the last upload; on success the server returns the
        // stored record as JSON under childRecord, which changeLocalTime saves and hands back.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("childId", childId);
        params.put("location", location);
        params.put("content", content);
        params.put("attachIds", attachid);
        JSONObject jsonObject = new JSONObject(params);
        // The session cookie is sent in a cookie header, as in every API call here.
        OkHttpUtils.post("https://www.app-server.example/api/10041007").tag(this).headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                try {
                    JSONObject rpJson = new JSONObject(s);
                    String errCode = rpJson.getString("errCode");
                    String errMsg = rpJson.getString("errMsg");
                    if (TextUtils.equals(errCode, "0000")) {
                        // The record is kept as a string so it can be parsed into a bean and also
                        // returned to the caller unchanged.
                        String msg = rpJson.getString("childRecord");
                        changeLocalTime(msg);
                    } else {
                        // The dialog is closed only on failure; on success the activity finishes.
                        dismissProgressDialog();
                        MyToast.show(ChildRecordAddActivity.this, errMsg);
                    }
                } catch (JSONException e) {
                    dismissProgressDialog();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 添加家庭图片
     */
    private void addImages() {
        // albumId reuses childId, which in album mode holds the album picked in dv_list or the id
        // passed in.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("albumId", childId);
        params.put("location", location);
        params.put("content", content);
        params.put("attachIds", attachid);
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post("https://www.app-server.example/api/10041040").tag(this).headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                try {
                    JSONObject rpJson = new JSONObject(s);
                    String errCode = rpJson.getString("errCode");
                    // Only errCode is read; the local copy is built from attachListBeanList and
                    // the form fields.
                    if (TextUtils.equals(errCode, "0000")) {
                        changeLocalImages();
                    } else {
                        dismissProgressDialog();
                        MyToast.showLong(ChildRecordAddActivity.this, "发布失败,请稍后重试");
                    }
                } catch (JSONException e) {
                    dismissProgressDialog();
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * 添加第一次
     */
    private void addFirst() {
        // Sends the name and the sync flag as well; the server returns the new firstid, which
        // becomes the key of the local row.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("childId", childId);
        params.put("location", location);
        params.put("content", content);
        params.put("name", name);
        params.put("attachIds", attachid);
        // sync is the string "true" or "false" set by showViewChoose, and stays "false" unless the
        // row is toggled on.
        params.put("sync", sync);
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post("https://www.app-server.example/api/10041032").tag(this).headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                try {
                    JSONObject rpJson = new JSONObject(s);
                    String errCode = rpJson.getString("errCode");
                    if (TextUtils.equals(errCode, "0000")) {
                        String firstid = rpJson.getString("firstid");
                        changeLocalFirst(firstid);
                    } else {
                        dismissProgressDialog();
                        MyToast.showLong(ChildRecordAddActivity.this, "发布失败,请稍后重试");
                    }
                } catch (JSONException e) {
                    dismissProgressDialog();
                    e.printStackTrace();
                }
            }

        });
    }


    /**
     * 修改本地库（亲子圈）
     */
    private void changeLocalTime(String msg) {
        // The bean is parsed from the server JSON, then its author fields are filled from the
        // current user's session values before it is saved.
        ChildRecordTimeBean childRecordTimeBean = gson.fromJson(msg, ChildRecordTimeBean.class);
        String path = PrefUtils.getString(this, Constants.USER_IMAGE, "");
        childRecordTimeBean.setFullname(fullname);
        childRecordTimeBean.setHeadimg(path);
        // userId must be numeric; Long.parseLong throws NumberFormatException otherwise.
        childRecordTimeBean.setCreateuser(Long.parseLong(userId));
        childRecordTimeBean.setUserid(Long.parseLong(userId));
        childRecordTimeDao.addOrUpateTimeMsg(childRecordTimeBean);
        if (attachListBeanList != null && attachListBeanList.size() > 0) {
            for (AttachListBean attachListBean : attachListBeanList) {
                // Each uploaded image row is tied to the new record through its record id and
                // saved through the timeline DAO.
                attachListBean.setRecordid(childRecordTimeBean.getRecordid());
                attachListBean.setUserId(Integer.parseInt(userId));
                childRecordTimeDao.addOrUpateTimeImagesMsg(attachListBean);
            }
        }
        // The caller receives result 10002 and the raw record JSON under DYNAMIC_ADD_BACK.
        intent.putExtra("DYNAMIC_ADD_BACK", msg);
        setResult(10002, intent);
        finish();
    }

    /**
     * 同步添加图片（家庭相册）
     */
    private void changeLocalImages() {
        //修改封面
        ChildRecordAlbumBean childRecordAlbumBean = childRecordAlbumDao.queryRecordAlbumById(childId);
        String path = childRecordAlbumBean == null ? null : childRecordAlbumBean.getBackimgurl();
        // When the album exists locally, the first uploaded image becomes its cover, both in the
        // local row and on the server through updatePhotoAlbum with that image's attachment id.
        if (childRecordAlbumBean != null) {
            if (attachListBeanList != null && attachListBeanList.size() > 0) {
                childRecordAlbumBean.setBackimgurl(attachListBeanList.get(0).getPath());
                childRecordAlbumDao.addOrUpateAlbumMsg(childRecordAlbumBean);
                updatePhotoAlbum(childId, childRecordAlbumBean.getName(), childRecordAlbumBean.getDescription(), "" + attachListBeanList.get(0).getAttachmentid());
            }
        }
        // adddate keeps the full time string for each photo, while the first ten characters of a
        // second getTime call serve as the grouping key for queryPhotosAll.
        String adddate = TimeHelper.getTime();//添加时间
        String time = TimeHelper.getTime().substring(0, 10);//时间轴
        ChildRecordPhotosBean childRecordPhotosBean = childRecordAlbumDao.queryPhotosAll(childId, time);
        // A group row is created only when none exists for this album and key, so later posts
        // under the same key add photos to the same group.
        if (childRecordPhotosBean == null) {//时间轴不存在
            ChildRecordPhotosBean newPhotosBean = new ChildRecordPhotosBean();
            newPhotosBean.setAlbumid(Integer.parseInt(childId));
            newPhotosBean.setUserid(Integer.parseInt(userId));
            newPhotosBean.setAdddate(time);
            childRecordAlbumDao.addOrUpatePhotosMsg(newPhotosBean);
        }
        if (attachListBeanList != null && attachListBeanList.size() > 0) {
            // One photo row per uploaded image, all sharing this post's text, location and times.
            for (AttachListBean attachListBean : attachListBeanList) {//图片
                ChildRecordPhotoBean childRecordPhotoBean = new ChildRecordPhotoBean();
                childRecordPhotoBean.setAdddate(adddate);
                childRecordPhotoBean.setTime(time);
                childRecordPhotoBean.setAlbumid(Integer.parseInt(childId));
                childRecordPhotoBean.setUserid(Integer.parseInt(userId));
                childRecordPhotoBean.setAttachid(attachListBean.getAttachmentid());
                childRecordPhotoBean.setContent(content);
                // homeId, childId and userId are parsed as int here; a non-numeric value throws
                // NumberFormatException.
                childRecordPhotoBean.setHomeid(Integer.parseInt(homeId));
                childRecordPhotoBean.setLocation(location);
                childRecordPhotoBean.setUrl(attachListBean.getPath());
                childRecordAlbumDao.addOrUpateImageMsg(childRecordPhotoBean);
            }
        }
        // The album mode also returns 10002 but adds no extra.
        setResult(10002, intent);
        finish();
    }

    /**
     * 编辑相册信息 APIID 10041037
     */
    private void updatePhotoAlbum(String albumId, String name, String des, String attachid) {
        // Sends the album's current name and description unchanged, with the new cover's
        // attachment id as backimg; both response branches are empty, so the local cover change
        // stays whatever the server replies.
        HashMap<String, String> params = new HashMap<>();
        params.put("albumId", albumId);
        params.put("userId", userId);
        params.put("name", name);
        params.put("desc", des);
        params.put("backimg", attachid);
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post("https://www.app-server.example/api/10041037").tag(this).headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                try {
                    JSONObject rpJson = new JSONObject(s);
                    String errCode = rpJson.getString("errCode");
                    String errMsg = rpJson.getString("errMsg");
                    if (TextUtils.equals(errCode, "0000")) {

                    } else {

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

    /**
     * 修改本地库（第一次）
     */
    private void changeLocalFirst(String firstId) {
        // Builds the local row from the form fields and the firstid returned by the server; a
        // non-numeric firstId, childId, homeId or userId throws NumberFormatException.
        ChildRecordFirstBean childRecordFirstBean = new ChildRecordFirstBean();
        childRecordFirstBean.setFirstid(Integer.parseInt(firstId));
        childRecordFirstBean.setHomeid(Integer.parseInt(homeId));
        childRecordFirstBean.setLocation(location);
        childRecordFirstBean.setUserid(Integer.parseInt(userId));
        childRecordFirstBean.setChildid(Integer.parseInt(childId));
        childRecordFirstBean.setContent(content);
        childRecordFirstBean.setName(name);
        childRecordFirstDao.addOrUpateFirstMsg(childRecordFirstBean);
        if (attachListBeanList != null && attachListBeanList.size() > 0) {
            for (AttachListBean attachListBean : attachListBeanList) {
                // Image rows are tied to the entry by firstid and stored through the timeline
                // DAO's image method.
                attachListBean.setFirstid(childRecordFirstBean.getFirstid());
                attachListBean.setUserId(Integer.parseInt(userId));
                childRecordTimeDao.addOrUpateTimeImagesMsg(attachListBean);
            }
        }
        // Result 10003 with the new id under FIRST_BACK sets this mode apart from the other two,
        // which return 10002.
        intent.putExtra("FIRST_BACK", firstId);
        setResult(10003, intent);
        finish();
    }

    /**
     * 获取显示的亲子圈或相册
     */
    private void getAllChileRecode() {
        // Loads albums or records for homeId according to choose_flag and preselects the first one
        // as childId; with an empty or null result, childId keeps the value from the intent.
        if (choose_flag) {//相册
            aList = childRecordAlbumDao.queryAlbumAll(homeId);
            if (aList != null && aList.size() > 0) {
                childId = aList.get(0).getAlbumid() + "";
            }
        } else {//亲子圈
            cList = childRecordAllDao.queryAllRecord(homeId);
            if (cList != null && cList.size() > 0) {
                childId = cList.get(0).getId() + "";
            }
        }
        // The adapter is created once and only refreshed on later calls.
        if (myAdapter == null) {
            myAdapter = new MyAdapter();
            dv_list.setAdapter(myAdapter);
        } else {
            myAdapter.notifyDataSetChanged();
        }
        // The listener is set again on each call; it changes childId only for a row other than the
        // highlighted one, then redraws to move the highlight.
        dv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (chooseNum != position) {
                    if (choose_flag) {
                        childId = aList.get(position).getAlbumid() + "";
                        chooseNum = position;
                    } else {
                        childId = cList.get(position).getId() + "";
                        chooseNum = position;
                    }
                    myAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Every request in this class is tagged with this activity, so cancelTag covers all of
        // them.
        dismissProgressDialog();
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    /**
     * Lists album names or record names according to choose_flag, giving row chooseNum the idy_ok
     * background and the others idy_no.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty, so the chooser shows no rows.
            int i = 0;
            if (choose_flag) {//相册
                if (aList != null) {
                    i = aList.size();
                }
            } else {//亲子圈
                if (cList != null) {
                    i = cList.size();
                }
            }
            return i;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;
            if (convertView == null) {
                convertView = View.inflate(ChildRecordAddActivity.this, R.layout.item_record_choose, null);
                holder = new ViewHolder2();
                holder.tv_name = convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }
            if (choose_flag) {
                holder.tv_name.setText(aList.get(position).getName());
            } else {
                holder.tv_name.setText(cList.get(position).getRecordname());
            }
            if (chooseNum == position) {
                holder.tv_name.setBackground(getResources().getDrawable(R.mipmap.idy_ok));
            } else {
                holder.tv_name.setBackground(getResources().getDrawable(R.mipmap.idy_no));
            }
            return convertView;
        }
    }

    class ViewHolder2 {
        TextView tv_name;//名称
    }

    /**
     * Shows each thumbnail with a delete button, plus one trailing add cell that is hidden once
     * nine thumbnails exist.
     */
    private class MyImgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell holds the add button, e.g. 3 thumbnails give 4 cells with the add
            // cell at position 3.
            return list.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(ChildRecordAddActivity.this, R.layout.item_dyc_img_add, null);
                holder = new ViewHolder();
                holder.rl_img = convertView.findViewById(R.id.rl_img);
                holder.iv_del = convertView.findViewById(R.id.iv_del);
                holder.iv_img = convertView.findViewById(R.id.iv_img);
                holder.iv_img_add = convertView.findViewById(R.id.iv_img_add);
                convertView.setTag(holder);
            } else {
                holder = (ChildRecordAddActivity.ViewHolder) convertView.getTag();
            }
            if (position == list.size()) {
                holder.iv_img_add.setVisibility(View.VISIBLE);
                holder.rl_img.setVisibility(View.GONE);
            } else {
                holder.iv_img_add.setVisibility(View.GONE);
                holder.rl_img.setVisibility(View.VISIBLE);
                // The placeholder is set first and replaced below by the thumbnail for this
                // position.
                holder.iv_img.setImageResource(R.mipmap.dc_man);
            }
            if (9 == list.size()) {
                holder.iv_img_add.setVisibility(View.GONE);
            }
            if (list.size() > 0 && position < list.size()) {
                holder.iv_img.setImageBitmap(list.get(position));
            }
            // Clicks on the add cell go to the activity's onClick under iv_img_add.
            holder.iv_img_add.setOnClickListener(ChildRecordAddActivity.this);
            holder.iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The thumbnail and the compressed file at the same index are removed
                    // together; when that file has not been compressed yet, only the thumbnail is
                    // removed.
                    list.remove(position);
                    if (position < flist.size()) {
                        flist.remove(position);
                    }
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Views of one image cell; the holder field refers to the holder of the cell bound last.
     */
    class ViewHolder {
        ImageView iv_del;//删除
        ImageView iv_img;//图片
        ImageView iv_img_add;//添加
        RelativeLayout rl_img;
    }
}
