package com.ixrenix.apaas.photolib.camerax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.smartsfa.SignedIn;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A photo control set to shoot consecutively: the app camera (its consecutive mode) takes two shots in a row, each handed to the control to process as it is taken, and the confirm button hands both to the control. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CameraConsecutiveTest {
    @Test
    public void twoShotsConfirmedFillTheControl() throws Exception {
        SignedIn.camera();
        VMService.INSTANCE.startup();
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(JsonParser.parseString(
                "{\"type\":\"photo\",\"code\":\"p1\",\"title\":\"门头照\",\"consecutive\":\"1\",\"maxnumber\":\"3\"}").getAsJsonObject(), null));
        ActivityController<NavigationActivity> pageController = Robolectric.buildActivity(NavigationActivity.class).setup();
        NavigationActivity page = pageController.get();
        page.setContentView(vm.getView(page));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        ((View) page.findViewById(R.id.item_container).getParent()).performClick();
        Intent toCamera = shadowOf(page).getNextStartedActivity();
        assertEquals(1, toCamera.getIntExtra("mode", 0));
        ActivityController<CameraActivity> cameraController = Robolectric.buildActivity(CameraActivity.class, toCamera).setup();
        CameraActivity camera = cameraController.get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        for (int shot = 1; shot <= 2; shot++) {
            SignedIn.waitFor(() -> camera.findViewById(R.id.capture_btn).isShown() && camera.findViewById(R.id.confirm_btn).isClickable());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the button takes one tap a second
            camera.findViewById(R.id.capture_btn).performClick();
            int taken = shot;
            SignedIn.waitFor(() -> camera.findViewById(R.id.confirm_btn).isClickable()
                    && String.valueOf(((android.widget.TextView) camera.findViewById(R.id.capture_select_num)).getText()).contains(String.valueOf(taken)));
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        camera.findViewById(R.id.confirm_btn).performClick();

        String value = SignedIn.waitFor(() -> {
            String v = String.valueOf(((SimpleValueProtocol) vm).fetchValue(null));
            return v.split("\\.jpg", -1).length == 3 ? v : null;
        });
        assertTrue(value, camera.isFinishing());
        cameraController.destroy();
        pageController.destroy();
    }
}
