package com.ixrenix.quarora.apaas.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.ixrenix.quarora.apaas.ui.activity.OnlineServiceActivity;
import com.ixrenix.smartsfa.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The online service page asks for a file: the device's file chooser opens, and the file picked there goes back to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.ixrenix.apaas.app.QuaroraApplication.class) // as the app starts: its context set
public class OnlineServiceFileTest {
    @Test
    public void pickedFileGoesToThePage() {
        OnlineServiceActivity chat = Robolectric.buildActivity(OnlineServiceActivity.class).setup().get();
        WebView page = Screens.find(chat.getWindow().getDecorView(), WebView.class);
        Uri[][] sent = {null};
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, files -> sent[0] = files, null);
        Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri file = Uri.parse("content://files/report.pdf");
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, sent[0][0]);
    }

    /** The chooser comes back OK without a file: the page is still answered, so it can ask again. */
    @Test
    public void aChooserWithoutAFileAnswersThePage() {
        OnlineServiceActivity chat = Robolectric.buildActivity(OnlineServiceActivity.class).setup().get();
        WebView page = Screens.find(chat.getWindow().getDecorView(), WebView.class);
        boolean[] answered = {false};
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, files -> answered[0] = files == null, null);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(answered[0]);
    }

    /** The page starts a download that no app can open (a blob address): the chat page stays open. */
    @Test
    public void aDownloadNoAppOpensLeavesThePage() {
        OnlineServiceActivity chat = Robolectric.buildActivity(OnlineServiceActivity.class).setup().get();
        WebView page = Screens.find(chat.getWindow().getDecorView(), WebView.class);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(page).getDownloadListener().onDownloadStart("blob:https://chat.example/5f1c", "", "", "application/pdf", 0);
        assertFalse(chat.isFinishing());
    }
}
