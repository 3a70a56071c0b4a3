// The SDK's answer envelope: status 1 for success or 0 for failure, code, message and data (serialised with Gson).
package com.ixrenix.enginesdk.model;

public class BResponse<T> {
    private int status;
    private String code;
    private String message;
    private T data;

    public BResponse() {
    }

    public BResponse(int status, String code, String message) {
        this.status = status;
        this.code = code;
        this.message = message;
    }

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public T getData() { return data; }
    public void setData(T data) { this.data = data; }
}
