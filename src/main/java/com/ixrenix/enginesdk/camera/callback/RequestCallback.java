package com.ixrenix.enginesdk.camera.callback;

import android.media.Image;

/**
 * Title: RequestCallback<p>
 */
public abstract class RequestCallback {
  /**
   * Every hook has an empty body, so a subclass overrides only the ones it needs, and unhandled
   * events are simply ignored.
   */
  public void onRecordStarted(boolean start, String videoPath) {
  }

  /**
   * 每一次采集的预览数据，以便用于分析
   *
   * @param imgData 图像数据{@linkplain android.media.Image}
   */
  public void onDataBack(Image imgData) {
  }

  /**
   * 每一次采集的预览数据，以便用于分析
   *
   * @param data   图像数据
   * @param left   裁剪宽度左坐标
   * @param bottom 裁剪底部坐标
   */
  public void onDataBack(byte[] data, int left, int bottom) {
  }

  /**
   * 录像关闭
   *
   * @param degree 图像旋转方向
   * @param state    录像关闭状态
   */
  public void onRecordStopped(String videoPath, int degree, int state) {
  }

  /**
   * 相机view的宽高回调
   */
  public void onViewChange(int width, int height) {
  }

  public void onRequestComplete() {
  }

  public void onAFStateChanged(int afState) {
  }
}
