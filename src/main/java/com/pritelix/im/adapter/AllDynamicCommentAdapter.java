/*
 * Renders one text row per comment on a track, as "name: content" or "name 回复 replyName: content",
 * where the names are clickable spans that open a friend info screen. Construction takes the
 * track's comment list, sorts it by comment id, reads the logged-in user id and cookie from
 * preferences, and picks a delete endpoint from ifHome. Tapping your own comment opens an action
 * sheet whose delete posts to that endpoint. On success the comment is removed by id from
 * mCommentVoList, deleted through DynamicDao, and a Handler message refreshes the list. Tapping
 * anyone else's comment builds a reply bean and passes it to the fragment's showCommentsToOther.
 */
package com.pritelix.im.adapter;

import android.content.Context;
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
import com.pritelix.im.activity.R;
import com.pritelix.im.bean.DynamicCommentVoListBean;
import com.pritelix.im.bean.DynamicInfo;
import com.pritelix.im.db.DynamicDao;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.fragment.AllDynamicFragment;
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

public class AllDynamicCommentAdapter extends BaseAdapter {
    /**
     * Sorted in place at construction and shrunk by a successful delete; getView and the click
     * handlers index into it directly.
     */
    public List<DynamicCommentVoListBean> mCommentVoList;
    private AllDynamicFragment mFragmnet;
    /**
     * Overwritten on every getView call, so it only ever refers to the row being bound at that
     * moment.
     */
    private DynamicCommentVoListBean cmBean;
    private String userId;
    private String cookie;
    private int mPosition;
    private DynamicDao dynamicDao;
    /**
     * The track's position, passed unchanged to showCommentsToOther so the fragment knows which
     * track a reply belongs to.
     */
    private int fPosition;
    /**
     * "0" selects the first delete endpoint and the friend-only visibility rule; any other value
     * shows home-name prefixes, and "1" also copies home fields into reply beans.
     */
    private String ifHome;
    private String url_comment_del;
    private Context mContext;
    private DynamicInfo.TracksBean mTrack;
    /**
     * The delete callback refreshes the list through this handler, so notifyDataSetChanged runs on
     * the looper of the thread that created the adapter.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            notifyDataSetChanged();

        }
    };

    /**
     * mContext must be assigned before getIntance, because getIntance reads preferences through
     * it.
     */
    public AllDynamicCommentAdapter(AllDynamicFragment allDynamicFragment, DynamicInfo.TracksBean tracksBean, String ifHome) {
        this.mFragmnet = allDynamicFragment;
        mContext = mFragmnet.getActivity();
        this.ifHome = ifHome;
        getIntance(tracksBean);
    }

    /**
     * Sorts in place by ascending comment id, for example ids 7, 3, 5 become 3, 5, 7. The
     * comparator compares the ids directly instead of subtracting them, so large ids cannot
     * overflow the int result.
     */
    private void changeNums(List<DynamicCommentVoListBean> commentVoList) {
        Collections.sort(commentVoList, new Comparator<DynamicCommentVoListBean>() {
            public int compare(DynamicCommentVoListBean arg0, DynamicCommentVoListBean arg1) {
                return arg0.getCommentid() < arg1.getCommentid() ?
                        -1 : arg0.getCommentid() == arg1.getCommentid() ? 0 : 1;
            }
        });
    }

    private void getIntance(DynamicInfo.TracksBean tracksBean) {
        this.mTrack = tracksBean;
        dynamicDao = DynamicDao.getInstance();
        mCommentVoList = tracksBean.getCommentVoList();
        fPosition = tracksBean.getPosstion();
        // A null list is left as it is; getCount then reports 0 rows.
        if (mCommentVoList != null && mCommentVoList.size() > 0) {
            changeNums(mCommentVoList);
        }
        // "-1" is the fallback when no login id is stored; userId is compared against comment
        // authors to decide between delete and reply.
        userId = PrefUtils.getString(mContext, Constants.LOING_USER_ID, "-1");
        cookie = PrefUtils.getString(mContext, "COOKIE", "");
        if (TextUtils.equals(ifHome, "0")) {
            url_comment_del = "https://www.app.example/api/10031005";
        } else {
            url_comment_del = "https://www.app.example/api/10031011";
        }
    }

