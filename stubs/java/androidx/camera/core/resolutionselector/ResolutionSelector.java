// Stand-in for CameraX's ResolutionSelector (androidx.camera:camera-core): the stand-in camera has one frame size, so the choice is only kept.
package androidx.camera.core.resolutionselector;

public final class ResolutionSelector {
    final AspectRatioStrategy aspectRatioStrategy;
    final ResolutionStrategy resolutionStrategy;

    ResolutionSelector(AspectRatioStrategy a, ResolutionStrategy r) {
        aspectRatioStrategy = a;
        resolutionStrategy = r;
    }

    public static final class Builder {
        private AspectRatioStrategy aspectRatioStrategy;
        private ResolutionStrategy resolutionStrategy;

        public Builder setAspectRatioStrategy(AspectRatioStrategy strategy) {
            aspectRatioStrategy = strategy;
            return this;
        }

        public Builder setResolutionStrategy(ResolutionStrategy strategy) {
            resolutionStrategy = strategy;
            return this;
        }

        public ResolutionSelector build() {
            return new ResolutionSelector(aspectRatioStrategy, resolutionStrategy);
        }
    }
}
