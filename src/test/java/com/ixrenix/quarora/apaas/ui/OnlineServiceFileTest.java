package com.ixrenix.quarora.apaas.ui;

import static org.junit.Assert.assertEquals;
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
}
