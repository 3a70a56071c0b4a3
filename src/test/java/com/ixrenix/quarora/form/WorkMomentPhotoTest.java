package com.ixrenix.quarora.form;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.photolib.display.ImageViewPagerActivity;
import com.ixrenix.quarora.form.view.WorkMomentsImageGridView;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The work moments control: a moment's photo tapped opens the photo viewer on that photo among the moment's photos. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WorkMomentPhotoTest {
    @Test
    public void tappedPhotoOpensInTheViewer() throws Exception {
        SignedIn served = new SignedIn();
        FormPageActivity2 page = WorkMomentCommentTest.open(served, "qcontrols12_moments");
        SignedIn.click(page, "竞品");
        SignedIn.waitFor(page, "竞品堆头已撤场");
        SignedIn.<View>waitFor(() -> photo(page.getWindow().getDecorView())).performClick();
        Activity viewer = Robolectric.buildActivity(ImageViewPagerActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("2/2", ((TextView) viewer.findViewById(com.ixrenix.apaas.widget.R.id.image_prewview_pageidex)).getText().toString());
        served.server.stop(0);
    }

    /** The second photo of the first moment that shows photos. */
    private static View photo(View v) {
        if (v instanceof WorkMomentsImageGridView && ((ViewGroup) v).getChildCount() > 1) return ((ViewGroup) v).getChildAt(1);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = photo(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
