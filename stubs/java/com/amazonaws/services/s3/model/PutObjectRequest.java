// Stand-in for the AWS SDK for Android com.amazonaws.services.s3.model.PutObjectRequest.
package com.amazonaws.services.s3.model;

import java.io.File;

public class PutObjectRequest {
    private final String bucketName, key;
    private final File file;

    public PutObjectRequest(String bucketName, String key, File file) {
        this.bucketName = bucketName;
        this.key = key;
        this.file = file;
    }

    public String getBucketName() { return bucketName; }
    public String getKey() { return key; }
    public File getFile() { return file; }
}
