/*
 * Stores one system message as a table row and maps it onto the conversation list entry that
 * announces it. The row identity is the key field, which the caller may replace, and from, to and
 * identity change meaning with type. copyToConversation picks a target from type and localType,
 * then merges with the stored conversation row to keep its unread count and user state;
 * displayContent supplies the list text for the fallback branches. copyToConversation can also
 * stamp the message's own time, so calling it before saving keeps the two in step.
 */
package com.pritelix.im.bean.chat;

import android.text.TextUtils;

import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.FCConversation;
import com.pritelix.im.db.FCConversationController;
import com.pritelix.im.push.SystemMsgContentBuilder;
import com.pritelix.im.utils.TimeHelper;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;
import java.util.UUID;

/**
 * A system message (friend / family requests and notices, see the type list in PushManager), parsed
 * from the server's JSON and stored as one row of the "new_friend_msg" table.
 */
@Table("new_friend_msg")
public class NewFriendMsg implements Serializable {

    /**
     * Primary key. A fresh UUID by default, so every message can be stored; PushManager replaces it
     * with sender id + type for requests, so a repeated request overwrites the earlier row.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private String key = UUID.randomUUID().toString();
    /** System message type (1 friend request, 2 friend accepted, 13 family-friend request, ...). */
    private int type;
    /** Sender: a user id, a home id or a group id depending on the type. "from" is an SQL word. */
    @Column("froms")
    private int from;
    /**
     * For type 26 this is the group or home name put into the conversation; elsewhere it prefixes
     * the list text.
     */
    private String fromName;
    /** Receiver: a user id, a home id or a group id depending on the type. */
    @Column("tos")
    private int to;
    /**
     * Used only by type 26 as the conversation's target name.
     */
    private String toName;
    /**
     * May be null; displayContent then uses the sender name alone.
     */
    private String content;
    /** Relation code, or "1" self group / "3" family group for rename notices. */
    public String identity;
    /** Display text of the relation code. */
    private String identityValue;
    /** User who asked for a family friendship (type 13). */
    private int applyuser;
    /** Image URL (group image for type 8). */
    private String img;
    /** Numeric timestamp. */
    private long time;
    /** The new friend's profile (type 2). */
    private ContactBean userinfo;
    /** The new family friend (type 14). */
    private FamilyFriends homeInfo;
    /** Local only: "2" once the request has been answered. */
    private String status;
    /** Local only: list the message belongs to ("8" dynamics, "9" friends, "10" family, "22" system). */
    private String localType;

