// Stand-in for CameraX's ZoomState (androidx.camera:camera-core).
package androidx.camera.core;

public interface ZoomState {
    float getMinZoomRatio();

    float getMaxZoomRatio();
}
