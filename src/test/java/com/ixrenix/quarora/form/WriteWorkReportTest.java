package com.ixrenix.quarora.form;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Writing a daily report on a served page: the template's plan and the last recipients load, the typed summary is submitted to the backend for them and shows in the sent list under the writer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WriteWorkReportTest {
    @Test
    public void dailyReportReachesTheBackend() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("workreport_write").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "王经理-华东分公司"));
        ((EditText) page.findViewById(R.id.summary_text)).setText("走访三家门店");
        page.findViewById(R.id.workreport_submit).performClick();
        String sent = SignedIn.waitFor(() -> {
            String list = served.post("/api/teapi/dy-biz/M_WORKREPORT/L_WR_LIST", "{\"kx_workreport\":{\"sendUserList\":\"U200\"}}").toString();
            return list.contains("走访三家门店") ? list : null;
        });
        assertFalse(sent, sent.contains("\"workreportid\":\"\"")); // the new report has the id the list opens it by
        FormPageActivity2 mine = served.openPage("workreport_sent").get(); // listed under the writer's name and organization, filled on save from the session
        SignedIn.waitFor(mine, "拜访华联超市");
        androidx.recyclerview.widget.RecyclerView list = Screens.find(mine.getWindow().getDecorView(), androidx.recyclerview.widget.RecyclerView.class);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(SignedIn.texts(mine).toString(), SignedIn.waitFor(mine, "走访三家门店") && SignedIn.texts(mine).containsAll(java.util.List.of("Alice Chen", "East Sales")));
        served.server.stop(0);
    }
}
