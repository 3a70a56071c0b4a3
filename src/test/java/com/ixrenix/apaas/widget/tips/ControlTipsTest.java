package com.ixrenix.apaas.widget.tips;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A control's help tips: the tips icon beside its title opens the tips dialog with the protocol's text, its button closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ControlTipsTest {
    @Test
    public void tipsIconOpensTheTips() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VMService.INSTANCE.startup();
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(JsonParser.parseString(
                "{\"type\":\"textinput\",\"code\":\"t1\",\"title\":\"Name\",\"tips\":\"The legal name as registered\"}").getAsJsonObject(), null));
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));

        tipsIcon(page.findViewById(android.R.id.content)).performClick();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(tips.getWindow().getDecorView()).toString(), Screens.texts(tips.getWindow().getDecorView()).contains("The legal name as registered"));
        SignedIn.click(tips.getWindow().getDecorView(), "我知道了");
        assertFalse(tips.isShowing());
    }

    private static View tipsIcon(View v) {
        if (v instanceof ImageView && v.getVisibility() == View.VISIBLE && v.hasOnClickListeners()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = tipsIcon(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }
}
