package com.ixrenix.quarora.aiphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import com.ixrenix.apaas.aiphotolib.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import net.dalrezo.aidetect.utils.photo.camera.SystemCameraViewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.annotation.Config;

/** The AI photo control with the camera as source: its add cell opens the phone's camera app; the shelf shot taken there joins the control and goes to detection, which the AI server's refusal leaves "to be detected". */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AIPhotoCameraTest {
    @Test
    public void shotJoinsTheControl() throws Exception {
        SignedIn s = new SignedIn();
        s.loadBasicData();
        com.ixrenix.apaas.vm.VMService.INSTANCE.startup();
        var page = SignedIn.aiControl(s.base, "{\"type\":\"aiphoto\",\"code\":\"shelf\",\"title\":\"陈列照\",\"source\":\"0\",\"maxnumber\":\"3\",\"detecttype\":\"1\",\"nonblockingtips\":\"1\"}");
        Intent open = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
        assertEquals(SystemCameraViewActivity.class.getName(), open.getComponent().getClassName());
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().createIfNotExists("external-files")); // as on a phone, the app's external files lie in the external storage
        Activity camera = Robolectric.buildActivity(SystemCameraViewActivity.class, open).setup().get();
        Intent app = shadowOf(camera).getNextStartedActivityForResult().intent; // the phone's camera app writes the shot where it is told
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", new File(open.getStringExtra("fileDir"), open.getStringExtra("fileName")));
        shadowOf(camera).receiveResult(app, Activity.RESULT_OK, null);

        GridView grid = page.findViewById(R.id.formview_photo_content);
        SignedIn.waitFor(() -> { shadowOf(grid).populateItems(); return Screens.texts(grid).contains("待识别"); });
        assertEquals(2, grid.getCount()); // the shot and the add cell
        assertTrue(camera.isFinishing());
    }
}
