package com.ixrenix.apaas.engine.approval;

import static org.junit.Assert.assertTrue;
import static com.ixrenix.smartsfa.SignedIn.click;
import static com.ixrenix.smartsfa.SignedIn.pump;
import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.ixrenix.apaas.engine.approval.ui.done.ApprovalDoneListActivity;
import com.ixrenix.apaas.engine.approval.ui.newdo.NewNoApplyActivity;
import com.ixrenix.apaas.engine.approval.ui.selectperson.PersonSelectActivity;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The first approval module's to-do list: my draft (a task at the application step) opens in its own screen, which submits it to the flow's first step (where that step offers several people, to the one picked); "查看已办" opens the module's done list; its search box finds tasks by name, its date range those applied on the days picked; its end loads the next page of 20. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApprovalTodoJobsTest {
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
    public void aDraftOpensFromTheTodoListAndIsSubmitted() throws Exception {
        Activity draft = openDraft("调休 1 天", "leave", "调休申请 - Alice Chen");
        draft.findViewById(R.id.next).performClick();
        for (int k = 0; k < 50 && !draft.isFinishing(); k++) pump();
        String mine = session.post("/api/teapi/workflow/flow/getmyprocesslist", "{\"af_querytype\":2}").toString();
        assertTrue(mine, mine.contains("\"af_taskkey\":\"deptapprove\"") && !mine.contains("\"af_taskkey\":\"af_initiatetask\""));
    }

    /** My draft (subject, process) kept on the backend, opened from the to-do list by its name, its subject shown. */
    private Activity openDraft(String subject, String process, String name) throws Exception {
        session.post("/api/teapi/dy-biz/M_APPLY/L_APPLY_FLOW", "{\"subject\":\"" + subject + "\",\"__approvaldata\":{\"af_processdefinekey\":\"" + process + "\",\"af_processinstancename\":\"" + name + "\"}}");
        Activity todo = Robolectric.buildActivity(new ApprovalService().getEnter()).setup().get();
        waitFor(todo, name);
        click(todo, name);
        Activity draft = Robolectric.buildActivity(NewNoApplyActivity.class, shadowOf(todo).getNextStartedActivity()).setup().get();
        assertTrue(texts(draft).toString(), waitFor(draft, subject));
        return draft;
    }

    @Test
    public void theTodoListSearchesByName() throws Exception {
        session.post("/api/teapi/dy-biz/M_APPLY/L_APPLY_FLOW", "{\"subject\":\"调休 1 天\",\"__approvaldata\":{\"af_processdefinekey\":\"leave\",\"af_processinstancename\":\"调休申请 - Alice Chen\"}}");
        Activity todo = Robolectric.buildActivity(new ApprovalService().getEnter()).setup().get();
        waitFor(todo, "请假申请 - Bob Li");
        android.widget.EditText search = todo.findViewById(R.id.formview_searchbar_edt);
        search.setText("调休");
        search.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        String shown = SignedIn.waitFor(() -> texts(todo).toString().contains("请假申请") ? null : texts(todo).toString());
        assertTrue(shown, shown.contains("调休申请 - Alice Chen"));
    }

    @Test
    public void theTodoListLoadsItsNextPageAtTheEnd() throws Exception {
        for (int k = 1; k <= 21; k++) session.post("/api/teapi/dy-biz/M_APPLY/L_APPLY_FLOW", "{\"subject\":\"加班\",\"__approvaldata\":{\"af_processdefinekey\":\"leave\",\"af_processinstancename\":\"加班申请 " + k + "\"}}");
        Activity todo = Robolectric.buildActivity(new ApprovalService().getEnter()).setup().get();
        waitFor(todo, "请假申请 - Bob Li");
        androidx.recyclerview.widget.RecyclerView list = todo.findViewById(R.id.approval_pull_to_refresh_rv_list);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1); // to the list's end, where the next page loads
        waitFor(() -> list.getAdapter().getItemCount() > 22 ? true : null); // 22 tasks and the load-more footer
        list.scrollToPosition(21);
        assertTrue(texts(todo).toString(), waitFor(todo, "加班申请 21"));
    }

    @Test
    public void theTodoListKeepsTheDaysPicked() throws Exception {
        session.post("/api/teapi/dy-biz/M_APPLY/L_APPLY_FLOW", "{\"subject\":\"调休 1 天\",\"__approvaldata\":{\"af_processdefinekey\":\"leave\",\"af_processinstancename\":\"调休申请 - Alice Chen\"}}"); // applied today
        Activity todo = Robolectric.buildActivity(new ApprovalService().getEnter()).setup().get();
        waitFor(todo, "请假申请 - Bob Li"); // applied on 2025-12-17
        todo.findViewById(R.id.new_daterange_enable_container).performClick(); // the calendar: today to today, confirmed
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.ixrenix.apaas.widget.R.id.tv_select).performClick();
        String shown = SignedIn.waitFor(() -> texts(todo).toString().contains("请假申请") ? null : texts(todo).toString());
        assertTrue(shown, shown.contains("调休申请 - Alice Chen"));
    }

    @Test
    public void theTodoListShowsItsTasksAgainWhenRecreated() throws Exception {
        org.robolectric.android.controller.ActivityController<Activity> controller = Robolectric.buildActivity(new ApprovalService().getEnter()).setup();
        waitFor(controller.get(), "请假申请 - Bob Li");
        Activity todo = controller.recreate().get(); // as on a rotation: onCreate with the saved state
        assertTrue(texts(todo).toString(), waitFor(todo, "请假申请 - Bob Li"));
    }

    @Test
    public void theDoneListShowsWhatIHandled() throws Exception {
        session.post("/api/teapi/dy-biz/M_APPLY/L_APPLY_FLOW", "{\"id\":\"AP1001\",\"subject\":\"年假 3 天\",\"__approvaldata\":{\"af_processinstanceid\":\"PI1001\",\"af_taskid\":\"TK1001\",\"af_choice\":1,\"af_choicename\":\"同意\"}}");
        Activity todo = Robolectric.buildActivity(new ApprovalService().getEnter()).setup().get();
        click(todo, "查看已办");
        Activity done = Robolectric.buildActivity(ApprovalDoneListActivity.class, shadowOf(todo).getNextStartedActivity()).setup().get();
        assertTrue(texts(done).toString(), waitFor(done, "请假申请 - Bob Li"));
    }

    @Test
    public void aDraftGoesToThePersonPicked() throws Exception {
        Activity draft = openDraft("打印纸", "purchase", "采购申请 - Alice Chen");
        draft.findViewById(R.id.next).performClick();
        for (int k = 0; k < 30 && shadowOf(draft).peekNextStartedActivity() == null; k++) pump();
        Activity select = Robolectric.buildActivity(PersonSelectActivity.class, shadowOf(draft).getNextStartedActivity()).setup().get();
        assertTrue(texts(select).toString(), waitFor(select, "Carol Wu"));
        View alice = ((ViewGroup) select.findViewById(R.id.selection_list)).getChildAt(1).findViewById(R.id.checkBox2); // the second candidate, Alice Chen
        alice.setPressed(true);
        alice.performClick();
        select.findViewById(R.id.sure_button).performClick();
        shadowOf(draft).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        for (int k = 0; k < 50 && !draft.isFinishing(); k++) pump();
        String waiting = session.post("/api/teapi/workflow/flow/getmyprocesslist", "{\"af_querytype\":0,\"af_querycondition\":{\"processinstancename\":\"采购\"}}").toString();
        assertTrue(waiting, waiting.contains("\"af_taskkey\":\"buyerapprove\"")); // waiting for Alice, not Carol
    }

    /** A search's result shown, a name found nowhere searched next: a person of the shown result ticked while that search runs is picked, and listed first by the next search. */
    @Test
    public void aPersonTickedWhileThePersonPickSearchesIsPicked() throws Exception {
        Activity draft = openDraft("打印纸", "purchase", "采购申请 - Alice Chen");
        draft.findViewById(R.id.next).performClick();
        for (int k = 0; k < 30 && shadowOf(draft).peekNextStartedActivity() == null; k++) pump();
        Activity select = Robolectric.buildActivity(PersonSelectActivity.class, shadowOf(draft).getNextStartedActivity()).setup().get();
        assertTrue(texts(select).toString(), waitFor(select, "Carol Wu"));
        android.widget.EditText search = select.findViewById(R.id.formview_searchbar_edt);
        search.setText("Alice");
        search.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        SignedIn.waitFor(() -> !texts(select).toString().contains("Carol Wu") && texts(select).toString().contains("Alice Chen"));
        search.setText("Nobody");
        search.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        View alice = ((ViewGroup) select.findViewById(R.id.selection_list)).getChildAt(0).findViewById(R.id.checkBox2);
        alice.setPressed(true);
        alice.performClick(); // while "Nobody" is searched for
        SignedIn.waitFor(() -> select.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        search.setText("Carol");
        search.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        assertTrue(texts(select).toString(), waitFor(select, "Carol Wu") && texts(select).toString().contains("Alice Chen"));
    }

    @Test
    public void thePersonPickShowsItsPeopleAgainWhenRecreated() throws Exception {
        Activity draft = openDraft("打印纸", "purchase", "采购申请 - Alice Chen");
        draft.findViewById(R.id.next).performClick();
        for (int k = 0; k < 30 && shadowOf(draft).peekNextStartedActivity() == null; k++) pump();
        org.robolectric.android.controller.ActivityController<PersonSelectActivity> controller = Robolectric.buildActivity(PersonSelectActivity.class, shadowOf(draft).getNextStartedActivity()).setup();
        waitFor(controller.get(), "Carol Wu");
        Activity select = controller.recreate().get(); // as on a rotation
        assertTrue(texts(select).toString(), waitFor(select, "Carol Wu"));
    }
}
