// Stand-in for the Huawei OBS SDK for Android com.obs.services.model.PutObjectRequest.
package com.obs.services.model;

import java.io.File;

public class PutObjectRequest {
    private final String bucketName, objectKey;
    private final File file;

    public PutObjectRequest(String bucketName, String objectKey, File file) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.file = file;
    }

    public String getBucketName() { return bucketName; }
    public String getObjectKey() { return objectKey; }
    public File getFile() { return file; }
}
