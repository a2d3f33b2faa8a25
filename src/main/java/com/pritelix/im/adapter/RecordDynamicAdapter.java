/*
 * Binds a list of feed records into recycled list rows, each showing the author, text, time,
 * location, image grid, a line of likers and a nested comment list. getView reads the record at
 * each position, fills a cached ViewHolder and attaches click handlers. Comment and like taps go
 * to the AllDynamicFragment, a title tap opens a profile screen, and a long press on the text
 * opens a copy/save popup. Fields such as holder, recordListBean, mPosition, popupWindow and
 * gTextView hold only the most recent row or interaction and are overwritten each time. The
 * expand/collapse state of long texts lives in mTextStateList, keyed by list position.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pritelix.im.activity.ActivityFriendInfo;
import com.pritelix.im.activity.MainActivity;
import com.pritelix.im.activity.R;
import com.pritelix.im.activity.SelfMsgActivity;
import com.pritelix.im.bean.AttachListBean;
import com.pritelix.im.bean.ChildRecordTimeInfo;
import com.pritelix.im.bean.LikeVoVOListBean;
import com.pritelix.im.bean.TimeCommentVoListBean;
import com.pritelix.im.fragment.AllDynamicFragment;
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

public class RecordDynamicAdapter extends BaseAdapter {
    /**
     * Values stored in mTextStateList; a position with no entry counts as collapsed through the
     * default argument passed to get.
     */
    private static final int STATE_COLLAPSED = 4;
    private static final int STATE_EXPANDED = 5;
    private MainActivity mContext;
    private List<ChildRecordTimeInfo.RecordListBean> recordList;
    /**
     * Refers to the holder of the row bound last; the listeners do not use this field but read
     * their own holder or position from view tags.
     */
    private ViewHolder holder;
    /**
     * Last position read from a view tag by the expand toggle or a long press; the popup reads its
     * record at this index.
     */
    private int mPosition;
    private RecordCommentAdapter recordCommentAdapter;
    private String cookie;
    private String mUserId;
    /**
     * Per-position expand state, kept outside the views so it survives recycling; toggling only
     * ever writes STATE_EXPANDED or STATE_COLLAPSED.
     */
    private SparseArray<Integer> mTextStateList;
    private ChildRecordTimeInfo.RecordListBean recordListBean;
    private ChildRecordTimeInfo.RecordListBean.UserBean userBean;
    private List<AttachListBean> mAttachmentVoList;
    private List<TimeCommentVoListBean> mCommentVoList;
    private List<LikeVoVOListBean> mLikeVoVOList;
    private String mRecordId;
    /**
     * The popup shown last; every outcome of hideWord's request dismisses whatever this field
     * refers to when the response arrives.
     */
    private PopupWindow popupWindow;
    private int width;
    /**
     * Width used to estimate how many lines the message wraps to: screen width minus 70dp,
     * computed once in the constructor.
     */
    private int availableTextWidth;
    /**
     * Message view that was long-pressed; it stays grey while the popup shows and is reset to
     * white when the popup is dismissed.
     */
    private View gTextView;
    private String userId;
    /**
     * True when the current user's id appears among the likers of the row being bound, even if
     * that liker's name is not displayed.
     */
    private boolean flag_good = false;
    private AllDynamicFragment allDynamicFragment;

    /**
     * Screen width and the cookie are read once here, so later changes to either are not picked up
     * by this adapter; the cookie defaults to an empty string.
     */
    public RecordDynamicAdapter(MainActivity context, List<ChildRecordTimeInfo.RecordListBean> recordList, String userId, AllDynamicFragment allDynamicFragment) {
        mContext = context;
        mUserId = userId;
        this.recordList = recordList;
        this.allDynamicFragment = allDynamicFragment;
        mTextStateList = new SparseArray<>();
        width = ScreenUtil.screenWidth;
        availableTextWidth = width - DisplayUtils.$dp2px(70.0F);
        cookie = (String) PrefUtils.getString(mContext, "COOKIE", "");
    }

    /**
     * Swaps in the caller's list reference and redraws; mTextStateList is left as it is.
     */
    public void getInstace(List<ChildRecordTimeInfo.RecordListBean> recordList) {
        this.recordList = recordList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return recordList != null ? recordList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // First use of a row inflates the layout and caches its subviews in a ViewHolder stored as
        // the view's tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_record_time, null);
            holder = new ViewHolder();
            holder.ll_title = (LinearLayout) convertView.findViewById(R.id.ll_title);
            holder.cv_img = (ImageView) convertView.findViewById(R.id.cv_img);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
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
        // A recycled row may still be grey from an earlier long press, so the background is reset
        // on every bind.
        holder.tv_msg.setBackgroundColor(Color.WHITE);
        if (recordList != null && recordList.size() != 0) {
            recordListBean = recordList.get(position);
            userBean = recordListBean.getUser();
            mAttachmentVoList = recordListBean.getAttachmentVoList();
            mCommentVoList = recordListBean.getCommentVoList();
            mLikeVoVOList = recordListBean.getLikeVoList();
            userId = recordListBean.getCreateuser() + "";
            // Builds the likers line. Likes are deduplicated by liker id; for other users the
            // nickname is preferred, and the current user's own nickname is skipped so
            // likeusername is used instead. Names that are empty or contain "null" are dropped,
            // but their ids still count. Example: likes by A ("Amy"), A again, and me ("Bob") give
            // id_list [A, me] and "Amy、Bob、".
            StringBuffer sb = new StringBuffer();
            sb.setLength(0);
            List<String> id_list = new ArrayList<>();
            if (mLikeVoVOList != null) {
                for (int i = 0; i < mLikeVoVOList.size(); i++) {
                    String id = mLikeVoVOList.get(i).getLikeuser();
                    if (!id_list.contains(id)) {
                        id_list.add(id);
                        String name = "";
                        if (!TextUtils.equals(mUserId, mLikeVoVOList.get(i).getLikeuser())) {
                            name = mLikeVoVOList.get(i).getNickname();
                        }
                        if (TextUtils.isEmpty(name)) {
                            name = mLikeVoVOList.get(i).getLikeusername();
                        }
                        if (!TextUtils.isEmpty(name) && !name.contains("null")) {
                            sb = sb.append(name + "、");
                        }
                    }
                }
            }
            flag_good = id_list.contains(mUserId);
            // The trailing separator is cut off ("Amy、Bob、" becomes "Amy、Bob"); the divider line
            // under the likes only shows when comments follow.
            if (id_list.size() > 0 && sb.length() > 0) {//如果至少有一人点赞且点赞有有效信息要显示
                String good = sb.substring(0, sb.length() - 1);
                holder.tv_like.setText(good);
                holder.tv_like.setVisibility(View.VISIBLE);
                holder.iv_like.setVisibility(View.VISIBLE);
                holder.ll_like.setVisibility(View.VISIBLE);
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
            }
            // Only iv_good_no gets a click listener below, so a like can be sent only from a row
            // the user has not liked yet.
            if (flag_good) {
                holder.iv_good.setVisibility(View.VISIBLE);
                holder.iv_good_no.setVisibility(View.GONE);
            } else {
                holder.iv_good.setVisibility(View.GONE);
                holder.iv_good_no.setVisibility(View.VISIBLE);
            }
            // Shows the nickname for other users and the full name for oneself or when no nickname
            // exists; if that is null or contains "null", the numeric user id is shown.
            if (userBean != null) {
                String fullName = "";
                if (!TextUtils.equals(mUserId, userBean.getUserid() + "")) {
                    fullName = userBean.getNickname();
                }
                if (TextUtils.isEmpty(fullName)) {
                    fullName = userBean.getFullname();
                }
                if (fullName != null && !fullName.contains("null")) {
                    holder.tv_name.setText(fullName);
                } else {
                    holder.tv_name.setText(userBean.getUserid() + "");
                }
                // The avatar tag holds the last requested path, so an unchanged avatar is not
                // reloaded on rebind; showImage also uses this tag to drop late results meant for
                // an earlier record.
                String newPath = (String) holder.cv_img.getTag();
                String path = userBean.getHeadimg();
                if (newPath == null || !TextUtils.equals(path, newPath)) {
                    holder.cv_img.setTag(path);
                    showImage(holder.cv_img, path);
                }
            } else {
                // With no user, the tag is cleared so any pending load for this view is ignored
                // and the default image is shown.
                holder.cv_img.setTag(null);
                showImage(holder.cv_img, null);
            }
            if (TextUtils.isEmpty(recordListBean.getContent())) {
                holder.tv_msg.setVisibility(View.GONE);
            } else {
                holder.tv_msg.setVisibility(View.VISIBLE);
                holder.tv_msg.setText(recordListBean.getContent());
            }
            String time = recordListBean.getCreatedate();
            holder.tv_time.setText(TimeHelper.getTheTime(time));
            holder.tv_address.setText(recordListBean.getLocation());
            // Tags carry row data to the listeners: tv_all holds the position plus the holder
            // under key R.id.tv_all, iv_comment and iv_good_no hold the record id as a Long, and
            // ll_title holds the creator id string.
            holder.tv_all.setTag(position);
            holder.tv_all.setTag(R.id.tv_all, holder);
            holder.tv_msg.setTag(position);
            long recordId = recordListBean.getRecordid();
            holder.iv_comment.setTag(recordId);
            holder.iv_good_no.setTag(recordId);
            holder.ll_title.setTag(userId);
            if (!TextUtils.isEmpty(recordListBean.getContent())) {
                // Estimates the wrapped line count as measured text width divided by
                // availableTextWidth, rounded up. Example: 2500 px over 1010 px gives 2 remainder
                // 480, so 3 lines. The toggle appears when this estimate or the explicit line
                // count exceeds 5.
                int lines = LocalTextUtils.getTextViewLines(recordListBean.getContent());//计算文字总行数
                int showLine, mores;
                showLine = LocalTextUtils.getTextViewLength(holder.tv_msg, recordListBean.getContent()) / availableTextWidth;//可以显示的行数
                mores = LocalTextUtils.getTextViewLength(holder.tv_msg, recordListBean.getContent()) % availableTextWidth;
                if (mores != 0) {
                    showLine = showLine + 1;
                }
                if (showLine > 5 || lines > 5) {
                    holder.tv_all.setVisibility(View.VISIBLE);
                    int state = mTextStateList.get(position, STATE_COLLAPSED);
                    if (state == STATE_COLLAPSED) {
                        holder.tv_all.setText("全文");
                        holder.tv_msg.setMaxLines(5);
                        holder.tv_msg.setEllipsize(TextUtils.TruncateAt.END);
                    } else {
                        // 1024 lines serves as an effectively unlimited height for the expanded
                        // text.
                        holder.tv_msg.setMaxLines(1024);
                        holder.tv_all.setText("收起");
                    }
                    // The toggle changes the row in place, without notifyDataSetChanged, and
                    // records the new state so a later rebind of this position shows the same
                    // state.
                    holder.tv_all.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPosition = Integer.parseInt(v.getTag().toString());
                            int state = mTextStateList.get(mPosition, STATE_COLLAPSED);
                            ViewHolder holder = (ViewHolder) v.getTag(R.id.tv_all);
                            if (state == STATE_COLLAPSED) {
                                holder.tv_msg.setMaxLines(1024);
                                holder.tv_all.setText("收起");
                                mTextStateList.put(mPosition, STATE_EXPANDED);
                            } else {
                                holder.tv_all.setText("全文");
                                holder.tv_msg.setMaxLines(5);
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

            // The popup anchor is the horizontal centre of the message view at its top edge on
            // screen; the record comes from recordList at the position stored in the view's tag.
            holder.tv_msg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {//v 就是点击的Textview
                    v.setBackgroundColor(Color.GRAY);
                    gTextView = v;
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    int x = location[0] + v.getWidth() / 2;
                    int y = location[1];
                    mPosition = Integer.parseInt(v.getTag().toString());
                    showPopupWindow(v, recordList.get(mPosition), x, y);
                    return true;
                }
            });
            // Sends the record id as a string taken from the tag, together with the position
            // captured when this row was bound.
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

            // Opens the creator's profile using the id stored in ll_title's tag during binding.
            holder.ll_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String userId = v.getTag().toString();
                    toSelfDyc(userId);
                }
            });
            // The grid's tag holds the thumbnail-path array from getImages, and the grid is
            // rebuilt only when that array changes. The grid itself receives the getImageUrls
            // paths. Example: "a/b.jpg" is tagged as "a/b_360x200.jpg" and shown from
            // "a/b_compress.jpg".
            String[] images = (String[]) holder.layout_nine_grid.getTag();
            if (images == null || !Arrays.equals(images, getImages(mAttachmentVoList))) {
                holder.layout_nine_grid.setIsShowAll(false);
                holder.layout_nine_grid.setUrlList(getImageUrls(mAttachmentVoList), userId);
                holder.layout_nine_grid.setTag(getImages(mAttachmentVoList));
            }

            // A new comment adapter is created on every bind, with the row position passed so it
            // can report back to the fragment.
            recordCommentAdapter = new RecordCommentAdapter(mContext, mCommentVoList, allDynamicFragment, position);
            holder.lv_com.setAdapter(recordCommentAdapter);

        }
        return convertView;
    }

    /**
     * The signed-in user's own id opens SelfMsgActivity; any other id opens ActivityFriendInfo
     * with that id under the "userInfoid" extra.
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

    /**
     * 发送评论
     *
     * @param position
     * @param recordId
     */
    private void clickComment(int position, final String recordId) {
        // This adapter makes no network call for comments; the fragment receives the row position
        // and the record id string.
        allDynamicFragment.showComments(position, recordId);
    }

    /**
     * 点赞
     *
     * @param position
     * @param recordId
     */
    private void clickThumb(int position, final String recordId) {
        // The like request is left to the fragment; this adapter does not change its list or
        // flag_good afterwards.
        allDynamicFragment.sendThumb(position, recordId);
    }

    /**
     * Loads an avatar at a size variant of its path: each ".jpg" is rewritten to "_200x200.jpg"
     * unless that suffix is already present, so "h/u.jpg" becomes "h/u_200x200.jpg". A result is
     * applied only if the view's tag still equals the original path, which drops results for rows
     * already recycled to another user. On failure, GlideUtils loads the original, unrewritten
     * path instead.
     */
    private void showImage(final ImageView view, String path) {
        if (!TextUtils.isEmpty(path)) {
            final String newPath;
            if (path != null && !path.contains("_200x200.jpg")) {
                newPath = path.replace(".jpg", "_200x200.jpg");
            } else {
                newPath = path;
            }

            try {
                // Memory caching is skipped while the disk keeps everything, so bitmaps come from
                // the disk cache or the network rather than memory.
                Glide.with(mContext).load(newPath)
                        .asBitmap()
                        .placeholder(R.mipmap.default_man)
                        .error(R.mipmap.default_man)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                if (!TextUtils.equals(path, String.valueOf(view.getTag()))) {
                                    return;
                                }
                                view.setImageBitmap(resource);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                if (TextUtils.equals(path, String.valueOf(view.getTag()))) {
                                    GlideUtils.getNormalWithCache(mContext, path, view);
                                }
                                super.onLoadFailed(e, errorDrawable);
                            }
                        });
            } catch (Exception e) {
                // Exceptions thrown while setting up the request are only logged, leaving whatever
                // image the view already had.
                SDLog.i(e.getMessage());
            }
        } else {
            // A null or empty path shows the default avatar at once, with no request.
            view.setImageResource(R.mipmap.default_man);
        }
    }


    /**
     * 获取正常尺寸图片路径数组
     *
     * @param mAttachmentVoList
     * @return
     */
    public List<String> getImageUrls(List<AttachListBean> mAttachmentVoList) {
        List<String> list = new ArrayList<>();
        if (mAttachmentVoList == null || mAttachmentVoList.size() == 0) {
            return list;
        }
        String imagePath;
        for (AttachListBean attachmentVoListBean : mAttachmentVoList) {
            if (attachmentVoListBean == null) return list;
            imagePath = attachmentVoListBean.getPath();
            if (imagePath != null && !imagePath.contains("_compress.jpg")) {
                imagePath = imagePath.replace(".jpg", "_compress.jpg");
            }
            list.add(imagePath);
        }
        return list;
    }

    /**
     * 获取缩略图路径
     *
     * @param mAttachmentVoList
     * @return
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
            String imagePath;
            for (int i = 0; i < mAttachmentVoList.size(); i++) {
                if (mAttachmentVoList.get(i) == null) return images;
                imagePath = mAttachmentVoList.get(i).getPath();
                if (imagePath != null && !imagePath.contains("_360x200.jpg")) {
                    imagePath = imagePath.replace(".jpg", "_360x200.jpg");
                }
                images[i] = imagePath;
            }
        }
        return images;
    }

    /**
     * Posts the message text, its publisher, the current user id and type "1" as JSON. An errCode
     * of "0000" shows the success toast; any other code, an unparsable body or a network error
     * shows the failure toast. Every outcome dismisses the popup first.
     */
    private void hideWord(String msg, String pUserId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", mUserId);
        params.put("content", msg);
        params.put("publisher", pUserId);
        params.put("type", "1");
        JSONObject jsonObject = new JSONObject(params);
        // tag(this) marks the request with this adapter so it can be cancelled through OkHttpUtils
        // by that tag; the stored cookie value is sent in the cookie header after a fixed name.
        OkHttpUtils.post("https://www.im-service.example/api/10011021").tag(this).headers("cookie", "__uc_ft_t__________t_____=" + cookie).postJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                try {
                    popupWindow.dismiss();
                    JSONObject jsonObject = new JSONObject(s);
                    String errCode = jsonObject.getString("errCode");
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
     * Builds and shows the copy/save popup above the long-pressed text. The content is measured
     * with unspecified specs before showing so its size is known, then centred horizontally 5 px
     * above the anchor. Example: x 540, width 200, y 800, height 100 place it at (440, 695).
     */
    private void showPopupWindow(View view, final ChildRecordTimeInfo.RecordListBean recordListBean, int x, int y) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dyc_pop_window, null);
        TextView tv_copy = (TextView) contentView.findViewById(R.id.tv_copy);
        TextView tv_save = (TextView) contentView.findViewById(R.id.tv_save);
        //复制
        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the record's text to the clipboard and closes the popup.
                cm.setText(recordListBean.getContent());
                popupWindow.dismiss();
            }
        });
        //收藏
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup stays open until hideWord's request completes and its callback
                // dismisses it.
                hideWord(recordListBean.getContent(), recordListBean.getCreateuser() + "");
            }
        });
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.getContentView().measure(0, 0);
        // A background drawable is set so that, together with setOutsideTouchable, a touch outside
        // closes the popup; the transparent colour keeps it invisible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));//弹出的背景透明
        int popHeight = popupWindow.getContentView().getMeasuredHeight();
        int popWidth = popupWindow.getContentView().getMeasuredWidth();
        popupWindow.setTouchable(true);
        // The popup is created focusable and then set non-focusable, so the list underneath still
        // receives input.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        //在点击的Textview位置显示popwindow
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x - popWidth / 2, y - popHeight - 5);
        // On dismiss, the long-pressed view from gTextView gets its white background back.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                gTextView.setBackgroundColor(Color.WHITE);
            }
        });
    }

    /**
     * Cached subviews of one inflated row, stored as the row's tag and reused whenever that view
     * is recycled.
     */
    class ViewHolder {
        TextView tv_name;
        TextView tv_time;
        TextView tv_address;
        TextView iv_good;
        TextView iv_good_no;
        TextView iv_comment;
        ImageView iv_like;
        ImageView cv_img;
        TextView tv_like;
        TextView tv_line;
        TextView tv_all;
        EmojiTextView tv_msg;
        MyListView lv_com;
        LinearLayout ll_title;
        LinearLayout ll_like;
        NineGridTestLayout layout_nine_grid;
    }
}
