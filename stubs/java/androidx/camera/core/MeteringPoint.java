// Stand-in for CameraX's MeteringPoint (androidx.camera:camera-core): a normalised point to focus or meter on.
package androidx.camera.core;

public class MeteringPoint {
    final float x, y, size;

    MeteringPoint(float x, float y, float size) {
        this.x = x;
        this.y = y;
        this.size = size;
    }
}
