/*
 * Shows one child's timeline of records in a pull-to-refresh list, with likes, comments, replies
 * and deletions sent to the server and mirrored in a local database. The host activity hands over
 * context, child id, user id, cookie and a flag through getIntance. With the flag set, cached rows
 * load first on a worker thread and a handler message then starts the first server load; otherwise
 * the server is asked at once. Each server page goes through showMsg, which sorts records newest
 * first, hands them to the adapter and, with the flag set, writes them back to the cache on a
 * background thread. Comments are typed in a bottom input with an emoji popup, and the target
 * record, row position, reply targets and comment bean are kept in fields from opening the input
 * until the server answers.
 */
package com.pritelix.im.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritelix.im.activity.ChildRecordMainActivity;
import com.pritelix.im.activity.R;
import com.pritelix.im.adapter.ChildRecordTimeAdapter;
import com.pritelix.im.app.FactorApplication;
import com.pritelix.im.bean.AttachListBean;
import com.pritelix.im.bean.ChildRecordTimeBean;
import com.pritelix.im.bean.ChildRecordTimeInfo;
import com.pritelix.im.bean.LikeVoVOListBean;
import com.pritelix.im.bean.TimeCommentVoListBean;
import com.pritelix.im.db.ChildRecordTimeDao;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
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

/**
 * Implements OnRefreshListener for the pull-down gesture, so onRefresh and the load-more listener
 * both drive the same list endpoint.
 */
public class ChildRecordTimeFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {


    private String childId;
    private ChildRecordMainActivity mContext;
    private ListView lv_list;
    private String userId;
    private String cookie;
    /**
     * Last first page parsed by showMsg. loadMore appends later pages to its record list, and
     * onLoad compares that list's size against offset.
     */
    private ChildRecordTimeInfo recordDesInfo;
    /**
     * Page size sent with every list request; onLoad also advances offset by this amount.
     */
    private int limit = 15;
    /**
     * Start index of the next page. postRecordList resets it to 0, and each load-more attempt adds
     * limit to it before the size check, whether or not a page is then fetched.
     */
    private int offset;
    /**
     * Rows shown by the adapter, kept newest first by changNum. showMsg replaces the reference
     * with the parsed list, while showLocalMsg clears and refills it in place.
     */
    private List<ChildRecordTimeInfo.RecordListBean> recordList = new ArrayList<>();
    private ChildRecordTimeAdapter childRecordTimeAdapter;
    private EmojiEditText et_com;
    private Button bt_send;
    private FrameLayout fl_send;
    private FrameLayout fl_tp;

    /**
     * Row index that the next like or comment response updates. It is set when the action begins
     * and read only when the server answers.
     */
    private int mPosition;
    /**
     * Trimmed input text. The comment request sends it, and on success the field's value at that
     * moment goes into the new comment bean.
     */
    private String content;
    /**
     * Record the open input belongs to; it is also the key for drafts in FactorApplication.sMap.
     */
    private String recordId;
    private InputMethodManager inputManager;
    private TextView tv_msg;
    private ChildRecordTimeDao childRecordTimeDao;

