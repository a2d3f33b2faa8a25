/*
 * Feeds a ListView of activity posts from a shared list of track beans, binding each row's author,
 * text, like summary, thumb state, avatar, image grid and nested comment list in getView.
 * Rendering depends on the ifHome mode: "0" shows only likes from the current user or known
 * contacts, and any other value prefixes names with their home name and opens the home page on
 * header taps. Per-position expand or collapse state for long text lives in mTextStateList, so it
 * survives view recycling. Comment and thumb taps go to the owning fragment. Long-pressing the
 * text opens a popup that copies it or posts it to the server through hideWord.
 */
package com.pritelix.im.adapter;

import android.app.Activity;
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
import com.pritelix.im.activity.FamilyFriendMsgActivity;
import com.pritelix.im.activity.R;
import com.pritelix.im.activity.SelfMsgActivity;
import com.pritelix.im.bean.DynamicAttachListBean;
import com.pritelix.im.bean.DynamicCommentVoListBean;
import com.pritelix.im.bean.DynamicInfo;
import com.pritelix.im.bean.DynamicLikeVoVOListBean;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.fragment.AllDynamicFragment;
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
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reuses one inflated row per recycled view through ViewHolder, and writes to several fields
 * during getView that listeners read later.
 */
public class AllDynamicAdapter extends BaseAdapter {
    /**
     * Holder of the row most recently bound; getView replaces it on every call, so it refers to
     * the last row bound, not to any fixed row.
     */
    private ViewHolder holder;
    private Activity mContext;
    private PopupWindow popupWindow;
    /**
     * Backing data for the list; getInstance swaps the reference rather than copying.
     */
    private List<DynamicInfo.TracksBean> mTracks;
    /**
     * Scratch copies of the current row's lists, overwritten on every getView call.
     */
    private List<DynamicCommentVoListBean> mCommentVoList;
    private List<DynamicLikeVoVOListBean> mLikeVoVOList;
    private List<DynamicAttachListBean> mAttachmentVoList;
    private AllDynamicCommentAdapter dynamicCommentAdapter;
    private DynamicInfo.TracksBean.UserBean mUserBean;
    /**
     * Session cookie read once in the constructor; hideWord sends it as a request header.
     */
    private String cookie;
    /**
     * Id of the signed-in user, compared against like and author ids to choose nickname or full
     * name and to set the thumb state.
     */
    private String mUserId;
    private AllDynamicFragment mFragment;
    /**
     * The track and id being bound; listeners overwrite trackId from their view tags before use.
     */
    private DynamicInfo.TracksBean mTrack;
    private String trackId;
    /**
     * Position last taken from a view tag by the expand or long-press handlers.
     */
    private int mPosition;
    private int width;
    private String userId;
    private String homeId;
    /**
     * Markers stored per position in mTextStateList; any position not stored there reads as
     * collapsed.
     */
    private final int STATE_COLLAPSED = 4;
    private final int STATE_EXPANDED = 5;
    /**
     * Maps list position to STATE_COLLAPSED or STATE_EXPANDED so a row keeps its expanded state
     * when scrolled away and rebound.
     */
    private SparseArray<Integer> mTextStateList;
    /**
     * Pixel width assumed for post text, used to estimate how many lines the text wraps to.
     */
    private int availableTextWidth;
    /**
     * Display mode; "1" uses home data for names and avatars, "0" limits likes to self and
     * contacts.
     */
    private String ifHome;
    private DynamicInfo.TracksBean.HomeBean mHomeBean;
    /**
     * True when the current user's id appears among the counted likers of the row being bound.
     */
    private boolean flag_good;

    /**
     * Reads screen width and the stored cookie at construction, so a later change to either needs
     * a new adapter.
     */
    public AllDynamicAdapter(AllDynamicFragment fragment, List<DynamicInfo.TracksBean> tracks, String userId, String ifHome, Activity activity) {
        mFragment = fragment;
        mContext = activity;
        this.mTracks = tracks;
        this.mUserId = userId;
        this.ifHome = ifHome;
        mTextStateList = new SparseArray<>();
        width = ScreenUtil.screenWidth;
        // Screen width minus 70 dp in pixels; for example, a 1080 px screen where the conversion
        // gives 210 px leaves 870 px.
        availableTextWidth = width - DisplayUtils.$dp2px(70f);
        cookie = PrefUtils.getString(mContext, "COOKIE", "");
    }

