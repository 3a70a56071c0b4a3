package com.ixrenix.quarora.aiphoto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.quarora.AINativeRegister;

import net.dalrezo.aidetect.Config;
import net.dalrezo.aidetect.XwAiSdk;
import net.dalrezo.aidetect.ui.camera.MixCameraXActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.concurrent.TimeUnit;

/** The AI splice photo control (registered by AINativeRegister) on a device with a motion sensor: its add cell opens the AI SDK's mix camera. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class AISplicePhotoControlTest {
    @Test
    public void addCellOpensTheMixCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        XwAiSdk.getInstance().init(new Config.Builder(app).account("alice").accessKey("AK").url("http://127.0.0.1:9").isUseUpdateJs(true).build());
        AINativeRegister.register();
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(JsonParser.parseString(
                "{\"type\":\"aisplicephoto\",\"code\":\"shelf\",\"title\":\"货架照\",\"skudetect\":\"1\"}").getAsJsonObject(), null));
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        activity.setContentView(vm.getView(activity));
        GridView grid = find(activity.getWindow().getDecorView());
        shadowOf(grid).populateItems();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        grid.getChildAt(0).performClick();
        assertEquals(MixCameraXActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static GridView find(View v) {
        if (v instanceof GridView) return (GridView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            GridView g = find(((ViewGroup) v).getChildAt(i));
            if (g != null) return g;
        }
        return null;
    }
}
