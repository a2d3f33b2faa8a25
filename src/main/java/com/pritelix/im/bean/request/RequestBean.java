/*
 * Carries the upload reply: an error code and message plus two parallel lists, where the i-th url
 * belongs to the i-th attachid.
 */
package com.pritelix.im.bean.request;

import java.util.List;

/**
 * Reply of the /upload endpoint: the URLs and attachment ids of the uploaded files, in upload order.
 */
public class RequestBean {
    /**
     * Kept as a string, so callers compare it as text rather than as a number.
     */
    private String errCode;
    private String errMsg;
    /**
     * The getter returns this list itself and the setter stores the one given, so changes through
     * either are seen here.
     */
    private List<String> url;
    private List<String> attachid;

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

    public List<String> getUrl() {
        return url;
    }

    public void setUrl(List<String> url) {
        this.url = url;
    }

    public List<String> getAttachid() {
        return attachid;
    }

    public void setAttachid(List<String> attachid) {
        this.attachid = attachid;
    }

    @Override
    public String toString() {
        return "RequestBean{" +
                "errCode='" + errCode + '\'' +
                ", errMsg='" + errMsg + '\'' +
                ", url=" + url +
                ", attachid=" + attachid +
                '}';
    }
}
