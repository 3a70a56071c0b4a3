package com.ixrenix.apaas.widget.camera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.photolib.camera.SystemCameraViewActivity;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.activity.NavigationActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The photo control from its protocol: the add tile opens the camera, the shot it takes shows in the control and becomes its value. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoControlTest {
    @Test
    public void aShotFromTheCameraShowsInTheControl() throws Exception {
        com.ixrenix.smartsfa.SignedIn.camera();
        VMService.INSTANCE.startup();
        ViewBean bean = ViewBean.createBean(JsonParser.parseString("{\"type\":\"photo\",\"code\":\"p1\",\"title\":\"门头照\"}").getAsJsonObject(), null);
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(bean);
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ((android.view.View) page.findViewById(R.id.item_container).getParent()).performClick();
        Intent toCamera = shadowOf(page).getNextStartedActivity();
        SystemCameraViewActivity camera = Robolectric.buildActivity(SystemCameraViewActivity.class, toCamera).setup().get();
        File shot = new File(toCamera.getStringExtra("filedir"), toCamera.getStringExtra("filename"));
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);

        String value = "";
        for (int i = 0; i < 100 && !value.contains(".jpg"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            value = String.valueOf(((SimpleValueProtocol) vm).fetchValue(null));
        }
        assertTrue(value, value.contains(".jpg"));
    }
}
