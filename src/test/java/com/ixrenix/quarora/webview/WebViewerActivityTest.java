package com.ixrenix.quarora.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.quarora.NativeRegister;
import com.ixrenix.quarora.webview.activity.WebViewerActivity;
import com.ixrenix.smartsfa.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The web viewer control in link mode: its link opens WebViewerActivity under the control's title, loading its address. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebViewerActivityTest {
    @Test
    public void linkOpensThePageUnderItsTitle() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VMService.INSTANCE.startup();
        NativeRegister.register();
        ViewBean bean = ViewBean.createBean(JsonParser.parseString("{\"type\":\"webview\",\"code\":\"w1\",\"title\":\"门店须知\",\"displaymode\":\"link\",\"value\":\"http://127.0.0.1:8080/a.html\"}").getAsJsonObject(), null);
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(bean);
        NavigationActivity form = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        form.setContentView(vm.getView(form));
        form.findViewById(com.ixrenix.quarora.widget_master.R.id.tv_link).performClick();

        WebViewerActivity page = Robolectric.buildActivity(WebViewerActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        assertEquals("门店须知", page.getNavigationBar().getTitle());
        assertTrue(Screens.texts(page.getWindow().getDecorView()).contains("门店须知"));
        assertEquals("http://127.0.0.1:8080/a.html", shadowOf(find(page.getWindow().getDecorView())).getLastLoadedUrl());
    }

    /** A page followed to another address, the app left and returned to: the viewer keeps the user's page. */
    @Test
    public void returnKeepsTheFollowedPage() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), WebViewerActivity.class);
        android.os.Bundle params = new android.os.Bundle();
        params.putString("value", "http://127.0.0.1:8080/a.html");
        params.putString("title", "门店须知");
        intent.putExtra("params", params);
        org.robolectric.android.controller.ActivityController<WebViewerActivity> viewer = Robolectric.buildActivity(WebViewerActivity.class, intent).setup();
        android.webkit.WebView web = find(viewer.get().getWindow().getDecorView());
        web.loadUrl("http://127.0.0.1:8080/b.html");
        viewer.pause().stop().restart().start().resume();
        assertEquals("http://127.0.0.1:8080/b.html", shadowOf(web).getLastLoadedUrl());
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
