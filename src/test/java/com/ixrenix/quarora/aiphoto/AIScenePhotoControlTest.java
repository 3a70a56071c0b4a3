package com.ixrenix.quarora.aiphoto;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The AI scene photo control (registered by AINativeRegister): the AI SDK started against the AI server, whose tenant has expired, so the add cell shows the SDK's refusal and no camera opens. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class AIScenePhotoControlTest {
    @Test
    public void expiredTenantRefusesTheCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        com.sun.net.httpserver.HttpServer server = backend.Backend.start(0);
        XwAiSdk.getInstance().init(new Config.Builder(app).account("alice").accessKey("AK").url("http://127.0.0.1:" + server.getAddress().getPort()).isUseUpdateJs(true).build());
        com.ixrenix.smartsfa.SignedIn.waitFor(() -> XwAiSdk.getInstance().checkInit().isEmpty() ? null : true);
        AINativeRegister.register();
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(JsonParser.parseString(
                "{\"type\":\"aiscenephoto\",\"code\":\"scene\",\"title\":\"场景照\"}").getAsJsonObject(), null));
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        activity.setContentView(vm.getView(activity));
        GridView grid = find(activity.getWindow().getDecorView());
        shadowOf(grid).populateItems();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        grid.getChildAt(0).performClick();
        String shown = com.ixrenix.smartsfa.Screens.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("AI初始化失败"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        server.stop(0);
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
