/*
 * Drives the conversation list on top of SundayBaseAdapter. convertView binds each row from
 * FCConversation fields, working out the name, preview, time and avatar from the action code.
 * onCreateViewHolder wires the swipe-out delete and row taps once per holder. openedSwipeLayout is
 * state shared across all rows so at most one stays swiped open; it is reset on close, on rebind
 * and on delete. addConversation reorders the live list from getData, always on the main thread.
 * deleteAt removes a row from both the database and the list, then refreshes the MainActivity
 * badge.
 */
package com.pritelix.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;
import com.pritelix.im.activity.MainActivity;
import com.pritelix.im.activity.R;
import com.pritelix.im.adapter.custome.SundayBaseAdapter;
import com.pritelix.im.adapter.custome.SundayViewHolder;
import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.FCConversation;
import com.pritelix.im.bean.FamilyMessageBean;
import com.pritelix.im.bean.GroupBean;
import com.pritelix.im.bean.chat.FamilyFriends;
import com.pritelix.im.db.FCConversationController;
import com.pritelix.im.db.FamilyMessageDao;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.db.dao.FamilyFriendsDao;
import com.pritelix.im.db.dao.GroupDao;
import com.pritelix.im.utils.ImageUtils;
import com.pritelix.im.utils.SDLog;
import com.pritelix.im.utils.TimeHelper;

import java.util.List;

/**
 * Conversation list rows (R.layout.fragmetn_conversation_items): avatar, name, last message or
 * draft, time and unread count; a tap reports the conversation, the swipe-out delete removes it.
 */
public class ConversationAdapter extends SundayBaseAdapter<FCConversation> {

    /** Receives taps on a conversation row. */
    public interface OnCustomeItemClickListener {
        /**
         * Gets the conversation and its adapter position as they were at the moment of the tap.
         */
        void onContentClickListener(FCConversation converstion, int positon);
    }

    private final Context context;
    /**
     * Moves addConversation calls from other threads onto the UI thread, where the list and the
     * notify calls are used.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnCustomeItemClickListener itemClickListener;
    /**
     * The row currently swiped open, or null; set in onOpen and cleared in onClose and deleteAt.
     */
    private SwipeLayout openedSwipeLayout;

    public ConversationAdapter(Context context, int layoutId, List<FCConversation> datas) {
        super(context, layoutId, datas);
        this.context = context;
    }

