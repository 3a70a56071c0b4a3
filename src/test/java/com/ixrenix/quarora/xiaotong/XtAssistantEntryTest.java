package com.ixrenix.quarora.xiaotong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrenix.apaas.servicese.multiplatconfig.data.SmartXt;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.GlobalObservable;
import com.ixrenix.quarora.apaas.ui.activity.AdvancedSettingActivity;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** When the enterprise's config enables the assistant at login, its floating icon shows on the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XtAssistantEntryTest {
    @Test
    public void enabledAssistantShowsItsFloatingIcon() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        XtAssistantHelper.INSTANCE.init(app);
        GlobalObservable.INSTANCE.postUpdate("initXt", new SmartXt(true, "chat", "key", "http://127.0.0.1:1/chat", "", ""));
        shadowOf(Looper.getMainLooper()).idle();

        Activity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        int before = content.getChildCount();
        XtAssistantHelper.INSTANCE.startService(page);

        assertEquals(XtAssistantConst.XT_ASSISTANT_MODE_ICON, XtAssistantHelper.INSTANCE.getMode(app));
        assertEquals(before + 1, content.getChildCount());
    }

    /** The advanced settings opened while the assistant is on in its voice mode: the chosen mode stays. */
    @Test
    public void advancedSettingsKeepTheChosenMode() throws Exception {
        SignedIn session = new SignedIn();
        Application app = RuntimeEnvironment.getApplication();
        XtAssistantHelper.INSTANCE.setEntConfigEnable(true);
        XtAssistantHelper.INSTANCE.enableService(app);
        XtAssistantHelper.INSTANCE.switchMode(app, XtAssistantConst.XT_ASSISTANT_MODE_ASR);
        Robolectric.buildActivity(AdvancedSettingActivity.class).setup();
        assertEquals(XtAssistantConst.XT_ASSISTANT_MODE_ASR, XtAssistantHelper.INSTANCE.getMode(app));
        session.server.stop(0);
    }
}
