/*
 * Maps the server's JSON answer. An answer without errorCode keeps the default of -1, so isOk is
 * false unless the server explicitly sends 0.
 */
package com.velvafen.response.watcher.http.pojo;

/**
 * The collection server's answer; errorCode 0 means OK.
 */
public class ResponseBody {
    private int errorCode = -1;
    private String errorMsg;

    public boolean isOk() {
        return errorCode == 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
