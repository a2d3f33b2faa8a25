/*
 * Shows the logged-in user's profile page. The id and name come from preferences at first. On each
 * resume the avatar, sex icon, signature and name are reloaded from the local user table, and a
 * red dot appears when a version-update flag is set. onResume queries the stored UserBean and
 * posts to the main-thread handler, which copies it into the shared fields imagePath, sex, sign
 * and fullname and calls showLocalMsg. getUserMsg posts the user id to a server, and saveMsg turns
 * a successful reply into a view refresh plus writes to the user and contact tables.
 */
package com.pritelix.im.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritelix.im.activity.FamilyRelationDiagramActivity;
import com.pritelix.im.activity.ImagePagerActivity;
import com.pritelix.im.activity.MyHomeActivity;
import com.pritelix.im.activity.R;
import com.pritelix.im.activity.SelfHidActivity;
import com.pritelix.im.activity.SelfMsgActivity;
import com.pritelix.im.activity.SelfSetActivity;
import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.UserBean;
import com.pritelix.im.bean.UserSelfInfo;
import com.pritelix.im.db.UserDao;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.utils.ActivityUtils;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.ImageUtils;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.ViewUtils;
import com.pritelix.im.widget.CircleImageView;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息fragment
 */
public class SelfMsgFragment extends BaseFragment implements View.OnClickListener {

    private ImageView iv_big_img, iv_man, iv_woman, iv_no, iv_msg, iv_fmy, iv_dmc,iv_point;
    private CircleImageView cv_img;
    private TextView tv_id, tv_name, tv_des, tv_hide;
    private Context mContext;

    private UserDao userDao;

    /**
     * Profile values shared by the handler, saveMsg and showLocalMsg; sex holds a number as text,
     * such as "1" or "0", for showSex.
     */
    private String sex, sign, userId, fullname, imagePath;

    private String cookie;
    private LinearLayout ll_set;

    private UserBean lUserBean;
    private UserSelfInfo userSelfInfo;
    //为true有版本更新
    private boolean version_update = false;
    private boolean ifFmy;
    //本地的个人信息
    private UserBean userBean;

    @Override
    protected int getResourceId() {
        return R.layout.fragment_self_msg_new;
    }

    /**
     * Each view is found by id, and this fragment becomes the click listener for six of them;
     * onClick then dispatches by view id.
     */
    @Override
    protected void initalsieChildView(View view) {
        iv_big_img = (ImageView) view.findViewById(R.id.iv_big_img);
        cv_img = (CircleImageView) view.findViewById(R.id.cv_img);
        tv_id = (TextView) view.findViewById(R.id.tv_id);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_des = (TextView) view.findViewById(R.id.tv_des);
        iv_man = (ImageView) view.findViewById(R.id.iv_man);
        iv_woman = (ImageView) view.findViewById(R.id.iv_woman);
        iv_no = (ImageView) view.findViewById(R.id.iv_no);
        iv_msg = (ImageView) view.findViewById(R.id.iv_msg);
        iv_fmy = (ImageView) view.findViewById(R.id.iv_fmy);
        iv_dmc = (ImageView) view.findViewById(R.id.iv_dmc);
        tv_hide = (TextView) view.findViewById(R.id.tv_hide);
        ll_set = (LinearLayout) view.findViewById(R.id.ll_set);
        iv_point = (ImageView) view.findViewById(R.id.iv_point);

        iv_msg.setOnClickListener(this);
        iv_fmy.setOnClickListener(this);
        iv_dmc.setOnClickListener(this);
        tv_hide.setOnClickListener(this);
        ll_set.setOnClickListener(this);
        cv_img.setOnClickListener(this);
    }

    @Override
    protected void initaliseData() {
        mContext = getActivity();
        userDao = UserDao.getInstance();

        cookie = PrefUtils.getString(mContext, "COOKIE", "");
        // When no login id is stored, userId falls back to "-1". That value is shown in tv_id and
        // later used for the local user lookup.
        userId = PrefUtils.getString(mContext, Constants.LOING_USER_ID, "-1");
        fullname = PrefUtils.getString(mContext, Constants.LOING_USER_FULLNAME, "");

        tv_id.setText("非特ID : " + userId);
        tv_name.setText(fullname);
    }

