package net.dalrezo.aidetect.interfaces;

import net.dalrezo.aidetect.bean.AIException;

/**
 * Generic completion hook. The exception carries the SDK's error details.
 */
public interface CompletionCallback<T> {

    /**
     * 完成之后的回调
     *
     * @param result    所需要的信息
     * @param exception SDK提供的异常类，包含错误信息
     */
    void handler(T result, AIException exception);

}
