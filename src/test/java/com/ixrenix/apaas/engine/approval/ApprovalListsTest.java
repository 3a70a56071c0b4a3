package com.ixrenix.apaas.engine.approval;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixrenix.smartsfa.SignedIn;
import com.ixrenix.apaas.engine.approvalservice.EngineApprovalModule;
import com.ixrenix.apaas.engine.newapproval.NewApprovalService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each approval module's entry (its list screen) loads the signed-in account's processes from the workflow backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApprovalListsTest {
    private SignedIn session;

    @Before
    public void signIn() throws Exception {
        session = new SignedIn();
    }

    @After
    public void stop() {
        session.server.stop(0);
    }

    @Test
    public void firstModuleTodoListShowsTheTasksWaitingForMe() throws Exception {
        String shown = open(new ApprovalService(), "请假申请");
        assertTrue(shown, shown.contains("请假申请 - Bob Li") && !shown.contains("报销申请"));
    }

    @Test
    public void secondModuleMineListShowsWhatIApplied() throws Exception {
        String shown = open(new NewApprovalService(), "报销申请");
        assertTrue(shown, shown.contains("报销申请 - Alice Chen") && !shown.contains("请假申请"));
    }

    private static String open(EngineApprovalModule module, String wanted) throws Exception {
        Activity activity = Robolectric.buildActivity(module.getEnter()).setup().get();
        SignedIn.waitFor(activity, wanted);
        return String.valueOf(SignedIn.texts(activity));
    }
}
