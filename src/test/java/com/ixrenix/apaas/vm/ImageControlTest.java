package com.ixrenix.apaas.vm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.photolib.core.ImageUriParams;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.activity.NavigationActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The image control from its protocol: the page's photos are listed, and a tap opens the viewer on the tapped one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageControlTest {
    @Test
    public void tapOpensTheViewerOnThatPhoto() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VMService.INSTANCE.startup();
        ViewBean bean = ViewBean.createBean(JsonParser.parseString("{\"type\":\"image\",\"code\":\"i1\",\"title\":\"门头\",\"enlargeable\":\"1\"}").getAsJsonObject(), null);
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(bean);
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().visible().get();
        page.setContentView(vm.getView(page));
        String value = "[{\"source\":\"a1.jpg\",\"datetime\":\"2026-12-01\",\"storage\":\"oss\"},{\"source\":\"a2.jpg\",\"datetime\":\"2026-12-01\",\"storage\":\"oss\"}]";
        ((SimpleValueProtocol) vm).updateValue(value, null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        RecyclerView list = page.findViewById(R.id.rv_image_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent viewer = shadowOf(page).getNextStartedActivity();
        assertEquals(1, viewer.getIntExtra("defaultPosition", -1));
        assertEquals("a2.jpg", ((ImageUriParams) viewer.getSerializableExtra("ImageUriParams")).uris.get(1).fileName);
        assertEquals(value, ((SimpleValueProtocol) vm).fetchValue(null));
    }
}
