// Stand-in for CameraX's CameraInfo (androidx.camera:camera-core): what the bound camera offers.
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public interface CameraInfo {
    LiveData<ZoomState> getZoomState();

    boolean hasFlashUnit();

    ExposureState getExposureState();
}
