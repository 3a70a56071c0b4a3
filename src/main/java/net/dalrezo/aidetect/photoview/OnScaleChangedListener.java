/*
 * Callback that receives each scale change with its factor and focus point.
 */
package net.dalrezo.aidetect.photoview;

/**
 * 缩放监听
 */

public interface OnScaleChangedListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
