package net.dalrezo.aidetect.interfaces;

import com.ixrenix.enginesdk.http.bean.Location;

/**
 * Same payload as CameraCallback: one image path plus the location where it was taken.
 */
public interface PhotosLocationCallback {
    /**
     * 拍照选择完成之后，异步执行
     *
     * @param img      路径
     * @param location 照片拍摄的经纬度
     */
    void callback(final String img, Location location);

}
