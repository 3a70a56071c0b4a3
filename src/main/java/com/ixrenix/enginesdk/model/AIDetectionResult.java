// What the on-device engine (BaseManager.AIDetect) returns: status ("0" is success), message, level, blur value, image facts and findings.
package com.ixrenix.enginesdk.model;

import java.util.List;

public class AIDetectionResult {
    private String status;
    private String msg;
    private int taskLevel;
    private float ambiguity;
    private AIImageInfo imageInfo;
    private List<AIDetectData> detectInfo;
    private AIHeapAreaInfo heapAreaInfo;

    public String getStatus() { return status; }

    /** A code as SdkErrorEnum writes it ("0", "100A", "2003"); its text becomes the message. */
    public void setErrorStatus(String status) {
        this.status = status;
        SdkErrorEnum errorEnum = SdkErrorEnum.getByCode(status);
        if (errorEnum != null) {
            this.msg = errorEnum.getDesc();
        }
    }

    public String getMsg() { return msg; }
    public int getTaskLevel() { return taskLevel; }
    public float getAmbiguity() { return ambiguity; }
    public AIImageInfo getImageInfo() { return imageInfo; }
    public List<AIDetectData> getDetectInfo() { return detectInfo; }
    public AIHeapAreaInfo getHeapAreaInfo() { return heapAreaInfo; }
}
