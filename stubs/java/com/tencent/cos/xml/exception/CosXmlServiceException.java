// Stand-in for the Tencent Cloud COS Android SDK com.tencent.cos.xml.exception.CosXmlServiceException.
package com.tencent.cos.xml.exception;

import com.tencent.qcloud.core.common.QCloudServiceException;

public class CosXmlServiceException extends QCloudServiceException {
    public CosXmlServiceException(String message, int statusCode) {
        super(message);
        setStatusCode(statusCode);
    }
}
