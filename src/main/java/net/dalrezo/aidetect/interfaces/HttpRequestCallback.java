package net.dalrezo.aidetect.interfaces;

import net.dalrezo.aidetect.bean.AIException;

/**
 * Network request outcome. Success delivers the typed result; failure delivers an AIException
 * describing the error.
 */
public interface HttpRequestCallback<T> {

    /**
     * 进行网络请求成功的回调
     *
     * @param result 返回的数据
     */
    void onResponse(T result);

    /**
     * 进行网络请求错误的回调
     *
     * @param msg 错误信息
     */
    void onFailure(AIException msg);
}
