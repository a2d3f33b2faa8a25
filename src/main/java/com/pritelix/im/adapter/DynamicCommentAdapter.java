/*
 * Shows a track's comments, one line each, as "name 回复 name: text" with tappable names, and lets
 * the user reply to or delete a comment. Each constructor sets one activity field and calls
 * getIntance, which picks mContext from that field. getIntance then sorts the track's own comment
 * list in place by comment id and reads the logged-in user id and cookie. getView builds each
 * row's text with getAllText and routes a tap on the row in one of two ways: the user's own
 * comment goes through delComment to delCommentPost, and any other comment goes back to the owning
 * activity as a reply draft. A successful delete removes the comment from the shared list,
 * refreshes the view through handler and removes it from DynamicDao.
 */
package com.pritelix.im.adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.baoyz.actionsheet.ActionSheet;
import com.pritelix.im.activity.ActivityFriendInfo;
import com.pritelix.im.activity.BaseActivity;
import com.pritelix.im.activity.DynamicDetailActivity;
import com.pritelix.im.activity.MyHomeActivity;
import com.pritelix.im.activity.R;
import com.pritelix.im.bean.DynamicCommentVoListBean;
import com.pritelix.im.bean.DynamicInfo;
import com.pritelix.im.db.DynamicDao;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PrefUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.vanniktech.emoji.EmojiTextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态评论列表
 */
public class DynamicCommentAdapter extends BaseAdapter {
    /**
     * Holds whichever of the two activities was passed in. It is used for inflating rows, reading
     * resources and prefs, showing the action sheet and toasts, and starting activities.
     */
    private BaseActivity mContext;
    /**
     * Position of the row last tapped, read back from the view tag in the click listener.
     */
    private int mPosition;
    private MyHomeActivity mContext1 = null;
    private DynamicDetailActivity mContext2 = null;

    /**
     * Bean of the row that getView is binding. It is overwritten on every bind, so it only means
     * something inside a single getView call.
     */
    private DynamicCommentVoListBean cmBean;
    /**
     * The same list object the track returned, so the sort in getIntance and removals after a
     * delete also change the track's data.
     */
    public List<DynamicCommentVoListBean> mCommentVoList;
    private String userId;
    private String cookie;

    private String url_comment_del;
    /**
     * Track position taken from the track. It is handed back to MyHomeActivity with each reply
     * draft.
     */
    private int fPosition;

    /**
     * Built with no Looper, so it is tied to the thread that creates the adapter. Any message it
     * gets just calls notifyDataSetChanged, which lets the delete callback ask for a refresh on
     * that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
        }
    };

    private DynamicDao dynamicDao;
    private DynamicInfo.TracksBean mTrack;
    /**
     * "0" turns on the friend-based row filtering and the first delete endpoint. "1" adds home
     * name and home id to reply drafts. Any other value takes the non-"0" branches.
     */
    private  String ifHome ="";

    /**
     * mContext2 is set to null because getIntance chooses the context and prefs source by testing
     * mContext1 != null.
     */
    public DynamicCommentAdapter(MyHomeActivity fragment, DynamicInfo.TracksBean track, String ifHome) {
        this.mContext1 = fragment;
        this.mContext2 = null;
        this.ifHome = ifHome;
        getIntance(track);
    }

    public DynamicCommentAdapter(DynamicDetailActivity fragment, DynamicInfo.TracksBean track, String ifHome) {
        this.mContext1 = null;
        this.mContext2 = fragment;
        this.ifHome = ifHome;
        getIntance(track);
    }

    /**
     * Sorts ascending by comment id, in place, and equal ids compare as 0. For example, ids 12, 5,
     * 9 become 5, 9, 12.
     */
    private void changeNums(List<DynamicCommentVoListBean> commentVoList) {
        Collections.sort(commentVoList, new Comparator<DynamicCommentVoListBean>() {
            @Override
            public int compare(DynamicCommentVoListBean p1, DynamicCommentVoListBean p2) {
                return p1.getCommentid() < p2.getCommentid() ? -1 : (p1.getCommentid() == p2.getCommentid() ? 0 : 1);
            }
        });
    }

