// Camera (android.hardware.Camera) helpers of the AI cameras: display rotation, torch, tap-to-focus, turning a shot, low-light check.
package net.dalrezo.aidetect.utils.photo.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import java.util.Collections;

public class CameraUtils {
    private static final CameraUtils INSTANCE = new CameraUtils();
    private long lastLightCheck;

    public static CameraUtils getInstance() {
        return INSTANCE;
    }

    /** The angle a back (or front) camera's preview is turned by to stand upright on this activity's display. */
    public static int getRotation(Activity activity, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = new int[]{0, 90, 180, 270}[activity.getWindowManager().getDefaultDisplay().getRotation() % 4];
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360 : (info.orientation - degrees + 360) % 360;
    }

    public static void openFlash(Camera camera, boolean open) {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(open ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    /** Focuses (and meters) on a square around the touch, in the camera's -1000..1000 coordinates. */
    public static void handleFocus(MotionEvent event, Camera camera, View view) {
        if (camera == null || view.getWidth() == 0 || view.getHeight() == 0) return;
        int x = (int) (event.getX() / view.getWidth() * 2000 - 1000), y = (int) (event.getY() / view.getHeight() * 2000 - 1000);
        Rect rect = new Rect(Math.max(x - 100, -1000), Math.max(y - 100, -1000), Math.min(x + 100, 1000), Math.min(y + 100, 1000));
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getMaxNumFocusAreas() > 0) parameters.setFocusAreas(Collections.singletonList(new Camera.Area(rect, 800)));
        if (parameters.getMaxNumMeteringAreas() > 0) parameters.setMeteringAreas(Collections.singletonList(new Camera.Area(rect, 800)));
        camera.cancelAutoFocus();
        camera.setParameters(parameters);
        camera.autoFocus(null);
    }

    public static Bitmap rotationBitmap(Bitmap bitmap, int rotation) {
        if (bitmap == null || rotation % 360 == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** At most one low-light check a second. */
    public synchronized boolean isCanDetectLight() {
        long now = System.currentTimeMillis();
        if (now - lastLightCheck < 1000) return false;
        lastLightCheck = now;
        return true;
    }

    /** True when the preview frame (NV21) is dark: its mean luma is below 60. */
    public boolean isDrawableLight(byte[] data, Camera.Parameters parameters) {
        Camera.Size size = parameters.getPreviewSize();
        int pixels = size == null ? 0 : Math.min(size.width * size.height, data == null ? 0 : data.length);
        if (pixels == 0) return false;
        long sum = 0;
        for (int i = 0; i < pixels; i += 10) sum += data[i] & 0xFF;
        return sum / ((pixels + 9) / 10) < 60;
    }
}
