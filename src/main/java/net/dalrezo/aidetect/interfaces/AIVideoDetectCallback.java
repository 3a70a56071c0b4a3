package net.dalrezo.aidetect.interfaces;

import android.app.Activity;

import net.dalrezo.aidetect.bean.AIException;
import net.dalrezo.aidetect.bean.AIVideoDetectResult;

/**
 * Video counterpart of AIDetectCallback. The host uploads the video itself in startUploadVideo,
 * and the completion handler receives an AIVideoDetectResult rather than an AIDetectResult.
 */
public interface AIVideoDetectCallback {

    /**
     * 开始上传视频的方法，由使用SDK的上层调用，参数包含完成的回调
     *
     * @param videoPath      视频路径
     * @param identityId     识别码
     * @param progressView   进度页面
     * @param finishCallback 回调
     */
    void startUploadVideo(String videoPath, String identityId, Object progressView, FinishUploadVideo finishCallback);

    /**
     * 展示进度页的方法，由使用SDK的上层实现页面的展示
     *
     * @param context 上下文
     * @return 进度提示View
     */
    Object presentProgressView(Activity context);

    /**
     * 销毁进度页的方法，由使用SDK的上层实现页面的销毁
     *
     * @param progressView 进度提示View
     */
    void dismissProgressView(Object progressView);

    /**
     * @param resultJson 服务器返回的识别信息{code:状态码,errmsg:错误信息,data:{obj:检测结果}}
     * @return 返回展示的信息
     */
    String modifyDisplayDetectResult(String resultJson);

    /**
     * @param result    result.obj有检测的结果信息
     * @param exception SDK提供的异常类，包含错误信息
     */
    void completionHandler(AIVideoDetectResult result, AIException exception);

    /**
     * Passed to the host in startUploadVideo. The host calls handler when the upload finishes,
     * giving the request id and an AIException.
     */
    interface FinishUploadVideo {
        /**
         * 上传视频完成之后需要调用的方法，由SDK提供，由使用SDK的上层调用
         *
         * @param serialNumber 请求id
         * @param msg          结果信息
         */
        void handler(String serialNumber, AIException msg);
    }
}
