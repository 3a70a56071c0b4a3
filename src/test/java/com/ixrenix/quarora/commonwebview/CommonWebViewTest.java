package com.ixrenix.quarora.commonwebview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.engine.message.customermessage.view.CustomerMessageActivity;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.view.webview.FormInteractiveViewJSRegister;

import org.junit.Test;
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
