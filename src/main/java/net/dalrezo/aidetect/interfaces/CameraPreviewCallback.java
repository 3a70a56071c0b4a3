// What a camera screen hears from its CameraPreview surface: created, changed, destroyed.
package net.dalrezo.aidetect.interfaces;

import android.view.SurfaceHolder;

public interface CameraPreviewCallback {
    void surfaceCreated(SurfaceHolder holder);

    void surfaceChanged(SurfaceHolder holder, int format, int width, int height);

    void surfaceDestroyed(SurfaceHolder holder);
}
