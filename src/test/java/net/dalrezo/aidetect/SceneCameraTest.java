package net.dalrezo.aidetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.dalrezo.aidetect.ui.camera.SceneCameraActivity;

/** The scene camera, opened as the AI scene photo control opens it, takes a shot of the preview, counts it and hands the photo back on submit. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class SceneCameraTest {
    @Test
    public void shotReachesTheCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        XwAiSdk.getInstance().init(new Config.Builder(app).account("alice").accessKey("AK").url("http://127.0.0.1:9")
                .isUseUpdateJs(true).isUseOfflineQueue(false).build());
        Activity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> photos = new ArrayList<>();
        XwAiSdk.getInstance().startSceneCamera(page, 1, 5, 5, 2, 0.3, false, false, 0, "", (imgList, width, videoList) -> photos.addAll(imgList));
        SceneCameraActivity camera = Robolectric.buildActivity(SceneCameraActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        camera.surfaceCreated(((SurfaceView) camera.findViewById(R.id.surfaceView)).getHolder());

        // the device the screen opened delivers one grey preview frame (NV21) after the shutter
        Field opened = SceneCameraActivity.class.getDeclaredField("camera");
        opened.setAccessible(true);
        Camera device = (Camera) opened.get(camera);
        Camera.Size size = device.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0x80);
        Thread.sleep(1000); // the shutter takes one tap a second, the last tap of any AI camera counting (XwTimeUtils)
        camera.findViewById(R.id.btn_capture).performClick();
        shadowOf(device).invokePreviewCallback(frame);
        waitFor(() -> "1".contentEquals(((TextView) camera.findViewById(R.id.tv_image_count)).getText()));

        camera.findViewById(R.id.ll_submit).performClick();
        waitFor(() -> !photos.isEmpty());
        assertEquals(1, photos.size());
        assertTrue(new File(photos.get(0)).length() > 0);
        assertTrue(camera.isFinishing());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
