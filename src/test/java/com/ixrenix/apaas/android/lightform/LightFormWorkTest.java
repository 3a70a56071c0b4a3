package com.ixrenix.apaas.android.lightform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A served page's script opens a light form (FlyCode LightFormWork.linkTolightform): the form named by the script, with the script's extras. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LightFormWorkTest {
    @Test
    public void thePageScriptOpensTheNamedLightForm() throws Exception {
        LightFormRegister.INSTANCE.register(); // as init() does
        SignedIn session = new SignedIn();
        session.loadBasicData();
        Activity page = session.openPage("store_survey").get();
        SignedIn.waitFor(page, "Fill the survey");
        SignedIn.click(page, "Fill the survey");
        Intent form = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
        assertEquals(LightFormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("visit_survey", form.getStringExtra(LightFormActivity.PAGE_CODE));
        assertEquals("Survey", form.getStringExtra(LightFormActivity.TITLE));
        session.server.stop(0);
    }
}
