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
}
