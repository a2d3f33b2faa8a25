/*
 * Maps the message-history reply: an error code and message plus the HistoryMsg rows, whose kind
 * depends on the request.
 */
package com.pritelix.im.bean.response;

import java.util.List;

/**
 * Reply of the message-history request (/api/10081002): offline chat or system messages.
 */
public class ResponseHistoryMsg {
    private String errCode;
    private String errMsg;
    /**
     * Null when the reply omits the field, so check it before reading messages.
     */
    private List<HistoryMsg> messages;

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public List<HistoryMsg> getMessages() {
        return messages;
    }

    public void setMessages(List<HistoryMsg> messages) {
        this.messages = messages;
    }
}
