package com.ixrenix.apaas.engine.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrenix.smartsfa.Finger;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import com.ixrenix.apaas.engine.approvalservice.AppApprovalService;
import com.ixrenix.apaas.engine.approvalservice.EngineApprovalModule;
import com.ixrenix.apaas.engine.newapproval.NewApprovalService;
import com.ixrenix.apaas.engine.newapproval.ui.mine.ApprovalMineListActivity;
import com.ixrenix.quarora.apaas.ui.ViewPagerIndicatorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Each approval module's entry (its list screen) loads the signed-in account's processes from the workflow backend; the second module's list opens from the app grid and keeps those of the status, or of the day, picked in its filter window, whose options, 确定 and 取消 lie on a 360x640 dp screen, its empty tip and 刷新 shown only while nothing is listed; the first module's to-do list keeps those of the days picked in its date range (选择, 清除), and a row touched opens its task. */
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
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void firstModuleTodoListShowsTheTasksWaitingForMeAndOpensOneTouched() throws Exception {
        Activity todo = Robolectric.buildActivity(new ApprovalService().getEnter()).setup().get();
        SignedIn.waitFor(todo, "请假申请");
        String shown = String.valueOf(SignedIn.texts(todo));
        assertTrue(shown, shown.contains("请假申请 - Bob Li") && !shown.contains("报销申请"));
        touch(SignedIn.find(todo.findViewById(R.id.approval_pull_to_refresh_rv_list), "请假申请 - Bob Li")); // the row, through the window
        android.content.Intent open = shadowOf(todo).getNextStartedActivity();
        assertEquals(String.valueOf(open), com.ixrenix.apaas.engine.approval.ui.detail.DetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("PI1001", open.getStringExtra("af_processinstanceid"));
    }

    @Test
    public void secondModuleMineListShowsWhatIApplied() throws Exception {
        String shown = open(new NewApprovalService(), "报销申请");
        assertTrue(shown, shown.contains("报销申请 - Alice Chen") && !shown.contains("请假申请"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void secondModuleMineListFiltersByStatus() throws Exception {
        session.post("/api/teapi/dy-biz/M_APPLY/L_APPLY_FLOW", "{\"subject\":\"调休 1 天\",\"__approvaldata\":{\"af_processdefinekey\":\"leave\",\"af_processinstancename\":\"调休申请 - Alice Chen\"}}");
        Activity mine = Robolectric.buildActivity(new NewApprovalService().getEnter()).setup().get();
        SignedIn.waitFor(mine, "报销申请 - Alice Chen"); // the list loaded
        String shown = filter(mine, "草稿");
        assertTrue(shown, shown.contains("调休申请 - Alice Chen"));
        ViewGroup rows = mine.findViewById(com.ixrenix.apaas.engine.newapproval.R.id.approval_pull_to_refresh_rv_list);
        for (int i = 0; i < rows.getChildCount(); i++) // only drafts
            assertEquals(shown, "草稿", ((TextView) rows.getChildAt(i).findViewById(com.ixrenix.apaas.engine.newapproval.R.id.draft_tag)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void secondModuleMineListFiltersByDay() throws Exception {
        session.post("/api/teapi/dy-biz/M_APPLY/L_APPLY_FLOW", "{\"subject\":\"调休 1 天\",\"__approvaldata\":{\"af_processdefinekey\":\"leave\",\"af_processinstancename\":\"调休申请 - Alice Chen\"}}"); // applied today
        Activity mine = Robolectric.buildActivity(new NewApprovalService().getEnter()).setup().get();
        SignedIn.waitFor(mine, "报销申请 - Alice Chen"); // applied on 2025-12-16
        String shown = filter(mine, "今天");
        assertTrue(shown, shown.contains("调休申请 - Alice Chen"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void secondModuleOpensFromTheAppGrid() throws Exception {
        session.loadBasicData();
        AppApprovalService.INSTANCE.moduleRegister("com.ixrenix.apaas.engine.newapproval.NewApprovalService"); // as init() registers it
        AppApprovalService.INSTANCE.start();
        ViewPagerIndicatorActivity home = Robolectric.buildActivity(ViewPagerIndicatorActivity.class).setup().get();
        touch(SignedIn.find(home.getWindow().getDecorView(), "应用"));
        View app = SignedIn.waitFor(() -> SignedIn.find(home.findViewById(com.ixrenix.smartsfa.R.id.app_grid), "My applications"));
        touch(app);
        android.content.Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(String.valueOf(open), ApprovalMineListActivity.class.getName(), open.getComponent().getClassName());
        Activity mine = Robolectric.buildActivity(ApprovalMineListActivity.class, open).setup().get();
        assertTrue(SignedIn.texts(mine).toString(), SignedIn.waitFor(mine, "报销申请 - Alice Chen"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void secondModuleMineListShowsItsEmptyTipOnlyWithoutRows() throws Exception {
        Activity mine = Robolectric.buildActivity(new NewApprovalService().getEnter()).setup().get();
        SignedIn.waitFor(mine, "报销申请 - Alice Chen");
        View tip = mine.findViewById(com.ixrenix.apaas.engine.newapproval.R.id.emptyTips), refresh = mine.findViewById(com.ixrenix.apaas.engine.newapproval.R.id.btnRefresh);
        assertFalse(refresh.isShown() || tip.isShown()); // no bar over the rows
        filter(mine, "草稿"); // alice has no draft
        assertTrue(SignedIn.waitFor(mine, "暂无已审批的数据") && Screens.onScreen(tip) && Screens.onScreen(refresh) && SignedIn.texts(mine).contains("刷新"));
        String shown = filter(mine, "审批中", true);
        assertTrue(shown, !tip.isShown() && !refresh.isShown() && !shown.contains("暂无已审批的数据"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void firstModuleTodoListKeepsTheDaysPicked() throws Exception {
        Activity todo = Robolectric.buildActivity(new ApprovalService().getEnter()).setup().get();
        SignedIn.waitFor(todo, "请假申请 - Bob Li"); // applied on 2025-12-17
        View pick = todo.findViewById(R.id.new_daterange_enable_container), clear = todo.findViewById(R.id.new_daterange_del_container);
        assertEquals("[选择]", Screens.texts(pick).toString());
        touch(pick);
        SignedIn.pump(); // the range dialog laid out
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_select)); // its 确定: today to today
        assertTrue(SignedIn.texts(todo).toString(), SignedIn.waitFor(todo, "暂无待审批的数据") && !SignedIn.texts(todo).contains("请假申请 - Bob Li"));
        assertEquals("[清除]", Screens.texts(clear).toString());
        touch(clear);
        assertTrue(SignedIn.texts(todo).toString(), SignedIn.waitFor(todo, "请假申请 - Bob Li") && Screens.onScreen(pick));
    }

    /** A finger's tap at the view's centre, through its window's root, once it lies on the screen with a size. */
    private static void touch(View v) {
        assertTrue(v + " on the screen with a size", v != null && Screens.onScreen(v));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String filter(Activity mine, String option) throws Exception {
        return filter(mine, option, false);
    }

    /** The list's filter window: the option tapped and confirmed (each on the screen), its 取消 shown; what the list shows once 报销申请 has left it (or, listed, come back). */
    private static String filter(Activity mine, String option, boolean listed) throws Exception {
        tap(mine.getWindow().getDecorView(), "筛选");
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        SignedIn.pump(); // the window laid out
        tap(filter, option);
        onScreen(SignedIn.find(filter, "取消"), "取消");
        tap(filter, "确定");
        return SignedIn.waitFor(() -> SignedIn.texts(mine).toString().contains("报销申请") != listed ? null : SignedIn.texts(mine).toString());
    }

    /** Taps the control with the word, once it lies inside the screen with a size. */
    private static void tap(View root, String word) {
        onScreen(SignedIn.find(root, word), word);
        touch(SignedIn.find(root, word));
    }

    private static void onScreen(View v, String word) {
        assertNotNull(word, v);
        assertTrue(word + " on the screen with a size", Screens.onScreen(v));
    }

    private static String open(EngineApprovalModule module, String wanted) throws Exception {
        Activity activity = Robolectric.buildActivity(module.getEnter()).setup().get();
        SignedIn.waitFor(activity, wanted);
        return String.valueOf(SignedIn.texts(activity));
    }
}
