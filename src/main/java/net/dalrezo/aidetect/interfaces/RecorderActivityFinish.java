package net.dalrezo.aidetect.interfaces;

/**
 * Reports the recorded video's local path and its cover image path.
 */
public interface RecorderActivityFinish {
    /**
     * @param videoPath     视频本地化路径
     * @param coverImgPath  封面图片路径
     */
    void recorderActivityFinish(String videoPath, String coverImgPath);
}
