package com.ixrenix.apaas.photolib.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A light form's photos chosen in the album: a photo tapped while choosing several opens alone in the viewer, read-only; a photo tapped where only one may be chosen goes straight back to the form. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlbumChoiceTest {
    /** The device's media store: one photo, shelf.jpg of the cache folder, in the camera album. */
    public static class Photos extends SignedIn.Media {
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{"shelf.jpg", getContext().getCacheDir() + "/shelf.jpg", 0, 1, "7", "Camera"});
            return c;
        }
    }

    private LightFormActivity form;
    private Activity index;

    @Test
    public void aTappedPhotoOpensInTheViewer() throws Exception {
        Activity choice = openAlbum("3");
        ((GridView) choice.findViewById(R.id.album_choice_gridview)).getChildAt(0).performClick();

        Intent toViewer = shadowOf(choice).getNextStartedActivity();
        Activity viewer = Robolectric.buildActivity(ImageViewPagerActivity.class, toViewer).setup().get();
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.image_prewview_pageidex)).getText().toString());
        assertFalse(viewer.findViewById(R.id.image_prewview_delete).isShown());
        assertEquals(new File(choice.getCacheDir(), "shelf.jpg").getPath(),
                ((ImageUriParams) toViewer.getSerializableExtra("ImageUriParams")).uris.get(0).albumlocalPath);
    }

    @Test
    public void theOnePhotoTappedReachesTheForm() throws Exception {
        Activity choice = openAlbum("1");
        ((GridView) choice.findViewById(R.id.album_choice_gridview)).getChildAt(0).performClick();
        SignedIn.waitFor(choice::isFinishing);
        shadowOf(index).receiveResult(shadowOf(index).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
        assertTrue(index.isFinishing());
        WebView web = (WebView) form.webView.getChildAt(0);
        String js = SignedIn.waitFor(() -> {
            String last = shadowOf(web).getLastEvaluatedJavascript();
            return last != null && last.contains("js_4") ? last : null;
        });
        assertEquals(js, 1, js.split("filePath").length - 1);
    }

    /** The form's getPhoto from the album (at most max photos) on a device with one photo: the album opened, its photos listed. */
    private Activity openAlbum(String max) throws Exception {
        SignedIn.camera();
        UserInfoDB.saveLastLoginEntInfo(new LastLoginEntHistory());
        form = Robolectric.buildActivity(LightFormActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LightFormActivity.class).putExtra(LightFormActivity.PAGE_CODE, "visit_report")).setup().get();
        ((BridgeInnerInjector) shadowOf((WebView) form.webView.getChildAt(0)).getJavascriptInterface("BridgeInjector"))
                .postMessage("{\"handlerName\":\"getPhoto\",\"jsResponseID\":\"js_4\",\"data\":{\"source\":\"1\",\"maxnumber\":\"" + max + "\"}}");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(form.getCacheDir(), "shelf.jpg"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Photos.class, "media");

        index = Robolectric.buildActivity(AlbumIndexActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        GridView albums = index.findViewById(R.id.album_index_gridview);
        shadowOf(albums).populateItems();
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        Activity choice = Robolectric.buildActivity(AlbumChoiceActivity.class, shadowOf(index).peekNextStartedActivityForResult().intent).setup().get();
        shadowOf((GridView) choice.findViewById(R.id.album_choice_gridview)).populateItems();
        return choice;
    }
}
