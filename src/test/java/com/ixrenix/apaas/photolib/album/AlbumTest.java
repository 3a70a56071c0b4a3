package com.ixrenix.apaas.photolib.album;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.GridView;
import com.ixrenix.apaas.android.lightform.LightFormActivity;
import com.ixrenix.apaas.android.lightform.bridge.BridgeInnerInjector;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.smartsfa.SignedIn;
import java.io.File;
import java.io.FileOutputStream;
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
    /** The device's media store: two photos in the camera folder. */
    public static class Photos extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            for (int i = 2; i > 0; i--) c.addRow(new Object[]{i + ".jpg", getContext().getCacheDir() + "/" + i + ".jpg", 0, i, "7", "Camera"});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void twoChosenPhotosReachTheForm() throws Exception {
        SignedIn.camera();
        for (int i = 1; i <= 2; i++)
            try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), i + ".jpg"))) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        Robolectric.setupContentProvider(Photos.class, "media");
        UserInfoDB.saveLastLoginEntInfo(new LastLoginEntHistory());
        LightFormActivity form = Robolectric.buildActivity(LightFormActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LightFormActivity.class).putExtra(LightFormActivity.PAGE_CODE, "visit_report")).setup().get();
        WebView web = (WebView) form.webView.getChildAt(0);
        ((BridgeInnerInjector) shadowOf(web).getJavascriptInterface("BridgeInjector"))
                .postMessage("{\"handlerName\":\"getPhoto\",\"jsResponseID\":\"js_2\",\"data\":{\"source\":\"1\",\"maxnumber\":\"3\"}}");

        Activity index = Robolectric.buildActivity(AlbumIndexActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        GridView albums = index.findViewById(R.id.album_index_gridview);
        shadowOf(albums).populateItems();
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        Intent open = shadowOf(index).getNextStartedActivityForResult().intent;
        Activity choice = Robolectric.buildActivity(AlbumChoiceActivity.class, open).setup().get();
        GridView photos = choice.findViewById(R.id.album_choice_gridview);
        shadowOf(photos).populateItems();
        for (int i = 0; i < 2; i++) photos.getChildAt(i).findViewById(R.id.item_albumselected_cblayout).performClick();
        choice.findViewById(R.id.album_choice_submit).performClick();
        shadowOf(index).receiveResult(open, Activity.RESULT_OK, shadowOf(choice).getResultIntent());

        String js = SignedIn.waitFor(() -> {
            String last = shadowOf(web).getLastEvaluatedJavascript();
            return last != null && last.contains("js_2") ? last : null;
        });
        assertEquals(js, 2, js.split("filePath").length - 1);
    }
}
