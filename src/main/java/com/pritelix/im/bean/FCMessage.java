/*
 * Models one chat message in the "message" table, keyed by a string the caller assigns, and
 * converts it into the other shapes the app needs. copyTo builds or refreshes the matching
 * conversation row for the message list. copySelfMessage and copyToGroupMessage produce the
 * service-side Message and GroupMessage. The action string selects the chat kind, and copyTo uses
 * it to decide which id becomes the conversation target. Static factories create synthetic
 * messages for group updates, member additions, friend acceptance and collected audio; all except
 * the audio one receive a key from UUIDUtils.generate.
 */
package com.pritelix.im.bean;

import android.content.Context;

import cn.pritelix.factorservice.transaction.GroupMessage;

import com.pritelix.im.bean.chat.AudioMessage;
import com.pritelix.im.bean.chat.NewFriendMsg;
import com.pritelix.im.db.FCConversationController;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.GsonUtils;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.UUIDUtils;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table("message")
public class FCMessage  implements Serializable {
    public static final String TYPE = "type";
    public static final String FROM_ID = "fromid";
    public static final String TO = "toid";
    public static final String STATUS = "status";
    public static final String ISREAD = "isRead";
    public static final String KEY = "key";
    public static final String TIME = "time";
    public static final String ACTION = "action";
    public static final String FROMHOME = "fromhome";
    public static final int MSG_TYPE_IMG = 2;

    /**
     * A plain stored field; the primary key is key, and equals, hashCode and both server copies
     * ignore _id.
     */
    private String _id;
    /**
     * The key is set by the caller (a UUID in the factory methods below); messages without a key
     * are equal only to themselves.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private String key;
    private String fromid;
    private String toid;
    private String toHome;
    private String fromHome;
    /**
     * Copied into the conversation's messageTypes and into both server formats; createUpdateInfo
     * and createAddGroupMemberMessage both set it to 10.
     */
    private int type;
    private String content;
    /**
     * Passed unchanged into both server formats by copySelfMessage and copyToGroupMessage.
     */
    private String attach;
    //消息状态保存消息的发送方向
    private FCStatus status;
    //消息是否已读
    private boolean isRead;

    public boolean isSend() {
        return isSend;
    }

    public void setSend(boolean send) {
        isSend = send;
    }

    /**
     * 仅本地使用
     * true 表示这条消息已经发送,用来调用进行url加载
     * false表示没有被发送
     */
    private boolean isSend;



    /**
     * 是否被@  true 是    false 没有
     */
    private boolean isAt;

    public boolean isAt() {
        return isAt;
    }

    public void setAt(boolean at) {
        isAt = at;
    }

    public List<ATUserInfo> getAtUserInfo() {
        return atUserInfo;
    }

    public void setAtUserInfo(List<ATUserInfo> atUserInfo) {
        this.atUserInfo = atUserInfo;
    }

    private List<ATUserInfo> atUserInfo;




    /**
     * Stored under the column named by TIME. copyTo copies it into the conversation timestamp,
     * where an equal value marks a repeated message.
     */
    @Column(FCMessage.TIME)
    private long time;
    /**
     * The chat kind. copyTo dereferences it without a null check for incoming messages, so it must
     * be non-null on that path.
     */
    private String action;
    //事件类型：比如 上传图片
    private int event;
    private String fromName;
    private String homeName;
    private String serverUrl;

    public String getIsAudioRead() {
        return isAudioRead;
    }

    public void setIsAudioRead(String isAudioRead) {
        this.isAudioRead = isAudioRead;
    }

    private String isAudioRead;
    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    /**
     * 文件Id
     */

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * 头像Url
     */
    private String headImgUrl;

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    /**
     * 群名称
     */

    private String groupName;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * 群成员名称
     */

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    /**
     * 家庭名称
     */

