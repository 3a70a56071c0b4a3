/*
 * Exposes a native image-stitching engine to Java: each public method hands its arguments to a
 * native method and returns that result unchanged. Only init checks anything first, returning -1
 * while AIManager reports the SDK as uninitialized. Going by their comments, the methods are used
 * as init, then calculate and addData per frame, then getResult and releaseStitch.
 */
package com.ixrenix.enginesdk.camera;

import com.ixrenix.enginesdk.manager.AIManager;
import com.ixrenix.enginesdk.model.VideoResult;
import com.ixrenix.enginesdk.model.VideoStitchResult;

public class Stitch {

    private static Stitch INSTANCE = new Stitch();

    /**
     * INSTANCE is created when the class loads, so this normally returns that same object.
     */
    public static Stitch getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new Stitch();
        }
        return INSTANCE;
    }

    /**
     * @description 初始化拼屏功能模块，SDK未初始化时返回-1
     */
    public int init(boolean enable) {
        if (!AIManager.isInit()) {
            return -1;
        }
        return initMosaic(enable);
    }

    /**
     * @description 计算当前帧是否满足加入拼接的条件
     */
    public VideoStitchResult calculate(long yuvTime) {

        return calculateArea(yuvTime);
    }

    /**
     * @description 加入一帧用于拼接
     */
    public int addData(long yuvTime) {

        return addFrame(yuvTime);
    }

    public VideoStitchResult addStraightLineData(long yuvTime) {

        return addFrame2(yuvTime);
    }

    /**
     * @description 获取拼接结果
     */
    public int getResult(String savePath, int mode) {

        // mode is passed into the native parameter named mosaicEndFrameIndex.
        return getMosaicResult(savePath, mode);
    }

    /**
     * @description 释放拼接资源
     */
    public void releaseStitch() {

        release();
    }

    public VideoResult getVideoStitch(String path, String savePath, int mosaicEndFrameIndex) {
        return videoMosaic(path, savePath, mosaicEndFrameIndex);
    }

    native int initMosaic(boolean isTable);

    native VideoStitchResult calculateArea(long inFrame);

    native int addFrame(long inFrame);

    native VideoStitchResult addFrame2(long inFrame);

    native int getMosaicResult(String name, int mosaicEndFrameIndex);

    native VideoResult videoMosaic(String path, String savePath, int mosaicEndFrameIndex);

    protected native void release();
}
