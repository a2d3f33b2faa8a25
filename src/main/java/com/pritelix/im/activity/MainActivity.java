/*
 * Runs the app's main screen. The bottom radio buttons swap fragments through switchMenu, and each
 * tab rewrites the shared title bar: the title text, search, the right menu, the plus button and
 * the arrow icons. On the circle tab, a popup under the title picks a circle or friend group and
 * records it in titleName, type, groupId and mPosstion, which the plus button later reads to
 * choose an add screen and request code. A comment bar with an emoji popup keeps unsent drafts per
 * trackId in FactorApplication.sMap. At start it registers on HermesEventBus, starts an upgrade
 * check and a login event, then pulls friends, recent conversations, friend-request history and
 * friend groups from the server into local DAOs or push observers. The unread badge is a sum over
 * stored conversations, bumped by bus events, and back press disconnects and stops PushService.
 */
package com.pritelix.im.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pritelix.factorservice.FTServiceEvent;
import cn.pritelix.factorservice.FTServiceEventBuilder;
import cn.pritelix.factorservice.connection.FTConnection;

import com.pritelix.im.R;
import com.pritelix.im.activity.listener.CustomeItemClickListener;
import com.pritelix.im.activity.listener.OnCustomeDialogListener;
import com.pritelix.im.apimodule.FriendRequesManager;
import com.pritelix.im.app.FactorApplication;
import com.pritelix.im.app.NetWorkReceiver;
import com.pritelix.im.app.NetworkBroadcastReceiverHelper;
import com.pritelix.im.app.PushService;
import com.pritelix.im.bean.ActionItem;
import com.pritelix.im.bean.ChildRecordAlbumBean;
import com.pritelix.im.bean.ChildRecordInfo;
import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.FCConversation;
import com.pritelix.im.bean.FriendGroupsBean;
import com.pritelix.im.bean.ReponseFriendGroup;
import com.pritelix.im.bean.chat.FamilyFriends;
import com.pritelix.im.bean.chat.NewFriendMsg;
import com.pritelix.im.bean.request.RequestFriendLists;
import com.pritelix.im.bean.response.HistoryMsg;
import com.pritelix.im.bean.response.ResponseFamilyFriend;
import com.pritelix.im.bean.response.ResponseHistoryMsg;
import com.pritelix.im.bean.response.ResponseRecentConversation;
import com.pritelix.im.db.ChildRecordAlbumDao;
import com.pritelix.im.db.ChildRecordAllDao;
import com.pritelix.im.db.FCConversationController;
import com.pritelix.im.db.FriendGroupsDao;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.db.dao.FamilyFriendsDao;
import com.pritelix.im.fragment.ConversationFrament;
import com.pritelix.im.fragment.notify.OnRefreshDataNotify;
import com.pritelix.im.manager.GuideManager;
import com.pritelix.im.manager.LoginManager;
import com.pritelix.im.manager.LoginRequestManager;
import com.pritelix.im.manager.PushManager;
import com.pritelix.im.push.PushObserable;
import com.pritelix.im.upgrade.UpgradeManager;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.DensityUtils;
import com.pritelix.im.utils.DisplayUtils;
import com.pritelix.im.utils.GsonUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.NetUtils;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.pritelix.im.utils.TimeHelper;
import com.pritelix.im.widget.MainDialog;
import com.pritelix.im.widget.TitleWindow;
import com.pritelix.im.zxing.android.CaptureActivity;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener;
import com.vanniktech.emoji.listeners.OnEmojiClickListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupShownListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardOpenListener;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import xiaofei.library.hermeseventbus.HermesEventBus;

public class MainActivity extends BaseActivity implements View.OnClickListener, TitleWindow.OnItemOnClickListener, NetWorkReceiver.OnNetWorkChangeListener, OnRefreshDataNotify {
    /**
     * Request code for the scanner started by toSoSo; onActivityResult treats a result as a scan
     * only when it carries this code together with RESULT_OK.
     */
    private static final int REQUEST_CODE_SCAN = 0x0000;
    /**
     * Extra under which the scanner's decoded text comes back.
     */
    private static final String DECODED_CONTENT_KEY = "codedContent";
    /**
     * These three titles double as state: titleName and txtTitle hold one of them or a group name,
     * and showPopupWindow compares against them to pick the highlight and to skip reselecting the
     * current circle.
     */
    private static String SELF_DYNAMIC = "个人圈";
    private static String HOME_DYNAMIC = "家庭圈";
    private static String CHILD_DYNAMIC = "亲子圈";
    private RadioButton tab_rb_a;
    private RadioButton tab_rb_b;
    private RadioButton tab_rb_c;
    private RadioButton tab_rb_d;
    private RadioButton tab_rb_s;
    private Intent intent;
    private MainDialog maindialog;
    private TextView tv_friend;
    private TextView tv_family;
    private TextView tv_record;
    private TextView txtTitle;
    private ImageView iv_point;
    private ImageView imgs;
    /**
     * Tab position set by onClick: 0 for tab_rb_a, 1 for tab_rb_b, 2 for tab_rb_c, 3 for tab_rb_d.
     */
    private int index;
    @Bind(R.id.llSearchs)
    public RelativeLayout relativeSearch;

    @Bind(R.id.txtNewNotify)
    public TextView txtNew;
    @Bind(R.id.txtMainNumbers)
    public TextView txtUmreadMsgNUmber;

    @Bind(R.id.include_main_bar)
    public LinearLayout titleViewGroup;
    /**
     * Filled by findViewById in initialiseChildView and toggled by setVisiable and setGone; the
     * binder only attaches its click handler.
     */
    private RelativeLayout llRelaRight;
    private ChildRecordAlbumDao childRecordAlbumDao;
    private ChildRecordAllDao childRecordAllDao;
    private FriendGroupsDao friendGroupsDao;
    /**
     * Action menu built once by showWindow and opened by showRightWindow, which needs it already
     * built.
     */
    private TitleWindow window;
    /**
     * Written by the response callbacks of getRecordPhotoList and getAllChileRecode and returned
     * by both methods.
     */
    private boolean flag;
    private ConversationFrament conversationFrament;
    /**
     * Start time of initCache in milliseconds, reused for its elapsed-time log.
     */
    public long time;
    private String TAG = this.getClass().getSimpleName().toString();
    /**
     * Row of the selected friend group in the popup list, or -1 when a fixed circle is selected;
     * MyAdapter highlights the row whose position equals it.
     */
    private int mPosstion = -1;
    private MyAdapter myAdapter;
    /**
     * Friend groups loaded for the popup currently built; the list click handler indexes it
     * directly by position.
     */
    private List<FriendGroupsBean> list;
    /**
     * Non-null only while the title popup is showing; its dismiss listener sets it back to null.
     */
    private PopupWindow popupWindow;
    private ImageView iv_down;
    private ImageView iv_up;
    /**
     * Current circle title, restored into txtTitle when the circle tab is reselected and passed to
     * the add screen by the plus button.
     */
    private String titleName;
    /**
     * Post type for the plus button: "0" for SELF_DYNAMIC, "1" for HOME_DYNAMIC, "3" for a friend
     * group, "4" for CHILD_DYNAMIC; the rl_send branch maps each one to an add screen and a
     * request code.
     */
    private String type = "0";
    /**
     * Group id used with type "3", set when a group row is picked.
     */
    private String groupId;
    //加号
    private RelativeLayout rl_send;
    private RelativeLayout rl_blew;
    private RelativeLayout rl_top;

