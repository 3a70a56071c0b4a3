package com.ixrenix.quarora.organization;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** The organization control drilled down: a branch with offices of its own opens the next level, whose office tapped reaches the page's click handler. */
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
