package com.ixrenix.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ixrenix.apaas.engine.bizuiengine.NativeActivityEntry;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.smart.widget.spu.SPUNativeRegister;
import com.ixrenix.smart.widget.spu.activity.SProductFormActivity;
import com.ixrenix.smartsfa.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** An H5 module page opened through the registered "spuform" screen; its JS bridge answers the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SProductFormTest {
    @Test
    public void modulePageLoadsAndItsBridgeAnswers() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        SPUNativeRegister.register();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle params = new Bundle();
        params.putString("H5URL", "file:///android_asset/file_not_found.html");
        params.putString("title", "门店拜访");
        NativeActivityEntry.INSTANCE.start(home, "native:spuform", params);
        SProductFormActivity page = Robolectric.buildActivity(SProductFormActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowWebView web = shadowOf(find(page.getWindow().getDecorView()));
        assertEquals("file:///android_asset/file_not_found.html", web.getLastLoadedUrl());

        Object injector = web.getJavascriptInterface("BridgeInjector");
        injector.getClass().getMethod("postMessage", String.class).invoke(injector,
                "{\"handlerName\":\"setNavigationBarTitle\",\"data\":\"陈列检查\",\"jsResponseID\":\"1\"}");
        assertTrue(Screens.texts(page.getWindow().getDecorView()).contains("陈列检查"));
        injector.getClass().getMethod("postMessage", String.class).invoke(injector,
                "{\"handlerName\":\"getWebInitParams\",\"jsResponseID\":\"2\"}");
        String reply = web.getLastEvaluatedJavascript();
        assertTrue(reply, reply.contains("responseFromNative") && reply.contains("\"client\":\"Web\""));
    }

    private static android.webkit.WebView find(View view) {
        if (view instanceof android.webkit.WebView) return (android.webkit.WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView w = find(((ViewGroup) view).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
