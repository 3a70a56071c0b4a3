package com.ixrenix.apaas.vm;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.view.ultraweb.FormUltraWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ultra web control from its protocol: it opens its address, and an address the page sets later is loaded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UltraWebControlTest {
    @Test
    public void opensItsAddressAndTheNextOne() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VMService.INSTANCE.startup();
        ViewBean bean = ViewBean.createBean(JsonParser.parseString("{\"type\":\"ultrawebview\",\"code\":\"w1\",\"value\":\"http://127.0.0.1:8080/a.html\"}").getAsJsonObject(), null);
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(bean);
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));
        FormUltraWebView web = (FormUltraWebView) vm.getBehavior();
        assertEquals("http://127.0.0.1:8080/a.html", web.getWebView().getUrl());

        ((SimpleValueProtocol) vm).updateValue("http://127.0.0.1:8080/b.html", null);
        assertEquals("http://127.0.0.1:8080/b.html", web.getWebView().getUrl());
    }
}
