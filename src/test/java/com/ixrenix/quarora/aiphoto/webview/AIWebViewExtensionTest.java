package com.ixrenix.quarora.aiphoto.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.webkit.WebView;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.view.webview.FormInteractiveViewJSRegister;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The AI pages' web bridge (registered by AIAuth on the interactive web view): the page asks the business address and is given it; an image it sends is saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AIWebViewExtensionTest {
    @Test
    public void pageGetsTheBaseUrlAndSavesAnImage() throws Exception {
        SignedIn s = new SignedIn();
        VMService.INSTANCE.startup();
        FormInteractiveViewJSRegister.INSTANCE.register(AIWebViewExtension.class); // as AIAuth does after login
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(JsonParser.parseString("{\"type\":\"interactivewebview\",\"code\":\"h1\"}").getAsJsonObject(), null));
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        home.setContentView(vm.getView(home));
        WebView page = Screens.find(home.getWindow().getDecorView(), WebView.class);
        Object bridge = shadowOf(page).getJavascriptInterface("AIWebViewExtension");
        Method baseUrl = bridge.getClass().getMethod("page_xpe_getBaseUrl");
        baseUrl.setAccessible(true); // as the web view calls it
        baseUrl.invoke(bridge);
        String js = SignedIn.waitFor(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:excel_getBaseUrl") ? shadowOf(page).getLastLoadedUrl() : null);
        assertTrue(js, js.contains(s.base));
        Method save = bridge.getClass().getMethod("page_xpe_saveImage", String.class);
        save.setAccessible(true);
        save.invoke(bridge, "data:image/jpeg;base64," + Base64.encodeToString(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9}, Base64.NO_WRAP));
        SignedIn.pump();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        s.server.stop(0);
    }
}
