// Stand-in for CameraX's Recorder (androidx.camera:camera-video): records from the stand-in camera into a file.
package androidx.camera.video;

import android.content.Context;

import androidx.camera.core.SurfaceRequest;

public final class Recorder implements VideoOutput {
    private Recorder() {
    }

    @Override
    public void onSurfaceRequested(SurfaceRequest request) {
    }

    public PendingRecording prepareRecording(Context context, FileOutputOptions options) {
        return new PendingRecording(options);
    }

    public static final class Builder {
        public Builder setQualitySelector(QualitySelector selector) { return this; }
        public Builder setTargetVideoEncodingBitRate(int bitRate) { return this; }
        public Recorder build() { return new Recorder(); }
    }
}
