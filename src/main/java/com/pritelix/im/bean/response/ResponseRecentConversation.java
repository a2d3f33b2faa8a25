/*
 * Maps the recent-conversation reply into SessionsBean rows. Each row keeps its last message as
 * raw JSON text in msg, to be parsed by whoever reads it according to action. The int fields isat
 * and msgcount keep Java's default of 0 when the JSON omits them, which reads as not mentioned and
 * no unread messages.
 */
package com.pritelix.im.bean.response;

import java.util.List;

/**
 * Reply of the recent-conversation request (/api/10081001): the sessions the server holds for me.
 */
public class ResponseRecentConversation {
    private String errCode;
    private String errMsg;
    /**
     * Null when the reply has no sessions field; the getter returns this list itself.
     */
    private List<SessionsBean> sessions;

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

    public List<SessionsBean> getSessions() {
        return sessions;
    }

    public void setSessions(List<SessionsBean> sessions) {
        this.sessions = sessions;
    }

    /**
     * One session: its kind, the JSON of its last message, time, @ flag and unread count.
     */
    public static class SessionsBean {
        /** 2 single chat, 3 self group, 4 system, 5 family friend, 6 family group, 7 own home. */
        private int action;
        /** JSON of the last message (a chat body, or a system message for action 4). */
        private String msg;
        /**
         * A long, so millisecond-sized values fit; 0 when the reply leaves it out.
         */
        private long msgtime;
        /** 1 when I was mentioned with @. */
        private int isat;
        /** Unread messages. */
        private int msgcount;

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public long getMsgtime() {
            return msgtime;
        }

        public void setMsgtime(long msgtime) {
            this.msgtime = msgtime;
        }

        public int getIsat() {
            return isat;
        }

        public void setIsat(int isat) {
            this.isat = isat;
        }

        public int getMsgcount() {
            return msgcount;
        }

        public void setMsgcount(int msgcount) {
            this.msgcount = msgcount;
        }
    }
}
