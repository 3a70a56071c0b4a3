package com.ixrenix.quarora.form;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.quarora.NativeRegister;
import com.ixrenix.quarora.form.viewmodel.FormTagSelectorViewModel;
import com.ixrenix.smartsfa.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The tag selector control: the tags of a record are shown and given back as the control's value. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TagSelectorTest {
    @Test
    public void recordTagsAreShownAndGivenBack() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        NativeRegister.register();
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        FormTagSelectorViewModel vm = (FormTagSelectorViewModel) ViewModelFactory.INSTANCE.makeViewModelTree(ViewBean.createBean(JsonParser.parseString(
                "{\"type\":\"tagselector\",\"code\":\"tags\",\"title\":\"门店标签\"}").getAsJsonObject(), null));
        View view = vm.getView(activity);
        activity.setContentView(view);
        vm.updateValue("[{\"key\":\"k1\",\"text\":\"高端\"},{\"key\":\"k2\",\"text\":\"连锁\"}]", null);
        ShadowLooper.idleMainLooper();

        assertTrue(Screens.texts(view).toString(), Screens.texts(view).contains("连锁"));
        assertTrue(vm.fetchValue(null).contains("\"key\":\"k2\""));
    }
}
