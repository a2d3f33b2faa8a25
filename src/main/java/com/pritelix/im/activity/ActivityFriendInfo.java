/*
 * Shows one user's profile and, depending on whether that user is in the local contact table,
 * offers either chat, delete, relation and family entries or an add-friend button. Setup reads up
 * to three intent extras (a user id, a phone number or a ContactBean), checks the contact table
 * through isShow, fills the views through setMemberData, and may search the server by phone or id
 * when the user is not a local friend. Dynamic images arrive asynchronously: DynamicUtil fills its
 * static list and then signals the handler, which loads up to three of them. The fields userId,
 * isFriend, contactBean, nickname, literal and relationCode are shared state that later clicks and
 * server responses read, so the order in which they are set matters.
 */
package com.pritelix.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baoyz.actionsheet.ActionSheet;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pritelix.im.apimodule.FriendRequesManager;
import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.HomeMemberInfo;
import com.pritelix.im.bean.SearchFriend;
import com.pritelix.im.bean.chat.ResponseGroupMember;
import com.pritelix.im.db.FCConversationController;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.manager.DynamicUtil;
import com.pritelix.im.manager.LoginManager;
import com.pritelix.im.net.ConstantsUtil;
import com.pritelix.im.push.system.SystemObserverable;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.GsonUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.pritelix.im.utils.ViewUtils;
import com.pritelix.im.widget.CircleImageView;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FriendRequesManager's listener so the delete-friend request reports back through
 * onResPonseCallBack.
 */
public class ActivityFriendInfo extends BaseActivity implements FriendRequesManager.OnResponseListener {

    private ContactBean bean;
    private ResponseGroupMember.UsersBean headImg;
    private String receivId;
    /**
     * Id of the profile being shown: first taken from the intent, then overwritten by
     * setMemberData and requestSearchResult, and read by every click handler and request.
     */
    private String userId;
    @Bind(R.id.tv_name)
    TextView txtName;
    @Bind(R.id.tv_id)
    TextView txtId;
    @Bind(R.id.tv_des)
    TextView txtDesc;
    @Bind(R.id.iv_big_img)
    ImageView imgBgHead;
    @Bind(R.id.cv_img)
    CircleImageView imaUserhead;
    @Bind(R.id.tvAddressssssss)
    TextView txtAddress;
    @Bind(R.id.btnInfoDeletes)
    public Button btnInfoDeletes;
    @Bind(R.id.btnInfoSend)
    public Button btnSend;
    @Bind(R.id.btnAdd)
    public Button btnAdd;
    @Bind(R.id.llSeting)
    public RelativeLayout linearLayout;
    @Bind(R.id.txtRelation)
    public TextView txtRelation;
    @Bind(R.id.llNoFriendLl)
    public LinearLayout llNoFriendLayout;
    @Bind(R.id.llFriend)
    public LinearLayout llFriend;
    @Bind(R.id.txtBarName)
    public TextView titleBarName;
    @Bind(R.id.imgOne)
    public ImageView imgOne;

    @Bind(R.id.llChildDynamic)
    ViewGroup llChildDynamic;
    @Bind(R.id.llFamilyRelation)
    ViewGroup llFamilyRelation;

