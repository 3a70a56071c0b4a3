package net.dalrezo.aidetect.interfaces;

import android.app.Activity;

import net.dalrezo.aidetect.bean.AIDetectResult;
import net.dalrezo.aidetect.bean.AIException;

/**
 * Fake-image hooks without the upload step. The result's obj is true for a fake image and false
 * for a real one.
 */
public interface AIFakeDetectCallback2 {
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
}
