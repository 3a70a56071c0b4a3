package com.ixrenix.apaas.android.lightform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A light form's page asks the browser for the position: the user is asked, and allowing answers the page's origin with the grant (not remembered). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LightFormGeolocationTest {
    @Test
    public void theAllowedPromptGrantsThePage() throws Exception {
        SignedIn.camera();
        UserInfoDB.saveLastLoginEntInfo(new LastLoginEntHistory());
        LightFormActivity form = Robolectric.buildActivity(LightFormActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LightFormActivity.class).putExtra(LightFormActivity.PAGE_CODE, "visit_report")).setup().get();
        WebView web = (WebView) form.webView.getChildAt(0);
        Object[] answer = {null};
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://forms.example", (origin, allow, retain) -> answer[0] = origin + " " + allow + " " + retain);
        MaterialDialog prompt = SignedIn.waitFor(() -> (MaterialDialog) ShadowDialog.getLatestDialog());
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("https://forms.example true false", answer[0]);
    }
}
