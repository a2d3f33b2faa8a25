/*
 * Shows the comments under one post as one-line styled text ("commenter 回复 target: text") with
 * clickable names. The two constructors pick which fragment receives reply requests and record the
 * choice in flag. Both share getInstance, which loads the logged-in user id and cookie from
 * preferences. Tapping your own comment opens a delete sheet; a successful server call removes
 * that comment from the shared list by id, refreshes the rows and deletes the local DAO copy.
 * Tapping anyone else's comment hands it to the fragment so the user can reply to it.
 */
package com.pritelix.im.adapter;

import android.content.Intent;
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
import com.pritelix.im.activity.R;
import com.pritelix.im.bean.TimeCommentVoListBean;
import com.pritelix.im.db.ChildRecordTimeDao;
import com.pritelix.im.fragment.AllDynamicFragment;
import com.pritelix.im.fragment.ChildRecordTimeFragment;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PrefUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.vanniktech.emoji.EmojiTextView;

import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录评论
 */
public class RecordCommentAdapter extends BaseAdapter {
    /**
     * This is the caller's own list object, not a copy, so a removal in delCommentPost also
     * changes the list the fragment holds.
     */
    private List<TimeCommentVoListBean> mCommentVoList;
    private BaseActivity mContext;
    /**
     * This is the index of the parent post, passed unchanged to showCommentsToOther. It is not the
     * index of a comment within this adapter.
     */
    private int mPosition;
    private AllDynamicFragment allDynamicFragment;
    private ChildRecordTimeFragment childRecordTimeFragment;
    private String userId;
    private String cookie;
    /**
     * getView overwrites this on every row it binds. Click handling therefore uses the captured
     * fId and the view tag instead of this field.
     */
    private TimeCommentVoListBean cmBean;
    private ChildRecordTimeDao childRecordTimeDao;
    private String mRecordId;
    /**
     * True when built with an AllDynamicFragment and false when built with a
     * ChildRecordTimeFragment. It selects which fragment field the reply branch calls; only that
     * fragment field is assigned.
     */
    private boolean flag = false;

    public RecordCommentAdapter(BaseActivity context, List<TimeCommentVoListBean> commentVoList,
                                AllDynamicFragment allDynamicFragment, int posstion) {
        this.allDynamicFragment = allDynamicFragment;
        getInstance(context, commentVoList, posstion);
        flag = true;
    }

    public RecordCommentAdapter(BaseActivity context, List<TimeCommentVoListBean> commentVoList,
                                ChildRecordTimeFragment childRecordTimeFragment, String recordId,
                                int posstion) {
        this.childRecordTimeFragment = childRecordTimeFragment;
        this.mRecordId = recordId;
        getInstance(context, commentVoList, posstion);
        flag = false;
    }

    /**
     * Both constructors call this for shared setup. The user id falls back to "-1" and the cookie
     * to an empty string when nothing is stored.
     */
    private void getInstance(BaseActivity context, List<TimeCommentVoListBean> commentVoList, int posstion) {
        mContext = context;
        mCommentVoList = commentVoList;
        mPosition = posstion;

        userId = PrefUtils.getString(mContext, Constants.LOING_USER_ID, "-1");
        cookie = PrefUtils.getString(mContext, "COOKIE", "");

        childRecordTimeDao = ChildRecordTimeDao.getInstance();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the view shows no rows instead of throwing.
        return mCommentVoList == null ? 0 : mCommentVoList.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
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

        // Every view is set visible on each bind, so a recycled row always shows all of its parts.
        holder.tv_content.setVisibility(View.VISIBLE);
        holder.ll_com.setVisibility(View.VISIBLE);
        holder.ll_all.setVisibility(View.VISIBLE);

        cmBean = this.mCommentVoList.get(position);

        // The numeric ids are turned into strings so they can be compared with the string userId
        // from preferences.
        final String fId = cmBean.getCommentuser() + "";
        final String rId = cmBean.getReplyuser() + "";
        // A transparent highlight stops a coloured block from showing behind a name span while it
        // is being pressed.
        holder.tv_content.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        String name1 = "";
        // The nickname is used only for other users. For the logged-in user, or when the nickname
        // is empty, the account username is shown instead.
        if (!TextUtils.equals(cmBean.getCommentuser() + "", userId)) {
            name1 = cmBean.getNickname();
        }
        if (TextUtils.isEmpty(name1)) {
            name1 = cmBean.getCommentusername();
        }
        String name2 = cmBean.getReplynickname();
        if (TextUtils.isEmpty(name2)) {
            name2 = cmBean.getReplyusername();
        }
        holder.tv_content.setText(getAllText(name1, name2,
                cmBean.getCommentcont(), fId, rId));
        // Without LinkMovementMethod, the ClickableSpans set in getAllText would never receive
        // taps.
        holder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());

