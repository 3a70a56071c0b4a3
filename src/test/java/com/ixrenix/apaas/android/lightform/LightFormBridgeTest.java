package com.ixrenix.apaas.android.lightform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/** The light form's web page sets the title, links to its next page and closes itself through the bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LightFormBridgeTest {
    @Test
    public void titleNextPageAndClose() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        LastLoginEntHistory ent = new LastLoginEntHistory();
        ent.litheform = "http://127.0.0.1:8080";
        UserInfoDB.saveLastLoginEntInfo(ent);
        LightFormActivity page = Robolectric.buildActivity(LightFormActivity.class,
                new Intent(app, LightFormActivity.class).putExtra(LightFormActivity.PAGE_CODE, "visit_survey")).setup().get();

        page.getBridge().receiveJSMessage("{\"handlerName\":\"setNavigatorTitle\",\"data\":\"Store survey\"}");
        assertEquals("Store survey", page.getNavigatorTitle());
        page.getBridge().receiveJSMessage("{\"handlerName\":\"linkToNextPage\",\"data\":\"{\\\"pageCode\\\":\\\"visit_report\\\",\\\"title\\\":\\\"Report\\\"}\"}");
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals("visit_report Report", next.getStringExtra("PAGE_CODE") + " " + next.getStringExtra("TITLE"));
        page.getBridge().receiveJSMessage("{\"handlerName\":\"closePage\"}");
        assertTrue(page.isFinishing());
    }
}
