/*
 * Holds the status pair that server replies share, through plain accessors.
 */
package com.pritelix.im.bean;

import java.io.Serializable;

/**
 * Common part of the server replies: errCode ("0000" on success) and errMsg.
 */
public class BaseBean implements Serializable {
    /**
     * A String, so success is tested with "0000".equals(getErrCode()), which also gives false when
     * the field is null.
     */
    private String errCode;
    private String errMsg;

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
}
