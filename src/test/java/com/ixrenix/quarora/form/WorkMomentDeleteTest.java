package com.ixrenix.quarora.form;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The work moments control: the user's own moment deleted from its delete button runs the page's delete handler; it leaves the tab and the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WorkMomentDeleteTest {
    @Test
    public void ownMomentDeletedLeavesTheTab() throws Exception {
        SignedIn served = new SignedIn();
        FormPageActivity2 page = WorkMomentCommentTest.open(served, "qcontrols12_moments");
        SignedIn.click(page, "竞品");
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "竞品堆头已撤场"));
        TextView delete = ((View) SignedIn.find(page.getWindow().getDecorView(), "竞品堆头已撤场").getParent()).findViewById(R.id.work_moments_item_delete_button); // the moment's own delete, below its photos
        assertTrue(delete.isShown() && delete.getHeight() > 0 && "删除".contentEquals(delete.getText()));
        delete.performClick();
        SignedIn.waitFor(() -> !String.valueOf(SignedIn.texts(page)).contains("竞品堆头已撤场"));
        assertFalse(served.post("/api/teapi/dy-biz/M_GZQ/L_GZQ_LIST", "{\"kx_gzq_content\":{}}").toString().contains("竞品堆头已撤场"));
        served.server.stop(0);
    }
}
