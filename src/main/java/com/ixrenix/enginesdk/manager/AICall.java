/*
 * Wraps one detection request so it can run either on the calling thread or in the background,
 * with the background result handed back on the main thread. The constructor reads the interface
 * type and the parameter map from an AIRequest. detect() sends that type to the matching
 * EngineManager singleton method, which returns a JSON string. The asynchronous path parses that
 * string with Gson into a BResponse and calls onSuccess or onFailed depending on its code.
 */
package com.ixrenix.enginesdk.manager;

import com.google.gson.Gson;
import com.ixrenix.enginesdk.common.EngineCallback;
import com.ixrenix.enginesdk.model.BResponse;
import com.ixrenix.enginesdk.model.InterfaceTypeEnum;
import com.ixrenix.enginesdk.utils.EngineContext;

import java.util.HashMap;

public class AICall {
    private final InterfaceTypeEnum typeEnum;
    private final HashMap<String, Object> params;

    /**
     * The request's map is kept by reference, so entries the caller changes before execution are
     * seen by detect().
     */
    public AICall(AIRequest request) {
        this.typeEnum = request.getRequest();
        this.params = request.getParams();
    }

    /**
     * 同步检测结果
     */
    public synchronized String execute() {
        // Blocks until the engine returns. The lock is on this AICall, so concurrent execute()
        // calls on the same instance run one at a time; enqueue() does not take that lock.
        return detect();
    }

    /**
     * 异步检测结果，主线程返回
     *
     * @param callback 检测接口回调
     */
    public void enqueue(final EngineCallback callback) {
        EngineContext.execute(new Runnable() {
            @Override
            public void run() {
                // Only detection runs on the EngineContext executor; parsing and every callback
                // are posted to the main thread.
                String detect = detect();
                EngineContext.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty string from detect() (an unhandled type) makes Gson return
                        // null, which takes the failure branch with a null code.
                        BResponse bResponse = new Gson().fromJson(detect, BResponse.class);
                        if (bResponse == null) {
                            callback.onFailed(null, "no detection result");
                            return;
                        }
                        String code = bResponse.getCode();
                        String message = bResponse.getMessage();
                        // Only the exact string "200" counts as success, and onSuccess receives
                        // the raw JSON rather than the parsed object; for example, code "500"
                        // calls onFailed("500", message).
                        if ("200".equals(code)) {
                            callback.onSuccess(detect);
                        } else {
                            callback.onFailed(code, message);
                        }
                    }
                });
            }
        });
    }

    /**
     * Unmatched types, including a null type, return "" instead of an error.
     */
    private String detect() {
        if (typeEnum == InterfaceTypeEnum.SKU) {
            return EngineManager.getInstance().detectSku(params);
        } else if (typeEnum == InterfaceTypeEnum.FAKE_PHOTO) {
            return EngineManager.getInstance().detectFake(params);
        } else if (typeEnum == InterfaceTypeEnum.STORE_PLACE) {
            return EngineManager.getInstance().detectStoreHead(params);
        } else if (typeEnum == InterfaceTypeEnum.DISPLAY_PLACE) {
            return EngineManager.getInstance().detectScene(params);
        } else if (typeEnum == InterfaceTypeEnum.BLUR_DETECT) {
            return EngineManager.getInstance().detectBlur(params);
        } else if (typeEnum == InterfaceTypeEnum.OCCLUDED_DETECT) {
            return EngineManager.getInstance().detectOccluded(params);
        } else if (typeEnum == InterfaceTypeEnum.HEAP_AREA_DETECT) {
            return EngineManager.getInstance().detectHeapArea(params);
        } else if (typeEnum == InterfaceTypeEnum.LIGHT_DETECTION) {
            return EngineManager.getInstance().detectLight(params);
        } else if (typeEnum == InterfaceTypeEnum.SKEW_DETECTION) {
            return EngineManager.getInstance().detectShelfTilt(params);
        } else if (typeEnum == InterfaceTypeEnum.VIDEO_MERGE) {
            return EngineManager.getInstance().videoMerge(params);
        } else if (typeEnum == InterfaceTypeEnum.TEST) {
            return EngineManager.getInstance().XwDetect(params);
        } else {
            return "";
        }
    }
}
