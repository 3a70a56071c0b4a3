// Stand-in for CameraX's VideoCapture use case (androidx.camera:camera-video).
package androidx.camera.video;

import androidx.camera.core.UseCase;

public final class VideoCapture<T extends VideoOutput> extends UseCase {
    private final T output;

    private VideoCapture(T output) {
        this.output = output;
    }

    public static <T extends VideoOutput> VideoCapture<T> withOutput(T output) {
        return new VideoCapture<>(output);
    }

    public T getOutput() {
        return output;
    }

    public static final class Builder<T extends VideoOutput> {
        public Builder(T output) {
        }

        public Builder<T> setVideoOutput(VideoOutput videoOutput) {
            return this;
        }
    }
}
