/*
 * Binds a list of track entries from MyHomeActivity into list rows. Each row shows the author name
 * and avatar, text with a five-line collapse toggle, a nine-grid of attached images, a like
 * summary and a nested comment list. getView reads one track and fills a ViewHolder cached on the
 * recycled row. It tags child views with the row position or track id so their listeners can
 * recover which entry they belong to. Comment, like and delete taps are passed back to the host
 * activity, while a long press on the text opens a popup that copies the text or posts it to a
 * remote service. The expanded or collapsed state of each row is kept across recycling in a
 * SparseArray keyed by position.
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
import com.pritelix.im.activity.FamilyFriendMsgActivity;
import com.pritelix.im.activity.MyHomeActivity;
import com.pritelix.im.activity.R;
import com.pritelix.im.activity.SelfMsgActivity;
import com.pritelix.im.bean.DynamicAttachListBean;
import com.pritelix.im.bean.DynamicCommentVoListBean;
import com.pritelix.im.bean.DynamicInfo;
import com.pritelix.im.bean.DynamicLikeVoVOListBean;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.utils.ActivityUtils;
import com.pritelix.im.utils.Constants;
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

public class DynamicMessageAdapter extends BaseAdapter {
    /**
     * The viewer's own user id, compared with liker and author ids to mark the viewer's like,
     * allow deletion and choose between the self and friend screens.
     */
    private String mUserId;
    private MyHomeActivity mContext;
    private List<DynamicInfo.TracksBean> mTracks;
    /**
     * Holder of the row most recently bound in getView; every bind overwrites it.
     */
    private ViewHolder holder;
    private List<DynamicAttachListBean> mAttachmentVoList;
    private List<DynamicCommentVoListBean> mCommentVoList;
    private List<DynamicLikeVoVOListBean> mLikeVoVOList;
    private DynamicInfo.TracksBean.UserBean mUserBean;
    private DynamicInfo.TracksBean.HomeBean mHomeBean;
    /**
     * flag_good is recomputed per row from the like list, flag_click decides whether the title
     * opens a profile, and ifSelf enables deletion and keeps full names instead of nicknames.
     */
    private boolean flag_good, flag_click, ifSelf;
    /**
     * ifHome "1" switches rows to home names and home images, "0" limits the like list to the
     * viewer and friends; cookie is read once and sent with the save request.
     */
    private String trackId, ifHome, homeId, userId, cookie;
    /**
     * availableTextWidth is the width one text line is assumed to have when deciding whether the
     * full-text toggle is needed.
     */
    private int availableTextWidth, width;
    private PopupWindow popupWindow;
    private View gTextView;
    private DynamicInfo.TracksBean mTrack;
    private DynamicCommentAdapter dynamicCommentAdapter;
    private int mPosition;
    /**
     * Maps row position to STATE_COLLAPSED or STATE_EXPANDED; a position with no entry reads as
     * collapsed.
     */
    private SparseArray<Integer> mTextStateList;
    /**
     * The two state values only need to differ from each other; they are not line counts.
     */
    private final int STATE_COLLAPSED = 4;
    private final int STATE_EXPANDED = 5;

    public DynamicMessageAdapter(MyHomeActivity context, List<DynamicInfo.TracksBean> tracks,
                                  String userId, boolean flag, boolean isSelf, String ifHome) {
        this.mContext = context;
        this.mTracks = tracks;
        this.mUserId = userId;
        this.flag_click = flag;
        this.ifSelf = isSelf;
        this.ifHome = ifHome;
        mTextStateList = new SparseArray<>();
        width = ScreenUtil.screenWidth;
        // Screen width minus the pixel value returned for 70dp; with a width of 1080 and 210
        // returned, text lines are measured against 870.
        availableTextWidth = width - DisplayUtils.$dp2px(70.0F);
        // Read only here, so a cookie stored later is not seen by this adapter instance.
        cookie = PrefUtils.getString(mContext, "COOKIE", "");
    }


    /**
     * Replaces the list reference outright; mTextStateList is not touched, so expanded states stay
     * attached to positions.
     */
    public void getInstance(List<DynamicInfo.TracksBean> tracks) {
        this.mTracks = tracks;
    }

    /**
     * Takes the new list only when none is held or it is empty; otherwise the call is ignored.
     */
    public void getInstance2(List<DynamicInfo.TracksBean> tracks) {
        if (this.mTracks == null || this.mTracks.size() == 0) {
            this.mTracks = tracks;
        }
    }

    @Override
    public int getCount() {
        // A null list yields zero rows rather than an exception.
        return mTracks != null ? mTracks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mTracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // mTrack and mAttachmentVoList are fields overwritten on every bind; listeners below rely
        // on view tags and position instead of these fields.
        mTrack = mTracks.get(position);
        mAttachmentVoList = mTrack.getAttachmentVoList();
        // A fresh row is inflated and its view lookups cached in a ViewHolder stored as the row
        // tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_dynamic, null);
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

        // Resets state a recycled row may carry from its previous entry, such as the gray
        // long-press background and the comment divider and list.
        holder.tv_msg.setBackgroundColor(Color.WHITE);
        holder.tv_line.setVisibility(View.GONE);
        holder.lv_com.setVisibility(View.GONE);
        //设置 id
        trackId = mTrack.getTrackid() + "";
        mUserBean = mTrack.getUser();
        // Home details are read only in home mode.
        if (TextUtils.equals(ifHome, "1")) {
            mHomeBean = mTrack.getHome();
        }
        if (mUserBean != null) {
            userId = mUserBean.getUserid() + "";
        }

        // All binding below runs only for tracks that carry a user.
        if (mUserBean != null) {
            mCommentVoList = mTrack.getCommentVoList();
            mLikeVoVOList = mTrack.getLikeVoVOList();

            //点赞
            StringBuffer sb = new StringBuffer();
            sb.setLength(0);
            String id, name;
            flag_good = false;
            // id_list collects distinct liker ids, while sb collects the names to display, each
            // followed by "、".
            List<String> id_list = new ArrayList<>();
            if (mLikeVoVOList != null) {
                for (int i = 0; i < mLikeVoVOList.size(); i++) {
                    id = mLikeVoVOList.get(i).getUserid();
                    name = mLikeVoVOList.get(i).getFullname();
                    // Other users are shown by nickname when one exists; the viewer's own entry
                    // keeps the full name.
                    if (!TextUtils.equals(mUserId, id) && !TextUtils.isEmpty(mLikeVoVOList.get(i).getNickname())) {
                        name = mLikeVoVOList.get(i).getNickname();
                    }
                    // In mode "0" only the viewer and contacts found by ContactDao count. A name
                    // that is empty or contains "null" is still added to id_list but not shown.
                    // Likes from friend A named "Li", a stranger B, then A again give id_list [A]
                    // and text "Li、".
                    if (TextUtils.equals(ifHome, "0")) {
                        if (TextUtils.equals(mUserId, id) || ContactDao.getInstance().isMyFriend(id) != null) {
                            if (!id_list.contains(id)) {
                                id_list.add(id);
                                if (!TextUtils.isEmpty(name) && !name.contains("null")) {
                                    sb.append(name + "、");
                                }
                            }
                        }
                    } else {
                        // In other modes every distinct liker is listed as home name, "·", name.
                        if (!id_list.contains(id)) {
                            id_list.add(id);
                            sb.append(mLikeVoVOList.get(i).getHomename() + "·" + name + "、");
                        }
                    }

                }
            }

            // The viewer's like decides which of the two thumb views is visible.
            if (id_list.contains(mUserId)) {
                flag_good = true;
            }

            if (id_list.size() > 0 && sb.length() > 0) {
                // Drops the trailing separator, so "Li、Wang、" becomes "Li、Wang".
                String good = sb.substring(0, sb.length() - 1);
                holder.tv_like.setText(good);
                holder.tv_like.setVisibility(View.VISIBLE);
                holder.iv_like.setVisibility(View.VISIBLE);
                holder.ll_like.setVisibility(View.VISIBLE);

                if (mCommentVoList != null && mCommentVoList.size() > 0) {
                    // tv_line separates likes from comments, so it is shown only when both exist.
                    holder.tv_line.setVisibility(View.VISIBLE);
                    holder.lv_com.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_line.setVisibility(View.GONE);
                    holder.lv_com.setVisibility(View.GONE);
                }
            } else {
                holder.ll_like.setVisibility(View.GONE);
                holder.iv_like.setVisibility(View.GONE);
                holder.tv_like.setVisibility(View.GONE);
                holder.tv_line.setVisibility(View.GONE);

                if (mCommentVoList != null && mCommentVoList.size() > 0) {
                    holder.lv_com.setVisibility(View.VISIBLE);
                } else {
                    holder.lv_com.setVisibility(View.GONE);
                }
            }

            //显示点赞状态
            if (flag_good) {
                holder.iv_good.setVisibility(View.VISIBLE);
                holder.iv_good_no.setVisibility(View.GONE);
            } else {
                holder.iv_good.setVisibility(View.GONE);
                holder.iv_good_no.setVisibility(View.VISIBLE);
            }

            //显示头像和昵称
            name = mUserBean.getFullname();
            // The name falls back from nickname (unless ifSelf) to full name, then to the numeric
            // user id if the result is null or contains "null".
            if (!ifSelf && !TextUtils.isEmpty(mUserBean.getNickname())) {
                name = mUserBean.getNickname();
            }
            if (name == null || name.contains("null")) {
                name = mUserBean.getUserid() + "";
            }
            // In home mode the home name prefixes the person name, e.g. "Home·Li".
            if (mHomeBean != null && !TextUtils.isEmpty(mHomeBean.getHomename())) {
                holder.tv_name.setText(mHomeBean.getHomename() + "·" + name);
            } else {
                holder.tv_name.setText(name);
            }

            if (TextUtils.isEmpty(mTrack.getContent())) {
                holder.tv_msg.setVisibility(View.GONE);
            } else {
                holder.tv_msg.setVisibility(View.VISIBLE);
                holder.tv_msg.setText(mTrack.getContent());
            }

            String mAdddateId = mTrack.getAdddate();
            // Time text is only set when the add date is non-empty.
            if (!TextUtils.isEmpty(mAdddateId)) {
                holder.tv_time.setText(TimeHelper.getTheTime(mAdddateId));
            }
            holder.tv_address.setText(mTrack.getLocation());

            //显示图片
            String path;
            // Clears the old picture so a recycled row does not show the previous avatar while the
            // new one loads.
            holder.cv_img.setImageDrawable(null);
            // Home mode with a home bean uses the home image and records homeId; otherwise the
            // user head image is used.
            if (TextUtils.equals(ifHome, "1") && mHomeBean != null) {
                path = mHomeBean.getHomeimgUrl();
                homeId = mHomeBean.getHomeid() + "";
            } else {
                path = mUserBean.getHeadimg();
            }
            showImage(holder.cv_img, path);

            // tv_all carries both its position and, under the key R.id.tv_all, its holder, so the
            // shared toggle listener can act on the correct row.
            holder.tv_all.setTag(position);
            holder.tv_all.setTag(R.id.tv_all, holder);
            holder.tv_msg.setTag(position);

            holder.iv_comment.setTag(trackId);
            holder.iv_good_no.setTag(trackId);
            holder.tv_del.setTag(trackId);
            // Packs author and home id as "userId:homeId", e.g. "42:7", split again by the title
            // listener.
            holder.ll_title.setTag(userId + ":" + homeId);

            //全文
            if (!TextUtils.isEmpty(mTrack.getContent())) {
                // Estimates display rows as total text length divided by availableTextWidth,
                // rounded up. A length of 1000 against 870 gives 1 with remainder 130, so 2 rows.
                int lines = LocalTextUtils.getTextViewLines(mTrack.getContent());
                int showLine = LocalTextUtils.getTextViewLength(holder.tv_msg, mTrack.getContent())
                        / availableTextWidth;
                int mores = LocalTextUtils.getTextViewLength(holder.tv_msg, mTrack.getContent())
                        % availableTextWidth;
                if (mores != 0) {
                    ++showLine;
                }
                // The toggle appears when either the estimated rows or the line count from
                // getTextViewLines exceeds five.
                if (showLine <= 5 && lines <= 5) {
                    holder.tv_all.setVisibility(View.GONE);
                } else {
                    holder.tv_all.setVisibility(View.VISIBLE);
                    // Restores the saved state for this position; expanded rows use 1024 max lines
                    // as an effectively unlimited height.
                    int state = mTextStateList.get(position, STATE_COLLAPSED);
                    if (state == STATE_COLLAPSED) {
                        holder.tv_all.setText("全文");
                        holder.tv_msg.setMaxLines(5);
                        holder.tv_msg.setEllipsize(TextUtils.TruncateAt.END);
                    } else {
                        holder.tv_msg.setMaxLines(1024);
                        holder.tv_all.setText("收起");
                    }
                    holder.tv_all.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Position and holder are read from the clicked view's tags, the state
                            // is flipped, and the new state is stored so it survives recycling.
                            mPosition = Integer.parseInt(v.getTag().toString());
                            int state = mTextStateList.get(mPosition, STATE_COLLAPSED);
                            ViewHolder viewHolder = (ViewHolder) v.getTag(R.id.tv_all);
                            if (state == STATE_COLLAPSED) {
                                viewHolder.tv_msg.setMaxLines(1024);
                                viewHolder.tv_all.setText("收起");
                                mTextStateList.put(mPosition, STATE_EXPANDED);

                            } else {
                                viewHolder.tv_all.setText("全文");
                                viewHolder.tv_msg.setMaxLines(5);
                                mTextStateList.put(mPosition, STATE_COLLAPSED);
                            }
                        }
                    });
                }
            } else {
                holder.tv_all.setVisibility(View.GONE);
            }

            //长按收藏
            holder.tv_msg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The gray background marks the pressed text and gTextView remembers it so the
                    // popup's dismiss listener can restore white.
                    v.setBackgroundColor(Color.GRAY);
                    gTextView = v;

                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    // The popup anchor is the horizontal center of the text view at its top edge
                    // on screen.
                    int x = location[0] + v.getWidth() / 2;
                    int y = location[1];
                    // The track is looked up by the position tag, so the popup acts on the entry
                    // that was pressed.
                    mPosition = Integer.parseInt(v.getTag().toString());
                    DynamicInfo.TracksBean tracksBean = mTracks.get(mPosition);
                    showPopupWindow(holder.tv_msg, tracksBean, x, y);
                    // Returning true consumes the long press so no ordinary click follows it.
                    return true;
                }
            });

            holder.iv_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The track id is reread from the tag set at bind time and handed to the
                    // activity with the position.
                    trackId = v.getTag().toString();
                    // 评论
                    clickComment(position, trackId);
                }
            });
            // Only the not-yet-liked view gets a listener, so tapping iv_good does nothing here.
            holder.iv_good_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackId = v.getTag().toString();
                    // 点赞
                    clickThumb(position, trackId);
                }
            });

            //删除动态
            if (ifSelf && TextUtils.equals(mUserId, userId)) {
                holder.tv_del.setVisibility(View.VISIBLE);
                holder.tv_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackId = v.getTag().toString();
                        deleteDynamic(position, trackId);
                    }
                });
            } else {
                holder.tv_del.setVisibility(View.GONE);
            }


            if (flag_click) {
                //个人信息
                holder.ll_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "42:7" splits into userId "42" and homeId "7"; homeId is replaced only
                        // when a home bean exists and a second part is present.
                        String[] s = v.getTag().toString().split(":");
                        if (s.length > 0) {
                            userId = s[0];
                        }
                        if (mHomeBean != null && s.length > 1) {
                            homeId = s[1];
                        }
                        toSelfDyc(userId, homeId);
                    }
                });
            }

            //显示图片
            String[] images = (String[]) holder.layout_nine_grid.getTag();
            // The grid's tag holds the image array it last showed, so rebinding the same track
            // skips redrawing it. No attachments gives a null array, and the grid is then refilled
            // each time.
            if (images == null || !Arrays.equals(images, getImages(mAttachmentVoList))) {
                // 该方法中包含数据的赋值和重画
                holder.layout_nine_grid.setIsShowAll(false);
                holder.layout_nine_grid.setUrlList(getImageUrls(mAttachmentVoList), userId);
                holder.layout_nine_grid.setTag(getImages(mAttachmentVoList));
            }

            //评论列表
            mTrack.setPosstion(position);
            dynamicCommentAdapter = new DynamicCommentAdapter(mContext, mTrack, ifHome);
            holder.lv_com.setAdapter(dynamicCommentAdapter);
        }

        return convertView;
    }

    /**
     * 跳转
     *
     * @param homeId 家庭id
     * @param userId 用户id
     */
    private void toSelfDyc(String userId, String homeId) {
        // Mode "0" opens SelfMsgActivity for the viewer and ActivityFriendInfo with a userInfoid
        // extra for others. Other modes open FamilyFriendMsgActivity with IF_SEARCH "2" and the
        // home id.
        if (TextUtils.equals(ifHome, "0")) {
            if (TextUtils.equals(mUserId, userId)) {
                ActivityUtils.startActivity(mContext, SelfMsgActivity.class);
            } else {
                Intent intent = new Intent(mContext, ActivityFriendInfo.class);
                intent.putExtra("userInfoid", userId);
                mContext.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(mContext, FamilyFriendMsgActivity.class);
            intent.putExtra(Constants.IF_SEARCH, "2");
            intent.putExtra(Constants.FRIEND_HOMEID, homeId);
            mContext.startActivity(intent);
        }
    }

    //评论
    private void clickComment(int position, String trackId) {
        // Comment handling lives in the host activity, which receives both row position and track
        // id.
        mContext.showComments(position, trackId);
    }

    //删除动态
    private void deleteDynamic(final int position, final String trackId) {
        // The sheet has one other button, so any onOtherButtonClick means delete. Cancel, outside
        // touch and dismissal do nothing.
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
                        mContext.deleteDynamic(position, trackId);
                    }
                }).show();
    }

    //点赞
    private void clickThumb(int position, String trackId) {
        // The like request and any row update are left to the host activity.
        mContext.sendThumb(position, trackId);
    }


    private void showImage(final ImageView view, final String path) {
        // The Glide target of an earlier load is kept in the view tag under R.id.cv_img and
        // cleared first, so a late result for a previous entry cannot land on this reused view.
        Object previous = view.getTag(R.id.cv_img);
        if (previous instanceof SimpleTarget) {
            Glide.clear((SimpleTarget<?>) previous);
        }
        if (!TextUtils.isEmpty(path)) {
            String newPath = path;
            // Thumbnail suffixes are swapped for the plain file, e.g. "a_200x200.jpg" becomes
            // "a.jpg".
            if (path.contains("_200x200.jpg")) {
                newPath = path.replace("_200x200.jpg", ".jpg");
            } else if (path.contains("_360x200.jpg")) {
                newPath = path.replace("_360x200.jpg", ".jpg");
            }

            try {
                view.setTag(R.id.cv_img, Glide.with(mContext)
                        .load(newPath)
                        .asBitmap()
                        .placeholder(R.mipmap.defult_img)
                        .error(R.mipmap.defult_img)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                view.setImageBitmap(resource);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                // On failure the original, unmodified path is loaded through
                                // GlideUtils as a fallback.
                                GlideUtils.getNormalWithCache(mContext, path, view);
                                super.onLoadFailed(e, errorDrawable);
                            }
                        }));
            } catch (Exception e) {
                // Errors while building the request are only logged, leaving the view cleared.
                SDLog.i(e.getMessage());
            }

        }
    }

    /**
     * Every path is given the "_compress.jpg" suffix, e.g. "p/a.jpg" becomes "p/a_compress.jpg".
     * The first null entry ends the list early.
     */
    public List<String> getImageUrls(List<DynamicAttachListBean> mAttachmentVoList) {
        List<String> list = new ArrayList<>();
        if (mAttachmentVoList != null && mAttachmentVoList.size() != 0) {
            String imagePath;
            for (DynamicAttachListBean attachmentVoListBean : mAttachmentVoList) {
                if (attachmentVoListBean != null) {
                    imagePath = attachmentVoListBean.getPath();

                    if (!imagePath.contains("_compress.jpg")) {
                        imagePath = imagePath.replace(".jpg", "_compress.jpg");
                    }
                    list.add(imagePath);
                } else {
                    return list;
                }
            }
        }
        return list;
    }

    //图片数组
    public String[] getImages(List<DynamicAttachListBean> mAttachmentVoList) {
        String[] images = null;
        if (mAttachmentVoList != null && mAttachmentVoList.size() != 0) {
            images = new String[mAttachmentVoList.size()];
            String imagePath;
            for (int i = 0; i < mAttachmentVoList.size(); i++) {
                if (mAttachmentVoList.get(i) != null) {
                    imagePath = mAttachmentVoList.get(i).getPath();
                    if (!imagePath.contains("_360x200.jpg")) {
                        imagePath = imagePath.replace(".jpg", "_360x200.jpg");
                    }
                    images[i] = imagePath;
                } else {
                    break;
                }
            }
        }
        return images;
    }

    /**
     * Posts a JSON body with the viewer id, text, publisher id and type "1", with the stored
     * cookie in a header. An errCode of "0000" counts as success, and the popup is dismissed on
     * success, bad JSON and network error alike.
     */
    private void hideWord(final String msg, final String pUserId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", mUserId);
        params.put("content", msg);
        params.put("publisher", pUserId);
        params.put("type", "1");
        JSONObject jsonObject = new JSONObject(params);

        OkHttpUtils.post("https://www.im-service.example/api/10011021")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            popupWindow.dismiss();
                            JSONObject json = new JSONObject(s);
                            String errCode = json.getString("errCode");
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

    private void showPopupWindow(View view, final DynamicInfo.TracksBean tracksBean, int x, int y) {
        // Inflates a copy and save menu bound to the pressed track, then shows it centered above
        // the anchor point.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dyc_pop_window, null);

        TextView tv_copy = (TextView)contentView.findViewById(R.id.tv_copy);
        TextView tv_save = (TextView)contentView.findViewById(R.id.tv_save);
        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the track text to the clipboard, then closes the popup.
                cm.setText(tracksBean.getContent());
                popupWindow.dismiss();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWord(tracksBean.getContent(), tracksBean.getUserid() + "");
            }
        });

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Measuring with unspecified specs gives the popup's natural size before it is shown,
        // which the placement needs.
        popupWindow.getContentView().measure(0, 0);
        // A background drawable is set so the popup can be dismissed by an outside touch.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        int popHeight = popupWindow.getContentView().getMeasuredHeight();
        int popWidth = popupWindow.getContentView().getMeasuredWidth();

        popupWindow.setTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        // Centers the popup on x and puts its bottom 5px above y. With x 540, width 200, y 800 and
        // height 100, its top-left is at 440, 695.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x - popWidth / 2, y - popHeight - 5);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the white background removed by the long press.
                gTextView.setBackgroundColor(Color.WHITE);
            }
        });
    }

    /**
     * Per-row cache of child views, stored as the row's tag and reused when the row is recycled.
     */
    class ViewHolder {
        LinearLayout ll_title, ll_like;
        ImageView cv_img;
        TextView iv_good, iv_good_no, iv_comment, tv_name, tv_time,
                tv_del, tv_address, tv_all, tv_like, tv_line;
        EmojiTextView tv_msg;
        NineGridTestLayout layout_nine_grid;
        MyListView lv_com;
        ImageView iv_like;
    }
}
