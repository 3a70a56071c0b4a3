/*
 * Unchecked exception carrying a server status code, which ExceptionAnalysis reads.
 */
package com.ixrenix.enginesdk.http.exception;

public class XWServerException extends RuntimeException {
    public int code;

    public XWServerException(int code, String errMsg) {
        super(errMsg);
        this.code = code;
    }
}
