package com.ixrenix.apaas.photolib.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;
import com.ixrenix.apaas.android.lightform.LightFormActivity;
import com.ixrenix.apaas.android.lightform.bridge.BridgeInnerInjector;
import com.ixrenix.apaas.photolib.core.ImageUriParams;
import com.ixrenix.apaas.photolib.display.ImageViewPagerActivity;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.smartsfa.SignedIn;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Choosing several photos for a light form: a photo tapped (not its tick box) in the album opens alone in the viewer, read-only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlbumPreviewTest {
    /** The device's media store: one photo, shelf.jpg of the cache folder, in the camera album. */
    public static class Photos extends SignedIn.Media {
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{"shelf.jpg", getContext().getCacheDir() + "/shelf.jpg", 0, 1, "7", "Camera"});
            return c;
        }
    }

    @Test
    public void aTappedPhotoOpensInTheViewer() throws Exception {
        SignedIn.camera();
        UserInfoDB.saveLastLoginEntInfo(new LastLoginEntHistory());
        LightFormActivity form = Robolectric.buildActivity(LightFormActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LightFormActivity.class).putExtra(LightFormActivity.PAGE_CODE, "visit_report")).setup().get();
        ((BridgeInnerInjector) shadowOf((WebView) form.webView.getChildAt(0)).getJavascriptInterface("BridgeInjector"))
                .postMessage("{\"handlerName\":\"getPhoto\",\"jsResponseID\":\"js_4\",\"data\":{\"source\":\"1\",\"maxnumber\":\"3\"}}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Photos.class, "media");

        Activity index = Robolectric.buildActivity(AlbumIndexActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        GridView albums = index.findViewById(R.id.album_index_gridview);
        shadowOf(albums).populateItems();
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        Activity choice = Robolectric.buildActivity(AlbumChoiceActivity.class, shadowOf(index).getNextStartedActivityForResult().intent).setup().get();
        GridView photos = choice.findViewById(R.id.album_choice_gridview);
        shadowOf(photos).populateItems();
        photos.getChildAt(0).performClick();

        Intent toViewer = shadowOf(choice).getNextStartedActivity();
        Activity viewer = Robolectric.buildActivity(ImageViewPagerActivity.class, toViewer).setup().get();
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.image_prewview_pageidex)).getText().toString());
        assertFalse(viewer.findViewById(R.id.image_prewview_delete).isShown());
        assertEquals(new File(choice.getCacheDir(), "shelf.jpg").getPath(),
                ((ImageUriParams) toViewer.getSerializableExtra("ImageUriParams")).uris.get(0).albumlocalPath);
    }
}
