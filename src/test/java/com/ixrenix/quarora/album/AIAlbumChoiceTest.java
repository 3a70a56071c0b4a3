package com.ixrenix.quarora.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import androidx.appcompat.app.AppCompatActivity;
import com.ixrenix.apaas.aiphotolib.R;
import com.ixrenix.quarora.utils.AIMigrateAlbumDataStoreUtil;
import com.ixrenix.quarora.utils.AIQuaroraPhotoService;
import com.ixrenix.smartsfa.SignedIn;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The AI photo controls' album picker: one album of two device photos, the second (older) chosen, its path handed back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AIAlbumChoiceTest {
    @Test
    public void choosingAPhotoHandsBackItsPath() throws Exception {
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> chosen = new ArrayList<>();
        AIQuaroraPhotoService.album(host, null, false, 3, uris -> chosen.add(uris.get(0).localPath));
        SignedIn.pickFromAlbum(host, 2, 1);
        assertTrue(chosen.get(0), chosen.get(0).endsWith("/1.jpg"));
    }

    @Test
    public void aRecreatedAlbumScreenKeepsItsPhotos() {
        AIMigrateAlbumIndexItem album = new AIMigrateAlbumIndexItem();
        album.getBitList().add(new AIMigrateAlbumPhotoItem(1, "1.jpg", "/sdcard/1.jpg", false));
        AIMigrateAlbumDataStoreUtil.Companion.setAlbumData(album);
        Activity choice = Robolectric.buildActivity(AIMigrateAlbumChoiceActivity.class, new Intent().putExtra("maxLimit", 3)).setup().recreate().get();
        assertEquals(1, ((GridView) choice.findViewById(R.id.album_choice_gridview)).getAdapter().getCount());
    }
}
