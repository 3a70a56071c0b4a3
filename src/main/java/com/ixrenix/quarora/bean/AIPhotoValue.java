/*
 * Grid item for a photo that layers view state on top of AIImageUri: a user-data flag, merge id,
 * camera type, in-progress flags and AIGC results. It is built from an AIImageUri by two
 * constructors and turned back by toAIImageUri, and AIPhotoViewModelData converts to and from it.
 * The grid adapter gets the object itself as its icon and an empty title.
 */
package com.ixrenix.quarora.bean;

import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.widget.view.gridview.GridViewBaseAdapter;

public class AIPhotoValue extends  AIImageUri implements GridViewBaseAdapter.GridItem {

    /**
     * Defaults to true, and neither copy constructor changes it, so values built from an
     * AIImageUri count as user data.
     */
    public boolean isUserData = true;//是否是用户的数据 true： 用户数据， false： 默认示例数据
    /**
     * detectResult, identityId, isQualified, unqualifiedReason, isFake, priceResult, controlType
     * and detectStatus are declared again here and hide the AIImageUri fields of the same names.
     * Assignments in this class write these copies; code that holds the object as an AIImageUri
     * reads the parent's copies, which stay at their defaults unless set separately.
     */
    public String detectResult = "";
    public String identityId;
    public boolean isQualified;//是否检测合格
    public String unqualifiedReason;//不合格原因
    public boolean isFake;//是否篡改（套图）
    public String mergeId;
    public boolean isDoing;
    public int cameraType;
    public String priceResult = "";//智能贴标结果 PASS：通过；NOPASS：不通过。
    public String controlType;

    //检测结果上传status
    public int detectStatus;

    /*
    AIGC 检测结果 AigcScore，AigcResult
     */
    public String aigcScore = "8.5";
    /**
     * Starts true, as does isAigcDoing below; nothing in this class clears either.
     */
    public boolean openAigcScore = true;
    public String aigcResult = "";

    public String photoId = "";//上传到aigc成功返回，接口查询需要
    public String photoBatchId = "";//上传到aigc成功返回，接口查询需要

    public boolean isAigcDoing = true;

    /**
     * Starts false; no method here reads or sets it.
     */
    public boolean finishExif = false;//是否加载过exif


    public AIPhotoValue() {
        super();
    }

    /**
     * Copies the image fields and detection outcomes from an AIImageUri; mergeId and cameraType
     * stay null and 0, and the AIGC fields keep their defaults. waterMark is copied by reference,
     * so both objects share one watermark instance.
     */
    public AIPhotoValue(AIImageUri imageUri) {
        super();
        waterMark = imageUri.waterMark;
        createtime = imageUri.createtime;
        localPath = imageUri.localPath;
        fileName = imageUri.fileName;
        httpUrl = imageUri.httpUrl;
        detectResult = imageUri.detectResult;
        identityId = imageUri.identityId;
        isQualified = imageUri.isQualified;
        unqualifiedReason = imageUri.unqualifiedReason;
        controlType = imageUri.controlType;
        isFake = imageUri.isFake;
        priceResult = imageUri.priceResult;
        detectStatus = imageUri.detectStatus;
    }

    /**
     * Same copy as the one-argument constructor, plus mergeId from uuid and the given cameraType;
     * e.g. (uri, "x", 1) gives mergeId "x" and cameraType 1.
     */
    public AIPhotoValue(AIImageUri imageUri, String uuid, int cameraType) {
        super();
        waterMark = imageUri.waterMark;
        createtime = imageUri.createtime;
        localPath = imageUri.localPath;
        fileName = imageUri.fileName;
        httpUrl = imageUri.httpUrl;
        detectResult = imageUri.detectResult;
        identityId = imageUri.identityId;
        isQualified = imageUri.isQualified;
        unqualifiedReason = imageUri.unqualifiedReason;
        controlType = imageUri.controlType;
        isFake = imageUri.isFake;
        this.mergeId = uuid;
        this.cameraType = cameraType;
        priceResult = imageUri.priceResult;
        detectStatus = imageUri.detectStatus;
    }