    /**
     * track must not be null. A null or empty comment list skips the sort, and getCount then
     * reports 0 or the empty size. userId falls back to "-1" and cookie to "" when nothing is
     * stored.
     */
    private void getIntance(DynamicInfo.TracksBean track) {
        mTrack = track;
        dynamicDao = DynamicDao.getInstance();
        mCommentVoList = track.getCommentVoList();
        fPosition = track.getPosstion();
        if (mCommentVoList != null && mCommentVoList.size() > 0)
            changeNums(mCommentVoList);

        if (mContext1 != null) {
            mContext = mContext1;
            userId = PrefUtils.getString(mContext1, Constants.LOING_USER_ID, "-1");
            cookie = PrefUtils.getString(mContext1, "COOKIE", "");
        } else {
            mContext = mContext2;
            userId = PrefUtils.getString(mContext2, Constants.LOING_USER_ID, "-1");
            cookie = PrefUtils.getString(mContext2, "COOKIE", "");
        }

        // Only the exact string "0" selects the first delete endpoint. Every other value,
        // including "", uses the second.
        if (TextUtils.equals(ifHome,"0")) {
            url_comment_del = "https://www.app-server.example/api/10031005";
        } else {
            url_comment_del = "https://www.app-server.example/api/10031011";
        }

    }

