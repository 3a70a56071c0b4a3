package com.ixrenix.quarora.form;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Finger;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ixrenix.quarora.workreports.recipient.activity.RecipientActivity;

/** The recipient control of a served page on a 360x640 dp screen: a tap on its title row loads the staff, the pick screen lists them, the ticked person's name shows in the control once 确定 is touched; its back mark leaves it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class RecipientPickTest {
    @Test
    public void tickedPersonComesBack() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("recipient_pick").get();
        RecipientActivity pick = openPick(page);
        assertTrue(SignedIn.texts(pick).toString(), SignedIn.waitFor(pick, "李娜"));
        tick(pick, "李娜");
        Finger.tap(pick.findViewById(R.id.tv_ok));
        TextView names = page.findViewById(R.id.selected_recipient);
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(() -> Screens.onScreen(names) && names.getText().toString().contains("李娜")));
        served.server.stop(0);
    }

    /** The back mark beside the pick screen's title, touched, leaves the pick screen. */
    @Test
    public void backLeavesThePickScreen() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        RecipientActivity pick = openPick(served.openPage("recipient_pick").get());
        SignedIn.waitFor(pick, "李娜");
        Finger.tap(pick.findViewById(R.id.recipent_back));
        assertTrue(pick.isFinishing());
        served.server.stop(0);
    }

    /** The pick screen that the page's recipient control opens when its title row is tapped as a finger does. */
    public static RecipientActivity openPick(FormPageActivity2 page) throws Exception {
        SignedIn.waitFor(page, "抄送人");
        Finger.tap(page.findViewById(R.id.recipient_title_layout));
        return Robolectric.buildActivity(RecipientActivity.class,
                SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
    }

    /** Ticks the person's row on the pick screen. */
    public static void tick(RecipientActivity pick, String name) {
        View row = find(pick.getWindow().getDecorView(), name);
        while (row.findViewById(R.id.selected) == null) row = (View) row.getParent();
        row.findViewById(R.id.selected).performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
