// The AI cameras' OpenCV rotation code for a frame's angle, as the engine's camera utilities map it.
package net.dalrezo.aidetect.utils;

import org.opencv.core.Core;

public class CameraUtil {
    public static int getCvRotation(int degree) {
        switch (degree) {
            case 90:
                return Core.ROTATE_180;
            case 180:
            case 270:
                return Core.ROTATE_90_COUNTERCLOCKWISE;
        }
        return Core.ROTATE_90_CLOCKWISE;
    }
}
