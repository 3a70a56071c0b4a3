package com.ixrenix.apaas.widget.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.photolib.album.AlbumChoiceActivity;
import com.ixrenix.apaas.photolib.album.AlbumIndexActivity;
import com.ixrenix.apaas.photolib.util.PhotoUtils;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.smartsfa.SignedIn;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The short-video control of a served page taking its clip from the album (widgets14_clipalbum): the video tapped there comes into the control and is sent to object storage on save and saved with the record. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShortVideoAlbumTest {
    /** The device's media store: one video, shelf.mp4 of the cache folder, in the camera album. */
    public static class Videos extends SignedIn.Media {
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{"shelf.mp4", getContext().getCacheDir() + "/shelf.mp4", 4000L, 1, "7", "Camera", "video/mp4"});
            return c;
        }
    }

    @Test
    public void aVideoTappedInTheAlbumIsUploadedAndSaved() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets14_clipalbum").get();
        GridView grid = SignedIn.waitFor(() -> (GridView) page.findViewById(R.id.short_video_grid_view));
        shadowOf(grid).populateItems();
        grid.getChildAt(0).performClick();
        Files.write(new File(page.getCacheDir(), "shelf.mp4").toPath(), new byte[1024]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Videos.class, "media");
        Activity index = Robolectric.buildActivity(AlbumIndexActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        GridView albums = index.findViewById(R.id.album_index_gridview);
        shadowOf(albums).populateItems();
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        Activity choice = Robolectric.buildActivity(AlbumChoiceActivity.class, shadowOf(index).peekNextStartedActivityForResult().intent).setup().get();
        GridView videos = choice.findViewById(R.id.album_choice_gridview);
        shadowOf(videos).populateItems();
        videos.getChildAt(0).performClick(); // the one video tapped
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SignedIn.waitFor(choice::isFinishing);
        shadowOf(index).receiveResult(shadowOf(index).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
        SignedIn.pump();
        File[] clips = new File(PathConstant.VIDEOPATH).listFiles((d, n) -> n.matches("[0-9a-f]{32}\\.mp4"));
        assertEquals(1, clips.length); // the album's video copied in for the control
        PhotoUtils.saveBitmap2file(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), PathConstant.IMAGEPATH + "/" + clips[0].getName().replace(".mp4", ".png")); // its cover, as the device's decoder gives it

        SignedIn.click(page, "Save");
        String saved = SignedIn.waitFor(() -> {
            var rows = served.post("/api/teapi/dy-biz/M_W14_CLIP/L_W14_CLIP_LIST", "{\"kx_w14clip\":{}}").getAsJsonObject("resp_data").getAsJsonArray("kx_w14clip");
            return rows.isEmpty() ? null : rows.get(0).getAsJsonObject().get("clip").getAsString();
        });
        JsonObject clip = JsonParser.parseString(saved).getAsJsonArray().get(0).getAsJsonObject();
        assertTrue(saved, OSSStorageService.Companion.checkFileIsExist("storage", clip.get("datetime").getAsString(), clip.get("source").getAsString()));
        served.server.stop(0);
    }
}
