package com.ixrenix.apaas.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.view.signature.SignatureViewPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A signed signature control: a tap opens the signature preview, its delete clears the control. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignaturePreviewTest {
    @Test
    public void previewDeleteClearsTheValue() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VMService.INSTANCE.startup();
        ViewBean bean = ViewBean.createBean(JsonParser.parseString("{\"type\":\"signature\",\"code\":\"s1\",\"title\":\"签名\"}").getAsJsonObject(), null);
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(bean);
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));
        ((SimpleValueProtocol) vm).updateValue("[{\"source\":\"s1.png\",\"sourcepath\":\"/tmp/s1.png\"}]", null);

        page.findViewById(R.id.image_sign).performClick();
        SignatureViewPagerActivity preview = Robolectric.buildActivity(SignatureViewPagerActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        preview.findViewById(R.id.image_prewview_delete).performClick();
        assertEquals("", ((SimpleValueProtocol) vm).fetchValue(null));
    }
}
