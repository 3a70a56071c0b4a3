package com.ixrenix.quarora.visittimeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ixrenix.apaas.engine.bizuiengine.NativeActivityEntry;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.quarora.visittimeline.bridge.BridgeInnerInjector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** The native page "visittimeline": the page asks the bridge for its data and gets the member and date it was opened with. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VisitTimeLineTest {
    @Test
    public void pageFetchesItsDataThroughTheBridge() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VisitTimeLineRegister.INSTANCE.register();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle params = new Bundle();
        params.putString("memberid", "M1001");
        params.putString("selectdate", "2026-12-17");
        NativeActivityEntry.INSTANCE.start(host, "native:visittimeline", params);
        Intent next = shadowOf(host).getNextStartedActivity();
        VisitTimeLineActivity page = Robolectric.buildActivity(VisitTimeLineActivity.class, next).setup().get();

        ShadowWebView web = shadowOf((android.webkit.WebView) page.webView.getChildAt(0));
        BridgeInnerInjector injector = (BridgeInnerInjector) web.getJavascriptInterface("BridgeInjector");
        injector.postMessage("{\"handlerName\":\"fetchPageData\",\"jsResponseID\":\"r1\"}");
        String reply = web.getLastEvaluatedJavascript();
        assertTrue(reply, reply.contains("responseFromNative") && reply.contains("M1001") && reply.contains("2026-12-17"));
    }

    /** Opened without a topic, the screen loads its own page, which the app holds and which asks the bridge for the member and date. */
    @Test
    public void pageWithoutTopicIsTheAppsOwn() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VisitTimeLineRegister.INSTANCE.register();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NativeActivityEntry.INSTANCE.start(host, "native:visittimeline", new Bundle());
        VisitTimeLineActivity page = Robolectric.buildActivity(VisitTimeLineActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        String url = shadowOf((android.webkit.WebView) page.webView.getChildAt(0)).getLastLoadedUrl();
        assertEquals("file:///android_asset/visittimeline/page.html", url);
        String html = new String(page.getAssets().open(url.substring("file:///android_asset/".length())).readAllBytes(), "UTF-8");
        assertTrue(html, html.contains("BridgeInjector.injectJavascript()") && html.contains("'fetchPageData'") && html.contains("data.memberid") && html.contains("data.selectdate"));
    }

    /** The page's setNavigatorTitle: the title it hands over shows in the screen's navigation bar. */
    @Test
    public void pageSetsItsTitle() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VisitTimeLineRegister.INSTANCE.register();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NativeActivityEntry.INSTANCE.start(host, "native:visittimeline", new Bundle());
        VisitTimeLineActivity page = Robolectric.buildActivity(VisitTimeLineActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ((BridgeInnerInjector) shadowOf((android.webkit.WebView) page.webView.getChildAt(0)).getJavascriptInterface("BridgeInjector"))
                .postMessage("{\"handlerName\":\"setNavigatorTitle\",\"data\":\"张三的拜访轨迹\"}");
        assertEquals("张三的拜访轨迹", page.getNavigationBar().getTitle());
    }

    /** The browser core installed, a restart pending: the banner's tap asks for the restart in a dialog whose two buttons show their words, and 取消 closes it. */
    @Test
    public void restartDialogShowsItsButtons() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().getSharedPreferences("X5Manager", 0).edit().putBoolean("X5_STATE", true).commit(); // the core installed, not loaded yet
        VisitTimeLineRegister.INSTANCE.register();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NativeActivityEntry.INSTANCE.start(host, "native:visittimeline", new Bundle());
        VisitTimeLineActivity page = Robolectric.buildActivity(VisitTimeLineActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        page.progressView.performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView cancel = dialog.findViewById(com.ixrenix.quarora.widget_master.R.id.visittimeline_dialog_cancel_button);
        TextView restart = dialog.findViewById(com.ixrenix.quarora.widget_master.R.id.visittimeline_dialog_restart_button);
        assertTrue(cancel.getText() + " " + cancel.getWidth(), cancel.isShown() && cancel.getWidth() > 0 && "取消".contentEquals(cancel.getText()));
        assertTrue(restart.getText() + " " + restart.getWidth(), restart.isShown() && restart.getWidth() > 0 && "重启".contentEquals(restart.getText()));
        cancel.performClick();
        assertFalse(dialog.isShowing());
    }
}
