/*
 * Holds one row of the conversation list: a chat target, its latest content, an unread count, a
 * timestamp, and the pinned, do-not-disturb, draft and @ flags. The row is stored through LiteOrm
 * annotations in the "conversation" table, with targetId as the primary key. Instances come from
 * the Builder, createDrafConversation, createFriendAgreeConversaction or FCMessage.copyTo.
 * Identity in memory is wider than the stored key: equals and hashCode both use getkey, which
 * joins action and targetId, so rows sharing a targetId but differing in action are distinct in
 * sets and maps.
 */
package com.pritelix.im.bean;

import com.pritelix.im.utils.SDLog;
import com.pritelix.im.utils.TimeHelper;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table(FCConversation.TABLE_NAME)
public class FCConversation extends BaseBean {
    public static final String TABLE_NAME = "conversation";

    /**
     * String constants naming columns of this table; every one matches a field name below, e.g.
     * TIMESTAMP is "timestamp" and DRAGMSG is "draftMsg".
     */
    public static final String TIMESTAMP = "timestamp";
    public static final String UNREADNUM = "unReadNum";
    public static final String TARGETID = "targetId";
    public static final String TARGET_NAME = "target_name";
    public static final String DRAGMSG = "draftMsg";
    /**
     * 消息置顶
     */
    public static final String ISMSGTOP = "isMsgtop";
    /**
     * 消息免打扰
     */
    public static final String ISNOMSG = "isNoMsg";

    /**
     * 是否@
     */
    public static final String ISAT = "isAt";
    /**
     * 附属信息
     */
    public static final String ACTION = "action";

    /**
     * Same value as TARGET_NAME, so either constant names the target_name column.
     */
    public static final String TARGETNAME = "target_name";


    public static final String CONTENT = "content";



    /**
     * 用于构建 conversation 的 Builder
     */
    public static final class Builder {


        private String targetName;
        private String targetId;
        private String action;
        private String content;



        /**
         * Private, so every Builder starts from the static setTargetId, which fixes the target
         * before anything else is set.
         */
        private Builder(String targetiD) {
            this.targetId = targetiD;
        }

        public static Builder setTargetId(String targetId) {
            return new Builder(targetId);
        }


        public Builder setTargetName(String names) {
            this.targetName = names;
            return this;
        }



        public Builder setAction(String actions) {
            this.action = actions;
            return this;
        }


        public Builder setContent(String contents) {
            this.content = contents;
            return this;
        }

        /**
         * Copies targetName, targetId and action onto a new conversation and sets messageTypes to
         * 1. The content comes from this method's argument. unReadNum, timestamp and the flags
         * keep their Java defaults of 0 and false. Example:
         * setTargetId("1001").setAction("2").build("hi") yields content "hi" and key "21001".
         */
        public FCConversation build(String content) {
            FCConversation conversation = new FCConversation();
            conversation.setTarget_name(targetName);

            conversation.setTargetId(targetId);
            conversation.setAction(action);
            conversation.setMEssagetypes(1);
            conversation.setContent(content);
            return conversation;
        }
    }



    /**
     * The caller assigns this key (BY_MYSELF), and it is the only column in the table key, while
     * equals and hashCode also take action into account.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private String targetId;

    private  String target_name;
    private  String target_picture;
    private  String content;
    private  ConversationTypes conversationTypes;
    /**
     * FCMessage.copyTo raises this by one for each new incoming message. It keeps the stored value
     * when the message timestamp repeats, and resets it to 1 when no stored row exists.
     */
    private  int unReadNum;
    /**
     * Set from the message type in copyTo, and fixed to 1 by the Builder and by
     * createFriendAgreeConversaction.
     */
    private  int messageTypes;
    private  FCMessage.FCStatus status;
    /**
     * copyTo copies this from the message time and compares it with the stored row's value to
     * recognise the same message arriving again.
     */
    private  long timestamp;
    /**
     * 控制判断显示默认图片库
     */
    private  String action;
    /**
     * In copyTo this receives the home name for action "6" and the sender's name for action "7".
     */
    private  String fromHome;
    private String toHome;
    /**
     * 消息是否为置顶或者免打扰
     */
    private   boolean isMsgtop;
    private boolean isNoMsg;
    private String fromName;

    public String getGroupImage() {
        return groupImage;
    }

    public void setGroupImage(String groupImage) {
        this.groupImage = groupImage;
    }

    private String groupImage;

    public int getIsAt() {
        return isAt;
    }

    /**
     * FCMessage.copyTo stores 1 here when the message carried an @ and 0 otherwise.
     */
    public void setIsAt(int isAt) {
        this.isAt = isAt;
    }

    /**
     * 是否@,1为@,
     */
    private int isAt;


    public String getDraftMsg() {
        return draftMsg;
    }

    public void setDraftMsg(String draftMsg) {
        this.draftMsg = draftMsg;
    }

    /**
     * copyTo carries this over from the stored conversation, or sets it to "" when there is none.
     */
    private String draftMsg;

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public boolean isMsgtop() {
        return isMsgtop;
    }

    public void setMsgtop(boolean msgtop) {
        isMsgtop = msgtop;
    }

    public boolean isNoMsg() {
        return isNoMsg;
    }

    public void setNoMsg(boolean noMsg) {
        isNoMsg = noMsg;
    }

