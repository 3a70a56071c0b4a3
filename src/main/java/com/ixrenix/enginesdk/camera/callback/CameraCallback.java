package com.ixrenix.enginesdk.camera.callback;

/**
 * Title: CameraCallback<p>
 */
public interface CameraCallback {
    /**
     * 相机设备已打开
     */
    void onDeviceOpened();


    /**
     * 根据分辨率判断相机是否需旋转显示，即使上层放置时选择竖屏模式；
     *
     * @param isVertical 当isVertical为true时，相机不需要旋转
     */
   void isVertical(boolean isVertical);
    /**
     * 由于使用Camera2采集数据时的方向与手机实际的旋转方向不同，
     * 需要根据屏幕旋转方向调整拼接预览的方向
     * @param transform 屏幕旋转方向
     */
    void screenRotation(int transform);
    /**
     * 错误信息
     * @param msg 错误类型
     */
    void error(String msg);


}
