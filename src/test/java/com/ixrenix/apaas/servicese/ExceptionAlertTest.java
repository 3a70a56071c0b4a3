package com.ixrenix.apaas.servicese;

import static com.ixrenix.smartsfa.SignedIn.click;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrenix.apaas.engine.approval.ApprovalService;
import com.ixrenix.apaas.engine.approval.R;
import com.ixrenix.apaas.engine.approval.ui.detail.DetailActivity;
import com.ixrenix.smartsfa.SignedIn;
import com.ixrenix.smartsfa.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A request that fails while agreeing to a task: the display chosen for its exception type, a plain error for the user, the exception alert with its details once the developer switch is on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExceptionAlertTest {
    @Test
    public void aFailedRequestShowsItsErrorAndWithTracingItsDetails() throws Exception {
        SignedIn session = SignedIn.withBasicData();
        Activity todo = Robolectric.buildActivity(new ApprovalService().getEnter()).setup().get();
        waitFor(todo, "请假申请 - Bob Li");
        click(todo, "请假申请 - Bob Li");
        Activity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(todo).getNextStartedActivity()).setup().get();
        waitFor(detail, "年假 3 天");
        session.server.stop(0); // the backend can't be reached any more
        Thread.sleep(500); // its closed connections seen as closed, so that the request meets the refused connect
        detail.findViewById(R.id.button_approval).performClick();
        MaterialDialog plain = error();
        assertTrue(plain.getContentView().getText() + "", "无法连接到服务器".contentEquals(plain.getContentView().getText()) && plain.getActionButton(DialogAction.NEGATIVE).getText().length() == 0);
        plain.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // the button's debounce
        Tracing.INSTANCE.setOn(true); // the developer switch, as settings sets it
        detail.findViewById(R.id.button_approval).performClick();
        MaterialDialog traced = error();
        assertTrue("详细信息".contentEquals(traced.getActionButton(DialogAction.NEGATIVE).getText()));
        traced.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(StartApp.dialog("Exception: BizHttpConnectException") != null);
    }

    private static MaterialDialog error() throws Exception {
        return waitFor(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof MaterialDialog && d.isShowing() && "错误".equals(String.valueOf(((MaterialDialog) d).getTitleView().getText())))
                .map(d -> (MaterialDialog) d).findFirst().orElse(null));
    }
}
