// Stand-in for CameraX's Camera2CameraInfo (androidx.camera:camera-camera2): the camera id behind a CameraInfo.
package androidx.camera.camera2.interop;

import androidx.camera.core.CameraInfo;
import androidx.camera.core.StandInCamera;

public final class Camera2CameraInfo {
    private final String id;

    private Camera2CameraInfo(String id) {
        this.id = id;
    }

    public static Camera2CameraInfo from(CameraInfo info) {
        return new Camera2CameraInfo(((StandInCamera) info).id);
    }

    public String getCameraId() {
        return id;
    }
}
