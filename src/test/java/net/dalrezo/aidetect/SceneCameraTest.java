package net.dalrezo.aidetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.dalrezo.aidetect.ui.camera.SceneCameraActivity;

/** The scene camera, opened as the AI scene photo control opens it, takes a shot of the preview, counts it and hands the photo back on submit; a still preview of the shot comes back as a duplicate; in splice mode a tap over the limit is dropped. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class SceneCameraTest {
    @Test
    public void shotReachesTheCaller() throws Exception {
        Shot shot = new Shot();
        shot.camera.findViewById(R.id.ll_submit).performClick();
        waitFor(() -> !shot.photos.isEmpty());
        assertEquals(1, shot.photos.size());
        assertTrue(new File(shot.photos.get(0)).length() > 0);
        assertTrue(shot.camera.isFinishing());
    }

    /** The preview held still on the shot's picture (a photo of a photo): the camera's duplicate check, every 25th frame, hands that frame on with the shots. */
    @Test
    public void stillFrameIsHandedOnAsADuplicate() throws Exception {
        Shot shot = new Shot();
        for (int i = 0; i < 25; i++) shadowOf(shot.device).invokePreviewCallback(shot.frame);
        shot.camera.findViewById(R.id.ll_submit).performClick();
        waitFor(() -> !shot.photos.isEmpty());
        assertEquals(1, shot.hooks.size());
        assertTrue(new File(shot.hooks.get(0)).length() > 0);
        shot.camera.finish();
    }

    /** Splice mode, its one splice shot taken: a tap over the limit is dropped, so after the shots are cleared the next frame takes no photo. */
    @Test
    public void tapOverTheLimitIsDropped() throws Exception {
        Shot shot = new Shot(true);
        Thread.sleep(1000);
        shot.camera.findViewById(R.id.btn_capture).performClick();
        shadowOf(shot.device).invokePreviewCallback(shot.frame);
        shot.camera.findViewById(R.id.iv_image).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(shot.device).invokePreviewCallback(shot.frame);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, shot.camera.findViewById(R.id.tv_image_count).getVisibility());
        shot.camera.finish();
    }

    /** The scene camera, opened as the AI scene photo control opens it, after one shot of a grey preview frame. */
    private static class Shot {
        final List<String> photos = new ArrayList<>();
        final List<String> hooks = new ArrayList<>();
        final SceneCameraActivity camera;
        final Camera device;
        final byte[] frame;

        Shot() throws Exception {
            this(false);
        }

        /** splice: opened in splice mode (the screen's mode extra) with room for one splice shot. */
        Shot(boolean splice) throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
            XwAiSdk.getInstance().init(new Config.Builder(app).account("alice").accessKey("AK").url("http://127.0.0.1:9")
                    .isUseUpdateJs(true).isUseOfflineQueue(false).build());
            Activity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            XwAiSdk.getInstance().startSceneCamera(page, 1, 5, splice ? 1 : 5, 2, 0.3, false, false, 0, "", (imgList, width, hookList) -> {
                photos.addAll(imgList);
                hooks.addAll(hookList);
            });
            Intent open = shadowOf(page).getNextStartedActivity();
            if (splice) open.putExtra(SceneCameraActivity.MIX_CAMERA_SELECT_TYPE, SceneCameraActivity.MIX_CAMERA_SELECT_TYPE_SPLICE);
            camera = Robolectric.buildActivity(SceneCameraActivity.class, open).setup().get();
            camera.surfaceCreated(((SurfaceView) camera.findViewById(R.id.surfaceView)).getHolder());

            // the device the screen opened delivers one grey preview frame (NV21) after the shutter
            Field opened = SceneCameraActivity.class.getDeclaredField("camera");
            opened.setAccessible(true);
            device = (Camera) opened.get(camera);
            Camera.Size size = device.getParameters().getPreviewSize();
            frame = new byte[size.width * size.height * 3 / 2];
            Arrays.fill(frame, (byte) 0x80);
            Thread.sleep(1000); // the shutter takes one tap a second, the last tap of any AI camera counting (XwTimeUtils)
            camera.findViewById(R.id.btn_capture).performClick();
            shadowOf(device).invokePreviewCallback(frame);
            waitFor(() -> "1".contentEquals(((TextView) camera.findViewById(R.id.tv_image_count)).getText()));
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