    public String getToHome() {
        return toHome;
    }

    public void setToHome(String toHome) {
        this.toHome = toHome;
    }

    public String getFromHome() {
        return fromHome;
    }

    public void setFromHome(String fromHome) {
        this.fromHome = fromHome;
    }

    public FCConversation() {
    }

    public FCConversation(String id, String content, String ids) {
        target_name = content;
        this.content = ids;
        targetId = ids;

    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * These static accessors return the column-name constants unchanged.
     */
    public static String getTIMESTAMP() {
        return TIMESTAMP;
    }

    public static String getUNREADNUM() {
        return UNREADNUM;
    }

    public static String getTARGETID() {
        return TARGETID;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTarget_name() {
        return target_name;
    }

    public void setTarget_name(String target_name) {
        this.target_name = target_name;
    }

    public String getTarget_picture() {
        return target_picture;
    }

    public void setTarget_picture(String target_picture) {
        this.target_picture = target_picture;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ConversationTypes getConversationTypes() {
        return conversationTypes;
    }

    public void setConversationTypes(ConversationTypes conversationTypes) {
        this.conversationTypes = conversationTypes;
    }

    public int getMEssagetypes() {
        return messageTypes;
    }

    public void setMEssagetypes(int MEssagetypes) {
        this.messageTypes = MEssagetypes;
    }

    public int getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
    }

    public FCMessage.FCStatus getStatus() {
        return status;
    }

    public void setStatus(FCMessage.FCStatus status) {
        this.status = status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


    /**
     * 创建草稿的会话对象
     */
    public static FCConversation createDrafConversation(String action, String targetId, String targetName, String dragMsgs) {
        // Builds a row holding only the draft: action, targetId, target name and draft text,
        // stamped with the current time. unReadNum stays 0 and the flags stay false.
        FCConversation conversation = new FCConversation();
        conversation.setAction(action);
        conversation.setDraftMsg(dragMsgs);
        conversation.setTarget_name(targetName);
        // Long.parseLong throws NumberFormatException unless TimeHelper.getTime24 returns a plain
        // decimal string.
        conversation.setTimestamp(Long.parseLong(TimeHelper.getTime24()));
        conversation.setTargetId(targetId);
        return conversation;
    }

    /**
     * Values for the conversationTypes field; none of the factories shown here set that field, so
     * it stays null on the rows they build.
     */
    public enum ConversationTypes {
        //个人在线会话
        PERSONAL,
        ADD_FRIEND,
        GROUP,
        FAMILY_GROUP

    }
    /**
     * 获取会话对象的key
     * action+targetid
     * 注意 这个key 是不会存到数据库内的,只是一个记录所使用
     */
    @Override
    public int hashCode() {
        // Derived from getkey so that it agrees with equals; a HashSet keeps one entry per
        // action-plus-targetId, even when other fields differ.
        return getkey().hashCode();
    }

    /**
     * Joins action and targetId with no separator, and a null part becomes "null". Example: action
     * "2" with targetId "1001" gives "21001", and a null action gives "null1001". Each call also
     * writes the key through SDLog.e, so every hashCode and equals call produces a log line.
     */
    public String getkey() {
        SDLog.e("Fconversation  key : " + getAction() + getTargetId());
        return getAction() + getTargetId();
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares the action + targetId keys; null or other types are never equal.
        if (this == o) return true;
        if (!(o instanceof FCConversation)) return false;
        return getkey().equals(((FCConversation) o).getkey());
    }

    @Override
    public String toString() {
        return "FCConversation{" +
                "targetId='" + targetId + '\'' +
                ", target_name='" + target_name + '\'' +
                ", target_picture='" + target_picture + '\'' +
                ", content='" + content + '\'' +
                ", conversationTypes=" + conversationTypes +
                ", messageTypes=" + messageTypes +
                ", unReadNum=" + unReadNum +
                ", status=" + status +
                ", timestamp=" + timestamp +
                ", action='" + action + '\'' +
                ", toHome='" + toHome + '\'' +
                ", fromHome='" + fromHome + '\'' +
                ", isMsgtop=" + isMsgtop +
                ", isNoMsg=" + isNoMsg +
                ", fromName='" + fromName + '\'' +
                ", draftMsg='" + draftMsg + '\'' +
                '}';
    }

    /**
     * 同意好友请求时创建的Conversation,消息类型为1,
     * 未读消息数为1
     * @param type          消息类型
     * @param userID        好友userID
     * @param target_name   好友名称
     * @return              新的好友事件对象
     */
    public static FCConversation createFriendAgreeConversaction(int type, String userID, String target_name , long time){
        FCConversation conversation = new FCConversation();
        // Type 2 maps to action "2" and type 14 to action "5"; any other type leaves action null.
        // Example: type 14 with userID "88" gives key "588".
        if (2== type){
            conversation.setAction("2");
        }else if (14 == type){
            conversation.setAction("5");
        }
        conversation.setTimestamp(time);
        conversation.setTargetId(userID);
        conversation.setMEssagetypes(1);
        // Starting at 1 makes the greeting show as one unread message.
        conversation.setUnReadNum(1);
        conversation.setTarget_name(target_name);
        conversation.setContent("打招呼信息： 已同意了你的好友申请,快来聊天吧！");
        return conversation;
    }
}
