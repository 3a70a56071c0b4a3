package com.ixrenix.enginesdk.camera.callback;

import com.ixrenix.enginesdk.model.VideoStitchResult;

/**
 * Title: XwCameraCallback<p>
 */
public interface XwCameraCallback {
  /**
   * Takes no arguments. Path and degree arrive later through videoRecord.
   */
  void videoStart();

  /**
   * @param imgDegree : 旋转角度
   */
  void imgCapture(String path, int imgDegree);

  /**
   * 录像关闭
   *
   * @param error 录像关闭错误信息
   * @param degree 图像旋转方向
   */
  void videoRecord(String error, int degree);

  void videoStop();

  /**
   * imgDegree is the stitched image's rotation, reported the same way as in imgCapture.
   */
  void mosaicResult(String path, int imgDegree);

  void mosaicFailed(String msg);

  void processMosaic(VideoStitchResult result);

  /**
   * 由于使用Camera2采集数据时的方向与手机实际的旋转方向不同，
   * 需要根据屏幕旋转方向调整拼接效果的方向
   * @param state 屏幕旋转方向
   */
  void screenRotation(int state);

  /**
   * 将setContentView坐标作为参照，判断data区域内图像的方向是否需要旋转；
   * @param isVertical 当isVertical为true时，data区域内的图像不需要旋转，否则需要旋转
   */
  void isVertical(boolean isVertical);
}
