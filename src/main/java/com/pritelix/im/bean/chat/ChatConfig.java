/*
 * Holds per-target chat settings (a target id, a message-top flag and a no-disturb flag), mapped
 * by LiteOrm to the table ft_family_friend.
 */
package com.pritelix.im.bean.chat;

import com.litesuits.orm.db.annotation.Table;

@Table("ft_family_friend")
public class ChatConfig{


    /**
     * targetId : 1
     * msgTop : 1
     * noDisturb : 1
     */

    private String targetId;
    /**
     * msgTop is a String while noDisturb is a boolean, even though the sample values show both as
     * 1.
     */
    private String msgTop;
    private boolean noDisturb;

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getMsgTop() {
        return msgTop;
    }

    public void setMsgTop(String msgTop) {
        this.msgTop = msgTop;
    }

    /**
     * The boolean getter uses a get prefix rather than is.
     */
    public boolean getNoDisturb() {
        return noDisturb;
    }

    public void setNoDisturb(boolean noDisturb) {
        this.noDisturb = noDisturb;
    }
}
