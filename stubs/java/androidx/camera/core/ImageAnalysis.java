// Stand-in for CameraX's ImageAnalysis use case (androidx.camera:camera-core): while bound and its owner started, the stand-in camera hands the analyzer a grey YUV_420_888 frame about every 100 ms, the next one only after the last is closed.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;

import androidx.camera.core.resolutionselector.ResolutionSelector;
import androidx.lifecycle.Lifecycle;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    private Executor executor;
    private Analyzer analyzer;
    private Thread feeder;

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    /** Bound to a camera, frames flow while {@code lifecycle} is started; unbound (null), they stop. */
    public void bindToCamera(Camera camera, Lifecycle lifecycle) {
        bindToCamera(camera);
        if (feeder != null) feeder.interrupt();
        if (camera == null) return;
        feeder = new Thread(() -> {
            AtomicBoolean open = new AtomicBoolean(false);
            try {
                while (true) {
                    Thread.sleep(100);
                    Analyzer a = analyzer;
                    Executor e = executor;
                    if (a == null || e == null || open.get() || !lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) continue;
                    open.set(true);
                    Frame frame = new Frame(open);
                    e.execute(() -> a.analyze(frame));
                }
            } catch (InterruptedException ignored) {
            }
        }, "stand-in camera frames");
        feeder.setDaemon(true);
        feeder.start();
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        public Builder setBackpressureStrategy(int strategy) { return this; }
        public Builder setResolutionSelector(ResolutionSelector selector) { return this; }
        public ImageAnalysis build() { return new ImageAnalysis(); }
    }

    /** One frame as ImageProxy, with the android.media.Image behind it. */
    static final class Frame implements ImageProxy, ImageInfo {
        private final AtomicBoolean open;
        private final PlaneProxy[] proxies = new PlaneProxy[3];
        private final Image.Plane[] planes = new Image.Plane[3];
        private final Image image = new Image() {
            @Override public int getFormat() { return ImageFormat.YUV_420_888; }
            @Override public int getWidth() { return StandInCamera.WIDTH; }
            @Override public int getHeight() { return StandInCamera.HEIGHT; }
            @Override public long getTimestamp() { return 0; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            @Override public Plane[] getPlanes() { return planes; }
            @Override public void close() { }
        };

        Frame(AtomicBoolean open) {
            this.open = open;
            byte[][] data = StandInCamera.greyFrame();
            for (int i = 0; i < 3; i++) {
                final int row = i == 0 ? StandInCamera.WIDTH : StandInCamera.WIDTH / 2;
                final ByteBuffer buf = ByteBuffer.wrap(data[i]);
                proxies[i] = new PlaneProxy() {
                    @Override public int getRowStride() { return row; }
                    @Override public int getPixelStride() { return 1; }
                    @Override public ByteBuffer getBuffer() { return buf; }
                };
                planes[i] = new Image.Plane() {
                    @Override public int getRowStride() { return row; }
                    @Override public int getPixelStride() { return 1; }
                    @Override public ByteBuffer getBuffer() { return buf; }
                };
            }
        }

        @Override public void close() { open.set(false); }
        @Override public int getWidth() { return StandInCamera.WIDTH; }
        @Override public int getHeight() { return StandInCamera.HEIGHT; }
        @Override public PlaneProxy[] getPlanes() { return proxies; }
        @Override public ImageInfo getImageInfo() { return this; }
        @Override public Image getImage() { return image; }
        @Override public int getRotationDegrees() { return 0; }

        @Override
        public Bitmap toBitmap() {
            Bitmap bmp = Bitmap.createBitmap(StandInCamera.WIDTH, StandInCamera.HEIGHT, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(0xFF808080);
            return bmp;
        }
    }
}
