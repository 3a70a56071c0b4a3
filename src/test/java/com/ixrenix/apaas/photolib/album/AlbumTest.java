package com.ixrenix.apaas.photolib.album;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import com.ixrenix.apaas.android.lightform.LightFormActivity;
import com.ixrenix.apaas.android.lightform.bridge.BridgeInnerInjector;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.smartsfa.SignedIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A light form asks for photos from the album: the two chosen in the album's folder come back to the form. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlbumTest {
    @Test
    public void twoChosenPhotosReachTheForm() throws Exception {
        SignedIn.camera();
        UserInfoDB.saveLastLoginEntInfo(new LastLoginEntHistory());
        LightFormActivity form = Robolectric.buildActivity(LightFormActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LightFormActivity.class).putExtra(LightFormActivity.PAGE_CODE, "visit_report")).setup().get();
        WebView web = (WebView) form.webView.getChildAt(0);
        ((BridgeInnerInjector) shadowOf(web).getJavascriptInterface("BridgeInjector"))
                .postMessage("{\"handlerName\":\"getPhoto\",\"jsResponseID\":\"js_2\",\"data\":{\"source\":\"1\",\"maxnumber\":\"3\"}}");
        SignedIn.pickFromAlbum(form, 2, 0, 1);
        String js = SignedIn.waitFor(() -> {
            String last = shadowOf(web).getLastEvaluatedJavascript();
            return last != null && last.contains("js_2") ? last : null;
        });
        assertEquals(js, 2, js.split("filePath").length - 1);
    }
}
