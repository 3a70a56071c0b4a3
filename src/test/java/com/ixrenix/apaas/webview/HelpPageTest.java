package com.ixrenix.apaas.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.smartsfa.Screens;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A link in a control's help tips opens the web page screen: the link's text as its title, its address loaded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HelpPageTest {
    @Test
    public void tipsLinkOpensThePage() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VMService.INSTANCE.startup();
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(JsonParser.parseString(
                "{\"type\":\"textinput\",\"code\":\"t1\",\"title\":\"Name\",\"tips\":\"<a href='file:///android_asset/guide.html'>Naming guide</a>\"}").getAsJsonObject(), null));
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));
        find(page.findViewById(android.R.id.content), ImageView.class).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView text = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class);
        text.getMovementMethod().onTouchEvent(text, (android.text.Spannable) text.getText(),
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, text.getTotalPaddingLeft() + 1, text.getTotalPaddingTop() + 1, 0)); // a tap on the link
        WebViewActivity help = Robolectric.buildActivity(WebViewActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertTrue(Screens.texts(help.getWindow().getDecorView()).contains("Naming guide"));
        assertEquals("file:///android_asset/guide.html", Screens.find(help.getWindow().getDecorView(), WebView.class).getUrl());
    }

    /** The first shown view of the type that takes clicks (the tips icon) or, for text, holds a link. */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE && (v.hasOnClickListeners()
                || v instanceof TextView && ((TextView) v).getText() instanceof android.text.Spannable)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T f = find(((ViewGroup) v).getChildAt(i), type);
            if (f != null) return f;
        }
        return null;
    }
}
