package com.ixrenix.smart.engine.web.utils;

/**
 * 文本转语音
 */
public interface TTS {
    /**
     * 文本转语音
     *
     * @param content 文本
     */
    void playText(String content);

    /**
     * 结束播报
     */
    void stopSpeak();

}
