package com.ixrenix.apaas.engine.bizuiengine;

import static org.junit.Assert.assertTrue;
import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormSwitchPageActivity2;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** A served page's actions: an alert whose chosen button runs its handler, which copies one control's value into another (datatransfer); a handler handing on to another (eventlink) that fires a button's click (ctrlevent); a switch page's sub-pages as the user's function codes allow; pages read on the blue theme's light body, the switch page's tabs above its list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageActionsTest {
    @Test
    public void anAlertsChoiceRunsItsHandler() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        Activity page = session.openPage("flycode_demo").get();
        waitFor(() -> Screens.find(page.getWindow().getDecorView(), EditText.class)).getText().append("Harbor Foods");
        SignedIn.click(page, "复制结果");
        MaterialDialog ask = (MaterialDialog) waitFor(() -> ShadowDialog.getLatestDialog());
        assertTrue(ask.getContentView().getText().toString().contains("复制到备注"));
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(texts(page).toString(), waitFor(() -> Collections.frequency(texts(page), "Harbor Foods") == 2));
        session.server.stop(0);
    }

    @Test
    public void aHandlerHandsOnToAnotherThatFiresAControlsEvent() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        Activity page = session.openPage("engine_events").get();
        waitFor(page, "转交处理");
        SignedIn.click(page, "转交处理");
        assertTrue(texts(page).toString(), waitFor(page, "已由事件完成"));
        session.server.stop(0);
    }

    @Test
    public void aSwitchPageShowsTheSubPagesTheUserMayOpen() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        session.openPage("customer_list"); // registers the page types, controls and actions as the app does
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FormPageActivityEntry.INSTANCE.start(home, "customer_tabs");
        Activity tabs = Robolectric.buildActivity(FormSwitchPageActivity2.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(texts(tabs).toString(), SignedIn.waitFor(tabs, "Harbor Foods") && texts(tabs).contains("客户统计") && !texts(tabs).contains("订单"));
        session.server.stop(0);
    }

    @Test
    public void servedPagesReadOnTheBlueThemesLightBody() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        Activity form = session.openPage("customer_form").get(); // under the default theme choice, the blue one
        EditText name = waitFor(() -> Screens.find(form.getWindow().getDecorView(), EditText.class));
        name.setText("Zephyr Cycle Works");
        assertTrue(Screens.contrast(name) + "", Screens.contrast(name) >= 3);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FormPageActivityEntry.INSTANCE.start(home, "customer_tabs");
        Activity tabs = Robolectric.buildActivity(FormSwitchPageActivity2.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(tabs, "Harbor Foods");
        TextView tab = (TextView) SignedIn.find(tabs.getWindow().getDecorView(), "客户统计"), row = (TextView) SignedIn.find(tabs.getWindow().getDecorView(), "Harbor Foods");
        int[] tabAt = new int[2], rowAt = new int[2];
        tab.getLocationOnScreen(tabAt);
        row.getLocationOnScreen(rowAt);
        assertTrue(Screens.contrast(tab) + "", Screens.contrast(tab) >= 3 && rowAt[1] >= tabAt[1] + tab.getHeight()); // the tabs not under the list
        session.server.stop(0);
    }
}
