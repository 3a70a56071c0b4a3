package com.ixrenix.quarora.xiaotong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.ixrenix.apaas.servicese.multiplatconfig.data.SmartXt;
import com.ixrenix.apaas.utils.GlobalObservable;
import com.ixrenix.quarora.apaas.ui.activity.AboutActivity;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The assistant opened from the about page: a question sent goes to the stand-in AI server, the menus of its answer are shown and kept in the chat history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XtAssistantChatTest {
    @Test
    public void questionGetsTheMatchingMenus() throws Exception {
        SignedIn s = new SignedIn();
        s.loadBasicData();
        XtAssistantHelper.INSTANCE.init(RuntimeEnvironment.getApplication());
        XtAssistantHelper.INSTANCE.setNavigationCallback(new com.ixrenix.quarora.XtAssistantImpl()); // as init() sets it
        GlobalObservable.INSTANCE.postUpdate("initXt", new SmartXt(true, "chat", "key", s.base + "/api/ai/chat/completions", "", ""));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(com.ixrenix.smartsfa.R.id.xt_speech_test).performClick();
        android.content.Intent open = shadowOf(about).getNextStartedActivity();
        Activity chat = Robolectric.buildActivity(XtSpeechTestActivity.class, open).setup().get();

        ((EditText) find(chat.getWindow().getDecorView())).setText("customer");
        SignedIn.click(chat, "发送");
        assertTrue(SignedIn.texts(chat).toString(), SignedIn.waitFor(chat, "New customer"));
        assertTrue(SignedIn.texts(chat).contains("已为您找到以下菜单，请点击跳转."));

        chat.finish(); // opened again, the chat shows the question and its menus from the history database
        Activity again = Robolectric.buildActivity(XtSpeechTestActivity.class, open).setup().get();
        assertTrue(SignedIn.texts(again).toString(), SignedIn.waitFor(again, "New customer") && SignedIn.texts(again).contains("customer"));
    }

    private static View find(View v) {
        if (v instanceof EditText) return v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View f = find(((android.view.ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }
}