    public String getHomeName() {
        return homeName;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    /**
     * 来自设备
     */

    public String getFromHome() {
        return fromHome;
    }

    public void setFromHome(String fromHome) {
        this.fromHome = fromHome;
    }

    public String getToHome() {
        return toHome;
    }

    public void setToHome(String toHome) {
        this.toHome = toHome;
    }


    /**
     * 群聊对象名
     */
    private String toName;

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    /**
     * 消息发送展示进度
     */
    private int percent;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getFromid() {
        return fromid;
    }

    public void setFromid(String fromid) {
        this.fromid = fromid;
    }

    public String getToid() {
        return toid;
    }

    public void setToid(String toid) {
        this.toid = toid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public FCStatus getStatus() {
        return status;
    }

    /**
     * Returns this, so the status can be set in a chain with setTime.
     */
    public FCMessage setStatus(FCStatus status) {
        this.status = status;
        return this;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getTime() {
        return time;
    }

    /**
     * Takes a boxed Long, so a null argument throws NullPointerException on unboxing; primitive
     * long arguments are boxed automatically. Returns this for chaining.
     */
    public FCMessage setTime(Long time) {
        this.time = time;
        return this;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public enum FCMessageTypes {
        TXT,
        /**
         * 用于Im消息处理图片类型
         */
        IMG,
        /**
         * 用于Im消息处理视频类型
         */
        VIDEO,
        /**
         * 用于IM 消息处理定位
         */
        LOCATION;

    }


    public enum FCStatus {
        /**
         * 正在发送
         */
        ing,
        /**
         * 发送结束(通常用作一些系统类型消息发送不作跟踪)
         */
        done,
        /**
         * 发送失败
         */
        fail,
        /**
         * 发送成功(被服务器接受)
         */
        success;
    }


    @Override
    public int hashCode() {
        // Returns 0 when key has not been set.
        return key == null ? 0 : key.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares the keys; a message without a key equals only itself.
        if (this == o) {
            return true;
        }
        if (!(o instanceof FCMessage) || key == null) {
            return false;
        }
        return key.equals(((FCMessage) o).key);
    }

    /**
     * 拷贝为其他消息对象(会话)
     */
    public FCConversation copyTo(Context context) {
        // Content, status, timestamp, type and action are copied first. The rest depends on
        // whether the logged-in user id from preferences equals fromid, which separates outgoing
        // messages from incoming ones. Each branch then reads the stored row with
        // FCConversationController.queryById(action, targetId) to carry over the draft, pin and
        // mute settings. That is why targetId must be decided before the query runs.
        FCConversation conversation = new FCConversation();
        conversation.setContent(getContent());
        conversation.setStatus(getStatus());
        conversation.setTimestamp(getTime());

        conversation.setMEssagetypes(getType());
        conversation.setAction(getAction());
        // When no user id is stored the default is "no", so every message counts as incoming
        // unless its fromid is literally "no".
        String userid = PrefUtils.getString(context, Constants.LOING_USER_ID, "no");
        //家庭名称从sp中取出
        String myHomeName =  PrefUtils.getString(context, Constants.FAMILY_NAME, "no");

        // Incoming branch: an action other than "2", "3", "5", "6" or "7" leaves targetId null,
        // and a null action throws NullPointerException at the first equals.
        if (!userid.equals(getFromid())) {
            //来自对方发送方向的消息
            if (getAction().equals("3")) {
                // Group chat: the target is the group id held in toid and is titled with
                // groupName. The sender name goes through getfromNmae, so friends appear under
                // their contact name.
                conversation.setTargetId(getToid());
                conversation.setTarget_name(getGroupName()!=null? getGroupName():  null);

                conversation.setFromName(getfromNmae(this));
            } else if (getAction().equals("2")) {
                //个人好友
                conversation.setTargetId(getFromid());
                // One-to-one chat: the target is the sender. Outgoing messages use toid, so both
                // directions meet in one row keyed by the friend's id.
                conversation.setTarget_name(getFromName()!=null? getFromName():  null);
            } else if (getAction().equals("6")) {
                // The target is toid; the sender's home name is kept in fromHome and the title
                // comes from groupName.
                conversation.setTargetId(getToid());
                conversation.setFromHome(getHomeName()==null?null:getHomeName());
                conversation.setTarget_name(getGroupName()!=null? getGroupName():  null);
            } else if (getAction().equals("5")) {
                // The target is toid, titled with homeName.
                conversation.setTargetId(getToid());
                //不用作展示
                //家庭名称
                conversation.setTarget_name(getHomeName()!=null? getHomeName():  null);
            } else if (getAction().equals("7")) {
                // 群通知
                conversation.setTargetId(getToid());
                // The title is the user's own family name from preferences ("no" if absent), and
                // the sender's name is kept in fromHome.
                conversation.setTarget_name(myHomeName);
                conversation.setFromHome(getFromName());
            }
            conversation.setIsAt(isAt()?1:0);
            // The key may hold a null targetId when the action matched none of the branches above.
            FCConversation oldconversation = FCConversationController.queryById(getAction(), conversation.getTargetId());

            if (oldconversation != null) {
                //时间戳相同说明是同一条消息,未读消息数不进行累加
                if (oldconversation.getTimestamp() == conversation.getTimestamp() ){
                    conversation.setUnReadNum(oldconversation.getUnReadNum());
                }else {
                    conversation.setUnReadNum(oldconversation.getUnReadNum() + 1);
                }
                conversation.setDraftMsg(oldconversation.getDraftMsg());
                conversation.setNoMsg(oldconversation.isNoMsg());
                conversation.setMsgtop(oldconversation.isMsgtop());

            } else {
                //无旧的记录.
                conversation.setUnReadNum(1);
                // With no stored row, counting starts at 1 for this message, the flags start false
                // and the draft starts as "".
                conversation.setNoMsg(false);
                conversation.setMsgtop(false);
                conversation.setDraftMsg("");

            }

        } else {
            //来自自己的消息
            conversation.setTargetId(String.valueOf(getToid()));
            // User  或者 是获取群名称
            conversation.setTarget_name(getToName());
            // Outgoing branch: the target is toid (String.valueOf turns a null toid into "null")
            // and the title is toName. fromName is chosen per action, with "6" and "7" using
            // homeName.
            if ("3".equals(getAction())) {
                conversation.setFromName(getFromName());
            } else if ("2".equals(getAction())) {
                //给好友发送消息时,获取对方名称
                conversation.setFromName(getFromName());

            }else if ("6".equals(getAction()) || "7".equals(getAction())){
                //家庭名称
                   conversation.setFromName(getHomeName()!=null?getHomeName():null);
            }else if ( "5".equals(getAction())) {
                conversation.setFromName(getFromName() != null ? getFromName() : null);
            }
            // Outgoing rows get the table-name constant "conversation" as target_picture.
            conversation.setTarget_picture(FCConversation.TABLE_NAME);
            FCConversation oldconversation = FCConversationController.queryById(getAction(), conversation.getTargetId());
            if (oldconversation==null){
                conversation.setNoMsg(false);
                conversation.setMsgtop(false);
                conversation.setDraftMsg("");
            }else {
                conversation.setNoMsg(oldconversation.isNoMsg());
                conversation.setMsgtop(oldconversation.isMsgtop());
                conversation.setDraftMsg(oldconversation.getDraftMsg());

            }
            // Sending adds no unread messages: the stored count is kept, or set to 0 for a new
            // row.
            conversation.setUnReadNum(oldconversation!=null?oldconversation.getUnReadNum():0);
        }
        return conversation;
    }
    /**
     * 助手方法
     * 在会话中显示群聊消息发送者名称,
     * 若是好友则显示好友名称,否则使用服务器返回的名字
     */

    public String getfromNmae(FCMessage fcMessage){
        //群内好友就转换为备注名称

        ContactBean contactBean = ContactDao.getInstance().isMyFriend(fcMessage.getFromid());


        // isMyFriend yields a contact bean for a friend and null otherwise. A friend's name from
        // getRealyName takes precedence over the server-sent fromName, and copyTo passes this
        // message as the argument.
        if (null!=contactBean){
            return contactBean.getRealyName();
        }


        //不是好友需要服务器返回来的名字填充
        return fcMessage.getFromName();

    }


    public static void updateGroupInfo(){}

    /**
     * 拷贝为服务端Message格式消息
     */

    public cn.pritelix.factorservice.transaction.Message copySelfMessage() {
        cn.pritelix.factorservice.transaction.Message message = new cn.pritelix.factorservice.transaction.Message();
        // Long.parseLong throws NumberFormatException when fromid or toid is null or not a decimal
        // number, so both ids must be numeric strings; "-11" from createCollectAudioMsg parses to
        // -11.
        message.setFrom(Long.parseLong(getFromid()));
        message.setTo(Long.parseLong(getToid()));
        message.setContent(getContent());
        message.setTime(getTime());
        message.setType(getType());
        message.setAttach(attach);
        message.setKey(getKey());
        return message;
    }
    /**
     * 创建为更新群信息和添加群成员的次要消息格式
     *
     * @param newFriendMsg
     * @return
     */

    public static FCMessage createUpdateInfo(NewFriendMsg newFriendMsg) {
        // Null input returns null, so callers must check the result before using it.
        if (newFriendMsg==null){
            return null;
        }


        FCMessage msg = new FCMessage();
        msg.setToid(String.valueOf(newFriendMsg.getTo()));
        msg.setFromid(String.valueOf(newFriendMsg.getFrom()));
        msg.setContent(newFriendMsg.getContent());
        msg.setKey(UUIDUtils.generate());
        msg.setTime(newFriendMsg.getTime());
        //identity 1 为群, 3 为家庭
        if ("1".equals(newFriendMsg.getIdentity())) {

            // Identity "1" maps to action "3" and identity "3" to action "6"; any other identity
            // leaves action null.
            msg.setAction("3");

        } else if ("3".equals(newFriendMsg.getIdentity())) {

            msg.setAction("6");

        }
        msg.setType(10);
        return msg;
    }



    /**
     * 在群内添加群成员产生的一个事件处理数据
     * 本质上是一个假的消息（添加事件）
     */
    public static FCMessage createAddGroupMemberMessage(NewFriendMsg msg,String actin){
        FCMessage fcMessage = new FCMessage();
        fcMessage.setTime(msg.getTime());
        // fromid and toid are both the sender's id, so copyTo sends the event to a conversation
        // targeting that id.
        fcMessage.setFromid(String.valueOf(msg.getFrom()));
        //添加时是发送给自己
        fcMessage.setToid(String.valueOf(msg.getFrom()));
        fcMessage.setContent(msg.getContent());
        fcMessage.setAction(actin);
        fcMessage.setType(10);
        fcMessage.setKey(UUIDUtils.generate());
        return fcMessage;

    }

    /**
     * 拷贝为服务端GroupMessage格式消息
     */

    public GroupMessage copyToGroupMessage() {
        GroupMessage message = new GroupMessage();
        message.setFrom(Long.parseLong(getFromid()));
        // The group id is parsed from toid, with the same NumberFormatException rule as
        // copySelfMessage.
        message.setGroup(Long.parseLong(getToid()));
        message.setContent(getContent());
        message.setTime(getTime());
        message.setType(getType());
        message.setAttach(attach);
        message.setKey(getKey());
        return message;
    }
    /**
     * Only fromid "-11" and content are set; key stays null, so this message equals only itself
     * until a key is assigned.
     */
    public static FCMessage createCollectAudioMsg(String url) {
        // The single URL is wrapped in a list because AudioMessage holds a list. The content
        // becomes the GsonUtils.parseBean output for that object.
        List<String> datas = new ArrayList<String>();
        datas.add(url);
        AudioMessage audioMessage = new AudioMessage();
        audioMessage.setUrl(datas);
        FCMessage fmsg = new FCMessage();
        fmsg.setFromid("-11");
        fmsg.setContent(GsonUtils.parseBean(audioMessage));
        return fmsg;
    }

    @Override
    public String toString() {
        return "FCMessage{" +
                "_id='" + _id + '\'' +
                ", key='" + key + '\'' +
                ", fromid='" + fromid + '\'' +
                ", toid='" + toid + '\'' +
                ", toHome='" + toHome + '\'' +
                ", fromHome='" + fromHome + '\'' +
                ", type=" + type +
                ", content='" + content + '\'' +
                ", attach='" + attach + '\'' +
                ", status=" + status +
                ", isRead=" + isRead +
                ", time=" + time +
                ", action='" + action + '\'' +
                ", event=" + event +
                ", fromName='" + fromName + '\'' +
                ", homeName='" + homeName + '\'' +
                ", serverUrl='" + serverUrl + '\'' +
                ", headImgUrl='" + headImgUrl + '\'' +
                ", isAudioRead='" + isAudioRead + '\'' +
                ", groupName='" + groupName + '\'' +
                ", toName='" + toName + '\'' +
                ", percent=" + percent +
                ", atUserInfo=" + atUserInfo +
                ", isAt=" + isAt +
                '}';
    }
/**
     * 生成同意好友请求发出时使用的 聊天消息
     */
    public static FCMessage createNewFriendAgreeMsg(int type,String action,String targetId,long time) {
        FCMessage fcMessage = new FCMessage();

        fcMessage.setAction(action);
        // fromid and toid are both targetId. copyTo therefore treats the message as incoming
        // unless targetId is the logged-in user's id, and for action "2" the conversation target
        // becomes targetId.
        fcMessage.setFromid(targetId);
        fcMessage.setToid(targetId);

        fcMessage.setKey(UUIDUtils.generate());
        fcMessage.setType(type);
        fcMessage.setTime(time);
        fcMessage.setContent("我已同意了你的好友申请！快来聊天吧！");
        return fcMessage;
    }
}
