package com.ixrenix.apaas.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ixrenix.apaas.widget.activity.WebActivity;
import com.ixrenix.smartsfa.Screens;
import com.tencent.smtt.sdk.WebView;

import com.ixrenix.apaas.utils.ApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The in-app browser page as the login screen's agreement links open it: title in the bar, the page's address loaded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebActivityTest {
    @Before
    public void appContext() {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        ApplicationContext.Companion.setApplication(RuntimeEnvironment.getApplication());
    }

    @Test
    public void opensTheAgreementPageUnderItsTitle() {
        Bundle params = new Bundle();
        params.putString("title", "用户协议");
        params.putString("value", "file:///android_asset/file_not_found.html");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("params", params);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        assertTrue(Screens.texts(activity.getWindow().getDecorView()).contains("用户协议"));
        assertEquals("file:///android_asset/file_not_found.html", Screens.find(activity.getWindow().getDecorView(), WebView.class).getUrl());
    }

    @Test
    public void aPageFollowedInsideStaysAfterTheAppComesBack() {
        Bundle params = new Bundle();
        params.putString("title", "用户协议");
        params.putString("value", "file:///android_asset/file_not_found.html");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("params", params);
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        WebView web = Screens.find(controller.get().getWindow().getDecorView(), WebView.class);
        web.loadUrl("file:///android_asset/file_not_found.html#privacy");

        controller.pause().stop().restart().start().resume();

        assertEquals("file:///android_asset/file_not_found.html#privacy", web.getUrl());
    }
}
