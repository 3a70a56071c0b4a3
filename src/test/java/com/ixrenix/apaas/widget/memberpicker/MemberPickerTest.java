package com.ixrenix.apaas.widget.memberpicker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.memberpicker.MemberPickerService;
import com.ixrenix.apaas.widget.view.memberpicker.activity.MemberPickerActivity;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The member picker of a served page: its organization and members come from the backend, the member picked on the picker screen is shown in the control; a name searched lists that member only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class MemberPickerTest {
    private static ActivityController<MemberPickerActivity> pickerScreen;

    /** The picker screen left as a user leaves it: its destroy clears the service's reference to it, which would take the next test's member answers. */
    @After
    public void leave() {
        pickerScreen.pause().stop().destroy();
    }

    @Test
    public void pickedMemberIsShown() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets").get();
        SignedIn.waitFor(page, "Owner");
        pickBenLi(page);
        assertTrue(SignedIn.waitFor(page, "Ben Li"));
        served.server.stop(0);
    }

    @Test
    public void searchListsTheNamedMember() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets").get();
        SignedIn.waitFor(page, "Owner");
        MemberPickerActivity picker = open(page);
        searchBen(picker);
        assertTrue(SignedIn.waitFor(() -> SignedIn.texts(picker).toString().contains("Ben Li") && !SignedIn.texts(picker).toString().contains("Alice Wang")));
        served.server.stop(0);
    }

    @Test
    public void pickedMemberStaysAfterASearchOnTheReopenedPicker() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets").get();
        SignedIn.waitFor(page, "Owner");
        pickBenLi(page);
        assertTrue(SignedIn.waitFor(page, "Ben Li"));
        pickerScreen.pause().stop().destroy();
        MemberPickerActivity again = open(page);
        searchBen(again);
        SignedIn.waitFor(() -> SignedIn.texts(again).toString().contains("Ben Li") && !SignedIn.texts(again).toString().contains("Alice Wang")); // the search's answer listed
        SignedIn.pump();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.texts(page).toString().contains("Ben Li"));
        served.server.stop(0);
    }

    /** The picker screen opened from the page's control, with the first organization's members. */
    private static MemberPickerActivity open(FormPageActivity2 page) throws Exception {
        View control = (View) page.findViewById(R.id.tv_selectable_content).getParent();
        control.performClick();
        SignedIn.waitFor(() -> !MemberPickerService.INSTANCE.getMemberNodeMapReference().get().isEmpty()); // the first organization's members, asked for as the page opened, are in before the screen opens
        control.performClick(); // opened again with them in: the screen below is built only now, after their answer, which a tap before it would have missed
        pickerScreen = Robolectric.buildActivity(MemberPickerActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        MemberPickerActivity picker = pickerScreen.get();
        SignedIn.waitFor(picker, "Ben Li");
        return picker;
    }

    /** Ben Li ticked on the picker opened from the page, and the pick confirmed. */
    private static void pickBenLi(FormPageActivity2 page) throws Exception {
        MemberPickerActivity picker = open(page);
        row(picker, 2).findViewById(R.id.cb_select_tree).performClick(); // Ben Li's box
        picker.confirmBtn.performClick();
    }

    /** "Ben" typed in the picker's search box and sent with the Enter key. */
    private static void searchBen(MemberPickerActivity picker) {
        picker.getSearchEditText().setText("Ben");
        picker.getSearchEditText().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** The list's row at the position once laid out: a list changed since its last layout finds no row until it is laid out again. */
    private static View row(MemberPickerActivity a, int position) throws Exception {
        RecyclerView rows = a.findViewById(R.id.recyclerview);
        return SignedIn.waitFor(() -> {
            View root = a.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        });
    }
}
