package net.dalrezo.aidetect.interfaces;

import java.util.List;

/**
 * Has the same photo callback as SceneCameraCallback, plus didError, which reports a failure as
 * text.
 */
public interface CameraMixListCallback {
    /**
     * 拍照选择完成之后，异步执行
     *
     * @param imgList 图片路径列表
     */
    void didFinishTakingPhotos(final List<String> imgList, int width, List<String> videoList);

    /**
     * 发生错误时调用
     *
     * @param errMsg 错误信息
     */
    void didError(final String errMsg);
}
