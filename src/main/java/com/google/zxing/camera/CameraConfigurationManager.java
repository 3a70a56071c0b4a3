// Preview size, orientation and torch settings of the scanner camera (written from its callers).
package com.google.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import com.google.zxing.camera.open.OpenCamera;

/**
 * Picks the preview size for the screen, sets the preview orientation and drives the flashlight.
 */
public final class CameraConfigurationManager {
    private final Context context;
    private Point screenResolution;
    private Point cameraResolution;

    public CameraConfigurationManager(Context context) {
        this.context = context;
    }

    void initFromCameraParameters(OpenCamera camera) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
        Camera.Parameters parameters = camera.getCamera().getParameters();
        // the preview is turned 90 degrees, so the screen's height matches the preview's width
        Camera.Size size = CameraConfigurationUtils.findBestPreviewSize(parameters, screenResolution.y, screenResolution.x);
        cameraResolution = size == null ? new Point(screenResolution.y, screenResolution.x) : new Point(size.width, size.height);
    }

    void setDesiredCameraParameters(OpenCamera camera) {
        Camera theCamera = camera.getCamera();
        Camera.Parameters parameters = theCamera.getParameters();
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        theCamera.setParameters(parameters);
        theCamera.setDisplayOrientation(CameraConfigurationUtils.getFlag() ? 90 : 270);
    }

    public Point getCameraResolution() {
        return cameraResolution;
    }

    public Point getScreenResolution() {
        return screenResolution;
    }

    public void openFlashlight(Camera camera) {
        setTorch(camera, true);
    }

    public void closeFlashlight(Camera camera) {
        setTorch(camera, false);
    }

    void setTorch(Camera camera, boolean on) {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        CameraConfigurationUtils.setTorch(parameters, on);
        camera.setParameters(parameters);
    }
}
