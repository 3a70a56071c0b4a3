package com.ixrenix.jiyansdk.utils;

/** An SDK failure: its code, the message and the raw detail (mostly the carrier's answer). */
public class JiYanException extends Exception {
    private final String code;
    private final String msg;
    private final String detail;

    public JiYanException(String code) {
        this(code, null, null);
    }

    public JiYanException(String code, String msg, String detail) {
        super(code + ":" + msg);
        this.code = code;
        this.msg = msg;
        this.detail = detail;
    }

    public String getCode() { return code; }
    public String getMsg() { return msg; }
    public String getDetail() { return detail; }
}
