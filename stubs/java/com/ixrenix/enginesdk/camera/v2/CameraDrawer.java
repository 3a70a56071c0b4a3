// Stands in for the AI SDK's OpenGL drawer of the camera texture: there is no GL context off a device, so it draws nothing.
package com.ixrenix.enginesdk.camera.v2;

public class CameraDrawer {
    public void draw(int textureId, boolean isFrontCamera) {
    }

    public void release() {
    }
}
