package com.ixrenix.apaas.android.lightform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A light form's video played full screen: the WebView's player view covers the screen in landscape, and leaving full screen takes it away again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LightFormFullScreenTest {
    @Test
    public void theVideoGoesFullScreenAndBack() {
        LightFormActivity form = LightFormVideoTest.open();
        WebView web = (WebView) form.webView.getChildAt(0);
        View player = new View(form);
        boolean[] hidden = {false};
        shadowOf(web).getWebChromeClient().onShowCustomView(player, () -> hidden[0] = true);
        assertSame(form.getWindow().getDecorView(), player.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, form.getRequestedOrientation());

        shadowOf(web).getWebChromeClient().onHideCustomView();
        assertNull(player.getParent());
        assertTrue(hidden[0]);
    }
}
