package com.ixrenix.quarora.xiaotong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.ixrenix.apaas.servicese.multiplatconfig.data.SmartXt;
import com.ixrenix.apaas.utils.GlobalObservable;
import com.ixrenix.quarora.speech.ModelPackageManager;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Voice input in the assistant, its speech models downloaded: what the user says (the recogniser stand-in's setting) is sent as the question and answered. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XtVoiceInputTest {
    @Test
    public void spokenQuestionIsAnswered() throws Exception {
        SignedIn s = new SignedIn();
        s.loadBasicData();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ModelPackageManager.INSTANCE.setManifestUrl(s.base + "/soft/config/quarora_speech_manifest.env");
        com.ixrenix.quarora.speech.SpeechModelsTest.freshSpeechHost();
        XtSpeechHost.INSTANCE.init(RuntimeEnvironment.getApplication());
        boolean[] ok = {false};
        XtSpeechHost.INSTANCE.downloadMissingModels(done -> { ok[0] = done; return kotlin.Unit.INSTANCE; });
        SignedIn.waitFor(() -> ok[0]);
        XtAssistantHelper.INSTANCE.init(RuntimeEnvironment.getApplication());
        GlobalObservable.INSTANCE.postUpdate("initXt", new SmartXt(true, "chat", "key", s.base + "/api/ai/chat/completions", "", ""));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity chat = Robolectric.buildActivity(XtSpeechTestActivity.class).setup().get();
        for (int i = 0; i < 10; i++) SignedIn.pump(); // the engine loads

        System.setProperty("sherpa.heard", "customer");
        SignedIn.click(chat, "语音");
        for (int i = 0; i < 5; i++) SignedIn.pump();
        SignedIn.click(chat, "语音");
        assertTrue(SignedIn.texts(chat).toString(), SignedIn.waitFor(chat, "New customer"));
    }
}