    private void showImage(String url) {
        // The URL is first passed through ImageUtils.getCompreImgUrl, and Glide then loads the
        // result into the round avatar view.
        GlideUtils.getNormalWithCache2(getActivity(), ImageUtils.getCompreImgUrl(url), cv_img);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Switching a fragment with hide/show does not call onResume, so the header background is
        // refreshed here when the page becomes visible again.
        if (!hidden) {
            iv_big_img.setBackground(ViewUtils.changeImages(getActivity()));
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        iv_big_img.setBackground(ViewUtils.changeImages(getActivity()));
        lUserBean = new UserBean();
        // The UserBean created on the line above is replaced at once. The query may return null
        // when no row exists for userId, and then the preference values stay on screen.
        lUserBean = userDao.queryUserById(userId);
        if (lUserBean != null) {
            // Rendering goes through the handler, which reads lUserBean; the message's what value
            // is not checked.
            handler.sendEmptyMessage(0);
        }

        //判断是否有版本更新如有显示红点
        version_update = PrefUtils.getBoolean(mContext,"VERSION_UPDATE",false);
        // VERSION_UPDATE defaults to false, so the dot stays hidden until that flag has been
        // written as true.
        if (version_update){
            iv_point.setVisibility(View.VISIBLE);
        }else {
            iv_point.setVisibility(View.GONE);
        }

        super.onResume();
    }

    /**
     * Created together with the fragment on the main thread, so handleMessage runs there and may
     * touch views. It relies on lUserBean being non-null, which onResume checks before sending.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            imagePath = lUserBean.getHeadimgUrl();
            // Appending "" turns the stored sex into text, for example 1 becomes "1", which is the
            // form showSex compares.
            sex = lUserBean.getSex() + "";
            sign = lUserBean.getSignature();
            String sorname = lUserBean.getSurname();
            String name = lUserBean.getName();
            // Missing name parts become empty strings, so surname "Wang" with a null name gives
            // "Wang" and not "Wangnull".
            if (TextUtils.isEmpty(sorname)) {
                sorname = "";
            }
            if (TextUtils.isEmpty(name)) {
                name = "";
            }
            fullname = sorname + name;
            showLocalMsg();
        }
    };

    @Override
    public void onAttach(Context context) {
        // Keeps the attach context, which imageBrower and the preference calls use through
        // mContext.
        mContext = context;

        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.cv_img:
                // The viewer opens only when an avatar URL is known; the URL is wrapped in a
                // one-element array and shown from index 0.
                if (!TextUtils.isEmpty(imagePath)) {
                    imageBrower(0, new String[]{imagePath}, userId);
                }
                break;
            case R.id.ll_set:
                ActivityUtils.startActivity(getActivity(), SelfSetActivity.class);
                break;
            case R.id.iv_msg:

                ActivityUtils.startActivity(getActivity(), SelfMsgActivity.class);
                break;
            case R.id.iv_fmy:
                intent = new Intent(getActivity(), FamilyRelationDiagramActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_dmc:
                intent = new Intent(getActivity(), MyHomeActivity.class);
                intent.putExtra(Constants.DYNAMIC_TYPE, "1");
                intent.putExtra(Constants.DYNAMIC_SELF_HOME, "0");
                startActivity(intent);
                break;
            case R.id.tv_hide:
                ActivityUtils.startActivity(getActivity(), SelfHidActivity.class);
                break;
        }
    }


    /**
     * 获取个人信息
     */
    private void getUserMsg() {
        HashMap<String, String> map = new HashMap<>();
        // The body is a JSON object with a single key, e.g. {"search":"123"} for user id 123.
        map.put("search", userId);
        JSONObject params = new JSONObject(map);
        // Tagging the request with this lets onDestroy cancel it; the stored cookie value is sent
        // inside the cookie header.
        OkHttpUtils
                .post("https://www.sample-host.example/api/10011008")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(params.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            // A reply without errCode, or one that is not valid JSON, throws
                            // JSONException and is only logged. Only errCode "0000" passes the raw
                            // reply string on to saveMsg.
                            JSONObject jsonObject = new JSONObject(s);
                            String errCode = jsonObject.getString("errCode");
                            if (TextUtils.equals(errCode, "0000")) {
                                saveMsg(s);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    private void saveMsg(String s) {
        // An empty reply stops here. Otherwise Gson maps the whole reply onto UserSelfInfo, and
        // the instance created just before is replaced.
        if (TextUtils.isEmpty(s)){
            return;
        }
        //解析json
        Gson gson = new Gson();
        userSelfInfo = new UserSelfInfo();
        userSelfInfo = gson.fromJson(s, UserSelfInfo.class);
        if (userSelfInfo!=null) {
            List<UserSelfInfo.UsersBean> users = userSelfInfo.getUsers();
            //保存头像和个人信息
            if (users.size() > 0 && TextUtils.equals(users.get(0).getUserid() + "", userId)) {
                imagePath = users.get(0).getHeadimgUrl();
                // The avatar URL is also kept in preferences under USER_IMAGE.
                PrefUtils.setString(mContext, Constants.USER_IMAGE, imagePath);
                sex = users.get(0).getSex() + "";
                sign = users.get(0).getSignature();
                // The screen is refreshed before anything is stored; fullname is not updated by
                // this path.
                showLocalMsg();

                userBean = new UserBean();
                // The user row copies the first user's fields and is keyed by the login id parsed
                // as an int.
                userBean.setUserid(Integer.parseInt(userId));
                userBean.setHeadimgUrl(imagePath);
                userBean.setHeadimg(users.get(0).getHeadimg());
                userBean.setTelnum(users.get(0).getTelnum());
                userBean.setSex(users.get(0).getSex());
                userBean.setSignature(sign);
                userBean.setUsername(users.get(0).getUsername());
                userBean.setName(users.get(0).getName());
                userBean.setSurname(users.get(0).getSurname());
                userBean.setArea(users.get(0).getArea());
                userBean.setStyled(users.get(0).getStyled());
                userBean.setBirthday(users.get(0).getBirthday());
                // This is the same table onResume reads from, so the next resume shows these
                // values even without a new request.
                userDao.addOrUpateUserMsg(userBean);

                //保存到联系人里面
                UserSelfInfo.UsersBean usersBean = users.get(0);
                // A smaller copy goes to the contact table: id, signature, avatar URL, area,
                // surname and name.
                ContactBean bean = new ContactBean();
                bean.setUserid(usersBean.getUserid());
                bean.setSignature(usersBean.getSignature());
                bean.setHeadimgUrl(usersBean.getHeadimgUrl());
                bean.setArea(usersBean.getArea());
                bean.setSurname(usersBean.getSurname());
                bean.setName(usersBean.getName());

                ContactDao contactDao = ContactDao.getInstance();
                contactDao.addOrUpate(bean);
            }
        }
    }

    /**
     * 显示个人的本地个人信息
     */
    private void showLocalMsg() {
        showImage(imagePath);
        showSex();
        tv_des.setText(sign);
        // A name that is empty or contains "null", such as "nullnull", is replaced by the user id.
        if (!TextUtils.isEmpty(fullname) && !fullname.contains("null")) {
            tv_name.setText(fullname);
        } else {
            tv_name.setText(userId);
        }
    }

    private void showSex() {
        // "1" shows the man icon and "0" the woman icon; any other text shows the neutral icon,
        // and the other two are always set to GONE.
        if ("1".equals(sex)) {
            iv_man.setVisibility(View.VISIBLE);
            iv_woman.setVisibility(View.GONE);
            iv_no.setVisibility(View.GONE);
        } else if ("0".equals(sex)) {
            iv_man.setVisibility(View.GONE);
            iv_woman.setVisibility(View.VISIBLE);
            iv_no.setVisibility(View.GONE);
        } else {
            iv_man.setVisibility(View.GONE);
            iv_woman.setVisibility(View.GONE);
            iv_no.setVisibility(View.VISIBLE);
        }
    }

    private void imageBrower(int position, String[] urls, String userId) {
        // Starts ImagePagerActivity through mContext, passing the URL array, the start index and
        // the user id as extras.
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        intent.putExtra("image_userId", userId);
        mContext.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Cancels requests tagged with this fragment by getUserMsg, so a pending call is dropped
        // when the fragment is destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
