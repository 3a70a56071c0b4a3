// Stand-in for the Huawei OBS SDK for Android com.obs.services.model.UploadFileRequest.
package com.obs.services.model;

public class UploadFileRequest {
    private final String bucketName, objectKey;
    private String uploadFile;
    private int taskNum = 1;
    private long partSize = 9 * 1024 * 1024;
    private boolean enableCheckpoint;
    private ProgressListener progressListener;

    public UploadFileRequest(String bucketName, String objectKey) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
    }

    public String getBucketName() { return bucketName; }
    public String getObjectKey() { return objectKey; }
    public String getUploadFile() { return uploadFile; }
    public void setUploadFile(String uploadFile) { this.uploadFile = uploadFile; }
    public void setTaskNum(int taskNum) { this.taskNum = taskNum; }
    public void setPartSize(long partSize) { this.partSize = partSize; }
    public boolean isEnableCheckpoint() { return enableCheckpoint; }
    public void setEnableCheckpoint(boolean v) { enableCheckpoint = v; }
    public ProgressListener getProgressListener() { return progressListener; }
    public void setProgressListener(ProgressListener l) { progressListener = l; }
}
