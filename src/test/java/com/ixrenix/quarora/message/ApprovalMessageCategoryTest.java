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

import com.ixrenix.apaas.engine.QuaroraEngine;
import com.ixrenix.apaas.engine.bizuiengine.NativeActivityEntry;
import com.ixrenix.apaas.engine.core.message.MessageModule;
import com.ixrenix.apaas.engine.message.customermessage.view.CustomerMessageDetailApprovalActivity;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The customer message page's approval category (approvalflow): its message type opens the approval message screen with the approval messages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApprovalMessageCategoryTest {
    @Test
    public void anApprovalCategoryOpensItsMessages() throws Exception {
        SignedIn session = new SignedIn();
        try {
            new MessageModule().onUserLogIn(UserInfo.Companion.getUserUniqueID());
            session.loadBasicData();
            QuaroraEngine.INSTANCE.initData();
            AppMessagePageRegister.INSTANCE.register();
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();
            NativeActivityEntry.INSTANCE.start(home, "native:appcustomermessagelistpage", null);
            Activity page = Robolectric.buildActivity(CustomerMessagePageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            waitFor(() -> texts(page).contains("审批待办"));
            click(page, "审批待办");
            Intent messages = shadowOf(page).getNextStartedActivity();
            assertEquals(CustomerMessageDetailApprovalActivity.class.getName(), messages.getComponent().getClassName());
            Activity list = Robolectric.buildActivity(CustomerMessageDetailApprovalActivity.class, messages).setup().get();
            assertTrue(texts(list).toString(), waitFor(list, "Bob Li 的请假申请待您审批"));
        } finally {
            session.server.stop(0);
        }
    }
}
