package net.dalrezo.aidetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.dalrezo.aidetect.interfaces.CameraMixListCallback;
import net.dalrezo.aidetect.ui.camera.MixCameraXActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The CameraX mix camera, opened as the AI splice photo control opens it (single shots): a shot is counted and handed back on submit; a touch on the preview before the camera is bound is harmless. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class MixCameraXTest {
    @Test
    public void shotReachesTheCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        XwAiSdk.getInstance().init(new Config.Builder(app).account("alice").accessKey("AK").url("http://127.0.0.1:9")
                .isUseUpdateJs(true).isUseOfflineQueue(false).imgPath(app.getCacheDir().getPath()).build());
        Activity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> photos = new ArrayList<>();
        XwAiSdk.getInstance().startMixCamera(page, MixCameraXActivity.MIX_CAMERA_SELECT_TYPE_SINGLE, 5, 5, 2, 0.4, false, false, 0, "", 0,
                new CameraMixListCallback() {
                    @Override public void didFinishTakingPhotos(List<String> imgList, int type, List<String> hooks) { photos.addAll(imgList); }
                    @Override public void didError(String msg) { }
                });
        MixCameraXActivity camera = Robolectric.buildActivity(MixCameraXActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        Thread.sleep(1000); // the shutter takes one tap a second, the last tap of any AI camera counting (XwTimeUtils)
        camera.findViewById(R.id.btn_capture).performClick();
        waitFor(() -> "1".contentEquals(((TextView) camera.findViewById(R.id.tv_image_count)).getText()));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        camera.findViewById(R.id.ll_submit).performClick();
        waitFor(() -> !photos.isEmpty());
        assertEquals(1, photos.size());
        assertTrue(new File(photos.get(0)).length() > 0);
    }

    /** A touch on the preview right after the screen opens, before the camera is bound, does not crash the screen. */
    @Test
    public void touchBeforeTheCameraIsBound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        XwAiSdk.getInstance().init(new Config.Builder(app).account("alice").accessKey("AK").url("http://127.0.0.1:9")
                .isUseUpdateJs(true).isUseOfflineQueue(false).imgPath(app.getCacheDir().getPath()).build());
        Activity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        XwAiSdk.getInstance().startMixCamera(page, MixCameraXActivity.MIX_CAMERA_SELECT_TYPE_SINGLE, 5, 5, 2, 0.4, false, false, 0, "", 0,
                new CameraMixListCallback() {
                    @Override public void didFinishTakingPhotos(List<String> imgList, int type, List<String> hooks) { }
                    @Override public void didError(String msg) { }
                });
        // created, the camera provider's answer still queued (on a device CameraX hands it over later)
        MixCameraXActivity camera = Robolectric.buildActivity(MixCameraXActivity.class, shadowOf(page).getNextStartedActivity()).create().get();
        assertTrue(camera.findViewById(R.id.surfaceView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        ShadowLooper.idleMainLooper();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
