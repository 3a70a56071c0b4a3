package com.ixrenix.apaas.sectionlist;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/** The section list control: sections set as its value show their header and their rows, each row from its template. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SectionListTest {
    @Test
    public void sectionsShowHeadersAndRows() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VMService.INSTANCE.startup();
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(JsonParser.parseString("{\"type\":\"sectionlist\",\"code\":\"s1\","
                + "\"headerview\":{\"type\":\"layout\",\"code\":\"h\",\"content\":[{\"type\":\"text\",\"code\":\"city\",\"name\":\"city\"}]},"
                + "\"rows\":[{\"name\":\"store\",\"code\":\"store\",\"content\":[{\"type\":\"text\",\"code\":\"title\",\"name\":\"title\"}]}]}").getAsJsonObject(), null));
        NavigationActivity screen = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        screen.setContentView(vm.getView(screen));
        ((com.ixrenix.apaas.engine.bizuiengine.protocol.FCControlProtocol) vm).updateControlValue(List.of(Map.of("__sectionlist_header", Map.of("city", "Hangzhou"),
                "__sectionlist_rows", List.of(Map.of("__row_template", "store", "title", "West Lake Store")))), null);
        assertTrue(SignedIn.texts(screen).toString(), SignedIn.waitFor(screen, "West Lake Store"));
        assertTrue(SignedIn.texts(screen).contains("Hangzhou"));
    }
}
