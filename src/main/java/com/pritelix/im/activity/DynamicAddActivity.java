/*
 * Composes and publishes a post made of text, an optional location and up to nine pictures, then
 * stores the result through DynamicDao and returns its track id to the launching screen. The
 * launching intent's type chooses the post endpoint, which sync toggle row is shown, and whether
 * the local copy is stored as a personal or a home record. Each picked picture goes two ways: a
 * small preview bitmap goes into list for the grid, while the file is compressed in the background
 * into flist. When pictures exist, publishing runs upLoadImage first, and its success fills
 * attachid and attachListBeanList before sendDynamic posts. The post's reply then drives
 * changeLocalDate, saveLocalImages and goBack, in that order.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritelix.im.bean.DynamicAttachListBean;
import com.pritelix.im.bean.DynamicHomeBean;
import com.pritelix.im.bean.DynamicSelfBean;
import com.pritelix.im.bean.TreakInfo;
import com.pritelix.im.db.DynamicDao;
import com.pritelix.im.utils.APPUtils;
import com.pritelix.im.utils.BitmapDecoder;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.FileUtils;
import com.pritelix.im.utils.ImagePickerUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.TimeHelper;
import com.pritelix.im.widget.DynamicGridView;
import com.google.gson.Gson;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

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

public class DynamicAddActivity extends BaseActivity {

    private EditText et_msg;
    private String url;
    private String type, titleName;
    private Intent intent;
    private DynamicGridView gv_list;
    private TextView tv_address;
    private TextView tv_title;
    private RelativeLayout rl_one;
    private RelativeLayout rl_two;
    private TextView tv_num;
    private ImageView iv_one_ok;
    private ImageView iv_one_no;
    private ImageView iv_two_ok;
    private ImageView iv_two_no;
    private ImageButton ib_up;
    private LinearLayout tv_add;
    private MyImgAdapter myImgAdapter;
    /**
     * Preview bitmaps shown by the grid, capped at nine by changeImage; their count decides
     * whether publishing uploads pictures first.
     */
    private List<Bitmap> list = new ArrayList<>();
    /**
     * Shared by both sync toggles, so a tap on either row flips the same state; true means sync is
     * currently off.
     */
    private boolean flag = true;
    /**
     * Sent as the string "true" or "false" in the post body.
     */
    private String sync = "false";
    private String msg;
    private String location;
    /**
     * Comma-joined attachment ids from the last successful upload; stays null when the post has no
     * pictures.
     */
    private String attachid;
    /**
     * time2 holds the time of the last accepted publish tap in milliseconds, and time1 the time of
     * the current tap.
     */
    private long time2, time1;
    /**
     * Compressed picture files to upload, filled by the compression callback, so it can lag behind
     * list.
     */
    private List<File> flist = new ArrayList<>();
    private String userImage;
    private DynamicDao dynamicDao;
    private String homeImage;
    private String groupId;
    private String homeName;

    /**
     * Request codes matched in onActivityResult; MIND_NUM is only read there and is not started
     * from this class.
     */
    private int BAIDU_LOCATION = 1000;
    private int MIND_NUM = 2000;
    private int IMAGE_PICKER = 1001;
    /**
     * Attachment records built from the upload reply, each pairing an id with its url, later
     * stored by saveLocalImages.
     */
    private List<DynamicAttachListBean> attachListBeanList = new ArrayList<>();

    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dynamic_add);
    }

    @Override
    protected void initsizeChildView() {
        et_msg = (EditText) findViewById(R.id.et_msg);
        gv_list = (DynamicGridView) findViewById(R.id.gv_list);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rl_one = (RelativeLayout) findViewById(R.id.rl_one);
        rl_two = (RelativeLayout) findViewById(R.id.rl_two);
        tv_num = (TextView) findViewById(R.id.tv_num);
        iv_one_ok = (ImageView) findViewById(R.id.iv_one_ok);
        iv_one_no = (ImageView) findViewById(R.id.iv_one_no);
        iv_two_ok = (ImageView) findViewById(R.id.iv_two_ok);
        iv_two_no = (ImageView) findViewById(R.id.iv_two_no);
        ib_up = (ImageButton) findViewById(R.id.ib_up);
        tv_add = (LinearLayout) findViewById(R.id.tv_add);

        ib_up.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        tv_address.setOnClickListener(this);
        rl_one.setOnClickListener(this);
        rl_two.setOnClickListener(this);
    }

    @Override
    protected void initsizeData() {
        intent = getIntent();
        type = intent.getStringExtra(Constants.DYNAMIC_SELF_HOME);
        groupId = intent.getStringExtra(Constants.DYNAMIC_GROUPID);
        titleName = intent.getStringExtra(Constants.DYNAMIC_TITLE);
        userImage = PrefUtils.getString(this, Constants.USER_IMAGE, "");
        // A title passed in the intent wins; otherwise type "1" gets the home-circle label and
        // every other type gets the personal-circle label.
        if (TextUtils.isEmpty(titleName)) {
            if (TextUtils.equals(type, "1")) {
                tv_title.setText("家庭圈");
            } else {
                tv_title.setText("个人圈");
            }
        } else {
            tv_title.setText(titleName);
        }
        // Types "0" and "3" post to the personal endpoint and show only the second sync row, which
        // is hidden when homeId is "-1". Every other type posts to the home endpoint, shows only
        // the first row and reads the saved family image and name for the local record.
        if (TextUtils.equals(type, "0") || TextUtils.equals(type, "3")) {
            rl_one.setVisibility(View.GONE);
            if (TextUtils.equals(homeId, "-1")) {
                rl_two.setVisibility(View.GONE);
            } else {
                rl_two.setVisibility(View.VISIBLE);
            }
            url = "https://www.app-server.example/api/10031002";
        } else {
            rl_one.setVisibility(View.VISIBLE);
            rl_two.setVisibility(View.GONE);
            url = "https://www.app-server.example/api/10031008";
            homeImage = PrefUtils.getString(this, Constants.FAMILY_IMAGE, "");
            homeName = PrefUtils.getString(this, Constants.FAMILY_NAME, "");
        }
        dynamicDao = DynamicDao.getInstance();
        myImgAdapter = new MyImgAdapter();
        gv_list.setAdapter(myImgAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_up:
                finish();
                break;
            case R.id.tv_address:
                Intent intent = new Intent(DynamicAddActivity.this, BaiduMapActivity.class);
                startActivityForResult(intent, BAIDU_LOCATION);
                break;
            case R.id.tv_add:
                APPUtils.hidekeyboard(this);
                msg = et_msg.getText().toString().trim();
                // Publishing needs text or at least one picture; text made only of spaces counts
                // as empty because of trim.
                if (TextUtils.isEmpty(msg) && list.size() == 0) {
                    MyToast.show(this, "请添加文字或图片");
                    return;
                } else {
                    location = tv_address.getText().toString().trim();
                    // If the placeholder label is still in tv_address, no place was chosen, so an
                    // empty location is sent.
                    if (TextUtils.equals("所在位置", location)) {
                        location = "";
                    }
                    // Taps within one second of the last accepted tap are ignored. Since time2
                    // starts at 0, the first tap passes; for example, after a tap accepted at 5000
                    // ms, a tap at 5600 is dropped and one at 6100 goes through.
                    time1 = System.currentTimeMillis();
                    if (time1 - time2 > 1000) {
                        time2 = time1;
                        showProgressDialog("系统", "发布数据中...");
                        // With pictures, sendDynamic runs only from the upload callback, so the
                        // post carries the returned attachment ids.
                        if (list.size() > 0) {
                            upLoadImage();
                        } else {
                            sendDynamic();
                        }
                    }
                }
                break;
            case R.id.rl_one:
                showViewMy();
                break;
            case R.id.rl_two:
                showViewHome();
                break;
            // The adapter routes the add tile's click here; the picker is asked for the remaining
            // slots, 9 minus the pictures already chosen, e.g. 6 after three.
            case R.id.iv_img_add:
                if (list.size() <= 9) {
                    ImagePickerUtils.showMenu(this, getSupportFragmentManager(), 9 - list.size());
                }
                break;
        }
    }

    /**
     * Flips the shared sync state and shows the matching tick on the first row; only one row is
     * visible for any type, so the shared flag follows whichever row is shown.
     */
    private void showViewMy() {
        if (flag) {
            sync = "true";
            iv_one_ok.setVisibility(View.VISIBLE);
            iv_one_no.setVisibility(View.GONE);
            flag = false;
        } else {
            sync = "false";
            iv_one_ok.setVisibility(View.GONE);
            iv_one_no.setVisibility(View.VISIBLE);
            flag = true;
        }
    }

    /**
     * Same toggle as showViewMy, drawn on the second row's ticks.
     */
    private void showViewHome() {
        if (flag) {
            sync = "true";
            iv_two_no.setVisibility(View.GONE);
            iv_two_ok.setVisibility(View.VISIBLE);
            flag = false;
        } else {
            sync = "false";
            iv_two_no.setVisibility(View.VISIBLE);
            iv_two_ok.setVisibility(View.GONE);
            flag = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data, such as a cancelled pick, are ignored.
        if (data != null) {
            if (requestCode == BAIDU_LOCATION) {
                String address = data.getStringExtra("ADS");
                if (!TextUtils.isEmpty(address)) {
                    tv_address.setText(address);
                }
            } else if (requestCode == MIND_NUM) {
                String num = data.getStringExtra("MIND_NUM");
                tv_num.setText(num);
            } else if (requestCode == IMAGE_PICKER) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                // This reads the picker's result list; a missing list is ignored.
                if (images != null && images.size() > 0) {
                    changeImage(images);
                }
            }
        }
    }

    /**
     * Sends the picker's items two ways: each file is decoded at sample size 16 into a preview
     * bitmap, added only while fewer than nine previews exist, and every file, including any
     * beyond nine, is compressed in the background. Compressed files reach flist only in
     * onSuccess, so publishing straight after picking can find flist still empty.
     */
    private void changeImage(final List<ImageItem> images) {
        List<File> lists = new ArrayList<>();
        for (ImageItem imageItem : images) {
            File file = new File(imageItem.path);
            lists.add(file);
            Bitmap bitmap = BitmapDecoder.decodeSampleBitmap(file.getPath(), 16);
            if (list.size() < 9) {
                list.add(bitmap);
                myImgAdapter.notifyDataSetChanged();
            }
        }
        // Compression writes into the app image directory within the limits set here; an empty
        // result or an error leaves flist unchanged.
        Luban.compress(lists, new File(FileUtils.getImgDir()))
                .setMaxSize(100)
                .setMaxWidth(1920)
                .setMaxHeight(1080)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .putGear(4)
                .launch(new OnMultiCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(List<File> fileList) {
                        if (fileList.size() > 0) {
                            flist.addAll(fileList);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    private void upLoadImage() {
        // More than nine compressed files stops the upload with a toast asking for fewer pictures.
        if (flist.size() > 9) {
            MyToast.show(this, "请选择少于9张图片");
            return;
        }
        // When flist is still empty, nothing is uploaded and sendDynamic is not called, so the
        // progress dialog shown in onClick is closed and the user is asked to try again.
        if (flist.size() == 0) {
            dismissProgressDialog();
            MyToast.show(this, "图片处理中，请稍后再试");
            return;
        }
        if (flist.size() > 0) {
            // All files go in one multipart request under the field name file; the tag lets
            // onDestroy cancel it.
            OkHttpUtils.post("https://www.app-server.example/upload").tag(this).addFileParams("file", flist).execute(new StringCallback() {
                @Override
                public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    try {
                        JSONObject rpJson = new JSONObject(s);
                        String errCode = rpJson.getString("errCode");
                        String errMsg = rpJson.getString("errMsg");
                        if (TextUtils.equals(errCode, "0000")) {
                            JSONArray idArray = rpJson.getJSONArray("attachid");
                            // The url array is read by index against the ids, so the i-th url is
                            // set on the i-th attachment record.
                            JSONArray idArray2 = rpJson.getJSONArray("url");
                            // attachid becomes a comma-joined id list, e.g. ids 11, 12 and 13 give
                            // "11,12,13". It is reset on each successful upload, and so is
                            // attachListBeanList.
                            attachid = "";
                            attachListBeanList.clear();
                            for (int i = 0; i < idArray.length(); i++) {
                                DynamicAttachListBean attachListBean = new DynamicAttachListBean();
                                attachListBean.setAttachmentid(Long.parseLong(idArray.get(i).toString()));
                                if (TextUtils.isEmpty(attachid)) {
                                    attachid = idArray.get(i).toString();
                                } else {
                                    attachid = attachid + "," + idArray.get(i);
                                }
                                attachListBeanList.add(attachListBean);
                            }
                            for (int i = 0; i < idArray2.length(); i++) {
                                attachListBeanList.get(i).setPath(idArray2.get(i).toString());
                            }
                            sendDynamic();
                        } else {
                            dismissProgressDialog();
                            MyToast.show(DynamicAddActivity.this, errMsg);
                        }
                    } catch (JSONException e) {
                        // A reply that is not the expected JSON only logs the stack trace.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                    // A network failure closes the progress dialog, and sendDynamic is not
                    // reached.
                    dismissProgressDialog();
                    super.onError(isFromCache, call, response, e);
                }
            });
        }
    }

    /**
     * Posts the text, attachment ids, location, optional group and sync flag as a JSON body to the
     * endpoint chosen in initsizeData, with the session cookie in a header. On errCode "0000" the
     * whole reply goes to changeLocalDate; otherwise the dialog closes and the server's message is
     * shown.
     */
    private void sendDynamic() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("content", msg);
        params.put("attachIds", attachid);
        params.put("location", location);
        // groupId is sent only when the intent supplied a non-empty one.
        if (!TextUtils.isEmpty(groupId)) {
            params.put("groupId", groupId);
        }
        params.put("sync", sync);
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post(url).tag(this).headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                try {
                    JSONObject rpJson = new JSONObject(s);
                    String errCode = rpJson.getString("errCode");
                    String errMsg = rpJson.getString("errMsg");
                    if (TextUtils.equals(errCode, "0000")) {
                        changeLocalDate(s);
                    } else {
                        dismissProgressDialog();
                        MyToast.show(DynamicAddActivity.this, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                dismissProgressDialog();
                super.onError(isFromCache, call, response, e);
            }
        });
    }

    //本地同步保存
    private void changeLocalDate(String message) {
        // Uses the same type split as initsizeData, so personal posts are stored as self records
        // and all other posts as home records.
        if (TextUtils.equals(type, "0") || TextUtils.equals(type, "3")) {
            changeLocalSelf(message);
        } else {
            changeLocalHome(message);
        }
    }

    /**
     * Returns the new track id to the launcher under DYNAMIC_ADD_BACK with result code 10001,
     * reusing the launching intent as the result data.
     */
    private void goBack(String trackId) {
        intent.putExtra("DYNAMIC_ADD_BACK", trackId);
        setResult(10001, intent);
        finish();
    }

    //local save
    private void changeLocalSelf(String message) {
        // Parses the whole reply as TreakInfo. The server's track supplies the add date and track
        // id, while author, text, location and group come from this activity's state.
        Gson gson = new Gson();
        TreakInfo treakInfo = gson.fromJson(message, TreakInfo.class);
        TreakInfo.TrackBean trackBean = treakInfo.getTrack();
        DynamicSelfBean dynamicBean = new DynamicSelfBean();
        dynamicBean.setMuserid(userId);
        dynamicBean.setUserid(userId);
        dynamicBean.setFullname(fullname);
        dynamicBean.setHeadimg(userImage);
        dynamicBean.setContent(msg);
        dynamicBean.setLocation(location);
        dynamicBean.setGroupid(groupId);
        dynamicBean.setHomeid(homeId);
        dynamicBean.setAdddate(trackBean.getAdddate());
        dynamicBean.setTrackid(trackBean.getTrackid());
        // Pictures are stored after the post record and before the activity finishes, all keyed by
        // the same track id.
        dynamicDao.addOrUpateDynamicMsg(dynamicBean);
        saveLocalImages(dynamicBean.getTrackid() + "");
        goBack(trackBean.getTrackid() + "");
    }

    private void changeLocalHome(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            // The home reply is read only for homeTrackId, so the add date comes from TimeHelper
            // and is left unset when that value is empty.
            String homeTrackId = jsonObject.getString("homeTrackId");
            DynamicHomeBean dynamicHomeBean = new DynamicHomeBean();
            dynamicHomeBean.setMuserid(userId);
            dynamicHomeBean.setUserid(userId);
            dynamicHomeBean.setFullname(fullname);
            dynamicHomeBean.setHeadimg(userImage);
            dynamicHomeBean.setContent(msg);
            dynamicHomeBean.setLocation(location);
            dynamicHomeBean.setHomeid(homeId);
            dynamicHomeBean.setHomename(homeName);
            dynamicHomeBean.setHomeimgUrl(homeImage);
            String time = TimeHelper.getTime();
            if (!TextUtils.isEmpty(time)) {
                dynamicHomeBean.setAdddate(time);
            }
            // Long.parseLong throws on a non-numeric id; the catch below swallows any such
            // exception, so nothing is stored and goBack is not reached.
            dynamicHomeBean.setTrackid(Long.parseLong(homeTrackId));
            dynamicDao.addOrUpateDynamicHomeMsg(dynamicHomeBean);
            saveLocalImages(homeTrackId);
            goBack(homeTrackId);
        } catch (Exception e) {
        }
    }

    /**
     * Each uploaded attachment is stored against the new post. Types "0" and "3" link by trackid
     * and every other type by hometrackid. userId must be numeric, or parseInt throws.
     */
    private void saveLocalImages(String trackId) {
        // An empty list, as for a text-only post, stores nothing.
        if (attachListBeanList != null && attachListBeanList.size() > 0) {
            for (DynamicAttachListBean attachListBean : attachListBeanList) {
                attachListBean.setUserId(Integer.parseInt(userId));
                if (TextUtils.equals(type, "0") || TextUtils.equals(type, "3")) {
                    attachListBean.setTrackid(trackId);
                } else {
                    attachListBean.setHometrackid(trackId);
                }
                dynamicDao.addOrUpateDynamicImagesMsg(attachListBean);
            }
        }
    }

    /**
     * Holds the views of one grid cell: the picture frame with its delete button, and the separate
     * add tile.
     */
    class ViewHolder {
        RelativeLayout rl_img;
        ImageView iv_img_add, iv_img, iv_del;
    }

    /**
     * A single holder field reused by getView; it is reassigned on every call, so it refers only
     * to the cell being bound.
     */
    ViewHolder holder;

    private class MyImgAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One cell per preview plus a trailing add tile, e.g. three pictures give four cells.
            return list == null ? 1 : list.size() + 1;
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
                convertView = View.inflate(DynamicAddActivity.this, R.layout.item_dyc_img_add, null);
                holder = new ViewHolder();
                holder.rl_img = (RelativeLayout) convertView.findViewById(R.id.rl_img);
                holder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
                holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
                holder.iv_img_add = (ImageView) convertView.findViewById(R.id.iv_img_add);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The cell just past the last picture is the add tile; other cells show the picture
            // frame with a placeholder image until the bitmap is set below.
            if (position == list.size()) {
                holder.iv_img_add.setVisibility(View.VISIBLE);
                holder.rl_img.setVisibility(View.GONE);
            } else {
                holder.iv_img_add.setVisibility(View.GONE);
                holder.rl_img.setVisibility(View.VISIBLE);
                holder.iv_img.setImageResource(R.mipmap.dc_man);
            }
            // At nine pictures the add tile is hidden, which leaves the tenth cell blank.
            if (9 == list.size()) {
                holder.iv_img_add.setVisibility(View.GONE);
            }
            if (list.size() > 0) {
                if (position < list.size()) {
                    holder.iv_img.setImageBitmap(list.get(position));
                }
            }
            holder.iv_img_add.setOnClickListener(DynamicAddActivity.this);
            // Delete removes the preview at this position and, when one exists, the compressed
            // file at the same index, then rebinds the grid.
            holder.iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        // Cancels pending upload and post requests tagged with this activity.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
