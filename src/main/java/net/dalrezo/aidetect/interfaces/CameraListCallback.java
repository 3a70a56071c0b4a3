/*
 * Receives the list of image paths once taking or picking photos finishes.
 */
package net.dalrezo.aidetect.interfaces;

import java.util.List;

public interface CameraListCallback {
    /**
     * 拍照选择完成之后，异步执行
     *
     * @param imgList 图片路径列表
     */
    void didFinishTakingPhotos(final List<String> imgList);

}
