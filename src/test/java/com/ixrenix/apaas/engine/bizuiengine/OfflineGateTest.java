package com.ixrenix.apaas.engine.bizuiengine;

import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The offline gate: where the tenant loads offline data in the background, a page whose local model logic reads a table not yet downloaded is held by the gate's dialog, whose title and message read against its background and whose back button leaves the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineGateTest {
    @Test
    public void aPageNeedingAPendingTableIsHeldAndLeft() throws Exception {
        SignedIn session = new SignedIn();
        LastLoginEntHistory ent = UserInfoDB.getLastLoginEntInfo(); // as login saves it for a tenant whose mobile settings say offlinebgload
        ent.setOfflinebgload(true);
        UserInfoDB.saveLastLoginEntInfo(ent);
        session.loadBasicData(); // at login only the whitelisted tables come down; kx_customer stays pending
        Activity page = session.openPage("engine10b_gate").get();
        Dialog gate = waitFor(() -> ShadowDialog.getLatestDialog());
        View box = gate.getWindow().getDecorView();
        assertTrue(waitFor(() -> Screens.texts(box).contains("离线数据下载中")));
        int paper = ((GradientDrawable) box.findViewById(R.id.layout_p_dialog).getBackground()).getColor().getDefaultColor();
        for (int text : new int[]{R.id.tv_dialog_tips_title, R.id.tv_dialog_tips_content}) // read against the dialog's own background
            assertTrue(contrast(((TextView) box.findViewById(text)).getCurrentTextColor(), paper) > 0.5);
        assertFalse(texts(page).toString(), texts(page).contains("本地查询")); // the page isn't laid out
        SignedIn.click(box, "返回上一页");
        assertTrue(waitFor(() -> page.isFinishing()));
        session.server.stop(0);
    }

    /** How far the text's colour, as drawn over the paper, stands from the paper in brightness (0 to 1). */
    private static double contrast(int text, int paper) {
        return Color.alpha(text) / 255.0 * Math.abs(luminance(text) - luminance(paper));
    }

    private static double luminance(int color) {
        return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
    }
}
