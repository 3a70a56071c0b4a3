package net.dalrezo.aidetect.interfaces;

import net.dalrezo.aidetect.bean.AIException;

/**
 * 服务器返回检测结果的回调
 */
public interface ServerDetectCallback {

    /**
     * 由使用SDK的上层调用，参数包含完成的回调
     *
     * @param imagePath      图片路径
     * @param identityId     识别码
     * @param finishCallback 回调
     */
    void startServerDetect(String imagePath, String identityId, FinishServerDetect finishCallback);

    /**
     * Passed to startServerDetect. The host calls handler when server detection of the image ends,
     * giving the request id and the outcome.
     */
    interface FinishServerDetect {

        /**
         * 检测图片完成之后需要调用的方法，由SDK提供，由使用SDK的上层调用
         *
         * @param serialNumber 请求id
         * @param msg          结果信息
         */
        void handler(String serialNumber, AIException msg);
    }
}
