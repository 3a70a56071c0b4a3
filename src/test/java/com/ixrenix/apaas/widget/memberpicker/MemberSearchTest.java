package com.ixrenix.apaas.widget.memberpicker;

import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.memberpicker.MemberPickerService;
import com.ixrenix.apaas.widget.view.memberpicker.activity.MemberPickerActivity;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The member picker's search: a name typed and entered lists the backend's members of that name only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MemberSearchTest {
    @Test
    public void searchListsTheNamedMember() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets").get();
        SignedIn.waitFor(page, "Owner");
        ((View) page.findViewById(R.id.tv_selectable_content).getParent()).performClick();
        SignedIn.waitFor(() -> !MemberPickerService.INSTANCE.getMemberNodeMapReference().get().isEmpty()); // the first organization's members, asked for as the page opened, are in before the screen opens
        MemberPickerActivity picker = Robolectric.buildActivity(MemberPickerActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        SignedIn.waitFor(picker, "Ben Li");
        picker.getSearchEditText().setText("Ben");
        picker.getSearchEditText().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        SignedIn.waitFor(() -> SignedIn.texts(picker).toString().contains("Ben Li") && !SignedIn.texts(picker).toString().contains("Alice Wang"));
        served.server.stop(0);
    }
}
