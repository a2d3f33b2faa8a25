/*
 * Lets a user send feedback or, when started in complaint mode, a complaint with picture evidence.
 * Picked images are compressed and kept twice: as files for upload and as small bitmaps that the
 * grid adapter shows as thumbnails, followed by an add cell. Pressing send uploads the files
 * first, joins the returned attachment ids and urls into comma-separated strings, and passes them
 * to uploadSugges. uploadSugges posts either a complaint or a suggestion, depending on the launch
 * extra. The mode extra, the text read at click time and the two image lists are state shared
 * across these steps.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pritelix.im.apimodule.FileRequestManager;
import com.pritelix.im.manager.LoginManager;
import com.pritelix.im.utils.BitmapDecoder;
import com.pritelix.im.utils.FileUtils;
import com.pritelix.im.utils.ImagePickerUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.SDLog;
import com.pritelix.im.widget.DynamicGridView;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpAnswerActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.gv_list)
    DynamicGridView dynamicGridView;

    private ImageButton ib_up;
    private LinearLayout ll_help;

    private EditText tv_content, tv_num;
    private Button bt_send;

    /**
     * Created in initsizeChildView. The compress callback calls notifyDataSetChanged on it, so it
     * must exist before any image comes back from the picker.
     */
    private MyImgAdapter adapter;
    /**
     * Trimmed text of the two input fields, captured on each send click and checked in sendMsg.
     */
    private String suggest, contactway;

    /**
     * Launch extra that selects complaint mode; when it is null the screen stays in suggestion
     * mode.
     */
    private String stringExtra;
    /**
     * User being complained about, taken from the launch extras; complaidUser posts nothing
     * without it.
     */
    private String complaidId;
    /**
     * Compressed image files waiting for upload. It stays null until the first pick, and a null
     * value makes sendUploadImage skip the upload.
     */
    private List<File> files;

    @Bind(R.id.tv_sv)
    TextView txtname;
    @Bind(R.id.txtTitle)
    TextView txtTitlt;
    private String ids;

    /**
     * Decoded thumbnails shown by the grid, capped at 9 by the compress callback. Its size also
     * decides which position holds the add cell.
     */
    private List<Bitmap> list = new ArrayList<>();

    /**
     * Attachment id that upLoadImage takes from the first id of a successful reply.
     */
    private String attach;
    private String urls;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned intent is handled whatever the request or result code; uploadPhoto ignores
        // a null or empty list.
        if (data != null) {
            // Unchecked cast: the picker is expected to return an ArrayList of ImageItem under
            // "extra_result_items"; a missing extra is skipped here.
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (images != null && images.size() > 0) {
                String path = images.get(0).path;
            }
            uploadPhoto(images);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Compresses each picked image into the image directory with the limits below. Each success,
     * reported through the listener, records the file and a thumbnail.
     */
    private void uploadPhoto(final List<ImageItem> images) {
        if (images != null && images.size() != 0) {
            // Each new pick adds to the one upload list, as the thumbnail list grows, so every
            // image the grid shows is sent.
            if (files == null) {
                files = new ArrayList<>();
            }
            for (int i = 0; i < images.size(); i++) {
                Luban.compress(new File(images.get(i).path), new File(FileUtils.getImgDir()))
                        .setMaxSize(300)
                        .setMaxWidth(1920)
                        .setMaxHeight(1080)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .putGear(4)
                        .launch(new OnCompressListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {
                                // Only an existing output file is kept. Failures go to the empty
                                // onError and are dropped, so that image is neither sent nor
                                // shown.
                                if (file.exists()) {
                                    files.add(file);
                                    // The thumbnail is decoded at a reduced sample size from the
                                    // compressed file; the full file is what gets uploaded.
                                    Bitmap b = BitmapDecoder.decodeSampleBitmap(file.getPath(), 8);
                                    // Only 9 thumbnails are kept, but every successful file is
                                    // added to files above, so a tenth image is uploaded without
                                    // being shown.
                                    if (list.size() < 9) {
                                        list.add(b);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                            }
                        });
            }
        }
    }

    /**
     * Send entry point. With no picked images files is null and the text goes without attachments.
     */
    public void sendUploadImage() {
        if (files != null) {
            // Uploads all collected files in one request using the login cookie; the reply handler
            // then runs the submission step.
            FileRequestManager.uploadFiles(files,LoginManager.getLoginCookie(), new StringCallback() {
                @Override
                public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    try {
                        // getString throws when errCode or errMsg is absent. Any parse error lands
                        // in the catch below and shows the same failure toast.
                        JSONObject rpJson = new JSONObject(s);
                        String errCode = rpJson.getString("errCode");
                        String errMsg = rpJson.getString("errMsg");
                        if (TextUtils.equals(errCode, "0000")) {
                            JSONArray jsonArrayId = rpJson.getJSONArray("attachid");
                            JSONArray jsonArrayUrl = rpJson.getJSONArray("url");
                            // Both joins start from the fields of the same names. When those
                            // fields are null, the result holds only this reply's values: attachid
                            // [12, 34] gives "12,34".
                            String ids = getIds(HelpAnswerActivity.this.ids, jsonArrayId);
                            String urls = getIds(HelpAnswerActivity.this.urls, jsonArrayUrl);
                            SDLog.e("IDS：" + ids.toString() +"  urls: " + urls);
                            // Only a "0000" reply with uploaded files leads to submission; any
                            // other reply shows that the send failed.
                            uploadSugges(ids,urls);
                        } else {
                            MyToast.show(HelpAnswerActivity.this, "发送失败");
                        }
                    } catch (Exception e) {
                        MyToast.show(HelpAnswerActivity.this, "发送失败");
                    }
                }
            });
        } else {
            uploadSugges(null, null);
        }
    }

    /**
     * Appends each element of jsonArray, as text, to the comma-separated list in ids and returns
     * the result. For example, ids "5" with array [12, 34] gives "5,12,34", and a null or empty
     * ids with the same array gives "12,34". A null or empty array, or any exception while reading
     * it, returns null rather than ids unchanged.
     */
    public String getIds(String ids, JSONArray jsonArray) {
        String str = null;
        try {
            if (jsonArray != null && jsonArray.length() > 0) {
                str = ids;
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (TextUtils.isEmpty(str)) {
                        str = jsonArray.get(i).toString();
                    } else {
                        str += "," + jsonArray.get(i).toString();
                    }
                }
                return str;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 上传图片
     */
    private void upLoadImage(String path) {

        // Posts one file under the form field "file1". On a "0000" reply it keeps only the first
        // returned attachment id in attach; other codes are logged and JSON errors are printed.
        File file  = new File(path);
        try {
            // A missing file stops the method before any request is made; an exception from the
            // check is only printed, and the upload still goes ahead.
            if (!file.exists()){
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpUtils.post("https://service.example/upload")
                .tag(this)
                .params("file1",file)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            String errMsg = rpJson.getString("errMsg");
                            if(TextUtils.equals(errCode,"0000")){
                                JSONArray jsonArrayId = rpJson.getJSONArray("attachid");
                                attach = jsonArrayId.get(0).toString();
                            }else{
                                SDLog.e(errMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        // The layout must be set before binding, because binding looks up the annotated views in
        // the inflated content.
        setContentView(R.layout.activity_help_answer);
        ButterKnife.bind(this);
    }

    @Override
    protected void initsizeChildView() {
        // These views are looked up by hand rather than bound. The back, help and send clicks all
        // go to onClick.
        ib_up = (ImageButton) findViewById(R.id.ib_up);
        ll_help = (LinearLayout) findViewById(R.id.ll_help);
        tv_content = (EditText) findViewById(R.id.tv_content);
        tv_num = (EditText) findViewById(R.id.tv_num);
        bt_send = (Button) findViewById(R.id.bt_send);
        ib_up.setOnClickListener(this);
        ll_help.setOnClickListener(this);
        bt_send.setOnClickListener(this);

        stringExtra = getIntent().getStringExtra("answser_event");
        complaidId = getIntent().getStringExtra("put_userid");
        // Complaint mode hides the text inputs; it is entered when the constant
        // "answser_event_value" ends with the extra. uploadSugges makes its own equals check when
        // sending.
        if (stringExtra != null && "answser_event_value".endsWith(stringExtra)) {
            setGone();
        }
        // Relies on dynamicGridView having been bound in initsizeContentView; the adapter reads
        // the shared thumbnail list directly.
        adapter = new MyImgAdapter();
        dynamicGridView.setAdapter(adapter);
    }

    // 投诉
    public void setGone() {
        // The suggestion and contact fields are hidden because complaidUser sends only pictures
        // and the respondent id, never their text.
        tv_content.setVisibility(View.GONE);
        tv_num.setVisibility(View.GONE);
        txtname.setText("图片证据");
        txtTitlt.setText("投诉");
    }

    @Override
    protected void initsizeData() {

    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_up:
                finish();
                break;
            case R.id.bt_send:
                // Text is read at click time so that sendMsg validates what is on screen when send
                // is pressed.
                suggest = tv_content.getText().toString().trim();
                contactway = tv_num.getText().toString().trim();
                sendUploadImage();
                break;
            case R.id.ll_help://帮助事件
                Intent intent = new Intent(HelpAnswerActivity.this, AboutFactor.class);
                intent.putExtra("ABOUT_NAME", "help");
                startActivity(intent);
                break;
            // iv_img_add lives in the grid's add cell. The adapter sets this activity as that
            // view's listener, which is how this case is reached.
            case R.id.iv_img_add:
                ImagePickerUtils.showMenuSingle(this,getSupportFragmentManager());
                break;
        }
    }

    /**
     * Routes the upload result. Complaint mode needs both ids and urls, while the suggestion path
     * passes only ids, as the attach value, and drops urls.
     */
    public void uploadSugges(String ids,String urls) {
        if (stringExtra != null && "answser_event_value".equals(stringExtra)) {
            complaidUser(ids,urls);
        } else {
            sendMsg(ids);
        }
    }

    public void complaidUser(String ids,String urls) {
        // Without uploaded pictures or a respondent id, the complaint is dropped silently with no
        // toast.
        if (TextUtils.isEmpty(ids) || TextUtils.isEmpty(urls) || TextUtils.isEmpty(complaidId)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", LoginManager.getLoginUserId());
        params.put("respondentId", complaidId);
        params.put("type", "1");
        params.put("picvidence", ids);
        params.put("picvidenceurl", urls);

        final JSONObject jsonObject = new JSONObject(params);
        // Posts the JSON body with a cookie header built from the inherited cookie value.
        OkHttpUtils.post("https://service.example/api/10011028")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            if (TextUtils.equals(errCode, "0000")) {
                                showDialog2("", "发送成功");
                                // A new thread waits one second so the success dialog stays
                                // visible, then dismisses it and closes the screen.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(1000);
                                            dismissDialog();
                                            finish();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            } else {
                                MyToast.show(HelpAnswerActivity.this, "发送失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void sendMsg(String attach) {
        // Both the suggestion and the contact way are required; if either is empty the user is
        // asked to fill them in and nothing is sent.
        if (TextUtils.isEmpty(suggest) || TextUtils.isEmpty(contactway)) {
            MyToast.show(this, "请填写建议或者联系方式");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", LoginManager.getLoginUserId());
        params.put("contactway", contactway);
        params.put("suggest", suggest);
        // Attachments are optional here: a null or empty id list sends the suggestion without an
        // attach field.
        if (!TextUtils.isEmpty(attach)) {
            params.put("attach", attach);
        }
        final JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post("https://service.example/api/10071003")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            if (TextUtils.equals(errCode, "0000")) {
                                showDialog2("", "发送成功");
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(1000);
                                            dismissDialog();
                                            finish();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            } else {
                                MyToast.show(HelpAnswerActivity.this, "发送失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Feeds the grid from the shared thumbnail list and adds one add cell after the thumbnails.
     */
    private class MyImgAdapter extends BaseAdapter {

        /**
         * Scratch reference for the cell being built; each cell keeps its own holder as its tag.
         */
        private ViewHolder holder;

        @Override
        public int getCount() {
            // One extra slot is kept for the add cell. With 2 thumbnails there are 3 cells:
            // positions 0 and 1 show images and position 2 shows the add button.
            return list == null ? 1 : list.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The grid does not use items or ids here; cells are built from list by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(HelpAnswerActivity.this, R.layout.item_dyc_img_add, null);
                holder = new ViewHolder();
                holder.rl_img = (RelativeLayout) convertView.findViewById(R.id.rl_img);
                holder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
                holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
                holder.iv_img_add = (ImageView) convertView.findViewById(R.id.iv_img_add);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The cell at position list.size() is the add cell; every other position shows the
            // thumbnail at that index.
            if (position == list.size()) {
                holder.iv_img_add.setVisibility(View.VISIBLE);
                holder.rl_img.setVisibility(View.GONE);
            } else {
                holder.iv_img_add.setVisibility(View.GONE);
                holder.rl_img.setVisibility(View.VISIBLE);
                // A placeholder is set first and then replaced below by the thumbnail whenever
                // position falls inside list.
                holder.iv_img.setImageResource(R.mipmap.dc_man);
            }
            // At 9 thumbnails the add cell still counts as a slot, but its button is hidden, so no
            // more images can be picked.
            if (9 == list.size()) {
                holder.iv_img_add.setVisibility(View.GONE);
            }
            if (list.size() > 0 && position < list.size()) {
                holder.iv_img.setImageBitmap(list.get(position));
            }
            holder.iv_img_add.setOnClickListener(HelpAnswerActivity.this);
            // The delete click removes the thumbnail at the position captured when this cell was
            // drawn, then redraws the grid.
            holder.iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.remove(position);
                    MyImgAdapter.this.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the four child views of a grid cell, stored as the cell's tag so they are not looked
     * up again.
     */
    class ViewHolder {
        ImageView iv_img_add, iv_img, iv_del;
        RelativeLayout rl_img;
    }

}
