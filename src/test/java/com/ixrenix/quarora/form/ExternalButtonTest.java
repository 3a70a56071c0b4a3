package com.ixrenix.quarora.form;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.quarora.AINativeRegister;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The external button control: a tap opens its address in the browser. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExternalButtonTest {
    @Test
    public void tapOpensTheAddress() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        AINativeRegister.register();
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModelTree(ViewBean.createBean(JsonParser.parseString(
                "{\"type\":\"externalbutton\",\"code\":\"site\",\"text\":\"官网\",\"value\":\"https://example.com/help\"}").getAsJsonObject(), null));
        View view = vm.getView(activity);
        activity.setContentView(view);

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        view.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://example.com/help", next.getDataString());
    }
}
