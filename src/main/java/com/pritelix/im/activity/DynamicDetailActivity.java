/*
 * Shows one personal or family post in detail and lets the current user like it, comment on it, or
 * reply to a comment. initsizeData reads the track id and the DYNAMIC_SELF_HOME flag from the
 * Intent, then chooses one of two endpoint sets and a source code ("1" personal, "2" family). It
 * then calls getMsg, whose parsed TracksBean is drawn by showMsg. sendThumb and sendComment post
 * to the chosen endpoints; when the reply's errCode is "0000", they append the new like or comment
 * to the in-memory tracksBean lists and save it through DynamicDao. sendComment needs
 * mCommentVoListBean, which only showComments or showCommentsToOther create, so one of them must
 * run before bt_send. Requests are tagged with the activity so onDestroy can cancel them.
 */
package com.pritelix.im.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pritelix.im.adapter.DynamicCommentAdapter;
import com.pritelix.im.bean.DynamicAttachListBean;
import com.pritelix.im.bean.DynamicCommentVoListBean;
import com.pritelix.im.bean.DynamicInfo;
import com.pritelix.im.bean.DynamicLikeVoVOListBean;
import com.pritelix.im.bean.FamilyMessageBean;
import com.pritelix.im.bean.TreaksInfo;
import com.pritelix.im.db.DynamicDao;
import com.pritelix.im.db.FamilyMessageDao;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.SDLog;
import com.pritelix.im.widget.CustomImageView;
import com.pritelix.im.widget.MyListView;
import com.pritelix.im.widget.dynamic.NineGridTestLayout;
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
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态详情页面
 */

public class DynamicDetailActivity extends BaseActivity {
    private CustomImageView cv_img; //头像

    private TextView tv_name, tv_time, tv_address; //发帖人，时间，位置信息
    private TextView tv_msg; //留言内容
    private TextView tv_like, tv_line;
    private LinearLayout ll_like; //赞好友列表
    private TextView iv_comment; //评论
    private TextView iv_good, iv_good_no; //赞
    private ImageView iv_like;

    private MyListView lv_com; //评论列表

    private Button bt_send; //发送


    private ImageButton ib_up; //返回键

    private LinearLayout viewGroup;

    /**
     * Endpoints for the detail, comment and like requests. initsizeData sets all three together
     * from ifHome, so they always belong to the same mode.
     */
    private String url_detail;
    private String url_comment;
    private String url_thumb;

    private EmojiPopup emojiPopup;

    /**
     * Post data from the last successful detail response. It stays null until getMsg succeeds, and
     * sendComment and sendThumb check it before appending to its lists.
     */
    private DynamicInfo.TracksBean tracksBean;
    /**
     * Comment being written, prepared by showComments (new bean) or showCommentsToOther (the
     * replied-to bean). sendComment fills in its id and content only after the server accepts it.
     */
    private DynamicCommentVoListBean mCommentVoListBean;
    /**
     * Liker names joined by "、", as shown in tv_like. showMsg builds it and sendThumb extends it,
     * so both must keep the same separator.
     */
    private String good;
    /**
     * Trimmed input captured in onClick before the field is cleared. sendComment sends it, and its
     * callback reads it again.
     */
    private String content;

    private String trackId; //详情id
    /**
     * Empty for a top-level comment; otherwise the replyid copied from the comment being answered.
     */
    private String replyid; //个人动态评论

    private InputMethodManager inputManager;
    private FrameLayout fl_msg, fl_send, fl_tp;

    private EmojiEditText et_com;
    private ImageView iv_exp;

    private DynamicDao dynamicDao;
    /**
     * Sent as "source" in the like and comment requests; initsizeData sets it in step with ifHome.
     */
    private String source; //个人动态 1   家庭动态 2

    private NineGridTestLayout layout_nine_grid; //图片

    private DynamicCommentAdapter dynamicCommentAdapter;