    @Override
    public int getCount() {
        if (mCommentVoList != null) {
            return mCommentVoList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_dyc_comment, null);
            holder = new ViewHolder();
            holder.ll_all = (LinearLayout) convertView.findViewById(R.id.ll_all);
            holder.ll_com = (LinearLayout) convertView.findViewById(R.id.ll_com);
            holder.tv_content = (EmojiTextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row may still be hidden from an earlier position, so all three views are made
        // visible again before this row's rules run.
        holder.tv_content.setVisibility(View.VISIBLE);
        holder.ll_com.setVisibility(View.VISIBLE);
        holder.ll_all.setVisibility(View.VISIBLE);

        // A transparent highlight stops a tapped name span from tinting its background.
        holder.tv_content.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        cmBean = mCommentVoList.get(position);

        String fId = cmBean.getUserid();
        String fullName = "";

        String rId = cmBean.getReplyid();
        String replyName = "";

        // Picks the commenter's display name: the nickname only for other people's comments, then
        // the full name, then the raw user id if the name is empty or contains "null". For
        // example, the user's own comment with an empty full name shows its user id.
        if (!TextUtils.equals(cmBean.getUserid(), userId)) {
            fullName = cmBean.getNickname();
        }

        if (TextUtils.isEmpty(fullName)) {
            fullName = cmBean.getFullname();
        }

        if (TextUtils.isEmpty(fullName) || fullName.contains("null")) {
            fullName = (cmBean.getUserid() + "");
        }


        // Prefers the reply nickname and falls back to replyName. If both are empty, getAllText
        // draws the row as a plain comment without "回复".
        replyName = cmBean.getReplynickname();

        if (TextUtils.isEmpty(replyName)) {
            replyName = cmBean.getReplyName();
        }

        // With ifHome "0", the user's own comments always show. A friend's comment shows when rId
        // is null, "0", the user's own id, or a friend's id, and hides otherwise.
        if(TextUtils.equals(ifHome,"0")){
            // 根据评论人和回复对象是否为好友决定是否显示
            if (!TextUtils.equals(fId, userId)) {//不是我的评论
                if (fId != null &&ContactDao.getInstance().isMyFriend(fId) != null){//评论人是好友
                    if(rId != null && !TextUtils.equals(rId,"0")){
                        if(rId != null && !TextUtils.equals(rId,null)){
                            if(TextUtils.equals(rId,userId)){
                                //正常显示
                                holder.tv_content.setVisibility(View.VISIBLE);
                                holder.ll_com.setVisibility(View.VISIBLE);
                                holder.ll_all.setVisibility(View.VISIBLE);
                            }else{
                                if(ContactDao.getInstance().isMyFriend(rId) != null){
                                    //正常显示
                                    holder.tv_content.setVisibility(View.VISIBLE);
                                    holder.ll_com.setVisibility(View.VISIBLE);
                                    holder.ll_all.setVisibility(View.VISIBLE);
                                }else{
                                    holder.tv_content.setVisibility(View.GONE);
                                    holder.ll_com.setVisibility(View.GONE);
                                    holder.ll_all.setVisibility(View.GONE);
                                }
                            }

                        }else{ //不显示
                            holder.tv_content.setVisibility(View.GONE);
                            holder.ll_com.setVisibility(View.GONE);
                            holder.ll_all.setVisibility(View.GONE);
                        }
                    }else{
                        //正常显示
                        holder.tv_content.setVisibility(View.VISIBLE);
                        holder.ll_com.setVisibility(View.VISIBLE);
                        holder.ll_all.setVisibility(View.VISIBLE);
                    }

                    }else{//评论人不是好友

                    // When the commenter is not a friend, the row shows only if rId is exactly
                    // "0".
                    if (rId != null && TextUtils.equals(rId,"0")) {
                        //正常显示
                        holder.tv_content.setVisibility(View.VISIBLE);
                        holder.ll_com.setVisibility(View.VISIBLE);
                        holder.ll_all.setVisibility(View.VISIBLE);
                    }else {//不显示
                        holder.tv_content.setVisibility(View.GONE);
                        holder.ll_com.setVisibility(View.GONE);
                        holder.ll_all.setVisibility(View.GONE);
                    }
                }
            }

            // The ids are joined with "", so a null id reaches the click spans as the string
            // "null".
            holder.tv_content.setText(getAllText(fullName, replyName, cmBean.getContent(), cmBean.getUserid() + "", cmBean.getReplyid() + ""));
        }else{
            // Home mode puts the home name before each name with "·". For example, home "Lee" and
            // name "Ann" give "Lee·Ann". An empty home name leaves the plain name.
            String homeName = cmBean.getHomename();

            if (TextUtils.isEmpty(homeName)) {
                homeName =fullName;
            }else{
                homeName = homeName+"·"+fullName;
            }

            String replyhomeName = cmBean.getReplyHomename();

            if (TextUtils.isEmpty(replyhomeName)) {
                replyhomeName =replyName;
            }else{
                replyhomeName = replyhomeName+"·"+replyName;
            }

            holder.tv_content.setText(getAllText(homeName, replyhomeName, cmBean.getContent(), cmBean.getUserid() + "", cmBean.getReplyid() + ""));
        }


        // LinkMovementMethod is what lets the ClickableSpans in the text receive taps.
        holder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        // position is not final, so the row index travels on the view tag and is parsed back in
        // onClick. fId, by contrast, is captured from this bind.
        holder.tv_content.setTag(position);
        holder.tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPosition = Integer.parseInt(v.getTag().toString());

                // The tapped row counts as the user's own when its commenter id equals userId.
                // Only then is deletion offered, using the comment id looked up by the tagged
                // position.
                if (TextUtils.equals(fId, userId)) {//我的评论，则可以删除
                    delComment(mPosition, mCommentVoList.get(mPosition).getCommentid());
                }else {
                    // Builds a reply draft: the current user is the author, and the tapped
                    // comment's author (full name, nickname, id) becomes the reply target.
                    DynamicCommentVoListBean commentBean = new DynamicCommentVoListBean();
                    commentBean.setUserid(userId);
                    commentBean.setReplyName(mCommentVoList.get(mPosition).getFullname());
                    commentBean.setReplynickname(mCommentVoList.get(mPosition).getNickname());
                    commentBean.setReplyid(mCommentVoList.get(mPosition).getUserid());

                    if(TextUtils.equals(ifHome,"1")){
                        commentBean.setReplyHomename(mCommentVoList.get(mPosition).getHomename());
                        commentBean.setReplyhomeid(mCommentVoList.get(mPosition).getHomeid());
                    }
                    // MyHomeActivity also receives the track id and fPosition.
                    // DynamicDetailActivity receives only the draft.
                    if (mContext1 != null) {
                        mContext1.showCommentsToOther(commentBean, mTrack.getTrackid() + "", fPosition);
                    } else {
                        mContext2.showCommentsToOther(commentBean);
                    }
                }
            }
        });

        return convertView;

    }

    /**
     * Builds "first: content" or "first 回复 second: content" and makes each name colored and
     * tappable. For example, "Ann" and "Bo" give "Ann 回复 Bo: hi". The first span covers [0,3) and
     * the second covers [7,9). Null names become "".
     */
    private SpannableString getAllText(String firstUserName, String secondUserName, String content, String fId, String rId) {
        if (firstUserName == null) {
            firstUserName = "";
        }
        if (secondUserName == null) {
            secondUserName = "";
        }
        int f = firstUserName.length();
        // q = 4: the two characters of "回复" plus the spaces on either side. s is therefore where
        // the second name starts.
        int q = "回复".length() + 2;
        int s = firstUserName.length() + q;
        ForegroundColorSpan firstColorSpan, secondColorSpan;

        SpannableString spanableInfo;
        firstColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.dyc_text));
        secondColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.dyc_text));

        // An empty second name means a top-level comment, so only the first name gets spans.
        if (TextUtils.isEmpty(secondUserName)) {
            spanableInfo = new SpannableString(
                    firstUserName +
                            ": " +
                            content);
            spanableInfo.setSpan(firstColorSpan, 0, f, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new UserClickableSpan(fId), 0, f, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            spanableInfo = new SpannableString(
                    firstUserName +
                            " 回复 " +
                            secondUserName +
                            ": " +
                            content);
            spanableInfo.setSpan(firstColorSpan, 0, firstUserName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new UserClickableSpan(fId), 0, firstUserName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(secondColorSpan, s, secondUserName.length() + s, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new ReplyClickableSpan(rId), s, secondUserName.length() + s, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spanableInfo;
    }


    class ViewHolder {
        private EmojiTextView tv_content;
        private LinearLayout ll_com,ll_all;
    }

    /**
     * Tapping the reply target's name opens its friend info page, unless that id is the current
     * user's.
     */
    class ReplyClickableSpan extends ClickableSpan {
        private String uId;

        public ReplyClickableSpan(String uId) {
            this.uId = uId;
        }

        @Override
        public void onClick(View widget) {
            if (!TextUtils.equals(uId, userId)) {
                toFriendMsg(uId);
            }
        }

        /**
         * This override does not call the superclass. That leaves out ClickableSpan's default link
         * color and underline, so only the ForegroundColorSpan color shows.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * Tapping the commenter's name opens their friend info page, unless it is the current user.
     */
    class UserClickableSpan extends ClickableSpan {
        private String uId;

        public UserClickableSpan(String uId) {
            this.uId = uId;
        }

        @Override
        public void onClick(View widget) {
            if (!TextUtils.equals(uId, userId)) {
                toFriendMsg(uId);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * Shows an action sheet with a single delete option, which is index 0. Cancel, outside taps
     * and dismissal do nothing. mContext must provide a support FragmentManager.
     */
    private void delComment(final int position, final long commentid) {
        ActionSheet.createBuilder(mContext, mContext.getSupportFragmentManager())
                .setCancelButtonTitle("取消(Cancel)")
                .setOtherButtonTitles("删除(Del)")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        switch (index) {
                            case 0:
                                delCommentPost(position, commentid + "");
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Posts userId and commentId as JSON, with the stored cookie sent in the cookie header. The
     * row is removed only when the reply's errCode is "0000".
     */
    private void delCommentPost(final int position, final String commentId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("commentId", commentId);
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post(url_comment_del)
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
                            if (TextUtils.equals(errCode,"0000")){
                                // The comment is looked up by id, since the list may have
                                // changed while the request was in flight.
                                for (int i = 0; i < mCommentVoList.size(); i++) {
                                    if (TextUtils.equals(mCommentVoList.get(i).getCommentid() + "", commentId)) {
                                        mCommentVoList.remove(i);
                                        break;
                                    }
                                }
                                // The refresh goes through handler, which calls
                                // notifyDataSetChanged on the adapter's own thread. The local copy
                                // is then removed from DynamicDao by comment id.
                                handler.sendEmptyMessage(0);
                                dynamicDao.deleteDynamicComment(commentId);
                            }else{
                                // The server's errMsg is shown as a toast. A reply that cannot be
                                // parsed as JSON only prints the stack trace, and the list is left
                                // as it was.
                                MyToast.show(mContext, errMsg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * The parameter hides the userId field. It is the id of the person to open, passed as the
     * "userInfoid" extra to ActivityFriendInfo.
     */
    private void toFriendMsg(String userId) {
        Intent intent = new Intent(mContext, ActivityFriendInfo.class);
        intent.putExtra("userInfoid", userId);
        mContext.startActivity(intent);
    }

}
