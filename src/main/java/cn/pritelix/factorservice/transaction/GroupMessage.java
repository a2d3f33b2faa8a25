/*
 * A mutable bean with a no-arg constructor holding one group chat message. It is Serializable, so
 * it can be put into an Intent extra or written with Java serialization.
 */
package cn.pritelix.factorservice.transaction;

import java.io.Serializable;

/**
 * A group chat message; its field names are the JSON keys of the group chat body.
 */
public class GroupMessage implements Serializable {
    /**
     * Id of the sender, paired with the id of the group it went to.
     */
    private long from;
    private long group;
    private String content;
    private long time;
    private int type;
    private String attach;
    private String key;

    public long getFrom() {
        return from;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public long getGroup() {
        return group;
    }

    public void setGroup(long group) {
        this.group = group;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        // Unlike FBuffer.toString, this prints the content and attach text in full, so anything
        // logged with it shows the whole message.
        return "GroupMessage{" + "from=" + from + ", group=" + group + ", content=" + content + ", time=" + time + ", type=" + type + ", attach=" + attach + ", key=" + key + "}";
    }
}
