package com.ixrenix.apaas.engine.uiflycode;

import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.ixrenix.apaas.engine.bizuiengine.PageRequestActionsTest;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A page script's Model object: data submitted to the server once the page's required fields are filled, a model logic's script run on the device; Page's toast. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScriptModelTest {
    SignedIn session;
    Activity page;

    @Before
    public void open() throws Exception {
        session = new SignedIn();
        page = PageRequestActionsTest.opened(session, "engine11_model", "提交");
        android.net.ConnectivityManager cm = page.getSystemService(android.net.ConnectivityManager.class); // on line, as a phone reports it
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        org.robolectric.Shadows.shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @After
    public void close() {
        session.server.stop(0);
    }

    @Test
    public void aScriptSubmitsThePageOnceItsRequiredFieldsAreFilled() throws Exception {
        SignedIn.click(page, "提交");
        assertTrue(texts(page).toString(), waitFor(page, "未填：标题是必填项"));
        SignedIn.pump(); // the button takes taps again after its one-second guard
        Screens.find(page.getWindow().getDecorView(), EditText.class).getText().append("Shelf check");
        SignedIn.click(page, "提交");
        assertTrue(texts(page).toString(), waitFor(page, "已提交"));
        assertTrue(session.post("/api/teapi/dy-biz/M_ENGINE11_NOTE/L_ENGINE11_NOTE_LIST", "{\"kx_engine11_note\": {}}").toString().contains("Shelf check"));
    }

    @Test
    public void aScriptRunsAModelLogicOnTheDevice() throws Exception {
        SignedIn.click(page, "本地逻辑");
        assertTrue(texts(page).toString(), waitFor(page, "你好，Hill（kx_engine11_note）"));
    }

    @Test
    public void aScriptShowsAToast() throws Exception {
        SignedIn.click(page, "提示");
        assertTrue(texts(page).toString(), waitFor(page, "已保存草稿"));
    }
}
