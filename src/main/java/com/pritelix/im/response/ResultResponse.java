/*
 * A response bean that adds an error code, an error message and a user id to RBResponse, with
 * plain getters and setters and no validation.
 */
package com.pritelix.im.response;

public class ResultResponse extends RBResponse{
    private String errorCode;
    private String errorMsg;
    private String userId;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getUserId() {
        return userId;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Null fields print as the text null; for example, errorCode "E1" with nothing else set gives
     * ResultResponse{errorCode='E1', errorMsg='null', userId='null'}.
     */
    @Override
    public String toString() {
        return "ResultResponse{" +
                "errorCode='" + errorCode + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
