// Stand-in for the AI SDK's Camera2 helper: there is no camera device here, so the torch switch does nothing.
package net.dalrezo.aidetect.utils;

public class Camera2Helper {
    public void setFlash(boolean enable) {
    }
}
