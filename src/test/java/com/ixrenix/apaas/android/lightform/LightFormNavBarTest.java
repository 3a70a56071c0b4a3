package com.ixrenix.apaas.android.lightform;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A light form page's own nav bar: the right button it asks for, and the return it takes over. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LightFormNavBarTest {
    /** The page's right button appears in the nav bar; a tap hands the page its right-button action. */
    @Test
    public void rightButtonCallsThePage() {
        LightFormActivity form = LightFormVideoTest.open();
        form.getBridge().receiveJSMessage("{\"handlerName\":\"setNavigatorRightButton\",\"data\":{\"buttonText\":\"Save\",\"iconName\":\"\"}}");
        SignedIn.click(form, "Save");
        String js = shadowOf((WebView) form.webView.getChildAt(0)).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("controlNativeRightButtonAction"));
    }

    /** Once the page takes over the return, the back key goes to the page and the form stays open. */
    @Test
    public void backKeyGoesToThePage() {
        LightFormActivity form = LightFormVideoTest.open();
        form.getBridge().receiveJSMessage("{\"handlerName\":\"setNavigatorReturnButton\"}");
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        String js = shadowOf((WebView) form.webView.getChildAt(0)).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("controlNativeReturnAction"));
        assertFalse(form.isFinishing());
    }

    /** Where the page has not taken over the return, the back key on its first page leaves the form. */
    @Test
    public void backKeyOnTheFirstPageLeavesTheForm() {
        LightFormActivity form = LightFormVideoTest.open();
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(form.isFinishing());
    }
}
