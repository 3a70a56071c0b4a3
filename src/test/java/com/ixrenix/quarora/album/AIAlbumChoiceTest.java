package com.ixrenix.quarora.album;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.GridView;
import androidx.appcompat.app.AppCompatActivity;
import com.ixrenix.apaas.aiphotolib.R;
import com.ixrenix.quarora.utils.AIQuaroraPhotoService;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The AI photo controls' album picker: one album of two device photos, the second chosen, its path handed back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AIAlbumChoiceTest {
    /** The device's media store: two photos in the camera album. */
    public static class Photos extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{"b.jpg", "/sdcard/DCIM/Camera/b.jpg", 0, 2, "7", "Camera"});
            c.addRow(new Object[]{"a.jpg", "/sdcard/DCIM/Camera/a.jpg", 0, 1, "7", "Camera"});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void choosingAPhotoHandsBackItsPath() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Photos.class, "media");
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> chosen = new ArrayList<>();
        AIQuaroraPhotoService.album(host, null, false, 3, uris -> chosen.add(uris.get(0).localPath));

        Activity index = Robolectric.buildActivity(AIMigrateAlbumIndexActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        GridView albums = index.findViewById(R.id.album_index_gridview);
        shadowOf(albums).populateItems();
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        Intent open = shadowOf(index).getNextStartedActivityForResult().intent;
        Activity choice = Robolectric.buildActivity(AIMigrateAlbumChoiceActivity.class, open).setup().get();
        GridView photos = choice.findViewById(R.id.album_choice_gridview);
        shadowOf(photos).populateItems();
        photos.getChildAt(1).findViewById(R.id.item_albumselected_cblayout).performClick();
        choice.findViewById(R.id.album_choice_submit).performClick();
        shadowOf(index).receiveResult(open, Activity.RESULT_OK, shadowOf(choice).getResultIntent());

        assertEquals("/sdcard/DCIM/Camera/a.jpg", chosen.get(0));
    }
}
