package com.ixrenix.quarora.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.quarora.NativeRegister;
import com.ixrenix.apaas.widget.activity.BaseSelectionActivity;
import com.ixrenix.smartsfa.SignedIn;
import com.ixrenix.quarora.cascade.activity.CascadeSelectActivity;
import com.ixrenix.quarora.datatree.activity.DataTreeActivity;
import com.ixrenix.smartsfa.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The pick controls of a served form page: cascade and data tree open their pick screens and the tapped node comes back into the control; a tapped organization reaches the page's click handler. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PickerControlsTest {
    @Test
    public void cascadeDataTreeAndOrganizationPicks() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        ActivityController<FormPageActivity2> opened = served.openPage("pickers");
        FormPageActivity2 page = opened.get();
        SignedIn.waitFor(() -> find(page.getWindow().getDecorView(), "销售区域"));

        BaseSelectionActivity cascade = open(page, 0, CascadeSelectActivity.class);
        if (find(cascade.getWindow().getDecorView(), "上海") == null) tap(cascade, "华东");
        tap(cascade, "上海");
        cascade.confirmBtn.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Screens.texts(page.getWindow().getDecorView()).toString(), Screens.texts(page.getWindow().getDecorView()).contains("上海"));

        BaseSelectionActivity tree = open(page, 1, DataTreeActivity.class);
        SignedIn.waitFor(() -> find(tree.getWindow().getDecorView(), "华东大区"));
        if (find(tree.getWindow().getDecorView(), "上海片区") == null) tap(tree, "华东大区");
        ((View) find(tree.getWindow().getDecorView(), "上海片区").getParent()).findViewById(com.ixrenix.smartsfa.R.id.cb_item_select).performClick();
        tree.confirmBtn.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Screens.texts(page.getWindow().getDecorView()).toString(), Screens.texts(page.getWindow().getDecorView()).contains("华东大区/上海片区"));

        View org = SignedIn.waitFor(() -> find(page.getWindow().getDecorView(), "华东分公司"));
        while (!(org.getParent() instanceof AdapterView)) org = (View) org.getParent();
        AdapterView<?> list = (AdapterView<?>) org.getParent();
        list.performItemClick(org, list.getPositionForView(org), 0);
        SignedIn.waitFor(() -> java.util.Collections.frequency(Screens.texts(page.getWindow().getDecorView()), "华东分公司") == 2);
        served.server.stop(0);
    }

    /** Taps the n-th pick control of the page and opens the screen it starts. */
    private static <T extends BaseSelectionActivity> T open(Activity page, int n, Class<T> screen) {
        java.util.List<View> fields = new java.util.ArrayList<>();
        collect(page.getWindow().getDecorView(), fields);
        click(fields.get(n));
        return Robolectric.buildActivity(screen, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    /** A single-select cascade's value whose text holds brackets reads back as it was set. */
    @Test
    public void cascadeValueWithBracketsReadsBack() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VMService.INSTANCE.startup();
        NativeRegister.register();
        SimpleValueProtocol vm = (SimpleValueProtocol) ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(
                JsonParser.parseString("{\"type\":\"cascade\",\"code\":\"area\",\"title\":\"地区\"}").getAsJsonObject(), null));
        vm.updateValue("{\"key\":\"sh\",\"text\":\"上海[浦东]\"}", null);
        assertEquals("上海[浦东]", JsonParser.parseString(vm.fetchValue(null)).getAsJsonObject().get("text").getAsString());
    }

    private static void collect(View v, java.util.List<View> out) {
        if (v.getId() == com.ixrenix.apaas.widget.R.id.tv_selectable_content) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static void tap(Activity screen, String text) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        click(find(root, text));
    }

    private static void click(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
