package com.ixrenix.apaas.widget.events;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Events that controls of a served page fire to the page's script: the page's handlers show what they were told. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ControlEventsTest {
    private SignedIn served;
    private ActivityController<FormPageActivity2> opened;

    private FormPageActivity2 open(String pagecode) throws Exception {
        served = SignedIn.withBasicData();
        opened = served.openPage(pagecode);
        return opened.get();
    }

    /** Opens the page, taps its button, and waits for the page's handler to tell what it was told. */
    private FormPageActivity2 openAndTap(String pagecode, String button, String told) throws Exception {
        FormPageActivity2 page = open(pagecode);
        assertTrue(SignedIn.waitFor(page, button));
        SignedIn.click(page, button);
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, told));
        return page;
    }

    @After
    public void close() {
        if (opened != null) opened.pause().stop().destroy();
        if (served != null) served.server.stop(0);
    }

    /** Page widgets15_popevents: the pop-up's onopen and onclose handlers mark the tips as being read, then finished. */
    @Test
    public void popUpOpenAndCloseReachThePage() throws Exception {
        FormPageActivity2 page = openAndTap("widgets15_popevents", "Show the tips", "reading");
        Dialog pop = ShadowDialog.getLatestDialog();
        pop.findViewById(com.ixrenix.apaas.vm.R.id.close_layout).performClick(); // the pop-up's close cross
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "finished"));
        assertFalse(pop.isShowing());
    }

    /** Page widgets15_lineevents: the fragment editor's add (custom: the page's onnew handler adds the line), delete and clean reach the page's handlers after the user confirms. */
    @Test
    public void fragmentEditorNewDeleteAndCleanReachThePage() throws Exception {
        FormPageActivity2 page = openAndTap("widgets15_lineevents", "Add line", "added 1");
        assertTrue(SignedIn.waitFor(() -> "TEA-BEST".equals(String.valueOf(Screens.find(page.getWindow().getDecorView(), EditText.class).getText()))));
        page.findViewById(com.ixrenix.apaas.widget.R.id.fragment_editor_row_delete).performClick(); // the line's delete button
        confirm();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "deleted, 0 left"));
        SignedIn.click(page, "Add line");
        assertTrue(SignedIn.waitFor(page, "added 1"));
        SignedIn.click(page, "清空");
        confirm();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "cleaned, 0 left"));
    }

    /** Page widgets15_noteevents: once the rich text's page has loaded, its onloaded handler marks the note shown. */
    @Test
    @Config(shadows = LoadedWebView.class)
    public void richTextLoadedReachesThePage() throws Exception {
        FormPageActivity2 page = open("widgets15_noteevents");
        WebView web = SignedIn.waitFor(() -> Screens.find(page.getWindow().getDecorView(), WebView.class));
        SignedIn.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL());
        assertTrue(SignedIn.texts(page).contains("loading"));
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank"); // the note's html loaded
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "shown"));
    }

    /** Page widgets15_sectionevents: a tap on the section's header, a tap on its row and the row's delete (long press, confirmed) reach the page's handlers. */
    @Test
    public void sectionListTapsAndDeleteReachThePage() throws Exception {
        FormPageActivity2 page = open("widgets15_sectionevents");
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "West Lake Store"));
        SignedIn.click(page, "Hangzhou");
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "city tapped"));
        SignedIn.click(page, "West Lake Store");
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "store tapped"));
        View row = find(page.getWindow().getDecorView(), "West Lake Store");
        while (!row.isLongClickable() && row.getParent() instanceof View) row = (View) row.getParent();
        row.performLongClick();
        androidx.appcompat.app.AlertDialog ask = SignedIn.waitFor(() -> (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog());
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(); // 确定
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "store deleted"));
    }

    /** The host's web view, whose progress is 100 once a page has loaded (Robolectric's answers 0). */
    @org.robolectric.annotation.Implements(WebView.class)
    public static class LoadedWebView extends org.robolectric.shadows.ShadowWebView {
        @org.robolectric.annotation.Implementation
        protected int getProgress() {
            return 100;
        }
    }

    private static void confirm() throws Exception {
        com.afollestad.materialdialogs.MaterialDialog ask = SignedIn.waitFor(() -> (com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog());
        ask.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick(); // 确定
    }

    private static View find(View v, String text) {
        if (v instanceof android.widget.TextView && String.valueOf(((android.widget.TextView) v).getText()).contains(text)) return v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