    private boolean version_update;
    private EmojiPopup emojiPopup;
    /**
     * Last trimmed text read from et_com, reused by the send button and by disShowComments.
     */
    private String content;
    private Button bt_send;
    private EmojiEditText et_com;
    private ImageView iv_exp;
    private RelativeLayout viewGroup;
    private InputMethodManager inputManager;
    private FrameLayout fl_send;
    private FrameLayout fl_tp;
    /**
     * Key of the item being commented on; drafts in FactorApplication.sMap are stored, restored
     * and removed under this key.
     */
    private String trackId;
    private Handler handler;
    @Bind(R.id.txtMainContact)
    RelativeLayout txtMainContact;
    /**
     * Becomes true once the delayed first badge count in initCache has run; until then onResume
     * leaves the badge alone.
     */
    private boolean isSet = false;
    private NetworkBroadcastReceiverHelper mNetworkBroadcastReceiverHelper;

    /**
     * The conversation fragment and handler are built here, before any lifecycle callback, because
     * the network callbacks fall back to conversationFrament until the conversation tab is added.
     */
    public MainActivity() {
        time = 0L;
        conversationFrament = new ConversationFrament();
        handler = new Handler();
    }

    @Override
    protected void initsizeContentView(Bundle saveInstance) {
        // Joins HermesEventBus so onEvent receives FTServiceEvents, and starts the version check
        // against the application context.
        setContentView(R.layout.activity_main);
        hideSoftKeyboard();
        HermesEventBus.getDefault().register(this);
        //版本更新，检查是否要版本更新
        UpgradeManager.getInstance().init(this.getApplicationContext());
        UpgradeManager.getInstance().checkVersion();
        isInitConversation();
    }

    @Override
    protected void initsizeChildView() {
        // switchMenu is called directly instead of through onClick, so the tab_rb_c branch (index,
        // checked states, title) does not run at start.
        switchMenu(getFragmentName(R.id.tab_rb_c));
        // initsizeData writes txtTitle and onStart writes iv_point, and both views are found here,
        // so those two depend on this call having run first.
        initialiseChildView();
        saveConfigData();
        showGuidView();
        // Once this is stored, isInitConversation stops calling LoginManager.saveFirstConversation
        // on later creations.
        PrefUtils.setBoolean(this, "is_first", true);
        initCache();
        // Creates mNetworkBroadcastReceiverHelper, which onDestroy unregisters.
        registerBroadcast();
    }

    @Override
    protected void onStart() {
        // Read on every start, so a flag saved while another screen was in front shows or hides
        // the dot on return.
        version_update = PrefUtils.getBoolean(this, "VERSION_UPDATE", false);
        if (version_update) {
            iv_point.setVisibility(View.VISIBLE);
        } else {
            iv_point.setVisibility(View.GONE);
        }
        // Calls super.onStart so the base-class start work runs on every start.
        super.onStart();
    }

    @OnClick(R.id.llSearchs)
    public void search() {
        SearchActivity.launch(this);
    }

    private void registerBroadcast() {
        // Losing the network shows a toast; regaining it only logs.
        mNetworkBroadcastReceiverHelper = new NetworkBroadcastReceiverHelper(this, new NetworkBroadcastReceiverHelper.OnNetworkStateChangedListener() {
            @Override
            public void onConnected() {
                SDLog.e("Main NetWorkConnected");
            }

            @Override
            public void onDisConnected() {
                MyToast.show(MainActivity.this, "请检查网络连接！");
                SDLog.e("Main DisConnected");
            }
        });
        mNetworkBroadcastReceiverHelper.register();
    }

