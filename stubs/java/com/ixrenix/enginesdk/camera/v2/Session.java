// Stands in for the AI SDK's camera2 session base: holds the context, the opened device, its characteristics and the capture session, and sends requests to it.
package com.ixrenix.enginesdk.camera.v2;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;

public abstract class Session {
    protected Context mContext;
    protected CameraDevice mCameraDevice;
    protected CameraCharacteristics characteristics;
    protected CameraCaptureSession cameraSession;

    public Session(Context context) {
        mContext = context;
    }

    public abstract void applyRequest(int requestId, Object ext);

    public abstract void applyRequest(int requestId, Object arg, Object ext);

    protected void initCharacteristics() {
        try {
            characteristics = ((CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE)).getCameraCharacteristics(mCameraDevice.getId());
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    protected void sendRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
        try {
            if (cameraSession != null && request != null) cameraSession.setRepeatingRequest(request, callback, handler);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    protected void sendCaptureRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
        try {
            if (cameraSession != null && request != null) cameraSession.capture(request, callback, handler);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
