// An opened back camera for the scanner (written from its callers).
package com.google.zxing.camera.open;

import android.hardware.Camera;

/**
 * An opened back camera with its index and sensor orientation.
 */
public final class OpenCamera {
    private final int index;
    private final Camera camera;
    private final int orientation;

    public OpenCamera(int index, Camera camera, int orientation) {
        this.index = index;
        this.camera = camera;
        this.orientation = orientation;
    }

    public static OpenCamera open() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int count = Camera.getNumberOfCameras();
        int index = 0;
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                index = i;
                break;
            }
        }
        Camera camera = Camera.open(index);
        if (camera == null) return null;
        Camera.getCameraInfo(index, info);
        return new OpenCamera(index, camera, info.orientation);
    }

    public Camera getCamera() {
        return camera;
    }

    public int getIndex() {
        return index;
    }

    public int getOrientation() {
        return orientation;
    }
}
