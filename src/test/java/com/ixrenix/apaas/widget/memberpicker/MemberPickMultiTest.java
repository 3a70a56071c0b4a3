package com.ixrenix.apaas.widget.memberpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.memberpicker.MemberPickerService;
import com.ixrenix.apaas.widget.view.memberpicker.activity.MemberPickerActivity;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Member pickers on served pages: two members ticked in a multi-select picker (widgets13b_team) are shown and saved with the record; members cleared from the control, in multi and single select (widgets13b_lead), are not saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MemberPickMultiTest {
    private static ActivityController<MemberPickerActivity> pickerScreen;

    /** The picker screen left as a user leaves it: its destroy clears the service's reference to it, which would take the next test's member answers. */
    @After
    public void leave() {
        pickerScreen.pause().stop().destroy();
    }

    @Test
    public void bothTickedMembersAreSaved() throws Exception {
        SignedIn served = new SignedIn();
        FormPageActivity2 page = picked(served, "widgets13b_team", 1, 2);
        assertTrue(SignedIn.waitFor(page, "Alice Wang"));
        SignedIn.click(page, "Save");
        assertEquals("[\"M1\",\"M2\"]", saved(served).replace(" ", ""));
        served.server.stop(0);
    }

    @Test
    public void clearedMembersAreNotSaved() throws Exception {
        SignedIn served = new SignedIn();
        FormPageActivity2 page = picked(served, "widgets13b_team", 1, 2);
        page.findViewById(R.id.iv_reset).performClick();
        SignedIn.click(page, "Save");
        assertEquals("", saved(served));
        served.server.stop(0);
    }

    @Test
    public void aClearedSingleMemberIsNotSaved() throws Exception {
        SignedIn served = new SignedIn();
        FormPageActivity2 page = picked(served, "widgets13b_lead", 2);
        page.findViewById(R.id.iv_reset).performClick();
        SignedIn.click(page, "Save");
        assertEquals("", saved(served));
        served.server.stop(0);
    }

    /** The served page with the picker screen's rows ticked (1 Alice Wang, 2 Ben Li) and confirmed, Ben Li shown in the control. */
    private static FormPageActivity2 picked(SignedIn served, String pageCode, int... rows) throws Exception {
        served.loadBasicData();
        FormPageActivity2 page = served.openPage(pageCode).get();
        SignedIn.waitFor(page, "Save");
        View control = (View) page.findViewById(R.id.tv_selectable_content).getParent();
        control.performClick();
        SignedIn.waitFor(() -> !MemberPickerService.INSTANCE.getMemberNodeMapReference().get().isEmpty());
        control.performClick(); // opened again with the members in: the screen below is built only now, after their answer, which a tap before it would have missed
        pickerScreen = Robolectric.buildActivity(MemberPickerActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        MemberPickerActivity picker = pickerScreen.get();
        SignedIn.waitFor(picker, "Ben Li");
        for (int row : rows) tick(picker, row);
        picker.confirmBtn.performClick();
        assertTrue(SignedIn.waitFor(page, "Ben Li"));
        return page;
    }

    /** The members of the record saved on the backend. */
    private static String saved(SignedIn served) throws Exception {
        return SignedIn.waitFor(() -> {
            JsonArray rows = served.post("/api/teapi/dy-biz/M_W13B_TEAM/L_W13B_TEAM_LIST", "{\"kx_w13bteam\":{}}").getAsJsonObject("resp_data").getAsJsonArray("kx_w13bteam");
            return rows.isEmpty() ? null : rows.get(0).getAsJsonObject().has("members") ? rows.get(0).getAsJsonObject().get("members").getAsString() : "";
        });
    }

    /** The picker's row at that position, laid out and its box ticked. */
    private static void tick(MemberPickerActivity picker, int position) {
        View root = picker.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        RecyclerView rows = picker.findViewById(R.id.recyclerview);
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cb_select_tree).performClick();
    }
}
