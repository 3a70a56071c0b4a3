// Stand-in for the Huawei OBS SDK for Android com.obs.services.model.TemporarySignatureRequest.
package com.obs.services.model;

public class TemporarySignatureRequest {
    private final HttpMethodEnum method;
    private final String bucketName, objectKey;
    private final long expires;

    public TemporarySignatureRequest(HttpMethodEnum method, String bucketName, String objectKey, SpecialParamEnum specialParam, long expires) {
        this.method = method;
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.expires = expires;
    }

    public HttpMethodEnum getMethod() { return method; }
    public String getBucketName() { return bucketName; }
    public String getObjectKey() { return objectKey; }
    public long getExpires() { return expires; }
}
