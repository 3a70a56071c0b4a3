package com.ixrenix.apaas.engine.bizuiengine;

import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixrenix.apaas.servicese.webbrowser.WebBrowserActivity;
import com.ixrenix.quarora.apaas.ui.activity.SettingActivity;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A served page's urllink2 action opening the web browser; the developer switch's debug bar on a page, refreshing the page's protocol from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageTools10Test {
    SignedIn session;

    @Before
    public void signIn() throws Exception {
        session = new SignedIn();
        session.loadBasicData();
    }

    @After
    public void close() {
        session.server.stop(0);
    }

    @Test
    public void aWebLinkOpensTheBrowserWithThePagesValues() throws Exception {
        Activity page = session.openPage("engine10_tools").get();
        waitFor(() -> Screens.find(page.getWindow().getDecorView(), EditText.class)).getText().append("Hill");
        SignedIn.click(page, "网页");
        WebBrowserActivity web = Robolectric.buildActivity(WebBrowserActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        WebView view = Screens.find(web.getWindow().getDecorView(), WebView.class);
        assertEquals("https://help.example.com/search?q={word=Hill}", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void theDeveloperSwitchGivesPagesADebugBarThatRefreshesTheProtocol() throws Exception {
        Switch develop = Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.develop_switch);
        develop.setPressed(true);
        develop.performClick();
        Activity page = session.openPage("engine10_tools").get();
        waitFor(() -> Screens.find(page.getWindow().getDecorView(), FloatingActionButton.class)).performClick();
        SignedIn.click(page, "刷新协议");
        assertTrue(texts(page).toString(), waitFor(() -> ShadowDialog.getLatestDialog() != null
                && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("成功获取最新的表单")));
    }
}
