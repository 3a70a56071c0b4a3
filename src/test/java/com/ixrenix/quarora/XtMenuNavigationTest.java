// Test: a menu of the assistant's answer opens its page, routed by XtAssistantImpl as init() sets it.
package com.ixrenix.quarora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ixrenix.apaas.android.lightform.LightFormActivity;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel;
import com.ixrenix.apaas.servicese.multiplatconfig.data.SmartXt;
import com.ixrenix.apaas.utils.GlobalObservable;
import com.ixrenix.quarora.apaas.ui.activity.AboutActivity;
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
public class XtMenuNavigationTest {
    @Test
    public void answerMenuOpensItsPage() throws Exception {
        SignedIn s = new SignedIn();
        s.loadBasicData();
        XtAssistantHelper.INSTANCE.init(RuntimeEnvironment.getApplication());
        XtAssistantHelper.INSTANCE.setNavigationCallback(new XtAssistantImpl()); // as init() sets it
        GlobalObservable.INSTANCE.postUpdate("initXt", new SmartXt(true, "chat", "key", s.base + "/api/ai/chat/completions", "", ""));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no voice screen: the chat view
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(com.ixrenix.smartsfa.R.id.xt_speech_test).performClick();
        Activity chat = Robolectric.buildActivity(XtSpeechTestActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        Screens.find(chat.getWindow().getDecorView(), EditText.class).setText("new");
        SignedIn.click(chat, "发送");
        SignedIn.waitFor(chat, "New customer");
        SignedIn.click(chat, "New customer");
        Intent page = SignedIn.waitFor(() -> {
            for (Intent i; (i = shadowOf(chat).getNextStartedActivity()) != null; )
                if (FormPageActivity2.class.getName().equals(i.getComponent().getClassName())) return i;
            return null;
        });
        assertTrue(String.valueOf(page.getExtras()).contains("customer_form-")); // the page's navigation parameters
        s.server.stop(0);
    }

    /** A light form's menu (category 5, with a served page's code) opens the light form and nothing else. */
    @Test
    public void lightFormMenuOpensOnlyTheLightForm() throws Exception {
        SignedIn s = new SignedIn();
        s.loadBasicData();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigationModel form = new PageNavigationModel();
        form.setCategory("5");
        form.setPagecode("customer_form");
        form.setDatacode("customer_visit_form");
        form.setTitle("Customer visit form");
        new XtAssistantImpl().navigateToPage(host, form);
        assertEquals(LightFormActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(host).getNextStartedActivity());
        s.server.stop(0);
    }
}