    @Bind(R.id.imgTwee)
    public ImageView imgTwee;
    @Bind(R.id.imgThree)
    public ImageView imgThree;
    @Bind(R.id.tv_namevalue)
    TextView txtRealyName;
    @Bind(R.id.tv_nikename)
    TextView txtNikeName;
    @Bind(R.id.rlRealyNmae)
    RelativeLayout rlRealyName;
    /**
     * The three intent paths can all run in one call, and later ones overwrite userId and the
     * views set by earlier ones. Example: with both a userInfoid extra and a ContactBean extra,
     * setMemberData runs last, so the bean's id becomes userId.
     */
    @Override
    protected void initsizeContentView(Bundle saveInstance) {
        setContentView(R.layout.activity_friendinfos);
        // Fields must be bound before the setText calls below; they are null until then.
        ButterKnife.bind(this);
        /**
         * 通过userid 在请求好友信息界面
         */

        userId = getIntent().getStringExtra("userInfoid");
        SDLog.e("Actvity FriendInfo " + userId);
        titleBarName.setText("好友信息");
        if (userId != null) {
            // Picks the friend or non-friend layout from the local contact table before anything
            // else reads isFriend.
            receiveChatId(userId);
        }

        /**
         * 通过手机号码关联请求好友大厅界面
         */
        receivedPhone = getIntent().getStringExtra("put_user_phone");
        if (receivedPhone != null) {
            // The phone search is asynchronous; its result later overwrites userId and the layout
            // through requestSearchResult.
            requesSearchFriend(receivedPhone);
        }
        /**
         * 通过onItemclick处理
         * 与好友会话界面
         * 通过userid 处理对应数据
         */
        ContactBean contactBean = (ContactBean) getIntent().getSerializableExtra(Constants.PUT_USERNAME);
        if (contactBean != null) {
            receiveChatId(String.valueOf(contactBean.getUserid()));
            setMemberData(contactBean);
        }

        imgBgHead.setBackground(ViewUtils.changeImages(this ));
        //请求动态图片
        if (userId != null) {
            // Runs whenever an earlier path has already set userId, including the ContactBean path
            // through setMemberData; the phone path sets userId only later, and
            // requestSearchResult fetches the images itself.
            DynamicUtil.getDynamicImages(this,userId,handler);
        }
    }

    @Override
    protected void initsizeChildView() {

    }


    /**
     * Set only by isShow and false until then; read by requestDataFromServer, setMemberData's
     * remark hint, the relation and remark screens and onActivityResult.
     */
    private boolean isFriend;
    private int code;
    @Override
    protected void initsizeData() {
        // requestDataFromServer reads isFriend, userId and receivedPhone, so it sees them only if
        // initsizeContentView has already run.
        requestDataFromServer();
    }



    @OnClick(R.id.llDan)
    public void danamic(){

        // Passes the current userId, so the timeline opened is for whichever user the profile last
        // resolved to; userId may still be null if no path has set it yet.
        Intent intent=new Intent(ActivityFriendInfo.this,MyHomeActivity.class);
        intent.putExtra(Constants.DYNAMIC_TYPE,"1");
        intent.putExtra(Constants.DYNAMIC_SELF_HOME,"0");
        intent.putExtra(Constants.DYNAMIC_USERID,userId);
        startActivity(intent);

    }

    /**
     * Ignores the message content and reads DynamicUtil's static list instead, so it shows
     * whatever list DynamicUtil last stored. The three loads run in order and stop at the first
     * missing index: with two images, imgOne and imgTwee load, list.get(2) throws, and the empty
     * catch leaves imgThree unchanged.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            List<String> list = DynamicUtil.list;
            if (list != null && list.size() > 0) {
                try {
                    GlideUtils.getNormal(ActivityFriendInfo.this, list.get(0), imgOne);
                    GlideUtils.getNormal(ActivityFriendInfo.this, list.get(1), imgTwee);
                    GlideUtils.getNormal(ActivityFriendInfo.this, list.get(2), imgThree);
                } catch (Exception e) {
                }
            }
        }
    };


    private void receiveChatId(String userId) {
        isShow(userId);
    }


    /**
     * Looks the id up in the local contact table. A hit switches to the friend layout, stores the
     * returned bean in the contactBean field and fills the views from it; a miss switches to the
     * add-friend layout. isFriend is set before setMemberData runs, because setMemberData reads it
     * for the remark hint.
     */
    public void isShow(String userId) {
        if (ContactDao.getInstance().isMyFriend(userId) != null){
            showFriend();
            isFriend=true;
            contactBean = ContactDao.getInstance().isMyFriend(userId);
            setMemberData(contactBean);
        }else {
            isFriend=false;
            showNotFriend();
        }
        SDLog.e("Activity FriendINfo " + isFriend );
    }


