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

import com.ixrenix.apaas.engine.bizuiengine.NativeActivityEntry;
import com.ixrenix.smartsfa.SignedIn;

import com.ixrenix.apaas.engine.QuaroraEngine;
import com.ixrenix.apaas.engine.core.message.MessageModule;
import com.ixrenix.apaas.engine.message.customermessage.view.CustomerMessageActivity;
import com.ixrenix.apaas.engine.message.customermessage.view.CustomerMessageDetailActivity;
import com.ixrenix.apaas.engine.message.customermessage.view.CustomerMessageDetailApprovalActivity;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The message page's contacts: the people of the downloaded contact tables, with their post and organization; the customer message page: a category's message types (pl_messagenavigation), one opening its messages, the approval category (approvalflow) opening the approval messages' screen, whose linked message opens its task and, read, leaves its type one unread fewer on the page; the workbench page's approval message entry opening the category of those types. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomerMessagePageTest {
    @Test
    public void theContactsTabListsThePeople() throws Exception {
        SignedIn session = new SignedIn();
        try {
            session.loadBasicData();
            AppMessagePageRegister.INSTANCE.register();
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();
            NativeActivityEntry.INSTANCE.start(home, "native:appmessagepage", null);
            Activity page = Robolectric.buildActivity(CustomerMessagePageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            waitFor(page, "通讯录");
            click(page, "通讯录");
            assertTrue(texts(page).toString(), waitFor(page, "Bob Li  (销售)") && texts(page).contains("组织：华东公司>销售部"));
        } finally {
            session.server.stop(0);
        }
    }

    @Test
    public void aCustomerMessageTypeListsItsMessages() throws Exception {
        SignedIn session = new SignedIn();
        try {
            Activity page = openCustomerMessages(session);
            waitFor(() -> texts(page).contains("订单提醒")); // once the fetched messages reach the list
            click(page, "订单提醒");
            Activity detail = Robolectric.buildActivity(CustomerMessageDetailActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
            assertTrue(texts(detail).toString(), waitFor(detail, "Harbor Foods 的订单已发货"));
        } finally {
            session.server.stop(0);
        }
    }

    @Test
    public void anApprovalCategoryOpensItsMessages() throws Exception {
        SignedIn session = new SignedIn();
        try {
            Activity page = openCustomerMessages(session);
            waitFor(() -> texts(page).contains("审批待办"));
            click(page, "审批待办"); // its category's key is approvalflow
            Intent messages = shadowOf(page).getNextStartedActivity();
            assertEquals(CustomerMessageDetailApprovalActivity.class.getName(), messages.getComponent().getClassName());
            Activity list = Robolectric.buildActivity(CustomerMessageDetailApprovalActivity.class, messages).setup().get();
            assertTrue(texts(list).toString(), waitFor(list, "Bob Li 的请假申请待您审批"));
        } finally {
            session.server.stop(0);
        }
    }

    @Test
    public void anApprovalMessagesLinkOpensItsTask() throws Exception {
        SignedIn session = new SignedIn();
        try {
            backend.ApprovalNotices.send(session.server, "9100001", "M500001"); // the workflow's notice, its template linking to the task
            com.ixrenix.apaas.engine.approvalservice.AppApprovalService.INSTANCE.moduleRegister("com.ixrenix.apaas.engine.approval.ApprovalService");
            com.ixrenix.apaas.engine.approvalservice.AppApprovalService.INSTANCE.start(); // the approval messages' link
            Activity page = openCustomerMessages(session);
            waitFor(() -> texts(page).contains("审批待办"));
            String before = texts(page).toString();
            click(page, "审批待办");
            Activity list = Robolectric.buildActivity(CustomerMessageDetailApprovalActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
            waitFor(list, "请假申请 PI1001 待您审批");
            click(list, "查看详情");
            assertTrue(before, String.valueOf(waitFor(() -> texts(page).toString().equals(before) ? null : texts(page).toString())).contains("待您审批, 1, 订单提醒")); // 审批待办's two unread, one left
            Intent task = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(com.ixrenix.apaas.engine.approval.ui.detail.DetailActivity.class.getName(), task.getComponent().getClassName());
            assertTrue(task.getStringExtra("af_taskid") + texts(list), "TK1001".equals(task.getStringExtra("af_taskid")) && texts(list).contains("已读"));
        } finally {
            session.server.stop(0);
        }
    }

    @Test
    public void theWorkbenchsApprovalEntryOpensItsCategory() throws Exception {
        SignedIn session = new SignedIn();
        try {
            new MessageModule().onUserLogIn(UserInfo.Companion.getUserUniqueID());
            session.loadBasicData();
            QuaroraEngine.INSTANCE.initData(); // the messages fetched
            com.ixrenix.apaas.vm.VMService.INSTANCE.startup();
            com.ixrenix.apaas.widget.view.webview.FormInteractiveViewJSRegister.INSTANCE.register(com.ixrenix.quarora.commonwebview.SmartCommonWebViewExtension.class); // as init() registers the workbench's bridge
            com.ixrenix.apaas.base.component.FormViewModel vm = com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory.INSTANCE.makeViewModel(com.ixrenix.apaas.base.component.bean.ViewBean.createBean(
                    com.google.gson.JsonParser.parseString("{\"type\":\"interactivewebview\",\"code\":\"h1\"}").getAsJsonObject(), null));
            Activity workbench = Robolectric.buildActivity(com.ixrenix.apaas.widget.activity.NavigationActivity.class).setup().get();
            workbench.setContentView(vm.getView(workbench));
            Object bridge = shadowOf(com.ixrenix.smartsfa.Screens.find(workbench.getWindow().getDecorView(), android.webkit.WebView.class)).getJavascriptInterface("SmartCommonWebViewExtension");
            java.lang.reflect.Method link = bridge.getClass().getMethod("page_xpe_linkNativePage", String.class);
            link.setAccessible(true); // as the web view calls it
            link.invoke(bridge, "{\"type\":\"10003\"}"); // the page's approval message entry
            Activity category = Robolectric.buildActivity(CustomerMessageActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            assertTrue(texts(category).toString(), waitFor(category, "审批待办") && texts(category).contains("审批消息"));
        } finally {
            session.server.stop(0);
        }
    }

    private static Activity openCustomerMessages(SignedIn session) throws Exception {
        new MessageModule().onUserLogIn(UserInfo.Companion.getUserUniqueID()); // at login, before the base data
        session.loadBasicData();
        QuaroraEngine.INSTANCE.initData(); // the login's init data fetches the messages
        AppMessagePageRegister.INSTANCE.register();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        NativeActivityEntry.INSTANCE.start(home, "native:appcustomermessagelistpage", null);
        return Robolectric.buildActivity(CustomerMessagePageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }
}
