// Stands in for the AI SDK's OpenGL overlay of the stitch area: there is no GL context off a device, so it draws nothing.
package com.ixrenix.enginesdk.camera.v2;

public class GlOverlap {
    public void draw(int textureId, float[] vertices) {
    }

    public void release() {
    }
}