    /**
     * Set only in isShow when the user is a friend; sendMsg reads its name. The local contactBean
     * in initsizeContentView does not touch this field.
     */
    private ContactBean contactBean;
    /**
     * Overwrites userId with the bean's id, then fills the profile views; a null bean changes
     * nothing. The head image loads as a bitmap using the source disk cache, and tapping it opens
     * a pager on that single URL. A null area falls back to a fixed default area text.
     */
    private void setMemberData(ContactBean contactBean) {
        if (contactBean != null) {
            userId = String.valueOf(contactBean.getUserid());
            txtId.setText(String.valueOf(contactBean.getUserid()));
            Glide.with(this).load(contactBean.getHeadimgUrl())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    imaUserhead.setImageBitmap(resource);

                }
            });

            imaUserhead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImagePagerActivity.startThis(ActivityFriendInfo.this,new String[]{contactBean.getHeadimgUrl()});
                }
            });
            txtName.setText(contactBean.getNames());
            txtAddress.setText(contactBean.getArea() == null ? "北京" : contactBean.getArea());
            txtDesc.setText(contactBean.getSignature());


            // With a remark, the title shows the remark and the real-name row shows the profile
            // name. Without one, the real-name row is hidden and the title shows the profile name,
            // and the prompt to set a remark appears only for friends. The nickname field is
            // assigned only in the first branch.
            if (!TextUtils.isEmpty(contactBean.getNickname())){
                txtNikeName.setText(contactBean.getNickname());
                txtRealyName.setVisibility(View.VISIBLE);
                txtRealyName.setText(contactBean.getNames());
                txtName.setText(contactBean.getNickname());
                txtNikeName.setText(contactBean.getNickname());
                nickname=contactBean.getNickname();
            }else {
                SDLog.e("没有备注啦! 啊哈哈");
                if(isFriend){
                    txtNikeName.setText("点击设置备注");
                }
                rlRealyName.setVisibility(View.GONE);
                txtName.setText(contactBean.getNames());

            }

            // A null literal leaves the relation text as it was, so an earlier value stays.
            if(contactBean.getLiteral()!=null){
                txtRelation.setText(contactBean.getLiteral());
            }


        }
    }

    /**
     * Uses the same extra as launchThis; either one starts the userInfoid path in
     * initsizeContentView.
     */
    public static void jumpToActivityFriendInfo(Activity v, String s) {
        Intent intent = new Intent(v, ActivityFriendInfo.class);
        intent.putExtra("userInfoid", s);
        v.startActivity(intent);
    }


    @OnClick(R.id.imageShowMenu)
    public void showMenu() {
        // Action sheet with a single extra button, so index 0 is the blacklist entry; cancel or an
        // outside tap only dismisses it.
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("取消(Cancel)")
                .setOtherButtonTitles("加入黑名单")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        switch (index) {
                            case 0:
                                insertBackList();
                                break;
                        }
                    }
                }).show();
    }

    private void insertBackList() {

        // Posts the logged-in user, the shown userId and type "1" as JSON, with the shared cookie
        // in the header. Within this class that cookie is assigned only by requesSearchFriend.
        HashMap urlPrams = new HashMap<String, String>();
        urlPrams.put("userId", LoginManager.getLoginUserId());
        urlPrams.put("backUserId", userId);
        urlPrams.put("type", "1");
        JSONObject jsonObject = new JSONObject(urlPrams);

        OkHttpUtils.post("https://www.app.example/api/10011026")
                .tag(this)//
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try{
                            JSONObject rpJson = new JSONObject(s);
                            // errCode "0000" means success here and in every other response this
                            // class parses; a body without errCode throws JSONException and is
                            // only logged.
                            String errCode = rpJson.getString("errCode");
                            if (TextUtils.equals(errCode,"0000")) {
                                MyToast.show(ActivityFriendInfo.this,"加入黑名单成功!");
                            }else{
                                MyToast.show(ActivityFriendInfo.this,"加入黑名单失败!");
                            }
                        }catch (JSONException e){
                            SDLog.e(e.toString());
                        }
                    }
                });
    }


    @Override
    public void onClick(View v) {

    }




    /**
     * Searches the server by phone number or id and stores the cookie from preferences in the
     * shared field first, so later posts in this class can reuse it. A null argument does nothing.
     * A response goes to requestSearchResult; an error that carries an exception replaces the
     * profile with the no-user layout.
     */
    public void requesSearchFriend(String s) {


        if(s!=null) {
            HashMap result = new HashMap<String, String>();
            result.put("search", s);
            JSONObject jsonObject = new JSONObject(result);
            cookie = PrefUtils.getString(this, "COOKIE", "");
            FriendRequesManager.searchFriends(result, cookie, new StringCallback() {
                @Override
                public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    requestSearchResult(s);
                }

                @Override
                public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                    // An error callback without an exception leaves the layout unchanged.
                    if (e!=null){
                        llNoFriendLayout.setVisibility(View.VISIBLE);
                        llFriend.setVisibility(View.GONE);
                    }
                }
            });
        }

    }

    @OnClick(R.id.llChildDynamic)
    public void childDynamic() {
        getHomeMsg();
    }


    @OnClick(R.id.llFamilyRelation)
    public void familyRelation() {
        // Does nothing while userId is null or empty.
        if (!TextUtils.isEmpty(userId))
        startActivity(new Intent(this, FamilyRelationDiagramActivity.class).putExtra(Constants.FAMILY_ID, userId));
    }

    /**
     * Asks the server for the user's home info. With errCode "0000" and a home id above zero, it
     * opens that home's child records and finishes this screen; a null body or a home id of zero
     * shows a toast; any other errCode does nothing. Example: homeid 0 gives the no-record toast
     * instead of launching.
     */
    private void getHomeMsg() {
        HashMap urlPrams = new HashMap<String, String>();
        urlPrams.put("userId", userId);

        JSONObject jsonObject = new JSONObject(urlPrams);

        OkHttpUtils.post("https://www.app.example/api/10041002")
                .tag(this)//
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            if (TextUtils.equals(errCode, "0000")) {
                                HomeMemberInfo homeMemberInfo = GsonUtils.parseJson(s, HomeMemberInfo.class);

                                if (homeMemberInfo != null && homeMemberInfo.getHomeInfo() != null && homeMemberInfo.getHomeInfo().getHomeid() > 0) {
                                    SDLog.e("ActivityFriendInfo: " + homeMemberInfo.getHomeInfo().getHomeid());
                                    ChildRecordAllActivity.launch(ActivityFriendInfo.this, String.valueOf(homeMemberInfo.getHomeInfo().getHomeid()));
                                    finish();
                                } else {
                                    Toast.makeText(ActivityFriendInfo.this, "该好友还没亲子记录！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            SDLog.e(e.toString());
                        }
                    }
                });
    }

    /**
     * A null id still starts the activity but skips the userInfoid path.
     */
    public static void launchThis(Activity context, String useId) {
        Intent intent = new Intent(context, ActivityFriendInfo.class);
        intent.putExtra("userInfoid", useId);
        context.startActivity(intent);

    }

    /**
     * Parses the search body, and the first user in the list is the one shown. A found user goes
     * through the friend check, fills the views and has its dynamic images fetched, which
     * initsizeContentView could not do for the phone path. An empty list or a code other than
     * "0000" shows the no-user layout with a toast.
     */
    private void requestSearchResult(String s) {
        Log.e("RequestList:", "Result: " + s);
        SearchFriend searchFriend = GsonUtils.parseJson(s, SearchFriend.class);
        if (searchFriend.getErrCode().equals("0000")) {
            if (searchFriend.getUsers() != null && searchFriend.getUsers().size() > 0) {
                ContactBean bean = searchFriend.getUsers().get(0);
                /**
                 * 设置搜索结果的数据
                 */
                if (bean != null) {
                    userId = String.valueOf(bean.getUserid());
                    isShow(String.valueOf(bean.getUserid()));
                    setMemberData(bean);
                    DynamicUtil.getDynamicImages(this, userId, handler);
                }
            } else {
                llNoFriendLayout.setVisibility(View.VISIBLE);
                llFriend.setVisibility(View.GONE);
                MyToast.show(this, "用户不存在");
            }
        } else {
            llNoFriendLayout.setVisibility(View.VISIBLE);
            llFriend.setVisibility(View.GONE);
            MyToast.show(this, "搜索失败");
        }
    }


    @OnClick(R.id.llSeting)
    public void set() {
        //建立的是亲情关系
        Intent intent = new Intent(ActivityFriendInfo.this, RelationSetActivity.class);
        // Opens the relation picker for the current user with request code 10001; the picked
        // literal and code come back through onActivityResult, and addFfriend sends them later.
        intent.putExtra(Constants.FRIEND_ID, userId);
        intent.putExtra(Constants.IF_FRIEND, isFriend);
        //关系选择
        intent.putExtra(Constants.RELATION_TYPE, "3");
        startActivityForResult(intent, 10001);
    }

    @OnClick(R.id.rlNickNameSet)
    public void nikNameSet(){
        // Request code 10003; the new remark comes back with result code 22222 in
        // onActivityResult. The nickname passed is null if no bean with a remark has been shown.
        Intent intent = new Intent(ActivityFriendInfo.this, SelfMsgSetActivity.class);
        intent.putExtra(Constants.FRIEND_ID, userId);
        intent.putExtra(Constants.IF_FRIEND, isFriend);
        //关系选择
        intent.putExtra(Constants.RELATION_TYPE, "3");
        intent.putExtra("UPDATE_MSG",10);
        intent.putExtra(Constants.PUT_NICkNAME,nickname);
        startActivityForResult(intent, 10003);
    }

    /**
     * Friend layout: shows the chat button and the relation, child-record and family rows and
     * hides the add button. Neither layout method changes the delete button, and showNotFriend
     * leaves the relation row as it was.
     */
    private void showFriend() {
        btnSend.setVisibility(View.VISIBLE);
        btnAdd.setVisibility(View.GONE);
        linearLayout.setVisibility(View.VISIBLE);
        llChildDynamic.setVisibility(View.VISIBLE);
        llFamilyRelation.setVisibility(View.VISIBLE);
    }

    private void showNotFriend() {
        // Catches any exception from the visibility calls and only prints it, so the rest of setup
        // continues.
        try {
            btnSend.setVisibility(View.GONE);
            btnAdd.setVisibility(View.VISIBLE);
            llChildDynamic.setVisibility(View.GONE);
            llFamilyRelation.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btnAdd)
    public void add() {
        Log.e("ADD", "Usertid: " + userId );
        if(userId!=null){
            String userids= PrefUtils.getUserId(this);
            if(!userids.equals(userId)){
                addFfriend(userids,userId);
            }
        }

    }
    private String nickname;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //设置备注返回的接口
        if(resultCode==22222){
            resultnickName = data.getStringExtra(Constants.PUT_NICkNAME);
            if(!TextUtils.isEmpty(resultnickName)){
                txtNikeName.setText( resultnickName);
                if(isFriend){
                    txtName.setText(resultnickName);
                    SystemObserverable.getSystemObserverable().
                            notifySelfOrFamilyFriendDelete("update_nickname_notify",  String.valueOf("123"));
                }
                SDLog.e("Activity FriendINFO NAMES: " + resultnickName);
            }

        }

        if(data!=null){
            literal = data.getStringExtra("FAMILY_LITERAL");
            relationCode = data.getStringExtra("FAMILY_CODE");
            if (literal != null) {
                txtRelation.setText(literal.toString());
                SDLog.e("literal" + literal + "relationCode" + requestCode);
            }

        }

    }

    /**
     * Non-null means the phone path ran, so requestDataFromServer skips its own search.
     */
    private String receivedPhone;
    private String relationCode;
    private String literal;
    private String names;
    private String resultnickName;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Includes the relation code and literal only when both are set, and the remark only when it
     * is non-empty. Example: after picking a relation but no remark, the JSON holds userId,
     * friendId, code and literal. It reads the cookie from preferences itself. On "0000" it
     * returns to MainActivity and finishes; any other code only shows a toast.
     */
    private void addFfriend(String userid, String friendId) {
        Log.e("ADD", "Usertid: " + userid + "FriendID: " + friendId + "code: " + relationCode + "latiral" + literal);

        HashMap<String, String> result = new HashMap<>();
        result.put("userId", userid);
        result.put("friendId", friendId);
        if (relationCode != null && literal != null) {
            result.put("code", relationCode);
            result.put("literal", literal);

        }

        if(!TextUtils.isEmpty(resultnickName)){
            result.put("nickname",resultnickName);
        }

        JSONObject jsonObject = new JSONObject(result);
        String cookie = PrefUtils.getString(this, "COOKIE", "");

        OkHttpUtils.post(ConstantsUtil.REQUEST_FRIEND_ADD_FRIEND)
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {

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
                                MyToast.show(ActivityFriendInfo.this, "请求发送成功");
                                jumActivity(MainActivity.class);
                                finish();
                            } else {
                                MyToast.show(ActivityFriendInfo.this, "请求失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    private void requestDataFromServer() {
        // A user who is not a local friend is looked up on the server.
        if (!isFriend && userId != null && receivedPhone == null) {
            requesSearchFriend(userId);
        }
    }


    @OnClick({R.id.btnInfoDeletes, R.id.btnInfoSend,R.id.imgFriendInfoBack})
    public void send(View view) {
        switch (view.getId()) {
            case R.id.btnInfoDeletes:
                delteFriend();
                break;
            case R.id.btnInfoSend:
                sendMsg();
                break;
            case R.id.imgFriendInfoBack:
                finishActvity();
                break;
        }


    }

    private void finishActvity() {
        finish();
    }

    private void setting() {

    }

    private void sendMsg() {
        // Opens the chat with action "2" and the bean's name, then finishes. It reads the
        // contactBean field, which isShow sets right after showFriend makes the chat button
        // visible.
        Intent intent = new Intent(ActivityFriendInfo.this, ChatActivity.class);
        intent.putExtra("contactId", String.valueOf(userId));
        intent.putExtra("nikname", contactBean.getNames());
        intent.putExtra("action", "2");
        startActivity(intent);
        finish();
    }

    //删除好友
    private void delteFriend() {
        if(userId!=null){
            deleteFriend(userId);
        }
    }

    /**
     * Asks for confirmation first. The positive button reads the userId field rather than the
     * argument, and takes the user's own id from preferences, falling back to "no".
     */
    private void deleteFriend(String userId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("删除好友")
                .setPositiveButton("确定删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String selfId = PrefUtils.getString(ActivityFriendInfo.this, Constants.LOING_USER_ID, "no");
                        String frindIds = String.valueOf(ActivityFriendInfo.this.userId);
                        deleteFriendRequest(selfId, frindIds);
                    }
                });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Passes this activity as the listener, so the server's answer arrives in onResPonseCallBack.
     */
    private void deleteFriendRequest(String userid, String frindIds) {
        //请求服务器端的删除朋友关系
        FriendRequesManager.deleteFriendRequest(userid, frindIds, this);
    }

    @Override
    public void onResPonseCallBack(String content, Response response, List<ContactBean> contactBean) {
        try {
            JSONObject jsonObjects = new JSONObject(content);
            if (jsonObjects.getString("errCode").equals("0000")) {
                //删除数据库的会话
                boolean b = FCConversationController.deleteForUserId(String.valueOf(userId), "2");
                boolean delete = ContactDao.getInstance().delete(String.valueOf(userId));
                MyToast.show(this, "删除成功");
                SDLog.e("DelteFriend" + delete + " Conversation DElte" + b +"isDeleteFriend: "+delete);
                jumActivity(MainActivity.class);
                finish();

            } else {
                MyToast.show(this, "删除失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        // The base teardown runs first, then the fields set by the binder are cleared.
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
