/*
 * Callbacks from CameraPopWindows, each carrying the setting's new value after a tap.
 */
package net.dalrezo.aidetect.ui.popupwindow;

public interface OnCameraSettingListener {
    void onLocalQuality(int qualityLevel);
    void onFlashlight(boolean isSelected);
    void onFuzzyTest(boolean isSelected);
    void onShakeTest(boolean isSelected);
}
