package com.ixrenix.quarora.grouplist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.ixrenix.apaas.android.lightform.LightFormActivity;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The group list's visit records of a visit work's steps (page modules12b_groups, no links): a tapped record opens its step's view page from the offline pl_visitworkstep. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class GroupListStepTest {
    @Test
    public void formStepOpensItsViewPage() throws Exception {
        SignedIn served = new SignedIn();
        FormPageActivity2 opened = Robolectric.buildActivity(FormPageActivity2.class, tap(served, "Order taking")).setup().get();
        assertTrue(SignedIn.texts(opened).toString(), SignedIn.waitFor(opened, "021-5550101"));
        served.server.stop(0);
    }

    @Test
    public void lightFormStepOpensItsRecordReadOnly() throws Exception {
        SignedIn served = new SignedIn();
        LightFormActivity form = Robolectric.buildActivity(LightFormActivity.class, tap(served, "Store survey")).setup().get();
        String url = form.webView.getUrl();
        assertTrue(url, url.contains("code=visit_survey") && url.contains("&id=VC12B2&"));
        served.server.stop(0);
    }

    /** The intent that the visit record with the text starts when a finger taps its row (on the screen, with a size) through the page's window. */
    private static Intent tap(SignedIn served, String text) throws Exception {
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules12b_groups").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, text));
        View record = SignedIn.find(page.getWindow().getDecorView(), text);
        while (!record.hasOnClickListeners()) record = (View) record.getParent(); // the record's row, which the code gives the click
        assertTrue(Screens.onScreen(record));
        int[] at = new int[2];
        record.getLocationOnScreen(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            page.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + record.getWidth() / 2f, at[1] + record.getHeight() / 2f, 0));
        return SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
    }
}
