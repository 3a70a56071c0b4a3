// Stand-in for the Tencent Cloud COS Android SDK com.tencent.qcloud.core.common.QCloudServiceException.
package com.tencent.qcloud.core.common;

public class QCloudServiceException extends Exception {
    private int statusCode;

    public QCloudServiceException(String message) { super(message); }

    public int getStatusCode() { return statusCode; }

    public void setStatusCode(int statusCode) { this.statusCode = statusCode; }
}
