package com.ixrenix.quarora.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrenix.apaas.aiphotolib.R;
import com.ixrenix.quarora.display.AIMigrateImageViewPagerActivity;
import com.ixrenix.quarora.utils.AIQuaroraPhotoService;
import com.ixrenix.smartsfa.Finger;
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

/** The AI album picker's photo tapped (not its check box): the photo opens in the preview, whose back (tapped as a finger does) closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AIAlbumPreviewTest {
    @Test
    public void tappedPhotoOpensThePreview() throws Exception {
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(host.getCacheDir(), "1.jpg"));
        java.lang.reflect.Field count = SignedIn.Media.class.getDeclaredField("count"); // one photo on the device
        count.setAccessible(true);
        count.setInt(null, 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(SignedIn.Media.class, "media");
        AIQuaroraPhotoService.album(host, null, false, 3, uris -> { });
        Activity index = Robolectric.buildActivity(AIMigrateAlbumIndexActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        GridView albums = index.findViewById(R.id.album_index_gridview);
        shadowOf(albums).populateItems();
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        Activity choice = Robolectric.buildActivity(AIMigrateAlbumChoiceActivity.class, shadowOf(index).getNextStartedActivityForResult().intent).setup().get();
        GridView photos = choice.findViewById(R.id.album_choice_gridview);
        shadowOf(photos).populateItems();
        photos.getChildAt(0).performClick();
        Intent open = shadowOf(choice).getNextStartedActivity();
        assertEquals(AIMigrateImageViewPagerActivity.class.getName(), open.getComponent().getClassName());
        Activity preview = Robolectric.buildActivity(AIMigrateImageViewPagerActivity.class, open).setup().get();
        assertEquals("1/1", ((TextView) preview.findViewById(R.id.image_prewview_pageidex)).getText().toString());
        Finger.tap(preview.findViewById(R.id.image_prewview_backcontainer)); // back, at the preview's top
        assertTrue(preview.isFinishing());
    }
}
