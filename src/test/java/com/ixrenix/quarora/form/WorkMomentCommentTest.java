package com.ixrenix.quarora.form;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The work moments control: a comment typed in a moment's comment box is sent by the page's comment handler and shows under the moment as the backend answers it, with the commenter's position and organization. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WorkMomentCommentTest {
    @Test
    public void sentCommentShowsUnderTheMoment() throws Exception {
        SignedIn served = new SignedIn();
        FormPageActivity2 page = open(served, "qcontrols11_moments");
        page.findViewById(R.id.work_moments_item_comment_button).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.et_content)).setText("下周补货");
        box.findViewById(R.id.btn_send).performClick();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "下周补货"));
        assertTrue(SignedIn.texts(page).toString(), SignedIn.texts(page).contains("Alice Chen(Sales Rep/East Sales)")); // the commenter, filled on save from the session
        assertTrue(served.post("/api/teapi/dy-biz/M_GZQ/L_GZQ_LIST", "{\"kx_gzq_content\":{}}").toString().contains("下周补货"));
        served.server.stop(0);
    }

    /** Opens a moments page and waits for the store tab's moment. */
    static FormPageActivity2 open(SignedIn served, String pageCode) throws Exception {
        served.loadBasicData();
        FormPageActivity2 page = served.openPage(pageCode).get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "城东便利店新品陈列完成"));
        return page;
    }
}
