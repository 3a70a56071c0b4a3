package com.ixrenix.quarora.xiaotong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ixrenix.apaas.servicese.multiplatconfig.data.SmartXt;
import com.ixrenix.apaas.utils.GlobalObservable;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The assistant opened before its speech models are downloaded (auto download off): the recogniser finds no model and the assistant sends the user to the speech settings to download them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XtVoiceModelMissingTest {
    @Test
    public void missingModelsPointToTheSettings() throws Exception {
        SignedIn s = new SignedIn();
        s.loadBasicData();
        com.ixrenix.quarora.speech.SpeechModelsTest.freshSpeechHost();
        XtAssistantHelper.INSTANCE.init(RuntimeEnvironment.getApplication());
        GlobalObservable.INSTANCE.postUpdate("initXt", new SmartXt(true, "chat", "key", s.base + "/api/ai/chat/completions", "", ""));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity chat = Robolectric.buildActivity(XtSpeechTestActivity.class).setup().get();
        assertTrue(SignedIn.texts(chat).toString(), SignedIn.waitFor(chat, "语音模型未下载，请到「高级设置 → 语音解析」手动下载"));
    }
}
