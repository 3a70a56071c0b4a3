package ixrenix.quarora.workreports;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ixrenix.quarora.workreports.recipient.activity.ConfirmRecipientActivity;
import ixrenix.quarora.workreports.recipient.activity.RecipientActivity;

/** The picker's chosen-names bar opens the confirm screen; a person unticked there and confirmed leaves the picker's choice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfirmRecipientTest {
    @Test
    public void untickedOnConfirmLeavesTheChoice() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("recipient_pick").get();
        SignedIn.waitFor(page, "抄送人");
        page.findViewById(R.id.recipient_title_layout).performClick();
        RecipientActivity pick = Robolectric.buildActivity(RecipientActivity.class,
                SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        SignedIn.waitFor(pick, "李娜");
        View row = find(pick.getWindow().getDecorView(), "李娜");
        while (row.findViewById(R.id.selected) == null) row = (View) row.getParent();
        row.findViewById(R.id.selected).performClick();
        pick.findViewById(R.id.rl_select_view).performClick();
        ConfirmRecipientActivity confirm = Robolectric.buildActivity(ConfirmRecipientActivity.class,
                SignedIn.waitFor(() -> shadowOf(pick).getNextStartedActivity())).setup().get();
        assertTrue(SignedIn.texts(confirm).toString(), SignedIn.waitFor(confirm, "李娜"));
        Screens.find(confirm.getWindow().getDecorView(), CheckBox.class).performClick();
        SignedIn.click(confirm, "确定");
        assertTrue(SignedIn.texts(pick).toString(), SignedIn.waitFor(pick, "暂未选择人员"));
        served.server.stop(0);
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
