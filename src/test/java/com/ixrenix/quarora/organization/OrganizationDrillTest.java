package com.ixrenix.quarora.organization;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.organization.from.OrganizationView;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** The organization control drilled down: a branch with offices of its own opens the next level, whose office tapped reaches the page's click handler; a swipe to the right goes back to the first level. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OrganizationDrillTest {
    @Test
    public void officeOfTheNextLevelIsChosen() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules11_orgs").get();
        tap(page.getWindow().getDecorView(), "华东事业部");
        tap(page.getWindow().getDecorView(), "上海办事处");
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(() -> Collections.frequency(Screens.texts(page.getWindow().getDecorView()), "上海办事处") == 2));
        View org = Screens.find(page.getWindow().getDecorView(), OrganizationView.class);
        assertNull(find(org, "集团总部"));
        long t = android.os.SystemClock.uptimeMillis();
        org.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        org.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 400, 300, 0));
        org.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 700, 300, 0));
        assertTrue(SignedIn.waitFor(() -> find(org, "集团总部") != null));
        served.server.stop(0);
    }

    /** Taps the shown list row with the text, once it shows. */
    private static void tap(View root, String text) throws Exception {
        View row = SignedIn.waitFor(() -> find(root, text));
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
