package com.ixrenix.apaas.vm;

import static org.junit.Assert.assertEquals;

import android.app.Application;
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
import com.ixrenix.apaas.lbs.QuaroraLBSService;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.smartsfa.Screens;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The itinerary map from its protocol: shown as its list, the points of the selected point types that a data request hands it are listed, event points included;
 *  for a tenant whose location setting picks Tencent, the map mode shows the route's points as markers and the route as a polyline on the Tencent map. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ItineraryMapControlTest {
    @Before
    public void startUp() {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VMService.INSTANCE.startup();
    }

    @Test
    public void pointsAreListed() throws Exception {
        ActivityController<NavigationActivity> screen = show("\"enablelistmode\":\"1\",\"defdisplaylistmode\":\"1\",\"points\":[{\"key\":\"store\",\"text\":\"门店\",\"selected\":\"1\"},"
                + "{\"key\":\"visit\",\"text\":\"拜访\",\"type\":\"event\",\"selected\":\"1\"},{\"key\":\"other\",\"text\":\"其他\"}]",
                List.of(Map.of("__pointkey", "store", "__pointname", "华联超市", "__pointlatitude", "31.23", "__pointlongitude", "121.47"),
                        Map.of("__pointkey", "visit", "__pointname", "拜访华联", "__pointlatitude", "31.23", "__pointlongitude", "121.47"),
                        Map.of("__pointkey", "other", "__pointname", "永辉超市", "__pointlatitude", "31.24", "__pointlongitude", "121.48")));
        NavigationActivity page = screen.get();
        RecyclerView list = page.findViewById(R.id.list_itinerary_data);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("门店,拜访", ((TextView) page.findViewById(R.id.tv_point_type_selected)).getText().toString());
        screen.destroy();
    }

    @Test
    public void tencentTenantsMapShowsRoute() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LastLoginEntHistory ent = new LastLoginEntHistory();
        ent.tenantraw = "{\"lbssetting\":{\"enable\":\"1\",\"setting\":{\"type\":\"tencent\",\"key\":{\"web\":\"\",\"android\":\"TX-KEY\",\"ios\":\"\"},"
                + "\"secretkey\":{\"web\":\"\",\"android\":\"TX-SECRET\",\"ios\":\"\"}}}}";
        UserInfoDB.saveLastLoginEntInfo(ent);
        QuaroraLBSService.INSTANCE.initConfig(app); // as login does
        try {
            ActivityController<NavigationActivity> screen = show("\"enablepath\":\"1\",\"points\":[{\"key\":\"store\",\"text\":\"门店\",\"selected\":\"1\"}],"
                    + "\"paths\":[{\"key\":\"route\",\"text\":\"路线\",\"color\":\"#3366FF\",\"selected\":\"1\",\"identifystartandend\":\"1\"}]",
                    List.of(Map.of("__pointkey", "store", "__pathkey", "route", "__pointname", "华联超市", "__pointlatitude", "31.23", "__pointlongitude", "121.47"),
                            Map.of("__pointkey", "store", "__pathkey", "route", "__pointname", "永辉超市", "__pointlatitude", "31.24", "__pointlongitude", "121.48")));
            TencentMap map = Screens.find(screen.get().getWindow().getDecorView(), MapView.class).getMap();
            assertEquals("[31.23,121.47, 31.24,121.48]", onMap(map, "markers").stream().map(m -> at(((Marker) m).getPosition())).collect(Collectors.toList()).toString());
            List<Object> routes = onMap(map, "polylines");
            assertEquals(1, routes.size());
            assertEquals("[31.23,121.47, 31.24,121.48]", ((Polyline) routes.get(0)).getPoints().stream().map(ItineraryMapControlTest::at).collect(Collectors.toList()).toString());
            screen.destroy();
        } finally {
            UserInfoDB.saveLastLoginEntInfo(new LastLoginEntHistory());
            QuaroraLBSService.INSTANCE.initConfig(app); // the later tests' enterprise has no setting: AMap again
        }
    }

    /** A page showing the map control of the given protocol fields, handed the given rows by a data request. */
    private static ActivityController<NavigationActivity> show(String fields, List<Map<String, String>> rows) throws Exception {
        ViewBean bean = ViewBean.createBean(JsonParser.parseString("{\"type\":\"map\",\"code\":\"m1\",\"enableinforcard\":\"0\"," + fields + "}").getAsJsonObject(), null);
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(bean);
        ActivityController<NavigationActivity> screen = Robolectric.buildActivity(NavigationActivity.class).setup();
        screen.get().setContentView(vm.getView(screen.get()));

        SetterMixture setter = new SetterMixture(new DataSetterBean(JsonParser.parseString("{\"ctrlcode\":\"m1\",\"name\":\"stops\",\"properties\":[]}").getAsJsonObject()));
        ((ComplexValueProtocol) vm).updateValue(new UpdateValue(Map.of("stops", rows)), setter);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return screen;
    }

    /** The stand-in Tencent map's own list of its markers or polylines (the SDK gives no getter for them). */
    @SuppressWarnings("unchecked")
    private static List<Object> onMap(TencentMap map, String list) throws ReflectiveOperationException {
        Field field = TencentMap.class.getDeclaredField(list);
        field.setAccessible(true);
        return (List<Object>) field.get(map);
    }

    private static String at(LatLng point) {
        return point.latitude + "," + point.longitude;
    }
}
