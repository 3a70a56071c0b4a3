// Stand-in for CameraX's ExposureState (androidx.camera:camera-core).
package androidx.camera.core;

public interface ExposureState {
    int getExposureCompensationIndex();
}
