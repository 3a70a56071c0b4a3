package com.ixrenix.quarora.apaas.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ixrenix.quarora.webview.activity.WebViewerActivity;
import com.ixrenix.quarora.apaas.ui.activity.AboutActivity;
import com.ixrenix.smartsfa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's record (ICP filing) that the start sets: shown on the about page, tapped it opens the filing site in the web viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.ixrenix.apaas.app.QuaroraApplication.class)
public class AppRecordTest {
    @Test
    public void aboutOpensTheAppRecord() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView record = about.findViewById(R.id.tv_app_record);
        assertEquals("备案信息", record.getText().toString());
        record.performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://beian.miit.gov.cn", page.getBundleExtra("params").getString("value"));
    }
}
