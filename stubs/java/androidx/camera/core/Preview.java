// Stand-in for CameraX's Preview use case (androidx.camera:camera-core): keeps its surface provider; the stand-in camera draws nothing into it.
package androidx.camera.core;

import android.util.Size;

import androidx.camera.core.resolutionselector.ResolutionSelector;

public final class Preview extends UseCase {
    private SurfaceProvider surfaceProvider;

    public void setSurfaceProvider(SurfaceProvider provider) {
        surfaceProvider = provider;
    }

    public interface SurfaceProvider {
        void onSurfaceRequested(SurfaceRequest request);
    }

    public static final class Builder {
        public Builder setResolutionSelector(ResolutionSelector selector) { return this; }
        public Builder setTargetResolution(Size size) { return this; }
        public Builder setTargetAspectRatio(int ratio) { return this; }
        public Preview build() { return new Preview(); }
    }
}
