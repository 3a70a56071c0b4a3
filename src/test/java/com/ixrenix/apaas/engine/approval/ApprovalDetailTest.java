package com.ixrenix.apaas.engine.approval;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.ixrenix.smartsfa.SignedIn.click;
import static com.ixrenix.smartsfa.SignedIn.pump;
import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixrenix.smartsfa.SignedIn;
import com.ixrenix.apaas.engine.approval.ui.detail.DetailActivity;
import com.ixrenix.apaas.engine.approval.ui.history.TimeLineActivity;
import com.ixrenix.apaas.engine.approval.ui.newdo.NewApplyActivity;
import com.ixrenix.apaas.engine.approval.ui.rollback.RollbackActivity;
import com.ixrenix.apaas.engine.newapproval.NewApprovalService;
import com.ixrenix.apaas.engine.newapproval.ui.done.ApprovalDoneListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A task of the first approval module opened from the todo list: its form, its flow history, agreeing to it and ending it (终止, which wants an opinion); the module's new application (its form and a labelled submit alone) sent to its first step; a page's af_handleflow action opening the task; the applicant's withdrawal. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApprovalDetailTest {
    private SignedIn session;

    @Before
    public void signIn() throws Exception {
        session = SignedIn.withBasicData();
    }

    @After
    public void stop() {
        session.server.stop(0);
    }

    @Test
    public void theTaskOpensWithItsFormAndItsFlow() throws Exception {
        ActivityController<DetailActivity> detail = openFirstTask();
        assertTrue(texts(detail.get()).toString(), waitFor(detail.get(), "年假 3 天") && texts(detail.get()).contains("同意"));
        click(detail.get(), "审批历史");
        Activity history = Robolectric.buildActivity(TimeLineActivity.class, shadowOf(detail.get()).getNextStartedActivity()).setup().get();
        assertTrue(texts(history).toString(), waitFor(history, "发起申请") && texts(history).contains("Bob Li"));
    }

    @Test
    public void agreeingSendsTheTaskToTheNextStep() throws Exception {
        ActivityController<DetailActivity> detail = openFirstTask();
        waitFor(detail.get(), "年假 3 天");
        ((EditText) detail.get().findViewById(R.id.comment)).setText("准假");
        detail.get().findViewById(R.id.button_approval).performClick();
        for (int i = 0; i < 50 && !detail.get().isFinishing(); i++) pump();
        assertTrue(detail.get().isFinishing());
        String flow = session.post("/api/teapi/workflow/flow/getflowstepdetail", "{\"af_processinstanceid\":\"PI1001\"}").toString();
        assertTrue(flow, flow.contains("\"af_taskname\":\"人事审批\"") && flow.contains("\"af_comments\":\"准假\""));
        Activity todo = Robolectric.buildActivity(new ApprovalService().getEnter()).setup().get();
        assertTrue(texts(todo).toString(), !waitFor(todo, "请假申请"));
        Activity done = Robolectric.buildActivity(ApprovalDoneListActivity.class).setup().get();
        assertTrue(texts(done).toString(), waitFor(done, "请假申请 - Bob Li"));
    }

    @Test
    public void rejectingEndsTheFlow() throws Exception {
        ActivityController<DetailActivity> detail = openFirstTask();
        waitFor(detail.get(), "年假 3 天");
        detail.get().findViewById(R.id.button_reject).performClick();
        for (int i = 0; i < 50 && !detail.get().isFinishing(); i++) pump();
        String flow = session.post("/api/teapi/workflow/flow/getflowstepdetail", "{\"af_processinstanceid\":\"PI1001\"}").toString();
        assertTrue(flow, flow.contains("\"af_statusname\":\"不通过\"") && flow.contains("\"af_hasend\":true"));
    }

    @Test
    public void abortingWantsAnOpinionAndEndsTheFlow() throws Exception {
        ActivityController<DetailActivity> detail = openFirstTask();
        waitFor(detail.get(), "年假 3 天");
        detail.get().findViewById(R.id.button_abort).performClick();
        assertTrue("请填写审批意见！".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()) && !detail.get().isFinishing());
        ((EditText) detail.get().findViewById(R.id.comment)).setText("申请重复");
        pump(); pump(); // the button's 1 s guard against a double tap
        detail.get().findViewById(R.id.button_abort).performClick();
        for (int i = 0; i < 50 && !detail.get().isFinishing(); i++) pump();
        String flow = session.post("/api/teapi/workflow/flow/getflowstepdetail", "{\"af_processinstanceid\":\"PI1001\"}").toString();
        assertTrue(flow, flow.contains("\"af_statusname\":\"已终止\"") && flow.contains("\"af_comments\":\"申请重复\""));
    }

    @Test
    public void rollingBackReturnsTheTaskToTheApplicant() throws Exception {
        ActivityController<DetailActivity> detail = openFirstTask();
        waitFor(detail.get(), "年假 3 天");
        detail.get().findViewById(R.id.button_roll_abck).performClick();
        Activity nodes = Robolectric.buildActivity(RollbackActivity.class, shadowOf(detail.get()).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 30 && !nodes.isFinishing(); i++) pump();
        shadowOf(detail.get()).receiveResult(nodes.getIntent(), shadowOf(nodes).getResultCode(), shadowOf(nodes).getResultIntent());
        for (int i = 0; i < 50 && !detail.get().isFinishing(); i++) pump();
        String flow = session.post("/api/teapi/workflow/flow/getflowstepdetail", "{\"af_processinstanceid\":\"PI1001\"}").toString();
        assertTrue(flow, flow.contains("\"af_taskkey\":\"af_initiatetask\"") && flow.contains("\"af_choice\":\"4\""));
    }

    @Test
    public void aNewApplicationIsSentToItsFirstStep() throws Exception {
        android.content.Intent start = new android.content.Intent(RuntimeEnvironment.getApplication(), NewApplyActivity.class).putExtra(NewApplyActivity.PROCESS_DEFINE_KEY, "leave");
        Activity apply = Robolectric.buildActivity(NewApplyActivity.class, start).setup().get(); // as the process tree starts it
        assertTrue(texts(apply).toString(), waitFor(apply, "事由"));
        ((EditText) com.ixrenix.smartsfa.Screens.find(apply.getWindow().getDecorView(), EditText.class)).setText("调休 1 天");
        apply.findViewById(R.id.next).performClick();
        for (int k = 0; k < 30 && !apply.isFinishing(); k++) pump(); // the step's one candidate needs no pick
        String mine = session.post("/api/teapi/workflow/flow/getmyprocesslist", "{\"af_querytype\":2}").toString();
        assertTrue(mine, mine.contains("\"af_processinstancename\":\"请假\"") && mine.contains("\"af_taskname\":\"部门审批\""));
    }

    @Test
    public void aNewApplicationShowsItsFormAndALabelledSubmit() throws Exception {
        android.content.Intent start = new android.content.Intent(RuntimeEnvironment.getApplication(), NewApplyActivity.class).putExtra(NewApplyActivity.PROCESS_DEFINE_KEY, "leave");
        Activity apply = Robolectric.buildActivity(NewApplyActivity.class, start).setup().get();
        assertTrue(texts(apply).toString(), waitFor(apply, "事由"));
        Button submit = apply.findViewById(R.id.next), abandon = apply.findViewById(R.id.button_abandon), delete = apply.findViewById(R.id.button_delete);
        assertTrue(submit.isShown() && "提交".contentEquals(submit.getText()));
        assertTrue(abandon.getVisibility() == View.GONE && "终止".contentEquals(abandon.getText()) && delete.getVisibility() == View.GONE && "删除".contentEquals(delete.getText()));
        assertNull(apply.findViewById(R.id.et_comment)); // the abort dialog's box, not this screen's
    }

    @Test
    public void aPagesHandleFlowActionOpensTheTask() throws Exception {
        com.ixrenix.apaas.engine.approvalservice.AppApprovalService.INSTANCE.moduleRegister(ApprovalService.class.getName());
        com.ixrenix.apaas.engine.approvalservice.AppApprovalService.INSTANCE.start();
        Activity home = session.openPage("approval_home").get();
        waitFor(home, "处理待办");
        click(home, "处理待办");
        for (int k = 0; k < 20 && shadowOf(home).peekNextStartedActivity() == null; k++) pump();
        Activity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(texts(detail).toString(), waitFor(detail, "年假 3 天"));
    }

    @Test
    public void secondModuleOpensMyApplicationWithItsForm() throws Exception {
        Activity mine = Robolectric.buildActivity(new NewApprovalService().getEnter()).setup().get();
        waitFor(mine, "报销申请 - Alice Chen");
        click(mine, "报销申请 - Alice Chen");
        for (int i = 0; i < 20 && shadowOf(mine).peekNextStartedActivity() == null; i++) pump();
        Activity detail = Robolectric.buildActivity(com.ixrenix.apaas.engine.newapproval.ui.detail.DetailActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        assertTrue(texts(detail).toString(), waitFor(detail, "差旅报销 1200 元"));
    }

    @Test
    public void secondModuleAgreeingSendsTheTaskToTheNextStep() throws Exception {
        Activity detail = com.ixrenix.apaas.engine.newapproval.NewApprovalJobsTest.detail();
        detail.findViewById(R.id.btn_agree).performClick();
        for (int k = 0; k < 20 && shadowOf(detail).peekNextStartedActivity() == null; k++) pump();
        Activity support = Robolectric.buildActivity(com.ixrenix.apaas.engine.newapproval.ui.detail.DetailSupportActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) support.findViewById(R.id.comment)).setText("准假");
        support.findViewById(R.id.sure_button).performClick();
        for (int k = 0; k < 50 && !support.isFinishing(); k++) pump();
        String flow = session.post("/api/teapi/workflow/flow/getflowstepdetail", "{\"af_processinstanceid\":\"PI1001\"}").toString();
        assertTrue(flow, flow.contains("\"af_taskname\":\"人事审批\"") && flow.contains("\"af_comments\":\"准假\""));
    }

    @Test
    public void theApplicantWithdrawsInTheFirstModule() throws Exception {
        Activity todo = Robolectric.buildActivity(new ApprovalService().getEnter()).setup().get();
        click(todo, "查看已办"); // my application PI13B1 (workflow-overtime-disagreement.json), opened from my done list, which hands on its applicant
        Activity done = Robolectric.buildActivity(com.ixrenix.apaas.engine.approval.ui.done.ApprovalDoneListActivity.class, shadowOf(todo).getNextStartedActivity()).setup().get();
        waitFor(done, "差旅费申请 - Alice Chen");
        click(done, "差旅费申请 - Alice Chen");
        Activity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(done).getNextStartedActivity()).setup().get();
        assertTrue(texts(detail).toString(), waitFor(detail, "差旅报销 860 元"));
        com.ixrenix.apaas.engine.newapproval.NewApprovalJobsTest.shown(detail, R.id.button_withdraw, "撤回").performClick();
        android.app.Dialog ask = waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog());
        ((EditText) ask.findViewById(R.id.et_comment)).setText("行程取消");
        click(ask.getWindow().getDecorView(), "OK");
        // waits for the end: the backend traces the withdrawal before it ends the flow, and a read in between sees only the trace
        String flow = waitFor(() -> { String f = session.post("/api/teapi/workflow/flow/getflowstepdetail", "{\"af_processinstanceid\":\"PI13B1\"}").toString(); return f.contains("\"af_hasend\":true") ? f : null; });
        assertTrue(flow, flow.contains("撤回"));
    }

    private ActivityController<DetailActivity> openFirstTask() throws Exception {
        Activity todo = Robolectric.buildActivity(new ApprovalService().getEnter()).setup().get();
        waitFor(todo, "请假申请 - Bob Li");
        click(todo, "请假申请 - Bob Li");
        return Robolectric.buildActivity(DetailActivity.class, shadowOf(todo).getNextStartedActivity()).setup();
    }
}
