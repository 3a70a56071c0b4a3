// Stand-in for the AWS SDK for Android com.amazonaws.services.s3.model.GeneratePresignedUrlRequest.
package com.amazonaws.services.s3.model;

import com.amazonaws.HttpMethod;
import java.util.Date;

public class GeneratePresignedUrlRequest {
    private final String bucketName, key;
    private final HttpMethod method;
    private Date expiration;

    public GeneratePresignedUrlRequest(String bucketName, String key, HttpMethod method) {
        this.bucketName = bucketName;
        this.key = key;
        this.method = method;
    }

    public String getBucketName() { return bucketName; }
    public String getKey() { return key; }
    public HttpMethod getMethod() { return method; }
    public Date getExpiration() { return expiration; }
    public void setExpiration(Date expiration) { this.expiration = expiration; }
}
