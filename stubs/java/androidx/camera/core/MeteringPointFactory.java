// Stand-in for CameraX's MeteringPointFactory (androidx.camera:camera-core): points in the preview's normalised space.
package androidx.camera.core;

public class MeteringPointFactory {
    public final MeteringPoint createPoint(float x, float y, float size) {
        return new MeteringPoint(x, y, size);
    }
}
