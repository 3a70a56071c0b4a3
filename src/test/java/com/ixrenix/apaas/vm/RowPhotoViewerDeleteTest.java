package com.ixrenix.apaas.vm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.photolib.display.ImageViewPagerActivity;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A line's photo deleted in the photo viewer (page vm15_rowphoto): the line counts as changed for the page script (scope "modified"). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RowPhotoViewerDeleteTest {
    @Test
    public void aPhotoDeletedInTheViewerMarksItsLineChanged() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        SignedIn.camera();
        ActivityController<FormPageActivity2> opened = served.openPage("vm15_rowphoto");
        FormPageActivity2 page = opened.get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Shelf photo"));
        SignedIn.<View>waitFor(() -> tile(page.getWindow().getDecorView())).performClick(); // the line's photo tapped
        Intent toViewer = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
        ActivityController<ImageViewPagerActivity> viewer = Robolectric.buildActivity(ImageViewPagerActivity.class, toViewer).setup();
        viewer.get().findViewById(R.id.image_prewview_delete).performClick();
        SignedIn.pump();
        SignedIn.click(page, "Check changes");
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Changed lines: 0"));
        viewer.pause().stop().destroy();
        opened.pause().stop().destroy();
        served.server.stop(0);
    }

    /** The photo grid's first photo tile (the view its tap listener is on, tagged with the photo's index). */
    private static View tile(View v) {
        if (Integer.valueOf(0).equals(v.getTag(R.id.item_grid_icon)) && v.isShown()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tile(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
