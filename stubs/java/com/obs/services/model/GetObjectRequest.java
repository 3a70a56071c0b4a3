// Stand-in for the Huawei OBS SDK for Android com.obs.services.model.GetObjectRequest.
package com.obs.services.model;

public class GetObjectRequest {
    private final String bucketName, objectKey;
    private String imageProcess;

    public GetObjectRequest(String bucketName, String objectKey) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
    }

    public String getBucketName() { return bucketName; }
    public String getObjectKey() { return objectKey; }
    public String getImageProcess() { return imageProcess; }
    public void setImageProcess(String imageProcess) { this.imageProcess = imageProcess; }
}