    @Override
    public int getCount() {
        return mCommentVoList != null ? mCommentVoList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns no item, so anything that needs a row's data has to read mCommentVoList by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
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
        // Recycled rows may have been hidden by an earlier binding, so all three views are made
        // visible again before the rules below run.
        holder.tv_content.setVisibility(View.VISIBLE);
        holder.ll_com.setVisibility(View.VISIBLE);
        holder.ll_all.setVisibility(View.VISIBLE);
        // A transparent highlight stops a coloured block from flashing behind a tapped name span.
        holder.tv_content.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        cmBean = mCommentVoList.get(position);
        String fId = cmBean.getUserid() + "";
        String rId = cmBean.getReplyid() + "";
        String name = "";
        // Another user's nickname is tried first; your own comments skip the nickname. Next comes
        // the full name, and the user id is used when the result is empty or contains "null".
        // Example: nickname empty and full name "null null" gives the user id as the name.
        if (!TextUtils.equals(cmBean.getUserid(), userId)) {
            name = cmBean.getNickname();
        }
        if (TextUtils.isEmpty(name)) {
            name = cmBean.getFullname();
        }
        if (TextUtils.isEmpty(name) || name.contains("null")) {
            name = cmBean.getUserid() + "";
        }

        // An empty result after both lookups means the comment is not a reply, and getAllText then
        // drops the "回复" part.
        String replyName = cmBean.getReplynickname();
        if (TextUtils.isEmpty(replyName)) {
            replyName = cmBean.getReplyName();
        }
        //好友圈
        if (TextUtils.equals(ifHome, "0")) {
            // Your own comments are always shown. Other comments stay visible if the author is a
            // friend in ContactDao or the reply is addressed to you. Otherwise they are hidden,
            // unless the reply id is "0".
            if (!TextUtils.equals(fId, userId)) {
                if (fId != null && ContactDao.getInstance().isMyFriend(fId) != null || rId != null && TextUtils.equals(rId, userId)) {
                    holder.tv_content.setVisibility(View.VISIBLE);
                    holder.ll_com.setVisibility(View.VISIBLE);
                    holder.ll_all.setVisibility(View.VISIBLE);
                } else {
                    // The empty branch keeps the row visible, relying on the reset made before
                    // these checks.
                    if (rId != null && TextUtils.equals(rId, "0")) {

                    } else {
                        holder.tv_content.setVisibility(View.GONE);
                        holder.ll_com.setVisibility(View.GONE);
                        holder.ll_all.setVisibility(View.GONE);
                    }
                }
            }
            holder.tv_content.setText(getAllText(name, replyName, cmBean.getContent(), cmBean.getUserid() + "", cmBean.getReplyid() + ""));
        } else {
            // Prefixes the home name with a middle dot, for example home "A" and name "Bo" give
            // "A·Bo"; without a home name the plain name is used.
            String homeName = cmBean.getHomename();
            if (TextUtils.isEmpty(homeName)) {
                homeName = name;
            } else {
                homeName = homeName + "·" + name;
            }
            String replyHomeName = cmBean.getReplyHomename();
            if (TextUtils.isEmpty(replyHomeName)) {
                replyHomeName = replyName;
            } else {
                replyHomeName = replyHomeName + "·" + replyName;
            }
            holder.tv_content.setText(getAllText(homeName, replyHomeName, cmBean.getContent(), cmBean.getUserid() + "", cmBean.getReplyid() + ""));
        }
        // Without LinkMovementMethod the ClickableSpans in the text would not receive taps.
        holder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        // The row position is stored on the view so the shared click listener can find which
        // comment was tapped.
        holder.tv_content.setTag(position);
        holder.tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPosition = Integer.parseInt(v.getTag().toString());
                // fId is the author of the row at the time it was bound. Tapping your own comment
                // offers deletion; tapping someone else's starts a reply to that author.
                if (TextUtils.equals(fId, userId)) {
                    delComment(mPosition, mCommentVoList.get(mPosition).getCommentid());
                } else {
                    // The new bean describes a reply from the current user to the tapped comment's
                    // author; the home name and id are copied only when ifHome is "1".
                    DynamicCommentVoListBean commentVoListBean = new DynamicCommentVoListBean();
                    commentVoListBean.setUserid(userId);
                    commentVoListBean.setReplyName(mCommentVoList.get(mPosition).getFullname());
                    commentVoListBean.setReplynickname(mCommentVoList.get(mPosition).getNickname());
                    commentVoListBean.setReplyid(mCommentVoList.get(mPosition).getUserid());
                    if (TextUtils.equals(ifHome, "1")) {
                        commentVoListBean.setReplyHomename(mCommentVoList.get(mPosition).getHomename());
                        commentVoListBean.setReplyhomeid(mCommentVoList.get(mPosition).getHomeid());
                    }
                    mFragmnet.showCommentsToOther(commentVoListBean, mTrack.getTrackid() + "",fPosition);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        EmojiTextView tv_content;
        LinearLayout ll_com, ll_all;
    }

    /**
     * secondStartLength adds 4 for " 回复 ", which is a space, two characters and a space. Example:
     * name "Bo" and reply name "Al" give "Bo 回复 Al: hi", with the name span covering 0 to 2 and
     * the reply span covering 6 to 8. Null names become empty strings so the span offsets stay
     * valid.
     */
    private SpannableString getAllText(String name, String replyName, String content, String uId, String
            replyId) {
        name = (name == null) ? "" : name;
        replyName = (replyName == null) ? "" : replyName;
        int startLength = name.length();
        int secondStartLength = name.length() + 4;
        ForegroundColorSpan foregroundClickName = new ForegroundColorSpan(mContext.getResources().getColor(R
                .color.dyc_text));
        ForegroundColorSpan foregroundClickReplyName = new ForegroundColorSpan(mContext.getResources().getColor(R
                .color.dyc_text));
        SpannableString spanableInfo;
        if (TextUtils.isEmpty(replyName)) {
            spanableInfo = new SpannableString(name + ": " + content);
            spanableInfo.setSpan(foregroundClickName, 0, startLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new UserClickableSpan(uId), 0, startLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            spanableInfo = new SpannableString(name + " 回复 " + replyName + ": " + content);
            spanableInfo.setSpan(foregroundClickName, 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new UserClickableSpan(uId), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(foregroundClickReplyName, secondStartLength, (secondStartLength + replyName.length()), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new ReplyClickableSpan(replyId), secondStartLength, (secondStartLength + replyName.length()), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spanableInfo;
    }

    /**
     * Tapping a name span opens the friend info screen for that user id, but does nothing when the
     * id is the current user's.
     */
    class UserClickableSpan extends ClickableSpan {
        private String uId;

        UserClickableSpan(String uId) {
            this.uId = uId;
        }

        @Override
        public void onClick(View widget) {
            if (!TextUtils.equals(uId, userId)) {
                toFriendMsg(uId);
            }
        }


        /**
         * Does not call super, so the link colour is never applied and the text keeps the colour
         * of its ForegroundColorSpan, with no underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * Behaves the same as UserClickableSpan, but targets the id of the user being replied to.
     */
    class ReplyClickableSpan extends ClickableSpan {
        private String uId;

        ReplyClickableSpan(String uId) {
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

    private void delComment(final int position, final long commentid) {
        ActionSheet.createBuilder(mContext, mFragmnet.getFragmentManager()).setCancelButtonTitle("取消(Cancel)").setOtherButtonTitles("删除(Del)").setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            // "删除(Del)" is the only extra button, so index 0 is always delete; cancel or dismiss
            // does nothing.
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

    private void delCommentPost(final int position, final String commentid) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("commentId", commentid);

        JSONObject jsonObject = new JSONObject(params);
        // The request sends a JSON body with userId and commentId, and passes the stored cookie in
        // a cookie header.
        OkHttpUtils.post(url_comment_del).tag(this).headers("cookie", "__uc_ft_t__________t_____=" + cookie).postJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String comment, Request request, @Nullable Response response) {
                try {
                    // A body that is not JSON, or lacks errCode or errMsg, ends in the catch below
                    // and leaves the list unchanged.
                    JSONObject rpJson = new JSONObject(comment);
                    String errCode = rpJson.getString("errCode");
                    String errMsg = rpJson.getString("errMsg");
                    // "0000" is treated as success; the comment is then removed from the list, the
                    // list is refreshed, and the comment is deleted from local storage.
                    if (TextUtils.equals(errCode, "0000")) {
                        // The list may have changed while the request was in flight, so the
                        // comment is looked up by id, not by position.
                        for (int i = 0; i < mCommentVoList.size(); i++) {
                            if (TextUtils.equals(mCommentVoList.get(i).getCommentid() + "", commentid)) {
                                mCommentVoList.remove(i);
                                break;
                            }
                        }
                        handler.sendEmptyMessage(0);
                        dynamicDao.deleteDynamicComment(commentid);
                    } else {
                        // Any other code shows the server's errMsg as a toast and keeps the
                        // comment.
                        MyToast.show(mContext, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * The parameter shadows the userId field, so the id sent in the "userInfoid" extra is the
     * tapped user's, not the logged-in user's.
     */
    private void toFriendMsg(String userId) {
        Intent intent = new Intent(mContext, ActivityFriendInfo.class);
        intent.putExtra("userInfoid", userId);
        mContext.startActivity(intent);
    }
}
