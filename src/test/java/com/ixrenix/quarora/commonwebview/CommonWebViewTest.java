package com.ixrenix.quarora.commonwebview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.engine.message.customermessage.view.CustomerMessageActivity;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.photolib.camera.SystemCameraViewActivity;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.view.webview.FormInteractiveViewJSRegister;

import org.junit.Test;
import com.ixrenix.smartsfa.SignedIn;
import com.ixrenix.apaas.engine.core.message.MessageModule;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import static org.junit.Assert.assertTrue;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The common web view bridge (registered by init() on the interactive web view): the page's message entry opens the message list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonWebViewTest {
    @Test
    public void pageOpensTheMessageList() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VMService.INSTANCE.startup();
        FormInteractiveViewJSRegister.INSTANCE.register(SmartCommonWebViewExtension.class);
        ViewBean bean = ViewBean.createBean(JsonParser.parseString("{\"type\":\"interactivewebview\",\"code\":\"h1\"}").getAsJsonObject(), null);
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(bean);
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        home.setContentView(vm.getView(home));

        Object bridge = shadowOf(find(home.getWindow().getDecorView())).getJavascriptInterface("SmartCommonWebViewExtension");
        bridge.getClass().getMethod("page_xpe_linkNativePage", String.class).invoke(bridge, "{\"type\":\"10003\"}");
        assertEquals(CustomerMessageActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The workbench page asks for its unread counts: the messages pulled from the server, alice's approval message among the work messages (10001), her notice among the pushes (10002). */
    @Test
    public void pageGetsTheUnreadCounts() throws Exception {
        SignedIn session = new SignedIn();
        new MessageModule().onUserLogIn(UserInfo.Companion.getUserUniqueID()); // as the login opens her messages
        VMService.INSTANCE.startup();
        FormInteractiveViewJSRegister.INSTANCE.register(SmartCommonWebViewExtension.class);
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(JsonParser.parseString("{\"type\":\"interactivewebview\",\"code\":\"h1\"}").getAsJsonObject(), null));
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        home.setContentView(vm.getView(home));
        android.webkit.WebView page = find(home.getWindow().getDecorView());
        Object bridge = shadowOf(page).getJavascriptInterface("SmartCommonWebViewExtension");
        java.lang.reflect.Method counts = bridge.getClass().getMethod("page_xpe_getNativeData", String.class, String.class);
        counts.setAccessible(true); // as the web view calls it
        counts.invoke(bridge, "{\"type\":\"10000\",\"callbackid\":\"c1\"}", "");
        String js = SignedIn.waitFor(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:excel_getNativeData") ? shadowOf(page).getLastLoadedUrl() : null);
        assertTrue(js, js.contains("[{\"type\":\"10001\",\"count\":\"1\"},{\"type\":\"10002\",\"count\":\"1\"}]"));
        session.server.stop(0);
    }

    /** A tile of the workbench page opens its served form page (linkToFormPage): the customer list with the backend's customers. */
    @Test
    public void pageOpensAFormPage() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        VMService.INSTANCE.startup();
        com.ixrenix.apaas.engine.bizuiengine.action.RegisterDefaultActionKt.registerDefaultAction();
        FormInteractiveViewJSRegister.INSTANCE.register(SmartCommonWebViewExtension.class);
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(JsonParser.parseString("{\"type\":\"interactivewebview\",\"code\":\"h1\"}").getAsJsonObject(), null));
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        home.setContentView(vm.getView(home));
        Object bridge = shadowOf(find(home.getWindow().getDecorView())).getJavascriptInterface("SmartCommonWebViewExtension");
        bridge.getClass().getMethod("page_xpe_linkToFormPage", String.class).invoke(bridge, "{\"pagecode\":\"customer_list\",\"title\":\"客户\"}");
        FormPageActivity2 page = Robolectric.buildActivity(FormPageActivity2.class, SignedIn.waitFor(() -> shadowOf(home).getNextStartedActivity())).setup().get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Hill Market"));
        served.server.stop(0);
    }

    /** The workbench page's getPhoto from the camera: the shot the camera screen takes comes back to the page (its file and base64 content). */
    @Test
    public void pageGetsACameraShot() throws Exception {
        SignedIn.camera();
        VMService.INSTANCE.startup();
        FormInteractiveViewJSRegister.INSTANCE.register(SmartCommonWebViewExtension.class);
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(JsonParser.parseString("{\"type\":\"interactivewebview\",\"code\":\"h1\"}").getAsJsonObject(), null));
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        home.setContentView(vm.getView(home));
        android.webkit.WebView web = find(home.getWindow().getDecorView());
        Object bridge = shadowOf(web).getJavascriptInterface("SmartCommonWebViewExtension");
        bridge.getClass().getMethod("page_xpe_getPhoto", String.class, String.class).invoke(bridge, "{\"source\":\"0\"}", "c2");
        android.content.Intent toCamera = SignedIn.waitFor(() -> shadowOf(home).getNextStartedActivity());
        SystemCameraViewActivity camera = Robolectric.buildActivity(SystemCameraViewActivity.class, toCamera).setup().get();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(toCamera.getStringExtra("filedir"), toCamera.getStringExtra("filename")))) {
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, null);
        String js = SignedIn.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:excel_getPhoto") ? shadowOf(web).getLastLoadedUrl() : null);
        assertTrue(js, js.contains(".jpg") && js.contains("base64,/9j/"));
    }

    private static android.webkit.WebView find(android.view.View view) {
        if (view instanceof android.webkit.WebView) return (android.webkit.WebView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView w = find(((android.view.ViewGroup) view).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
