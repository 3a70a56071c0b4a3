// Stand-in for the camera device behind CameraX (camera-camera2 on a phone): a fixed-focus lens with no flash and no zoom that sees a uniform grey scene.
package androidx.camera.core;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

public final class StandInCamera implements Camera, CameraControl, CameraInfo, ZoomState, ExposureState {
    /** Frames and pictures of the grey scene. */
    public static final int WIDTH = 640, HEIGHT = 480;
    public final int lensFacing;
    public final String id;
    private final MutableLiveData<ZoomState> zoom = new MutableLiveData<>(this);

    public StandInCamera(int lensFacing, String id) {
        this.lensFacing = lensFacing;
        this.id = id;
    }

    public static <T> ListenableFuture<T> done(T value) {
        return CallbackToFutureAdapter.getFuture(c -> c.set(value));
    }

    @Override public CameraControl getCameraControl() { return this; }
    @Override public CameraInfo getCameraInfo() { return this; }
    @Override public ListenableFuture<Void> enableTorch(boolean torch) { return done(null); }
    @Override public ListenableFuture<Void> setZoomRatio(float ratio) { return done(null); }
    @Override public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) { return done(new FocusMeteringResult(false)); }
    @Override public LiveData<ZoomState> getZoomState() { return zoom; }
    @Override public boolean hasFlashUnit() { return false; }
    @Override public ExposureState getExposureState() { return this; }
    @Override public float getMinZoomRatio() { return 1f; }
    @Override public float getMaxZoomRatio() { return 1f; }
    @Override public int getExposureCompensationIndex() { return 0; }

    /** One frame of the scene: YUV 4:2:0, every sample 0x80. */
    public static byte[][] greyFrame() {
        byte[] y = new byte[WIDTH * HEIGHT], u = new byte[WIDTH * HEIGHT / 4], v = new byte[WIDTH * HEIGHT / 4];
        java.util.Arrays.fill(y, (byte) 0x80);
        java.util.Arrays.fill(u, (byte) 0x80);
        java.util.Arrays.fill(v, (byte) 0x80);
        return new byte[][]{y, u, v};
    }
}