    /**
     * Builds a new AIImageUri from this item's fields. mergeId, cameraType, isUserData, isDoing,
     * isNeedFake and all AIGC fields are dropped, so converting back through a constructor loses
     * them.
     */
    public AIImageUri toAIImageUri() {
        AIImageUri imageUri = new AIImageUri();
        imageUri.waterMark = waterMark;
        imageUri.createtime = createtime;
        imageUri.localPath = localPath;
        imageUri.fileName = fileName;
        imageUri.httpUrl = httpUrl;
        imageUri.detectResult = detectResult;
        imageUri.identityId = identityId;
        imageUri.isQualified = isQualified;
        imageUri.unqualifiedReason = unqualifiedReason;
        imageUri.controlType = controlType;
        imageUri.isFake = isFake;
        imageUri.priceResult = priceResult;
        imageUri.detectStatus = detectStatus;
        return imageUri;
    }

    public void setUserData(boolean userData) {
        isUserData = userData;
    }

    /**
     * Returns the object itself as the grid icon, since it is already an ImageUri.
     */
    @Override
    public ImageUri getIcon() {
        return this;
    }

    /**
     * Always returns an empty string, so grid items carry no title.
     */
    @Override
    public String getTitle() {
        return "";
    }

    /**唯一标识*/
    public String getMergeId() {
        return mergeId;
    }

    /**
     * 相册文件夹的拍照类型type
     * 1： 单图拍照类型
     * 2： 照片 + 音频，
     * 3： 套图， 预留
     * @return cameraType
     */
    public int getCameraType() {
        return cameraType;
    }

    /**
     * 相册文件夹的拍照类型type
     * 1： 单图拍照类型
     * 2： 照片 + 音频，
     * 3： 套图， 预留
     * @param cameraType
     */
    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public boolean isDoing() {
        return isDoing;
    }

    public void setDoing(boolean doing) {
        isDoing = doing;
    }

    public boolean isUserData() {
        return isUserData;
    }

    /**唯一标识*/
    public void setMergeId(String mergeId) {
        this.mergeId = mergeId;
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public boolean isFake() {
        return isFake;
    }

    public void setFake(boolean fake) {
        isFake = fake;
    }

    public boolean isQualified() {
        return isQualified;
    }

    public void setQualified(boolean qualified) {
        isQualified = qualified;
    }

    public String getUnqualifiedReason() {
        return unqualifiedReason;
    }

    public void setUnqualifiedReason(String unqualifiedReason) {
        this.unqualifiedReason = unqualifiedReason;
    }

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    /**
     * Defaults to true; no conversion in this class copies it.
     */
    public boolean isNeedFake = true;

    public boolean isNeedFake() {
        return isNeedFake;
    }

    public void setNeedFake(boolean needFake) {
        isNeedFake = needFake;
    }

    public String getPriceResult() {
        return priceResult;
    }

    public void setPriceResult(String priceResult) {
        this.priceResult = priceResult;
    }

    /**
     * 图片检测状态
     *  0 : 未执行检测
     *  1 : 检测中
     *  2 :  检测完成
     * @return
     */
    public int getDetectStatus() {
        return detectStatus;
    }

    /**
     * 图片检测状态
     *  0 : 未执行检测
     *  1 : 检测中
     *  2 :  检测完成
     * @param detectStatus
     */
    public void setDetectStatus(int detectStatus) {
        this.detectStatus = detectStatus;
    }

    /**
     * AIGC
     */
    public String getAigcScore() {
        return aigcScore;
    }

    public void setAigcScore(String aigcScore) {
        this.aigcScore = aigcScore;
    }

    /**
     * Returns a Boolean boxed from the primitive field, so it is never null.
     */
    public Boolean isOpenAigcScore() {
        return openAigcScore;
    }

    public void setOpenAigcScore(boolean openAigcScore) {
        this.openAigcScore = openAigcScore;
    }

    public String getAigcResult() {
        return aigcResult;
    }

    public void setAigcResult(String aigcResult) {
        this.aigcResult = aigcResult;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getPhotoBatchId() {
        return photoBatchId;
    }

    public void setPhotoBatchId(String photoBatchId) {
        this.photoBatchId = photoBatchId;
    }

    public boolean isAigcDoing() {
        return isAigcDoing;
    }

    public void setAigcDoing(boolean aigcDoing) {
        isAigcDoing = aigcDoing;
    }

}
