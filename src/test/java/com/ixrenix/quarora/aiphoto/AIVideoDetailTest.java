package com.ixrenix.quarora.aiphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.aiphotolib.R;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.quarora.AINativeRegister;
import com.ixrenix.quarora.album.ShowMergeImageActivity;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The AI video detail control (registered by AINativeRegister) given a finished detection as its page sets it: the SKU counts and times shown, the result image opened full screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AIVideoDetailTest {
    @Test
    public void detectionShownAndResultImageOpened() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        AINativeRegister.register();
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(JsonParser.parseString(
                "{\"type\":\"aivideodetail\",\"code\":\"vd\"}").getAsJsonObject(), null));
        String result = "{\"status\":0,\"result\":{\"total\":3,\"imageUrl\":\"http://127.0.0.1:9/r.jpg\",\"usedTime\":{\"processTime\":2.345,\"downloadTime\":1,\"uploadTime\":0.5},"
                + "\"frameInfo\":[{\"frameNum\":12,\"skuCount\":[{\"count\":3,\"actualName\":\"可乐330ml\"}]}]}}";
        com.google.gson.JsonObject value = new com.google.gson.JsonObject();
        value.addProperty("videourl", "v.mp4");
        value.addProperty("videoid", "V1");
        value.addProperty("detectresult", result);
        value.addProperty("videothumb", "");
        value.addProperty("uploadtime", "75300");
        ((com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol) vm).updateValue(value.toString(), null);
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));
        ShadowLooper.idleMainLooper();
        String shown = Screens.texts(page.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("可乐330ml") && shown.contains("视频上传时间：75.30s") && shown.contains("视频解析时间：2.35s"));
        page.findViewById(R.id.img_thumb).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(ShowMergeImageActivity.class.getName(), open.getComponent().getClassName());
        ShowMergeImageActivity image = Robolectric.buildActivity(ShowMergeImageActivity.class, open).setup().get();
        image.findViewById(R.id.img_finish).performClick();
        assertTrue(image.isFinishing());
    }

    /** A served page sets the control's value after it was built (the user taps its button): the detection shows. */
    @Test
    public void valueSetAfterBuildIsShown() throws Exception {
        SignedIn s = SignedIn.withBasicData();
        AINativeRegister.register();
        Activity page = s.openPage("ai11_video_detail").get();
        assertTrue(SignedIn.waitFor(page, "查看结果"));
        assertTrue(!SignedIn.texts(page).toString().contains("可乐330ml"));
        SignedIn.click(page, "查看结果");
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "视频解析时间：2.35s"));
        s.server.stop(0);
    }
}
