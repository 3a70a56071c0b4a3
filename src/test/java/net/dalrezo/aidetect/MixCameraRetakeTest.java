package net.dalrezo.aidetect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrenix.smartsfa.SignedIn;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.dalrezo.aidetect.interfaces.CameraMixListCallback;
import net.dalrezo.aidetect.ui.camera.MixCameraXActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The mix camera's retake: a long press on the shot's thumbnail asks to clear the shots; confirmed, they are gone and the camera has nothing to submit. The same ask comes when the mode is switched with shots taken. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class MixCameraRetakeTest {
    final List<String> photos = new ArrayList<>();
    TextView count;

    /** The mix camera opened in the mode given, one shot taken. */
    MixCameraXActivity oneShot(int mode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        XwAiSdk.getInstance().init(new Config.Builder(app).account("alice").accessKey("AK").url("http://127.0.0.1:9")
                .isUseUpdateJs(true).isUseOfflineQueue(false).imgPath(app.getCacheDir().getPath()).build());
        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        XwAiSdk.getInstance().startMixCamera(page, mode, 5, 5, 2, 0.4, false, false, 0, "", 0,
                new CameraMixListCallback() {
                    @Override public void didFinishTakingPhotos(List<String> imgList, int type, List<String> hooks) { photos.addAll(imgList); }
                    @Override public void didError(String msg) { }
                });
        MixCameraXActivity camera = Robolectric.buildActivity(MixCameraXActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Thread.sleep(1000); // the shutter takes one tap a second
        camera.findViewById(R.id.btn_capture).performClick();
        count = camera.findViewById(R.id.tv_image_count);
        SignedIn.waitFor(() -> "1".contentEquals(count.getText()));
        return camera;
    }

    @Test
    public void clearedShotsLeaveNothingToSubmit() throws Exception {
        MixCameraXActivity camera = oneShot(MixCameraXActivity.MIX_CAMERA_SELECT_TYPE_SINGLE);
        camera.findViewById(R.id.iv_image).performLongClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("是否清除照片重拍", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, count.getVisibility());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        camera.findViewById(R.id.ll_submit).performClick();
        assertEquals("当前未拍摄图片", ShadowToast.getTextOfLatestToast());
        assertEquals(0, photos.size());
    }

    /** Switching from single shots to splice mode with a shot taken asks first: cancelled, the shot and single mode stay; confirmed, the shot is cleared and the splice grid shows. */
    @Test
    public void switchingToSpliceModeAsksToClearTheShots() throws Exception {
        MixCameraXActivity camera = oneShot(MixCameraXActivity.MIX_CAMERA_SELECT_TYPE_SINGLE_AND_SPLICE);
        android.widget.RadioGroup modes = camera.findViewById(R.id.rg_switch_type);
        camera.findViewById(R.id.rb_splice).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("切换模式将会清空之前的数据", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.rb_single, modes.getCheckedRadioButtonId());
        assertEquals("1", count.getText().toString());

        camera.findViewById(R.id.rb_splice).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, count.getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.view_grid).getVisibility());
    }
}
