// Stands in for the AI SDK's tap-to-focus mapper: turns a tap on the preview into a metering rectangle on the sensor's active array.
package com.ixrenix.enginesdk.camera.manager;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.MeteringRectangle;

public class FocusOverlayManager {
    private final int viewWidth, viewHeight;
    private final Rect activeArray;

    public FocusOverlayManager(int viewWidth, int viewHeight, CameraCharacteristics characteristics) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        Rect a = characteristics == null ? null : characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        activeArray = a != null ? a : new Rect(0, 0, viewWidth, viewHeight);
    }

    /** The portrait view's (x, y) lies on the landscape sensor as (y, width - x); AE areas are 1.5 times the AF area. */
    public MeteringRectangle getFocusArea(float x, float y, boolean isFocus) {
        int w = activeArray.width(), h = activeArray.height();
        int cx = (int) (y / Math.max(1, viewHeight) * w), cy = (int) ((1 - x / Math.max(1, viewWidth)) * h);
        int half = (int) (Math.min(w, h) / 10 * (isFocus ? 1f : 1.5f));
        Rect r = new Rect(Math.max(0, cx - half), Math.max(0, cy - half), Math.min(w, cx + half), Math.min(h, cy + half));
        r.offset(activeArray.left, activeArray.top);
        return new MeteringRectangle(r, MeteringRectangle.METERING_WEIGHT_MAX);
    }
}
