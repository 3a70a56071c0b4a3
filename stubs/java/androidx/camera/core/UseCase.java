// Stand-in for CameraX's UseCase (androidx.camera:camera-core): what a camera is bound with.
package androidx.camera.core;

public abstract class UseCase {
    /** The camera this use case is bound to, or null. */
    Camera camera;
    int targetRotation;

    public void bindToCamera(Camera camera) {
        this.camera = camera;
    }

    public int getTargetRotation() {
        return targetRotation;
    }

    public void setTargetRotation(int rotation) {
        targetRotation = rotation;
    }
}
