/*
 * Drives a paged feed screen under a header that shows either the user's profile or a home, and it
 * can switch among several track feeds and a record timeline. Each change method resets the mode
 * fields and the three endpoint URLs, then shows whatever is cached in memory or in the local
 * database. It asks the server again only when that mode was last fetched more than 180 seconds
 * earlier. Server pages are parsed with Gson, sorted by descending id, kept in per-mode caches and
 * written back to the database on a background thread. Comments and likes take two steps: a show
 * method records the target item and a draft, then a send method posts it and, once the server
 * confirms, appends the result to the item at the stored position and persists it.
 */
package com.pritelix.im.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritelix.im.activity.MainActivity;
import com.pritelix.im.activity.R;
import com.pritelix.im.adapter.AllDynamicAdapter;
import com.pritelix.im.adapter.RecordDynamicAdapter;
import com.pritelix.im.app.FactorApplication;
import com.pritelix.im.bean.AttachListBean;
import com.pritelix.im.bean.ChildRecordTimeBean;
import com.pritelix.im.bean.ChildRecordTimeInfo;
import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.DynamicAttachListBean;
import com.pritelix.im.bean.DynamicCommentVoListBean;
import com.pritelix.im.bean.DynamicHomeBean;
import com.pritelix.im.bean.DynamicInfo;
import com.pritelix.im.bean.DynamicLikeVoVOListBean;
import com.pritelix.im.bean.DynamicSelfBean;
import com.pritelix.im.bean.FamilyMessageBean;
import com.pritelix.im.bean.LikeVoVOListBean;
import com.pritelix.im.bean.TimeCommentVoListBean;
import com.pritelix.im.bean.UserBean;
import com.pritelix.im.bean.UserSelfInfo;
import com.pritelix.im.db.ChildRecordTimeDao;
import com.pritelix.im.db.DynamicDao;
import com.pritelix.im.db.FamilyMessageDao;
import com.pritelix.im.db.UserDao;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.ScreenUtil;
import com.pritelix.im.widget.CustomImageView;
import com.pritelix.im.widget.RefreshLayout;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own pull-to-refresh listener and the click listener for the header images.
 * All mode state lives in fields (if_record, ifHome, chooseNum, groupId, source and the url
 * fields). So every network callback and background database write reads the mode that is current
 * when it runs, not when it started. The one exception is the page-one list fetch, which compares
 * values it captured when the request was made.
 */
