package net.dalrezo.aidetect.interfaces;

/**
 * 展示本平台用户需要得知的信息
 */

public interface LoginCallback<T> {
    /**
     * 请求成功的提示信息
     *
     * @param data 返回的信息
     */
    void success(T data);

    /**
     * 请求失败的提示信息
     */
    void error(Exception e);
}
