package com.ixrenix.quarora.form;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;

import ixrenix.quarora.workreports.recipient.activity.RecipientActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A work moment's comment mentions a colleague: the comment box's @ lists the user's collaboration range, the picked person joins the text as a mention, and the comment is sent with the person's id; the delete key takes a mention away whole. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WorkMomentMentionTest {
    @Test
    public void mentionedColleagueIsSentWithTheComment() throws Exception {
        SignedIn served = new SignedIn();
        FormPageActivity2 page = WorkMomentCommentTest.open(served, "qcontrols11_moments");
        Dialog box = mentioned(page, "李娜");
        EditText text = box.findViewById(R.id.et_content);
        text.getText().append("请跟进");
        box.findViewById(R.id.btn_send).performClick();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "@李娜 请跟进"));
        String moments = served.post("/api/teapi/dy-biz/M_GZQ/L_GZQ_LIST", "{\"kx_gzq_content\":{}}").toString();
        assertTrue(moments, moments.contains("atmblist\\\":\\\"U201"));
        served.server.stop(0);
    }

    /** The delete key at a mention's end takes the whole mention away, not its last letter. */
    @Test
    public void mentionDeletedWhole() throws Exception {
        SignedIn served = new SignedIn();
        EditText text = mentioned(WorkMomentCommentTest.open(served, "qcontrols11_moments"), "李娜").findViewById(R.id.et_content);
        text.setSelection(text.length());
        for (int i = 0; i < 2; i++) text.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DEL)); // the space, then the mention
        assertTrue(text.getText().toString(), text.getText().toString().isEmpty());
        served.server.stop(0);
    }

    /** The comment box of the page's moment, with the person picked through its @. */
    private static Dialog mentioned(FormPageActivity2 page, String name) throws Exception {
        page.findViewById(R.id.work_moments_item_comment_button).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        box.findViewById(R.id.btn_call).performClick();
        RecipientActivity pick = Robolectric.buildActivity(RecipientActivity.class, SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        assertTrue(SignedIn.texts(pick).toString(), SignedIn.waitFor(pick, name));
        RecipientPickTest.tick(pick, name);
        pick.findViewById(R.id.tv_ok).performClick();
        return box;
    }
}
