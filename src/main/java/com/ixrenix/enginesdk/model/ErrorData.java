// The data of a failed BResponse: the numeric error code and its message.
package com.ixrenix.enginesdk.model;

public class ErrorData {
    private int errorCode;
    private String errorMsg;

    public ErrorData(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() { return errorCode; }
    public String getErrorMsg() { return errorMsg; }
}
