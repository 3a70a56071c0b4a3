/*
 * Receives captured image paths together with an int width and a list of video paths.
 */
package net.dalrezo.aidetect.interfaces;

import java.util.List;

public interface SceneCameraCallback {
    /**
     * 拍照选择完成之后，异步执行
     *
     * @param imgList 图片路径列表
     */
    void didFinishTakingPhotos(final List<String> imgList, int width, List<String> videoList);

}