    /**
     * The conversation row that announces this message in the conversation list, or null when the
     * message has no conversation. Group invitations (8, 20) open the group chat; requests and
     * friend/family notices go to the "new friends" entry, dynamic notices to "my dynamics" and
     * system notices to the system entry. The unread count continues the stored conversation's
     * count, and is not raised again for the same message (same timestamp).
     */
    public FCConversation copyToConversation() {
        // Only the branch that matches sets target and content; nothing else is filled until the
        // shared merge below.
        FCConversation conversation = new FCConversation();
        // Type 26 is tested first, so a rename notice never falls into the dynamics or system
        // branches even when localType says so; an identity of null or anything other than "1" or
        // "3" returns null.
        if (type == 26) {
            if ("1".equals(identity)) {
                conversation.setAction("3");
                conversation.setFromName(fromName);
            } else if ("3".equals(identity)) {
                conversation.setAction("6");
                conversation.setFromHome(fromName);
            } else {
                return null;
            }
            // The target is the renamed group in to, unlike types 8 and 20, which key the chat by
            // from.
            conversation.setTargetId(String.valueOf(to));
            conversation.setTarget_name(toName);
            conversation.setContent(content);
        } else if (type == 8) {
            conversation.setAction("3");
            conversation.setTargetId(String.valueOf(from));
            conversation.setTarget_name(fromName);
            conversation.setFromName(fromName);
            conversation.setGroupImage(img);
            conversation.setContent(content);
        } else if (type == 20) {
            conversation.setAction("6");
            conversation.setTargetId(String.valueOf(from));
            conversation.setTarget_name(fromName);
            conversation.setFromName(fromName);
            conversation.setGroupImage(img);
            conversation.setContent(content);
        } else if (type == 24 || type == 25 || "8".equals(localType)) {
            conversation.setAction("23");
            conversation.setTargetId("primary_danamic");
            conversation.setTarget_name("我的动态");
            if (type == 24) {
                conversation.setContent(fromName + "评论了你的动态:" + content);
            } else if (type == 25) {
                conversation.setContent(fromName + " 点赞了你的动态");
            } else {
                conversation.setContent(displayContent());
            }
        } else if (type == 29 || type == 33 || type == 34 || "22".equals(localType)) {
            conversation.setAction("25");
            conversation.setTargetId("primary_key_system_msg");
            conversation.setContent(displayContent());
        } else if (type > 0) {
            conversation.setAction("22");
            conversation.setTargetId("primary_key");
            conversation.setContent(displayContent());
        } else {
            return null;
        }
        // TimeHelper.getTime24 must return digits only, since Long.parseLong throws
        // NumberFormatException otherwise and the conversion stops.
        if (time <= 0) {
            // A message without a time is stamped once with the receive time, so repeated
            // conversions (and the saved row) agree on it.
            time = Long.parseLong(TimeHelper.getTime24());
        }
        conversation.setMEssagetypes(1);
        conversation.setTimestamp(time);

        // Found by action plus target id, so all messages routed to one entry, such as every
        // request sent to "primary_key", merge into one row and add up their count.
        FCConversation old = FCConversationController.queryById(conversation.getAction(), conversation.getTargetId());
        if (old != null) {
            // Example: stored count 3 at time 1000; converting the same message again (time 1000)
            // keeps 3, while a new one at 1005 gives 4. Two different messages with the same time
            // also count once.
            if (old.getTimestamp() == conversation.getTimestamp()) {
                conversation.setUnReadNum(old.getUnReadNum());
            } else {
                conversation.setUnReadNum(old.getUnReadNum() + 1);
            }
            // The draft and the isNoMsg and isMsgtop flags come from the stored row, so replacing
            // that row does not lose them.
            conversation.setDraftMsg(old.getDraftMsg());
            conversation.setNoMsg(old.isNoMsg());
            conversation.setMsgtop(old.isMsgtop());
            // The system branch never sets a name, so it keeps the stored one.
            if (conversation.getTarget_name() == null) {
                conversation.setTarget_name(old.getTarget_name());
            }
        } else {
            // The first message on an entry starts the count at 1 with an empty draft.
            conversation.setUnReadNum(1);
            conversation.setDraftMsg("");
        }
        return conversation;
    }

    /** The list text of this message: the built request text, else the plain content. */
    private String displayContent() {
        // The builder's text wins; only a null or empty result falls back to sender name and
        // content.
        String text = SystemMsgContentBuilder.getContent(this);
        if (TextUtils.isEmpty(text)) {
            // Example: fromName "Ann", content "hi" gives "Ann hi"; null content gives "Ann"; an
            // empty fromName gives content alone, which may be null.
            text = TextUtils.isEmpty(fromName) ? content : fromName + (content == null ? "" : " " + content);
        }
        return text;
    }

    public String getKey() {
        return key;
    }

    /**
     * The key alone decides which row a save writes, so set it before saving; two messages with
     * equal keys share one row.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getIdentityValue() {
        return identityValue;
    }

    public void setIdentityValue(String identityValue) {
        this.identityValue = identityValue;
    }

    public int getApplyuser() {
        return applyuser;
    }

    public void setApplyuser(int applyuser) {
        this.applyuser = applyuser;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public long getTime() {
        return time;
    }

    /**
     * A value of 0 or below is replaced with the receive time on the next copyToConversation.
     */
    public void setTime(long time) {
        this.time = time;
    }

    public ContactBean getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(ContactBean userinfo) {
        this.userinfo = userinfo;
    }

    public FamilyFriends getHomeInfo() {
        return homeInfo;
    }

    public void setHomeInfo(FamilyFriends homeInfo) {
        this.homeInfo = homeInfo;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Any value other than "2" reads as not yet answered.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getLocalType() {
        return localType;
    }

    /**
     * Checked by copyToConversation only after the type-specific branches, so it routes just the
     * messages those branches do not catch.
     */
    public void setLocalType(String localType) {
        this.localType = localType;
    }

    @Override
    public String toString() {
        // Leaves out userinfo and homeInfo; the other fields print, with null strings shown as
        // 'null'.
        return "NewFriendMsg{" +
                "key='" + key + '\'' +
                ", type=" + type +
                ", from=" + from +
                ", fromName='" + fromName + '\'' +
                ", to=" + to +
                ", toName='" + toName + '\'' +
                ", content='" + content + '\'' +
                ", identity='" + identity + '\'' +
                ", identityValue='" + identityValue + '\'' +
                ", applyuser=" + applyuser +
                ", img='" + img + '\'' +
                ", time=" + time +
                ", status='" + status + '\'' +
                ", localType='" + localType + '\'' +
                '}';
    }
}
