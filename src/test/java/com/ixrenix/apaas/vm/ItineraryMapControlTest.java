package com.ixrenix.apaas.vm;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue;
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataSetterBean;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture;
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.activity.NavigationActivity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The itinerary map from its protocol, shown as its list: the points of the selected point types that a data request hands it are listed, event points included. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ItineraryMapControlTest {
    @Test
    public void pointsAreListed() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VMService.INSTANCE.startup();
        ViewBean bean = ViewBean.createBean(JsonParser.parseString("{\"type\":\"map\",\"code\":\"m1\",\"enablelistmode\":\"1\",\"defdisplaylistmode\":\"1\","
                + "\"enableinforcard\":\"0\",\"points\":[{\"key\":\"store\",\"text\":\"门店\",\"selected\":\"1\"},"
                + "{\"key\":\"visit\",\"text\":\"拜访\",\"type\":\"event\",\"selected\":\"1\"},{\"key\":\"other\",\"text\":\"其他\"}]}").getAsJsonObject(), null);
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(bean);
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));

        SetterMixture setter = new SetterMixture(new DataSetterBean(JsonParser.parseString("{\"ctrlcode\":\"m1\",\"name\":\"stops\",\"properties\":[]}").getAsJsonObject()));
        List<Map<String, String>> rows = List.of(Map.of("__pointkey", "store", "__pointname", "华联超市", "__pointlatitude", "31.23", "__pointlongitude", "121.47"),
                Map.of("__pointkey", "visit", "__pointname", "拜访华联", "__pointlatitude", "31.23", "__pointlongitude", "121.47"),
                Map.of("__pointkey", "other", "__pointname", "永辉超市", "__pointlatitude", "31.24", "__pointlongitude", "121.48"));
        ((ComplexValueProtocol) vm).updateValue(new UpdateValue(Map.of("stops", rows)), setter);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        RecyclerView list = page.findViewById(R.id.list_itinerary_data);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("门店,拜访", ((TextView) page.findViewById(R.id.tv_point_type_selected)).getText().toString());
    }
}
