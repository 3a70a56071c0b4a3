package com.ixrenix.smart.widget.spu;

import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A served page embeds an H5 module ("spuwebview") that asks for a back button (cangoback "1"): once the module has loaded a page it can go back from, the button shows, and it takes the module back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModuleBackButtonTest {
    @Test
    public void backButtonShowsOnceTheModuleCanGoBackAndGoesBack() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData(); // the page protocols downloaded, as after login
        SPUNativeRegister.register(); // init() does
        FormPageActivity2 page = session.openPage("engine14_module").get();
        WebView web = waitFor(() -> Screens.find(page.getWindow().getDecorView(), WebView.class));
        assertFalse(SignedIn.texts(page).contains("返回")); // nothing to go back to yet
        shadowOf(web).pushEntryToHistory("https://example.com/guide.html"); // its page, then a link the user followed
        shadowOf(web).pushEntryToHistory("https://example.com/shelf.html");
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://example.com/shelf.html");
        SignedIn.click(page, "返回");
        assertEquals("https://example.com/guide.html", web.getUrl());
        session.server.stop(0);
    }
}
