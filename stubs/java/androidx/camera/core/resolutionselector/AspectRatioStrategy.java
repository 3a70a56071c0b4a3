// Stand-in for CameraX's AspectRatioStrategy (androidx.camera:camera-core).
package androidx.camera.core.resolutionselector;

public final class AspectRatioStrategy {
    public static final AspectRatioStrategy RATIO_4_3_FALLBACK_AUTO_STRATEGY = new AspectRatioStrategy(0);

    final int ratio;

    AspectRatioStrategy(int ratio) {
        this.ratio = ratio;
    }
}
