// The SurfaceView that the AI camera screens show the camera's preview on; its surface events go to a CameraPreviewCallback.
package net.dalrezo.aidetect.utils.photo.camera.customcamera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import net.dalrezo.aidetect.interfaces.CameraPreviewCallback;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private CameraPreviewCallback callback;

    public CameraPreview(Context context) {
        this(context, null);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setCallback(CameraPreviewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (callback != null) callback.surfaceCreated(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (callback != null) callback.surfaceChanged(holder, format, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (callback != null) callback.surfaceDestroyed(holder);
    }
}
