/*
 * Shows the profile of another family, looked up by the id passed in the HOMEID extra, and lets
 * the user send that family a family-friend request. After the layout is set, initsizeChildView
 * binds the views and opens a progress dialog. initsizeData then reads the extra and calls
 * getHomeMsg, whose callbacks fill the header, name, id, address and avatar, or reveal the fl_no
 * failure layout. Those callbacks also close the progress dialog. The bt_ok button calls
 * addHomeFriend, which posts the current family's homeId with friendId. On success it shows a
 * dialog for one second and then closes the screen.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelix.im.utils.BitmapUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.widget.CircleImageView;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.BitmapCallback;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//家庭无交集资料
public class FamilyNoFriendMsgActivity extends BaseActivity {

    /**
     * Both back buttons are routed to the same finish() branch in onClick, so either one closes
     * the screen.
     */
    private ImageButton ib_up, ib_up_no;            //返回
    private ImageView iv_img;                       //背景
    private CircleImageView cv_img;                 //头像
    private TextView tv_name, tv_address, tv_id;    //名字，地址，id
    private TextView tv_title, tv_idy;              //标题，身份
    private Button bt_ok;                           //添加按钮
    private FrameLayout fl_no;                      //无交集加载失败布局

    /**
     * Holds the HOMEID extra, which is sent as the search term, until a successful lookup
     * overwrites it with the homeid the server returns; addHomeFriend sends whichever value is
     * current.
     */
    private String friendId;                        //对方家庭的Id
    /**
     * These are filled only from a successful lookup; location stays null when the response has no
     * location key.
     */
    private String imagePath, homeName, location;   //图片地址，名字,地址
    private Intent intent;


    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fmy_fd_no);
    }

    @Override
    protected void initsizeChildView() {

        ib_up = (ImageButton) findViewById(R.id.ib_up);
        ib_up_no = (ImageButton) findViewById(R.id.ib_up_no);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        cv_img = (CircleImageView) findViewById(R.id.cv_img);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_id = (TextView) findViewById(R.id.tv_id);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_idy = (TextView) findViewById(R.id.tv_idy);
        bt_ok = (Button) findViewById(R.id.bt_ok);
        fl_no = (FrameLayout) findViewById(R.id.fl_no);

        ib_up.setOnClickListener(this);
        ib_up_no.setOnClickListener(this);
        tv_idy.setOnClickListener(this);
        bt_ok.setOnClickListener(this);

        // The dialog opened here stays up until a callback in getHomeMsg dismisses it.
        showProgressDialog("", "加载数据中...");
    }

    @Override
    protected void initsizeData() {

        intent = getIntent();
        // If the extra is absent, friendId is null and goes into the search body as is.
        friendId = intent.getStringExtra("HOMEID");
        getHomeMsg();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_up:
            case R.id.ib_up_no:
                finish();
                break;
            case R.id.tv_idy:
                // Shows homeId, the current family's id inherited from BaseActivity, not the
                // viewed family's id.
                MyToast.show(this,"身份"+homeId);
                break;
            case R.id.bt_ok:
                addHomeFriend();
                break;
        }
    }

    //  获取HomeMsg
    private void getHomeMsg() {

        // The body holds a single key, e.g. {"search":"123"} when the extra is "123".
        HashMap<String, String> params = new HashMap<>();
        params.put("search", friendId);
        JSONObject jsonObject = new JSONObject(params);

        // The request is tagged with the activity so that cancelTag in onDestroy drops it; the
        // cookie value is the inherited cookie field.
        OkHttpUtils
                .post("https://www.family-home.example/api/10041005")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            // A plain substring test runs before any parsing: a body with no
                            // "homeid" text anywhere, e.g. {"errCode":"0000","homes":[]}, is
                            // treated as no match and shows fl_no.
                            if (!s.contains("homeid")){
                                fl_no.setVisibility(View.VISIBLE);
                                dismissProgressDialog();
                            }else {
                                JSONObject rpJson = new JSONObject(s);
                                String errCode = rpJson.getString("errCode");
                                // Only errCode "0000" counts as success; any other code also shows
                                // fl_no.
                                if (TextUtils.equals(errCode, "0000")) {
                                    JSONArray jsonArray = rpJson.getJSONArray("homes");
                                    // Only the first entry of homes is used; getString yields the
                                    // entry's JSON text, which is parsed again as an object.
                                    String msg = jsonArray.getString(0);
                                    JSONObject jsons = new JSONObject(msg);

                                    //id，头像，名字赋值
                                    friendId = jsons.getString("homeid");
                                    tv_id.setText("家庭ID : "+friendId);

                                    imagePath = jsons.getString("homeimg");

                                    // With no image the dialog closes at once. Otherwise it stays
                                    // until the image callback below runs, while the name and
                                    // address are set right after the image request starts.
                                    if (!TextUtils.isEmpty(imagePath)) {

                                        OkHttpUtils.get(imagePath)
                                                .tag(this)                       // 请求的 tag, 主要用于取消对应的请求
                                                .execute(new BitmapCallback() {
                                                    @Override
                                                    public void onResponse(boolean isFromCache, Bitmap bitmap, Request request, @Nullable Response response) {

                                                        // The same downloaded bitmap is used twice: sharp in
                                                        // the round avatar and blurred as the header
                                                        // background.
                                                        cv_img.setImageBitmap(bitmap);

                                                        Bitmap bigImage = BitmapUtils.blurBitmap(bitmap, FamilyNoFriendMsgActivity.this);
                                                        iv_img.setImageBitmap(bigImage);

                                                        dismissProgressDialog();
                                                    }

                                                    @Override
                                                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                                                        dismissProgressDialog();
                                                    }
                                                });
                                    } else {
                                        dismissProgressDialog();
                                    }

                                    // getString throws JSONException if homename is missing, which
                                    // lands in the catch below.
                                    homeName = jsons.getString("homename");
                                    tv_name.setText(homeName);
                                    tv_title.setText(homeName + "的家庭资料");
                                    // The quoted-key test keeps getString from throwing when
                                    // location is absent; an empty location leaves tv_address with
                                    // its layout text.
                                    if (s.contains("\"location\"")){
                                        location = jsons.getString("location");
                                        if (!TextUtils.isEmpty(location)){
                                            tv_address.setText("地址 : " + location);
                                        }
                                    }

                                } else {
                                    dismissProgressDialog();
                                    fl_no.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                                // Malformed JSON or a missing key only closes the dialog; fl_no
                                // stays hidden.
                                dismissProgressDialog();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // A network error closes the dialog without showing fl_no.
                        dismissProgressDialog();
                    }
                });
    }

    //  添加成为家庭好友
    private void addHomeFriend() {
        // The request carries three ids: the inherited homeId of the current family, friendId from
        // the lookup, and the inherited userId.
        HashMap<String, String> params = new HashMap<>();
        params.put("homeId", homeId);
        params.put("friendId", friendId);
        params.put("userId", userId);
        JSONObject jsonObject = new JSONObject(params);

        OkHttpUtils
                .post("https://www.family-home.example/api/10041010")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            // Any errCode other than "0000" gets no feedback, and no onError is
                            // overridden here, so a failed request also leaves the screen
                            // unchanged.
                            if (TextUtils.equals(errCode,"0000")){
                                showDialog2("","添加完成");

                                //一秒后关闭弹框
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // After the success dialog has shown for 1000 ms on a
                                            // background thread, it is dismissed and the screen
                                            // finishes.
                                            Thread.sleep(1000);
                                            dismissDialog();
                                            finish();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancels every request tagged with this activity before the base teardown runs.
        OkHttpUtils.getInstance().cancelTag(this); //取消该请求
        super.onDestroy();
    }
}
