/*
 * Flat copy of an AIPhotoViewModelData, filled only by the constructor; its fields are
 * package-private and have no accessors.
 */
package com.ixrenix.quarora.bean;

public class AIPhotoCacheVMData {

    String source;
    String sourcepath;
    String dateTime;
    boolean isUserData;
    String watermark;
    String detectResult;
    String identityId;
    boolean isQualified;
    String unqualifiedReason;
    boolean isFake;
    String mergeId;
    String httpUrl;
    int cameraType;

    /**
     * Copies fields one to one, with filePath stored as sourcepath; dateTime comes from the raw
     * field rather than getDateTime(), so a source that only set datetime yields an empty or null
     * value here. priceResult, deleteType and the AIGC fields are not copied, and a null argument
     * throws NullPointerException.
     */
    public AIPhotoCacheVMData(AIPhotoViewModelData aiPhotoViewModelData) {
        this.source = aiPhotoViewModelData.source;
        this.dateTime = aiPhotoViewModelData.dateTime;
        this.sourcepath = aiPhotoViewModelData.filePath;
        this.dateTime = aiPhotoViewModelData.dateTime;
        this.isUserData = aiPhotoViewModelData.isUserData;
        this.watermark = aiPhotoViewModelData.watermark;
        this.detectResult = aiPhotoViewModelData.detectResult;
        this.identityId = aiPhotoViewModelData.identityId;
        this.isQualified = aiPhotoViewModelData.isQualified;
        this.unqualifiedReason = aiPhotoViewModelData.unqualifiedReason;
        this.isFake = aiPhotoViewModelData.isFake;
        this.httpUrl = aiPhotoViewModelData.httpUrl;
        this.mergeId = aiPhotoViewModelData.mergeId;
        this.cameraType = aiPhotoViewModelData.cameraType;
    }
}
