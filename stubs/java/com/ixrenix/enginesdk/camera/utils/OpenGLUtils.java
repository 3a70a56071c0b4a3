// Stands in for the AI SDK's OpenGL helper: hands out texture ids without a GL context (GLES is native-only off a device).
package com.ixrenix.enginesdk.camera.utils;

public class OpenGLUtils {
    private static int lastTextureId;

    public static int getExternalOESTextureID() {
        return ++lastTextureId;
    }

    public static void release() {
    }
}
