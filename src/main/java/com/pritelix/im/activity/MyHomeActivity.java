/*
 * Shows a feed of posts for either a personal circle (ifHome "0") or a family circle, with a
 * header of avatar, name and description, a comment and reply input bar, likes, deletion and
 * adding new posts. initsizeData reads the intent extras, picks one set of four endpoints and a
 * chooseNum for the local cache, and fills the header. It then starts the first server fetch and a
 * background read of stored posts; the stored posts are shown only while the server list is still
 * empty. Server results replace tracks, are sorted newest first, and are written back to the local
 * database at most once per ten seconds per userId. Comments, likes and deletes post JSON and, on
 * success, patch tracks at the recorded position and the database, while unsent drafts are kept
 * per track in FactorApplication.sMap.
 */
package com.pritelix.im.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritelix.im.R;
import com.pritelix.im.adapter.DynamicMessageAdapter;
import com.pritelix.im.app.FactorApplication;
import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.DynamicAttachListBean;
import com.pritelix.im.bean.DynamicCommentVoListBean;
import com.pritelix.im.bean.DynamicHomeBean;
import com.pritelix.im.bean.DynamicInfo;
import com.pritelix.im.bean.DynamicLikeVoVOListBean;
import com.pritelix.im.bean.DynamicSelfBean;
import com.pritelix.im.bean.FamilyMessageBean;
import com.pritelix.im.bean.UserBean;
import com.pritelix.im.db.DynamicDao;
import com.pritelix.im.db.FamilyMessageDao;
import com.pritelix.im.db.UserDao;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.pritelix.im.widget.CustomImageView;
import com.pritelix.im.widget.RefreshLayout;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener;
import com.vanniktech.emoji.listeners.OnEmojiClickListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupShownListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardOpenListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHomeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Message codes for handler: ITEM_DO is sent after a delete to redraw the list, and
     * handleMessage redraws for code 3 in the same way.
     */
    private static final int ITEM_DO = 2;
    private static final int LOCAL_MSG = 3;
    private ImageButton ib_up;     //返回
    private TextView tv_title;     //标题
    private FrameLayout fl_tp;
    private LinearLayout ll_add;
    private ImageView iv_exp;      //添加表情
    private Button bt_send;       //发送
    private FrameLayout fl_send;
    private EmojiEditText et_com; //内容
    private ListView lv_list;
    private CustomImageView cv_img;
    private TextView tv_name;
    private TextView tv_dis;
    private String des;
    private String imagePath;   //图片地址
    private ImageView iv_img;
    private ImageView ib_add;      //添加动态
    private RefreshLayout refreshLayout;
    private DynamicMessageAdapter dynamicMessageAdapter;
    /**
     * Last parsed first-page response. After showPostList its track list is the same object as
     * tracks, so the load-more check in onLoad sees pages appended by loadMore.
     */
    private DynamicInfo dynamicInfo = new DynamicInfo();

    /**
     * The list the adapter shows. It is replaced by the server list in showPostList, filled from
     * stored rows in showLocalList, and appended to by loadMore and onActivityResult; mPosition
     * indexes into it.
     */
    private List<DynamicInfo.TracksBean> tracks = new ArrayList<>();  //动态信息
    /**
     * Start index sent with list requests. getDynamicList resets it to 0, and each load-more step
     * adds limit to it.
     */
    private int offset;                      //数据的起始位置
    /**
     * Page size sent with every list request and used as the step for offset.
     */
    private int limit = 15;
    private Gson gson;
    private InputMethodManager inputManager;
    /**
     * Feed kind from the intent. In the personal circle "0" selects the general or group feed and
     * any other value the own feed; getDynamicList sends "0" when it is empty.
     */
    private String type;
    /**
     * "0" selects the personal-circle endpoints and local tables; any other value, null included,
     * selects the family ones.
     */
    private String ifHome;
    private String dcyUserId;
    private String groupId;
    /**
     * Set when the viewed user is not in the local contacts, so showPostList fills the header from
     * the author of the first post.
     */
    private boolean fridend_msg;
    private String title;
    private Intent intent;
    private boolean flag_click;
    private boolean if_self;     //是否来自个人动态
    private UserDao userDao;
    private DynamicDao dynamicDao;
    private FamilyMessageDao familyMessageDao;
    /**
     * Signed-in user's id. It is captured before userId may be replaced by a viewed user's id, and
     * it is sent as the author of comments and likes.
     */
    private String myId;   //自己
    private UserBean userBean;
    private FamilyMessageBean familyMessageBean;
    private List<DynamicSelfBean> selfLocalList;
    private List<DynamicHomeBean> homeLocalList;
    /**
     * Chooses the local query in showLocalList: 0 own posts, 1 general feed, 2 group feed, 3
     * family feed, 4 one home's posts.
     */
    private int chooseNum; //来判断显示哪个本地的

    private EmojiPopup emojiPopup;
    private String content;
    /**
     * Post the input bar currently targets. It is also the key for that post's unsent draft in
     * FactorApplication.sMap.
     */
    private String trackId;
    /**
     * Empty for a top-level comment; holds the replied-to comment's id when showCommentsToOther
     * opened the bar.
     */
    private String replyid;
    private String replyhomeid;
    /**
     * Index in tracks recorded when the input bar opens or a like is sent. changeCommentUI and
     * changeLikeUI read it when the response arrives.
     */
    private int mPosition;
    /**
     * Sent with comments and likes: "1" for the personal circle, "2" for the family circle.
     */
    private String source;
    private String url_list;
    private String url_comment;
    private String url_thumb;
    private String url_list_del;
    /**
     * Pending comment built when the bar opens. On a successful send it receives the server's
     * commentid, the text and the post id, and is then added to the post.
     */
    private DynamicCommentVoListBean mCommentVoListBean;
    private boolean ifCanAdd = true;
    /**
     * Guards the background save loop in changeLocalMsg. The loop sets it true on start, and
     * onDestroy sets it false so the loop stops before the next track.
     */
    private boolean flag;
    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        // Inflates the layout whose view ids initsizeChildView looks up.
        setContentView(R.layout.activity_home_circle);
    }

    @Override
    protected void initsizeChildView() {
        // Binds views and listeners. viewGroup and et_com must be bound before setEmojiViewContent
        // runs at the end, because the popup is rooted at viewGroup and attached to et_com.
        tv_title = (TextView) findViewById(R.id.tv_title);
        fl_send = (FrameLayout) findViewById(R.id.fl_send);
        et_com = (EmojiEditText) findViewById(R.id.et_com);
        lv_list = (ListView) findViewById(R.id.lv_list);
        viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
        refreshLayout = (RefreshLayout) findViewById(R.id.sr_layout);
        // Inflated with lv_list as parent only for layout parameters (attachToRoot false). It is
        // then added as a list header, so avatar, name and description scroll with the posts.
        View header = LayoutInflater.from(this).inflate(R.layout.item_header, lv_list, false);
        cv_img = (CustomImageView) header.findViewById(R.id.cv_img);
        tv_name = (TextView) header.findViewById(R.id.tv_name);
        tv_dis = (TextView) header.findViewById(R.id.tv_dis);
        lv_list.addHeaderView(header);
        cv_img.setOnClickListener(this);
        iv_img = (ImageView) header.findViewById(R.id.iv_img);
        iv_img.setOnClickListener(this);
        ib_up = (ImageButton) findViewById(R.id.ib_up);
        ib_up.setOnClickListener(this);
        ll_add = (LinearLayout) findViewById(R.id.ll_add);
        ib_add = (ImageView) findViewById(R.id.ib_add);
        ib_add.setOnClickListener(this);
        iv_exp = (ImageView) findViewById(R.id.iv_exp);
        iv_exp.setOnClickListener(this);
        bt_send = (Button) findViewById(R.id.bt_send);
        bt_send.setOnClickListener(this);
        fl_tp = (FrameLayout) findViewById(R.id.fl_tp);
        fl_tp.setOnClickListener(this);

        et_com.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button looks active (filled background, white text) only while the box
                // holds at least one character.
                if (s.length() > 0) {
                    bt_send.setBackgroundResource(R.drawable.dyc_send_background);
                    bt_send.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    bt_send.setBackgroundResource(R.drawable.round_background);
                    bt_send.setTextColor(Color.parseColor("#212121"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Pull-to-refresh setup: size 0 is SwipeRefreshLayout's large spinner, a 100 px pull
        // starts a refresh, and the spinner settles 200 px down without scaling.
        refreshLayout.setColorSchemeColors(Color.GREEN, Color.GREEN);
        refreshLayout.setBackgroundColor(Color.WHITE);
        refreshLayout.setSize(0);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setDistanceToTriggerSync(100);
        refreshLayout.setProgressViewEndTarget(false, 200);
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Waits one second, then checks whether the last page was full. Example: a first
                // page of 15 tracks makes offset 15, and 15 >= 15 sends message 0, so loadMore
                // runs. A first page of 9 gives 9 < 15, which only stops the loading indicator.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        offset = offset + limit;
                        if (dynamicInfo.getTracks() != null && dynamicInfo.getTracks().size() >= offset) {
                            handler.sendEmptyMessage(0);
                        } else
                            refreshLayout.setLoading(false);
                    }
                }, 1000);
            }
        });
        // Kept for showing and hiding the soft keyboard around et_com in showKeyBoard and
        // disShowComments.
        inputManager = (InputMethodManager) et_com.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        setEmojiViewContent();
    }

    @Override
    protected void initsizeData() {
        // myId must be taken here, before the intent may overwrite the inherited userId with a
        // viewed user's id.
        myId = userId;
        gson = new Gson();
        intent = getIntent();
        if (intent != null) {
            type = intent.getStringExtra(Constants.DYNAMIC_TYPE);
            ifHome = intent.getStringExtra(Constants.DYNAMIC_SELF_HOME);
            groupId = intent.getStringExtra(Constants.DYNAMIC_GROUPID);
            title = intent.getStringExtra(Constants.DYNAMIC_TITLE);
            dcyUserId = intent.getStringExtra(Constants.DYNAMIC_USERID);
            if (!TextUtils.isEmpty(dcyUserId)) {
                ll_add.setVisibility(View.GONE);
                // userId is replaced by the viewed user's id, so the list queries target that
                // user. myId keeps the signed-in user's id for the adapter, ownership checks and
                // the comments and likes sent.
                userId = dcyUserId;   //因为会通过userId来查用户信息
            } else
                ll_add.setVisibility(View.VISIBLE);
            // An absent group id becomes an empty string. List requests then omit groupId, and the
            // local cache stores an empty group.
            if (groupId == null) {
                groupId = "";
            }
            if (!TextUtils.isEmpty(title)) {
                tv_title.setText(title);
            }
        }
        dynamicDao = DynamicDao.getInstance();
        // Personal circle: its endpoints and source "1". Type "0" shows the general feed
        // (chooseNum 1) or a group feed (chooseNum 2); any other type shows the own feed with the
        // title set here (chooseNum 0).
        if ("0".equals(ifHome)) {
            source = "1";
            url_list = "https://www.social-circle.example/api/10031001";  //列表
            url_list_del = "https://www.social-circle.example/api/10031003";
            url_comment = "https://www.social-circle.example/api/10031004";
            url_thumb = "https://www.social-circle.example/api/10031006";
            if ("0".equals(type)) {
                flag_click = true;
                if_self = false;
                if (TextUtils.isEmpty(groupId)) {
                    chooseNum = 1;
                } else
                    chooseNum = 2;
            } else {
                flag_click = false;
                if_self = true;
                tv_title.setText("我的动态");
                chooseNum = 0;
            }
            // Looked up by userId, which at this point may already be the viewed user's id.
            userDao = UserDao.getInstance();
            userBean = userDao.queryUserById(userId);
        } else {
            // Family circle, reached for any ifHome other than "0": its endpoints and source "2",
            // with chooseNum 3 for the family feed or 4 for one home's posts; the home comes from
            // the inherited homeId.
            flag_click = true;
            url_list = "https://www.social-circle.example/api/10031014";
            url_list_del = "https://www.social-circle.example/api/10031009";
            url_comment = "https://www.social-circle.example/api/10031010";
            url_thumb = "https://www.social-circle.example/api/10031012";
            source = "2";
            if ("0".equals(type)) {
                tv_title.setText("家庭圈");
                chooseNum = 3;
            } else {
                tv_title.setText("家庭动态");
                if_self = true;
                chooseNum = 4;
            }
            familyMessageDao = FamilyMessageDao.getInstance();
            familyMessageBean = familyMessageDao.queryFamilyMessageByHomeId(homeId);
        }
        // Header source, in order: a different viewed user is shown from the contacts table;
        // otherwise the personal circle uses the profile row; otherwise the family row is used. If
        // the viewed user has no contact row, the header is left for showPostList to fill.
        if (!TextUtils.isEmpty(dcyUserId) && !TextUtils.equals(myId, dcyUserId)) {
            if_self = false;
            ContactDao contactDao = ContactDao.getInstance();
            ContactBean contactBean = contactDao.queryById(dcyUserId);
            if (contactBean != null) {
                fridend_msg = false;
                imagePath = contactBean.getHeadimgUrl();
                tv_name.setText(contactBean.getSurname() + contactBean.getName());
                tv_dis.setText(contactBean.getStyled());
            } else {
                fridend_msg = true;

            }
        }
        else if (TextUtils.equals(ifHome,"0") && userBean !=null) {
            imagePath = userBean.getHeadimgUrl();
            des = userBean.getSignature();
            // A fullname containing the text "null" is not shown; the user id is shown instead.
            // The family branch below uses the same rule for the description line.
            if (!fullname.contains("null")) {
                tv_name.setText(fullname);
            }
            else
                tv_name.setText(userId);
            tv_dis.setText( des);
        }
        else if (familyMessageBean !=null){
            imagePath = familyMessageBean.getHomeimgUrl();
            if (familyMessageBean.getHomename() !=null)
                tv_name.setText(familyMessageBean.getHomename());
            else
                tv_name.setText(homeId);
            if (!fullname.contains("null")) {
                tv_dis.setText( fullname);
            }
            else
                tv_dis.setText(userId);
        }
        // An existing adapter is handed the current tracks list and redrawn. Otherwise one is
        // created with myId and the flags worked out above and attached to the list.
        if (dynamicMessageAdapter != null) {
            dynamicMessageAdapter.getInstance(tracks);
            dynamicMessageAdapter.notifyDataSetChanged();
        } else {
            dynamicMessageAdapter = new DynamicMessageAdapter(this, tracks, myId, flag_click, if_self, ifHome);
            lv_list.setAdapter(dynamicMessageAdapter);
        }
        // The server fetch and the background local read run at the same time. showLocalList only
        // fills the list if tracks is still empty when its result reaches the main thread.
        refushFirst();
        showImage();
        showLocalList();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_up:
                finish();
                break;
            // On the own personal feed (ifHome "0", type "1") the avatar does nothing. Otherwise a
            // new page opens with type "1", ifHome "0" and this page's groupId, and this page
            // closes.
            case R.id.cv_img:   //点击头像
                if ("0".equals(ifHome) && "1".equals(type)) {
                    return;
                }
                Intent intent = new Intent(this, MyHomeActivity.class);
                intent.putExtra(Constants.DYNAMIC_TYPE, "1");
                if ("0".equals(ifHome)) {
                    intent.putExtra(Constants.DYNAMIC_SELF_HOME, "0");
                } else {
                    intent.putExtra(Constants.DYNAMIC_SELF_HOME, "0");
                }
                intent.putExtra(Constants.DYNAMIC_GROUPID, groupId);
                startActivity(intent);
                finish();

                break;
            case R.id.ll_add:
            case R.id.ib_add:
                // The add screen learns which circle to post to from ifHome. For own and home
                // feeds it also receives a title; the result is handled in onActivityResult.
                Intent intent1 = new Intent(this, DynamicAddActivity.class);
                intent1.putExtra(Constants.DYNAMIC_SELF_HOME, ifHome);  //判断传何列表
                if ("0".equals(ifHome) && "1".equals(type)) {
                    intent1.putExtra(Constants.DYNAMIC_TITLE, "我的动态");
                }
                else if ("1".equals(ifHome) && "1".equals(type))
                    intent1.putExtra(Constants.DYNAMIC_TITLE, "家庭动态");
                startActivityForResult(intent1, 10001);
                break;
            case R.id.fl_tp:
                // Tapping the dimmed overlay closes the input bar; disShowComments keeps any typed
                // text as a draft.
                disShowComments();
                break;
            case R.id.iv_exp:
                if (emojiPopup != null)
                    emojiPopup.toggle();
                break;
            case R.id.bt_send:
                // Order matters. disShowComments stores the trimmed text in content, which
                // sendComment then posts. The draft is removed afterwards so the bar reopens empty
                // for this post.
                content = et_com.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    disShowComments();
                    return;
                }
                disShowComments();
                sendComment();
                et_com.setText("");
                if (FactorApplication.sMap.containsKey(trackId)) {
                    FactorApplication.sMap.remove(trackId);
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The add screen's result is recognised by resultCode 10001 and non-null data. The new
        // post's id comes from DYNAMIC_ADD_BACK, and the post is rebuilt from the row the add
        // screen stored locally. The local trackId shadows the field, so the current comment
        // target is unchanged.
        if (data != null && resultCode == 10001) {
            DynamicInfo.TracksBean tracksBean = new DynamicInfo.TracksBean();
            String trackId = data.getStringExtra("DYNAMIC_ADD_BACK");
            List<DynamicAttachListBean> list = new ArrayList<>();
            if (TextUtils.equals(ifHome,"0")) {
                DynamicSelfBean dynamicSelfBean = dynamicDao.queryDynamicSelfById(trackId);
                if (dynamicSelfBean != null) {
                    tracksBean.setTrackid(dynamicSelfBean.getTrackid());
                    tracksBean.setAdddate(dynamicSelfBean.getAdddate());
                    tracksBean.setContent(dynamicSelfBean.getContent());
                    tracksBean.setLocation(dynamicSelfBean.getLocation());
                    tracksBean.setHomeid(dynamicSelfBean.getHomeid());
                    tracksBean.setUserid(dynamicSelfBean.getUserid());
                    DynamicInfo.TracksBean.UserBean userBean = new DynamicInfo.TracksBean.UserBean();
                    userBean.setUserid(dynamicSelfBean.getUserid());
                    userBean.setHeadimg(dynamicSelfBean.getHeadimg());
                    userBean.setFullname(dynamicSelfBean.getFullname());
                    tracksBean.setUser(userBean);
                    list = dynamicDao.queryDynamicImagesAll(trackId);
                }
            }
            else {
                DynamicHomeBean dynamicHomeBean = dynamicDao.queryDynamicHomeById(trackId);
                if (dynamicHomeBean != null) {
                    tracksBean.setTrackid(dynamicHomeBean.getTrackid());
                    tracksBean.setAdddate(dynamicHomeBean.getAdddate());
                    tracksBean.setContent(dynamicHomeBean.getContent());
                    tracksBean.setLocation(dynamicHomeBean.getLocation());
                    tracksBean.setHomeid(dynamicHomeBean.getHomeid());
                    tracksBean.setUserid(dynamicHomeBean.getUserid());
                    list = dynamicDao.queryDynamicImagesAllHome(trackId);
                    DynamicInfo.TracksBean.UserBean userBean = new DynamicInfo.TracksBean.UserBean();
                    userBean.setUserid(dynamicHomeBean.getUserid());
                    userBean.setHeadimg(dynamicHomeBean.getHeadimg());
                    userBean.setFullname(dynamicHomeBean.getFullname());
                    tracksBean.setUser(userBean);
                    DynamicInfo.TracksBean.HomeBean homeBean = new DynamicInfo.TracksBean.HomeBean();
                    homeBean.setHomeimgUrl(dynamicHomeBean.getHomeimgUrl());
                    homeBean.setHomename(dynamicHomeBean.getHomename());
                    homeBean.setHomeid(dynamicHomeBean.getHomeid());
                    tracksBean.setHome(homeBean);
                }
            }
            // If no stored row matched, the bean holds only the empty attachment list and is still
            // added.
            tracksBean.setAttachmentVoList(list);
            if (tracksBean != null) {
                // changNum re-sorts by trackid descending, so the new post is placed by its id;
                // the list is then redrawn.
                tracks.add(tracksBean);
                changNum(tracks);
                dynamicMessageAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** 点击进行评论 */
    public void showComments(int position, String trackId) {
        // Opens the bar for a top-level comment: replyid is cleared, the hint is reset, and any
        // saved draft for this post is restored with the cursor at its end.
        replyid ="";
        et_com.setHint("");
        et_com.setText("");
        this.mPosition = position;
        this.trackId = trackId;
        if (FactorApplication.sMap.containsKey(trackId)) {
            content = FactorApplication.sMap.get(trackId);
            et_com.setText(content);
            et_com.setSelection(content.length());
        }

        // A fresh pending comment is built on each open. Family-circle comments also carry the
        // home's name and id.
        mCommentVoListBean = new DynamicCommentVoListBean();
        if (TextUtils.equals(ifHome,"1") && familyMessageBean !=null) {
            mCommentVoListBean.setHomename(familyMessageBean.getHomename());
            mCommentVoListBean.setHomeid(familyMessageBean.getHomeid() +"");
        }
        // The pending comment carries the signed-in name and id (myId, also on a viewed user's
        // page).
        mCommentVoListBean.setFullname(fullname);  //自己的
        mCommentVoListBean.setUserid(myId);      //自己
            showKeyBoard();

    }
    /** 点击回复他人的评论 */
    public void showCommentsToOther(DynamicCommentVoListBean commentVoListBean, String trackId,int position) {
        // The passed bean is a fresh reply draft built by DynamicCommentAdapter. It becomes the
        // new reply and, after a successful send, is added to the list as a new entry.
        this.mCommentVoListBean = commentVoListBean;
        // replyhomeid is filled only in the family circle, and sendComment sends it only there.
        mCommentVoListBean.setFullname(fullname); //自己的
        mCommentVoListBean.setReplynickname(commentVoListBean.getReplynickname()); //回复谁
        if (TextUtils.equals(ifHome,"1") && familyMessageBean!=null) {
            replyhomeid = mCommentVoListBean.getReplyhomeid() + "";
            mCommentVoListBean.setHomename(familyMessageBean.getHomename());
            mCommentVoListBean.setHomeid(familyMessageBean.getHomeid() + "");//所在的家庭id
        }
        mPosition = position;
        // The hint names the replied-to person, using replynickname and falling back to replyName
        // when that is empty. Example: nickname "Li" shows "回复 Li :".
        String name =mCommentVoListBean.getReplynickname();
        if (TextUtils.isEmpty(name)) {
            name =mCommentVoListBean.getReplyName();
        }
        et_com.setHint("回复 " +name+" :");
        this.trackId = trackId;
        this.replyid = mCommentVoListBean.getReplyid() + "";
        showKeyBoard();
    }


    public void disShowComments() {
        // Closing order: dismiss the emoji popup, hide the keyboard, hide the overlay and bar. The
        // trimmed text is then saved as this post's draft, or an old draft is dropped when the box
        // is empty.
        if (emojiPopup != null) {
            if (emojiPopup.isShowing()) {
                emojiPopup.dismiss();
            }
        }
        inputManager.hideSoftInputFromWindow(et_com.getWindowToken(), 0); //强制隐藏键盘
        fl_tp.setVisibility(View.GONE);
        fl_send.setVisibility(View.GONE);
        content = et_com.getText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            FactorApplication.sMap.put(trackId, content);
        } else if (FactorApplication.sMap.containsKey(trackId)) {
            FactorApplication.sMap.remove(trackId);
        }
    }

    private void showKeyBoard() {
        // The overlay and bar are made visible and et_com gains focus before showSoftInput,
        // because the input method only opens for a focused view.
        fl_tp.setVisibility(View.VISIBLE);
        fl_send.setVisibility(View.VISIBLE);
        et_com.setFocusable(true);
        et_com.setFocusableInTouchMode(true);
        et_com.requestFocus();
        inputManager.showSoftInput(et_com, 0);
    }


    private void showImage() {
        // Nothing is loaded when no image path was found; the header keeps its layout defaults.
        // The same URL goes to both the round avatar and the header image.
        if (!TextUtils.isEmpty(imagePath)) {
            GlideUtils.getMoreActivityWithCache(this, imagePath, cv_img, iv_img);
        }
    }

    /**
     * 联网获取列表
     */
    private void getDynamicList() {
        // Resetting offset makes a pull-to-refresh restart paging from the first page.
        offset = 0;
              /**[type] :0: 它人动态 1:自己动态*/
        if (TextUtils.isEmpty(type)) {
            type = "0";
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        if (!TextUtils.isEmpty(groupId))
            params.put("groupId", groupId);
        params.put("type", type);
        params.put("offset", offset + "");
        params.put("limit", limit + "");
       // The request body has string values only. Example:
       // {"userId":"…","type":"0","offset":"0","limit":"15"}, plus groupId when one is set.
       JSONObject jsonObject = new JSONObject(params);
        // Same request shape as the other calls in this class: JSON body, a session cookie header,
        // and a tag of this activity so onDestroy can cancel it.
        OkHttpUtils.post(url_list)
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            // Only errCode "0000" changes the screen. Other codes, and bodies that
                            // fail to parse, leave the current list as it is.
                            if (TextUtils.equals(errCode, "0000")) {
                                showPostList(s);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });

    }

    /**
     * 解析最初获取的数据
     */
    private void showPostList(String msg) {
        // The parsed response replaces both dynamicInfo and tracks. tracks then is the response's
        // own list, so a body without a tracks array leaves tracks null.
        dynamicInfo = gson.fromJson(msg, DynamicInfo.class);
        if (dynamicInfo != null) {
            tracks = dynamicInfo.getTracks();
            changNum(tracks);
            // Header filled from the first post's author, used when the viewed user was not in
            // contacts. As in initsizeData, a name containing "null" is replaced by the user id.
            if (fridend_msg && tracks != null && tracks.size() > 0) {
                imagePath = tracks.get(0).getUser().getHeadimg();
                showImage();
                String name = tracks.get(0).getUser().getFullname();
                if (!name.contains("null")) {
                    tv_name.setText(name);
                } else
                    tv_name.setText(tracks.get(0).getUser().getUserid());
            }

            if (dynamicMessageAdapter != null) {
                dynamicMessageAdapter.getInstance(tracks);
                dynamicMessageAdapter.notifyDataSetChanged();
            } else {
                dynamicMessageAdapter = new DynamicMessageAdapter(this, tracks, myId, flag_click, if_self, ifHome);
                lv_list.setAdapter(dynamicMessageAdapter);
            }
            // The fresh server list is also copied into the local database, subject to the
            // ten-second throttle in changeLocalMsg.
            changeLocalMsg(tracks);
        }
    }

    private void loadMore() {
        // Requests the page at the current offset, which onLoad has already advanced. type was
        // defaulted by the earlier getDynamicList call.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        if (!TextUtils.isEmpty(groupId))
            params.put("groupId", groupId);
        params.put("type", type);
        params.put("offset", offset + "");
        params.put("limit", limit + "");
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post(url_list)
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
                                DynamicInfo newDynamicInfo = gson.fromJson(s, DynamicInfo.class);

                                if (newDynamicInfo != null && tracks != null && newDynamicInfo.getTracks() != null) {
                                    // New tracks are appended without re-sorting, in the order the
                                    // server returned them.
                                    tracks.addAll(newDynamicInfo.getTracks());
                                    dynamicMessageAdapter.notifyDataSetChanged();
                                    refreshLayout.setLoading(false);
                                }
                                else {
                                    // A response without a tracks array stops the spinner and
                                    // removes the load listener, so later scrolls to the end
                                    // request nothing more.
                                    refreshLayout.setLoading(false);
                                    refreshLayout.setOnLoadListener(null);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // On failure a toast is shown and the spinner stops, but offset keeps its
                        // advanced value.
                        showErrorMsg();
                        refreshLayout.setLoading(false);
                        super.onError(isFromCache, call, response, e);
                    }
                });
    }

    /**
     * Created on the main thread, so the messages and Runnables posted here touch views and tracks
     * only on that thread. Code 0 loads the next page, 1 redraws and stops loading, 2 and 3
     * redraw.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                loadMore();
            } else if (msg.what == 1) {
                dynamicMessageAdapter.notifyDataSetChanged();
                refreshLayout.setLoading(false);
            }
            else if (msg.what == 2) {
                dynamicMessageAdapter.notifyDataSetChanged();
            }
            else if (msg.what ==3) {
                dynamicMessageAdapter.notifyDataSetChanged();
            }

        }
    };

    /**
     * 第一次刷新
     */
    public void refushFirst() {
        // The spinner is hidden after a fixed second, whether or not the first response has
        // arrived by then.
        refreshLayout.setRefreshing(true);
        getDynamicList();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    @Override
    public void onRefresh() {
        // The pull gesture waits one second before requesting page one again. The spinner is
        // hidden as soon as the request is sent, not when it answers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getDynamicList();
                            refreshLayout.setRefreshing(false);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void showErrorMsg() {
        MyToast.show(this, "网络请求失败,请稍后再试");
    }

    /*******************
     * 评论
     *********************************/

    private void sendComment() {
        HashMap<String, String> params = new HashMap<>();
        // The author is always myId, so a comment on another user's page is still sent as the
        // signed-in user. replyid is empty for a top-level comment.
        params.put("userId", myId);
        params.put("trackId", trackId);
        params.put("content", content);
        params.put("source", source);
        params.put("replyid", replyid);//回复的是谁
        if (TextUtils.equals(ifHome,"1")) {
            params.put("replyhomeid", replyhomeid);
        }
       JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post(url_comment)
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {

                        try {
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            String errMsg = rpJson.getString("errMsg");
                            // On success the pending bean is completed with the server's commentid
                            // and the text. The post id goes to trackid in the personal circle and
                            // to hometrackid in the family circle, matching the table it is saved
                            // to.
                            if (TextUtils.equals(errCode, "0000")) {
                                String comId = rpJson.getString("commentid");
                                if (mCommentVoListBean != null) {
                                    mCommentVoListBean.setCommentid(Integer.parseInt(comId));
                                    mCommentVoListBean.setContent(content);
                                    if (TextUtils.equals(ifHome,"0"))
                                        mCommentVoListBean.setTrackid(trackId);
                                    else
                                        mCommentVoListBean.setHometrackid(trackId);

                                    changeCommentUI();
                                }
                            } else {
                                // Failures reported by the server show their errMsg; nothing is
                                // added to the post.
                                MyToast.show(MyHomeActivity.this, errMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        showErrorMsg();
                        super.onError(isFromCache, call, response, e);
                    }
                });
    }

    private void changeCommentUI() {
        List<DynamicCommentVoListBean> list = new ArrayList<>();
        // Adds the completed comment to the post recorded in mPosition. Posts rebuilt from local
        // rows with no comments have a null list, so a new one-item list is created for them.
        if (tracks.get(mPosition).getCommentVoList() == null) {
            list.add(mCommentVoListBean);
            tracks.get(mPosition).setCommentVoList(list);
        } else {
            tracks.get(mPosition).getCommentVoList().add(mCommentVoListBean);
        }
        dynamicMessageAdapter.getInstance(tracks);
        dynamicMessageAdapter.notifyDataSetChanged();
        // The comment is stored locally too, so it appears in the cached list before the next
        // server save.
        dynamicDao.addOrUpateDynamicComment(mCommentVoListBean);
    }

    /************
     * 点赞
     *****************************/
    public void sendThumb(int position, final String trackId) {
        // Records the post index for changeLikeUI before the asynchronous request starts.
        this.mPosition = position;
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", myId);
        params.put("trackId", trackId);
        params.put("source", source);
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post(url_thumb)
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            String errMsg = rpJson.getString("errMsg");
                            if (TextUtils.equals(errCode, "0000")) {
                                // The like id is read only when the response text mentions likeid.
                                // Example: {"errCode":"0000","likeid":"57"} records 57; without it
                                // the like is recorded with id 0.
                                if (s.contains("likeid")) {
                                    changeLikeUI(trackId, Long.parseLong(rpJson.getString("likeid")));
                                } else
                                    changeLikeUI(trackId, 0);
                            } else {
                                // Server errors for likes are only logged, not shown to the user.
                                SDLog.i(errMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        showErrorMsg();
                        super.onError(isFromCache, call, response, e);
                    }
                });
    }

    private void changeLikeUI(String trackId, long likeId) {
        // Builds the signed-in user's like. In the family circle it also carries the home id and
        // home name, or an empty name when no family row was found.
        DynamicLikeVoVOListBean likeVoVOListBean = new DynamicLikeVoVOListBean();
        likeVoVOListBean.setFullname(fullname);
        likeVoVOListBean.setUserid(myId);
        likeVoVOListBean.setLikeid(likeId);

        if (TextUtils.equals(ifHome,"1")) {
            likeVoVOListBean.setHometrackid(trackId);
            likeVoVOListBean.setHomeid(homeId);
            if (familyMessageBean !=null)
            likeVoVOListBean.setHomename(familyMessageBean.getHomename());
            else
            likeVoVOListBean.setHomename("");
        }
        else
            likeVoVOListBean.setTrackid(trackId);
        List<DynamicLikeVoVOListBean> list = new ArrayList<>();
        // The like is appended to the post at mPosition, with a list created if the post had none;
        // nothing here removes an existing like.
        if (tracks.get(mPosition).getLikeVoVOList() == null) {
            list.add(likeVoVOListBean);
            tracks.get(mPosition).setLikeVoVOList(list);
        } else {
            tracks.get(mPosition).getLikeVoVOList().add(likeVoVOListBean);
        }
        dynamicMessageAdapter.getInstance(tracks);
        dynamicMessageAdapter.notifyDataSetChanged();
        dynamicDao.addOrUpateDynamicLike(likeVoVOListBean);
    }

    /*************
     * 删除
     **********************************************/
    public void deleteDynamic(final int position, final String trackId) {
        HashMap<String, String> params = new HashMap<>();
        // Sent with userId, which on another user's page is that user's id rather than myId.
        params.put("userId", userId);
        params.put("trackId", trackId);
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post(url_list_del)
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            String errMsg = rpJson.getString("errMsg");
                            if (TextUtils.equals(errCode, "0000")) {
                                // position is read when the response arrives, so it must still
                                // point at the tapped post. The item is removed, redrawn through
                                // ITEM_DO, and deleted from the table matching the circle.
                                DynamicInfo.TracksBean tracksBean = tracks.get(position);
                                tracks.remove(tracksBean);
                                handler.sendEmptyMessage(ITEM_DO);
                                if (TextUtils.equals(ifHome,"0"))
                                    dynamicDao.deleteDynamic(tracksBean.getTrackid()+"");
                                else
                                    dynamicDao.deleteDynamicHome(tracksBean.getTrackid()+"");
                            } else {
                                MyToast.show(MyHomeActivity.this,"删除失败");
                                SDLog.i(errMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        showErrorMsg();
                        super.onError(isFromCache, call, response, e);
                    }

                });
    }

    /**
     * Root view for the emoji popup, bound in initsizeChildView.
     */
    private LinearLayout viewGroup;
    /***********本地***************/
    private void showLocalList() {
        // The database query runs on a new thread; only the conversion and redraw are posted back
        // to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                    if (chooseNum == 0) {
                        selfLocalList = dynamicDao.queryDynamicAllSelf(userId);
                    } else if (chooseNum == 1) {
                        selfLocalList = dynamicDao.queryDynamicAllAbout(userId);
                    } else if (chooseNum == 2) {
                        selfLocalList = dynamicDao.queryDynamicAllGroup(userId,groupId);
                    } else if (chooseNum == 3) {
                        homeLocalList = dynamicDao.queryDynamicAllHomeAbout(userId);
                    } else  {
                        homeLocalList = dynamicDao.queryDynamicAllHome(userId,homeId);
                    }
                  // Local rows fill the list only while tracks is null or empty, that is before
                  // the server list arrives or when a server parse yields no tracks array.
                  // In that case the stored posts are shown instead.
                  handler.post(new Runnable() {
                      @Override
                      public void run() {
                          if ((tracks ==null) || tracks.isEmpty()) {
                              if (tracks == null) {
                                  tracks = new ArrayList<>();
                              }
                              if ("0".equals(ifHome)) {
                              changeDateSelf();
                              }
                              else  {
                                  changeDateHome();
                              }
                              changNum(tracks);
                              // This runs on the main thread, and the list is redrawn in the same
                              // step, so the ListView never lays out a list that changed under it.
                              dynamicMessageAdapter.getInstance2(tracks);
                              dynamicMessageAdapter.notifyDataSetChanged();
                          }
                      }
                  });

            }
        }).start();
    }


    /**
     * Turns each stored personal row into a TracksBean and appends it to tracks. Attachments,
     * likes and comments are set only when non-empty, so empty ones stay null, a case
     * changeCommentUI and changeLikeUI handle.
     */
    private void changeDateSelf() {
        if (selfLocalList != null && selfLocalList.size() > 0) {
            for (DynamicSelfBean dynamicBean : selfLocalList) {
                DynamicInfo.TracksBean tracksBean = new DynamicInfo.TracksBean();
                tracksBean.setTrackid(dynamicBean.getTrackid());
                tracksBean.setAdddate(dynamicBean.getAdddate());
                tracksBean.setContent(dynamicBean.getContent());
                tracksBean.setLocation(dynamicBean.getLocation());
                tracksBean.setHomeid(dynamicBean.getHomeid());
                tracksBean.setUserid(dynamicBean.getUserid());

                // Child rows are fetched with the post id as a string, the key under which
                // changLocalImages, changeLocalLike and changeLocalComment store them.
                List<DynamicAttachListBean> aList = dynamicDao.queryDynamicImagesAll(dynamicBean.getTrackid() + "");
                if (aList != null && aList.size() > 0) {
                    tracksBean.setAttachmentVoList(aList);
                }
                List<DynamicLikeVoVOListBean> lList = dynamicDao.queryDynamicLikeAll(dynamicBean.getTrackid() + "");
                if (lList != null && lList.size() > 0) {
                    tracksBean.setLikeVoVOList(lList);
                }
                List<DynamicCommentVoListBean> cList = dynamicDao.queryDynamicCommentAll(dynamicBean.getTrackid() + "");
                if (cList != null && cList.size() > 0) {
                    tracksBean.setCommentVoList(cList);
                }
                DynamicInfo.TracksBean.UserBean userBean = new DynamicInfo.TracksBean.UserBean();
                userBean.setFullname(dynamicBean.getFullname());
                userBean.setHeadimg(dynamicBean.getHeadimg());
                userBean.setUserid(dynamicBean.getUserid());
                tracksBean.setUser(userBean);
                DynamicInfo.TracksBean.HomeBean homeBean = new DynamicInfo.TracksBean.HomeBean();
                homeBean.setHomename(dynamicBean.getHomename());
                homeBean.setHomeimgUrl(dynamicBean.getHomeimgUrl());
                homeBean.setHomeid(dynamicBean.getHomeid());
                tracksBean.setHome(homeBean);
                tracks.add(tracksBean);
            }
        }
    }

    /**
     * Same conversion as changeDateSelf, but it reads the family tables, which keep child rows
     * under hometrackid.
     */
    private void changeDateHome() {
        if (homeLocalList != null && homeLocalList.size() > 0) {
            for (DynamicHomeBean dynamicHomeBean : homeLocalList) {
                DynamicInfo.TracksBean tracksBean = new DynamicInfo.TracksBean();
                tracksBean.setTrackid(dynamicHomeBean.getTrackid());
                tracksBean.setAdddate(dynamicHomeBean.getAdddate());
                tracksBean.setContent(dynamicHomeBean.getContent());
                tracksBean.setLocation(dynamicHomeBean.getLocation());
                tracksBean.setHomeid(dynamicHomeBean.getHomeid());
                tracksBean.setUserid(dynamicHomeBean.getUserid());

                List<DynamicAttachListBean> aList = dynamicDao.queryDynamicImagesAllHome(dynamicHomeBean.getTrackid() + "");
                if (aList != null && aList.size() > 0) {
                    tracksBean.setAttachmentVoList(aList);
                }
                List<DynamicLikeVoVOListBean> lList = dynamicDao.queryDynamicLikeAllHome(dynamicHomeBean.getTrackid() + "");
                if (lList != null && lList.size() > 0) {
                    tracksBean.setLikeVoVOList(lList);
                }
                List<DynamicCommentVoListBean> cList = dynamicDao.queryDynamicCommentAllHome(dynamicHomeBean.getTrackid() + "");
                if (cList != null && cList.size() > 0) {
                    tracksBean.setCommentVoList(cList);
                }
                DynamicInfo.TracksBean.UserBean userBean = new DynamicInfo.TracksBean.UserBean();
                userBean.setFullname(dynamicHomeBean.getFullname());
                userBean.setHeadimg(dynamicHomeBean.getHeadimg());
                userBean.setUserid(dynamicHomeBean.getUserid());
                tracksBean.setUser(userBean);
                DynamicInfo.TracksBean.HomeBean homeBean = new DynamicInfo.TracksBean.HomeBean();
                homeBean.setHomename(dynamicHomeBean.getHomename());
                homeBean.setHomeimgUrl(dynamicHomeBean.getHomeimgUrl());
                homeBean.setHomeid(dynamicHomeBean.getHomeid());
                tracksBean.setHome(homeBean);
                tracks.add(tracksBean);
            }
        }
    }




    private void changeLocalMsg(final List<DynamicInfo.TracksBean> list) {
        // Throttled save. The key holds the last save time in ms per userId, with "0" when never
        // saved. Example: last save at 1,000,000; a refresh at 1,008,000 is skipped, one at
        // 1,012,000 saves and stores the new time.
        long nowTime = System.currentTimeMillis();
        long time = Long.parseLong(PrefUtils.getString(this, "DYNAMIC_LIST_ALL" + userId, "0"));
        if (time == 0 || nowTime - time > 10000) {
            // The new time is stored before the thread starts, so refreshes within the next ten
            // seconds do not start a second save.
            PrefUtils.setString(this, "DYNAMIC_LIST_ALL" + userId, "" + nowTime);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (list != null && list.size() > 0) {
                        flag = true;
                        // Walks the shown list in order, stopping early once onDestroy clears
                        // flag.
                        for (int i = 0; i < list.size() && flag; i++) {
                            DynamicInfo.TracksBean tracksBean = list.get(i);
                            if (TextUtils.equals(ifHome,"0")) {
                                DynamicSelfBean dynamicBean = new DynamicSelfBean();
                                dynamicBean.setTrackid(tracksBean.getTrackid());
                                dynamicBean.setUserid(tracksBean.getUserid() + "");
                                dynamicBean.setHomeid(tracksBean.getHomeid() + "");
                                dynamicBean.setAdddate(tracksBean.getAdddate());
                                dynamicBean.setContent(tracksBean.getContent());
                                dynamicBean.setLocation(tracksBean.getLocation());
                                // muserid records whose list the row came from (userId, possibly
                                // the viewed user) and groupid the group. The personal local
                                // queries in showLocalList take these same values.
                                dynamicBean.setMuserid(userId);
                                dynamicBean.setGroupid(groupId);
                                DynamicInfo.TracksBean.UserBean userBean = tracksBean.getUser();
                                DynamicInfo.TracksBean.HomeBean homeBean = tracksBean.getHome();
                                if (userBean != null) {
                                    dynamicBean.setFullname(userBean.getFullname());
                                    dynamicBean.setHeadimg(userBean.getHeadimg());
                                }
                                if (homeBean != null) {
                                    dynamicBean.setHomename(homeBean.getHomename());
                                    dynamicBean.setHomeimgUrl(homeBean.getHomeimgUrl());
                                }
                                dynamicDao.addOrUpateDynamicMsg(dynamicBean);
                            }
                            else {   //家庭圈
                                DynamicHomeBean dynamicBean = new DynamicHomeBean();
                                dynamicBean.setTrackid(tracksBean.getTrackid());
                                dynamicBean.setUserid(tracksBean.getUserid() + "");
                                dynamicBean.setHomeid(tracksBean.getHomeid() + "");
                                dynamicBean.setAdddate(tracksBean.getAdddate());
                                dynamicBean.setContent(tracksBean.getContent());
                                dynamicBean.setLocation(tracksBean.getLocation());
                                dynamicBean.setMuserid(userId);
                                dynamicBean.setGroupid(groupId);
                                DynamicInfo.TracksBean.UserBean userBean = tracksBean.getUser();
                                DynamicInfo.TracksBean.HomeBean homeBean = tracksBean.getHome();
                                if (userBean != null) {
                                    dynamicBean.setFullname(userBean.getFullname());
                                    dynamicBean.setHeadimg(userBean.getHeadimg());
                                }
                                if (homeBean != null) {
                                    dynamicBean.setHomename(homeBean.getHomename());
                                    dynamicBean.setHomeimgUrl(homeBean.getHomeimgUrl());
                                }
                                dynamicDao.addOrUpateDynamicHomeMsg(dynamicBean);

                            }
                            //保存图片  点赞   评论
                            changLocalImages(tracksBean.getAttachmentVoList(), tracksBean.getTrackid() + "");
                            changeLocalLike(tracksBean.getLikeVoVOList(), tracksBean.getTrackid() + "");
                            changeLocalComment(tracksBean.getCommentVoList(), tracksBean.getTrackid() + "");
                        }
                    }

                }
            }).start();
        }
    }

    private void changLocalImages(List<DynamicAttachListBean> list, String trackId) {
        // A null or empty list leaves stored attachments untouched. Otherwise all stored
        // attachments for the post are deleted and the server's set is inserted, so the cache
        // mirrors it.
        if (list != null && list.size() > 0) {
            if (TextUtils.equals(ifHome,"0")) {
                dynamicDao.deleteDynamicImagesAll(trackId);
                for (DynamicAttachListBean attachListBean : list) {
                    attachListBean.setTrackid(trackId);
                    dynamicDao.addOrUpateDynamicImagesMsg(attachListBean);
                }
            }
            else {
                dynamicDao.deleteDynamicImagesAllHome(trackId);
                for (DynamicAttachListBean attachListBean : list) {
                    attachListBean.setHometrackid(trackId);
                    dynamicDao.addOrUpateDynamicImagesMsg(attachListBean);
                }
            }
        }
    }


    private void changeLocalLike(List<DynamicLikeVoVOListBean> list, String trackId) {
        // Each like is upserted with its post id. Nothing is deleted first, unlike images and
        // comments, so rows already stored for the post stay in place.
        if (list != null && list.size() > 0) {
            if (TextUtils.equals(ifHome,"0")) {
                for (int i = 0; i < list.size(); i++) {
                    DynamicLikeVoVOListBean dynamicLikeVoVOListBean = list.get(i);
                    dynamicLikeVoVOListBean.setTrackid(trackId);
                    dynamicDao.addOrUpateDynamicLike(dynamicLikeVoVOListBean);
                }
            }
            else {
                for (int i = 0; i < list.size(); i++) {
                    DynamicLikeVoVOListBean dynamicLikeVoVOListBean = list.get(i);
                    dynamicLikeVoVOListBean.setHometrackid(trackId);
                    dynamicDao.addOrUpateDynamicLike(dynamicLikeVoVOListBean);

                }
            }
        }
    }

    private void changeLocalComment(List<DynamicCommentVoListBean> list, String trackId) {
        // A non-empty list replaces every stored comment for the post. The post id goes into
        // trackid or hometrackid to match the table read by changeDateSelf or changeDateHome.
        if (list != null && list.size() > 0) {
            if (TextUtils.equals(ifHome,"0")) {
                dynamicDao.deleteDynamicCommentAll(trackId);
                for (int i = 0; i < list.size(); i++) {
                    DynamicCommentVoListBean dynamicCommentVoListBean = list.get(i);
                    dynamicCommentVoListBean.setTrackid(trackId);
                    dynamicDao.addOrUpateDynamicComment(dynamicCommentVoListBean);
                }
            }
            else {
                dynamicDao.deleteDynamicCommentAllHome(trackId);
                for (int i = 0; i < list.size(); i++) {
                    DynamicCommentVoListBean dynamicCommentVoListBean = list.get(i);
                    dynamicCommentVoListBean.setHometrackid(trackId);
                    dynamicDao.addOrUpateDynamicComment(dynamicCommentVoListBean);
                }
            }
        }
    }




    /*最新动态在前*/

    private void changNum(List<DynamicInfo.TracksBean> tracks) {
        // Sorts the list in place, larger trackid first. Example: ids 5, 12, 9 become 12, 9, 5. A
        // null list is left as it is.
        if (tracks != null) {
            Collections.sort(tracks, new Comparator<DynamicInfo.TracksBean>() {
                @Override
                public int compare(DynamicInfo.TracksBean o1, DynamicInfo.TracksBean o2) {
                    return ((o1.getTrackid() > o2.getTrackid()) ? -1 : ((o1.getTrackid() == o2.getTrackid()) ? 0 : 1));
                }
            });
        }
    }

    public void setEmojiViewContent() {
        // The popup is rooted at viewGroup and types into et_com; iv_exp toggles it and
        // disShowComments dismisses it. The listeners here only log.
        emojiPopup = EmojiPopup.Builder.fromRootView(viewGroup)
                .setOnEmojiBackspaceClickListener(new OnEmojiBackspaceClickListener() {
                    @Override
                    public void onEmojiBackspaceClick(final View v) {
                        Log.d("main", "Clicked on Backspace");
                    }
                }).setOnEmojiClickListener(new OnEmojiClickListener() {
                    @Override
                    public void onEmojiClick(com.vanniktech.emoji.EmojiImageView view, final Emoji emoji) {
                        Log.d("main", "Clicked on emoji");
                    }
                }).setOnEmojiPopupShownListener(new OnEmojiPopupShownListener() {
                    @Override
                    public void onEmojiPopupShown() {

                    }
                }).setOnSoftKeyboardOpenListener(new OnSoftKeyboardOpenListener() {
                    @Override
                    public void onKeyboardOpen(final int keyBoardHeight) {
                        Log.d("main", "Opened soft keyboard");
                    }
                }).setOnEmojiPopupDismissListener(new OnEmojiPopupDismissListener() {
                    @Override
                    public void onEmojiPopupDismiss() {

                    }
                }).setOnSoftKeyboardCloseListener(new OnSoftKeyboardCloseListener() {
                    @Override
                    public void onKeyboardClose() {
                        Log.d("main", "Closed soft keyboard");
                    }
                })
                .build(et_com);
    }

    @Override
    protected void onDestroy() {
        // Stops the background save loop before the next track, and cancels every request tagged
        // with this activity so their callbacks no longer run against a closed screen.
        flag =false;
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