    //刷新
    public void getInstance(List<DynamicInfo.TracksBean> tracks) {
        this.mTracks = tracks;
    }

    /**
     * Same swap as above, also changing the display mode used by later getView calls.
     */
    public void getInstance(List<DynamicInfo.TracksBean> tracks, String ifHome) {
        this.mTracks = tracks;
        this.ifHome = ifHome;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows until data arrives.
        return mTracks != null ? mTracks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mTracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates and caches child views only for a new row; recycled rows reuse the holder
        // stored in their tag.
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
        // Resets state a recycled row may carry: the gray long-press highlight and the divider and
        // comment list visibility.
        holder.tv_msg.setBackgroundColor(Color.WHITE);
        holder.tv_line.setVisibility(View.GONE);
        holder.lv_com.setVisibility(View.GONE);
        mTrack = mTracks.get(position);
        trackId = mTrack.getTrackid() + "";
        mUserBean = mTrack.getUser();
        // Home data is read only in mode "1"; in any other mode mHomeBean keeps whatever value an
        // earlier bind left there.
        if (TextUtils.equals(ifHome, "1")) {
            mHomeBean = mTrack.getHome();
        }
        // Rows whose user is null get only the resets above and are returned otherwise unbound.
        if (mUserBean != null) {
            userId = mUserBean.getUserid() + "";
            mAttachmentVoList = mTrack.getAttachmentVoList();
            mCommentVoList = mTrack.getCommentVoList();
            mLikeVoVOList = mTrack.getLikeVoVOList();
            // Builds the liker text as names joined by a separator; the trailing separator is
            // removed later.
            StringBuffer sb = new StringBuffer();
            sb.setLength(0);
            flag_good = false;
            List<String> id_list = new ArrayList<>();
            // Collects distinct liker ids in id_list, so a user who liked twice appears once. In
            // mode "0", likers A (a contact, nickname Ann) and B (self, full name Bob) produce
            // "Ann、Bob、", trimmed later to "Ann、Bob".
            if (mLikeVoVOList != null)
                for (int i = 0; i < mLikeVoVOList.size(); i++) {
                    String id = mLikeVoVOList.get(i).getUserid();
                    String name = "";
                    // Nicknames are shown only for other users; the current user's entry falls
                    // back to the full name.
                    if (!TextUtils.equals(mUserId, mLikeVoVOList.get(i).getUserid())) {
                        name = mLikeVoVOList.get(i).getNickname();
                    }
                    if (TextUtils.isEmpty(name)) {
                        name = mLikeVoVOList.get(i).getFullname();
                    }
                    if (TextUtils.equals(ifHome, "0")) {
                        // Keeps only the current user or ids that ContactDao reports as a friend;
                        // names that are empty or contain the text null are counted in id_list but
                        // left out of the text.
                        if ((TextUtils.equals(mUserId, id) || ContactDao.getInstance().isMyFriend(id) != null) && !id_list.contains(id)) {
                            id_list.add(id);
                            if (!TextUtils.isEmpty(name) && !name.contains("null")) {
                                sb = sb.append(name + "、");
                            }
                        }
                    } else {
                        // Outside mode "0" every distinct liker is shown, prefixed with their home
                        // name, as in "Home·Ann、".
                        if (!id_list.contains(id)) {
                            id_list.add(id);
                            sb = sb.append(mLikeVoVOList.get(i).getHomename() + "·" + name + "、");
                        }
                    }
                }
            // The thumb-done icon shows only when the current user's id was counted; in mode "0"
            // self is always counted, so any like by self sets it.
            if (id_list.contains(mUserId)) {
                flag_good = true;
            }
            // Both checks are needed: in mode "0" ids can be counted with no names appended,
            // leaving sb empty.
            if (id_list.size() > 0 && sb.length() > 0) {
                // Drops the last separator character appended in the loop.
                String good = sb.substring(0, sb.length() - 1);
                holder.tv_like.setText(good);
                holder.tv_like.setVisibility(View.VISIBLE);
                holder.iv_like.setVisibility(View.VISIBLE);
                holder.ll_like.setVisibility(View.VISIBLE);
                // The divider between likes and comments shows only when both are present.
                if (mCommentVoList != null && mCommentVoList.size() > 0) {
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
            // Exactly one of the two thumb views is visible; only iv_good_no gets a click
            // listener.
            if (flag_good) {
                holder.iv_good.setVisibility(View.VISIBLE);
                holder.iv_good_no.setVisibility(View.GONE);
            } else {
                holder.iv_good.setVisibility(View.GONE);
                holder.iv_good_no.setVisibility(View.VISIBLE);
            }
            String fullName = "";
            // Author name falls back from nickname (others only) to full name to the numeric user
            // id when the name is null or contains the text null.
            if (!TextUtils.equals(mUserId, mUserBean.getUserid())) {
                fullName = mUserBean.getNickname();
            }
            if (TextUtils.isEmpty(fullName)) {
                fullName = mUserBean.getFullname();
            }
            if (fullName == null || fullName.contains("null")) {
                fullName = mUserBean.getUserid() + "";
            }
            // Mode "1" prefixes the author with the home name when it is non-empty, as in
            // "Home·Ann".
            if (TextUtils.equals(ifHome, "1") && mHomeBean != null && !TextUtils.isEmpty(mHomeBean.getHomename())) {
                holder.tv_name.setText(mHomeBean.getHomename() + "·" + fullName);
            } else {
                holder.tv_name.setText(fullName);
            }
            if (TextUtils.isEmpty(mTrack.getContent())) {
                holder.tv_msg.setVisibility(View.GONE);
            } else {
                holder.tv_msg.setVisibility(View.VISIBLE);
                holder.tv_msg.setText(mTrack.getContent());
            }
            // Time is left untouched when the date is empty, so a recycled row keeps the previous
            // text.
            String time = mTrack.getAdddate();
            if (!TextUtils.isEmpty(time)) {
                holder.tv_time.setText(TimeHelper.getTheTime(time));
            }
            holder.tv_address.setText(mTrack.getLocation());
            //加载头像
            String path;
            // Mode "1" shows the home image and records homeId for the header tap; otherwise the
            // user's head image is used.
            if (TextUtils.equals(ifHome, "1") && mHomeBean != null) {
                path = mHomeBean.getHomeimgUrl();
                homeId = mHomeBean.getHomeid() + "";
            } else {
                path = mUserBean.getHeadimg();
            }
            // The image view's tag holds the path it is showing, so an unchanged path skips a
            // reload and a changed one clears the old bitmap first.
            String newPath = (String) holder.cv_img.getTag();
            if (newPath == null || !TextUtils.equals(path, newPath)) {
                holder.cv_img.setImageDrawable(null);
                holder.cv_img.setTag(path);
                showImage(holder.cv_img, path);
            }
            // Listeners read position, holder and ids from tags rather than from fields, so they
            // act on the row they were attached to.
            holder.tv_all.setTag(position);
            holder.tv_all.setTag(R.id.tv_all, holder);
            holder.tv_msg.setTag(position);
            holder.iv_comment.setTag(trackId);
            holder.iv_good_no.setTag(trackId);
            holder.tv_del.setTag(trackId);
            // Packs user id and home id as "user:home"; the header listener splits on the colon.
            holder.ll_title.setTag(userId + ":" + homeId);
            //展开全文
            if (!TextUtils.isEmpty(mTrack.getContent())) {
                // Estimates wrapped lines by dividing the measured text width by the available
                // width and rounding up: 2000 px over 870 px gives 2 remainder 260, so 3 lines.
                // The fold control appears when either this or the explicit line count exceeds 5.
                int lines = LocalTextUtils.getTextViewLines(mTrack.getContent());
                int showLine = LocalTextUtils.getTextViewLength(holder.tv_msg, mTrack.getContent()) / availableTextWidth;
                int mores = LocalTextUtils.getTextViewLength(holder.tv_msg, mTrack.getContent()) % availableTextWidth;
                if (mores != 0)
                    showLine = showLine + 1;
                if (showLine > 5 || lines > 5) {
                    holder.tv_all.setVisibility(View.VISIBLE);
                    // Positions never toggled default to collapsed at 5 lines with an end
                    // ellipsis; expanded uses 1024 as an effectively unlimited line count.
                    int state = mTextStateList.get(position, STATE_COLLAPSED);
                    if (state == STATE_COLLAPSED) {
                        holder.tv_msg.setMaxLines(5);
                        holder.tv_all.setText("全文");
                        holder.tv_msg.setEllipsize(TextUtils.TruncateAt.END);
                    } else {
                        holder.tv_msg.setMaxLines(1024);
                        holder.tv_all.setText("收起");
                    }
                    // The position and holder come from the tag, so the toggle flips this row's
                    // saved state and text view.
                    holder.tv_all.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
                } else {
                    holder.tv_all.setVisibility(View.GONE);
                }
            } else {
                holder.tv_all.setVisibility(View.GONE);
            }
            //长按保存文字
            holder.tv_msg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    v.setBackgroundColor(Color.GRAY);
                    gTextView = v;
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    int x = location[0] + v.getWidth() / 2;
                    int y = location[1];
                    // The post is looked up by the position tag, so copy and save act on this
                    // row's content.
                    mPosition = Integer.parseInt(v.getTag().toString());
                    DynamicInfo.TracksBean tracksBean = mTracks.get(mPosition);
                    showPopupWindow(holder.tv_msg, tracksBean, x, y);
                    return true;
                }
            });
            //评论
            holder.iv_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The track id comes from the tag set during binding; the fragment receives
                    // both it and the position.
                    trackId = v.getTag().toString();
                    clickComment(position, trackId);
                }
            });
            //点赞
            holder.iv_good_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackId = v.getTag().toString();
                    clickThumb(position, trackId);
                }
            });
            //头像跳转
            holder.ll_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Splits the "user:home" tag; the home id is taken only when mHomeBean is set,
                    // otherwise the homeId field keeps its value.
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
            //图片加载
            String[] images = (String[]) holder.layout_nine_grid.getTag();
            if (images == null || !Arrays.equals(images, getImages(mAttachmentVoList))) {
                holder.layout_nine_grid.setIsShowAll(false);
                // Grid gets the compressed URLs, while the tag compared on the next bind holds the
                // 360x200 variants.
                holder.layout_nine_grid.setUrlList(getImageUrls(mAttachmentVoList), userId);
                holder.layout_nine_grid.setTag(getImages(mAttachmentVoList));
            }
            //评论加载
            mTrack.setPosstion(position);
            // A fresh comment adapter is built on every bind, so comment rows are always rebuilt
            // from this track.
            dynamicCommentAdapter = new AllDynamicCommentAdapter(mFragment, mTrack, ifHome);
            holder.lv_com.setAdapter(dynamicCommentAdapter);
        }
        return convertView;
    }

    /**
     * Mode "0" opens the self page for the current user or the friend page with the user id; any
     * other mode opens the family page with the home id and search flag "2".
     */
    private void toSelfDyc(String userId, String homeId) {
        if (TextUtils.equals(ifHome, "0")) {  //加载好友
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

    /**
     * Comment and thumb taps only forward position and track id to the fragment, which performs
     * the action.
     */
    private void clickComment(int position, String trackId) {
        mFragment.showComments(position, trackId);
    }

    private void clickThumb(int position, String trackId) {
        mFragment.sendThumb(position, trackId);
    }

    /**
     * Loads the compressed variant of a .jpg path, so a.jpg becomes a_compress.jpg, while paths
     * already containing the suffix load as given; empty paths do nothing.
     */
    private void showImage(final ImageView view, final String path) {
        if (!TextUtils.isEmpty(path)) {
            String path2;
            if (!path.contains("_compress.jpg")) {
                path2 = path.replace(".jpg", "_compress.jpg");
            } else {
                path2 = path;
            }
            try {
                Glide.with(mContext).load(path2).asBitmap()
                        .placeholder(R.mipmap.defult_img).error(R.mipmap.defult_img)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // Ignores a bitmap that arrives after the view was rebound to
                                // another path, since the tag holds the current path.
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
                SDLog.i(e.getMessage());
            }
        }
    }


    /**
     * 获取图片的路径集合
     */
    public List<String> getImageUrls(List<DynamicAttachListBean> mAttachmentVoList) {
        List<String> list = new ArrayList<>();
        if (mAttachmentVoList == null || mAttachmentVoList.size() == 0) {
            return list;
        }
        for (DynamicAttachListBean attachmentVoListBean : mAttachmentVoList) {
            if (attachmentVoListBean != null) {
                String imagePath = attachmentVoListBean.getPath();
                if (!imagePath.contains("_compress.jpg")) {
                    imagePath = imagePath.replace(".jpg", "_compress.jpg");
                }
                //所有图片
                list.add(imagePath);
            } else {
                return list;
            }
        }
        return list;
    }

    /**
     * 获取图片的路径集合
     */
    public String[] getImages(List<DynamicAttachListBean> mAttachmentVoList) {
        String[] images = null;
        if (mAttachmentVoList == null || mAttachmentVoList.size() == 0) {
            return null;
        }
        images = new String[mAttachmentVoList.size()];
        for (int i = 0; i < mAttachmentVoList.size(); i++) {
            if (mAttachmentVoList.get(i) != null) {
                String imagePath = mAttachmentVoList.get(i).getPath();
                if (!imagePath.contains("_360x200.jpg")) {
                    imagePath = imagePath.replace(".jpg", "_360x200.jpg");
                }
                images[i] = imagePath;
            } else {
                return images;
            }
        }
        return images;
    }

    /**
     * Child views of one row, cached in the row's tag to avoid repeated findViewById calls.
     */
    class ViewHolder {
        LinearLayout ll_title;
        ImageView cv_img;
        NineGridTestLayout layout_nine_grid;
        EmojiTextView tv_msg;
        TextView tv_like, tv_line, tv_name, tv_del, tv_time, tv_address, tv_all, iv_good, iv_good_no, iv_comment;
        LinearLayout ll_like;
        ImageView iv_like;
        MyListView lv_com;
    }

    /**
     * Text view pressed last; the popup dismiss handler resets its background.
     */
    private View gTextView;

    /**
     * Posts the text to the server together with its publisher and the current user, with the
     * stored cookie as the session. The popup is dismissed on success, parse errors and request
     * failures, and the result is shown as a toast.
     */
    private void hideWord(final String msg, String pUserId) {
        // Request body sends the current user, the text, its publisher and type "1" as a JSON
        // object.
        Map<String, String> params = new HashMap<>();
        params.put("userId", mUserId);
        params.put("content", msg);
        params.put("publisher", pUserId);
        params.put("type", "1");
        final JSONObject jsonObject = new JSONObject(params);
        // Tagged with this adapter so OkHttpUtils can cancel it by tag; the cookie value is
        // appended to a fixed cookie name.
        OkHttpUtils.post("https://www.app.example/api/10011021").tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            // Dismisses the popup before parsing, so it closes even when parsing
                            // then fails.
                            popupWindow.dismiss();
                            JSONObject jsonObject = new JSONObject(s);
                            String errCode = jsonObject.getString("errCode");
                            // Only errCode "0000" counts as success; any other code or a missing
                            // field shows the failure toast.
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
     * Builds a copy and save popup for one post and places it centered horizontally above the
     * point (x, y).
     */
    private void showPopupWindow(View view, final DynamicInfo.TracksBean tracksBean, int x, int y) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dyc_pop_window, null);
        TextView tv_copy = (TextView) contentView.findViewById(R.id.tv_copy);
        TextView tv_save = (TextView) contentView.findViewById(R.id.tv_save);
        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the post content to the clipboard through the older text-only
                // ClipboardManager API.
                cm.setText(tracksBean.getContent());
                popupWindow.dismiss();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save passes content and publisher id to hideWord, which closes the popup when
                // the request finishes.
                hideWord(tracksBean.getContent(), tracksBean.getUserid() + "");
            }
        });
        // Replaces the previous popupWindow, so dismiss calls in callbacks act on the popup opened
        // most recently.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //得到弹出框的宽度和高度
        popupWindow.getContentView().measure(0, 0);
        // A background drawable is set so outside touches can dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int popHeight = popupWindow.getContentView().getMeasuredHeight();
        int popWidth = popupWindow.getContentView().getMeasuredWidth();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        //显示在一个view的上方
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x - popWidth / 2, y - popHeight - 5);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the white background that the long-press handler turned gray.
                gTextView.setBackgroundColor(Color.WHITE);
            }
        });
    }

}
