package com.ixrenix.quarora.uiflycode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixrenix.quarora.LinkModelRegister;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A page script's LinkModel.linkToBrowser opens the address in the phone's browser. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkModelTest {
    @Test
    public void aScriptOpensTheBrowser() throws Exception {
        LinkModelRegister.INSTANCE.register(); // as init() does, before the script engine opens at login
        SignedIn session = new SignedIn();
        try {
            session.loadBasicData();
            Activity page = session.openPage("start11b_link").get();
            SignedIn.waitFor(page, "官网");
            SignedIn.click(page, "官网");
            Intent browser = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
            assertEquals(Intent.ACTION_VIEW + " https://shop.example.com/store/7", browser.getAction() + " " + browser.getDataString());
        } finally {
            session.server.stop(0);
        }
    }
}
