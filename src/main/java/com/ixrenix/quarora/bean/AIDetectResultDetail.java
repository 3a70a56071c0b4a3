/*
 * Extends the library detection result with per-image state used around upload: a tamper flag, an
 * include-in-upload flag, a grouping id, a watermark handler and a detection status code.
 */
package com.ixrenix.quarora.bean;

import com.ixrenix.apaas.photolib.util.WaterMarkHandler;

import net.dalrezo.aidetect.bean.AIDetectResult;

public class AIDetectResultDetail<T> extends AIDetectResult<T>{

    public boolean isFake = false;//是否篡改（套图）
    /**
     * Defaults to true, so a result is included in upload unless a caller clears it.
     */
    public boolean isNeed = true;//上传的时候是否一并上传
    public String mergeId;

    public WaterMarkHandler waterMarkHandler;
    /**
     * Starts at 0, the not-yet-checked state listed on getDetectStatus; the fields are public, so
     * direct writes bypass the setters.
     */
    public int detectStatus;

    public boolean isFake() {
        return isFake;
    }

    public void setFake(boolean fake) {
        isFake = fake;
    }

    public boolean isNeed() {
        return isNeed;
    }

    public void setNeed(boolean need) {
        isNeed = need;
    }

    public String getMergeId() {
        return mergeId;
    }

    public void setMergeId(String mergeId) {
        this.mergeId = mergeId;
    }

    public WaterMarkHandler getWaterMarkHandler() {
        return waterMarkHandler;
    }

    public void setWaterMarkHandler(WaterMarkHandler waterMarkHandler) {
        this.waterMarkHandler = waterMarkHandler;
    }

    /**
     * 套图检测状态
     *  0 : 未进行检测
     *  1 : 进行中
     *  2 :  检测完成
     * @return
     */
    public int getDetectStatus() {
        return detectStatus;
    }

    /**
     * 套图检测状态
     *  0 : 未进行检测
     *  1 : 进行中
     *  2 :  检测完成
     * @param detectStatus
     */
    public void setDetectStatus(int detectStatus) {
        this.detectStatus = detectStatus;
    }


}
