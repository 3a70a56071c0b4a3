// Stand-in for CameraX's CameraControl (androidx.camera:camera-core): torch, zoom and focus of the bound camera.
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

public interface CameraControl {
    ListenableFuture<Void> enableTorch(boolean torch);

    ListenableFuture<Void> setZoomRatio(float ratio);

    ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action);
}
