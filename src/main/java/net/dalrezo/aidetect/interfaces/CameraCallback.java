package net.dalrezo.aidetect.interfaces;

import com.ixrenix.enginesdk.http.bean.Location;

/**
 * Receives one photo path together with the location where it was taken.
 */
public interface CameraCallback {
    /**
     * 拍照选择完成之后，异步执行
     *
     * @param img      路径
     * @param location 照片拍摄的经纬度
     */
    void didFinishTakingPhoto(final String img, Location location);

}