    private ImageView iv_exp;
    private EmojiPopup emojiPopup;
    private RelativeLayout viewGroup;
    /**
     * Comment being composed. It is prefilled with author and reply data when the input opens and
     * gets the server comment id on success.
     */
    private TimeCommentVoListBean mCommentVoListBean;
    /**
     * Reply targets, set only by showCommentsToOther and reset to null by showComments.
     */
    private String replyUserId;
    private String replyHomeId;

    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds the
     * fragment. Message 0 comes from showLocalMsg once the cached list has been posted; it redraws
     * the list and starts the first server load.
     */
    private android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                childRecordTimeAdapter.notifyDataSetChanged();
                refushFirst();
            }
            super.handleMessage(msg);
        }
    };
    private RefreshLayout refreshLayout;
    /**
     * When true, the cache is read at start and server pages are written back to it; when false,
     * neither happens.
     */
    private boolean mFlag;

    /**
     * Must be called before the views and data are set up, because the adapter, preferences, DAO
     * writes and every request read the mContext, userId and cookie copied here.
     */
    public void getIntance(ChildRecordMainActivity context, String childId, boolean flag) {
        mContext = context;
        this.childId = childId;
        this.mFlag = flag;
        userId = mContext.userId;
        cookie = mContext.cookie;
    }


    @Override
    protected int getResourceId() {
        return R.layout.fragment_record_time;
    }

    @Override
    protected void initalsieChildView(View view) {
        viewGroup = (RelativeLayout) view.findViewById(R.id.viewGroup);
        lv_list = (ListView) view.findViewById(R.id.lv_list);
        fl_send = (FrameLayout) view.findViewById(R.id.fl_send);
        tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        et_com = (EmojiEditText) view.findViewById(R.id.et_com);
        iv_exp = (ImageView) view.findViewById(R.id.iv_exp);
        iv_exp.setOnClickListener(this);
        bt_send = (Button) view.findViewById(R.id.bt_send);
        bt_send.setOnClickListener(this);
        fl_tp = (FrameLayout) view.findViewById(R.id.fl_tp);
        fl_tp.setOnClickListener(this);
        et_com.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button takes the active style as soon as the input holds any character,
                // even only spaces, though blank text is never sent because onClick trims it.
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
        refreshLayout = (RefreshLayout) view.findViewById(R.id.sr_layout);
        // 顶部刷新的样式
        refreshLayout.setColorSchemeColors(Color.GREEN, Color.GREEN);
        refreshLayout.setBackgroundColor(Color.WHITE);
        refreshLayout.setSize(0);
        //设置刷新
        refreshLayout.setOnRefreshListener(this);
        //拉动多少距离开始刷新
        refreshLayout.setDistanceToTriggerSync(100);
        // 顶部刷新的样式
        refreshLayout.setProgressViewEndTarget(false, 150);
        //监听底部刷新
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {

                // The page check runs after a 1000 ms delay. offset grows by limit first, so after
                // the first page (offset 0) the check uses 15: a record list of 15 or more fetches
                // the next page, while a shorter one means the last page was reached and only the
                // loading state is cleared.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        offset = offset + limit;
                        if (recordDesInfo != null && recordDesInfo.getRecordList() != null) {
                            if (recordDesInfo.getRecordList().size() >= offset) {
                                loadMore();
                                // The loading state is cleared as soon as the request starts, not
                                // when it returns.
                                refreshLayout.setLoading(false);
                            } else {
                                refreshLayout.setLoading(false);
                            }
                        } else {
                            refreshLayout.setLoading(false);
                        }

                    }
                }, 1000);
            }


        });
        // Used by showKeyBoard and disShowComments to open and close the soft keyboard for et_com.
        inputManager = (InputMethodManager) et_com.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        setEmojiViewContent();
        // The adapter is created once with the current recordList; later passes only refresh it.
        if (childRecordTimeAdapter == null) {
            childRecordTimeAdapter = new ChildRecordTimeAdapter(mContext, recordList, userId, this);
            lv_list.setAdapter(childRecordTimeAdapter);
        } else {
            childRecordTimeAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void initaliseData() {
        // The DAO is fetched before the cache read starts, because showLocalMsg and every later
        // write use it.
        childRecordTimeDao = ChildRecordTimeDao.getInstance();
        // Cached rows are read off the main thread. The result reaches the UI through the handler
        // message, which also triggers the first network load. With the flag off (another home's
        // record, read-only) the cache is skipped and the server list loads at once.
        if (mFlag) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    showLocalMsg();
                }
            }).start();
        } else {
            refushFirst();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // fl_tp is the overlay shown with the input; tapping it closes the input and keeps any
            // text as a draft.
            case R.id.fl_tp:
                disShowComments();
                break;
            case R.id.iv_exp:
                if (emojiPopup != null) {
                    emojiPopup.toggle();
                }
                break;
            case R.id.bt_send:
                // Empty text only closes the input. Otherwise disShowComments first stores the
                // text as the draft for recordId, then sendComment posts it. The draft is removed
                // only when the server confirms, so after a failed send it comes back the next
                // time showComments opens this record.
                content = et_com.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    disShowComments();
                } else {
                    disShowComments();
                    sendComment();
                    et_com.setText("");
                }

                break;
        }
    }

    /**
     * Parses a successful list response. recordList now points at the parsed record list, the same
     * list loadMore later appends to. A response without a list leaves recordList null, which
     * changNum skips.
     */
    private void showMsg(String json) {
        Gson gson = new Gson();
        recordDesInfo = gson.fromJson(json, ChildRecordTimeInfo.class);
        if (recordDesInfo != null) {
            recordList = recordDesInfo.getRecordList();
            changNum(recordList);
            childRecordTimeAdapter.getInstace(recordList);
            // The cache write runs on its own thread because it makes several database calls per
            // record.
            if (mFlag) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        changeLocalMsg(recordList);
                    }
                }).start();
            }

        }

    }

    /**
     * Guards the cache-write loop in changeLocalMsg; onDestroy sets it to false so a write still
     * running stops before the next record.
     */
    private boolean flag;

    /**
     * Writes the server page to the cache at most once per 10 seconds for each user and child. The
     * preference holds the last write time in milliseconds, "0" meaning never: last write
     * 1,000,000 and now 1,008,000 gives 8000, so nothing is written; at 1,012,000 the gap is 12000
     * and the page is stored. The time is saved before the rows, so a second call in that window
     * skips even while the first is still writing.
     */
    private void changeLocalMsg(List<ChildRecordTimeInfo.RecordListBean> recordList) {
        long nowTime = System.currentTimeMillis();
        long time = Long.parseLong(PrefUtils.getString(mContext, userId + "CHILD_RECORD_TIMES" + childId, "0"));
        if (time == 0 || (nowTime - time) > 10000) {
            PrefUtils.setString(mContext, userId + "CHILD_RECORD_TIMES" + childId, nowTime + "");
            if (recordList != null && recordList.size() > 0) {
                flag = true;
                for (int i = 0; i < recordList.size() && flag; i++) {
                    ChildRecordTimeInfo.RecordListBean recordBean = recordList.get(i);
                    ChildRecordTimeBean childRecordTimeBean = new ChildRecordTimeBean();
                    // childId and userId must be numeric strings here, or parseInt and parseLong
                    // throw on this worker thread.
                    childRecordTimeBean.setChildid(Integer.parseInt(childId));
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
                    }
                    // Records are upserted one by one; cached records missing from this page stay
                    // in the database.
                    childRecordTimeDao.addOrUpateTimeMsg(childRecordTimeBean);
                    changeLocalImages(recordBean.getAttachmentVoList(), recordBean.getRecordid());
                    changeLocalLike(recordBean.getLikeVoList(), recordBean.getRecordid());
                    changeLocalComment(recordBean.getCommentVoList(), recordBean.getRecordid());
                }
            }
        }
    }

    /**
     * Images are replaced per record: old rows are deleted and the new ones inserted with the
     * record id set. An empty or null list leaves the cached rows as they were.
     */
    private void changeLocalImages(List<AttachListBean> attachmentVoList, long recordId) {
        if (attachmentVoList != null && attachmentVoList.size() > 0) {
            childRecordTimeDao.deleteTimeImagesAll(recordId);
            for (AttachListBean attachListBean : attachmentVoList) {
                attachListBean.setRecordid(recordId);
                childRecordTimeDao.addOrUpateTimeImagesMsg(attachListBean);
            }
        }

    }

    /**
     * Same replace-on-nonempty rule as for images; the like rows are addressed by the record id as
     * a string.
     */
    private void changeLocalLike(List<LikeVoVOListBean> likeVoList, long recordid) {
        if (likeVoList != null && likeVoList.size() > 0) {
            childRecordTimeDao.deleteTimeLikeAll(recordid + "");
            for (LikeVoVOListBean likeVoVOListBean : likeVoList) {
                likeVoVOListBean.setRecordid(recordid);
                childRecordTimeDao.addOrUpateTimeLike(likeVoVOListBean);
            }

        }
    }

    /**
     * Same rule again for comments, addressed by the numeric record id.
     */
    private void changeLocalComment(List<TimeCommentVoListBean> commentVoList, long recordid) {
        if (commentVoList != null && commentVoList.size() > 0) {
            childRecordTimeDao.deleteTimeCommentAll(recordid);
            for (TimeCommentVoListBean timeCommentVoListBean : commentVoList) {
                timeCommentVoListBean.setRecordid(recordid);
                childRecordTimeDao.addOrUpateTimeComment(timeCommentVoListBean);
            }

        }
    }

    /**
     * Adds one record from the caller and re-sorts, so it shows first only if its id is the
     * highest. It is not written to the cache here.
     */
    public void addChangDate(ChildRecordTimeInfo.RecordListBean recordListBean) {
        recordList.add(recordListBean);
        changNum(recordList);
        childRecordTimeAdapter.getInstace(recordList);
    }

    /**
     * Runs on a worker thread and reads the cached records from the database, then refills
     * recordList on the main thread. Each record needs three further queries, for images, likes
     * and comments.
     */
    private void showLocalMsg() {
        // When this query returns null, nothing is posted and message 0 is never sent, so no
        // server load starts from this path.
        List<ChildRecordTimeBean> localList = childRecordTimeDao.queryTimeAll(childId);
        final List<ChildRecordTimeInfo.RecordListBean> localRecords = new ArrayList<>();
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
                // The cached row has no separate user id, so the creator id fills it.
                userBean.setUserid(childRecordTimeBean.getCreateuser());
                recordListBean.setUser(userBean);
                localRecords.add(recordListBean);
            }
            // Sorting happens here on the worker thread, before the list is handed to the main
            // thread.
            changNum(localRecords);
            // The list and adapter are updated on the main thread, before the handler message
            // redraws them.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Clearing in place keeps the same list object that the rest of the fragment
                    // holds.
                    if (recordList != null && recordList.size() > 0) {
                        recordList.clear();
                    }
                    recordList.addAll(localRecords);
                    childRecordTimeAdapter.getInstace2(recordList);
                }
            });
            // Sent even when the cache is empty, so a first start still reaches refushFirst.
            handler.sendEmptyMessage(0);
        }
    }

    private void showErrorMsg() {
        MyToast.show(mContext, "网络请求失败,请稍后再试");
    }

    /**
     * Opens the input for a plain comment on a row. Reply targets are cleared, any draft for this
     * record is restored with the cursor at its end, and the comment bean is prefilled with the
     * current user and home. homeId, userId and recordId must be numeric, or parseInt throws.
     */
    public void showComments(int position, String recordId) {
        et_com.setHint("");
        et_com.setText("");
        this.mPosition = position;
        this.recordId = recordId;
        replyUserId = null;
        replyHomeId = null;
        if (FactorApplication.sMap.containsKey(recordId)) {
            content = FactorApplication.sMap.get(recordId);
            et_com.setText(content);
            et_com.setSelection(content.length());
        }
        showKeyBoard();
        mCommentVoListBean = new TimeCommentVoListBean();
        mCommentVoListBean.setCommenthomename(mContext.homeName);
        mCommentVoListBean.setCommenthome(Integer.parseInt(mContext.homeId));
        mCommentVoListBean.setCommentusername(mContext.fullname);
        mCommentVoListBean.setCommentuser(Integer.parseInt(userId));
        mCommentVoListBean.setRecordid(Integer.parseInt(recordId));

    }

    /**
     * Opens the input as a reply to an existing comment. Unlike showComments, it keeps whatever
     * text is already in the input and does not restore a draft.
     */
    public void showCommentsToOther(String recordId, TimeCommentVoListBean commentVoListBean, int position) {
        this.recordId = recordId;
        mPosition = position;
        mCommentVoListBean = new TimeCommentVoListBean();
        mCommentVoListBean.setRecordid(Integer.parseInt(recordId));
        mCommentVoListBean.setCommentusername(mContext.fullname);
        mCommentVoListBean.setCommentuser(Integer.parseInt(userId));
        mCommentVoListBean.setCommenthomename(mContext.homeName);
        mCommentVoListBean.setCommenthome(Integer.parseInt(mContext.homeId));
        mCommentVoListBean.setReplyhome(commentVoListBean.getCommenthome());
        mCommentVoListBean.setReplyhomename(commentVoListBean.getCommenthomename());
        mCommentVoListBean.setReplynickname(commentVoListBean.getNickname());
        mCommentVoListBean.setReplyuser(commentVoListBean.getCommentuser());
        mCommentVoListBean.setReplyusername(commentVoListBean.getCommentusername());
        // The hint names the replied-to nickname, or the comment author's name when the nickname
        // is empty.
        String name = commentVoListBean.getNickname();
        if (TextUtils.isEmpty(name)) {
            name = commentVoListBean.getCommentusername();
        }
        et_com.setHint("回复 " + name + " :");
        // These reply targets are sent with this reply and cleared when a plain comment is
        // started.
        replyUserId = commentVoListBean.getCommentuser() + "";
        replyHomeId = commentVoListBean.getCommenthome() + "";
        showKeyBoard();
    }


    /**
     * Closes the emoji popup, the keyboard and the input overlay, then stores the trimmed text as
     * the draft for recordId, or drops the draft when the text is empty. Every close path runs
     * through here, including the one just before a send.
     */
    public void disShowComments() {
        if (emojiPopup != null && emojiPopup.isShowing()) {
            emojiPopup.dismiss();
        }
        inputManager.hideSoftInputFromWindow(et_com.getWindowToken(), 0);
        fl_tp.setVisibility(View.GONE);
        fl_send.setVisibility(View.GONE);
        content = et_com.getText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            FactorApplication.sMap.put(recordId, content);
        } else {
            if (FactorApplication.sMap.containsKey(recordId)) {
                FactorApplication.sMap.remove(recordId);
            }
        }
    }

    /**
     * Focus is requested before showSoftInput because the input method only opens for a focused
     * view.
     */
    private void showKeyBoard() {
        fl_tp.setVisibility(View.VISIBLE);
        fl_send.setVisibility(View.VISIBLE);
        et_com.setFocusable(true);
        et_com.setFocusableInTouchMode(true);
        et_com.requestFocus();
        inputManager.showSoftInput(et_com, 0);
    }

    /**
     * Sorts the given list in place by record id, highest first; for example ids 5, 9, 7 become 9,
     * 7, 5.
     */
    private void changNum(List<ChildRecordTimeInfo.RecordListBean> recordList) {
        if (recordList != null) {
            // newest record (highest id) first
            Collections.sort(recordList, new Comparator<ChildRecordTimeInfo.RecordListBean>() {
                @Override
                public int compare(ChildRecordTimeInfo.RecordListBean lhs, ChildRecordTimeInfo.RecordListBean rhs) {
                    return lhs.getRecordid() > rhs.getRecordid() ? -1 : (lhs.getRecordid() == rhs.getRecordid() ? 0 : 1);
                }

            });
        }
    }

    /**
     * Fetches the page at the offset already advanced by onLoad, from the same endpoint as the
     * first page. A non-empty result is appended to recordDesInfo's list, which showMsg made the
     * list recordList points at; the appended page is neither re-sorted nor cached.
     */
    private void loadMore() {
        HashMap<String, String> params = new HashMap<>();
        params.put("childId", childId);
        params.put("userId", userId);
        params.put("offset", offset + "");
        // Each page after the first asks for limit records at the current offset.
        params.put("limit", limit + "");
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post("https://www.service.example/api/10041009")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean b, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            // getString throws JSONException when a key is missing; the catch only
                            // prints the trace.
                            String errCode = rpJson.getString("errCode");
                            String errMsg = rpJson.getString("errMsg");
                            // errCode "0000" marks success; any other code only logs errMsg.
                            if (TextUtils.equals(errCode, "0000")) {
                                Gson gson = new Gson();
                                ChildRecordTimeInfo newRecordDesInfo = gson.fromJson(s, ChildRecordTimeInfo.class);
                                if (newRecordDesInfo.getRecordList().size() > 0) {
                                    recordDesInfo.getRecordList().addAll(newRecordDesInfo.getRecordList());
                                    childRecordTimeAdapter.notifyDataSetChanged();
                                }
                            } else {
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
     * Requests the first page from offset 0, which also restarts paging for load-more. Success
     * goes to showMsg; other error codes and parse failures are dropped, and with no onError
     * override here a network failure shows no toast.
     */
    private void postRecordList() {
        offset = 0;
        HashMap<String, String> params = new HashMap<>();
        params.put("childId", childId);
        params.put("offset", offset + "");
        params.put("limit", limit + "");
        params.put("userId", userId);
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post("https://www.service.example/api/10041009")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean b, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            if (TextUtils.equals(errCode, "0000")) {
                                showMsg(s);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Likes a record. changeLikeUI applies the like to the row at mPosition as it stands when the
     * response arrives; recordId is final so the callback can pass it on.
     */
    public void sendThumb(int position, final String recordId) {
        mPosition = position;
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("recordId", recordId);
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post("https://www.service.example/api/10041022")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean b, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            String errMsg = rpJson.getString("errMsg");
                            if (TextUtils.equals(errCode, "0000"))
                            {
                                // likeid is the server-assigned id the cached like row is stored
                                // with.
                                String likeId = rpJson.getString("likeid");
                                changeLikeUI(recordId, likeId);
                            } else {
                                MyToast.show(mContext, errMsg);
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
     * Builds the like from the current user and home, writes it to the cache, then appends it to
     * the row's like list, creating that list when the row has none. Unlike server pages, this
     * write is not throttled.
     */
    private void changeLikeUI(String recordId, String likeId) {
        LikeVoVOListBean likeVoVOListBean = new LikeVoVOListBean();
        likeVoVOListBean.setRecordid(Integer.parseInt(recordId));
        likeVoVOListBean.setLikeid(Integer.parseInt(likeId));
        likeVoVOListBean.setLikeuser(userId);
        likeVoVOListBean.setLikehome(mContext.homeId);
        likeVoVOListBean.setLikeusername(mContext.fullname);
        likeVoVOListBean.setLikehomename(mContext.homeName);
        childRecordTimeDao.addOrUpateTimeLike(likeVoVOListBean);
        List<LikeVoVOListBean> list = new ArrayList<>();
        if (recordList.get(mPosition).getLikeVoList() == null) {
            list.add(likeVoVOListBean);
            recordList.get(mPosition).setLikeVoList(list);
        } else {
            recordList.get(mPosition).getLikeVoList().add(likeVoVOListBean);
        }
        childRecordTimeAdapter.getInstace(recordList);
    }

    /**
     * replyUser and replyHome are whatever the last reply set. They are null for a plain comment.
     */
    private void sendComment() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("recordId", recordId);
        params.put("content", content);
        params.put("replyUser", replyUserId);
        params.put("replyHome", replyHomeId);

        JSONObject jsonObject = new JSONObject(params);
        // Posts to the comment endpoint with the content and reply targets taken at call time.
        OkHttpUtils.post("https://www.service.example/api/10041021")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean b, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            String errMsg = rpJson.getString("errMsg");
                            // On success the draft for recordId is dropped, and mCommentVoListBean
                            // gets the returned comment id and the current content field before
                            // changeCommentUI adds it.
                            if (TextUtils.equals(errCode, "0000")) {
                                et_com.setText("");
                                if (FactorApplication.sMap.containsKey(recordId)) {
                                    FactorApplication.sMap.remove(recordId);
                                }
                                String commentId = rpJson.getString("commentid");
                                mCommentVoListBean.setCommentid(Integer.parseInt(commentId));
                                mCommentVoListBean.setCommentcont(content);
                                changeCommentUI();
                            } else {
                                MyToast.show(mContext, errMsg);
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
     * Appends the finished comment to the row at mPosition, creating the list when the row has
     * none, refreshes the adapter and caches the comment.
     */
    private void changeCommentUI() {

        List<TimeCommentVoListBean> list = new ArrayList<>();
        if (recordList.get(mPosition).getCommentVoList() == null) {
            list.add(mCommentVoListBean);
            recordList.get(mPosition).setCommentVoList(list);
        } else {
            recordList.get(mPosition).getCommentVoList().add(mCommentVoListBean);
        }
        childRecordTimeAdapter.getInstace(recordList);
        childRecordTimeDao.addOrUpateTimeComment(mCommentVoListBean);
    }

    /**
     * Deletes a record on the server. On success the row at the position given at call time is
     * removed, the adapter refreshed and the record dropped from the cache by id; both arguments
     * are final so the callback can use them.
     */
    public void deleteDynamic(final int position,final String recordId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("recordId", recordId);
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post("https://www.service.example/api/10041024")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean b, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            String errMsg = rpJson.getString("errMsg");
                            if (TextUtils.equals(errCode, "0000")) {
                                ChildRecordTimeInfo.RecordListBean recordListBean = recordList.get(position);
                                recordList.remove(recordListBean);
                                childRecordTimeAdapter.getInstace(recordList);
                                childRecordTimeDao.deleteTime(recordId);

                            } else {
                                MyToast.show(mContext, errMsg);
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
     * Shows the spinner and requests the first page. A background thread clears the spinner after
     * 1000 ms, whether or not the response has come back. It is called from message 0 and directly
     * from initaliseData.
     */
    public void refushFirst() {
        refreshLayout.setRefreshing(true);
        postRecordList();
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
        // The pull gesture waits 1500 ms on a worker thread, then on the handler's thread requests
        // the first page again and hides the spinner right after the request starts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            postRecordList();
                            refreshLayout.setRefreshing(false);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Builds the emoji popup on viewGroup so it types into et_com; iv_exp toggles it and
     * disShowComments dismisses it. Its listeners only log or do nothing.
     */
    public void setEmojiViewContent() {
        emojiPopup = EmojiPopup.Builder.fromRootView(viewGroup)
                .setOnEmojiBackspaceClickListener(new OnEmojiBackspaceClickListener() {
                    @Override
                    public void onEmojiBackspaceClick(final View v) {
                        Log.d("main", "Clicked on Backspace");
                    }
                })
                .setOnEmojiClickListener(new OnEmojiClickListener() {
                    @Override
                    public void onEmojiClick(com.vanniktech.emoji.EmojiImageView view, final Emoji emoji) {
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
                })
                .build(et_com);
    }


    @Override
    public void onDestroy() {
        flag = false;
        // Cancels the requests tagged with this fragment, and through flag ends a running
        // cache-write loop before its next record.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }


}
