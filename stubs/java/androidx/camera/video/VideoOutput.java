// Stand-in for CameraX's VideoOutput (androidx.camera:camera-video).
package androidx.camera.video;

import androidx.camera.core.SurfaceRequest;

public interface VideoOutput {
    void onSurfaceRequested(SurfaceRequest request);
}
