// Test: an answer of one menu opens its page by itself, a second after it shows, and closes the assistant.
package com.ixrenix.quarora;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ixrenix.apaas.servicese.multiplatconfig.data.SmartXt;
import com.ixrenix.apaas.utils.GlobalObservable;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.xiaotong.XtAssistantHelper;
import com.ixrenix.quarora.xiaotong.XtSpeechTestActivity;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XtSingleMenuTest {
    @Test
    public void singleMenuOpensByItself() throws Exception {
        SignedIn s = new SignedIn();
        s.loadBasicData();
        XtAssistantHelper.INSTANCE.init(RuntimeEnvironment.getApplication());
        XtAssistantHelper.INSTANCE.setNavigationCallback(new XtAssistantImpl()); // as init() sets it
        GlobalObservable.INSTANCE.postUpdate("initXt", new SmartXt(true, "chat", "key", s.base + "/api/ai/chat/completions", "", ""));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity chat = Robolectric.buildActivity(XtSpeechTestActivity.class).setup().get();
        Screens.find(chat.getWindow().getDecorView(), EditText.class).setText("all customers");
        SignedIn.click(chat, "发送");
        Intent page = SignedIn.waitFor(() -> {
            for (Intent i; (i = shadowOf(chat).getNextStartedActivity()) != null; )
                if (FormPageActivity2.class.getName().equals(i.getComponent().getClassName())) return i;
            return null;
        });
        assertNull(Screens.find(chat.getWindow().getDecorView(), EditText.class)); // the assistant closed
        assertTrue(String.valueOf(page.getExtras()).contains("customer_list")); // the menu's page
    }
}
