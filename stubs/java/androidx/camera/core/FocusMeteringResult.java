// Stand-in for CameraX's FocusMeteringResult (androidx.camera:camera-core).
package androidx.camera.core;

public final class FocusMeteringResult {
    /** Whether the lens focused: the stand-in's fixed-focus lens never does. */
    final boolean focusSuccessful;

    FocusMeteringResult(boolean focusSuccessful) {
        this.focusSuccessful = focusSuccessful;
    }
}
