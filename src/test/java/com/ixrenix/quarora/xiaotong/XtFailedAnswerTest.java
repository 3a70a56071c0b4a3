package com.ixrenix.quarora.xiaotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.ixrenix.apaas.servicese.multiplatconfig.data.SmartXt;
import com.ixrenix.apaas.utils.GlobalObservable;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The assistant's model server refuses the question (the enterprise's model address is wrong): the chat answers with its hint, and the user can ask again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XtFailedAnswerTest {
    @Test
    public void refusedQuestionLetsTheUserAskAgain() throws Exception {
        SignedIn s = new SignedIn();
        s.loadBasicData();
        XtAssistantHelper.INSTANCE.init(RuntimeEnvironment.getApplication());
        GlobalObservable.INSTANCE.postUpdate("initXt", new SmartXt(true, "chat", "key", s.base + "/chat/none", "", ""));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity chat = Robolectric.buildActivity(XtSpeechTestActivity.class).setup().get();
        EditText input = Screens.find(chat.getWindow().getDecorView(), EditText.class);
        input.setText("customer");
        SignedIn.click(chat, "发送");
        assertTrue(SignedIn.texts(chat).toString(), SignedIn.waitFor(chat, "真希望能帮到您"));

        input.setText("visit");
        SignedIn.click(chat, "发送");
        assertEquals("", input.getText().toString()); // sent, not held back as still answering
        assertTrue(SignedIn.waitFor(chat, "visit")); // the chat lists it once its list lays out
    }
}
