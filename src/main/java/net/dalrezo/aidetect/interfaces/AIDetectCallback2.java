package net.dalrezo.aidetect.interfaces;

import android.app.Activity;

import net.dalrezo.aidetect.bean.AIDetectResult;
import net.dalrezo.aidetect.bean.AIException;

/**
 * Same hooks as AIDetectCallback but without startUploadImage. The host supplies only the progress
 * view, the display text and the completion handler.
 */
public interface AIDetectCallback2 {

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
    void completionHandler(AIDetectResult result, AIException exception);
}
