package com.ixrenix.quarora.form;

import static org.junit.Assert.assertTrue;

import com.afollestad.materialdialogs.DialogAction;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.SignedIn;
import com.ixrenix.smartsfa.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The work moments control: the user's own comment tapped and the deletion confirmed runs the page's delete-comment handler, and the comment leaves the moment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WorkMomentCommentDeleteTest {
    @Test
    public void ownCommentDeletedLeavesTheMoment() throws Exception {
        SignedIn served = new SignedIn();
        served.post("/api/teapi/dy-biz/M_GZQ_COMMENT/L_GZQ_COMMENT", "{\"kx_gzq_comment\":{\"contentid\":\"C1\",\"commentcontent\":\"明天再看\"}}");
        FormPageActivity2 page = WorkMomentCommentTest.open(served, "qcontrols11_moments");
        SignedIn.click(page, "明天再看");
        StartApp.dialog("是否删除该条评论").getActionButton(DialogAction.POSITIVE).performClick();
        SignedIn.waitFor(() -> !String.valueOf(SignedIn.texts(page)).contains("明天再看"));
        assertTrue(SignedIn.texts(page).toString().contains("陈列很整齐"));
        served.server.stop(0);
    }
}
