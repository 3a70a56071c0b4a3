// Stand-in for CameraX's FallbackStrategy (androidx.camera:camera-video).
package androidx.camera.video;

public final class FallbackStrategy {
    final Quality quality;
    final boolean lowerFirst;

    private FallbackStrategy(Quality quality, boolean lowerFirst) {
        this.quality = quality;
        this.lowerFirst = lowerFirst;
    }

    public static FallbackStrategy lowerQualityOrHigherThan(Quality quality) {
        return new FallbackStrategy(quality, true);
    }

    public static FallbackStrategy higherQualityOrLowerThan(Quality quality) {
        return new FallbackStrategy(quality, false);
    }
}
