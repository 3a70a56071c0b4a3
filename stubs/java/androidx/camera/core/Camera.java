// Stand-in for CameraX's Camera (androidx.camera:camera-core): a camera bound by ProcessCameraProvider.
package androidx.camera.core;

public interface Camera {
    CameraControl getCameraControl();

    CameraInfo getCameraInfo();
}
