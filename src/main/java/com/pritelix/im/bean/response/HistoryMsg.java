/*
 * Plain data holder for one history message: sender and receiver ids, time, action code, body
 * text, read flag and offline message id, each exposed through a getter and setter with no checks.
 */
package com.pritelix.im.bean.response;

public class HistoryMsg{
    private int toid;
    /**
     * Kept as an int rather than a boolean, and the class puts no range on it.
     */
    private int readed;
    /**
     * Held as a long, unlike the int fields, so values beyond int range fit.
     */
    private long msgtime;
    private int action;
    private String body;
    private int fromid;
    private int offmsgid;

    public void setToid(int toid) {
        this.toid = toid;
    }

    public int getToid() {
        return toid;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public int getReaded() {
        return readed;
    }

    public void setMsgtime(long msgtime) {
        this.msgtime = msgtime;
    }

    public long getMsgtime() {
        return msgtime;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public void setFromid(int fromid) {
        this.fromid = fromid;
    }

    public int getFromid() {
        return fromid;
    }

    public void setOffmsgid(int offmsgid) {
        this.offmsgid = offmsgid;
    }

    public int getOffmsgid() {
        return offmsgid;
    }

}
