package com.ixrenix.apaas.engine.newapproval;

import static org.junit.Assert.assertTrue;
import static com.ixrenix.smartsfa.SignedIn.pump;
import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ixrenix.apaas.engine.approvalservice.AppApprovalService;
import com.ixrenix.apaas.engine.newapproval.ui.comm.ApprovalCommActivity;
import com.ixrenix.apaas.engine.newapproval.ui.detail.DetailActivity;
import com.ixrenix.apaas.engine.newapproval.ui.detail.DetailSupportActivity;
import com.ixrenix.apaas.engine.newapproval.ui.history.TimeLineActivity;
import com.ixrenix.apaas.engine.newapproval.ui.home.ApprovalCenterDataMgr;
import com.ixrenix.apaas.engine.newapproval.ui.newdo.NewApplyActivity;
import com.ixrenix.apaas.engine.newapproval.ui.newdo.ProcessingActivity;
import com.ixrenix.apaas.engine.newapproval.ui.selectperson.PersonSelectActivity;
import com.ixrenix.smartsfa.Finger;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The second approval module's task actions (disagree, send back, transfer, add signers, the copy-to of an agreement, abort, withdraw, the applicant's abort (with its reason) and new submit of an application sent back to them, a disagreement sending the task back to the node chosen, a roll-back straight back to me, urge, share, the comment thread and the members picked for it, the history, a picked member dropped by a touch on their mark) and a new application started from a served page, sent at once or kept as a draft that my list's search finds and opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewApprovalJobsTest {
    private SignedIn session;

    @Before
    public void signIn() throws Exception {
        session = SignedIn.withBasicData();
    }

    @After
    public void stop() {
        session.server.stop(0);
        ApprovalCenterDataMgr.INSTANCE.clean();
    }

    /** On a 360x640 dp screen, my list's filter window lists the stand-in's process types under 审批类型; 报销 picked with 确定 leaves my expense applications alone in the list. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void myListsFilterNarrowsItToAProcessType() throws Exception {
        Activity mine = Robolectric.buildActivity(new NewApprovalService().getEnter()).setup().get();
        assertTrue(texts(mine).toString(), waitFor(mine, "门店费用申请 - Alice Chen"));
        waitFor(() -> ApprovalCenterDataMgr.INSTANCE.getFilterCategory().size() > 0); // the process types fetched as the list opened
        Finger.tap(mine.findViewById(R.id.btn_search)); // 筛选
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pump();
        androidx.core.widget.NestedScrollView scroll = Screens.find(filter, androidx.core.widget.NestedScrollView.class);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight()); // swiped down to 审批类型
        pump();
        assertTrue(Screens.texts(filter).toString(), Screens.texts(filter).containsAll(java.util.List.of("审批类型", "行政", "请假", "报销", "采购")));
        Finger.tap(SignedIn.find(filter, "报销"));
        Finger.tap(SignedIn.find(filter, "确定"));
        assertTrue(texts(mine).toString(), waitFor(() -> !texts(mine).toString().contains("门店费用申请")) && texts(mine).toString().contains("差旅费申请 - Alice Chen"));
    }

    /** My list brought back from a saved state (as after the process was reclaimed) sets itself up and lists my applications again. */
    @Test
    public void myListBroughtBackFromASavedStateListsAgain() throws Exception {
        Activity mine = Robolectric.buildActivity(new NewApprovalService().getEnter()).setup(new android.os.Bundle()).get();
        assertTrue(texts(mine).toString(), waitFor(mine, "门店费用申请 - Alice Chen"));
    }

    /** The task's detail shows its status, 审批中. */
    @Test
    public void theDetailShowsTheTaskStatus() throws Exception {
        Activity detail = detail();
        assertTrue(texts(detail).toString(), texts(detail).contains("审批中"));
    }

    @Test
    public void sendingBackReturnsTheTaskToTheApplicant() throws Exception {
        Activity support = action(R.id.btn_rollback);
        assertTrue(texts(support).toString(), waitFor(support, "发起申请") && waitFor(support, "Bob Li"));
        confirm(support, "请补充材料");
        assertTrue(flow(), flow().contains("\"af_taskkey\":\"af_initiatetask\"") && flow().contains("\"af_choicename\":\"退回\""));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void transferHandsTheTaskToTheChosenMember() throws Exception {
        Activity support = action(R.id.btn_trans);
        pick(support, "Carol Wu"); // the arrow beside 转交人, touched
        confirm(support, "请代为审批");
        assertTrue(flow(), flow().contains("\"af_taskname\":\"部门审批\"") && flow().contains("\"af_choicename\":\"转交\"")
                && session.post("/api/teapi/workflow/flow/getmyprocesscount", "{}").toString().contains("\"todocount\":0"));
    }

    @Test
    public void addingASignerGivesThemTheTask() throws Exception {
        Activity support = action(R.id.btn_add);
        pick(support, "Carol Wu");
        confirm(support, "请一并审批");
        assertTrue(flow(), flow().contains("\"af_choicename\":\"加签\"") && flow().contains("\"af_hashandle\":true"));
    }

    @Test
    public void aNewApplicationIsSentToItsFirstStep() throws Exception {
        send(newApplication());
        String mine = session.post("/api/teapi/workflow/flow/getmyprocesslist", "{\"af_querytype\":2}").toString();
        assertTrue(mine, mine.contains("\"af_processinstancename\":\"请假\"") && mine.contains("\"af_taskname\":\"部门审批\""));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aDraftIsKeptAndOpensFromMyListsSearch() throws Exception {
        shown(newApplication(), R.id.btn_draft, "草稿").performClick();
        waitFor(() -> session.post("/api/teapi/workflow/flow/getmyprocesslist", "{\"af_querytype\":2}").toString().contains("草稿"));
        Activity mine = Robolectric.buildActivity(new NewApprovalService().getEnter()).setup().get();
        waitFor(mine, "报销申请");
        EditText field = mine.findViewById(R.id.formview_searchbar_edt);
        int[] bar = new int[2], rows = new int[2];
        field.getLocationOnScreen(bar);
        mine.findViewById(R.id.swipeLayout).getLocationOnScreen(rows);
        assertTrue(Screens.onScreen(field) && bar[1] + field.getHeight() <= rows[1]); // the search bar above the rows
        field.setText("请假");
        Finger.tap(mine.findViewById(R.id.btn_content_search));
        assertTrue(texts(mine).toString(), waitFor(mine, "草稿") && !texts(mine).toString().contains("报销申请"));
        Finger.tap(SignedIn.find(mine.findViewById(R.id.approval_pull_to_refresh_rv_list), "草稿")); // the row, through the window
        for (int k = 0; k < 20 && shadowOf(mine).peekNextStartedActivity() == null; k++) pump();
        Activity draft = Robolectric.buildActivity(ProcessingActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        assertTrue(texts(draft).toString(), waitFor(draft, "调休 1 天"));
        send(draft);
        String sent = session.post("/api/teapi/workflow/flow/getmyprocesslist", "{\"af_querytype\":2}").toString();
        assertTrue(sent, sent.contains("\"af_taskname\":\"部门审批\"") && !sent.contains("草稿"));
    }

    @Test
    public void theApproverPickKeepsItsApproverWhenRecreated() throws Exception {
        Activity apply = newApplication();
        shown(apply, R.id.next, "提交").performClick();
        for (int k = 0; k < 30 && shadowOf(apply).peekNextStartedActivity() == null; k++) pump();
        Activity select = Robolectric.buildActivity(PersonSelectActivity.class, shadowOf(apply).getNextStartedActivity()).setup().recreate().get(); // as on a rotation
        assertTrue(texts(select).toString(), texts(select).contains("Alice Chen()"));
    }

    /** The leave application opened from the served page's button, its subject typed. */
    private Activity newApplication() throws Exception {
        AppApprovalService.INSTANCE.moduleRegister("com.ixrenix.apaas.engine.newapproval.NewApprovalService");
        AppApprovalService.INSTANCE.start();
        Activity home = session.openPage("approval_home").get();
        waitFor(home, "请假申请");
        SignedIn.click(home, "请假申请");
        Activity apply = Robolectric.buildActivity(NewApplyActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(texts(apply).toString(), waitFor(apply, "事由"));
        ((EditText) find(apply.getWindow().getDecorView(), EditText.class, null)).getText().append("调休 1 天");
        return apply;
    }

    /** Sends the application on to its first step's approver. */
    private static void send(Activity apply) throws Exception {
        shown(apply, R.id.next, "提交").performClick();
        for (int k = 0; k < 30 && shadowOf(apply).peekNextStartedActivity() == null; k++) pump();
        Activity select = Robolectric.buildActivity(PersonSelectActivity.class, shadowOf(apply).getNextStartedActivity()).setup().get();
        assertTrue(texts(select).toString(), texts(select).contains("Alice Chen()"));
        Finger.tap(select.findViewById(R.id.sure_button)); // 已设置审批人, below the picked approver
        shadowOf(apply).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        for (int k = 0; k < 30 && !apply.isFinishing(); k++) pump();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aPickedMemberIsDroppedByATouchOnTheirMark() throws Exception {
        Activity support = action(R.id.btn_trans);
        pick(support, "Carol Wu");
        ViewGroup picked = support.findViewById(R.id.selected_list);
        assertTrue(texts(support).toString(), waitFor(support, "Carol Wu"));
        Finger.tap(picked.getChildAt(0).findViewById(R.id.ic_del)); // the row takes the touch
        assertTrue(texts(support).toString(), picked.getChildCount() == 0 && !texts(support).toString().contains("Carol Wu"));
    }

    @Test
    public void agreeingCopiesTheChosenMembers() throws Exception {
        Activity support = action(R.id.btn_agree);
        for (int k = 0; k < 20; k++) pump();
        pick(support, support.findViewById(R.id.ic_copy_to_selection), "Carol Wu");
        confirm(support, "准假");
        assertTrue(flow(), flow().contains("\"af_taskname\":\"人事审批\"") && flow().contains("\\\"name\\\":\\\"Carol Wu\\\",\\\"pname\\\":\\\"人事\\\""));
    }

    @Test
    public void disagreeingEndsTheFlowUnapproved() throws Exception {
        confirm(action(R.id.btn_disagree), "不符合规定");
        assertTrue(flow(), flow().contains("\"af_statusname\":\"不通过\"") && flow().contains("\"af_comments\":\"不符合规定\""));
    }

    @Test
    public void abortingEndsTheFlow() throws Exception {
        confirm(action(R.id.btn_abort), "申请重复");
        assertTrue(flow(), flow().contains("\"af_statusname\":\"已终止\"") && flow().contains("\"af_hasend\":true"));
    }

    @Test
    public void theApplicantWithdrawsTheApplication() throws Exception {
        Activity detail = expense();
        shown(detail, R.id.button_withdraw, "撤回").performClick();
        android.app.Dialog ask = waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog());
        ((EditText) ask.findViewById(R.id.et_comment)).setText("行程取消");
        SignedIn.click(ask.getWindow().getDecorView(), "OK");
        String flow = waitFor(() -> { String f = flow("PI1002"); return f.contains("撤回") && f.contains("\"af_hasend\":true") ? f : null; }); // the backend traces the withdrawal before it ends the flow
        assertTrue(flow, flow.contains("\"af_hasend\":true") && flow.contains("\"af_comments\":\"行程取消\""));
    }

    @Test
    public void theApplicantEndsTheApplicationSentBackToThem() throws Exception {
        Activity detail = myTask("leave", SUBMIT, SEND_BACK);
        detail.findViewById(R.id.btn_abort).performClick();
        android.app.Dialog ask = waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog());
        ((EditText) ask.findViewById(R.id.et_comment)).setText("不再需要");
        SignedIn.click(ask.getWindow().getDecorView(), "OK");
        String flow = waitFor(() -> { String f = flow(sentBack); return f.contains("已终止") ? f : null; });
        assertTrue(flow, flow.contains("\"af_comments\":\"不再需要\"") && flow.contains("\"af_hasend\":true"));
    }

    @Test
    public void theApplicantSubmitsTheApplicationSentBackToThemAgain() throws Exception {
        Activity detail = myTask("overtime13", SUBMIT, SEND_BACK); // a flow whose tasks offer the applicant's submit (101)
        detail.findViewById(R.id.btn_submit).performClick();
        for (int k = 0; k < 20 && shadowOf(detail).peekNextStartedActivity() == null; k++) pump();
        Activity support = Robolectric.buildActivity(DetailSupportActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        confirm(support, "");
        assertTrue(flow(sentBack), flow(sentBack).contains("\"af_taskname\":\"部门审批\"") && flow(sentBack).contains("\"af_choice\":\"101\""));
    }

    @Test
    public void disagreeingSendsTheTaskBackToTheNodeChosen() throws Exception {
        Activity detail = myTask("overtime13", SUBMIT); // a flow whose disagreement turns back to a node chosen
        detail.findViewById(R.id.btn_disagree).performClick();
        for (int k = 0; k < 20 && shadowOf(detail).peekNextStartedActivity() == null; k++) pump();
        Activity support = Robolectric.buildActivity(DetailSupportActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        SignedIn.click(support, "发起申请");
        confirm(support, "加班时长不对");
        assertTrue(flow(sentBack), flow(sentBack).contains("\"af_taskkey\":\"af_initiatetask\"") && flow(sentBack).contains("\"af_comments\":\"加班时长不对\""));
    }

    @Test
    public void disagreeingStepByStepSendsTheTaskThroughTheStepsAgain() throws Exception {
        Activity detail = myTask("overtime13b", SUBMIT, AGREE, AGREE); // at its third step, 终审
        detail.findViewById(R.id.btn_disagree).performClick();
        for (int k = 0; k < 20 && shadowOf(detail).peekNextStartedActivity() == null; k++) pump();
        Activity support = Robolectric.buildActivity(DetailSupportActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        SignedIn.click(support, "初审");
        assertTrue(support.findViewById(R.id.rb_by_step).isShown());
        support.findViewById(R.id.rb_by_step).performClick(); // 重新逐级审批, not back to this step at once
        confirm(support, "重新核对");
        handle(AGREE);
        assertTrue(flow(sentBack), flow(sentBack).contains("\"af_taskname\":\"复审\""));
    }

    @Test
    public void rollingBackStraightBackReturnsTheTaskToMeOnceResubmitted() throws Exception {
        Activity detail = myTask("overtime14", SUBMIT, AGREE); // at its second step, 终审
        detail.findViewById(R.id.btn_rollback).performClick();
        for (int k = 0; k < 20 && shadowOf(detail).peekNextStartedActivity() == null; k++) pump();
        Activity support = Robolectric.buildActivity(DetailSupportActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertTrue(texts(support).toString(), waitFor(support, "发起申请") && waitFor(support, "Alice Chen") && support.findViewById(R.id.rb_back_to_me).isShown()); // 直接返回本节点, checked
        confirm(support, "补充加班事由");
        handle(SUBMIT); // the applicant submits again: back to 终审 at once, not through 初审
        assertTrue(flow(sentBack), flow(sentBack).contains("\"af_taskname\":\"终审\""));
    }

    /** The instance's current task handled on the backend with the choice. */
    private void handle(String choice) {
        String task = session.post("/api/teapi/workflow/flow/getflowstepdetail", "{\"af_processinstanceid\":\"" + sentBack + "\"}").getAsJsonObject("resp_data").get("af_taskid").getAsString();
        session.post("/api/teapi/dy-biz/M_APPLY/L_APPLY_FLOW", "{\"kx_apply\":{\"subject\":\"调休 2 天\"},\"__approvaldata\":{\"af_processinstanceid\":\"" + sentBack + "\",\"af_taskid\":\"" + task + "\"," + choice + "}}");
    }

    private static final String SUBMIT = "\"af_choice\":\"0\"", AGREE = "\"af_choice\":\"1\"", SEND_BACK = "\"af_choice\":\"4\",\"af_fallbacknodekey\":\"af_initiatetask\"";
    private String sentBack;

    /** My application of the flow, moved on the backend (submitted to my own department's step, sent back to me), its task opened by a page's af_handleflow. */
    private Activity myTask(String flow, String... moves) throws Exception {
        String task = "";
        for (String a : java.util.stream.Stream.concat(java.util.stream.Stream.of("\"af_processdefinekey\":\"" + flow + "\",\"af_processinstancename\":\"调休\""), java.util.Arrays.stream(moves)).toArray(String[]::new)) {
            com.google.gson.JsonObject d = session.post("/api/teapi/dy-biz/M_APPLY/L_APPLY_FLOW", "{\"kx_apply\":{\"subject\":\"调休 2 天\"},\"__approvaldata\":{"
                    + (task.isEmpty() ? "" : "\"af_processinstanceid\":\"" + sentBack + "\",\"af_taskid\":\"" + task + "\",") + a + "}}").getAsJsonObject("resp_data").getAsJsonObject("__approvaldata");
            sentBack = d.get("af_processinstanceid").getAsString(); task = d.get("af_taskid").getAsString();
        }
        AppApprovalService.INSTANCE.moduleRegister("com.ixrenix.apaas.engine.newapproval.NewApprovalService");
        AppApprovalService.INSTANCE.start();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry.INSTANCE.start(home, "approvals13_handle", java.util.Map.of("af_processinstanceid", sentBack));
        Activity page = Robolectric.buildActivity(com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(page, "处理待办");
        SignedIn.click(page, "处理待办");
        for (int k = 0; k < 20 && shadowOf(page).peekNextStartedActivity() == null; k++) pump();
        Activity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertTrue(texts(detail).toString(), waitFor(detail, "调休 2 天"));
        return detail;
    }

    @Test
    public void theApplicantUrgesTheWaitingTask() throws Exception {
        expense().findViewById(R.id.btn_hasten).performClick();
        assertTrue(waitFor(() -> "已催办".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()) ? true : null)
                && flow("PI1002").contains("\"af_urge\":\"1\""));
    }

    @Test
    public void sharingTracesTheRecipients() throws Exception {
        Activity support = action(R.id.btn_share);
        pick(support, "Carol Wu");
        confirm(support, "");
        assertTrue(flow(), flow().contains("\"af_choicename\":\"分享\"") && flow().contains("Carol Wu") && flow().contains("\"af_taskname\":\"部门审批\""));
    }

    @Test
    public void aCommentJoinsTheTaskThread() throws Exception {
        Activity thread = thread();
        ((EditText) thread.findViewById(R.id.ed_input)).setText("发票请补上");
        thread.findViewById(R.id.btn_send).performClick();
        assertTrue(texts(thread).toString(), waitFor(thread, "发票请补上") && flow().contains("\"af_taskname\":\"部门审批\""));
    }

    @Test
    public void membersPickedForTheThreadJoinIt() throws Exception {
        Activity thread = thread();
        pick(thread, thread.findViewById(com.ixrenix.apaas.widget.R.id.nav_right_btn), "Carol Wu");
        String flow = waitFor(() -> flow().contains("communicate") ? flow() : null);
        assertTrue(flow, flow.contains("\"af_assigneecode\":\"9100003\"") && flow.contains("\"af_statusname\":\"审批中\""));
    }

    private Activity thread() throws Exception {
        Activity detail = detail();
        detail.findViewById(R.id.btn_comm).performClick();
        return Robolectric.buildActivity(ApprovalCommActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theHistoryShowsTheFlowSoFar() throws Exception {
        Activity detail = detail();
        SignedIn.click(detail, "审批历史");
        Activity history = Robolectric.buildActivity(TimeLineActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertTrue(texts(history).toString(), waitFor(history, "发起申请") && texts(history).contains("Bob Li") && texts(history).contains("提交"));
    }

    @Test
    public void aPagesHandleFlowActionOpensTheTask() throws Exception {
        AppApprovalService.INSTANCE.moduleRegister("com.ixrenix.apaas.engine.approval.ApprovalService"); // both modules, as init() registers them
        AppApprovalService.INSTANCE.moduleRegister("com.ixrenix.apaas.engine.newapproval.NewApprovalService");
        AppApprovalService.INSTANCE.start();
        Activity page = session.openPage("approvals11_handle").get();
        waitFor(page, "处理待办");
        SignedIn.click(page, "处理待办");
        for (int k = 0; k < 20 && shadowOf(page).peekNextStartedActivity() == null; k++) pump();
        android.content.Intent open = shadowOf(page).getNextStartedActivity();
        assertTrue(String.valueOf(open), DetailActivity.class.getName().equals(open.getComponent().getClassName())); // the second module's task screen
        Activity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        assertTrue(texts(detail).toString(), waitFor(detail, "年假 3 天") && detail.findViewById(R.id.btn_agree).isShown());
    }

    private Activity action(int button) throws Exception {
        Activity detail = detail();
        detail.findViewById(button).performClick();
        for (int k = 0; k < 20 && shadowOf(detail).peekNextStartedActivity() == null; k++) pump();
        return Robolectric.buildActivity(DetailSupportActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    /** My expense application PI1002 opened from my list, which tells the detail its applicant (a message's link does not: the applicant's buttons stay hidden). */
    private Activity expense() throws Exception {
        Activity mine = Robolectric.buildActivity(new NewApprovalService().getEnter()).setup().get();
        waitFor(mine, "报销申请 - Alice Chen");
        SignedIn.click(mine, "报销申请 - Alice Chen");
        for (int k = 0; k < 20 && shadowOf(mine).peekNextStartedActivity() == null; k++) pump();
        Activity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        waitFor(detail, "差旅报销 1200 元");
        return detail;
    }

    /** The leave task PI1001 opened in the second module's detail screen, as the module's navigation opens it (ApprovalDetailTest opens it so too). */
    public static Activity detail() throws Exception {
        new NewApprovalService().naviToDetail(RuntimeEnvironment.getApplication(), java.util.Map.of("newversion", "1", "af_processinstanceid", "PI1001",
                "af_taskid", "TK1001", "af_taskkey", "deptapprove", "af_processdefineid", "leave:1:1"));
        Activity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertTrue(texts(detail).toString(), waitFor(detail, "年假 3 天"));
        return detail;
    }

    /** Picks the member in the support screen's member picker. */
    private static void pick(Activity support, String who) throws Exception {
        for (int k = 0; k < 20; k++) pump();
        Finger.tap(support.findViewById(R.id.ic_selection)); // the picker's arrow, touched through the window
        choose(support, who);
    }

    /** Opens the member picker with the view and picks the member. */
    private static void pick(Activity support, View opener, String who) throws Exception {
        opener.performClick();
        choose(support, who);
    }

    /** Picks the member in the member picker just opened. */
    private static void choose(Activity support, String who) throws Exception {
        for (int k = 0; k < 20 && ((FragmentActivity) support).getSupportFragmentManager().getFragments().isEmpty(); k++) pump();
        View sheet = ((DialogFragment) ((FragmentActivity) support).getSupportFragmentManager().getFragments().get(0)).getDialog().getWindow().getDecorView();
        tap(sheet, who);
        tap(sheet, "确定");
    }

    private static void tap(View root, String text) {
        View v = find(root, TextView.class, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void confirm(Activity support, String comment) throws Exception {
        ((EditText) support.findViewById(R.id.comment)).setText(comment);
        shown(support, R.id.sure_button, "确定").performClick();
        for (int k = 0; k < 50 && !support.isFinishing(); k++) pump();
    }

    /** The button as the user finds it: the first shown view with its word, laid out with a size. */
    public static View shown(Activity screen, int id, String word) {
        View v = SignedIn.find(screen.getWindow().getDecorView(), word);
        assertTrue(word + " " + texts(screen) + (v == null ? "" : " " + v.getWidth() + "x" + v.getHeight()), v != null && v == screen.findViewById(id) && v.getWidth() > 0 && v.getHeight() > 0);
        return v;
    }

    private String flow() {
        return flow("PI1001");
    }

    private String flow(String instance) {
        return session.post("/api/teapi/workflow/flow/getflowstepdetail", "{\"af_processinstanceid\":\"" + instance + "\"}").toString();
    }

    private static View find(View v, Class<?> type, String text) {
        if (type.isInstance(v) && (text == null || String.valueOf(((TextView) v).getText()).contains(text))) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), type, text);
            if (f != null) return f;
        }
        return null;
    }
}
