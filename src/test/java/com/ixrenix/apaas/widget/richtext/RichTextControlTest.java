package com.ixrenix.apaas.widget.richtext;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rich text control of a served page: the note the backend gives is shown in its web view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RichTextControlTest {
    @Test
    public void theNoteIsShown() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets2_notes").get();
        View root = page.getWindow().getDecorView();
        String html = SignedIn.waitFor(() -> {
            WebView w = Screens.find(root, WebView.class);
            return w == null || shadowOf(w).getLastLoadDataWithBaseURL() == null ? null : shadowOf(w).getLastLoadDataWithBaseURL().data;
        });
        assertTrue(html, html.contains("Shelf restocked at <b>East Mall</b>"));
        served.server.stop(0);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void backKeyClosesThePage() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets2_notes").get();
        View root = page.getWindow().getDecorView();
        SignedIn.waitFor(() -> {
            WebView w = Screens.find(root, WebView.class);
            return w == null ? null : shadowOf(w).getLastLoadDataWithBaseURL();
        });
        page.onBackPressed();
        assertTrue(SignedIn.waitFor(page::isFinishing));
        served.server.stop(0);
    }
}
