package com.ixrenix.apaas.photolib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.display.ImageViewPagerActivity;
import com.ixrenix.apaas.widget.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The photo viewer as a photo control opens it: two photos, one deleted, the owner told which. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoViewerTest {
    @Test
    public void deletingAPhotoTellsTheOwnerAndCountsDown() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<ImageUri> photos = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            ImageUri uri = new ImageUri();
            uri.localPath = host.getFilesDir() + "/" + name;
            photos.add(uri);
        }
        List<String> deleted = new ArrayList<>();
        QuaroraPhotoService.show(host, photos, false, 0, (imageUri, position) -> deleted.add(imageUri.localPath));

        Intent next = shadowOf(host).getNextStartedActivity();
        Activity viewer = Robolectric.buildActivity(ImageViewPagerActivity.class, next).setup().get();
        TextView index = viewer.findViewById(R.id.image_prewview_pageidex);
        assertEquals("1/2", index.getText().toString());

        String first = photos.get(0).localPath;
        viewer.findViewById(R.id.image_prewview_delete).performClick();
        assertEquals(first, deleted.get(0));
        assertEquals("1/1", index.getText().toString());
    }
}