    /**
     * Replaced by the Intent extra in initsizeData. A missing extra makes this null, which fails
     * the "0" test and selects family mode.
     */
    private String ifHome = "0"; //0 个人页面  1 家庭页面
    private FamilyMessageBean familyMessageBean;
    private FamilyMessageDao familyMessageDao;
    /**
     * Only set by showCommentsToOther in family mode, and only sent by sendComment in family mode.
     */
    private String replyhomeid;

    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dyc_detail);
    }

    @Override
    protected void initsizeChildView() {
        viewGroup = (LinearLayout) findViewById(R.id.viewGroup);

        ib_up = (ImageButton) findViewById(R.id.ib_up);
        fl_msg = (FrameLayout) findViewById(R.id.fl_msg);
        cv_img = (CustomImageView) findViewById(R.id.cv_img);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        ll_like = (LinearLayout) findViewById(R.id.ll_like);
        iv_like = (ImageView) findViewById(R.id.iv_like);
        tv_like = (TextView) findViewById(R.id.tv_like);
        tv_line = (TextView) findViewById(R.id.tv_line);
        iv_good = (TextView) findViewById(R.id.iv_good);
        iv_good_no = (TextView) findViewById(R.id.iv_good_no);
        iv_comment = (TextView) findViewById(R.id.iv_comment);
        bt_send = (Button) findViewById(R.id.bt_send);

        layout_nine_grid = (NineGridTestLayout) findViewById(R.id.layout_nine_grid); //照片

        lv_com = (MyListView) findViewById(R.id.lv_com); //评论列表

        fl_send = (FrameLayout) findViewById(R.id.fl_send);
        fl_tp = (FrameLayout) findViewById(R.id.fl_tp);
        et_com = (EmojiEditText) findViewById(R.id.et_com);
        iv_exp = (ImageView) findViewById(R.id.iv_exp);

        iv_exp.setOnClickListener(this);
        ib_up.setOnClickListener(this);
        iv_good_no.setOnClickListener(this);
        iv_comment.setOnClickListener(this);
        fl_tp.setOnClickListener(this);
        bt_send.setOnClickListener(this);

        // Keyboard service used by the show and hide helpers to open and close the soft input for
        // et_com.
        inputManager = (InputMethodManager) et_com.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        et_com.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The send button gets the active background and white text as soon as any
                // character is present. It goes back to the neutral style when the field is
                // emptied, including by setText("") after a send.
                if (charSequence.length() > 0) {
                    bt_send.setBackgroundResource(R.drawable.dyc_send_background);
                    bt_send.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    bt_send.setBackgroundResource(R.drawable.round_background);
                    bt_send.setTextColor(Color.parseColor("#212121"));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Must run after the findViewById calls above, because the popup is built from viewGroup
        // and bound to et_com.
        setEmojiViewContent();

    }

    @Override
    protected void initsizeData() {
        Intent intent = getIntent();
        if (intent != null) {
            trackId = intent.getStringExtra("DETAIL_TRACKID");
            ifHome = intent.getStringExtra(Constants.DYNAMIC_SELF_HOME);
        }
        // Any flag other than "0", including null, takes the family branch below.
        if (TextUtils.equals(ifHome, "0")) {
            source = "1";
            //个人动态
            url_detail = "https://www.im-service.example/api/10031007";
            url_comment = "https://www.im-service.example/api/10031004";
            url_thumb = "https://www.im-service.example/api/10031006";
        } else {
            //家庭动态
            source = "2";
            url_detail = "https://www.im-service.example/api/10031013";
            url_comment = "https://www.im-service.example/api/10031010";
            url_thumb = "https://www.im-service.example/api/10031012";
            // The family record for homeId is loaded once here. Its homename is later copied into
            // new likes and comments, and it may be null, which those callers check.
            familyMessageDao = FamilyMessageDao.getInstance();
            familyMessageBean = familyMessageDao.queryFamilyMessageByHomeId(homeId);
        }

        dynamicDao = DynamicDao.getInstance();
        // Starts the detail request only after the URLs, source and dao are set, since its
        // callback and later actions use them.
        getMsg();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_up:
                finish();
                break;

            case R.id.iv_comment:
                showComments();
                break;
            case R.id.iv_good_no:
                sendThumb();
                break;
            case R.id.fl_tp:
                disShowComments();
                break;
            case R.id.iv_exp:
                if (emojiPopup != null) {
                    emojiPopup.toggle();
                }
                break;
            case R.id.bt_send:
                // Trimming means input made only of whitespace counts as empty. It just closes the
                // input area without sending.
                content = et_com.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    disShowComments();
                } else {
                    disShowComments();
                    // The field is cleared before the request, and sendComment reads the saved
                    // content field instead of et_com.
                    et_com.setText("");
                    sendComment();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts trackId and userId as JSON to url_detail with the session cookie header. The reply is
     * parsed into tracksBean on the response callback.
     */
    private void getMsg() {
        HashMap<String, String> params = new HashMap<>();
        params.put("trackId", trackId);
        params.put("userId", userId);
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post(url_detail)
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject json = new JSONObject(s);
                            String errCode = json.getString("errCode");
                            // Any other errCode leaves tracksBean unchanged. If an earlier
                            // response had loaded it, that earlier data is drawn again below.
                            if (TextUtils.equals(errCode, "0000")) {
                                // The detail response names its object "track", while TreaksInfo
                                // reads it from "tracks"; only that quoted key is renamed, so keys
                                // such as "trackid" and the values stay as they are.
                                s = s.replace("\"track\":", "\"tracks\":");
                                Gson mGson = new Gson();
                                TreaksInfo treaksInfo = mGson.fromJson(s, TreaksInfo.class);
                                tracksBean = treaksInfo.getTracks();
                                // A successful reply without a track shows fl_msg and leaves the
                                // post views empty; a reply with one hides fl_msg and renders it.
                                if (tracksBean != null) {
                                    fl_msg.setVisibility(View.GONE);
                                    showMsg();
                                } else {
                                    fl_msg.setVisibility(View.VISIBLE);
                                }

                            } else {
                                if (tracksBean != null) {
                                    showMsg();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    // 发表评论
    private void sendComment() {
        // Request body fields for a new comment. replyid is empty for a top-level comment and set
        // for a reply.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("trackId", trackId);
        params.put("content", content);
        params.put("source", source);
        params.put("replyid", replyid);
        // replyhomeid is sent only for family posts.
        if (TextUtils.equals(ifHome, "1")) {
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
                            if (TextUtils.equals(errCode, "0000")) {
                                // The server-assigned commentid is parsed to an int and stored on
                                // the bean, so the local copy matches the server record.
                                String comId = rpJson.getString("commentid");
                                // A null bean means neither showComments nor showCommentsToOther
                                // has run, so nothing is added locally.
                                if (mCommentVoListBean != null) {
                                    mCommentVoListBean.setCommentid(Integer.parseInt(comId));
                                    mCommentVoListBean.setContent(content);
                                    if (TextUtils.equals(ifHome, "1")) {
                                        //家庭
                                        mCommentVoListBean.setHometrackid(trackId);
                                    } else {
                                        mCommentVoListBean.setTrackid(trackId);

                                    }


                                    // The new comment is appended to the same list the adapter was
                                    // built from in showMsg, so notifyDataSetChanged shows it
                                    // without rebuilding the adapter. This needs showMsg to have
                                    // run with a non-null comment list; otherwise the in-memory
                                    // update is skipped.
                                    if (tracksBean != null && tracksBean.getCommentVoList() != null) {
                                        tracksBean.getCommentVoList().add(mCommentVoListBean);
                                    }
                                    if (dynamicCommentAdapter != null) {
                                        dynamicCommentAdapter.notifyDataSetChanged();
                                    }
                                    // The comment is also stored locally, keyed by hometrackid or
                                    // trackid depending on the mode set just above.
                                    dynamicDao.addOrUpateDynamicComment(mCommentVoListBean);
                                }

                            } else {
                                // A failed errCode is only logged through SDLog; the comment text
                                // already cleared from et_com is not restored.
                                SDLog.i(errMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    //点赞
    public void sendThumb() {
        // Like request for the current user on this track. The response's likeid becomes the local
        // like's id.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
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
                                // The current user's fullname is appended with the same "、"
                                // separator showMsg uses. For example, good "A、B" with fullname
                                // "C" becomes "A、B、C", and an empty good becomes just "C".
                                if (TextUtils.isEmpty(good)) {
                                    good = fullname;
                                } else {
                                    good = good + "、" + fullname;
                                }
                                tv_like.setText(good);
                                tv_like.setVisibility(View.VISIBLE);
                                tv_line.setVisibility(View.VISIBLE);
                                iv_good.setVisibility(View.VISIBLE);
                                // The like button is swapped for the liked icon, so a second tap
                                // on iv_good_no is no longer possible.
                                iv_good_no.setVisibility(View.GONE);
                                DynamicLikeVoVOListBean likeVoVOListBean = new DynamicLikeVoVOListBean();
                                likeVoVOListBean.setFullname(fullname);
                                likeVoVOListBean.setUserid(userId);
                                likeVoVOListBean.setLikeid(Integer.parseInt(rpJson.getString("likeid")));
                                // Family likes carry the hometrackid, homeId and a homename, which
                                // is "" when no family record was found; personal likes carry only
                                // the trackid.
                                if (TextUtils.equals(ifHome, "1")) {
                                    //家庭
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

                                // The like is added to tracksBean's list only when that list
                                // exists. It is then saved locally either way.
                                if (tracksBean != null && tracksBean.getLikeVoVOList() != null) {
                                    tracksBean.getLikeVoVOList().add(likeVoVOListBean);
                                }
                                dynamicDao.addOrUpateDynamicLike(likeVoVOListBean);
                            } else {
                                SDLog.i(errMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    //展示数据
    private void showMsg() {
        // Attachment paths are rewritten by getImageUrls before the grid gets them, together with
        // the poster's user id.
        if (tracksBean.getAttachmentVoList() != null) {
            layout_nine_grid.setIsShowAll(false); // 当传入的list大于9张时，是否全部显示。
            layout_nine_grid.setUrlList(getImageUrls(tracksBean.getAttachmentVoList()), tracksBean.getUserid() + "");
        }
        // The adapter is built over tracksBean itself, so sendComment can append to
        // getCommentVoList and only call notifyDataSetChanged.
        if (tracksBean.getCommentVoList() != null) {
            dynamicCommentAdapter = new DynamicCommentAdapter(this, tracksBean, ifHome);
            lv_com.setAdapter(dynamicCommentAdapter);
        }
        String name;
        if (TextUtils.equals("0", ifHome)) {
            if (tracksBean.getUser() != null) {
                name = tracksBean.getUser().getFullname();
                // A fullname that is empty or contains the text "null" falls back to the user id.
                if (TextUtils.isEmpty(name) || name.contains("null")) {
                    tv_name.setText(tracksBean.getUser().getUserid());
                } else {
                    tv_name.setText(name);
                }
                showImage(tracksBean.getUser().getHeadimg(), cv_img);
            }
        } else {
            // Family posts show the family avatar and a title made of "homename·poster"; for
            // example, home "H" and poster "P" give "H·P". With no home name, only the poster name
            // is shown.
            String allName = "";
            if (tracksBean.getHome() != null) {
                allName = tracksBean.getHome().getHomename();
                showImage(tracksBean.getHome().getHomeimgUrl(), cv_img);
            }
            if (tracksBean.getUser() != null) {
                name = tracksBean.getUser().getFullname();
                if (TextUtils.isEmpty(name) || name.contains("null")) {
                    name = tracksBean.getUser().getUserid() + "";
                }
                if (!TextUtils.isEmpty(allName)) {
                    allName = allName + "·" + name;
                } else {
                    allName = name;
                }
            }
            tv_name.setText(allName);

        }
        tv_msg.setText(tracksBean.getContent());
        tv_time.setText(tracksBean.getAdddate());
        tv_address.setText(tracksBean.getLocation());
        StringBuffer sb = new StringBuffer();
        List<String> id_list = new ArrayList<>();
        List<DynamicLikeVoVOListBean> mLikeVoVOList = tracksBean.getLikeVoVOList();
        // A post with no like list lists no likers.
        for (int i = 0; mLikeVoVOList != null && i < mLikeVoVOList.size(); i++) {
            // Other likers are shown by nickname, and the current user by fullname. A liker with
            // an empty nickname also falls back to fullname.
            String id = mLikeVoVOList.get(i).getUserid();
            if (!TextUtils.equals(userId, mLikeVoVOList.get(i).getUserid())) {
                name = mLikeVoVOList.get(i).getNickname();
            } else {
                name = "";
            }
            if (TextUtils.isEmpty(name)) {
                name = mLikeVoVOList.get(i).getFullname();
            }
            // Personal posts list the current user and likers that ContactDao reports as friends;
            // family posts list every liker as "homename·name". In both modes id_list skips repeat
            // entries for the same user id.
            if (TextUtils.equals(ifHome, "0")) {
                //个人动态 只显示好友的
                if (TextUtils.equals(userId, id)) {
                    if (!id_list.contains(id)) {
                        id_list.add(mLikeVoVOList.get(i).getUserid());
                        sb = sb.append(name + "、");
                    }
                } else {
                    if (ContactDao.getInstance().isMyFriend(id) != null) {
                        if (!id_list.contains(id)) {
                            id_list.add(mLikeVoVOList.get(i).getUserid());
                            sb = sb.append(name + "、");
                        }
                    }
                }

            } else {
                // 家庭动态
                if (!id_list.contains(id)) {
                    id_list.add(id);
                    sb = sb.append(mLikeVoVOList.get(i).getHomename() + "·" + name + "、");
                }
            }

        }
        // Shows the liked state when the current user is among the listed likers. The check only
        // ever switches to liked, and never back.
        if (id_list.contains(userId)) {
            iv_good.setVisibility(View.VISIBLE);
            iv_good_no.setVisibility(View.GONE);
        }
        // Drops the trailing "、" added after every name. For example, "A、B、" becomes "A、B". With
        // no listed likers, the whole like row and divider are hidden.
        if (sb.length() > 0) {
            good = sb.substring(0, sb.length() - 1);
            tv_like.setText(good);
            tv_like.setVisibility(View.VISIBLE);
            iv_like.setVisibility(View.VISIBLE);
            ll_like.setVisibility(View.VISIBLE);
            tv_line.setVisibility(View.VISIBLE);
        } else {
            tv_like.setVisibility(View.GONE);
            iv_like.setVisibility(View.GONE);
            ll_like.setVisibility(View.GONE);
            tv_line.setVisibility(View.GONE);
        }

    }

    /**
     * Returns an empty list for a null or empty input. Otherwise each path is mapped to its
     * "_360x200.jpg" form, keeping the input order.
     */
    public List<String> getImageUrls(List<DynamicAttachListBean> mAttachmentVoList) {
        List<String> list = new ArrayList<>();
        if (mAttachmentVoList == null || mAttachmentVoList.size() == 0) {
            return list;
        }
        for (DynamicAttachListBean dynamicAttachListBean : mAttachmentVoList) {
            String imagePath = dynamicAttachListBean.getPath();
            // Paths that already have the suffix are kept as is; otherwise ".jpg" is replaced, so
            // "a/b.jpg" becomes "a/b_360x200.jpg". Paths without ".jpg" pass through unchanged.
            if (!imagePath.contains("_360x200.jpg")) {
                imagePath = imagePath.replace(".jpg", "_360x200.jpg");
            }
            list.add(imagePath);
        }
        return list;
    }

    /**
     * Loads the avatar through the app's Glide helper. onDestroy clears cv_img from Glide.
     */
    private void showImage(String path, CustomImageView imageView) {
        GlideUtils.getNormalWithCache2(this, path, imageView);
    }

    // 显示评论和键盘
    public void showComments() {
        // Starts a top-level comment: replyid is cleared and a fresh bean is filled with the
        // current user. In family mode it also gets the family name and id when the family record
        // was found.
        replyid = "";
        mCommentVoListBean = new DynamicCommentVoListBean();
        if (TextUtils.equals(ifHome, "1")) {
            if (familyMessageBean != null) {
                mCommentVoListBean.setHomename(familyMessageBean.getHomename());
                mCommentVoListBean.setHomeid(familyMessageBean.getHomeid() + "");
            }
        }
        mCommentVoListBean.setFullname(fullname);
        mCommentVoListBean.setUserid(userId);

        fl_tp.setVisibility(View.VISIBLE);
        fl_send.setVisibility(View.VISIBLE);
        et_com.setFocusable(true);
        et_com.setFocusableInTouchMode(true);
        et_com.requestFocus();
        inputManager.showSoftInput(et_com, 0);
    }

    /**
     * Starts a reply by reusing the tapped comment's bean, so the fields set here and in
     * sendComment's callback change that bean itself.
     */
    public void showCommentsToOther(DynamicCommentVoListBean commentVoListBean) {
        mCommentVoListBean = commentVoListBean;
        mCommentVoListBean.setFullname(fullname);
        if (TextUtils.equals(ifHome, "1")) {
            if (familyMessageBean != null) {
                // replyhomeid is only taken in family mode with a loaded family record; otherwise
                // it keeps its earlier value.
                replyhomeid = mCommentVoListBean.getReplyhomeid() + "";
                mCommentVoListBean.setHomename(familyMessageBean.getHomename());
                mCommentVoListBean.setHomeid(familyMessageBean.getHomeid() + "");
            }
        }
        // The hint names the replied-to user by replynickname, or by replyName when the nickname
        // is empty.
        String name = commentVoListBean.getReplynickname();
        if (TextUtils.isEmpty(name)) {
            name = commentVoListBean.getReplyName();
        }
        et_com.setHint("回复 " + name + " :");
        // Taken from the bean after the mode-specific changes, and sent as replyid by sendComment.
        replyid = mCommentVoListBean.getReplyid() + "";
        showKeyBoard();
    }

    // 显示键盘
    private void showKeyBoard() {
        fl_tp.setVisibility(View.VISIBLE);
        fl_send.setVisibility(View.VISIBLE);
        et_com.setFocusable(true);
        et_com.setFocusableInTouchMode(true);
        et_com.requestFocus();
        inputManager.showSoftInput(et_com, 0);
    }

    //隐藏评论和键盘
    public void disShowComments() {
        // The emoji popup is closed before the keyboard is hidden, so neither input surface stays
        // open once the panels are gone.
        if (emojiPopup != null) {
            if (emojiPopup.isShowing()) {
                emojiPopup.dismiss();
            }
        }
        inputManager.hideSoftInputFromWindow(et_com.getWindowToken(), 0);
        fl_tp.setVisibility(View.GONE);
        fl_send.setVisibility(View.GONE);
    }

    /**
     * Builds the emoji panel over viewGroup and binds it to et_com; iv_exp toggles it. The
     * listeners only log or do nothing, so opening and closing has no other effect here.
     */
    public void setEmojiViewContent() {
        // 将根rootView(最外层视图，包含你的EditText和表情按钮)作为参数传递。
        emojiPopup = EmojiPopup.Builder.fromRootView(viewGroup)
                // 如果用户按下BACKSPACE，你可以调用此方法执行一些操作。
                .setOnEmojiBackspaceClickListener(new OnEmojiBackspaceClickListener() {
                    @Override
                    public void onEmojiBackspaceClick(final View v) {
                        Log.d("main", "Clicked on Backspace");
                    }
                })
                // 如果用户点击表情符号，你可以调用此方法执行一些操作。
                .setOnEmojiClickListener(new OnEmojiClickListener() {
                    @Override
                    public void onEmojiClick(com.vanniktech.emoji.EmojiImageView view, final Emoji emoji) {
                        Log.d("main", "Clicked on emoji");
                    }
                })
                // 当显示表情符号作为软键盘的替代品时，您可以使用它。
                .setOnEmojiPopupShownListener(new OnEmojiPopupShownListener() {

                    @Override
                    public void onEmojiPopupShown() {
                    }
                })
                // 如果软键盘是开着的，你可以调用此方法执行一些操作。
                .setOnSoftKeyboardOpenListener(new OnSoftKeyboardOpenListener() {
                    @Override
                    public void onKeyboardOpen(final int keyBoardHeight) {
                        Log.d("main", "Opened soft keyboard");
                    }
                })
                // 当按下EmoticonButton隐藏表情符号或表情键盘时，您可以使用它。
                .setOnEmojiPopupDismissListener(new OnEmojiPopupDismissListener() {

                    @Override
                    public void onEmojiPopupDismiss() {
                    }
                })
                // 如果软键盘被关闭，你可以调用此方法做一些事情。
                .setOnSoftKeyboardCloseListener(new OnSoftKeyboardCloseListener() {
                    @Override
                    public void onKeyboardClose() {
                        Log.d("main", "Closed soft keyboard");
                    }
                })
                .build(et_com);
    }

    @Override
    protected void onDestroy() {
        // Cancels every request tagged with this activity, so no response callback updates views
        // after destruction.
        OkHttpUtils.getInstance().cancelTag(this);
        // Stops any pending avatar load into cv_img before the activity is torn down.
        Glide.clear(cv_img);
        super.onDestroy();
    }
}
