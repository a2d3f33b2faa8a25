/*
 * Binds a list of chat messages to row layouts, choosing the layout by the message's numeric type
 * and whether it was sent or received. getItemViewType turns type 1 to 6 and NOTIFY, plus isSend,
 * into a layout resource id. convertView then fills the row: first the time header, then (for
 * non-NOTIFY rows) avatar and name, the resend dialog and the status views, and last a setter for
 * that type. Upload progress is kept per message key in a map that callers write through
 * putProgress and that is read when a sending image row is bound. Clicks and long presses are
 * passed to the OnChatItemListener given in the constructor or the setter.
 */
package com.pritelix.im.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pritelix.im.activity.ActivityFriendInfo;
import com.pritelix.im.activity.ImagePagerActivity;
import com.pritelix.im.activity.LocalMapActivity;
import com.pritelix.im.activity.R;
import com.pritelix.im.activity.ShowVideoActivity;
import com.pritelix.im.adapter.custome.SundayBaseAdapter;
import com.pritelix.im.adapter.custome.SundayViewHolder;
import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.FCMessage;
import com.pritelix.im.bean.FamilyMemberBean;
import com.pritelix.im.bean.FamilyMessageBean;
import com.pritelix.im.bean.chat.FamilyFriends;
import com.pritelix.im.bean.chat.Location;
import com.pritelix.im.bean.chat.VideoBean;
import com.pritelix.im.db.FamilyMessageDao;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.db.dao.FamilyFriendsDao;
import com.pritelix.im.manager.PushManager;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.GsonUtils;
import com.pritelix.im.utils.ImageUtils;
import com.pritelix.im.utils.MediaManager;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.pritelix.im.utils.TimeHelper;
import com.pritelix.im.widget.chat.BubbleImageView;
import com.vanniktech.emoji.EmojiTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatAdapters extends SundayBaseAdapter<FCMessage> {

    /**
     * Every view-type constant from here down to SYSTEM_NOTIFY is a layout resource id, so
     * getItemViewType's result is also the layout the row uses. The constants come in sent and
     * received pairs for each message type.
     */
    public static final int TXT_RECEIV = R.layout.item_text_receive;
    public static final int TXT_SEND = R.layout.item_text_send;
    public static final int IMAGE_RECEIVED = R.layout.item_image_receive;
    public static final int IMAGE_SEND = R.layout.item_image_send;
    public static final int AUDIO_RECEIVED = R.layout.item_audio_receive;
    public static final int AUDIO_SEND = R.layout.item_audio_send;
    public static final int VIDEO_RECEIVED = R.layout.item_video_receive;
    public static final int VIDEO_SEND = R.layout.item_video_send;
    public static final int LOCATION_RECEIVED = R.layout.activity_chat_loca_from_item;
    public static final int LOCATION_SEND = R.layout.activity_chat_loca_to_item;
    public static final int CARD_SEND = R.layout.activity_chat_card_to_item;
    public static final int CARD_RECEIVED = R.layout.activity_chat_card_from_item;
    public static final int SYSTEM_NOTIFY = R.layout.item_notification;
    /**
     * NOTIFY is a message type value, not a layout id. Rows of this type skip the avatar, resend
     * and status handling in convertView.
     */
    public static final int NOTIFY = 10;


    private final Context context;
    /**
     * Same list handed to the base adapter; rows are read back through getData(), so changes to
     * this list show up in the adapter.
     */
    private final List<FCMessage> datas;
    /**
     * Reassigned on every setImgMsg call, so it points at the image view of whichever image row
     * was bound last.
     */
    private BubbleImageView bivpic;
    private OnChatItemListener listener;
    /**
     * Upload progress per message key. putProgress writes it and updateMsgProgress reads it; a
     * later put for the same key replaces the old value.
     */
    private Map<String, Float> mProgress = new HashMap<>();

    /**
     * Callbacks for presses on a row's avatar and content. The adapter only forwards the message;
     * the host decides what to do.
     */
    public interface OnChatItemListener {
        void onVatorLongClickListener(FCMessage fcMessage, int position);

        void onAvatorClickListener(FCMessage fcMessage, int position);

        void onContentLongClickListener(FCMessage fcMessage, int position);
    }

    /**
     * The context is later cast to Activity for Glide, transitions and MediaManager, so it must be
     * an Activity.
     */
    public ChatAdapters(Context context, List<FCMessage> datas, OnChatItemListener listener) {
        super(context, datas);
        this.context = context;
        this.datas = datas;
        this.listener = listener;
    }

    /**
     * The time header is set for every row, NOTIFY included. Card rows (type 6) get no resend
     * listener on ivError. Types outside 1 to 6 and NOTIFY get only the time and header work and
     * no content setter.
     */
    @Override
    public void convertView(SundayViewHolder holder, final FCMessage fcMessage, int position) {
        setItemTime(holder, fcMessage, position);
        if (fcMessage.getType() != NOTIFY) {
            setHeaderAndName(holder, fcMessage, position);
            setHeaderName(holder, fcMessage, position);
            if (fcMessage.getType() != 6) {
                // A tap on the error icon opens a confirm dialog. Its positive button hands this
                // same message to PushManager's sendFCMessage; both buttons dismiss the dialog.
                holder.getView(R.id.ivError).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("确定重发?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PushManager.getInstance(context).sendFCMessage(fcMessage);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                });
            }
            // Shows or hides the error and progress views according to the message's send status.
            updateViewStatus(holder, fcMessage, position);
            checkIsRecent(holder, fcMessage);
        }
        if (fcMessage.getType() == 1) {
            setTxtMsg(holder, fcMessage);
        } else if (fcMessage.getType() == 2) {
            setImgMsg(holder, fcMessage);
        } else if (fcMessage.getType() == 3) {
            setAudioMsg(holder, fcMessage);
        } else if (fcMessage.getType() == 4) {
            setVideoMsg(holder, fcMessage);
        } else if (fcMessage.getType() == 5) {
            setLocationMsg(holder, fcMessage);
        } else if (fcMessage.getType() == 6) {
            setCardMsg(holder, fcMessage);
        } else if (fcMessage.getType() == NOTIFY) {
            setNotifyTxt(holder, fcMessage);
        }
    }

    /**
     * Only logs. Outgoing messages that are still sending or have failed are written to the log,
     * and no view is touched.
     */
    private void checkIsRecent(SundayViewHolder holder, FCMessage fcMessage) {
        if (fcMessage != null && fcMessage.isSend()) {
            if (fcMessage.getStatus() == FCMessage.FCStatus.ing || fcMessage.getStatus() == FCMessage.FCStatus.fail) {
                SDLog.e("Chatadapter RecentMsg'" + fcMessage.toString());
            }
        }
    }

    private void setNotifyTxt(SundayViewHolder holder, FCMessage fcMessage) {
        // Sets text only. Whether tvTime is shown was already decided in setItemTime, and that
        // choice stays.
        holder.setText(R.id.tvTime, TimeHelper.getSundayTime(String.valueOf(fcMessage.getTime())));
        holder.setText(R.id.tvNotification, fcMessage.getContent());
    }

    /**
     * The first row always shows its time. Each later row shows it only when its time is more than
     * 120000 later than the row before. With ms times, a row at 10:02:30 after one at 10:00:00
     * gives 150000 and is shown; one at 10:01:50 gives 110000 and is hidden. Any exception from
     * parsing leaves tvTime as the recycled view had it.
     */
    private void setItemTime(SundayViewHolder holder, FCMessage fcMessage, int postion) {
        try {
            if (postion > 0) {
                // The gap is measured against the row at position - 1 in getData(), so the result
                // depends on the list being in time order.
                if ((TimeHelper.getTime(String.valueOf(fcMessage.getTime())) - TimeHelper.getTime(String.valueOf(getData().get(postion - 1).getTime()))) > (120 * 1000)) { //时间间隔超过两分钟这显示时间
                    SDLog.e("Chatadapers show time");
                    holder.setViewVisibility(R.id.tvTime, View.VISIBLE).setText(R.id.tvTime, TimeHelper.getTimeState(String.valueOf(fcMessage.getTime())));
                } else {
                    holder.setViewVisibility(R.id.tvTime, View.GONE);
                }
            } else {
                holder.setViewVisibility(R.id.tvTime, View.VISIBLE).setText(R.id.tvTime, TimeHelper.getTimeState(String.valueOf(fcMessage.getTime())));
            }
        } catch (Exception e) {
        }
    }

    /**
     * 删除消息
     */
    public void delteMsg(FCMessage messagess) {
        // Removes by equals from the shared list. The list is refreshed even when the message was
        // not in it.
        getData().remove(messagess);
        this.notifyDataSetChanged();
    }

    /**
     * 设置文本消息
     */
    private void setTxtMsg(SundayViewHolder holder, FCMessage fcMessage) {
        // The cast needs the text layouts to declare tvText as an EmojiTextView.
        EmojiTextView emoji = (EmojiTextView) holder.getView(R.id.tvText);
        emoji.setText(fcMessage.getContent());
    }


    /**
     * 设置图片消息
     */
    private void setImgMsg(SundayViewHolder holder, final FCMessage fcMessage) {
        bivpic = (BubbleImageView) holder.getView(R.id.bivPic);
        String imgurl;
        // Sent images use the content as it is. Received ones are first turned into a URL by
        // ImageUtils.getChatImgUrl.
        if (fcMessage.isSend()) {
            imgurl = fcMessage.getContent();
        } else {
            imgurl = ImageUtils.getChatImgUrl(fcMessage.getContent());
        }
        try {
            SDLog.e("fcmessageContetent: " + imgurl);
            // The same mipmap is used as placeholder and as error image. Exceptions thrown while
            // loading are logged, and the row is still bound.
            Glide.with(context).load(imgurl).asBitmap().fitCenter().placeholder(R.mipmap.abc_factor_icon).error(R.mipmap.abc_factor_icon).into((ImageView) holder.getView(R.id.bivPic));
        } catch (Exception e) {
            SDLog.i(e.getMessage());
        }
        // A tap opens the full-screen viewer, with the bubble as the shared element.
        bivpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPictureActivity(fcMessage, bivpic);
            }
        });
    }

    private void startPictureActivity(FCMessage fcMessage, View transitView) {
        // The viewer gets the raw message content as a one-element array, not the URL built in
        // setImgMsg.
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", new String[]{fcMessage.getContent()});
        // The raw content also serves as the shared-element transition name. The context must be
        // an Activity for this cast.
        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(((Activity) context), transitView, fcMessage.getContent());
        try {
            ActivityCompat.startActivity((Activity) context, intent, optionsCompat.toBundle());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // If the animated start throws IllegalArgumentException, the viewer is started again
            // without a transition.
            context.startActivity(intent);
        }
    }

    /**
     * 设置声音信息
     */
    private void setAudioMsg(SundayViewHolder holder, FCMessage fcMessage) {
        holder.setText(R.id.tvDuration, "5");
        ImageView imageview = (ImageView) holder.getView(R.id.ivAudio);
        // A new MediaManager is built on each bind, with the message, the activity, the audio icon
        // and this adapter. It then acts as the click listener for the whole audio bubble.
        MediaManager listener = new MediaManager(fcMessage, ((Activity) context), imageview, this, null, null);
        holder.getView(R.id.rlAudio).setOnClickListener(listener);
    }

    /**
     * 设置小视频
     */
    private void setVideoMsg(SundayViewHolder holder, FCMessage fcMessage) {
        // The content is parsed as VideoBean JSON. If the result is null the row is left as the
        // recycled view had it.
        final VideoBean bean = GsonUtils.parseJson(fcMessage.getContent(), VideoBean.class);
        if (bean != null) {
            // The length label is visible only when getSize() is non-null. Its text is still set
            // from String.valueOf, so a null size becomes hidden text.
            holder.setViewVisibility(R.id.txtVideoLength, bean.getSize() != null ? View.VISIBLE : View.GONE).setText(R.id.txtVideoLength, String.valueOf(bean.getSize()));
            final BubbleImageView bubbleImageView = (BubbleImageView) holder.getView(R.id.bivPic);
            holder.getView(R.id.llContent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SDLog.e("chatadapters: llContent onclick");
                }
            });
            // The thumbnail from the bean's image URL is loaded into the bubble at a 160 by 160
            // target size.
            GlideUtils.getTargetSize(((Activity) context), bean.getImgUrl(), 160, 160, bubbleImageView);
            bubbleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SDLog.e("chatadapters: BubbleImageview onclick");
                    Intent intent = new Intent(context, ShowVideoActivity.class);
                    // The whole bean is passed as the extra, so VideoBean must be Serializable or
                    // Parcelable for this putExtra to compile.
                    intent.putExtra("local_video_path", bean);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * 设置定位
     */
    private void setLocationMsg(SundayViewHolder holder, final FCMessage fcMessage) {
        // Location content is JSON parsed into Location. Any exception, such as bad JSON, is
        // swallowed and the row keeps its recycled views.
        try {
            String content = fcMessage.getContent();
            final Location location = GsonUtils.parseJson(content, Location.class);
            if (location != null) {
                holder.setText(R.id.tv_location, location.getTitle());
                if (location != null) {
                    // A tap opens the map screen, with latitude and longitude under the LAT and
                    // LOT extras.
                    holder.getView(R.id.llContent).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, LocalMapActivity.class);
                            intent.putExtra("LAT", location.getLatitude());
                            intent.putExtra("LOT", location.getLongitude());
                            context.startActivity(intent);
                        }
                    });
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 设置名片
     */
    private void setCardMsg(SundayViewHolder holder, final FCMessage fcMessage) {
        ImageView imageView = (ImageView) holder.getView(R.id.imgSelfAvator);
        // Card content is JSON for a ContactBean. If parsing returns null the avatar, names and
        // listener are left as they were.
        final ContactBean contactBean = GsonUtils.parseJson(fcMessage.getContent(), ContactBean.class);
        if (contactBean != null) {
            GlideUtils.getNormal(((Activity) context), contactBean.getHeadimg(), imageView);
            holder.setText(R.id.txtCardName, contactBean.getName());
            // The ID label is a fixed prefix followed by the numeric user id.
            holder.setText(R.id.txtCardNikName, "非特ID:" + contactBean.getUserid());
            // A tap opens the friend's profile only for positive ids. For ids of zero or less, no
            // listener is set here.
            if (contactBean.getUserid() > 0) {
                holder.getView(R.id.bubble).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityFriendInfo.jumpToActivityFriendInfo(((Activity) context), String.valueOf(contactBean.getUserid()));
                    }
                });
            }
        }
    }


    /**
     * 更新view显示
     */
    private void updateViewStatus(SundayViewHolder holder, FCMessage fcMessage, int position) {
        // Every status branch passes false to setProgressVisiable. Only the sending branch also
        // pushes the stored upload progress into the view. A status other than these three leaves
        // the views unchanged.
        if (fcMessage.getStatus() == FCMessage.FCStatus.ing) {
            setProgressVisiable(holder, fcMessage, false);
            holder.setViewVisibility(R.id.llError, View.GONE);
            updateMsgProgress(holder, fcMessage);
        } else if (fcMessage.getStatus() == FCMessage.FCStatus.fail) {
            holder.setViewVisibility(R.id.llError, View.VISIBLE);
            setProgressVisiable(holder, fcMessage, false);
        } else if (fcMessage.getStatus() == FCMessage.FCStatus.success) {
            holder.setViewVisibility(R.id.llError, View.GONE);
            setProgressVisiable(holder, fcMessage, false);
        }
    }

    /**
     * Keyed by getKey(), so messages sharing a key share one entry. The value is drawn only the
     * next time the row is bound while the message is still sending.
     */
    public void putProgress(FCMessage message, float progress) {
        mProgress.put(message.getKey(), progress);
    }

    /**
     * Returns null when no progress has been put for this key.
     */
    public Float getProgress(FCMessage message) {
        return this.mProgress.get(message.getKey());
    }

    /**
     * 跟新进度
     */
    private void updateMsgProgress(SundayViewHolder holder, FCMessage fcMessage) {
        // Only image rows show progress. The float is cut down to an int percent, so 42.7 becomes
        // 42. With no stored value the bubble keeps its current percent.
        if (fcMessage.getType() == 2) {
            BubbleImageView bivPic = (BubbleImageView) holder.getView(R.id.bivPic);
            Float progress = getProgress(fcMessage);
            if (progress != null) {
                bivPic.setPercent((int) progress.floatValue());
                SDLog.e("图片进度：" + getProgress(fcMessage) + "%");
            }
        }
    }

    /**
     * 设置进度条是否显示
     */
    private void setProgressVisiable(SundayViewHolder holder, FCMessage fcmessage, boolean isVisiable) {
        if (isVisiable) {
            // Text, location and card rows use the pbSending spinner. Image and video rows use the
            // bubble's shadow instead. Audio and NOTIFY rows are not touched.
            if (fcmessage.getType() == 1 || fcmessage.getType() == 5 || fcmessage.getType() == 6) {
                holder.setViewVisibility(R.id.pbSending, View.VISIBLE);
            } else {
                if (fcmessage.getType() == 2 || fcmessage.getType() == 4) {
                    BubbleImageView bivpic = (BubbleImageView) holder.getView(R.id.bivPic);
                    bivpic.showShadow(true);
                    if (fcmessage.getType() == 2) {
                        bivpic.setProgressVisible(true);
                    } else {
                        // Video rows swap the cpbLoading spinner with the play icon, so only one
                        // of the two is visible at a time.
                        holder.setViewVisibility(R.id.cpbLoading, View.VISIBLE).setViewVisibility(R.id.ivPlay, View.GONE);
                    }
                }
            }
        } else {
            if (fcmessage.getType() == 1 || fcmessage.getType() == 5 || fcmessage.getType() == 6) {
                holder.setViewVisibility(R.id.pbSending, View.GONE);
            } else {
                if (fcmessage.getType() == 2 || fcmessage.getType() == 4) {
                    BubbleImageView bivpic = (BubbleImageView) holder.getView(R.id.bivPic);
                    bivpic.showShadow(false);
                    if (fcmessage.getType() == 2) {
                        bivpic.setProgressVisible(false);
                    } else {
                        holder.setViewVisibility(R.id.cpbLoading, View.GONE).setViewVisibility(R.id.ivPlay, View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * 设置名称的显示
     */
    private void setHeaderName(SundayViewHolder holder, FCMessage fcMessage, int position) {

    }


    /**
     * Replaces the listener given in the constructor. The long-press and click callbacks read this
     * field when they fire, so rows bound earlier also use the new listener.
     */
    public void setOnChatItemClickListener(OnChatItemListener listener) {
        this.listener = listener;
    }

    /**
     * 设置头像及名利
     */
    private void setHeaderAndName(final SundayViewHolder holder, final FCMessage fcMessage, final int position) {

        // The user's own avatar URL from preferences, or "no" if none is stored.
        String selfUrl = PrefUtils.getString(context, Constants.USER_IMAGE, "no");
        PrefUtils.getString(context, Constants.FAMILY_IMAGE, "no");
        ImageView ivAvator = (ImageView) holder.getView(R.id.ivAvatar);
        TextView tvName = (TextView) holder.getView(R.id.tvName);
        // Returning true consumes the long press, so no click follows it.
        ivAvator.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onVatorLongClickListener(fcMessage, 0);
                }
                return true;
            }
        });
        ivAvator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAvatorClickListener(fcMessage, position);
                }
            }
        });
        setContentLongListener(holder, fcMessage, position);
        // For sent messages, action "2" or "3" shows the user's own avatar. Any other action shows
        // the family's home image from FamilyMessageDao. Exceptions, such as a null family bean,
        // are swallowed, and the name is hidden.
        if (fcMessage.isSend()) {
            if ("2".equals(fcMessage.getAction()) || "3".equals(fcMessage.getAction())) {
                try {
                    GlideUtils.getNormal(((Activity) context), ImageUtils.getCompreImgUrl(selfUrl), ivAvator);
                    tvName.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            } else {
                try {
                    FamilyMessageBean familyMessageBean = FamilyMessageDao.getInstance().queryMyFamilyMsg();
                    GlideUtils.getRoundImageView(((Activity) context), ImageUtils.getCompreImgUrl(familyMessageBean.getHomeimgUrl()), ivAvator);
                    tvName.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
        } else {
            if ("2".equals(fcMessage.getAction()) || "3".equals(fcMessage.getAction())) {
                // Received action "2" or "3": the sender is looked up as a contact by fromid. If
                // nothing is found, the avatar is left as the recycled view had it.
                ContactBean contactBean = ContactDao.getInstance().queryLocalAllData(fcMessage.getFromid());
                if (contactBean != null) {
                    // The null check is done on the converted URL, but the raw headimgUrl is what
                    // gets loaded.
                    GlideUtils.getNormal(((Activity) context), (ImageUtils.getCompreImgUrl(contactBean.getHeadimgUrl())== null) ? "" : contactBean.getHeadimgUrl(), ivAvator);
                }
                // Action "2" hides the sender name. Action "3" shows it, using the contact's real
                // name when the contact exists.
                if ("2".equals(fcMessage.getAction())) {
                    tvName.setVisibility(View.GONE);
                } else {
                    tvName.setVisibility(View.VISIBLE);
                    if (contactBean != null) {
                        tvName.setText(contactBean.getRealyName());
                    }
                }
            } else if ("6".equals(fcMessage.getAction()) || "5".equals(fcMessage.getAction())) {
                // Actions "6" and "5" look up the sending family by fromHome. The name shows as
                // homeName:fromName.
                FamilyFriends familyFriends = FamilyFriendsDao.queryLocalAllData(fcMessage.getFromHome());
                tvName.setVisibility(View.VISIBLE);
                if (familyFriends != null) {
                    GlideUtils.getNormal(((Activity) context), (ImageUtils.getCompreImgUrl(familyFriends.getHomeimgUrl())), ivAvator);
                }
                if ("7".equals(fcMessage.getAction())) {
                    tvName.setText((fcMessage.getFromName() != null) ? fcMessage.getFromName() : "");
                } else {
                    tvName.setText(fcMessage.getHomeName() + ":" + fcMessage.getFromName());
                }
            } else if ("7".equals(fcMessage.getAction())) {
                // Action "7" looks up a family member by fromid. The name comes from the message's
                // fromName, or from the member's full name when fromName is empty. Actions not
                // handled here leave the avatar and name untouched.
                FamilyMemberBean familyMemberBean = FamilyMessageDao.getInstance().queryFamilyMemberById(fcMessage.getFromid());
                if (familyMemberBean != null) {
                    GlideUtils.getNormal(((Activity) context), ImageUtils.getCompreImgUrl(familyMemberBean.getHeadimg()), ivAvator);
                }
                if (TextUtils.isEmpty(fcMessage.getFromName())) {
                    if (familyMemberBean != null) {
                        tvName.setText(familyMemberBean.getFullname());
                    }
                } else {
                    tvName.setText((fcMessage.getFromName() != null) ? fcMessage.getFromName() : "");
                }
            }
        }
    }

    /**
     * Chooses the view that takes content long presses: the content layout for text and location,
     * the picture for images and video, the audio bubble for audio, and the card bubble for cards.
     * Other types get no listener.
     */
    private void setContentLongListener(SundayViewHolder holder, final FCMessage fcMessage, int position) {
        View view = null;
        if (fcMessage.getType() == 1) {
            view = holder.getView(R.id.llContent);
        } else if (fcMessage.getType() == 2 || fcMessage.getType() == 4) {
            view = holder.getView(R.id.bivPic);
        } else if (fcMessage.getType() == 3) {
            view = holder.getView(R.id.rlAudio);
        } else if (fcMessage.getType() == 5) {
            view = holder.getView(R.id.llContent);
        } else if (fcMessage.getType() == 6) {
            view = holder.getView(R.id.bubble);
        }
        if (view != null) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onContentLongClickListener(fcMessage, 0);
                    return true;
                }
            });
        }
    }

    /**
     * A long-press listener holding one message. It forwards that message to the current listener
     * as a content long press and consumes the event.
     */
    private class ChatItemContentLongLickListener implements View.OnLongClickListener {

        private final FCMessage message;

        public ChatItemContentLongLickListener(FCMessage message) {
            this.message = message;
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onContentLongClickListener(message, 0);
            return true;
        }
    }

    /**
     * Messages of types 1 to 6 map to a sent or received layout id by isSend. NOTIFY always maps
     * to SYSTEM_NOTIFY. Any other type falls back to the base adapter's value.
     */
    @Override
    public int getItemViewType(int position) {
        FCMessage fcMessage = getData().get(position);
        if (fcMessage.getType() == 1) { // text
            return fcMessage.isSend() ? TXT_SEND : TXT_RECEIV;
        } else if (fcMessage.getType() == 2) {
            return fcMessage.isSend() ? IMAGE_SEND : IMAGE_RECEIVED;
        } else if (fcMessage.getType() == 3) {
            return fcMessage.isSend() ? AUDIO_SEND : AUDIO_RECEIVED;
        } else if (fcMessage.getType() == 4) {
            return fcMessage.isSend() ? VIDEO_SEND : VIDEO_RECEIVED;
        } else if (fcMessage.getType() == 5) {
            return fcMessage.isSend() ? LOCATION_SEND : LOCATION_RECEIVED;
        } else if (fcMessage.getType() == 6) {
            return fcMessage.isSend() ? CARD_SEND : CARD_RECEIVED;
        } else if (fcMessage.getType() == NOTIFY) {
            return SYSTEM_NOTIFY;
        }
        return super.getItemViewType(position);
    }

}
