// Stand-in for CameraX's ImageCaptureException (androidx.camera:camera-core).
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    public ImageCaptureException(int error, String message, Throwable cause) {
        super(message, cause);
    }
}
