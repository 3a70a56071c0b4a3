// Stand-in for CameraX's VideoRecordEvent (androidx.camera:camera-video): Start when a recording begins, Finalize when it has ended.
package androidx.camera.video;

public class VideoRecordEvent {
    public static final int ERROR_NONE = 0;
    public static final int ERROR_INVALID_OUTPUT_OPTIONS = 5;

    VideoRecordEvent() {
    }

    public static final class Start extends VideoRecordEvent {
    }

    public static final class Finalize extends VideoRecordEvent {
        private final int error;

        Finalize(int error) {
            this.error = error;
        }

        public boolean hasError() {
            return error != ERROR_NONE;
        }

        public int getError() {
            return error;
        }
    }
}