        // The row index is stored on the view and read back on click, so the listener works with
        // the position this view is currently bound to.
        holder.tv_content.setTag(position);
        holder.tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());
                // If the logged-in user wrote this comment, the tap offers deletion. Otherwise it
                // starts a reply through whichever fragment flag selects.
                if (TextUtils.equals(fId, userId)) {
                    delComment(position, mCommentVoList.get(position).getCommentid());
                } else {
                    if (flag) {
                        TimeCommentVoListBean commentVoListBean = RecordCommentAdapter.this.mCommentVoList.get(position);
                        allDynamicFragment.showCommentsToOther(commentVoListBean, mPosition);
                    } else {
                        TimeCommentVoListBean commentVoListBean = RecordCommentAdapter.this.mCommentVoList.get(position);
                        childRecordTimeFragment.showCommentsToOther(mRecordId, commentVoListBean, mPosition);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Makes both names coloured and tappable. Example: name1 "Ann" and name2 "Bo" give "Ann 回复 Bo:
     * hi". The commenter span covers 0 to 3, and length2 is 3+4=7, so the reply span covers 7 to
     * 9.
     */
    private SpannableString getAllText(String name1, String name2, String content,
                                       String userId, String replyId) {
        if (name1 == null) {
            name1 = "";
        }
        if (name2 == null) {
            name2 = "";
        }
        int length = name1.length();
        // This offset is only used in the reply form, where it points at the first character of
        // name2.
        int length2 = name1.length() + 4;//跳过 " 回复 "
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.dyc_text));
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.dyc_text));
        SpannableString spanableInfo;
        // With no reply target, the text is just "name1: content" and only the commenter name gets
        // a span.
        if (TextUtils.isEmpty(name2)) {
            spanableInfo = new SpannableString(name1 + ": " + content);
            spanableInfo.setSpan(colorSpan, 0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new Clickable1(userId), 0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            spanableInfo = new SpannableString(name1 + " 回复 " + name2 + ": " + content);
            spanableInfo.setSpan(colorSpan, 0, name1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new Clickable1(userId), 0, name1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE); //设置点击事件
            spanableInfo.setSpan(colorSpan2, length2, name2.length() + length2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new Clickable2(replyId), length2, name2.length() + length2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE); //设置点击事件
        }

        return spanableInfo;
    }

    /**
     * Offers one delete button plus cancel. Only index 0 acts; cancelling or dismissing does
     * nothing.
     */
    private void delComment(final int position, final int commentid) {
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
     * 删除评论
     */
    private void delCommentPost(final int position, final String commentId) {
        // The request body is the JSON object {userId, commentId}, and the stored cookie is sent
        // in a header.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("commentId", commentId);
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post("https://www.im-service.example/api/10041023").tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            String errMsg = rpJson.getString("errMsg");
                            // "0000" means success. Any other code shows errMsg as a toast, and
                            // the list is left unchanged.
                            if (TextUtils.equals(errCode, "0000")) {
                                // The comment is looked up by id, since the list may have changed
                                // between opening the sheet and the response arriving.
                                for (int i = 0; i < mCommentVoList.size(); i++) {
                                    TimeCommentVoListBean timeCommentVoListBean = mCommentVoList.get(i);
                                    if (TextUtils.equals(timeCommentVoListBean.getCommentid() + "", commentId)) {
                                        mCommentVoList.remove(i);
                                        break;
                                    }
                                }
                                // The rows are refreshed after the list changes, and then the same
                                // comment id is deleted from the local store so it does not come
                                // back from the cache.
                                notifyDataSetChanged();
                                childRecordTimeDao.deleteTimeComment(commentId);

                            } else {
                                MyToast.show(mContext, errMsg);
                            }
                        } catch (JSONException e) {
                            // If the response is not valid JSON or lacks errCode or errMsg, the
                            // error is only printed. Nothing is removed and nothing is shown to
                            // the user.
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * This span sits on the commenter's name. Tapping it opens that user's info page unless it is
     * the logged-in user's own name.
     */
    class Clickable1 extends ClickableSpan {
        private String uId;

        Clickable1(String userId) {
            this.uId = userId;
        }

        @Override
        public void onClick(View widget) {
            if (!TextUtils.equals(uId, userId)) {
                toFriendMsg(uId);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Removes the default link underline, so the only difference from the rest of the text
            // is the colour span.
            ds.setUnderlineText(false);
        }
    }

    /**
     * This span sits on the reply target's name and follows the same rule: the user's own name is
     * not tappable.
     */
    class Clickable2 extends ClickableSpan {
        private String uId;

        Clickable2(String replyId) {
            this.uId = replyId;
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
     * The parameter hides the userId field. The id of the tapped name, not the logged-in user, is
     * sent as the "userInfoid" extra.
     */
    private void toFriendMsg(String userId) {
        Intent intent = new Intent(mContext, ActivityFriendInfo.class);
        intent.putExtra("userInfoid", userId);
        mContext.startActivity(intent);
    }

    /**
     * Holds the row's views so a recycled row skips its findViewById calls.
     */
    class ViewHolder {
        LinearLayout ll_all;
        LinearLayout ll_com;
        EmojiTextView tv_content;
    }
}
