/*
 * Binds a list of child-record timeline entries to list rows. Each row shows the author's avatar
 * and name, the post text folded to five lines, a de-duplicated line of likers, a nine-grid of
 * attachment images and a nested comment list. getView copies the record at each position into
 * shared scratch fields and fills a cached ViewHolder. It also stores positions, record ids and
 * author ids in view tags, so the click handlers read them back later. Comment, like and delete
 * taps go to the fragment passed in at construction. A long press on the text opens a popup that
 * copies the text or posts it to the server; the fold state of each position is kept across view
 * recycling.
 */
package com.pritelix.im.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pritelix.im.activity.ActivityFriendInfo;
import com.pritelix.im.activity.ChildRecordMainActivity;
import com.pritelix.im.activity.R;
import com.pritelix.im.activity.SelfMsgActivity;
import com.pritelix.im.bean.AttachListBean;
import com.pritelix.im.bean.ChildRecordTimeInfo;
import com.pritelix.im.bean.LikeVoVOListBean;
import com.pritelix.im.bean.TimeCommentVoListBean;
import com.pritelix.im.fragment.ChildRecordTimeFragment;
import com.pritelix.im.utils.ActivityUtils;
import com.pritelix.im.utils.DisplayUtils;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.LocalTextUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.pritelix.im.utils.ScreenUtil;
import com.pritelix.im.utils.TimeHelper;
import com.pritelix.im.widget.MyListView;
import com.pritelix.im.widget.dynamic.NineGridTestLayout;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.vanniktech.emoji.EmojiTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildRecordTimeAdapter extends BaseAdapter {

    /**
     * Backing list of records. It is replaced by reference in getInstace and getInstace2, and
     * every row reads from it by position.
     */
    private List<ChildRecordTimeInfo.RecordListBean> recordList;
    private ChildRecordMainActivity mContext;
    private String cookie;
    private String mUserId;
    /**
     * Per-row scratch fields (this one through userId). getView overwrites them on every call, so
     * they hold the row bound last, not the row a later click belongs to.
     */
    private ChildRecordTimeInfo.RecordListBean recordListBean;
    private ChildRecordTimeInfo.RecordListBean.UserBean userBean;
    private List<AttachListBean> mAttachmentVoList;
    private String userId;
    private List<LikeVoVOListBean> mLikeVoVOList;
    private List<TimeCommentVoListBean> mCommentVoList;
    private String mRecordId;
    private RecordCommentAdapter recordCommentAdapter;
    /**
     * True while the current user's id is among the likers of the row being bound. It decides
     * whether iv_good or iv_good_no is shown.
     */
    private boolean flag_good = false;
    private ChildRecordTimeFragment childRecordTimeFragment;
    /**
     * Holder of the row bound last. The text-fold click handler uses the holder stored in the
     * tapped view's tag instead.
     */
    private ViewHolder holder;
    private final int STATE_COLLAPSED = 4;
    private final int STATE_EXPANDED = 5;

    /**
     * Maps list position to STATE_COLLAPSED or STATE_EXPANDED. It is keyed by position, not record
     * id, so the state follows the position if the list is replaced.
     */
    private SparseArray<Integer> mTextStateList;
    private int mPosition;//点击position
    /**
     * Popup opened by the last long press. Each long press replaces it, and both its copy handler
     * and the hideWord callbacks dismiss it.
     */
    private PopupWindow popupWindow;
    /**
     * Text view grayed by the last long press. The popup's dismiss listener sets it back to white.
     */
    private View gTextView;
    private int width;
    /**
     * Estimated pixel width of one line of post text, used to count wrapped lines.
     */
    private int availableTextWidth;

    /**
     * The cookie is read from preferences once, here, and reused for every later request from this
     * adapter.
     */
    public ChildRecordTimeAdapter(ChildRecordMainActivity context, List<ChildRecordTimeInfo.RecordListBean> recordList, String
            userid, ChildRecordTimeFragment childRecordTimeFragment) {
        this.mContext = context;
        mUserId = userid;
        this.recordList = recordList;
        this.childRecordTimeFragment = childRecordTimeFragment;
        mTextStateList = new SparseArray<>();
        width = ScreenUtil.screenWidth;
        // Example: on a 1080px-wide screen at density 3, 70dp is 210px, so availableTextWidth is
        // 870px.
        availableTextWidth = width - DisplayUtils.$dp2px(70.0F);
        cookie = PrefUtils.getString(mContext, "COOKIE", "");
    }

    /**
     * Replaces the list and refreshes the rows at once.
     */
    public void getInstace(List<ChildRecordTimeInfo.RecordListBean> recordList) {
        this.recordList = recordList;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the rows show the new data only
     * when a refresh is triggered.
     */
    public void getInstace2(List<ChildRecordTimeInfo.RecordListBean> recordList) {
        this.recordList = recordList;
    }

    @Override
    public int getCount() {
        return recordList != null ? recordList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Always returns null; rows read recordList directly rather than going through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable when records are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // New rows inflate the layout and cache every child view in a ViewHolder kept in the row's
        // tag. Recycled rows reuse that holder.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_record_time, null);
            holder = new ViewHolder();
            holder.ll_title = (LinearLayout) convertView.findViewById(R.id.ll_title);
            holder.cv_img = (ImageView) convertView.findViewById(R.id.cv_img);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_del = (TextView) convertView.findViewById(R.id.tv_del);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tv_msg = (EmojiTextView) convertView.findViewById(R.id.tv_msg);
            holder.ll_like = (LinearLayout) convertView.findViewById(R.id.ll_like);
            holder.iv_like = (ImageView) convertView.findViewById(R.id.iv_like);
            holder.tv_like = (TextView) convertView.findViewById(R.id.tv_like);
            holder.tv_line = (TextView) convertView.findViewById(R.id.tv_line);
            holder.tv_all = (TextView) convertView.findViewById(R.id.tv_all);
            holder.iv_good = (TextView) convertView.findViewById(R.id.iv_good);
            holder.iv_good_no = (TextView) convertView.findViewById(R.id.iv_good_no);
            holder.iv_comment = (TextView) convertView.findViewById(R.id.iv_comment);
            holder.layout_nine_grid = (NineGridTestLayout) convertView.findViewById(R.id.layout_nine_grid);
            holder.lv_com = (MyListView) convertView.findViewById(R.id.lv_com);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row may still be gray from an earlier long press, so the text background is
        // reset before binding.
        holder.tv_msg.setBackgroundColor(Color.WHITE);
        if (recordList == null || recordList.size() == 0) {
            return convertView;
        }
        recordListBean = recordList.get(position);
        userBean = recordListBean.getUser();
        mAttachmentVoList = recordListBean.getAttachmentVoList();
        mCommentVoList = recordListBean.getCommentVoList();
        mLikeVoVOList = recordListBean.getLikeVoList();
        // The numeric creator id is turned into a string so it can be compared with mUserId and
        // stored in the title's tag.
        userId = recordListBean.getCreateuser() + "";


        // sb collects liker names joined by "、", and id_list drops repeat likes from the same
        // user. For example, likes by ids [7, 9, 7] give two names, not three.
        StringBuffer sb = new StringBuffer();
        sb.setLength(0);
        List<String> id_list = new ArrayList<>();
        if (mLikeVoVOList != null) {
            for (int i = 0; i < mLikeVoVOList.size(); i++) {
                String id = mLikeVoVOList.get(i).getLikeuser();
                if (!id_list.contains(id)) {
                    id_list.add(id);

                    String name = "";
                    // The nickname is used only for likers other than the current user. When it is
                    // empty, or the liker is the current user, likeusername is used instead.
                    if (!TextUtils.equals(mUserId, mLikeVoVOList.get(i).getLikeuser())) {
                        name = mLikeVoVOList.get(i).getNickname();
                    }
                    if (TextUtils.isEmpty(name)) {
                        name = mLikeVoVOList.get(i).getLikeusername();
                    }
                    // Empty names, and names containing "null" (such as one built from a null
                    // value), are left out of the like line.
                    if (!TextUtils.isEmpty(name) && !name.contains("null")) {
                        sb = sb.append(name + "、");
                    }
                }
            }
        }

        flag_good = id_list.contains(mUserId);
        if (id_list.size() > 0 && sb.length() > 0) {
            // Drops the trailing separator; for example, "A、B、" becomes "A、B".
            String good = sb.substring(0, sb.length() - 1);
            holder.tv_like.setText(good);
            holder.tv_like.setVisibility(View.VISIBLE);
            holder.iv_like.setVisibility(View.VISIBLE);
            holder.ll_like.setVisibility(View.VISIBLE);

            // The divider between the like line and the comments shows only when both likes and
            // comments exist.
            if (mCommentVoList != null && mCommentVoList.size() > 0) {
                holder.tv_line.setVisibility(View.VISIBLE);
            } else {
                holder.tv_line.setVisibility(View.GONE);
            }
        } else {
            holder.ll_like.setVisibility(View.GONE);
            holder.iv_like.setVisibility(View.GONE);
            holder.tv_like.setVisibility(View.GONE);
            holder.tv_line.setVisibility(View.GONE);
            if (mCommentVoList == null || mCommentVoList.size() <= 0) {
            } else {

            }
        }
        // Only iv_good_no gets a click listener below, so tapping the shown "liked" view does
        // nothing here.
        if (flag_good) {
            holder.iv_good.setVisibility(View.VISIBLE);
            holder.iv_good_no.setVisibility(View.GONE);
        } else {
            holder.iv_good.setVisibility(View.GONE);
            holder.iv_good_no.setVisibility(View.VISIBLE);
        }
        if (userBean != null) {
            String fullName = "";
            // Name fallback order: nickname for other users, then fullname, then the numeric user
            // id if the name is null or contains "null".
            if (!TextUtils.equals(mUserId, userBean.getUserid() + "")) {
                fullName = userBean.getNickname();
            }
            if (TextUtils.isEmpty(fullName)) {
                fullName = userBean.getFullname();
            }
            if (fullName == null || fullName.contains("null")) {
                fullName = userBean.getUserid() + "";
            }
            holder.tv_name.setText(fullName);

            String path = userBean.getHeadimg();
            showImage(holder.cv_img, path);
        } else {
            showImage(holder.cv_img, null);
        }
        // Empty content hides the text view entirely. The fold button is also hidden further down.
        if (TextUtils.isEmpty(recordListBean.getContent())) {
            holder.tv_msg.setVisibility(View.GONE);
        } else {
            holder.tv_msg.setVisibility(View.VISIBLE);
            holder.tv_msg.setText(recordListBean.getContent());
        }
        String time = recordListBean.getCreatedate();
        holder.tv_time.setText(TimeHelper.getTheTime(time));
        holder.tv_address.setText(recordListBean.getLocation());
        // tv_all carries its position under the default tag and the row's holder under
        // R.id.tv_all. Its click handler needs both to update the right row.
        holder.tv_all.setTag(position);
        holder.tv_all.setTag(R.id.tv_all, holder);
        holder.tv_msg.setTag(position);
        // The record id is stored as a tag on the comment, like and delete views. Their handlers
        // read it back as a string.
        final long recordId = recordListBean.getRecordid();
        holder.iv_comment.setTag(recordId);
        holder.iv_good_no.setTag(recordId);
        holder.tv_del.setTag(recordId);
        holder.ll_title.setTag(userId);

        // lines counts explicit lines in the text. showLine estimates wrapped lines as the text's
        // pixel length divided by availableTextWidth, rounded up. Example: 4400px over 870px gives
        // 5 remainder 50, so showLine is 6 and the fold button appears.
        if (!TextUtils.isEmpty(recordListBean.getContent())) {
            int lines = LocalTextUtils.getTextViewLines(recordListBean.getContent());
            int showLine = LocalTextUtils.getTextViewLength(holder.tv_msg, recordListBean.getContent()) / availableTextWidth;
            int mores = LocalTextUtils.getTextViewLength(holder.tv_msg, recordListBean.getContent()) % availableTextWidth;
            if (mores != 0) {
                showLine += 1;
            }
            if (showLine > 5 || lines > 5) {
                holder.tv_all.setVisibility(View.VISIBLE);
                // A position with no saved state is read as STATE_COLLAPSED here, and that value
                // draws the short five-line form with "全文". The click handler reads the same
                // missing entry as STATE_COLLAPSED, so the first tap on a fresh item opens the
                // full text. Both defaults together make a new item start short and open on the
                // first tap.
                int state = mTextStateList.get(position, STATE_COLLAPSED);
                if (state == STATE_COLLAPSED) {
                    holder.tv_all.setText("全文");
                    holder.tv_msg.setMaxLines(5);
                    holder.tv_msg.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    // 1024 lines serves as no practical limit on the expanded text.
                    holder.tv_msg.setMaxLines(1024);
                    holder.tv_all.setText("收起");
                }
                holder.tv_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position and holder are read from the tapped view's tags, so the
                        // toggle changes the row that view currently belongs to.
                        mPosition = Integer.parseInt(
                                v.getTag().toString());
                        int state = mTextStateList.get(mPosition, STATE_COLLAPSED);
                        ViewHolder viewHolder = (ViewHolder) v.getTag(R.id.tv_all);
                        if (state == STATE_COLLAPSED) {// 收起状态
                            viewHolder.tv_msg.setMaxLines(1024);
                            viewHolder.tv_all.setText("收起");
                            mTextStateList.put(mPosition, STATE_EXPANDED);
                        } else {// 展开状态
                            viewHolder.tv_all.setText("全文");
                            viewHolder.tv_msg.setMaxLines(5);
                            mTextStateList.put(mPosition, STATE_COLLAPSED);
                        }
                    }
                });
            } else {
                holder.tv_all.setVisibility(View.GONE);
            }
        } else {
            holder.tv_all.setVisibility(View.GONE);
        }

        // A long press grays the text and anchors the popup at the top center of the text on
        // screen. Returning true consumes the event so no click follows.
        holder.tv_msg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                v.setBackgroundColor(Color.GRAY);
                gTextView = v;
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int x = location[0] + v.getWidth() / 2;
                int y = location[1];
                mPosition = Integer.parseInt(v.getTag().toString());
                // This handler uses the pressed view and the record at the position in its tag.
                showPopupWindow(v, recordList.get(mPosition), x, y);
                return true;
            }
        });
        // The record id is kept in the shared mRecordId field before the fragment is called. The
        // same happens for like and delete.
        holder.iv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecordId = v.getTag().toString();
                clickComment(position, mRecordId);
            }
        });
        holder.iv_good_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecordId = v.getTag().toString();
                clickThumb(position, mRecordId);
            }
        });
        // Delete is offered only when the current user wrote the record. For other users the view
        // is hidden, and any listener left from an earlier binding stays hidden with it.
        if (TextUtils.equals(mUserId, userId)) {
            holder.tv_del.setVisibility(View.VISIBLE);
            holder.tv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRecordId = v.getTag().toString();
                    deleteDynamic(position, mRecordId);
                }
            });
        } else {
            holder.tv_del.setVisibility(View.GONE);
        }
        // A tap on the title row opens the own-profile screen or a friend's profile, chosen by the
        // author id in the tag.
        holder.ll_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = v.getTag().toString();
                toSelfDyc(userId);
            }
        });

        // The grid's tag holds the last bound _360x200 path array. The grid is rebuilt with
        // _compress URLs only when that array differs, so rebinding the same row does not reload
        // its images.
        String[] images = (String[]) holder.layout_nine_grid.getTag();
        if (images == null || !Arrays.equals(images, getImages(mAttachmentVoList))) {
            holder.layout_nine_grid.setIsShowAll(false);
            holder.layout_nine_grid.setUrlList(getImageUrls(mAttachmentVoList),userId);
            holder.layout_nine_grid.setTag(getImages(mAttachmentVoList));
        }
        // A new comment adapter is created on every bind, with the record id and position handed
        // over for the fragment's use.
        recordCommentAdapter = new RecordCommentAdapter(mContext, mCommentVoList, childRecordTimeFragment, recordId + "", position);
        holder.lv_com.setAdapter(recordCommentAdapter);
        return convertView;
    }

    /**
     * Opens SelfMsgActivity for the current user. Any other id is passed to ActivityFriendInfo as
     * the "userInfoid" extra.
     */
    private void toSelfDyc(String userId) {
        if (TextUtils.equals(mUserId, userId)) {
            ActivityUtils.startActivity(mContext, SelfMsgActivity.class);
        } else {
            Intent intent = new Intent(mContext, ActivityFriendInfo.class);
            intent.putExtra("userInfoid", userId);
            mContext.startActivity(intent);
        }
    }

    //点击评论
    private void clickComment(int position, String recordId) {
        childRecordTimeFragment.showComments(position, recordId);
    }

    //点击赞
    private void clickThumb(int position, String recordId) {
        childRecordTimeFragment.sendThumb(position, recordId);
    }

    //删除动态
    private void deleteDynamic(final int position, final String recordId) {
        ActionSheet.createBuilder(mContext, mContext.getSupportFragmentManager())
                .setCancelButtonTitle("取消(Cancel)")
                .setOtherButtonTitles("删除")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        childRecordTimeFragment.deleteDynamic(position, recordId);
                    }
                }).show();
    }

    /**
     * The requested path is stored in the view's tag first. Glide results that arrive after the
     * row was recycled for another path are then ignored.
     */
    private void showImage(final ImageView view, final String path) {
        view.setTag(R.id.cv_img, path);
        if (!TextUtils.isEmpty(path)) {
            final String newPath;
            if (path == null || path.contains("_200x200.jpg")) {
                newPath = path;
            } else {
                // Asks for the thumbnail form; "a/b.jpg" becomes "a/b_200x200.jpg". replace
                // changes every ".jpg", and paths without ".jpg" are left as they are.
                newPath = path.replace(".jpg", "_200x200.jpg");
            }
            try {
                // Skips the memory cache but caches on disk. Loading as a bitmap into a
                // SimpleTarget lets the callback check the tag before setting the image.
                Glide.with(mContext).load(newPath).asBitmap().placeholder(R.mipmap.default_man)
                        .error(R.mipmap.default_man)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                if (!TextUtils.equals(path, String.valueOf(view.getTag(R.id.cv_img)))) {
                                    return;
                                }
                                view.setImageBitmap(resource);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                // If the thumbnail fails while the view still wants this path, the
                                // original path is loaded through GlideUtils.
                                if (TextUtils.equals(path, String.valueOf(view.getTag(R.id.cv_img)))) {
                                    GlideUtils.getNormalWithCache(mContext, path, view);
                                }
                                super.onLoadFailed(e, errorDrawable);
                            }
                        });
            } catch (Exception e) {
                SDLog.i(e.getMessage());
            }
        } else {
            // An empty or null path shows the default avatar right away.
            view.setImageResource(R.mipmap.default_man);
        }
    }

    class ViewHolder {
        LinearLayout ll_title, ll_like;
        TextView tv_name, tv_del, tv_time, tv_address, tv_like, tv_line, tv_all, iv_comment, iv_good, iv_good_no;
        EmojiTextView tv_msg;
        ImageView cv_img, iv_like;
        NineGridTestLayout layout_nine_grid;
        MyListView lv_com;

    }

    /**
     * 图片
     */
    public List<String> getImageUrls(List<AttachListBean> mAttachmentVoList) {
        List<String> list = new ArrayList<>();
        if (mAttachmentVoList == null || mAttachmentVoList.size() == 0) {
            return list;
        }
        for (AttachListBean attachmentVoListBean : mAttachmentVoList) {
            if (attachmentVoListBean == null) {
                return list;
            }
            String imagePath = attachmentVoListBean.getPath();
            if (imagePath != null && !imagePath.contains("_compress.jpg")) {
                imagePath = imagePath.replace(".jpg", "_compress.jpg");
            }
            list.add(imagePath);
        }
        return list;
    }

    /**
     * Builds the _360x200 path array used only to compare grids. On a null entry it returns early,
     * so the remaining slots stay null; for example, [a.jpg, null, c.jpg] gives [a_360x200.jpg,
     * null, null].
     */
    public String[] getImages(List<AttachListBean> mAttachmentVoList) {
        String[] images;
        if (mAttachmentVoList == null) {
            images = new String[0];
        } else {
            images = new String[mAttachmentVoList.size()];
            if (mAttachmentVoList == null || mAttachmentVoList.size() == 0) {
                return images;
            }
            for (int i = 0; i < mAttachmentVoList.size(); i++) {
                if (mAttachmentVoList.get(i) == null) {
                    return images;
                }
                String imagePath = mAttachmentVoList.get(i).getPath();
                if (imagePath == null || imagePath.contains("_360x200.jpg")) {

                } else {
                    imagePath = imagePath.replace(".jpg", "_360x200.jpg");
                }
                images[i] = imagePath;
            }
        }
        return images;
    }

    /**
     * Posts the user id, the text, the publisher id and type "1" as JSON, with the stored cookie
     * in the header. An errCode of "0000" shows "收藏成功"; any other code, a parse error or a network
     * error shows "收藏失败". The popup is dismissed in every case.
     */
    private void hideWord(String msg, String pUserId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", mUserId);
        params.put("content", msg);
        params.put("publisher", pUserId);
        params.put("type", "1");
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post("https://www.chat-app.example/api/10011021"
        ).tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            popupWindow.dismiss();
                            JSONObject obj = new JSONObject(s);
                            String errCode = obj.getString("errCode");
                            if (TextUtils.equals(errCode, "0000")) {
                                MyToast.show(mContext, "收藏成功");
                            } else {
                                MyToast.show(mContext, "收藏失败");
                            }
                        } catch (JSONException e) {
                            popupWindow.dismiss();
                            MyToast.show(mContext, "收藏失败");
                            SDLog.e(e.toString());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        popupWindow.dismiss();
                        MyToast.show(mContext, "收藏失败");
                    }
                });
    }

    /**
     * The popup is built from dyc_pop_window with copy and save actions for the pressed record's
     * text.
     */
    private void showPopupWindow(View view, final ChildRecordTimeInfo.RecordListBean recordListBean, int x, int y) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dyc_pop_window, null);
        final TextView tv_copy = (TextView) contentView.findViewById(R.id.tv_copy);
        TextView tv_save = (TextView) contentView.findViewById(R.id.tv_save);
        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(recordListBean.getContent());
                popupWindow.dismiss();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWord(recordListBean.getContent(), recordListBean.getCreateuser() + "");
            }
        });
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        // Measuring with unspecified bounds gives the popup's size before it is shown, which the
        // position below needs.
        popupWindow.getContentView().measure(0, 0);
        // A transparent background is set so that touches outside the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        int popHeight = popupWindow.getContentView().getMeasuredHeight();
        int popWidth = popupWindow.getContentView().getMeasuredWidth();

        popupWindow.setTouchable(true);
        // Focus is turned off after the constructor turned it on, so the popup takes touches
        // without taking key focus from the activity.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        // Centers the popup above the text with a 5px gap. Example: x=540 and popWidth=200 give
        // left 440; y=800 and popHeight=120 give top 675.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x - (popWidth / 2), y - popHeight - 5);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Ends the long-press highlight when the popup closes, for any reason.
                gTextView.setBackgroundColor(Color.WHITE);
            }
        });
    }

}
