// Test: the app grid's badge on an app that opens an approval module shows the module's to-do count.
package com.ixrenix.quarora.apaas.ui;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.ixrenix.apaas.engine.approvalservice.AppApprovalService;
import com.ixrenix.apaas.engine.message.ui.UnreadView;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppBadgeTest {
    @Test
    public void approvalsAppShowsItsToDoCount() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        AppApprovalService.INSTANCE.moduleRegister("com.ixrenix.apaas.engine.approval.ApprovalService"); // as init() registers it
        String todo = session.post("/api/teapi/workflow/flow/getmyprocesslist", "{\"af_pageindex\":1,\"af_pagesize\":20,\"af_querytype\":0}")
                .getAsJsonObject("resp_data").get("af_itemcount").getAsString();
        ViewPagerIndicatorActivity home = Robolectric.buildActivity(ViewPagerIndicatorActivity.class).setup().get();
        SignedIn.click(home, "应用");
        ViewGroup grid = home.findViewById(R.id.app_grid);
        UnreadView badge = SignedIn.waitFor(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (grid.getChildAt(i) instanceof UserConfigApplicationItemView && Screens.texts(grid.getChildAt(i)).contains("Approvals")
                        && ((UserConfigApplicationItemView) grid.getChildAt(i)).getUnreadView().isShown()) return ((UserConfigApplicationItemView) grid.getChildAt(i)).getUnreadView();
            }
            return null;
        });
        assertEquals(todo, badge.getText().toString());
        session.server.stop(0);
    }
}
