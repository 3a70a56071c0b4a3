package net.dalrezo.aidetect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrenix.smartsfa.SignedIn;

import java.util.concurrent.TimeUnit;

import net.dalrezo.aidetect.interfaces.CameraMixListCallback;
import net.dalrezo.aidetect.ui.camera.MixCameraXActivity;
import net.dalrezo.aidetect.ui.imagebrowse.ImageBrowseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The mix camera's shot, its thumbnail tapped: the shot browsed, deleted there, and the camera's count cleared on return. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class MixCameraBrowseTest {
    @Test
    public void browsedShotDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        XwAiSdk.getInstance().init(new Config.Builder(app).account("alice").accessKey("AK").url("http://127.0.0.1:9")
                .isUseUpdateJs(true).isUseOfflineQueue(false).imgPath(app.getCacheDir().getPath()).build());
        Activity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        XwAiSdk.getInstance().startMixCamera(page, MixCameraXActivity.MIX_CAMERA_SELECT_TYPE_SINGLE, 5, 5, 2, 0.4, false, false, 0, "", 0,
                new CameraMixListCallback() {
                    @Override public void didFinishTakingPhotos(java.util.List<String> imgList, int type, java.util.List<String> hooks) { }
                    @Override public void didError(String msg) { }
                });
        MixCameraXActivity camera = Robolectric.buildActivity(MixCameraXActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Thread.sleep(1000); // one shutter tap a second (XwTimeUtils)
        camera.findViewById(R.id.btn_capture).performClick();
        TextView count = camera.findViewById(R.id.tv_image_count);
        SignedIn.waitFor(() -> "1".contentEquals(count.getText()) ? true : null);
        camera.findViewById(R.id.iv_image).performClick();
        Intent open = shadowOf(camera).getNextStartedActivityForResult().intent;
        ImageBrowseActivity browse = Robolectric.buildActivity(ImageBrowseActivity.class, open).setup().get();
        assertEquals("1/1", ((TextView) browse.findViewById(R.id.tv_position)).getText().toString());
        Thread.sleep(1000);
        browse.findViewById(R.id.btn_delete).performClick();
        browse.findViewById(R.id.tv_back).performClick();
        shadowOf(camera).receiveResult(open, shadowOf(browse).getResultCode(), shadowOf(browse).getResultIntent());
        assertEquals(View.GONE, count.getVisibility());
    }

    @Test
    public void deletingTheFirstOfTwoCountsOneOfOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        java.util.ArrayList<String> shots = new java.util.ArrayList<>();
        for (String name : new String[] {"a.jpg", "b.jpg"}) {
            java.io.File shot = new java.io.File(app.getCacheDir(), name);
            shot.createNewFile();
            shots.add(shot.getPath());
        }
        Intent open = new Intent(app, ImageBrowseActivity.class)
                .putStringArrayListExtra(ImageBrowseActivity.IMAGE_BROWSE_LIST, shots).putExtra(ImageBrowseActivity.CAMERA_TYPE, 0);
        ImageBrowseActivity browse = Robolectric.buildActivity(ImageBrowseActivity.class, open).setup().get();
        Thread.sleep(1000); // one delete tap a second (XwTimeUtils)
        browse.findViewById(R.id.btn_delete).performClick();
        assertEquals("1/1", ((TextView) browse.findViewById(R.id.tv_position)).getText().toString());
    }
}
