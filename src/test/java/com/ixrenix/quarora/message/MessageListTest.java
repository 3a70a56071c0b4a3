package com.ixrenix.quarora.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.ixrenix.smartsfa.SignedIn.click;
import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixrenix.apaas.engine.approval.ui.detail.DetailActivity;
import com.ixrenix.apaas.engine.approvalservice.AppApprovalService;
import com.ixrenix.smartsfa.SignedIn;
import com.ixrenix.apaas.engine.bizuiengine.NativeActivityEntry;
import com.ixrenix.apaas.engine.core.message.MessageModule;
import com.ixrenix.apaas.engine.message.ui.MessageDetailActivity;
import com.ixrenix.apaas.engine.message.ui.UnreadView;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The message page pulls the account's messages; the work category lists the approval message, which opens its task, and its unread badge clears once the message is read; the notice category's message opens its page; the OA category's message opens the OA approval; an app update message for a newer version shows the new-version row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageListTest {
    private SignedIn session;

    @After
    public void stop() {
        session.server.stop(0);
    }

    @Test
    public void anApprovalMessageOpensItsTask() throws Exception {
        session = new SignedIn();
        new MessageModule().onUserLogIn(UserInfo.Companion.getUserUniqueID());
        AppApprovalService.INSTANCE.moduleRegister("com.ixrenix.apaas.engine.approval.ApprovalService");
        AppApprovalService.INSTANCE.moduleRegister("com.ixrenix.apaas.engine.newapproval.NewApprovalService");
        AppApprovalService.INSTANCE.start();
        AppMessagePageRegister.INSTANCE.register();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        NativeActivityEntry.INSTANCE.start(home, "native:appmessagelistpage", null);
        Activity page = Robolectric.buildActivity(AppMessageListPageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(texts(page).toString(), waitFor(page, "Bob Li 的请假申请待您审批"));

        click(page, "工作消息");
        Intent detailIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        Activity messages = Robolectric.buildActivity(MessageDetailActivity.class, detailIntent).setup().get();
        click(messages, "请假申请待审批");
        Intent task = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("PI1001", task.getStringExtra("af_processinstanceid"));
    }

    @Test
    public void readingAMessageClearsItsCategorysUnreadCount() throws Exception {
        session = new SignedIn();
        new MessageModule().onUserLogIn(UserInfo.Companion.getUserUniqueID());
        AppMessagePageRegister.INSTANCE.register();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        NativeActivityEntry.INSTANCE.start(home, "native:appmessagelistpage", null);
        Activity page = Robolectric.buildActivity(AppMessageListPageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(page, "Bob Li 的请假申请待您审批");
        UnreadView work = Screens.find(page.getWindow().getDecorView(), UnreadView.class); // the work category's badge, the first row's
        assertTrue(work.isShown() && "1".equals(work.getText().toString()));
        click(page, "工作消息");
        click(Robolectric.buildActivity(MessageDetailActivity.class, shadowOf(page).getNextStartedActivity()).setup().get(), "请假申请待审批");
        assertTrue(waitFor(() -> !Screens.find(page.getWindow().getDecorView(), UnreadView.class).isShown()));
    }

    @Test
    public void aNoticeMessageOpensItsPage() throws Exception {
        session = new SignedIn();
        new MessageModule().onUserLogIn(UserInfo.Companion.getUserUniqueID()); // at login, before the base data
        com.ixrenix.apaas.engine.bizuiengine.action.RegisterDefaultActionKt.registerDefaultAction(); // as init() registers the actions,
        com.ixrenix.apaas.vm.VMService.INSTANCE.startup(); // the controls
        com.ixrenix.quarora.NativeRegister.register(); // and the message controllers
        session.loadBasicData();
        AppMessagePageRegister.INSTANCE.register();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        NativeActivityEntry.INSTANCE.start(home, "native:appmessagelistpage", null);
        Activity page = Robolectric.buildActivity(AppMessageListPageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(page).contains("Harbor Foods 已建档"));
        click(page, "资讯消息");
        Activity messages = Robolectric.buildActivity(MessageDetailActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        click(messages, "新客户建档");
        Activity customer = Robolectric.buildActivity(com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2.class, shadowOf(messages).getNextStartedActivity()).setup().get();
        assertTrue(texts(customer).toString(), waitFor(customer, "021-5550101"));
    }

    @Test
    public void anAppUpdateMessageShowsTheNewVersionRow() throws Exception {
        session = new SignedIn();
        backend.MessageOutbox.send(session.server, "9100001", "M700001"); // version 2 for android; the app is version 1
        new MessageModule().onUserLogIn(UserInfo.Companion.getUserUniqueID());
        AppMessagePageRegister.INSTANCE.register();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        NativeActivityEntry.INSTANCE.start(home, "native:appmessagelistpage", null);
        Activity page = Robolectric.buildActivity(AppMessageListPageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(texts(page).toString(), waitFor(page, "新版本 2 可以更新"));
        assertTrue(texts(page).contains("新版本提示"));
        page.finish();
    }

    @Test
    public void anOaMessageOpensTheOaApproval() throws Exception {
        session = new SignedIn();
        new MessageModule().onUserLogIn(UserInfo.Companion.getUserUniqueID());
        com.ixrenix.quarora.NativeRegister.register(); // the message controllers
        ixrenix.quarora.lanling.LanlingActivityRegister.INSTANCE.register();
        AppMessagePageRegister.INSTANCE.register();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        NativeActivityEntry.INSTANCE.start(home, "native:appmessagelistpage", null);
        Activity page = Robolectric.buildActivity(AppMessageListPageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(texts(page).toString(), waitFor(page, "采购合同 PR42 待您审批"));
        click(page, "蓝凌推送");
        Activity messages = Robolectric.buildActivity(MessageDetailActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        click(messages, "采购合同待审批");
        Intent oa = shadowOf(messages).getNextStartedActivity();
        assertEquals(ixrenix.quarora.lanling.activity.LanlingActivity.class.getName(), oa.getComponent().getClassName());
        assertEquals("PR42", oa.getStringExtra("processId"));
    }
}
