package net.dalrezo.aidetect.interfaces;

import android.app.Activity;

import net.dalrezo.aidetect.bean.AIDetectResult;
import net.dalrezo.aidetect.bean.AIException;

/**
 * Hooks for fake-image detection. Unlike AIDetectCallback, the upload takes no identity id and
 * there is no display-text hook. In the completion result, obj is true for a fake image.
 */
public interface AIFakeDetectCallback {

    /**
     * 开始上传图片的方法，由使用SDK的上层调用，参数包含完成的回调
     *
     * @param imagePath      图片路径
     * @param progressView   进度页面
     * @param finishCallback 回调
     */
    void startUploadImage(String imagePath, Object progressView, FinishUploadImage finishCallback);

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
     * @param result    result.obj有检测的结果信息,true,为假图，false为真图
     * @param exception SDK提供的异常类，包含错误信息
     */
    void completionHandler(AIDetectResult result, AIException exception);


    /**
     * Passed to the host in startUploadImage. The host calls handler when the upload finishes,
     * with the request id and outcome.
     */
    interface FinishUploadImage {

        /**
         * 上传图片完成之后需要调用的方法，由SDK提供，由使用SDK的上层调用
         *
         * @param serialNumber 请求id
         * @param msg          结果信息
         */
        void handler(String serialNumber, AIException msg);
    }

}
