package com.ixrenix.apaas.android.lightform;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.webkit.WebChromeClient;

import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A light form's file input without capture: the bottom sheet offers camera or album; the album's two chosen photos come back to the page's chooser. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LightFormChooserTest {
    @Test
    public void theAlbumPicksReachThePage() throws Exception {
        LightFormActivity form = LightFormVideoTest.open();
        Uri[][] chosen = LightFormVideoTest.choose(form, WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE, "image/*", false);
        ShadowDialog.getLatestDialog().findViewById(com.ixrenix.smartsfa.R.id.light_form_dialog_album).performClick();
        SignedIn.pickFromAlbum(form, 3, 0, 2);
        SignedIn.waitFor(() -> chosen[0]);
        assertEquals(2, chosen[0].length);
        assertEquals("file", chosen[0][0].getScheme());
    }
}
