// Stand-in for CameraX's SurfaceRequest (androidx.camera:camera-core): the stand-in camera renders to no surface, so none is ever requested.
package androidx.camera.core;

public final class SurfaceRequest {
    private SurfaceRequest() {
    }
}
