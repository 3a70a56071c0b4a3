package com.ixrenix.apaas.widget.view.storerecommendation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The store recommendation control in tip mode on a served page, on a 360x640 dp screen: its tip, shown once stores are found near the user, opens the map screen at a touch,
 *  and the store touched there is handed to the page's onclicked handler. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class StoreRecommendationTipTest {
    @Test
    public void storeChosenOnTheMapReachesThePage() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets10_store").get();
        View tip = SignedIn.waitFor(() -> { // the tip with its word, given its height once the search has found stores
            View word = SignedIn.find(page.getWindow().getDecorView(), "Stores nearby");
            return word != null && Screens.onScreen((View) word.getParent()) ? (View) word.getParent() : null;
        });
        touch(page, tip);
        Intent map = shadowOf(page).getNextStartedActivity();
        StoreRecommendationMapActivity screen = Robolectric.buildActivity(StoreRecommendationMapActivity.class, map).setup().get();
        assertTrue(SignedIn.waitFor(screen, "Store One"));
        touch(screen, SignedIn.find(screen.getWindow().getDecorView(), "Store One"));
        assertTrue(screen.isFinishing());
        SignedIn.waitFor(() -> ((android.widget.EditText) page.findViewById(com.ixrenix.apaas.widget.R.id.form_text_input_view)).getText().toString().equals("Store One"));
        served.server.stop(0);
    }

    /** A finger's touch at the view's centre, through its window's root. */
    static void touch(Activity screen, View view) {
        assertTrue(Screens.onScreen(view));
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
