// Camera parameter helpers of the scanner camera (written from its callers).
package com.google.zxing.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * Camera parameter helpers. The flag follows the device orientation that the scanners report:
 * true when held upright (0/360), false when turned over (180/270); the preview is rotated to match.
 */
public final class CameraConfigurationUtils {
    private static boolean flag = true;

    private CameraConfigurationUtils() {
    }

    public static void setFlag(boolean upright) {
        flag = upright;
    }

    public static boolean getFlag() {
        return flag;
    }

    /** The supported preview size nearest in area to the screen, the camera's default when none is listed. */
    public static Camera.Size findBestPreviewSize(Camera.Parameters parameters, int screenWidth, int screenHeight) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size best = parameters.getPreviewSize();
        if (sizes == null) return best;
        long target = (long) screenWidth * screenHeight;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            long diff = Math.abs((long) size.width * size.height - target);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return best;
    }

    public static void setTorch(Camera.Parameters parameters, boolean on) {
        List<String> modes = parameters.getSupportedFlashModes();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
        }
    }
}