public class AllDynamicFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private String userId;
    private ListView lv_list;
    /**
     * Screen height in pixels, read once from ScreenUtil. Its only use is to size the header to a
     * third of the screen.
     */
    private long height;
    private CustomImageView cv_img;
    private ImageView iv_img;
    private TextView tv_name;
    private TextView tv_dis;
    /**
     * Holds the most recently parsed first page from the server. Each successful list fetch
     * replaces it.
     */
    private DynamicInfo dynamicInfo = new DynamicInfo();
    private AllDynamicAdapter allDynamicAdapter;
    /**
     * The list the track adapter shows in every mode except record mode. Mode switches reassign
     * it: the friend and home switches give it a copy of their cache, but the group switch gives
     * it the cached list object itself. In group mode, therefore, appending pages or clearing
     * tracks also changes the map entry.
     */
    private List<DynamicInfo.TracksBean> tracks = new ArrayList<>();
    private RefreshLayout refreshLayout;
    /**
     * Page size sent as the limit parameter. It is also the step by which offset grows before each
     * load-more, so with 15 the pages start at offsets 0, 15, 30 and so on.
     */
    private int limit = 15;
    /**
     * Created without a Looper argument, so the handler binds to the thread that constructs the
     * fragment. The delayed load-more runnable, message 0 and the refresh runnables all come back
     * on that thread.
     */
    private Handler handler = new Handler() {
        // Message 0 fetches the next page. Message 1 refreshes the rows and ends the loading
        // spinner, while 2 and 3 only refresh the rows. Message 4 hands fTracks to the existing
        // adapter, or builds a new adapter over tracks when there is none, and then fetches page
        // one again.
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                loadMore();
            } else if (msg.what == 1) {
                allDynamicAdapter.notifyDataSetChanged();
                refreshLayout.setLoading(false);
            } else if (msg.what == 2) {
                allDynamicAdapter.notifyDataSetChanged();
            } else if (msg.what == 3) {
                allDynamicAdapter.notifyDataSetChanged();
            } else if (msg.what == 4) {
                if (allDynamicAdapter == null) {
                    notifyAdapter();
                } else {
                    allDynamicAdapter.getInstance(fTracks, "0");
                    allDynamicAdapter.notifyDataSetChanged();
                }
                refushFirst();
            }
        }
    };
    /**
     * Offset of the next page to request. getDynamicList resets it to 0, and the load listener
     * adds limit before each load-more check.
     */
    private int offset;
    /**
     * "0" in the track modes and "" in record mode. getDynamicList leaves an empty type out of the
     * request, but loadMore always sends it.
     */
    private String type;
    /**
     * The three url fields are set together by each mode switch: the list fetch, the comment post
     * and the like post.
     */
    private String url_list;
    private String url_thumb;
    private String url_comment;
    private Gson gson;
    private ChildRecordTimeInfo recordDesInfo;
    private List<ChildRecordTimeInfo.RecordListBean> recordList = new ArrayList<>();
    /**
     * True only after changRecordDynamic. It selects record beans, the record adapter and record
     * request parameters in every send and receive path.
     */
    private boolean if_record;
    /**
     * "1" in home mode and "0" in the other track modes. It decides between the self and home
     * database tables and whether home reply fields are added. Record mode leaves it at its
     * previous value.
     */
    private String ifHome;
    private String groupId;
    private String cookie;
    private String trackId;
    /**
     * Index into tracks, or into recordList in record mode, of the item being commented on or
     * liked. It is set by the show and send methods and read again when the server confirms.
     */
    private int mPosition;
    /**
     * Empty for a top-level comment. Otherwise it holds the id of the comment being answered,
     * taken from the reply draft.
     */
    private String replyid;
    private DynamicCommentVoListBean mCommentVoListBean;
    /**
     * Sent with comments and likes on tracks. It is "2" in home mode and "1" in the other track
     * modes; record mode leaves it unchanged.
     */
    private String source;
    /**
     * Cache for the mode entered by changFriendDynamic. showPostList refills it in place, and
     * changFriendDynamic restores a copy of it before deciding whether to refetch.
     */
    private List<DynamicInfo.TracksBean> fTracks = new ArrayList<>();
    /**
     * Cache for home mode, filled and restored the same way as fTracks.
     */
    private List<DynamicInfo.TracksBean> hTracks = new ArrayList<>();
    private TimeCommentVoListBean tCommentVoListBean;
    private String replyUserId;
    private String replyHomeId;
    private String content;
    /**
     * Group caches keyed by group id. showPostList stores the fetched list object itself under the
     * current groupId.
     */
    private Map<String, List<DynamicInfo.TracksBean>> map = new HashMap<>();
    /**
     * 0 until a switch method runs, then 1 for changFriendDynamic, 2 for changGroupDynamic and 3
     * for changHomeDynamic. It picks both the database query in showLocalList and which cache
     * showPostList fills. Record mode does not change it.
     */
    private int chooseNum;
    private String homeId;
    private RecordDynamicAdapter recordDynamicAdapter;
    private String replyhomeid;
    private List<DynamicSelfBean> selfLocalList;
    private List<DynamicHomeBean> homeLocalList;
    private DynamicDao dynamicDao;
    private ChildRecordTimeDao childRecordTimeDao;
    private FamilyMessageDao familyMessageDao;
    /**
     * Loop guard for the background database write in changeLocalMsg2. That method sets it to true
     * just before the loop starts.
     */
    private boolean flag;
    private FamilyMessageBean familyMessageBean;
    private String homeName;
    private String fullname;
    private String des;
    private String imagePath;
    private UserDao userDao;
    private UserBean userBean;
    private Intent intent;

    @Override
    protected int getResourceId() {
        // Layout holding the list inside the custom RefreshLayout.
        return R.layout.activity_dynamic_all;
    }

    @Override
    protected void initalsieChildView(View view) {
        lv_list = view.findViewById(R.id.lv_list);
        refreshLayout = view.findViewById(R.id.sr_layout);
        height = ScreenUtil.screenHeight;
        // The header is inflated against lv_list but not attached to it. That way its root gets
        // AbsListView.LayoutParams, which the cast two steps later relies on.
        View header = LayoutInflater.from(activity).inflate(R.layout.item_header, lv_list, false);
        RelativeLayout iv_header = header.findViewById(R.id.iv_header);
        AbsListView.LayoutParams linearParams = (AbsListView.LayoutParams) iv_header.getLayoutParams();
        // Integer division of the screen height, so a 1920-pixel screen gives a 640-pixel header.
        linearParams.height = (int) height / 3;
        iv_header.setLayoutParams(linearParams);
        cv_img = header.findViewById(R.id.cv_img);
        tv_name = header.findViewById(R.id.tv_name);
        tv_dis = header.findViewById(R.id.tv_dis);
        // The header is added here, before initaliseData sets any adapter. Older Android versions
        // of ListView require headers to be added before setAdapter.
        lv_list.addHeaderView(header);
        cv_img.setOnClickListener(this);
        iv_img = header.findViewById(R.id.iv_img);
        iv_img.setOnClickListener(this);
        refreshLayout.setColorSchemeColors(Color.GREEN, Color.GREEN);
        refreshLayout.setBackgroundColor(0x00000000);
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setOnRefreshListener(this);
        // Pull distance of 100 pixels before a refresh fires. The spinner then rests 120 pixels
        // from the top, without scaling.
        refreshLayout.setDistanceToTriggerSync(100);
        refreshLayout.setProgressViewEndTarget(false, 120);
        // When RefreshLayout asks for more, the listener waits one second and advances offset by
        // one page. It then requests that page only if the rows loaded so far fill every earlier
        // page.
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a first page of 15 rows makes offset 15, and 15 >= 15 sends
                        // message 0 to fetch rows 15 to 29. A first page of 12 makes offset 15,
                        // and 12 < 15 just stops the spinner. The next attempt moves offset to 30
                        // and still requests nothing, until a page-one fetch resets offset to 0.
                        offset = offset + limit;
                        // tracks holds the first page plus every appended page, so this size
                        // check counts everything loaded so far.
                        if (tracks != null && tracks.size() >= offset) {
                            handler.sendEmptyMessage(0);
                        } else {
                            refreshLayout.setLoading(false);
                        }
                    }
                }, 1000);
            }
        });
    }

    @Override
    protected void initaliseData() {
        // Session values come from preferences. Both ids default to "-1", which the code treats as
        // "not set".
        cookie = PrefUtils.getString(activity, "COOKIE", "");
        fullname = PrefUtils.getString(activity, Constants.LOING_USER_FULLNAME, "");
        imagePath = PrefUtils.getString(activity, Constants.USER_IMAGE, "");
        des = PrefUtils.getString(activity, Constants.USER_DES, "");
        fullname = PrefUtils.getString(activity, Constants.LOING_USER_FULLNAME, "");
        homeName = PrefUtils.getString(activity, Constants.FAMILY_NAME, "");
        userId = PrefUtils.getString(activity, Constants.LOING_USER_ID, "-1");
        homeId = PrefUtils.getString(activity, Constants.FAMILY_ID, "-1");
        dynamicDao = DynamicDao.getInstance();
        familyMessageDao = FamilyMessageDao.getInstance();
        userDao = UserDao.getInstance();
        childRecordTimeDao = ChildRecordTimeDao.getInstance();
        gson = new Gson();
        // The profile request goes out first, but its reply arrives asynchronously. When saveMsg
        // runs it overwrites the header text that the chosen mode has just drawn.
        postUserMsg();
        // A stored, real home id starts the screen in home mode; otherwise it starts in the
        // default feed.
        if (!TextUtils.isEmpty(homeId) && !TextUtils.equals(homeId, "-1")) {
            changHomeDynamic();
        } else {
            initDate();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs only when the fragment becomes visible. Each application-wide flag redraws its
        // header and refetches page one, then the flag is cleared so this happens once per change.
        if (!hidden) {
            if (FactorApplication.selfImage) {
                showTopDate();
                refushFirst();
                FactorApplication.selfImage = false;
            }
            if (FactorApplication.homeImage) {
                showHomeTopDate();
                refushFirst();
                FactorApplication.homeImage = false;
            }
        }
        super.onHiddenChanged(hidden);
    }

    private void showTopDate() {
        // Prefers the cached user row, using surname followed by name, and updates imagePath and
        // des from it. Without that row it falls back to the name and signature read from
        // preferences.
        userBean = userDao.queryUserById(userId);
        if (userBean != null) {
            tv_name.setText(userBean.getSurname() + userBean.getName());
            imagePath = userBean.getHeadimgUrl();
            des = userBean.getSignature();
            tv_dis.setText(des);
        } else {
            tv_name.setText(fullname);
            tv_dis.setText(des);
        }
        showImage();
    }

    private void showHomeTopDate() {
        // If no family row is stored for homeId, the header is left exactly as it was, including
        // its image.
        familyMessageBean = familyMessageDao.queryFamilyMessageByHomeId(homeId);
        if (familyMessageBean != null) {
            imagePath = familyMessageBean.getHomeimgUrl();
            if (familyMessageBean.getHomename() != null) {
                tv_name.setText(familyMessageBean.getHomename());
            } else {
                tv_name.setText(homeId);
            }
            // The subtitle uses the user row loaded by an earlier showTopDate call. Before any
            // such call it falls back to the preference name.
            if (userBean != null) {
                tv_dis.setText(userBean.getSurname() + userBean.getName());
            } else {
                tv_dis.setText(fullname);
            }
            showImage();
        }
    }

    /**
     * Builds the default feed from the database on the calling thread and then always fetches page
     * one, with no three-minute check. chooseNum keeps its value, which is 0 at start, so
     * showPostList stores the server reply in none of the caches.
     */
    public void initDate() {
        if_record = false;
        type = "0";
        ifHome = "0";
        groupId = "";
        source = "1";
        url_list = "https://www.social-api.example/api/10031001";
        url_comment = "https://www.social-api.example/api/10031004";
        url_thumb = "https://www.social-api.example/api/10031006";
        // The adapter is built over tracks before it is filled. changeDateSelf then appends to
        // that same list, so the adapter sees the rows.
        allDynamicAdapter = new AllDynamicAdapter(AllDynamicFragment.this, tracks, userId, ifHome, activity);
        lv_list.setAdapter(allDynamicAdapter);
        showTopDate();
        Log.e("AAAAAAA", "=============1111111=============");
        selfLocalList = dynamicDao.queryDynamicAllSelf(userId);
        changeDateSelf();
        if (tracks != null) {
            // The rows are sorted first, and then a copy goes into fTracks. That copy is the list
            // the adapter is told to show.
            changNum(tracks);
            if (fTracks != null) {
                Log.e("AAAAAAA", "=============22222============");
                fTracks.addAll(tracks);
                allDynamicAdapter.getInstance(fTracks, "0");
                allDynamicAdapter.notifyDataSetChanged();
            } else {
                Log.e("AAAAAAA", "=============33333=============");
                allDynamicAdapter.getInstance(tracks, "0");
                allDynamicAdapter.notifyDataSetChanged();
            }
        }
        Log.e("AAAAAAA", "=============4444444============");
        refushFirst();
    }

    public void changFriendDynamic() {
        // Drops the current rows from the ListView before a new adapter is attached, so the old
        // mode's rows are not drawn while the switch runs.
        lv_list.removeAllViewsInLayout();
        lv_list.postInvalidate();
        if_record = false;
        type = "0";
        ifHome = "0";
        groupId = "";
        source = "1";
        chooseNum = 1;
        url_list = "https://www.social-api.example/api/10031001";
        url_comment = "https://www.social-api.example/api/10031004";
        url_thumb = "https://www.social-api.example/api/10031006";
        userBean = userDao.queryUserById(userId);
        showTopDate();
        // A copy is used so that later edits to tracks, such as pages, comments and likes, do not
        // change fTracks until a fresh server page refills it.
        if (fTracks != null && fTracks.size() > 0) {
            tracks = new ArrayList<>(fTracks);
            allDynamicAdapter = new AllDynamicAdapter(AllDynamicFragment.this, tracks, userId, ifHome, activity);
            lv_list.setAdapter(allDynamicAdapter);
        } else {
            showLocalList();
        }
        // Refetch throttle for this mode. With a stored time T, a switch at T + 120000 ms only
        // shows the cache, while one at T + 200000 ms stores the new time and fetches. The time is
        // written before the request, so a fetch that fails still holds off the next one for three
        // minutes.
        long nowTime = System.currentTimeMillis();
        long time = Long.parseLong(PrefUtils.getString(activity, userId + "FRIEND_TIMES", "0"));
        if (time == 0 || nowTime - time > 180 * 1000) {
            PrefUtils.setString(activity, userId + "FRIEND_TIMES", "" + nowTime);
            refushFirst();
        }
    }

    public void changHomeDynamic() {
        lv_list.removeAllViewsInLayout();
        lv_list.postInvalidate();
        if_record = false;
        groupId = "";
        type = "0";
        source = "2";
        ifHome = "1";
        url_list = "https://www.social-api.example/api/10031014";
        url_comment = "https://www.social-api.example/api/10031010";
        url_thumb = "https://www.social-api.example/api/10031012";
        chooseNum = 3;
        showHomeTopDate();

        // When the home cache is empty, an empty adapter is attached first. The else branch below
        // then replaces it with the database contents through showLocalList.
        if (hTracks != null && hTracks.size() == 0) {
            allDynamicAdapter = new AllDynamicAdapter(AllDynamicFragment.this, hTracks, userId, ifHome, activity);
            lv_list.setAdapter(allDynamicAdapter);
        }
        if (hTracks != null && hTracks.size() > 0) {
            tracks = new ArrayList<>(hTracks);
            allDynamicAdapter = new AllDynamicAdapter(AllDynamicFragment.this, tracks, userId, ifHome, activity);
            lv_list.setAdapter(allDynamicAdapter);
        } else {
            showLocalList();
        }
        long nowTime = System.currentTimeMillis();
        long time = Long.parseLong(PrefUtils.getString(activity, userId + "HOME_TIMES", "0"));
        if (time == 0 || nowTime - time > 180 * 1000) {
            PrefUtils.setString(activity, userId + "HOME_TIMES", "" + nowTime);
            refushFirst();
        }
    }

    public void changRecordDynamic() {
        lv_list.removeAllViewsInLayout();
        lv_list.postInvalidate();
        // Record mode sets only its own fields. ifHome, source and chooseNum keep their previous
        // values, and the empty type keeps the type parameter out of getDynamicList.
        if_record = true;
        type = "";
        groupId = "";
        url_list = "https://www.social-api.example/api/10041035";
        url_comment = "https://www.social-api.example/api/10041021";
        url_thumb = "https://www.social-api.example/api/10041022";
        showTopDate();
        // recordList is reused as the record cache. When it is empty, or showLocalMsg finds no
        // rows, the empty adapter attached here is what remains on screen.
        if (recordList != null && recordList.size() == 0) {
            recordDynamicAdapter = new RecordDynamicAdapter((MainActivity) activity, recordList, userId, this);
            lv_list.setAdapter(recordDynamicAdapter);
        }
        if (recordList != null && recordList.size() > 0) {
            recordDynamicAdapter = new RecordDynamicAdapter((MainActivity) activity, recordList, userId, this);
            lv_list.setAdapter(recordDynamicAdapter);
        } else {
            showLocalMsg();
        }
        long nowTime = System.currentTimeMillis();
        long time = Long.parseLong(PrefUtils.getString(activity, userId + "RECORD_TIMES", "0"));
        if (time == 0 || nowTime - time > 180 * 1000) {
            PrefUtils.setString(activity, userId + "RECORD_TIMES", "" + nowTime);
            refushFirst();
        }
    }

    public void changGroupDynamic(String id) {
        lv_list.removeAllViewsInLayout();
        lv_list.postInvalidate();
        if_record = false;
        type = "0";
        ifHome = "0";
        // Each group has its own throttle key, userId + "GROUP_TIMES" + id, so switching to a
        // different group always checks its own last fetch time.
        groupId = id;
        source = "1";
        chooseNum = 2;
        url_list = "https://www.social-api.example/api/10031001";
        url_comment = "https://www.social-api.example/api/10031004";
        url_thumb = "https://www.social-api.example/api/10031006";
        showTopDate();
        if (map != null && map.containsKey(id) && map.get(id).size() > 0) {
            // The cached list itself becomes tracks, not a copy. Later changes to tracks therefore
            // land in map as well.
            tracks = map.get(id);
            allDynamicAdapter = new AllDynamicAdapter(AllDynamicFragment.this, tracks, userId, ifHome, activity);
            lv_list.setAdapter(allDynamicAdapter);
        } else {
            showLocalList();
        }
        long nowTime = System.currentTimeMillis();
        long time = Long.parseLong(PrefUtils.getString(activity, userId + "GROUP_TIMES" + id, "0"));
        if (time == 0 || nowTime - time > 180 * 1000) {
            PrefUtils.setString(activity, userId + "GROUP_TIMES" + id, "" + nowTime);
            refushFirst();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Called with a result code and an id. For 10001 it rebuilds one track from the database,
     * using the self tables when ifHome is "0" and the home tables otherwise. It appends that
     * track, re-sorts so the track lands at its id's place, and refreshes the adapter.
     */
    public void getResult(int resultCode, String trackId) {
        if (resultCode == 10001) {
            DynamicInfo.TracksBean tracksBean = new DynamicInfo.TracksBean();
            List<DynamicAttachListBean> list = new ArrayList<>();
            if (TextUtils.equals(ifHome, "0")) {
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
            } else {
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
            tracksBean.setAttachmentVoList(list);
            if (tracksBean != null) {
                if (tracks == null) {
                    tracks = new ArrayList<>();
                }
                tracks.add(tracksBean);
                changNum(tracks);
                allDynamicAdapter.notifyDataSetChanged();
            }
        } else if (resultCode == 10002) {
            if (!TextUtils.isEmpty(trackId)) {
                // For 10002 the string argument carries a JSON record, not an id. The user fields
                // come from the stored row with that record id, so the row must already be in the
                // database before this call.
                ChildRecordTimeInfo.RecordListBean recordListBean = gson.fromJson(trackId, ChildRecordTimeInfo.RecordListBean.class);
                String recoidId = recordListBean.getRecordid() + "";
                ChildRecordTimeBean childRecordTimeBean = childRecordTimeDao.queryRecordTimeById(recoidId);
                ChildRecordTimeInfo.RecordListBean.UserBean userBean = new ChildRecordTimeInfo.RecordListBean.UserBean();
                userBean.setFullname(childRecordTimeBean.getFullname());
                userBean.setHeadimg(childRecordTimeBean.getHeadimg());
                userBean.setUserid(childRecordTimeBean.getCreateuser());
                recordListBean.setUser(userBean);
                List<AttachListBean> aList = childRecordTimeDao.queryTimeImagesAll(Long.parseLong(recoidId));
                if (aList != null && aList.size() > 0) {
                    recordListBean.setAttachmentVoList(aList);
                }
                recordList.add(recordListBean);
                changNum2(recordList);
                // An existing record adapter gets the updated list. A newly created one is kept in
                // the field but is not attached to the list view here.
                if (recordDynamicAdapter != null) {
                    recordDynamicAdapter.getInstace(recordList);
                } else {
                    recordDynamicAdapter = new RecordDynamicAdapter((MainActivity) activity, recordList, userId, this);
                }
            }
        }
    }

    public void showComments(int position, String trackId) {
        // Clearing replyid makes this a top-level comment. The draft and position stored here wait
        // until sendComment succeeds.
        replyid = "";
        mPosition = position;
        this.trackId = trackId;
        ((MainActivity) activity).showCommentKeyboard(trackId);
        if (if_record) {
            replyUserId = null;
            replyHomeId = null;
            tCommentVoListBean = new TimeCommentVoListBean();
            tCommentVoListBean.setCommenthomename(homeName);
            // homeId "-1" still parses, giving -1. userId and trackId must be decimal integers, or
            // Integer.parseInt throws NumberFormatException.
            if (!TextUtils.isEmpty(homeId)) {
                tCommentVoListBean.setCommenthome(Integer.parseInt(homeId));
            }
            tCommentVoListBean.setCommentusername(fullname);
            tCommentVoListBean.setCommentuser(Integer.parseInt(userId));
            tCommentVoListBean.setRecordid(Integer.parseInt(trackId));
        } else {
            mCommentVoListBean = new DynamicCommentVoListBean();
            // Home name and id are added only in home mode, and only when showHomeTopDate has
            // loaded a family row.
            if (TextUtils.equals(ifHome, "1")) {
                if (familyMessageBean != null) {
                    mCommentVoListBean.setHomename(familyMessageBean.getHomename());
                    mCommentVoListBean.setHomeid(familyMessageBean.getHomeid() + "");
                }
            }
            mCommentVoListBean.setFullname(fullname);
            mCommentVoListBean.setUserid(userId);
        }
    }

    /**
     * Reply to an existing track comment. The passed bean is a fresh reply draft built by
     * AllDynamicCommentAdapter; it becomes the pending comment and is filled in place.
     */
    public void showCommentsToOther(DynamicCommentVoListBean commentVoListBean, String trackId, int position) {
        mCommentVoListBean = commentVoListBean;
        mCommentVoListBean.setFullname(fullname);
        if (TextUtils.equals(ifHome, "1")) {
            if (familyMessageBean != null) {
                // replyhomeid is captured only in home mode with a family row loaded. sendComment
                // sends it only in home mode.
                replyhomeid = mCommentVoListBean.getReplyhomeid() + "";
                mCommentVoListBean.setHomename(familyMessageBean.getHomename());
                mCommentVoListBean.setHomeid(familyMessageBean.getHomeid() + "");
            }
        }
        mPosition = position;
        this.trackId = trackId;
        replyid = mCommentVoListBean.getReplyid() + "";
        String name = mCommentVoListBean.getReplynickname();
        // The name shown in the reply prompt falls back to getReplyName when the reply nickname is
        // empty.
        if (TextUtils.isEmpty(name)) {
            name = mCommentVoListBean.getReplyName();
        }
        ((MainActivity) activity).showCommentsToOther(trackId, name);
    }

    /**
     * Builds a record-comment reply. The commenter fields come from the current user, and the
     * reply target fields are copied from the comment being answered. homeId is parsed here
     * without the empty check that showComments has.
     */
    public void showCommentsToOther(TimeCommentVoListBean commentVoListBean, int position) {
        mPosition = position;
        trackId = commentVoListBean.getRecordid() + "";
        tCommentVoListBean = new TimeCommentVoListBean();
        tCommentVoListBean.setRecordid(Long.parseLong(trackId));
        tCommentVoListBean.setCommentusername(fullname);
        tCommentVoListBean.setCommentuser(Integer.parseInt(userId));
        tCommentVoListBean.setCommenthomename(homeName);
        tCommentVoListBean.setCommenthome(Integer.parseInt(homeId));
        tCommentVoListBean.setReplyhome(commentVoListBean.getCommenthome());
        tCommentVoListBean.setReplyhomename(commentVoListBean.getCommenthomename());
        tCommentVoListBean.setReplyuser(commentVoListBean.getCommentuser());
        tCommentVoListBean.setReplyusername(commentVoListBean.getCommentusername());
        tCommentVoListBean.setReplynickname(commentVoListBean.getNickname());
        // These ids go out as replyUser and replyHome in sendComment while if_record is true.
        replyUserId = commentVoListBean.getCommentuser() + "";
        replyHomeId = commentVoListBean.getCommenthome() + "";
        String name = commentVoListBean.getNickname();
        if (TextUtils.isEmpty(name)) {
            name = commentVoListBean.getCommentusername();
        }
        ((MainActivity) activity).showCommentsToOther(trackId, name);
    }

    private void showPostList(String msg) {
        // Replaces tracks with the server page, sorts it by descending id and attaches a fresh
        // adapter. It then fills the cache that matches chooseNum and starts the background
        // database write.
        dynamicInfo = gson.fromJson(msg, DynamicInfo.class);
        if (dynamicInfo != null) {
            tracks = dynamicInfo.getTracks();
            changNum(tracks);
            notifyAdapter();
            if (tracks != null) {
                if (chooseNum == 1) {
                    if (fTracks != null) {
                        // The cache is cleared and refilled, so fTracks stays a separate list from
                        // tracks.
                        fTracks.clear();
                        fTracks.addAll(tracks);
                    }
                } else if (chooseNum == 2) {
                    if (map != null) {
                        // Unlike the other two caches, the group entry is the page list object
                        // itself.
                        map.remove(groupId);
                        map.put(groupId, tracks);
                    }
                } else if (chooseNum == 3) {
                    if (hTracks != null) {
                        hTracks.clear();
                        hTracks.addAll(tracks);
                    }
                }
                changeLocalMsg2(tracks);
            }
        }
    }

    private void showPostList2(String msg) {
        // Depends on the record adapter created when record mode was entered. The database rewrite
        // runs on its own thread so the parse and redraw are not held up by it.
        recordDesInfo = gson.fromJson(msg, ChildRecordTimeInfo.class);
        if (recordDesInfo != null) {
            recordList = recordDesInfo.getRecordList();
            changNum2(recordList);
            recordDynamicAdapter.getInstace(recordList);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    changeLocalMsg(recordList);
                }
            }).start();

        }
    }

    private void notifyAdapter() {
        // Every call builds a new adapter over the current tracks list and attaches it.
        allDynamicAdapter = new AllDynamicAdapter(AllDynamicFragment.this, tracks, userId, ifHome, activity);
        lv_list.setAdapter(allDynamicAdapter);
    }

    private void showLocalList() {
        // Query chosen by chooseNum: 0 self tracks, 1 the AllAbout query, 2 the current group, 3
        // the AllHomeAbout query. Any other value loads the home tracks for homeId.
        if (chooseNum == 0) {
            selfLocalList = dynamicDao.queryDynamicAllSelf(userId);
        } else if (chooseNum == 1) {
            selfLocalList = dynamicDao.queryDynamicAllAbout(userId);
        } else if (chooseNum == 2) {
            selfLocalList = dynamicDao.queryDynamicAllGroup(userId, groupId);
        } else if (chooseNum == 3) {
            homeLocalList = dynamicDao.queryDynamicAllHomeAbout(userId);
        } else {
            homeLocalList = dynamicDao.queryDynamicAllHome(userId, homeId);
        }
        if (tracks != null) {
            // tracks is cleared in place because the conversion methods only append. In group mode
            // this also empties the cached map entry.
            tracks.clear();
        }
        // Which converter runs depends only on ifHome, so it must agree with the query chosen
        // above.
        if ("0".equals(ifHome)) {
            changeDateSelf();
        } else {
            changeDateHome();
        }
        if (tracks != null) {
            changNum(tracks);
        }
        notifyAdapter();
    }

    private void showLocalMsg() {
        // Rebuilds the record timeline from the database. Each stored record gets its attachments,
        // likes and comments, and collections that are empty are left unset on the bean. The
        // adapter is replaced only when the query returns a list.
        List<ChildRecordTimeBean> localList = childRecordTimeDao.queryTimeAllByUserId(Long.parseLong(userId));
        if (recordList != null && recordList.size() > 0) {
            recordList.clear();
        }
        if (localList != null) {
            for (ChildRecordTimeBean childRecordTimeBean : localList) {
                ChildRecordTimeInfo.RecordListBean recordListBean = new ChildRecordTimeInfo.RecordListBean();
                recordListBean.setRecordid(childRecordTimeBean.getRecordid());
                recordListBean.setChildid(childRecordTimeBean.getChildid());
                recordListBean.setContent(childRecordTimeBean.getContent());
                recordListBean.setCreatedate(childRecordTimeBean.getCreatedate());
                recordListBean.setLocation(childRecordTimeBean.getLocation());
                recordListBean.setCreateuser(childRecordTimeBean.getCreateuser());
                List<AttachListBean> aList = childRecordTimeDao.queryTimeImagesAll(childRecordTimeBean.getRecordid());
                if (aList != null && aList.size() > 0) {
                    recordListBean.setAttachmentVoList(aList);
                }
                List<LikeVoVOListBean> lList = childRecordTimeDao.queryTimeLikeAll(childRecordTimeBean.getRecordid() + "");
                if (lList != null && lList.size() > 0) {
                    recordListBean.setLikeVoList(lList);
                }
                List<TimeCommentVoListBean> cList = childRecordTimeDao.queryTimeCommentAll(childRecordTimeBean.getRecordid() + "");
                if (cList != null && cList.size() > 0) {
                    recordListBean.setCommentVoList(cList);
                }
                ChildRecordTimeInfo.RecordListBean.UserBean userBean = new ChildRecordTimeInfo.RecordListBean.UserBean();
                userBean.setFullname(childRecordTimeBean.getFullname());
                userBean.setHeadimg(childRecordTimeBean.getHeadimg());
                userBean.setUserid(childRecordTimeBean.getCreateuser());
                recordListBean.setUser(userBean);
                if (recordList != null) {
                    recordList.add(recordListBean);
                }
            }

            changNum2(recordList);
            recordDynamicAdapter = new RecordDynamicAdapter((MainActivity) activity, recordList, userId, this);
            lv_list.setAdapter(recordDynamicAdapter);
        }
    }

    /**
     * Appends one track per cached self row. Each row costs three more queries, for attachments,
     * likes and comments. Empty child lists stay unset, and home details are copied from the row.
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
                if (tracks == null) {
                    tracks = new ArrayList<>();
                }
                tracks.add(tracksBean);
            }
        }
    }

    /**
     * Same conversion as changeDateSelf, but it reads the home tables for the row and for its
     * attachments, likes and comments.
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
                if (tracks == null) {
                    tracks = new ArrayList<>();
                }
                tracks.add(tracksBean);
            }
        }
    }

    private void changeLocalMsg2(final List<DynamicInfo.TracksBean> lists) {
        // Runs on a new thread, so ifHome, groupId and userId are read when the thread runs, not
        // when it was started. Each track is upserted with muserid set to the current user. Self
        // rows also record groupId, which lets showLocalList filter by group later.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (lists != null && lists.size() > 0) {
                    flag = true;
                    for (int i = 0; i < lists.size() && flag; i++) {
                        DynamicInfo.TracksBean tracksBean = lists.get(i);
                        if (!TextUtils.equals(ifHome, "0")) {
                            DynamicHomeBean dynamicBean = new DynamicHomeBean();
                            dynamicBean.setTrackid(tracksBean.getTrackid());
                            dynamicBean.setUserid(tracksBean.getUserid() + "");
                            dynamicBean.setHomeid(tracksBean.getHomeid() + "");
                            dynamicBean.setAdddate(tracksBean.getAdddate());
                            dynamicBean.setContent(tracksBean.getContent());
                            dynamicBean.setLocation(tracksBean.getLocation());
                            dynamicBean.setMuserid(userId);
                            DynamicInfo.TracksBean.UserBean userBean = tracksBean.getUser();
                            DynamicInfo.TracksBean.HomeBean homeBean = tracksBean.getHome();
                            if (userBean != null) {
                                dynamicBean.setFullname(userBean.getFullname());
                                dynamicBean.setNickname(userBean.getNickname());
                                dynamicBean.setHeadimg(userBean.getHeadimg());
                            }
                            if (homeBean != null) {
                                dynamicBean.setHomename(homeBean.getHomename());
                                dynamicBean.setHomeimgUrl(homeBean.getHomeimgUrl());
                            }
                            dynamicDao.addOrUpateDynamicHomeMsg(dynamicBean);
                        } else {
                            DynamicSelfBean dynamicBean = new DynamicSelfBean();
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
                                dynamicBean.setNickname(userBean.getNickname());
                                dynamicBean.setHeadimg(userBean.getHeadimg());
                            }
                            if (homeBean != null) {
                                dynamicBean.setHomename(homeBean.getHomename());
                                dynamicBean.setHomeimgUrl(homeBean.getHomeimgUrl());
                            }
                            dynamicDao.addOrUpateDynamicMsg(dynamicBean);
                        }
                        // Child rows are written after the parent row, all keyed by the track id
                        // as a string.
                        changLocalImages(tracksBean.getAttachmentVoList(), tracksBean.getTrackid() + "");
                        changeLocalLike(tracksBean.getLikeVoVOList(), tracksBean.getTrackid() + "");
                        changeLocalComment(tracksBean.getCommentVoList(), tracksBean.getTrackid() + "");
                    }
                }
            }
        }).start();

    }

    private void changeLocalMsg(List<ChildRecordTimeInfo.RecordListBean> list) {
        // An empty or null list leaves the stored records untouched. Otherwise all of the user's
        // stored records are deleted first and then rewritten, so records missing from the new
        // page disappear from the cache.
        if (list != null && list.size() > 0) {
            childRecordTimeDao.deleteRecordDynamicAll(userId);
            for (int i = 0; i < list.size(); i++) {
                ChildRecordTimeInfo.RecordListBean recordBean = list.get(i);
                ChildRecordTimeBean childRecordTimeBean = new ChildRecordTimeBean();
                childRecordTimeBean.setRecordid(recordBean.getRecordid());
                childRecordTimeBean.setContent(recordBean.getContent());
                childRecordTimeBean.setCreatedate(recordBean.getCreatedate());
                childRecordTimeBean.setLocation(recordBean.getLocation());
                childRecordTimeBean.setCreateuser(recordBean.getCreateuser());
                childRecordTimeBean.setUserid(Long.parseLong(userId));
                ChildRecordTimeInfo.RecordListBean.UserBean userBean = recordBean.getUser();
                if (userBean != null) {
                    childRecordTimeBean.setHeadimg(userBean.getHeadimg());
                    childRecordTimeBean.setFullname(userBean.getFullname());
                    childRecordTimeBean.setNickname(userBean.getNickname());
                }
                childRecordTimeDao.addOrUpateTimeMsg(childRecordTimeBean);
                changeLocalImages(recordBean.getAttachmentVoList(), recordBean.getRecordid());
                changeLocalLike(recordBean.getLikeVoList(), recordBean.getRecordid());
                changeLocalComment(recordBean.getCommentVoList(), recordBean.getRecordid());
            }
        }
    }

    /**
     * For each track, the stored images are deleted and then reinserted from the server list, so
     * removed images vanish locally. An empty list keeps what is stored. Home attachments are
     * linked through hometrackid instead of trackid.
     */
    private void changLocalImages(List<DynamicAttachListBean> list, String trackId) {
        if (list != null && list.size() > 0) {
            if (TextUtils.equals(ifHome, "0")) {
                dynamicDao.deleteDynamicImagesAll(trackId);
                for (DynamicAttachListBean attachListBean : list) {
                    attachListBean.setTrackid(trackId);
                    dynamicDao.addOrUpateDynamicImagesMsg(attachListBean);
                }
            } else {
                dynamicDao.deleteDynamicImagesAllHome(trackId);
                for (DynamicAttachListBean attachListBean : list) {
                    attachListBean.setHometrackid(trackId);
                    dynamicDao.addOrUpateDynamicImagesMsg(attachListBean);
                }
            }
        }
    }

    /**
     * Record attachments follow the same delete-then-insert rule, keyed by record id.
     */
    private void changeLocalImages(List<AttachListBean> list, long recordId) {
        if (list != null && list.size() > 0) {
            childRecordTimeDao.deleteTimeImagesAll(recordId);
            for (AttachListBean attachListBean : list) {
                attachListBean.setRecordid(recordId);
                childRecordTimeDao.addOrUpateTimeImagesMsg(attachListBean);
            }
        }
    }

    /**
     * Likes on tracks are only upserted and never deleted first. A like that the server stops
     * returning stays in the cache.
     */
    private void changeLocalLike(List<DynamicLikeVoVOListBean> list, String trackId) {
        if (list != null && list.size() > 0) {
            if (TextUtils.equals(ifHome, "0")) {
                for (int i = 0; i < list.size(); i++) {
                    DynamicLikeVoVOListBean dynamicLikeVoVOListBean = list.get(i);
                    dynamicLikeVoVOListBean.setTrackid(trackId);
                    dynamicDao.addOrUpateDynamicLike(dynamicLikeVoVOListBean);
                }
            } else {
                for (int i = 0; i < list.size(); i++) {
                    DynamicLikeVoVOListBean dynamicLikeVoVOListBean = list.get(i);
                    dynamicLikeVoVOListBean.setHometrackid(trackId);
                    dynamicDao.addOrUpateDynamicLike(dynamicLikeVoVOListBean);
                }
            }
        }
    }

    /**
     * Record likes are deleted and reinserted, so the stored set matches the latest server list
     * whenever that list is not empty.
     */
    private void changeLocalLike(List<LikeVoVOListBean> list, long recordId) {
        if (list != null && list.size() > 0) {
            childRecordTimeDao.deleteTimeLikeAll(recordId + "");
            for (LikeVoVOListBean likeVoVOListBean : list) {
                likeVoVOListBean.setRecordid(recordId);
                childRecordTimeDao.addOrUpateTimeLike(likeVoVOListBean);
            }
        }
    }


    /**
     * Record comments are deleted and reinserted per record, but only when the new list is not
     * empty.
     */
    private void changeLocalComment(List<TimeCommentVoListBean> list, long recordId) {
        if (list != null && list.size() > 0) {
            childRecordTimeDao.deleteTimeCommentAll(recordId);
            for (TimeCommentVoListBean timeCommentVoListBean : list) {
                timeCommentVoListBean.setRecordid(recordId);
                childRecordTimeDao.addOrUpateTimeComment(timeCommentVoListBean);
            }
        }
    }

    /**
     * Track comments are deleted and reinserted per track. Home comments use the home table and
     * hometrackid.
     */
    private void changeLocalComment(List<DynamicCommentVoListBean> list, String trackId) {
        if (list != null && list.size() > 0) {
            if (TextUtils.equals(ifHome, "0")) {
                dynamicDao.deleteDynamicCommentAll(trackId);
                for (int i = 0; i < list.size(); i++) {
                    DynamicCommentVoListBean dynamicCommentVoListBean = list.get(i);
                    dynamicCommentVoListBean.setTrackid(trackId);
                    dynamicDao.addOrUpateDynamicComment(dynamicCommentVoListBean);
                }
            } else {
                dynamicDao.deleteDynamicCommentAllHome(trackId);
                for (int i = 0; i < list.size(); i++) {
                    DynamicCommentVoListBean dynamicCommentVoListBean = list.get(i);
                    dynamicCommentVoListBean.setHometrackid(trackId);
                    dynamicDao.addOrUpateDynamicComment(dynamicCommentVoListBean);
                }
            }
        }
    }

    /**
     * A null or empty message shows a fixed fallback text. Otherwise the server's own message is
     * shown.
     */
    private void showMsg(String showMsg) {
        if (!TextUtils.isEmpty(showMsg)) {
            MyToast.show(activity, showMsg);
        } else {
            MyToast.show(activity, "网络请求失败,请稍后再试");
        }
    }

    /**
     * Sorts newest first by track id. For example, ids 5, 9, 7 become 9, 7, 5. The list is sorted
     * in place, so any adapter holding the same list sees the new order.
     */
    private void changNum(List<DynamicInfo.TracksBean> tracks) {
        if (tracks != null) {
            Collections.sort(tracks, new Comparator<DynamicInfo.TracksBean>() {
                @Override
                public int compare(DynamicInfo.TracksBean o1, DynamicInfo.TracksBean o2) {
                    return o1.getTrackid() > o2.getTrackid() ? -1 : o1.getTrackid() == o2.getTrackid() ? 0 : 1;
                }
            });
        }
    }

    /**
     * The same descending order, applied to record ids.
     */
    private void changNum2(List<ChildRecordTimeInfo.RecordListBean> recordList) {
        if (recordList != null) {
            Collections.sort(recordList, new Comparator<ChildRecordTimeInfo.RecordListBean>() {
                @Override
                public int compare(ChildRecordTimeInfo.RecordListBean o1, ChildRecordTimeInfo.RecordListBean o2) {
                    return o1.getRecordid() > o2.getRecordid() ? -1 : o1.getRecordid() == o2.getRecordid() ? 0 : 1;
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Waits one second off the UI thread, then on the handler's thread starts the fetch and
        // hides the spinner right away. The spinner is therefore gone before the reply arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep((long) (1000));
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

    private void showImage() {
        if (!TextUtils.isEmpty(imagePath)) {
            String newPath;
            // Asks for the full image instead of the thumbnail. For example, "a_200x200.jpg"
            // becomes "a.jpg", and paths without that suffix are used unchanged.
            if (imagePath.contains("_200x200.jpg")) {
                newPath = imagePath.replace("_200x200.jpg", ".jpg");
            } else {
                newPath = imagePath;
            }
            GlideUtils.getMoreActivityWithCache(activity, newPath, cv_img,
                    iv_img);
        }
    }

    public void refushFirst() {
        // The fetch starts at once, and the spinner is hidden one second later whether or not the
        // reply has arrived.
        refreshLayout.setRefreshing(true);
        getDynamicList();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep((long) (1000));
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

    private void getDynamicList() {
        // Always requests page one. Empty groupId and type values are left out, and the map
        // becomes the JSON body, for example {"userId":"7","offset":"0","limit":"15"}.
        offset = 0;
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        if (!TextUtils.isEmpty(groupId)) {
            params.put("groupId", groupId);
        }
        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }
        // The mode values are captured at request time for the check in the reply handler.
        final boolean reqRecord = if_record;
        final int reqChoose = chooseNum;
        final String reqUrl = url_list;
        final String reqGroup = groupId;
        params.put("offset", offset + "");
        params.put("limit", limit + "");
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils
                .post(url_list)   // 请求方式和请求url
                .tag(this)  // 请求的 tag, 主要用于取消对应的请求
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie) //绑定cookie
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {       //回调的数据自动帮你转成string
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String code = jsonObject.getString("errCode");
                            // Replies whose errCode is not "0000", and JSON that fails to parse,
                            // are dropped without a message. Network failures fall through to the
                            // callback's default handling.
                            if (TextUtils.equals(code, "0000")) {
                                // A reply requested for another mode or group is dropped, so it
                                // is never parsed or cached for the mode shown now.
                                if (reqRecord == if_record && reqChoose == chooseNum
                                        && TextUtils.equals(reqUrl, url_list) && TextUtils.equals(reqGroup, groupId)) {
                                    if (if_record) {
                                        showPostList2(s);
                                    } else {
                                        showPostList(s);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void loadMore() {
        // Uses the offset already advanced by the load listener. Pages appended here are not
        // re-sorted and are not written to the database.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        if (!TextUtils.isEmpty(groupId)) {
            params.put("groupId", groupId);
        }
        params.put("type", type);
        params.put("offset", offset + "");
        params.put("limit", limit + "");
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils
                .post(url_list)   // 请求方式和请求url
                .tag(this)  // 请求的 tag, 主要用于取消对应的请求
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie) //绑定cookie
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {       //回调的数据自动帮你转成string
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String code = jsonObject.getString("errCode");
                            if (TextUtils.equals(code, "0000")) {
                                DynamicInfo newDynamicInfo = gson.fromJson(s, DynamicInfo.class);
                                // An error-free reply with no tracks ends paging. The load
                                // listener is removed, so reaching the bottom stops loading until
                                // a listener is set again.
                                if (newDynamicInfo != null && tracks != null && newDynamicInfo.getTracks() != null) {
                                    tracks.addAll(newDynamicInfo.getTracks());
                                    allDynamicAdapter.notifyDataSetChanged();
                                    refreshLayout.setLoading(false);
                                } else {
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
                        // Shows the fallback message and stops the loading spinner. offset stays
                        // advanced, so the next attempt asks for the page after the one that
                        // failed.
                        showMsg(null);
                        refreshLayout.setLoading(false);
                        super.onError(isFromCache, call, response, e);
                    }
                });
    }

    public void sendComment(String content) {
        // The text is kept so that changeCommentUI can put it on the draft once the server returns
        // a comment id.
        this.content = content;
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("content", content);
        // Record comments name the record and the reply target's user and home. Track comments
        // name the track, the replied comment and the source, plus the replied home in home mode
        // only.
        if (if_record) {
            params.put("recordId", trackId);
            params.put("replyUser", replyUserId);
            params.put("replyHome", replyHomeId);
        } else {
            params.put("replyid", replyid);
            params.put("trackId", trackId);
            params.put("source", source);
            if (TextUtils.equals(ifHome, "1")) {
                params.put("replyhomeid", replyhomeid);
            }
        }
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils
                .post(url_comment)   // 请求方式和请求url
                .tag(this)  // 请求的 tag, 主要用于取消对应的请求
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie) //绑定cookie
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {       //回调的数据自动帮你转成string
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            String errMsg = rpJson.getString("errMsg");
                            // On success the comment input tied to trackId is cleared, and the new
                            // comment id from the reply completes the pending draft.
                            if (TextUtils.equals(errCode, "0000")) {
                                ((MainActivity) activity).clearKeyboardAndMsg(trackId);
                                String comId = rpJson.getString("commentid");
                                changeCommentUI(comId);
                            } else {
                                showMsg(errMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        showMsg(null);
                        super.onError(isFromCache, call, response, e);
                    }
                });
    }

    private void changeCommentUI(String commentId) {
        if (if_record) {
            // commentid must be a decimal integer. mPosition must still point at the same item in
            // the current list when the reply arrives.
            tCommentVoListBean.setCommentid(Integer.parseInt(commentId));
            tCommentVoListBean.setCommentcont(content);
            List<TimeCommentVoListBean> list = new ArrayList<>();
            if (recordList.get(mPosition).getCommentVoList() == null) {
                list.add(tCommentVoListBean);
                recordList.get(mPosition).setCommentVoList(list);
            } else {
                recordList.get(mPosition).getCommentVoList().add(tCommentVoListBean);
            }
            // The record comment is shown first and then persisted under its record id.
            recordDynamicAdapter.getInstace(recordList);
            childRecordTimeDao.addOrUpateTimeComment(tCommentVoListBean);
        } else {
            if (mCommentVoListBean != null) {
                mCommentVoListBean.setCommentid(Integer.parseInt(commentId));
                mCommentVoListBean.setContent(content);
                // The draft is tagged with trackid or hometrackid so that it lands in the matching
                // comment table.
                if (TextUtils.equals(ifHome, "0")) {
                    mCommentVoListBean.setTrackid(trackId);
                } else {
                    mCommentVoListBean.setHometrackid(trackId);
                }
                List<DynamicCommentVoListBean> list = new ArrayList<>();
                if (tracks.get(mPosition).getCommentVoList() == null) {
                    list.add(mCommentVoListBean);
                    tracks.get(mPosition).setCommentVoList(list);
                } else {
                    tracks.get(mPosition).getCommentVoList().add(mCommentVoListBean);
                }
                allDynamicAdapter.getInstance(tracks);
                allDynamicAdapter.notifyDataSetChanged();
                dynamicDao.addOrUpateDynamicComment(mCommentVoListBean);
            }
        }
    }

    public void sendThumb(int position, String trackId) {
        // The position is stored for changeLikeUI. The trackId parameter is captured by the
        // callback instead of being stored in a field.
        mPosition = position;
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        if (if_record) {
            params.put("recordId", trackId);
        } else {
            params.put("trackId", trackId);
            params.put("source", source);
        }
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils
                .post(url_thumb)   // 请求方式和请求url
                .tag(this)  // 请求的 tag, 主要用于取消对应的请求
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie) //绑定cookie
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {       //回调的数据自动帮你转成string
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            String errMsg = rpJson.getString("errMsg");
                            if (TextUtils.equals(errCode, "0000")) {
                                // A reply without a likeid field is treated as like id "0". The
                                // check looks for the field name anywhere in the raw reply.
                                if (s.contains("likeid")) {
                                    changeLikeUI(trackId, rpJson.getString("likeid"));
                                } else {
                                    changeLikeUI(trackId, "0");
                                }
                            } else {
                                showMsg(errMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        showMsg(null);
                        super.onError(isFromCache, call, response, e);
                    }
                });
    }

    private void changeLikeUI(String trackId, String likeId) {
        // Record likes are persisted first and then appended to the record at mPosition. trackId
        // and likeId must be decimal integers.
        if (if_record) {
            LikeVoVOListBean likeVoVOListBean = new LikeVoVOListBean();
            likeVoVOListBean.setRecordid(Integer.parseInt(trackId));
            likeVoVOListBean.setLikeid(Integer.parseInt(likeId));
            likeVoVOListBean.setLikeuser(userId);
            likeVoVOListBean.setLikehome(homeId);
            likeVoVOListBean.setLikeusername(fullname);
            likeVoVOListBean.setLikehomename(homeName);
            childRecordTimeDao.addOrUpateTimeLike(likeVoVOListBean);
            List<LikeVoVOListBean> list = new ArrayList<>();
            if (recordList.get(mPosition).getLikeVoList() == null) {
                list.add(likeVoVOListBean);
                recordList.get(mPosition).setLikeVoList(list);
            } else {
                recordList.get(mPosition).getLikeVoList().add(likeVoVOListBean);
            }
            recordDynamicAdapter.getInstace(recordList);
        } else {
            // Track likes take the like id as a long. In home mode the like carries hometrackid,
            // homeId and the family name, or an empty name when no family row is loaded; otherwise
            // it carries trackid.
            DynamicLikeVoVOListBean likeVoVOListBean = new DynamicLikeVoVOListBean();
            likeVoVOListBean.setFullname(fullname);
            likeVoVOListBean.setUserid(userId);
            likeVoVOListBean.setLikeid(Long.parseLong(likeId));
            if (TextUtils.equals(ifHome, "1")) {
                likeVoVOListBean.setHometrackid(trackId);
                likeVoVOListBean.setHomeid(homeId);
                if (familyMessageBean != null) {
                    likeVoVOListBean.setHomename(familyMessageBean.getHomename());
                } else {
                    likeVoVOListBean.setHomename("");
                }
            } else {
                likeVoVOListBean.setTrackid(trackId);
            }
            List<DynamicLikeVoVOListBean> list = new ArrayList<>();
            if (tracks.get(mPosition).getLikeVoVOList() == null) {
                list.add(likeVoVOListBean);
                tracks.get(mPosition).setLikeVoVOList(list);
            } else {
                tracks.get(mPosition).getLikeVoVOList().add(likeVoVOListBean);
            }
            allDynamicAdapter.getInstance(tracks);
            allDynamicAdapter.notifyDataSetChanged();
            dynamicDao.addOrUpateDynamicLike(likeVoVOListBean);
        }
    }


    private void postUserMsg() {
        HashMap<String, String> params = new HashMap<>();
        // Looks up the current user's own profile by id. Failures and non-"0000" replies leave the
        // header and the database unchanged.
        params.put("search", userId);
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils
                .post("https://www.social-api.example/api/10011008")   // 请求方式和请求url
                .tag(this)  // 请求的 tag, 主要用于取消对应的请求
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie) //绑定cookie
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {       //回调的数据自动帮你转成string
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject object = new JSONObject(s);
                            String code = object.getString("errCode");
                            if (TextUtils.equals(code, "0000")) {
                                saveMsg(s);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void saveMsg(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Gson gson = new Gson();
            UserSelfInfo userSelfInfo = gson.fromJson(msg, UserSelfInfo.class);
            if (userSelfInfo != null) {
                List<UserSelfInfo.UsersBean> users = userSelfInfo.getUsers();
                // Applied only when the first user returned has the logged-in id. The header text
                // and image update, the image path is saved to preferences, and matching user and
                // contact rows are upserted.
                if (users.size() > 0 && TextUtils.equals(users.get(0).getUserid() + "", userId)) {
                    UserBean userBean = new UserBean();
                    imagePath = users.get(0).getHeadimgUrl();
                    showImage();
                    PrefUtils.setString(FactorApplication.getContext(), Constants.USER_IMAGE, imagePath);
                    tv_name.setText(users.get(0).getSurname() + users.get(0).getName());
                    tv_dis.setText(users.get(0).getSignature());
                    userBean.setUserid(Integer.parseInt(userId));
                    userBean.setHeadimgUrl(imagePath);
                    userBean.setHeadimg(users.get(0).getHeadimg());
                    userBean.setTelnum(users.get(0).getTelnum());
                    userBean.setSex(users.get(0).getSex());
                    userBean.setSignature(users.get(0).getSignature());
                    userBean.setUsername(users.get(0).getUsername());
                    userBean.setName(users.get(0).getName());
                    userBean.setSurname(users.get(0).getSurname());
                    userBean.setArea(users.get(0).getArea());
                    userBean.setStyled(users.get(0).getStyled());
                    userBean.setBirthday(users.get(0).getBirthday());
                    userDao.addOrUpateUserMsg(userBean);

                    UserSelfInfo.UsersBean bean = users.get(0);
                    ContactBean contactBean = new ContactBean();
                    contactBean.setUserid(bean.getUserid());
                    contactBean.setSignature(bean.getSignature());
                    contactBean.setHeadimgUrl(bean.getHeadimgUrl());
                    contactBean.setArea(bean.getArea());
                    contactBean.setSurname(bean.getSurname());
                    contactBean.setName(bean.getName());

                    ContactDao.getInstance().addOrUpate(contactBean);
                }
            }
        }
    }


}
