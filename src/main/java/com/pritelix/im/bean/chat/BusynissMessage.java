/*
 * Carries one chat message body for every chat kind; which id fields matter depends on the kind:
 * to for single chat, group for group chats, fromhome and tohome for family messages. The type
 * code tells how content and attach are read, and state adds an alert request. Instances are plain
 * holders with Java defaults (0 or null) for absent fields and no checks; PushManager reads them
 * to build an FCMessage.
 */
package com.pritelix.im.bean.chat;

import com.pritelix.im.bean.ATUserInfo;

import java.util.List;

/**
 * A chat message body as the chat server sends it (single, group, family-friend, family-group and
 * own-family messages); PushManager turns it into an FCMessage.
 */
public class BusynissMessage {
    /** Sender user id. */
    private int from;
    /** Receiver user id (single chat). */
    private int to;
    /**
     * Display name of the sender, carried with the message so the receiver can show it without a
     * lookup.
     */
    private String fromName;
    /** Group id (self group or family group). */
    private int group;
    /**
     * Display name of the group in group messages; null for single chat.
     */
    private String groupName;
    /** Sending home id (family messages). */
    private long fromhome;
    /** Receiving home id (family messages). */
    private int tohome;
    /**
     * Display name of the sending home in family messages.
     */
    private String homeName;
    /** Client-generated message key (UUID). */
    private String key;
    /** Numeric timestamp set by the sender; 0 when missing. */
    private long time;
    /** Message type: 1 text, 2 image, 3 audio, 4 video, 5 location, 10 notice. */
    private int type;
    /**
     * The message text or payload, read according to type.
     */
    private String content;
    /**
     * Extra data that goes with the content, such as a media reference; null when the message has
     * none.
     */
    private String attach;
    /** 1 asks the receiver to vibrate and beep. */
    private int state;
    /** Users mentioned with @ (group messages); the JSON key is "ATuserInfo". */
    private List<ATUserInfo> ATuserInfo;

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public long getFromhome() {
        return fromhome;
    }

    public void setFromhome(long fromhome) {
        this.fromhome = fromhome;
    }

    public int getTohome() {
        return tohome;
    }

    public void setTohome(int tohome) {
        this.tohome = tohome;
    }

    public String getHomeName() {
        return homeName;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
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
     * Passing 0 here leaves the message with no time, which readers treat as missing.
     */
    public void setTime(long time) {
        this.time = time;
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

    public int getState() {
        return state;
    }

    /**
     * Any value other than 1 leaves the alert off.
     */
    public void setState(int state) {
        this.state = state;
    }

    public List<ATUserInfo> getATuserInfo() {
        return ATuserInfo;
    }

    public void setATuserInfo(List<ATUserInfo> ATuserInfo) {
        this.ATuserInfo = ATuserInfo;
    }

    @Override
    public String toString() {
        // Lists every field, so null strings show as 'null' and ATuserInfo prints through the
        // list's own toString.
        return "BusynissMessage{" +
                "from=" + from +
                ", to=" + to +
                ", fromName='" + fromName + '\'' +
                ", group=" + group +
                ", groupName='" + groupName + '\'' +
                ", fromhome=" + fromhome +
                ", tohome=" + tohome +
                ", homeName='" + homeName + '\'' +
                ", key='" + key + '\'' +
                ", time=" + time +
                ", type=" + type +
                ", content='" + content + '\'' +
                ", attach='" + attach + '\'' +
                ", state=" + state +
                ", ATuserInfo=" + ATuserInfo +
                '}';
    }
}
