package net.dalrezo.aidetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.View;
import android.widget.GridView;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import javax.imageio.ImageIO;
import net.dalrezo.aidetect.utils.photo.camera.customcamera.CustomCameraActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import android.app.Activity;
import android.os.Looper;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import net.dalrezo.aidetect.bean.AIDetectResult;
import net.dalrezo.aidetect.bean.AIException;
import net.dalrezo.aidetect.interfaces.AIDetectCallback;
import net.dalrezo.aidetect.interfaces.AIFakeDetectCallback;

/** The AI photo control's shop-head photo: its add cell opens the AI SDK's custom camera with the framing box; the shot saved comes back to the control as a new photo. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class CustomCameraTest {
    @Test
    public void savedShotJoinsTheControl() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        var page = SignedIn.aiControl("http://127.0.0.1:9", "{\"type\":\"aiphoto\",\"code\":\"head\",\"title\":\"门头照\",\"source\":\"0\",\"maxnumber\":\"3\",\"detecttype\":\"4\"}");
        CustomCameraActivity camera = Robolectric.buildActivity(CustomCameraActivity.class, SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();

        Field opened = CustomCameraActivity.class.getDeclaredField("camera");
        opened.setAccessible(true);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        camera.onPictureTaken(jpeg.toByteArray(), (Camera) opened.get(camera)); // the shot the device hands over after the shutter
        View save = camera.findViewById(R.id.save_btn);
        SignedIn.waitFor(() -> save.getVisibility() == View.VISIBLE);
        save.performClick();

        GridView grid = Screens.find(page.getWindow().getDecorView(), GridView.class);
        SignedIn.waitFor(() -> { shadowOf(grid).populateItems(); return grid.getCount() == 2; });
        assertTrue(camera.isFinishing());
        assertEquals(2, grid.getCount());
    }

    /** The fake-photo check in size mode (1): the shot it hands over for upload is the compressed capture, a file that exists. */
    @Test
    public void fakeCheckUploadsTheCompressedShot() throws Exception {
        Activity page = cameraHost();
        List<String> uploaded = new ArrayList<>();
        List<AIException> ended = new ArrayList<>();
        AIDetect.fakePhotoDetect(page, "store-7", 1, new AIFakeDetectCallback() {
            @Override public void startUploadImage(String imagePath, Object progressView, FinishUploadImage finish) {
                uploaded.add(imagePath + (new File(imagePath).exists() ? "" : " (missing)"));
                finish.handler(null, new AIException("no storage here"));
            }
            @Override public Object presentProgressView(Activity context) { return "progress"; }
            @Override public void dismissProgressView(Object progressView) { }
            @Override public void completionHandler(AIDetectResult result, AIException e) { ended.add(e); }
        });
        shoot(page);
        SignedIn.waitFor(() -> !ended.isEmpty());
        assertEquals(1, uploaded.size());
        assertTrue(uploaded.get(0), !uploaded.get(0).endsWith(" (missing)"));
    }

    /** A camera detection whose upload cannot start: the progress view is closed and the failure reported on the main thread. */
    @Test
    public void detectionWhoseUploadCannotStartReportsOnTheMainThread() throws Exception {
        Activity page = cameraHost();
        List<String> seen = new ArrayList<>();
        AIDetect.skuDetect("0", page, "shelf", "store-7", "2026-12-17 Harbor Foods", "0", 0, new AIDetectCallback() {
            @Override public void startUploadImage(String imagePath, String identityId, Object progressView, FinishUploadImage finish) {
                throw new IllegalStateException("upload service not ready");
            }
            @Override public Object presentProgressView(Activity activity) { return "progress"; }
            @Override public void dismissProgressView(Object progressView) { seen.add("dismiss on main " + (Looper.myLooper() == Looper.getMainLooper())); }
            @Override public String modifyDisplayDetectResult(String resultJson) { return resultJson; }
            @Override public void completionHandler(AIDetectResult result, AIException e) { seen.add("done on main " + (Looper.myLooper() == Looper.getMainLooper())); }
        });
        shoot(page);
        SignedIn.waitFor(() -> seen.size() == 2);
        assertEquals("[dismiss on main true, done on main true]", seen.toString());
    }

    /** A page of the app with the AI SDK started on its custom camera. */
    private static Activity cameraHost() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        SignedIn.camera();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        XwAiSdk.getInstance().init(new Config.Builder(app).account("alice").accessKey("AK-alice").url("http://127.0.0.1:9")
                .isUseUpdateJs(true).isUseOfflineQueue(false).imgPath(app.getCacheDir().getPath()).isCustomCamera(true).build());
        SignedIn.waitFor(() -> XwAiSdk.getInstance().checkInit().isEmpty() ? null : true);
        return Robolectric.buildActivity(NavigationActivity.class).setup().get();
    }

    /** The camera page opens from `from`: a 640x480 shot taken and saved. */
    private static void shoot(Activity from) throws Exception {
        CustomCameraActivity camera = Robolectric.buildActivity(CustomCameraActivity.class, SignedIn.waitFor(() -> shadowOf(from).getNextStartedActivity())).setup().get();
        Field opened = CustomCameraActivity.class.getDeclaredField("camera");
        opened.setAccessible(true);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        camera.onPictureTaken(jpeg.toByteArray(), (Camera) opened.get(camera));
        View save = camera.findViewById(R.id.save_btn);
        SignedIn.waitFor(() -> save.getVisibility() == View.VISIBLE);
        save.performClick();
    }
}
