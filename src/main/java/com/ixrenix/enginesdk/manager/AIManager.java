/*
 * Public entry point of the SDK: a lazily created singleton that forwards initialization,
 * init-state checks and detect-type lookups to the EngineManager singleton, and builds AICall
 * objects from AIRequests. It keeps no state of its own beyond the instance. isInit is static, so
 * it can be called without getInstance.
 */
package com.ixrenix.enginesdk.manager;

import android.content.Context;

import com.ixrenix.enginesdk.AIConfig;
import com.ixrenix.enginesdk.common.EngineCallback;
import com.ixrenix.enginesdk.log.LogCollectManager;
import com.ixrenix.enginesdk.model.InterfaceTypeEnum;
import com.ixrenix.enginesdk.utils.DateUtil;

/**
 * AI接口管理
 */
public class AIManager {
    private String TAG = "AIManager";

    private static AIManager mAIManager;

    private AIManager() {
    }

    /**
     * AI检测单例
     *
     * @return AIManager
     */
    public static AIManager getInstance() {
        // Takes the lock on every call, not only the first, so concurrent first calls still create
        // a single instance.
        synchronized (AIManager.class) {
            if (mAIManager == null) {
                mAIManager = new AIManager();
            }
        }
        return mAIManager;
    }

    /**
     * 是否初始化成功
     */
    public static boolean isInit() {
        return EngineManager.getInstance().isInited();
    }

    /**
     * AI初始化
     *
     * @param context 上下文
     */
    public void initSdk(Context context, AIConfig config, EngineCallback callback) {
        EngineManager.getInstance().initSdk(context, config, callback);
    }

    /**
     * 创建AI请求
     *
     * @param request AI请求
     */
    public AICall create(AIRequest request) {
        // Each call builds a new AICall that reads the request at once, so later setRequest or
        // setParams calls do not change this call's type.
        return new AICall(request);
    }

    /**
     * 获取模型类型
     *
     * @param type 模型类型
     */
    public int getDetectType(InterfaceTypeEnum type) {
        return EngineManager.getInstance().getDetectType(type);
    }

    /**
     * sdk测试崩溃日志收集
     */
    public void test() {
        // The exception is built and logged as a warning, never thrown. fillInStackTrace returns
        // the same throwable.
        RuntimeException exception = new RuntimeException("SDK异常测试->" + DateUtil.getHMS());
        LogCollectManager.getInstance().warn(exception.fillInStackTrace());
    }
}
