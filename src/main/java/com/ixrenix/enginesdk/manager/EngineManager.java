package com.ixrenix.enginesdk.manager;

import android.content.Context;

import com.ixrenix.enginesdk.AIConfig;
import com.ixrenix.enginesdk.common.EngineCallback;
import com.ixrenix.enginesdk.model.InterfaceTypeEnum;
import com.ixrenix.enginesdk.model.VideoStitchResult;

import java.util.Map;

/**
 * Facade for all engine work. The map-based methods return JSON strings, which AICall parses as
 * BResponse, with code "200" meaning success.
 */
public abstract class EngineManager {
    static EngineManager getInstance() {
        // Always delegates to EngineImpl.getInstance(), so every caller shares one implementation.
        return EngineImpl.getInstance();
    }

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    EngineManager() {
    }

    /**
     * Takes AIConfig, not AISdkConfig. Whether init succeeded is reported through the callback,
     * and isInited reflects the result.
     */
    public abstract void initSdk(Context context, AIConfig config, EngineCallback callback);

    /**
     * 获取初始化状态
     *
     * @return 初始化状态
     */
    public abstract boolean isInited();

    /**
     * 检测
     *
     * @param map map
     * @return 返回
     */
    public abstract String videoDetect(Map<String, Object> map);

    /**
     * 获取视频检测结果
     *
     * @param map map
     * @return 检测结果
     */
    public abstract String getVideoDetectResult(Map<String, Object> map);

    /**
     * 检测
     *
     * @param map map
     * @return 检测结果
     */
    public abstract String detectSku(Map<String, Object> map);

    /**
     * 多物体检测
     *
     * @param map map
     * @return 检测结果
     */
    public abstract String multiDetectSku(Map<String, Object> map);

    /**
     * 获取sku算法检测结果
     *
     * @param map map
     * @return response
     */
    public abstract String findSKUResult(Map<String, Object> map);

    /**
     * 图片比对
     *
     * @param map map
     * @return 图片
     */
    public abstract String imageCompare(Map<String, Object> map);

    /**
     * 照片合成，多张合成一张
     *
     * @param map map
     * @return 图片
     */
    public abstract String mergeImage(Map<String, Object> map);

    /**
     * 视频合成
     */
    public abstract String videoMerge(Map<String, Object> map);

    /**
     * 获取照片合成结果
     *
     * @param map map
     * @return 检测结果
     */
    public abstract String getImageMergeResult(Map<String, Object> map);

    /**
     * 作假照片检测
     *
     * @param map map
     * @return 检测结果
     */
    public abstract String detectFake(Map<String, Object> map);

    /**
     * 门头检测
     *
     * @param map map
     * @return 检测结果
     */
    public abstract String detectStoreHead(Map<String, Object> map);

    /**
     * 场景检测
     *
     * @param map map
     * @return 检测结果
     */
    public abstract String detectScene(Map<String, Object> map);

    /**
     * 模糊检测
     *
     * @param map map
     * @return 检测结果
     */
    public abstract String detectBlur(Map<String, Object> map);

    /**
     * 遮挡检测
     *
     * @param map map
     * @return 检测结果
     */
    public abstract String detectOccluded(Map<String, Object> map);

    /**
     * 堆头面积检测
     *
     * @param map map
     * @return 检测结果
     */
    public abstract String detectHeapArea(Map<String, Object> map);

    /**
     * 采光检测
     *
     * @param map map
     * @return 检测结果
     */
    public abstract String detectLight(Map<String, Object> map);

    /**
     * 货架倾斜检测
     *
     * @param map map
     * @return 检测结果
     */
    public abstract String detectShelfTilt(Map<String, Object> map);

    /**
     * 消除拉链效应
     *
     * @param singlePic singlePic
     * @param n         n
     * @return VideoStitchResult
     */
    public abstract VideoStitchResult processMosaic(long n, boolean singlePic);

    /**
     * 消除拉链效应
     *
     * @param singlePic singlePic
     */
    public abstract int getMosaicPic(String path, int width, boolean singlePic);

    /**
     * 消除拉链效应
     */
    public abstract void releaseMosaic();

    /**
     * 获取检测类型
     */
    public abstract int getDetectType(InterfaceTypeEnum type);

    /**
     * 测试检测
     *
     * @param map map
     * @return Response
     */
    public abstract String XwDetect(Map<String, Object> map);
}
