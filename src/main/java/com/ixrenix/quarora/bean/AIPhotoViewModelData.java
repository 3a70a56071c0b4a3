/*
 * Photo view model that is read from a Gson JsonObject or built from an AIPhotoValue, converted
 * back with toPhotoValue, and flattened to a string map with toMap, while setData refreshes an
 * existing instance from an AIPhotoValue. Fields marked @Expose are the ones Gson writes when set
 * to require that annotation, and Gson skips the transient ones (isUserData, detectStatus,
 * isDoing) by default. Two date fields, datetime and dateTime, are kept side by side, and the
 * getters fall back from one to the other.
 */
package com.ixrenix.quarora.bean;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.ixrenix.apaas.base.component.util.JsonUtil;
import com.ixrenix.apaas.utils.PathConstant;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AIPhotoViewModelData {

    @Expose
    String title;
    @Expose
    String source;
    @Expose
    String storages;
    /**
     * datetime and dateTime hold the same kind of value under two JSON keys; getDateTime prefers
     * dateTime, while getCreateTime and getDatetime prefer datetime, each falling back when its
     * choice is null or empty.
     */
    @Expose
    private String datetime;
    @Expose
    String dateTime;
    @Expose
    String filePath;
    /**
     * Transient only affects Gson serialization; the JsonObject constructor still reads this from
     * the isUserData key.
     */
    transient boolean isUserData;//是否是用户的数据 true： 用户数据， false： 默认示例数据
    @Expose
    String watermark = "";
    @Expose
    String detectResult = "";
    @Expose
    String identityId = "";
    @Expose
    boolean isQualified;//是否检测合格
    @Expose
    String unqualifiedReason;//不合格原因
    @Expose
    boolean isFake;//是否篡改（套图）
    @Expose
    String mergeId;
    @Expose
    String httpUrl;
    @Expose
    int cameraType;
    @Expose
    String priceResult;//智能贴标结果 PASS：通过；NOPASS：不通过。
    @Expose
    int deleteType;

    @Expose
    public String aigcResult = "";//AIGC 是否为AI图片（true: 人工, false : AI图片）

    @Expose
    public String photoId = "";//aigc 核心图片efc （上传后返回）

    @Expose
    public String photoBatchId = "";//aigc 核心图片efc （上传后返回）

    @Expose
    public String aigcScore = "";//AIGC 检测分数

    /**
     * detectStatus and isDoing are never read from JSON; they only pass between this object and
     * AIPhotoValue.
     */
    transient int detectStatus;
    transient boolean isDoing;

    /**
     * Reads each field from its own key, with the storage key filling storages. Boolean keys count
     * as false when absent, and cameraType and deleteType become 0 when absent.
     */
    public AIPhotoViewModelData(JsonObject jsonObject) {
        title = JsonUtil.getJsonStr(jsonObject,"title");
        source = JsonUtil.getJsonStr(jsonObject,"source");
        storages = JsonUtil.getJsonStr(jsonObject,"storage");
        datetime = JsonUtil.getJsonStr(jsonObject,"datetime");
        dateTime = JsonUtil.getJsonStr(jsonObject,"dateTime");
        filePath = JsonUtil.getJsonStr(jsonObject,"filePath");
        // Replaces the filePath just read with a path built from source, so the JSON filePath is
        // ignored; e.g. source "a.jpg" gives IMAGEPATH + "/a.jpg" where the separator is '/'.
        filePath = PathConstant.IMAGEPATH + File.separatorChar + source;
        identityId = JsonUtil.getJsonStr(jsonObject,"identityId");
        isUserData = jsonObject.get("isUserData") != null && jsonObject.get("isUserData").getAsBoolean();
        detectResult = JsonUtil.getJsonStr(jsonObject,"detectResult");
        isQualified = jsonObject.get("isQualified") != null && jsonObject.get("isQualified").getAsBoolean();
        unqualifiedReason = JsonUtil.getJsonStr(jsonObject,"unqualifiedReason");
        isFake = jsonObject.get("isFake") != null && jsonObject.get("isFake").getAsBoolean();
        mergeId = JsonUtil.getJsonStr(jsonObject,"mergeId");
        httpUrl = JsonUtil.getJsonStr(jsonObject,"httpUrl");
        cameraType = jsonObject.get("cameraType") == null? 0 : jsonObject.get("cameraType").getAsInt();
        watermark = JsonUtil.getJsonStr(jsonObject,"watermark");
        priceResult = JsonUtil.getJsonStr(jsonObject,"priceResult");
        deleteType = jsonObject.get("deleteType") != null ? jsonObject.get("deleteType").getAsInt() : 0;
        aigcResult = JsonUtil.getJsonStr(jsonObject,"aigcResult");
        photoBatchId = JsonUtil.getJsonStr(jsonObject,"photoBatchId");
        photoId = JsonUtil.getJsonStr(jsonObject,"photoId");
        aigcScore = JsonUtil.getJsonStr(jsonObject,"aigcScore");
    }

    /**
     * A null photoValue leaves every field at its declared default, e.g. watermark, detectResult
     * and identityId stay empty strings. Otherwise createtime fills both date fields and
     * deleteType is reset to 0; photoValue.waterMark must be non-null, since its description is
     * dereferenced.
     */
    public AIPhotoViewModelData(AIPhotoValue photoValue) {

        if (photoValue != null) {
            this.source = photoValue.fileName;
            this.datetime = photoValue.createtime;
            this.dateTime = photoValue.createtime;
            this.filePath = photoValue.localPath;
            this.isUserData = photoValue.isUserData;
            this.identityId = photoValue.identityId;
            // A null or empty watermark description is stored as an empty string.
            this.watermark = TextUtils.isEmpty(photoValue.waterMark.waterMarkDes) ? "": photoValue.waterMark.waterMarkDes;
            this.detectResult = photoValue.detectResult;
            this.isQualified = photoValue.isQualified;
            this.unqualifiedReason = photoValue.unqualifiedReason;
            this.isFake = photoValue.isFake;
            this.mergeId = photoValue.mergeId;
            this.httpUrl = photoValue.httpUrl;
            this.cameraType = photoValue.cameraType;
            this.priceResult = photoValue.priceResult;
            this.deleteType = 0;
            this.aigcResult = photoValue.aigcResult;
            this.photoId = photoValue.photoId;
            this.photoBatchId = photoValue.photoBatchId;
            this.aigcScore = photoValue.aigcScore;
            this.detectStatus = photoValue.detectStatus;
            this.isDoing = photoValue.isDoing;
        }

    }

    /**
     * Builds a new AIPhotoValue; createtime comes from getCreateTime, so datetime wins over
     * dateTime. title and deleteType are not carried over, so they are lost if the result is later
     * turned back into this type.
     */
    public AIPhotoValue toPhotoValue() {
        AIPhotoValue photoValue = new AIPhotoValue();
        photoValue.fileName = source;
        photoValue.stroges = storages;
        photoValue.createtime = getCreateTime();
        // This value is replaced by httpUrl a few steps below, so the result's httpUrl is the
        // stored httpUrl, not source.
        photoValue.httpUrl = source;
        photoValue.localPath = filePath;
        photoValue.setUserData(isUserData);
        photoValue.waterMark.waterMarkDes =TextUtils.isEmpty(watermark)  ? "": watermark;
        photoValue.detectResult = detectResult;
        photoValue.isQualified = isQualified;
        photoValue.unqualifiedReason = unqualifiedReason;
        photoValue.isFake = isFake;
        photoValue.identityId = identityId;
        photoValue.mergeId = mergeId;
        photoValue.httpUrl = httpUrl;
        photoValue.cameraType = cameraType;
        photoValue.priceResult = priceResult;
        photoValue.photoId = photoId;
        photoValue.photoBatchId = photoBatchId;
        photoValue.aigcResult = aigcResult;
        photoValue.aigcScore = aigcScore;
        photoValue.detectStatus = detectStatus;
        photoValue.isDoing = isDoing;
        return photoValue;
    }

    /**
     * Refreshes this instance from photoValue like the AIPhotoValue constructor does, but keeps
     * the current title, storages and deleteType; a null argument changes nothing.
     */
    public void setData(AIPhotoValue photoValue) {

        if (photoValue != null) {
            this.source = photoValue.fileName;
            this.dateTime = photoValue.createtime;
            this.datetime = photoValue.createtime;
            this.filePath = photoValue.localPath;
            this.isUserData = photoValue.isUserData;
            this.identityId = photoValue.identityId;
            this.watermark = TextUtils.isEmpty(photoValue.waterMark.waterMarkDes) ? "": photoValue.waterMark.waterMarkDes;
            this.detectResult = photoValue.detectResult;
            this.isQualified = photoValue.isQualified;
            this.unqualifiedReason = photoValue.unqualifiedReason;
            this.isFake = photoValue.isFake;
            this.mergeId = photoValue.mergeId;
            this.httpUrl = photoValue.httpUrl;
            this.cameraType = photoValue.cameraType;
            this.priceResult = photoValue.priceResult;
            this.photoId = photoValue.photoId;
            this.photoBatchId = photoValue.photoBatchId;
            this.aigcResult = photoValue.aigcResult;
            this.aigcScore = photoValue.aigcScore;
            this.detectStatus = photoValue.detectStatus;
            this.isDoing = photoValue.isDoing;
        }

    }

    /**
     * Returns a new string map with twelve keys. Booleans and cameraType become their string
     * forms, e.g. isFake true gives "true" and cameraType 2 gives "2", and null fields are stored
     * as null values, which HashMap allows. filePath, deleteType and the AIGC fields are left out.
     */
    public Map<String, String> toMap() {
        Map<String, String> data = new HashMap<>();
        data.put("source",source);
        // The datetime key gets getCreateTime(), so an empty datetime falls back to dateTime.
        data.put("datetime",getCreateTime());
        data.put("watermark",watermark);
        data.put("detectResult",detectResult);
        data.put("isQualified",String.valueOf(isQualified));
        data.put("unqualifiedReason",unqualifiedReason);
        data.put("isFake",String.valueOf(isFake));
        data.put("identityId",identityId);
        data.put("mergeId",mergeId);
        data.put("httpUrl",httpUrl);
        data.put("cameraType",String.valueOf(cameraType));
        data.put("priceResult",priceResult);
        return data;
    }

    public void setUserData(boolean userData) {
        isUserData = userData;
    }
    public String getTitle() {
        return title;
    }
    public String getSource() {
        return source;
    }
    public void setSource(String source) {
        this.source = source;
    }
    public String getFilePath() {
        return filePath;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Prefers dateTime; e.g. datetime "A" and dateTime "B" give "B" here but "A" from
     * getCreateTime, and with dateTime empty both return "A".
     */
    public String getDateTime() {
        return  TextUtils.isEmpty(dateTime) ?  datetime : dateTime;
    }
    /**
     * Sets only dateTime; getCreateTime still returns datetime when that is non-empty.
     */
    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public boolean isUserData() {
        return isUserData;
    }

    public String getWatermark() {
        return watermark;
    }
    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }
    public String getDetectResult() {
        return detectResult;
    }
    public void setDetectResult(String detectResult) {
        this.detectResult = detectResult;
    }
    public String getIdentityId() {
        return identityId;
    }
    public void setIdentityId(String identityId) {
        this.identityId = identityId;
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
    public boolean isFake() {
        return isFake;
    }
    public void setFake(boolean fake) {
        isFake = fake;
    }
    public String getMergeId() {
        return mergeId;
    }
    public void setMergeId(String mergeId) {
        this.mergeId = mergeId;
    }
    public String getHttpUrl() {
        return httpUrl;
    }
    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }
    public int getCameraType() {
        return cameraType;
    }
    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    /**
     * Prefers datetime and falls back to dateTime when datetime is null or empty; getDatetime
     * returns the same value.
     */
    public String getCreateTime() {
        return  TextUtils.isEmpty(datetime) ?  dateTime : datetime;
    }

    public String getDatetime() {
        return  TextUtils.isEmpty(datetime) ?  dateTime : datetime;
    }

    /**
     * Sets only datetime; getDateTime still prefers a non-empty dateTime.
     */
    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getPriceResult() {
        return priceResult;
    }

    public void setPriceResult(String priceResult) {
        this.priceResult = priceResult;
    }

    /**
     * deleteType is 0 when absent from JSON and when built from an AIPhotoValue; setData keeps the
     * current value.
     */
    public int getDeleteType() {
        return deleteType;
    }

    public void setDeleteType(int deleteType) {
        this.deleteType = deleteType;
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

    public String getAigcScore() {
        return aigcScore;
    }

    public void setAigcScore(String aigcScore) {
        this.aigcScore = aigcScore;
    }

}
