// Stand-in for CameraX's ImageCapture use case (androidx.camera:camera-core): a shot is the stand-in camera's grey scene, saved as a JPEG to the given file.
package androidx.camera.core;

import android.util.Rational;

import androidx.camera.core.resolutionselector.ResolutionSelector;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Executor;

import javax.imageio.ImageIO;

public final class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;
    public static final int FLASH_MODE_AUTO = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;
    public static final int ERROR_FILE_IO = 1;
    public static final int ERROR_INVALID_CAMERA = 4;

    private int flashMode;

    ImageCapture(Builder b) {
        flashMode = b.flashMode;
        targetRotation = b.targetRotation;
    }

    public int getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
    }

    public void setCropAspectRatio(Rational ratio) {
    }

    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
        if (camera == null) {
            executor.execute(() -> callback.onError(new ImageCaptureException(ERROR_INVALID_CAMERA, "Not bound to a valid Camera", null)));
            return;
        }
        new Thread(() -> {
            try {
                BufferedImage img = new BufferedImage(StandInCamera.WIDTH, StandInCamera.HEIGHT, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = img.getGraphics();
                g.setColor(new java.awt.Color(0x808080));
                g.fillRect(0, 0, StandInCamera.WIDTH, StandInCamera.HEIGHT);
                if (options.file.getParentFile() != null) options.file.getParentFile().mkdirs();
                if (!ImageIO.write(img, "jpg", options.file)) throw new java.io.IOException("no JPEG writer");
                executor.execute(() -> callback.onImageSaved(new OutputFileResults()));
            } catch (Exception e) {
                executor.execute(() -> callback.onError(new ImageCaptureException(ERROR_FILE_IO, "Failed to write the picture", e)));
            }
        }).start();
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static final class OutputFileOptions {
        final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static final class OutputFileResults {
    }

    public static final class Builder {
        int flashMode = FLASH_MODE_OFF;
        int targetRotation;

        public Builder setResolutionSelector(ResolutionSelector selector) { return this; }
        public Builder setJpegQuality(int quality) { return this; }
        public Builder setTargetAspectRatio(int ratio) { return this; }
        public Builder setCaptureMode(int mode) { return this; }

        public Builder setFlashMode(int flashMode) {
            this.flashMode = flashMode;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            targetRotation = rotation;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(this);
        }
    }
}
