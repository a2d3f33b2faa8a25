/*
 * Lets the user see their family entry points or, if they have no family yet, walks them through
 * creating one, depending on whether a family id is stored in preferences. Creating a family is a
 * chain of asynchronous steps: a picked image is compressed and uploaded to obtain a URL and an
 * attachment id, a location fix is taken in the background, and confirming sends a create request
 * with these values. On success the new home id is saved to preferences and to a local database.
 * Then a bundled default image is uploaded, and that upload's reply posts a first dynamic, whose
 * reply switches the view to the family items. The fields imagePath, attachid, location and homeId
 * are shared by these callbacks, so each step reads whatever the earlier steps last wrote.
 */
package com.pritelix.im.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.pritelix.im.activity.AboutFactor;
import com.pritelix.im.activity.ChildRecordAllActivity;
import com.pritelix.im.activity.FamilyAlbumActivity;
import com.pritelix.im.activity.FamilyMessageActivity;
import com.pritelix.im.activity.MyHomeActivity;
import com.pritelix.im.activity.R;
import com.pritelix.im.bean.FamilyMemberBean;
import com.pritelix.im.bean.FamilyMessageBean;
import com.pritelix.im.db.FamilyMessageDao;
import com.pritelix.im.utils.ActivityUtils;
import com.pritelix.im.utils.BaiduAddressUtils;
import com.pritelix.im.utils.BitmapUtils;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.DialogUtils;
import com.pritelix.im.utils.FileSizeUtil;
import com.pritelix.im.utils.ImagePickerUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.pritelix.im.widget.CircleImageView;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilySpaceFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout ll_msg;
    private LinearLayout ll_item;
    private RelativeLayout rl_fm_no, rl_fm_ct;
    private Button bt_go_ct, bt_ct;
    private CircleImageView iv_add;
    private RadioButton rb_ok;
    /**
     * Assigned just before a location request starts, so the listener can call onStop on it when
     * the fix arrives.
     */
    private BaiduAddressUtils baiduAddressUtils;
    /**
     * Stays null until the location callback fires; creatFamily turns null, or text containing
     * "null", into an empty string before sending.
     */
    private String location;
    private boolean ifFmy;
    /**
     * homeId is "-1" when no family id is stored, and is replaced by the server-issued id after a
     * successful create.
     */
    private String userId, fullname, homeId;
    private String cookie;
    /**
     * Both are overwritten by every successful upload, including the default-image upload after
     * creation, so sendHomeDynamic sends the default image's attachid.
     */
    private String imagePath;
    private String attachid;
    private TextView tv_book;
    private LinearLayout ll_notice, ll_dmc, ll_record,ll_pic;
    /**
     * Only assigned when no family id is stored, which is the only state in which the create form
     * can be reached; saveLocal depends on it.
     */
    private FamilyMessageDao familyMessageDao;//家庭信息数据库
    private FamilyMessageBean familyMessageBean;
    private FamilyMemberBean familyMemberBean;

    @Override
    protected int getResourceId() {
        return R.layout.fragment_self_family;
    }

    @Override
    protected void initalsieChildView(View view) {
        rl_fm_no = (RelativeLayout) view.findViewById(R.id.rl_fm_no);
        bt_go_ct = (Button) view.findViewById(R.id.bt_go_ct);
        rl_fm_ct = (RelativeLayout) view.findViewById(R.id.rl_fm_ct);
        iv_add = (CircleImageView) view.findViewById(R.id.iv_add);
        bt_ct = (Button) view.findViewById(R.id.bt_ct);
        rb_ok = (RadioButton) view.findViewById(R.id.rb_ok);
        tv_book = (TextView) view.findViewById(R.id.tv_book);
        ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
        ll_notice = (LinearLayout) view.findViewById(R.id.ll_notice);
        ll_dmc = (LinearLayout) view.findViewById(R.id.ll_dmc);
        ll_record = (LinearLayout) view.findViewById(R.id.ll_record);
        ll_pic = (LinearLayout) view.findViewById(R.id.ll_pic);
        ll_msg = (LinearLayout) view.findViewById(R.id.ll_msg);
        bt_go_ct.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        bt_ct.setOnClickListener(this);
        tv_book.setOnClickListener(this);
        ll_notice.setOnClickListener(this);
        ll_dmc.setOnClickListener(this);
        ll_record.setOnClickListener(this);
        ll_pic.setOnClickListener(this);
        ll_msg.setOnClickListener(this);

    }

    @Override
    protected void initaliseData() {
        // Read once here and sent as the cookie header value by every request in this class.
        cookie = PrefUtils.getString(activity, "COOKIE", "");
        userId = PrefUtils.getString(activity, Constants.LOING_USER_ID, "-1");
        fullname = PrefUtils.getString(activity, Constants.LOING_USER_FULLNAME, "");
        homeId = PrefUtils.getString(getActivity(), Constants.FAMILY_ID, "-1");
        // Any stored id other than the default "-1" counts as having a family, so both create
        // panels are hidden and the item list is shown.
        if (!TextUtils.equals(homeId, "-1")) {
            rl_fm_no.setVisibility(View.GONE);
            rl_fm_ct.setVisibility(View.GONE);
            ll_item.setVisibility(View.VISIBLE);
        } else {
            rl_fm_no.setVisibility(View.VISIBLE);
            ll_item.setVisibility(View.GONE);
            familyMessageDao = FamilyMessageDao.getInstance();
            familyMessageBean = new FamilyMessageBean();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_msg:
                ActivityUtils.startActivity(activity, FamilyMessageActivity.class);
                break;
            case R.id.ll_dmc://我的动态
                Intent intent_my = new Intent(activity, MyHomeActivity.class);
                intent_my.putExtra(Constants.DYNAMIC_TYPE, "1");
                intent_my.putExtra(Constants.DYNAMIC_SELF_HOME, "1");
                startActivity(intent_my);
                break;
            case R.id.ll_record: {
                ActivityUtils.startActivity(activity, ChildRecordAllActivity.class);
            }
            break;
            case R.id.ll_pic: {
                ActivityUtils.startActivity(activity, FamilyAlbumActivity.class);
            }
            break;
            case R.id.bt_go_ct:
                // Runtime permission checks exist only from API 23; below that, the permission is
                // granted at install time, so location starts directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    int isGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
                    if (isGranted != PackageManager.PERMISSION_GRANTED) {
                        // When permission is missing, only the request is made and no location is
                        // started on this tap, so location can stay null and is later sent as
                        // empty.
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
                    } else {
                        baiduAddressUtils = BaiduAddressUtils.instance();
                        baiduAddressUtils.localAddress(activity, bdLocationListener);
                    }
                } else {
                    baiduAddressUtils = BaiduAddressUtils.instance();
                    baiduAddressUtils.localAddress(activity, bdLocationListener);
                }
                // The create form is shown whatever the permission outcome, because location is
                // optional for creating a family.
                rl_fm_no.setVisibility(View.GONE);
                rl_fm_ct.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_book:
                Intent intent = new Intent(activity, AboutFactor.class);
                intent.putExtra("ABOUT_NAME", "service");
                startActivity(intent);
                break;
            case R.id.iv_add:
                ImagePickerUtils.showMenuSingle(activity, getFragmentManager());
                break;
            case R.id.bt_ct:
                // imagePath is set only after the chosen image's upload replies with code "0000",
                // so creation is blocked until that reply arrives.
                if (TextUtils.isEmpty(imagePath)) {
                    MyToast.show(activity, "请上传头像");
                    return;
                }
                // rb_ok is the consent check for the service statement opened by tv_book; without
                // it creation is refused.
                if (rb_ok.isChecked()) {
                    DialogUtils.showDialog(activity, "系统 :", "确定创建吗?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs only from the dialog's positive button; the negative button has
                            // no listener and simply closes the dialog.
                            creatFamily();
                        }
                    }, null);
                } else {
                    MyToast.show(activity, "请同意服务声明");
                }
                break;
        }
    }


    /**
     * 图库选择完图片后回调接口
     */
    public void imagePickerResult(Intent data) {
        if (data != null) {
            try {
                String path = "";
                // With an empty result list, path stays empty, so decoding and compression get an
                // empty path. Any exception is caught below, and then nothing is shown or
                // uploaded.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images.size() > 0) {
                    path = images.get(0).path;
                }
                //加载拍照或从图库获取的图片
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                iv_add.setImageBitmap(bitmap);
                // The compressed copy, not the original file, is what gets uploaded, and only if
                // that file exists.
                String newPath = FileSizeUtil.compressBitmap(activity, path, Bitmap.CompressFormat.PNG, 200, 200, true);
                File file = new File(newPath);
                if (file.exists()) {
                    // false means the reply only records imagePath and attachid and posts no
                    // dynamic.
                    upLoadImage(file, false);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the file as multipart field "file1". On errCode "0000" it stores the first entry of
     * the "url" and "attachid" arrays, and when ifDynamic is true it chains sendHomeDynamic. Other
     * codes are only logged, and no onError is overridden, so network failures leave the fields
     * unchanged.
     */
    private void upLoadImage(final File file, final boolean ifDynamic) {
        PostRequest postRequest = OkHttpUtils.post("https://www.homeshare.example/upload").tag(this).params("file1", file);
        postRequest.execute(new StringCallback() {
            @Override
            public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {

            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                try {
                    JSONObject rpJson = new JSONObject(s);
                    String errCode = rpJson.getString("errCode");
                    String errMsg = rpJson.getString("errMsg");
                    if (TextUtils.equals(errCode, "0000")) {
                        JSONArray jsonArray = rpJson.getJSONArray("url");
                        JSONArray jsonArrayId = rpJson.getJSONArray("attachid");
                        // Only index 0 is read; a single file is sent per request, so one entry is
                        // expected.
                        imagePath = jsonArray.get(0).toString();
                        attachid = jsonArrayId.get(0).toString();
                        if (ifDynamic) {
                            sendHomeDynamic();
                        }
                    } else {
                        SDLog.e(errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 百度定位回调
     */
    private BDLocationListener bdLocationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (TextUtils.isEmpty(bdLocation.getBuildingName())) {//如果周围建筑物名字为空，则显示街道
                // String concatenation turns a null city or street into the text "null", for
                // example "null·Main St", which creatFamily later blanks.
                location = bdLocation.getCity() + "·" + bdLocation.getStreet();
            } else {
                location = bdLocation.getCity() + "·" + bdLocation.getBuildingName();
            }
            // Stops updates after the first fix, so location holds a single reading rather than
            // following the device.
            baiduAddressUtils.onStop(bdLocationListener);
        }
    };

    /**
     * 创建家市
     */
    private void creatFamily() {
        // Catches both a missing fix and a fix with a null part embedded by concatenation, sending
        // "" instead.
        if (location == null || location.contains("null")) {
            location = "";
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        // attachid is the chosen image's id here, because the default-image upload only starts
        // after this request succeeds.
        params.put("homeImg", attachid);
        // The home name is the user's full name plus the suffix 家; saveLocal stores the same value
        // locally.
        params.put("homeName", fullname + "家");
        params.put("location", location);
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post("https://www.homeshare.example/api/10041001").tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {

            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                try {
                    JSONObject rpJson = new JSONObject(s);
                    String errCode = rpJson.getString("errCode");
                    String errMsg = rpJson.getString("errMsg");
                    if (TextUtils.equals(errCode, "0000")) {
                        // homeId must be assigned before saveLocal starts its thread, because that
                        // thread parses it into the stored beans.
                        homeId = rpJson.getString("homeId");
                        saveLocal();//保存家市建立信息
                        //本地存id做判断
                        PrefUtils.setString(activity, Constants.FAMILY_ID, homeId);
                        PrefUtils.setBoolean(activity, Constants.FAMILY_IF_CREAT, true);
                        PrefUtils.setBoolean(activity, Constants.FAMILY_IF_HZ, true);
                        //上传默认图片后发布动态
                        File file = BitmapUtils.getFromAssets(activity, "default_home.png");
                        if (file != null) {
                            // true makes the upload reply call sendHomeDynamic, which in turn
                            // switches the view once it gets a response.
                            upLoadImage(file, true);
                        }
                    } else {
                        MyToast.show(activity, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * 保存家市信息
     */
    private void saveLocal() {
        // The database writes run off the UI thread and read the shared fields when the thread
        // runs, not when it is started. Integer.parseInt requires homeId and userId to be decimal
        // integers; a non-numeric value throws on this thread, and nothing here catches it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //初始化家市信息bean
                familyMessageBean = new FamilyMessageBean();
                familyMessageBean.setAllowadminid(1);
                familyMessageBean.setAllowhomeid(1);
                familyMessageBean.setHomeid(Integer.parseInt(homeId));//家市id
                familyMessageBean.setHomeimgUrl(imagePath);
                familyMessageBean.setHomename(fullname + "家");
                familyMessageBean.setLocation(location);
                familyMessageBean.setUserid(Integer.parseInt(userId));
                // The family record is written before the member record; both go through the same
                // DAO instance.
                familyMessageDao.addOrUpateFamilyMsg(familyMessageBean);
                //初始化家市成员信息bean
                familyMemberBean = new FamilyMemberBean();
                familyMemberBean.setUserid(Integer.parseInt(userId));
                familyMemberBean.setHomeid(Integer.parseInt(homeId));
                familyMemberBean.setFullname(fullname);
                // The member's head image is the user's current stored image path, empty if none
                // is stored.
                String path = PrefUtils.getString(activity, Constants.USER_IMAGE, "");
                familyMemberBean.setHeadimg(path);//用自己现在的头像
                familyMemberBean.setHouseholder(1);//房长
                familyMemberBean.setIdentity("我");
                familyMessageDao.addOrUpateFamilyMember(familyMemberBean);
            }
        }).start();
    }

    /**
     * 往家市发布一个动态
     */
    private void sendHomeDynamic() {
        // Posts a fixed greeting with the default image's attachid and the current location;
        // "sync" is sent as the string "false", since every map value is a String.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("content", "我在非特创建了家庭,一起来分享你的家庭动态吧");
        params.put("attachIds", attachid);
        params.put("location", location);
        params.put("sync", "false");
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post("https://www.homeshare.example/api/10031008").tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString()).execute(new StringCallback() {

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                // The view switches on any response that reaches onResponse, whatever its errCode,
                // because the body is not parsed.
                rl_fm_ct.setVisibility(View.GONE);
                ll_item.setVisibility(View.VISIBLE);
            }
        });
    }
}
