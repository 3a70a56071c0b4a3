package net.dalrezo.aidetect.interfaces;

import net.dalrezo.aidetect.bean.AIException;

/**
 * Video variant of ServerDetectCallback. Note that startVideoServerDetect takes no identity id.
 */
public interface ServerVideoDetectCallback {
    /**
     * 由使用SDK的上层调用，参数包含完成的回调
     *
     * @param videoPath      视频路径
     * @param finishCallback 回调
     */
    void startVideoServerDetect(String videoPath, FinishServerDetect finishCallback);

    interface FinishServerDetect {

        /**
         * 检测视频完成之后需要调用的方法，由SDK提供，由使用SDK的上层调用
         *
         * @param serialNumber 请求id
         * @param msg          结果信息
         */
        void handler(String serialNumber, AIException msg);
    }
}
