package com.ixrenix.apaas.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The group photo control from its protocol: a saved value fills its groups slot by slot and reads back, a required slot left empty fails, and its add button (添加组) adds a group up to maxgroups. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GroupPhotoControlTest {
    @Test
    public void groupsFillAndValidateBySlot() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VMService.INSTANCE.startup();
        ViewBean bean = ViewBean.createBean(JsonParser.parseString("{\"type\":\"groupphoto\",\"code\":\"gp\",\"title\":\"陈列\",\"maxgroups\":\"3\",\"alloweditgroup\":\"1\",\"photo\":{\"code\":\"p\"},"
                + "\"slots\":[{\"code\":\"front\",\"title\":\"正面\",\"required\":\"1\"},{\"code\":\"side\",\"title\":\"侧面\"}]}").getAsJsonObject(), null);
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(bean);
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));

        String photo = "{\"source\":\"f1.jpg\",\"datetime\":\"2026-12-01\",\"storage\":\"oss\"}";
        ((SimpleValueProtocol) vm).updateValue("[[{\"code\":\"front\",\"photo\":" + photo + "}],[{\"code\":\"side\",\"photo\":" + photo.replace("f1", "s2") + "}]]", null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        JsonArray groups = JsonParser.parseString(((SimpleValueProtocol) vm).fetchValue(null)).getAsJsonArray();
        assertEquals(2, groups.size());
        assertEquals("f1.jpg", groups.get(0).getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject("photo").get("source").getAsString());
        assertEquals("s2.jpg", groups.get(1).getAsJsonArray().get(1).getAsJsonObject().getAsJsonObject("photo").get("source").getAsString());
        assertFalse(((ConstraintCheckProtocol) vm).ctrlConstraintCheck(null).isTrue());

        View add = page.findViewById(R.id.bt_group_add); // the add button, its word in it: a third group, the last that maxgroups allows
        assertTrue(add.isShown() && add.getWidth() > 0 && add.getHeight() > 0);
        SignedIn.click(add, "添加组");
        assertEquals(List.of("+", "已达分组上限"), Screens.texts(add));
    }

    /** Two groups of photos, one more than the control starts with: a page setting its maxgroups keeps both. */
    @Test
    public void groupsBeyondTheFirstStayWhenMaxgroupsIsSet() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VMService.INSTANCE.startup();
        ViewBean bean = ViewBean.createBean(JsonParser.parseString("{\"type\":\"groupphoto\",\"code\":\"gp\",\"title\":\"陈列\",\"maxgroups\":\"3\",\"alloweditgroup\":\"1\",\"photo\":{\"code\":\"p\"},"
                + "\"slots\":[{\"code\":\"front\",\"title\":\"正面\"}]}").getAsJsonObject(), null);
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(bean);
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));
        String photo = "{\"source\":\"f1.jpg\",\"datetime\":\"2026-12-01\",\"storage\":\"oss\"}";
        ((SimpleValueProtocol) vm).updateValue("[[{\"code\":\"front\",\"photo\":" + photo + "}],[{\"code\":\"front\",\"photo\":" + photo.replace("f1", "f2") + "}]]", null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        vm.setProperty("maxgroups", "4");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String value = ((SimpleValueProtocol) vm).fetchValue(null);
        assertTrue(value, value.contains("f1.jpg") && value.contains("f2.jpg"));
    }
}
