package com.ixrenix.quarora.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.photolib.display.ImageViewPagerActivity;
import com.ixrenix.apaas.widget.service.ImagerMerchantModule;
import com.ixrenix.quarora.form.view.WorkMomentsImageGridView;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The work moments control: a moment's photos show in its tiles as the object store serves them, each filling its tile; the second tapped opens the photo viewer on that photo among the moment's photos. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class WorkMomentPhotoTest {
    @Test
    public void tappedPhotoOpensInTheViewer() throws Exception {
        SignedIn served = new SignedIn();
        new ImagerMerchantModule().onUserLogIn("u1"); // as login installs the image loader
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance(); // the phone online
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        FormPageActivity2 page = WorkMomentCommentTest.open(served, "qcontrols12_moments");
        SignedIn.click(page, "竞品");
        SignedIn.waitFor(page, "竞品堆头已撤场");
        View second = SignedIn.waitFor(() -> photo(page.getWindow().getDecorView()));
        ViewGroup grid = (ViewGroup) second.getParent();
        int[] stored = {0xFF2E7D32, 0xFFEF6C00}; // the colours of the moment's two stored photos (stubs/backend/data/oss)
        for (int i = 0; i < 2; i++) {
            View tile = grid.getChildAt(i);
            ImageView image = tile.findViewById(R.id.work_moments_list_item_image);
            Bitmap shown = SignedIn.waitFor(() -> image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null);
            assertEquals(Integer.toHexString(stored[i]), Integer.toHexString(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
            assertTrue(image.getWidth() + "x" + image.getHeight() + " in " + tile.getWidth(), image.getWidth() == tile.getWidth() && image.getHeight() == tile.getHeight()); // filling its tile
        }
        second.performClick();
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