    /**
     * Starts the startup network work: the optional re-login, the service login event when a
     * network is present, then friends, recent conversations and friend-request history, each
     * answered asynchronously.
     */
    public void initCache() {
        time = System.currentTimeMillis();
        loginAgain();//判断是否重新登陆
        if (NetUtils.NetState.NET_NO == NetUtils.getNetState()) {
            Toast.makeText(this, "请检查网络连接", 0).show();
            SDLog.e("Main is not NtWork");
        } else {
            Log.e(FTConnection.TAGS, "MainActivity user Login");
            postEvent(FTServiceEventBuilder.buildLoginEvent(null, null, null));
        }
        requestMyFriend();
        initRecentConversation();//最近会话的通知
        getHistoryNotify();//请求好友请求的信息
        // The first badge count is posted 2000 ms later instead of run now; once it has run, isSet
        // lets onResume recount on every later resume.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SDLog.e("Main  handler  setNumbers");
                setNumbers();
                isSet = true;
            }
        }, 2000);
        // Integer division, so 1500 ms logs as 1 second; the asynchronous requests above have not
        // finished by this point.
        SDLog.e("MainActivity initCache Over" + ((System.currentTimeMillis() - time) / 1000));
    }


    public void isInitConversation() {
        // initsizeChildView stores is_first as true, so this saves the first conversation only
        // while that preference is still false or unset.
        if (!PrefUtils.getBoolean(this, "is_first", false)) {
            LoginManager.saveFirstConversation();
        }
    }

    private void loginAgain() {
        String loginAgain = getIntent().getStringExtra("LoginAgain");
        // Only a LoginAgain extra equal to "sp_login" triggers splashLogin; a missing extra does
        // nothing.
        if (loginAgain != null && "sp_login".equals(loginAgain)) {
            SDLog.e("Main LoginAgain ");
            LoginRequestManager.newInstance().splashLogin(this);
        }
    }

    public void setUnReadNumber(int number) {
        // A positive count shows the badge with that number, e.g. 7 shows "7"; zero or a negative
        // count hides it. Both branches skip the badge while it is null.
        if (number > 0) {
            if (txtUmreadMsgNUmber != null) {
                txtUmreadMsgNUmber.setVisibility(View.VISIBLE);
                txtUmreadMsgNUmber.setText(String.valueOf(number));
            }
        } else {
            if (txtUmreadMsgNUmber != null)
                txtUmreadMsgNUmber.setVisibility(View.GONE);
        }
    }


    /**
     * 请求历史好友请求信息
     */
    public void getHistoryNotify() {
        // The response body goes straight to excuteHistoryMsgMsg; the time argument comes from
        // TimeHelper.getTime24.
        FriendRequesManager.getHistoryMsgFromServer("", PrefUtils.getUserId(this), "4", TimeHelper.getTime24(), PrefUtils.getCookie(this), new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                excuteHistoryMsgMsg(s);
            }
        });
    }

    public void excuteHistoryMsgMsg(String stringContent) {
        ResponseHistoryMsg historyMsg = GsonUtils.parseJson(stringContent, ResponseHistoryMsg.class);
        // Only errCode "0000" with at least one message continues. Each message body is itself
        // JSON parsed into a NewFriendMsg, and the whole batch goes to PushManager in one call, in
        // server order.
        if (historyMsg.getErrCode().equals("0000") && historyMsg.getMessages() != null && historyMsg.getMessages().size() > 0) {
            List<NewFriendMsg> locaSystemMsg = new ArrayList<>();
            for (int i = 0; i < historyMsg.getMessages().size(); i++) {
                NewFriendMsg newFriendMsg = GsonUtils.parseJson(((HistoryMsg) historyMsg.getMessages().get(i)).getBody(), NewFriendMsg.class);
                locaSystemMsg.add(newFriendMsg);
            }
            PushManager.getInstance(this).receiveddSystemHistoryMsg(locaSystemMsg);

        }
    }

    private void initRecentConversation() {
        // The raw response string is handled by excuteConversations.
        FriendRequesManager.getRecentCovnersation(PrefUtils.getUserId(this), PrefUtils.getCookie(this), new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                excuteConversations(s);
            }
        });
    }

    public void excuteConversations(String conent) {
        try {
            ResponseRecentConversation recentConversations = GsonUtils.parseJson(conent, ResponseRecentConversation.class);
            // On errCode "0000", delteRecentConversation is called for the same user and cookie
            // before the sessions are converted and handed on. Any exception during parsing or
            // conversion is swallowed, so a bad body changes nothing.
            if (TextUtils.equals(recentConversations.getErrCode(), "0000")) {
                FriendRequesManager.delteRecentConversation(PrefUtils.getUserId(this), PrefUtils.getCookie(this));//清除会话
                List<ResponseRecentConversation.SessionsBean> sessions = recentConversations.getSessions();
                List<FCConversation> conversations = PushManager.getInstance(this).convertConversation(sessions);
                addDatas(conversations);
            } else {
                SDLog.e("names");
            }
        } catch (Exception e) {

        }
    }

    public void addDatas(List<FCConversation> datas) {
        // Each conversation is announced separately through PushObserable in list order; null or
        // empty input is ignored.
        if (datas != null && datas.size() > 0) {
            SDLog.e("MainActivity recentServerConversations Size : " + datas.size() + "  content " + datas.toString());
            for (int i = 0; i < datas.size(); i++) {
                PushObserable.getInstance().notifyFconversation(datas.get(i));
            }
        }
    }

    @Override
    protected void initsizeData() {
        // Uses txtTitle, so initialiseChildView must already have found it.
        friendGroupsDao = FriendGroupsDao.getInstance();
        // "-1" is the stored default meaning no family. A real family id makes the home circle the
        // initial title, and the post type that "＋" uses.
        homeId = PrefUtils.getString(this, Constants.FAMILY_ID, "-1");
        if (!TextUtils.isEmpty(homeId) && !TextUtils.equals(homeId, "-1")) {
            titleName = HOME_DYNAMIC;
            type = "1";
            txtTitle.setText(HOME_DYNAMIC);
        } else {
            titleName = SELF_DYNAMIC;
            txtTitle.setText(SELF_DYNAMIC);
        }
        // Friend groups are fetched here so the title popup has local groups to list.
        postMsg();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FTServiceEvent event) {
        Log.e("tag", "LoginStart" + event.getEvent());
        if (!event.isToService()) {
            switch (event.getEvent()) {
            /*Connetion Status*/
                case 1: {
                    String res = "";
                    // The result code only picks a log label; a result outside 1 to 4 logs an
                    // empty label.
                    switch (event.getResult()) {
                        case 1:
                            res = "connecting";
                            break;
                        case 2:
                            res = "connected";
                            break;
                        case 3:
                            res = "disconnect";
                            break;
                        case 4:
                            res = "connect failed";
                            break;
                    }
                    SDLog.e("MainActivity" + res);
                    break;
                }
                //登陆状态
                case 2: {
                    if (event.isOK()) {
                        Log.i("MainIn", "Login Success 登录成功");
                        SDLog.e("MainActivity Login Success");
                    } else {
                        SDLog.e("登陆失败");
                    }
                    SDLog.e("MainActivity Login ");
                    break;
                }
                case 13: {
                    Log.e("Main", "NewFriend");
                    break;
                }
                case 14: {
                    Log.e("Main", "Close Notify");
                    break;
                }
                // Events 17 and 100 both bring up the re-login dialog, while 13, 14 and 23 only
                // log.
                case 17:
                    shoOtherLoginDialog();
                    break;
                case 23: {
                    SDLog.e("MainActivity LoginOut Success");
                    break;
                }
                case 100: {
                    shoOtherLoginDialog();
                    break;
                }
                // Each 888888 event adds one to the badge through receivedNotify.
                case 888888: {
                    SDLog.e("MainActivity is Received Msg");
                    receivedNotify();
                    break;
                }
            }
        }
    }

    public void receivedNotify() {
        // A hidden badge becomes 1; otherwise the shown text is parsed and incremented, e.g. "4"
        // becomes 5. Text that is not a number throws inside the try and the badge stays as it
        // was.
        if (txtUmreadMsgNUmber != null && txtUmreadMsgNUmber.getVisibility() == View.GONE) {
            setUnReadNumber(1);
        } else {
            try {
                int count = Integer.valueOf(txtUmreadMsgNUmber.getText().toString());
                setUnReadNumber(++count);
            } catch (Exception e) {

            }
        }
    }

    private void shoOtherLoginDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("重新登录");
        builder.setTitle("你的账号在其他地方登陆,请重新登录");
        // Both buttons lead to goLoginActivity, so either choice ends on the login screen.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                goLoginActivity();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                goLoginActivity();
                dialog.dismiss();
            }
        });

        builder.show();
    }

    private void goLoginActivity() {
        intent = new Intent(this, LoginOneActivity.class);
        // CLEAR_TASK together with NEW_TASK ends every activity in the current task, so back from
        // the login screen cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    private void excuteResult(String content) {
        // Parses family friends from a response body and stores the whole list through
        // FamilyFriendsDao.addCollections.
        ResponseFamilyFriend reponseFriendGroup = GsonUtils.parseJson(content, ResponseFamilyFriend.class);
        List<FamilyFriends> friends = reponseFriendGroup.getFriends();
        FamilyFriendsDao.addCollections(friends);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDLog.e("MainActivity is onResune");
        // Subscribes to NetWorkReceiver so the netWork callbacks below reach this activity.
        NetWorkReceiver.addObserver(this);
        if (isSet) {
            SDLog.e("Main  onresume  setNumbers");
            setNumbers();
        }
    }

    public void setNumbers() {
        // Sums getUnReadNum over every stored conversation: counts 2, 0 and 5 give 7, and no
        // conversations give 0, which hides the badge.
        ArrayList<FCConversation> conversationss = FCConversationController.queryAllByTimeDesc();
        int j = 0;
        if (conversationss != null && conversationss.size() > 0) {
            for (int i = 0; i < conversationss.size(); i++) {
                j = j + conversationss.get(i).getUnReadNum();
            }
        }
        setUnReadNumber(j);
    }

    @Override
    protected void onPause() {
        SDLog.e("MainActivity is onPause");
        super.onPause();
    }

    private void saveConfigData() {
        // Saves the window size in preferences under SAVE_ACTIVITY_WIDTH and SAVE_ACTIVITY_HEIGHT.
        PrefUtils.setInt(this, Constants.SAVE_ACTIVITY_WIDTH, DensityUtils.getWindowWidth(this));
        PrefUtils.setInt(this, Constants.SAVE_ACTIVITY_HEIGHT, DensityUtils.getWindowHeight(this));
    }

    private void initialiseChildView() {
        //底部按钮
        tab_rb_a = (RadioButton) findViewById(R.id.tab_rb_a);
        tab_rb_b = (RadioButton) findViewById(R.id.tab_rb_b);
        tab_rb_c = (RadioButton) findViewById(R.id.tab_rb_c);
        tab_rb_d = (RadioButton) findViewById(R.id.tab_rb_d);
        tab_rb_s = (RadioButton) findViewById(R.id.tab_rb_s);
        tab_rb_a.setOnClickListener(this);
        tab_rb_b.setOnClickListener(this);
        tab_rb_c.setOnClickListener(this);
        tab_rb_d.setOnClickListener(this);
        tab_rb_s.setOnClickListener(this);
        // Routed to onClick, which opens ContactActivity for this id.
        findViewById(R.id.txtMainContact).setOnClickListener(this);
        iv_point = (ImageView) findViewById(R.id.iv_point);
        llRelaRight = (RelativeLayout) findViewById(R.id.llRelaRight);

        //获取加号
        rl_send = (RelativeLayout) findViewById(R.id.rl_send);
        rl_send.setOnClickListener(this);
        //获取标题
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        rl_blew = (RelativeLayout) findViewById(R.id.rl_blew);
        rl_top.setOnClickListener(this);
        imgs = (ImageView) findViewById(R.id.img_show_window);
        iv_down = (ImageView) findViewById(R.id.iv_down);
        iv_up = (ImageView) findViewById(R.id.iv_up);
        txtTitle = (TextView) findViewById(R.id.txt_btn_title);
        rl_send.setVisibility(View.VISIBLE);
        iv_down.setVisibility(View.VISIBLE);

        //输入框
        viewGroup = (RelativeLayout) findViewById(R.id.viewGroup);
        fl_send = (FrameLayout) findViewById(R.id.fl_send);
        et_com = (EmojiEditText) findViewById(R.id.et_com);
        iv_exp = (ImageView) findViewById(R.id.iv_exp);
        iv_exp.setOnClickListener(this);
        bt_send = (Button) findViewById(R.id.bt_send);
        bt_send.setOnClickListener(this);
        fl_tp = (FrameLayout) findViewById(R.id.fl_tp);
        fl_tp.setOnClickListener(this);

        //获取输入框的内容发生变化
        et_com.addTextChangedListener(new TextWatcher() {
            @Override//输入框内容改变前
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override//输入框内容发生改变
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send style follows whether the box holds any character, spaces included; the
                // send button still trims before deciding to send.
                if (s.length() > 0) {
                    bt_send.setBackgroundResource(R.drawable.dyc_send_background);
                    bt_send.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    bt_send.setBackgroundResource(R.drawable.round_background);
                    bt_send.setTextColor(Color.parseColor("#212121"));
                }
            }

            @Override//输入框内容改变后
            public void afterTextChanged(Editable s) {
            }
        });
        // Kept for showKeyBoard and disShowComments, which open and close the soft keyboard.
        inputManager = (InputMethodManager) et_com.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        showWindow();
        setEmojiViewContent();
    }

    private void showGuidView() {
        GuideManager.getInstance().show(this);
    }

    public void setVisiable() {
        // Layout for the message and home tabs: search and the right menu visible, the plus button
        // and both arrows hidden.
        llRelaRight.setVisibility(View.VISIBLE);
        relativeSearch.setVisibility(View.VISIBLE);
        iv_down.setVisibility(View.GONE);
        iv_up.setVisibility(View.GONE);
        rl_send.setVisibility(View.GONE);
    }

    public void setGone() {
        // Layout for the circle and mine tabs: the plus button and the down arrow visible, search
        // and the right menu hidden.
        llRelaRight.setVisibility(View.GONE);
        relativeSearch.setVisibility(View.GONE);
        iv_down.setVisibility(View.VISIBLE);
        iv_up.setVisibility(View.GONE);
        rl_send.setVisibility(View.VISIBLE);

    }

    public void setNumber() {
        // Found by the tab_rb_a tag; before that tab has ever been added the lookup returns null
        // and nothing happens.
        ConversationFrament fragment = (ConversationFrament) mFragmentManager.findFragmentByTag(getFragmentName(R.id.tab_rb_a));
        if (fragment != null) {
            fragment.getUnreadNumbers();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_tp:
                // Tapping the overlay behind the input closes the comment bar, saving any draft.
                disShowComments();//隐藏输入框
                break;
            case R.id.iv_exp:
                if (emojiPopup != null) {
                    emojiPopup.toggle();
                }
                break;
            case R.id.bt_send:
                content = et_com.getText().toString().trim();//获取输入框内容
                // Empty input just closes the bar. Non-empty input closes it first, which files
                // the text as the draft for trackId, and then sends it through allDynamicFragment.
                if (TextUtils.isEmpty(content)) {
                    disShowComments();
                } else {
                    disShowComments();
                    allDynamicFragment.sendComment(content);
                }
                break;
            case R.id.tab_rb_c: {
                // Returning to the circle tab restores titleName instead of a fixed title, so the
                // last chosen circle or group stays shown.
                index = 2;
                setGone();
                titleViewGroup.setVisibility(View.VISIBLE);
                rl_send.setVisibility(View.VISIBLE);
                switchMenu(getFragmentName(R.id.tab_rb_c));
                txtTitle.setText(titleName);
                tab_rb_c.setChecked(true);
                tab_rb_a.setChecked(false);
                tab_rb_b.setChecked(false);
                tab_rb_d.setChecked(false);
                txtMainContact.setVisibility(View.GONE);
                break;
            }
            case R.id.tab_rb_a:
                index = 0;
                txtTitle.setText("消息");
                titleViewGroup.setVisibility(View.VISIBLE);
                setVisiable();
                switchMenu(getFragmentName(R.id.tab_rb_a));
                tab_rb_d.setChecked(false);
                tab_rb_c.setChecked(false);
                tab_rb_b.setChecked(false);
                tab_rb_a.setChecked(true);
                txtMainContact.setVisibility(View.VISIBLE);
                break;
            case R.id.tab_rb_s:
                // Opens MainDialog without changing the selected tab or any checked state.
                shoaMainDialog();
                break;
            case R.id.tab_rb_b:
                index = 1;
                txtTitle.setText("家空间");
                titleViewGroup.setVisibility(View.VISIBLE);
                setVisiable();
                switchMenu(getFragmentName(R.id.tab_rb_b));
                tab_rb_b.setChecked(true);
                tab_rb_a.setChecked(false);
                tab_rb_d.setChecked(false);
                tab_rb_c.setChecked(false);
                txtMainContact.setVisibility(View.GONE);
                break;
            case R.id.tab_rb_d:
                index = 3;
                txtTitle.setText("我的");
                titleViewGroup.setVisibility(View.GONE);
                setGone();
                switchMenu(getFragmentName(R.id.tab_rb_d));
                tab_rb_d.setChecked(true);
                tab_rb_a.setChecked(false);
                tab_rb_b.setChecked(false);
                tab_rb_c.setChecked(false);
                txtMainContact.setVisibility(View.GONE);
                break;
            case R.id.txtMainContact:
                startActivity(new Intent(this, ContactActivity.class));
                break;
            case R.id.rl_top: {//点击标题
                // The circle popup opens only for circle titles; an empty title and the two fixed
                // titles tested here are skipped.
                String title = txtTitle.getText().toString().trim();
                if (!TextUtils.isEmpty(title) && !TextUtils.equals(title, "消息") && !TextUtils.equals(title, "通讯录")) {
                    iv_down.setVisibility(View.GONE);
                    iv_up.setVisibility(View.VISIBLE);
                    showPopupWindow(rl_top, title);
                }
                break;
            }
            case R.id.rl_send: {//点击加号
                // Example: after a friend group is chosen, type is "3", so DynamicAddActivity
                // starts with that group id under request 10000. Type "4", set by CHILD_DYNAMIC,
                // falls to the last branch and opens ChildRecordAddActivity under 10002.
                intent = new Intent(this, DynamicAddActivity.class);
                intent.putExtra(Constants.DYNAMIC_SELF_HOME, type);
                intent.putExtra(Constants.DYNAMIC_TITLE, titleName);
                if (TextUtils.equals(type, "0")) {
                    startActivityForResult(intent, 10000);
                } else if (TextUtils.equals(type, "1")) {
                    startActivityForResult(intent, 10001);
                } else if (TextUtils.equals(type, "3")) {
                    intent.putExtra(Constants.DYNAMIC_GROUPID, groupId);
                    startActivityForResult(intent, 10000);
                } else {
                    intent = new Intent(this, ChildRecordAddActivity.class);
                    intent.putExtra("TO_ADD_FLAG", "4");
                    intent.putExtra("CHOOSE_LIST", true);
                    startActivityForResult(intent, 10002);
                }
                break;
            }
            default:
                break;
        }
    }

    public void showCommentKeyboard(String trackId) {
        // Clears hint and text, restores this item's saved draft if there is one, and then opens
        // the keyboard.
        this.trackId = trackId;
        clearKeyboard(trackId);
        showKeyBoard();
    }

    public void showCommentsToOther(String trackId, String name) {
        this.trackId = trackId;
        // A reply keeps whatever text is already in the box and only changes the hint to name the
        // person being answered.
        et_com.setHint("回复 " + name + " :");
        showKeyBoard();
    }

    private void clearKeyboard(String trackId) {
        et_com.setHint("");
        et_com.setText("");
        // A saved draft is put back with the cursor at its end, e.g. a 5-character draft gets
        // selection 5.
        if (FactorApplication.sMap.containsKey(trackId)) {
            content = FactorApplication.sMap.get(trackId);
            et_com.setText(content);
            et_com.setSelection(content.length());

        }
    }

    public void clearKeyboardAndMsg(String trackId) {
        // Clears the box and discards the saved draft for this trackId.
        et_com.setText("");
        et_com.setHint("");
        if (FactorApplication.sMap.containsKey(trackId)) {
            FactorApplication.sMap.remove(trackId);
        }
    }

    public void disShowComments() {
        // Steps run in this order: emoji popup, keyboard, overlay and input; then the draft is
        // stored under trackId when non-empty or removed when empty; last, the bottom bar comes
        // back.
        if (emojiPopup != null && emojiPopup.isShowing()) {
            emojiPopup.dismiss();
        }
        inputManager.hideSoftInputFromWindow(et_com.getWindowToken(), 0); //隐藏软键盘
        fl_tp.setVisibility(View.GONE);//隐藏
        fl_send.setVisibility(View.GONE);
        content = et_com.getText().toString().trim();//获取输入框内容
        if (!TextUtils.isEmpty(content)) {
            FactorApplication.sMap.put(trackId, content);
        } else {
            if (FactorApplication.sMap.containsKey(trackId)) {
                FactorApplication.sMap.remove(trackId);
            }
        }
        changBlew(true);
    }

    private void showKeyBoard() {
        // The bottom bar is hidden and the input shown before focus is requested, because
        // showSoftInput only opens the keyboard for a focused view.
        changBlew(false);
        fl_tp.setVisibility(View.VISIBLE);
        fl_send.setVisibility(View.VISIBLE);
        et_com.setFocusable(true);
        et_com.setFocusableInTouchMode(true);
        et_com.requestFocus();
        inputManager.showSoftInput(et_com, 0);
    }


    private void shoaMainDialog() {
        // A new dialog is built on every tap, with OnCustomeDialogListener handling its grid
        // items.
        maindialog = new MainDialog(this, R.style.activity_custome);
        maindialog.setGridViewItemClickListener(new OnCustomeDialogListener(this));
        maindialog.show();
    }

    public void dissMiss() {
        if (maindialog != null && maindialog.isShowing()) {
            maindialog.dismiss();
        }
    }

    @OnClick(R.id.llRelaRight)
    public void showRightWindow() {
        // Anchored to the title bar; window must already have been built by showWindow.
        window.show(findViewById(R.id.include_main_bar));
    }

    /**
     * 获取好友列表
     */
    private void requestMyFriend() {
        // Falls back to "no" as the user id when none is stored.
        String userId = PrefUtils.getString(this, Constants.LOING_USER_ID, "no");
        String cookie = PrefUtils.getCookie(this);
        showFriendsss(userId, cookie);
    }

    public void showFriendsss(String userId, String cookie) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON body carries only userId; the cookie goes in a header, and the connect timeout
        // is 3000 ms.
        PostRequest postRequest = (PostRequest) ((PostRequest) OkHttpUtils.post("https://www.imhub.example/api/10011006").
                headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString()))
                .connTimeOut(3000);
        postRequest.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                try {
                    SDLog.e("Main Showcookie");
                    // The stored COOKIE is the text between the first "=" and the first ";" of
                    // Set-Cookie, e.g. "k=abc; Path=/" stores "abc". A missing or malformed header
                    // throws inside the try and is ignored, and showFriends runs either way.
                    String cookids = response.header("Set-Cookie");
                    String cook = cookids.substring(cookids.indexOf("=") + 1, cookids.indexOf(";"));
                    PrefUtils.setString(MainActivity.this, "COOKIE", cook);
                } catch (Exception e) {
                }
                showFriends(s);
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                if (e instanceof SocketTimeoutException) {

                }
            }
        });
    }

    private void showFriends(String s) {
        // When local contacts exist, each one not in the server list (by ContactBean equality) is
        // deleted and the server list is added. When there are none, every server contact is
        // marked type "1" before being added. An errCode other than "0000" or an empty server list
        // leaves storage untouched.
        List<ContactBean> memerBeans = new ArrayList<>();
        RequestFriendLists requestFriendList = GsonUtils.parseJson(s, RequestFriendLists.class);
        if (requestFriendList.getErrCode().equals("0000")) {
            List<ContactBean> serverUsers = requestFriendList.getUsers();
            if (serverUsers != null && serverUsers.size() > 0) {
                List<ContactBean> localUsers = ContactDao.getInstance().queryByType();
                if (localUsers != null && localUsers.size() > 0) {//更新数据
                    Log.e("Main", "Server ContacSize: " + serverUsers.size() + " localContacSize: " + localUsers.size());
                    for (int i = 0; i < localUsers.size(); i++) {
                        if (!serverUsers.contains(localUsers.get(i))) {
                            ContactDao.getInstance().delete(localUsers.get(i));
                        }
                    }
                    ContactDao.getInstance().addCollections(serverUsers);
                } else {//添加数据
                    for (int i = 0; i < serverUsers.size(); i++) {
                        serverUsers.get(i).setType("1");
                    }
                    ContactDao.getInstance().addCollections(serverUsers);
                }
            }
        } else {
            memerBeans = ContactDao.getInstance().queryByType();
        }
    }

    private void showWindow() {
        // Items are added in this order, so click positions 0 to 4 follow it;
        // CustomeItemClickListener receives the clicks.
        window = new TitleWindow(this);
        window.addAction(new ActionItem(this, R.mipmap.abc_main_creat_chat, R.string.start_chat));
        window.addAction(new ActionItem(this, R.mipmap.abc_main_add_self, R.string.txt_add_self_friend));
        window.addAction(new ActionItem(this, R.mipmap.abc_main_add_friend, R.string.txt_add_family_friend));
        window.addAction(new ActionItem(this, R.mipmap.abc_main_friend_grouping, R.string.txt_friend_gouping));
        window.addAction(new ActionItem(this, R.mipmap.abc_main_san, R.string.sao_sao));
        window.setItemOnClickListener(new CustomeItemClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDLog.e("MainActivity  is Destroy");
        // Undoes what creation set up: the ButterKnife fields, the event bus registration, the
        // upgrade manager and the network receiver.
        ButterKnife.unbind(this);
        HermesEventBus.getDefault().unregister(this);
        UpgradeManager.getInstance().unInit();
        mNetworkBroadcastReceiverHelper.unregister();
    }

    public void OnItemClick(ActionItem item, int position) {
        // Position 0 opens group chat creation and 1 the friend search with the self-search extra;
        // both then finish this activity, and other positions do nothing.
        switch (position) {
            case 0:
                startActivity(new Intent(this, CreateGroupChatActivity.class));
                finish();
                break;
            case 1:
                startActivity(new Intent(this, FamilyFriendSearchActivity.class).putExtra("search_action", "search_action_self"));
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Log.e("tag", "发送Exit Applicatin");
        // Back does more than close the screen: exit disconnects the service, stops PushService
        // and calls kickOut.
        exit();
    }

    private void exit() {
        Log.e("Main", "exit application");
        postEvent(FTServiceEventBuilder.buildDisConnect());
        stopService(new Intent(this, PushService.class));
        kickOut();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        SDLog.e("MainActivity onNewIntent");
        super.onNewIntent(intent);
        // Only action 1 finishes the activity; a missing extra reads as -1 and is ignored.
        int action = intent.getIntExtra("key_main_action", -1);
        switch (action) {
            case 1:
                finish();
                break;
        }
    }

    private void postEvent(FTServiceEvent event) {
        // Every FTServiceEvent this activity sends goes out on HermesEventBus.
        HermesEventBus.getDefault().post(event);
    }

    @Override
    public void netWork3g() {
        Log.e("Main", "3g");
        // Any connected network type hides the offline notice in the conversation list; netWorkNo
        // shows it and netWorkNormal only logs.
        shownConversations().closeNotConnect();
    }

    @Override
    public void netWorkWifi() {
        Log.e("Main", "wifi");
        shownConversations().closeNotConnect();
    }

    @Override
    public void netWork4g() {
        Log.e("Main", "4g");
        shownConversations().closeNotConnect();
    }

    @Override
    public void netWorkNo() {
        Log.e("Main", "No");
        shownConversations().showNotConnect();
    }

    /** The conversation tab as shown, once it was added; before that the field's own instance. */
    private ConversationFrament shownConversations() {
        ConversationFrament shown = (ConversationFrament) mFragmentManager.findFragmentByTag(getFragmentName(R.id.tab_rb_a));
        return shown != null ? shown : conversationFrament;
    }

    @Override
    public void netWorkNormal() {
        Log.e("Main", "Normal");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onConversationRefresh(List<FCConversation> datas) {
    }

    public void changBlew(boolean ifshow) {
        // true shows the bottom bar and false hides it, so the bar and the comment input take
        // turns on screen.
        if (ifshow) {
            rl_blew.setVisibility(View.VISIBLE);
        } else {
            rl_blew.setVisibility(View.GONE);
        }
    }

    private void showPopupWindow(View view, String title) {
        // The circle selector is rebuilt on each opening. For the three fixed entries and the
        // group rows, picking the entry already current does nothing; any other pick changes
        // title, type and mPosstion, closes the popup and has allDynamicFragment reload that
        // circle.
        View contentView = LayoutInflater.from(this).inflate(R.layout.dyc_title_all, null);
        tv_friend = (TextView) contentView.findViewById(R.id.tv_friend);
        tv_family = (TextView) contentView.findViewById(R.id.tv_family);
        tv_record = (TextView) contentView.findViewById(R.id.tv_record);
        ListView lv_friend = (ListView) contentView.findViewById(R.id.lv_friend);
        LinearLayout ll_line = (LinearLayout) contentView.findViewById(R.id.ll_line);
        final ScrollView sv_view = (ScrollView) contentView.findViewById(R.id.sv_view);
        //滚动到顶部
        Handler handler = new Handler();
        // Posted so the scroll runs after the current message finishes, once the content has been
        // laid out.
        handler.post(new Runnable() {
            @Override
            public void run() {
                sv_view.smoothScrollTo(0, 0);
            }
        });
        //判断显示哪一个标题栏
        if (TextUtils.equals(title, SELF_DYNAMIC)) {
            changeColor(1);
        } else if (TextUtils.equals(title, HOME_DYNAMIC)) {
            changeColor(2);
        } else if (TextUtils.equals(title, CHILD_DYNAMIC)) {
            changeColor(3);
        } else {
            changeColor(4);
        }
        // Groups come from the local store, which postMsg and changeLocal fill.
        list = friendGroupsDao.queryFriendGroups(userId);
        myAdapter = new MyAdapter(list);
        lv_friend.setAdapter(myAdapter);
        tv_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.equals(titleName, SELF_DYNAMIC)) {
                    mPosstion = -1;
                    titleName = SELF_DYNAMIC;
                    type = "0";
                    txtTitle.setText(titleName);
                    // popupWindow is assigned further down, before the popup is shown, so it is
                    // set by the time any of these clicks arrives.
                    popupWindow.dismiss();
                    allDynamicFragment.changFriendDynamic();
                }
            }
        });
        tv_family.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeId = PrefUtils.getString(MainActivity.this, Constants.FAMILY_ID, "-1");
                // The home circle needs a stored family id other than "-1"; without one a toast
                // appears and nothing else changes.
                if (!TextUtils.isEmpty(homeId) && !TextUtils.equals(homeId, "-1")) {
                    if (!TextUtils.equals(titleName, HOME_DYNAMIC)) {
                        mPosstion = -1;
                        type = "1";
                        titleName = HOME_DYNAMIC;
                        txtTitle.setText(titleName);
                        popupWindow.dismiss();
                        allDynamicFragment.changHomeDynamic();
                    }
                } else {
                    MyToast.show(MainActivity.this, "您还没有家庭");
                }

            }
        });
        tv_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.equals(titleName, CHILD_DYNAMIC)) {
                    mPosstion = -1;
                    type = "4";
                    titleName = CHILD_DYNAMIC;
                    txtTitle.setText(titleName);
                    popupWindow.dismiss();
                    allDynamicFragment.changRecordDynamic();
                }
            }
        });

        lv_friend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping row 2 whose group id is 15 sets groupId "15", type "3" and
                // mPosstion 2, so that row is highlighted next time, and reloads group 15.
                if (list != null && list.size() > 0) {
                    String name = list.get(position).getGroupname();
                    if (!TextUtils.equals(titleName, name)) {
                        titleName = name;
                        txtTitle.setText(titleName);
                        groupId = "" + list.get(position).getGroupid();
                        type = "3";
                        mPosstion = position;
                        popupWindow.dismiss();
                        allDynamicFragment.changGroupDynamic(list.get(position).getGroupid() + "");
                    }
                }
            }
        });

        // Without groups, the list and its divider are hidden and the popup is 120 dp tall instead
        // of 180; its width is 160 dp either way.
        if (list.size() == 0) {
            popupWindow = new PopupWindow(contentView,
                    DisplayUtils.$dp2px(160), DisplayUtils.$dp2px(120), true);
            lv_friend.setVisibility(View.GONE);
            ll_line.setVisibility(View.GONE);
        } else {
            popupWindow = new PopupWindow(contentView,
                    DisplayUtils.$dp2px(160), DisplayUtils.$dp2px(180), true);
            lv_friend.setVisibility(View.VISIBLE);
            ll_line.setVisibility(View.VISIBLE);
        }
        // measure(0, 0) measures the content with unspecified size before the popup is shown.
        popupWindow.getContentView().measure(0, 0);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setTouchable(true);
        // Touchable and dismissed by an outside tap, since a background is set, while not taking
        // window focus itself.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        // However the popup closes, this resets popupWindow to null and the arrow to pointing
        // down.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
                iv_down.setVisibility(View.VISIBLE);
                iv_up.setVisibility(View.GONE);

            }
        });
        // Shown centred at the top of the window, 65 dp down.
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DisplayUtils.$dp2px(65));
    }

    /**
     * 获取好友分组
     */
    private void postMsg() {
        // Only a "0000" response is passed on; other codes and unparsable bodies leave the local
        // groups as they are.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils
                .post("https://www.imhub.example/api/10011017")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (TextUtils.equals(jsonObject.getString("errCode"), "0000")) {
                                showMsg(s);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void showMsg(String s) {
        ReponseFriendGroup reponseFriendGroup = GsonUtils.parseJson(s, ReponseFriendGroup.class);
        // An empty group list leaves the local groups untouched instead of clearing them.
        if (reponseFriendGroup != null && reponseFriendGroup.getGroups().size() != 0) {
            changeLocal(reponseFriendGroup.getGroups());
        } else {
            Log.e("FriendGroup", "ResponsGroup is null");
        }
    }

    private void changeLocal(final List<ReponseFriendGroup.GroupsBean> groupData) {
        // On a new thread, so the database work stays off the main thread, the user's groups are
        // deleted and then re-added one by one. userId must parse as an int for parseInt.
        if (groupData != null && groupData.size() != 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    friendGroupsDao.deleteFriendGroupsMsg(userId);
                    for (ReponseFriendGroup.GroupsBean groupsBean : groupData) {
                        FriendGroupsBean friendGroupsBean = new FriendGroupsBean();
                        friendGroupsBean.setUserid(Integer.parseInt(userId));
                        friendGroupsBean.setGroupid(groupsBean.getGroupid());
                        friendGroupsBean.setGroupname(groupsBean.getGroupname());
                        friendGroupsDao.addOrUpateFriendGroup(friendGroupsBean);
                    }
                }
            }).start();
        }
    }

    /**
     * Caches the name view of a list row so a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView tv_name;
    }

    private void changeColor(int num) {
        // 1, 2 or 3 highlights tv_friend, tv_family or tv_record and resets the other two; any
        // other value resets all three.
        if (num == 1) {
            tv_friend.setTextColor(getResources().getColor(R.color.main_blue));
            tv_friend.setBackground(getResources().getDrawable(R.drawable.dyc_text_bg));
            tv_family.setTextColor(Color.WHITE);
            tv_family.setBackground(null);
            tv_record.setTextColor(Color.WHITE);
            tv_record.setBackground(null);
        } else if (num == 2) {
            tv_friend.setTextColor(Color.WHITE);
            tv_friend.setBackground(null);
            tv_family.setTextColor(getResources().getColor(R.color.main_blue));
            tv_family.setBackground(getResources().getDrawable(R.drawable.dyc_text_bg));
            tv_record.setTextColor(Color.WHITE);
            tv_record.setBackground(null);
        } else if (num == 3) {
            tv_friend.setTextColor(Color.WHITE);
            tv_friend.setBackground(null);
            tv_family.setTextColor(Color.WHITE);
            tv_family.setBackground(null);
            tv_record.setTextColor(getResources().getColor(R.color.main_blue));
            tv_record.setBackground(getResources().getDrawable(R.drawable.dyc_text_bg));
        } else {
            tv_friend.setTextColor(Color.WHITE);
            tv_friend.setBackground(null);
            tv_family.setTextColor(Color.WHITE);
            tv_family.setBackground(null);
            tv_record.setTextColor(Color.WHITE);
            tv_record.setBackground(null);
        }
    }

    /**
     * Lists group names. getItem and getItemId return fixed values, so the click handler reads the
     * outer list by position instead.
     */
    private class MyAdapter extends BaseAdapter {

        private List<FriendGroupsBean> mList;

        public MyAdapter(List<FriendGroupsBean> list) {
            this.mList = list;
        }


        public void getInstance(List<FriendGroupsBean> list) {
            // Replaces the list and redraws the rows.
            this.mList = list;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return mList == null ? 0 : mList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is passed; its holder is stored as the
            // tag for reuse.
            if (convertView == null) {
                convertView = View.inflate(MainActivity.this, R.layout.item_dynamic_friend, null);
                holder = new ViewHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Colours are set in both branches because a recycled row may still carry the
            // highlight of another position.
            if (mPosstion != -1 && mPosstion == position) {
                holder.tv_name.setTextColor(getResources().getColor(R.color.main_blue));
                holder.tv_name.setBackground(getResources().getDrawable(R.drawable.dyc_text_bg));
            } else {
                holder.tv_name.setTextColor(Color.WHITE);
                holder.tv_name.setBackground(null);
            }
            holder.tv_name.setText(mList.get(position).getGroupname());
            return convertView;
        }
    }

    public void toFamilyAlbumAdd() {
        // Needs a family id other than "-1" and at least one local album for it; then opens
        // ChildRecordAddActivity with TO_ADD_FLAG "2", without asking for a result.
        homeId = PrefUtils.getString(this, Constants.FAMILY_ID, "-1");
        if (!TextUtils.isEmpty(homeId) && !TextUtils.equals(homeId, "-1")) {
            if (ifHaveAlbum()) {//如果有相册
                intent = new Intent(this, ChildRecordAddActivity.class);
                intent.putExtra("TO_ADD_FLAG", "2");
                intent.putExtra("CHOOSE_LIST", true);
                startActivity(intent);
            } else {//没有相册
                MyToast.show(this, "您还没有相册,快去创建吧");
            }
        } else {
            MyToast.show(this, "您还没有家庭");
        }
    }

    public void toFriendDynamicAdd() {
        // Always the self circle: type "0" under request 10000, with no family check.
        intent = new Intent(this, DynamicAddActivity.class);
        intent.putExtra(Constants.DYNAMIC_SELF_HOME, "0");
        startActivityForResult(intent, 10000);
    }

    public void toHomeDynamicAdd() {
        // Family posts use request 10001 and need a family id.
        homeId = PrefUtils.getString(this, Constants.FAMILY_ID, "-1");
        if (!TextUtils.isEmpty(homeId) && !TextUtils.equals(homeId, "-1")) {
            intent = new Intent(this, DynamicAddActivity.class);
            intent.putExtra(Constants.DYNAMIC_SELF_HOME, "1");
            startActivityForResult(intent, 10001);
        } else {
            MyToast.show(this, "您还没有家庭");
        }
    }

    public void toChildRecordAdd() {
        // Needs a family and at least one local record; TO_ADD_FLAG "4" under request 10002
        // matches the plus button's type "4" path.
        homeId = PrefUtils.getString(this, Constants.FAMILY_ID, "-1");
        if (!TextUtils.isEmpty(homeId) && !TextUtils.equals(homeId, "-1")) {
            if (ifHaveRecord()) {//如果有记录
                intent = new Intent(this, ChildRecordAddActivity.class);
                intent.putExtra("TO_ADD_FLAG", "4");
                intent.putExtra("CHOOSE_LIST", true);
                startActivityForResult(intent, 10002);
            } else {//没有记录
                MyToast.show(this, "您还没有亲子记录");
            }
        } else {
            MyToast.show(this, "您还没有家庭");
        }
    }

    public void toChildFirstAdd() {
        // Same checks as toChildRecordAdd, but TO_ADD_FLAG "3" and no result requested.
        homeId = PrefUtils.getString(this, Constants.FAMILY_ID, "-1");
        if (!TextUtils.isEmpty(homeId) && !TextUtils.equals(homeId, "-1")) {
            if (ifHaveRecord()) {//如果有记录
                intent = new Intent(this, ChildRecordAddActivity.class);
                intent.putExtra("TO_ADD_FLAG", "3");
                intent.putExtra("CHOOSE_LIST", true);
                startActivity(intent);
            } else {//没有记录
                MyToast.show(this, "您还没有亲子记录");
            }
        } else {
            MyToast.show(this, "您还没有家庭");
        }
    }


    //判断是否有相册
    private boolean ifHaveAlbum() {
        // Reads the local album table for homeId; true only for a non-empty list.
        childRecordAlbumDao = ChildRecordAlbumDao.getInstance();
        List<ChildRecordAlbumBean> list = childRecordAlbumDao.queryAlbumAll(homeId);
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    //获取儿童相册列表
    private boolean getRecordPhotoList() {
        // The body is parsed only to confirm it is JSON. flag is then true unless the text
        // contains "[]" anywhere, so any empty list field sets it false; a JSONException leaves
        // flag unchanged.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils
                .post("https://www.imhub.example/api/10041039")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (!s.contains("[]")) {//不为空
                                flag = true;
                            } else {
                                flag = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        return flag;
    }

    //判断是否有亲子记录
    private boolean ifHaveRecord() {
        // Reads local records for homeId; true only if at least one exists.
        childRecordAllDao = ChildRecordAllDao.getInstance();
        List<ChildRecordInfo> list = childRecordAllDao.queryAllRecord(homeId);
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;

    }

    //获取亲子记录列表
    private boolean getAllChileRecode() {
        // Same flag rule as getRecordPhotoList, but the request sends homeId instead of userId.
        HashMap<String, String> params = new HashMap<>();
        params.put("homeId", homeId);
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils
                .post("https://www.imhub.example/api/10041008")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (!s.contains("[]")) {//不为空
                                flag = true;
                            } else {
                                flag = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        return flag;
    }


    public void toSoSo() {
        // The result returns to onActivityResult under REQUEST_CODE_SCAN.
        intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful scan is decoded here. Every other result that carries data goes to a
        // fragment: request 1001 to familySpaceFragment's picker, and the rest, with the
        // DYNAMIC_ADD_BACK trackId and the resultCode, to allDynamicFragment.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra(DECODED_CONTENT_KEY);
                getCodeMsg(content);
            }
        } else {
            if (data != null) {
                if (requestCode == 1001) {
                    familySpaceFragment.imagePickerResult(data);
                } else {
                    String trackId = data.getStringExtra("DYNAMIC_ADD_BACK");
                    allDynamicFragment.getResult(resultCode, trackId);
                }

            }
        }
    }

    //解析是转到个人信息还是群聊
    private void getCodeMsg(String msg) {
        // Text containing both "id" and "type" is parsed as JSON: {"id":"42","type":"1"} opens
        // ActivityFriendInfo with userInfoid "42", and a parse failure only logs. Any other text
        // goes raw to CodeMessageActivity.
        if (msg.contains("id") && msg.contains("type")) {
            try {
                JSONObject rpJson = new JSONObject(msg);
                String id = rpJson.getString("id");
                String type = rpJson.getString("type");
                if (TextUtils.equals(type, "1")) {//个人
                    Intent intent = new Intent(this, ActivityFriendInfo.class);
                    intent.putExtra("userInfoid", id);
                    startActivity(intent);
                } else if (TextUtils.equals(type, "3")) {//群聊

                }
            } catch (JSONException je) {
                SDLog.i(je.getMessage());
            }
        } else {
            Intent intent = new Intent(this, CodeMessageActivity.class);
            intent.putExtra("CODE_MSG", msg);
            startActivity(intent);
        }
    }

    public void setEmojiViewContent() {
        // The emoji popup is rooted at viewGroup and types into et_com; iv_exp toggles it,
        // disShowComments dismisses it, and the listeners here only log.
        emojiPopup = EmojiPopup.Builder.fromRootView(viewGroup)
                .setOnEmojiBackspaceClickListener(new OnEmojiBackspaceClickListener() {
                    @Override
                    public void onEmojiBackspaceClick(View v) {
                        Log.d("main", "Clicked on Backspace");
                    }
                })
                .setOnEmojiClickListener(new OnEmojiClickListener() {
                    @Override
                    public void onEmojiClick(com.vanniktech.emoji.EmojiImageView view, Emoji emoji) {
                        Log.d("main", "Clicked on emoji");
                    }
                })
                .setOnEmojiPopupShownListener(new OnEmojiPopupShownListener() {
                    @Override
                    public void onEmojiPopupShown() {
                    }
                })
                .setOnSoftKeyboardOpenListener(new OnSoftKeyboardOpenListener() {
                    @Override
                    public void onKeyboardOpen(final int keyBoardHeight) {
                        Log.d("main", "Opened soft keyboard");
                    }
                })
                .setOnEmojiPopupDismissListener(new OnEmojiPopupDismissListener() {
                    @Override
                    public void onEmojiPopupDismiss() {
                    }
                })
                .setOnSoftKeyboardCloseListener(new OnSoftKeyboardCloseListener() {
                    @Override
                    public void onKeyboardClose() {
                        Log.d("main", "Closed soft keyboard");
                    }
                }).build(et_com);
    }
}