    public void setSundayItemClickListener(OnCustomeItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Puts the conversation at the top of the list (below the pinned ones unless it is pinned
     * itself), replacing the row with the same action and target id. Safe to call off the main
     * thread.
     */
    public void addConversation(final FCConversation conversation) {
        if (conversation == null) {
            return;
        }
        // A background caller is re-posted to the main thread and the same call runs there, so the
        // list is only changed on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    addConversation(conversation);
                }
            });
            return;
        }
        List<FCConversation> datas = getData();
        String key = keyOf(conversation);
        // Only the first row with the same key is removed; the new object then takes its place
        // rather than being merged with it.
        for (int i = 0; i < datas.size(); i++) {
            if (key.equals(keyOf(datas.get(i)))) {
                datas.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
        // Pinned rows form a block at the top. A pinned conversation goes to index 0; any other
        // goes right after the block. Example: with [P1, P2, A, B] and a newer B that is not
        // pinned, the old B at 3 is removed, index stops at 2, and the list becomes [P1, P2, B,
        // A].
        int index = 0;
        if (!conversation.isMsgtop()) {
            while (index < datas.size() && datas.get(index).isMsgtop()) {
                index++;
            }
        }
        datas.add(index, conversation);
        notifyItemInserted(index);
        // Every row from the insert point down is rebound, since each of them has shifted
        // position.
        notifyItemRangeChanged(index, datas.size() - index);
    }

    /** Sum of the unread counts of all rows. */
    public int getUnreadCount() {
        int count = 0;
        for (FCConversation conversation : getData()) {
            count += conversation.getUnReadNum();
        }
        return count;
    }

    @Override
    public SundayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base class inflates the layout; listeners are added here once per holder instead of
        // on every bind.
        final SundayViewHolder holder = super.onCreateViewHolder(parent, viewType);
        View clickView = holder.getConvertView();
        SwipeLayout swipeLayout = holder.getView(R.id.swipe);
        if (swipeLayout != null) {
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            // The delete panel is found by its tag and attached to the right edge, so dragging
            // left pulls it out beside the row.
            View bottom = swipeLayout.findViewWithTag("Bottom2");
            if (bottom != null) {
                swipeLayout.addDrag(SwipeLayout.DragEdge.Right, bottom);
            }
            swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onStartOpen(SwipeLayout layout) {
                    // Only one row stays open at a time.
                    if (openedSwipeLayout != null && openedSwipeLayout != layout) {
                        openedSwipeLayout.close(true);
                    }
                }

                @Override
                public void onOpen(SwipeLayout layout) {
                    openedSwipeLayout = layout;
                }

                @Override
                public void onStartClose(SwipeLayout layout) {
                }

                @Override
                public void onClose(SwipeLayout layout) {
                    // Clears the shared field only if this row is the open one, so closing an
                    // older row does not forget a newer open row.
                    if (openedSwipeLayout == layout) {
                        openedSwipeLayout = null;
                    }
                }

                @Override
                public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                }

                @Override
                public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                }
            });
            // Taps go to the surface view when there is one, so presses on the pulled-out panel
            // are not taken as row taps.
            if (swipeLayout.getSurfaceView() != null) {
                clickView = swipeLayout.getSurfaceView();
            }
        }
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at creation, because rows
                // move as conversations are added and removed; -1 and stale indexes are ignored.
                int position = holder.getAdapterPosition();
                if (itemClickListener != null && position >= 0 && position < getData().size()) {
                    itemClickListener.onContentClickListener(getData().get(position), position);
                }
            }
        });
        View delete = holder.getView(R.id.llEdit);
        if (delete != null) {
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // deleteAt checks the range, so a tap on a row that is already being removed
                    // does nothing.
                    deleteAt(holder.getAdapterPosition());
                }
            });
        }
        return holder;
    }

    @Override
    public void convertView(SundayViewHolder holder, FCConversation conversation, int position) {
        SwipeLayout swipeLayout = holder.getView(R.id.swipe);
        // A recycled holder may carry the open state of another conversation, so it is closed
        // without animation unless it is the row the user has open.
        if (swipeLayout != null && swipeLayout != openedSwipeLayout) {
            swipeLayout.close(false);
        }
        holder.setViewVisibility(R.id.mConversationContentLabel, View.VISIBLE);
        holder.setViewVisibility(R.id.mConversationTimestampLabel, View.VISIBLE);
        holder.setText(R.id.mConversationUsernameLabel, getName(conversation));
        holder.setText(R.id.mConversationContentLabel, getContent(conversation));
        holder.setText(R.id.mConversationTimestampLabel, getTime(conversation));

        TextView unread = holder.getView(R.id.mConversationUnreadLabel);
        if (unread != null) {
            int count = conversation.getUnReadNum();
            if (count > 0) {
                unread.setVisibility(View.VISIBLE);
                // Counts above 99 are capped: 150 shows "99+", while 7 shows "7".
                unread.setText(count > 99 ? "99+" : String.valueOf(count));
            } else {
                unread.setVisibility(View.GONE);
            }
        }
        ImageView avatar = holder.getView(R.id.mConversationAvatarImg);
        if (avatar != null) {
            setAvatar(conversation, avatar);
        }
    }

    /** Deletes the conversation at position from the database and the list. */
    private void deleteAt(int position) {
        if (position < 0 || position >= getData().size()) {
            return;
        }
        FCConversation conversation = getData().get(position);
        // The open row is closed before removal so its holder does not come back open for another
        // conversation.
        if (openedSwipeLayout != null) {
            openedSwipeLayout.close(false);
            openedSwipeLayout = null;
        }
        // The database goes first, then the list, then the badge, which sums only what is left in
        // the list.
        FCConversationController.deleteForUserId(conversation.getTargetId(), conversation.getAction());
        removeItem(position);
        updateUnreadBadge();
    }

    /** After a delete, the tab badge of MainActivity shows the sum left in the list. */
    private void updateUnreadBadge() {
        if (context instanceof MainActivity) {
            ((MainActivity) context).setUnReadNumber(getUnreadCount());
        }
    }

    private static String keyOf(FCConversation conversation) {
        // Action and target id joined as text, e.g. action "2" and target "15" give "215".
        return conversation.getAction() + conversation.getTargetId();
    }

    private String getName(FCConversation conversation) {
        // A stored target name wins. Rows without one get a fixed title for notice actions; other
        // rows fall back to the target id, or to empty.
        if (!TextUtils.isEmpty(conversation.getTarget_name())) {
            return conversation.getTarget_name();
        }
        String action = conversation.getAction();
        if ("22".equals(action)) {
            return "好友请求";
        } else if ("23".equals(action)) {
            return "我的动态";
        } else if ("25".equals(action)) {
            return "系统通知";
        }
        return conversation.getTargetId() == null ? "" : conversation.getTargetId();
    }

    /**
     * Draft first ("[草稿]" in red), then "[有人@我]" in red for a mention, then the message: text
     * as it is, other types as a short tag; group rows name the sender.
     */
    private CharSequence getContent(FCConversation conversation) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(conversation.getDraftMsg())) {
            appendRed(builder, "[草稿] ");
            builder.append(conversation.getDraftMsg());
            // Returning here means the mention tag and the message are not shown while a draft
            // exists.
            return builder;
        }
        if (conversation.getIsAt() == 1) {
            appendRed(builder, "[有人@我] ");
        }
        String body;
        // Types 2 to 6 become a short bracketed tag; any other type shows the stored text, or
        // nothing when it is null.
        switch (conversation.getMEssagetypes()) {
            case 2:
                body = "[图片]";
                break;
            case 3:
                body = "[语音]";
                break;
            case 4:
                body = "[视频]";
                break;
            case 5:
                body = "[位置]";
                break;
            case 6:
                body = "[名片]";
                break;
            default:
                body = conversation.getContent() == null ? "" : conversation.getContent();
                break;
        }
        String action = conversation.getAction();
        String from = conversation.getFromName();
        // For actions 3, 6 and 7 the sender is prefixed, as in "sender: hello", unless it is
        // missing or equal to the conversation title.
        if (("3".equals(action) || "6".equals(action) || "7".equals(action))
                && !TextUtils.isEmpty(from) && !TextUtils.equals(from, conversation.getTarget_name())) {
            builder.append(from).append(": ");
        }
        builder.append(body);
        return builder;
    }

    private static void appendRed(SpannableStringBuilder builder, String text) {
        // The span covers exactly the appended text, from the old length to the new one. Exclusive
        // ends keep text appended later out of the red.
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new ForegroundColorSpan(Color.RED), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private String getTime(FCConversation conversation) {
        // A zero or negative timestamp, or any failure while formatting, gives an empty time label
        // instead of breaking the bind.
        if (conversation.getTimestamp() <= 0) {
            return "";
        }
        try {
            return TimeHelper.getTimeState(String.valueOf(conversation.getTimestamp()));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Avatar by action: 2 friend photo, 3/6 group image, 5 family friend's home image, 7 own home
     * image; notices and rows without a picture get a built-in icon.
     */
    private void setAvatar(FCConversation conversation, ImageView avatar) {
        String action = conversation.getAction();
        String targetId = conversation.getTargetId();
        String url = null;
        // This is the default icon for actions not listed below; each branch replaces it with its
        // own placeholder.
        int defaultRes = R.mipmap.abc_factor_icon;
        try {
            if ("2".equals(action)) {
                defaultRes = R.mipmap.default_man;
                // Friend photos come from the local contact store; when there is no contact, url
                // stays null and the default icon shows.
                ContactBean contact = ContactDao.getInstance().queryLocalAllData(targetId);
                if (contact != null) {
                    url = contact.getHeadimgUrl();
                }
            } else if ("3".equals(action) || "6".equals(action)) {
                defaultRes = "3".equals(action) ? R.mipmap.abc_group_create_default : R.mipmap.abc_familychat_default;
                // The conversation's own group image is preferred; the group store is queried only
                // when it is empty.
                url = conversation.getGroupImage();
                if (TextUtils.isEmpty(url)) {
                    GroupBean group = GroupDao.qurayAllGroupById(targetId);
                    if (group != null) {
                        url = group.getHeadimgUrl();
                    }
                }
            } else if ("5".equals(action)) {
                defaultRes = R.mipmap.abc_family;
                FamilyFriends familyFriends = FamilyFriendsDao.queryById(targetId);
                if (familyFriends != null) {
                    url = ImageUtils.getCompreImgUrl(familyFriends.getHomeimgUrl());
                }
            } else if ("7".equals(action) || "8".equals(action)) {
                // Action 8 shares this branch, so it also shows the user's own home image.
                defaultRes = R.mipmap.abc_family;
                FamilyMessageBean family = FamilyMessageDao.getInstance().queryMyFamilyMsg();
                if (family != null) {
                    url = ImageUtils.getCompreImgUrl(family.getHomeimgUrl());
                }
            } else if ("22".equals(action)) {
                defaultRes = R.mipmap.abc_ft_add_friend;
            } else if ("23".equals(action)) {
                defaultRes = R.mipmap.abc_self;
            }
        } catch (Exception e) {
            // Any failure during the lookups drops the url, so the row still gets its default
            // icon.
            SDLog.e("ConversationAdapter avatar lookup failed: " + e);
            url = null;
        }
        // Nothing is loaded into a finishing Activity; the row keeps whatever it already showed.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            // Cancels a load still pending for the recycled row before showing the icon.
            Glide.clear(avatar);
            avatar.setImageResource(defaultRes);
        } else {
            // Placeholder and error both use the action's default icon, so a failed load looks
            // like a row without a picture.
            Glide.with(context).load(url).dontAnimate().placeholder(defaultRes).error(defaultRes).into(avatar);
        }
    }
}
