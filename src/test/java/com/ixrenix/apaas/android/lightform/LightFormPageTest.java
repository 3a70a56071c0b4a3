package com.ixrenix.apaas.android.lightform;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.utils.ApplicationContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A light form record opened for viewing: the page loads the enterprise's light-form web address for that record. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LightFormPageTest {
    @Test
    public void theViewPageLoadsTheRecordsFormAddress() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        LastLoginEntHistory ent = new LastLoginEntHistory();
        ent.entName = "demo-east";
        ent.litheform = "http://127.0.0.1:8080";
        UserInfoDB.saveLastLoginEntInfo(ent);

        Intent intent = new Intent(app, LightFormActivity.class)
                .putExtra(LightFormActivity.PAGE_CODE, "visit_report")
                .putExtra(LightFormActivity.PAGE_TYPE, "VIEW")
                .putExtra(LightFormActivity.VISITCONTENTID, "42");
        LightFormActivity page = Robolectric.buildActivity(LightFormActivity.class, intent).setup().get();

        String url = page.webView.getUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:8080/litheform_web/#/?code=visit_report&platform=mobile&fromPage=other"));
        assertTrue(url, url.contains("&id=42&token="));
    }
}
