package com.ixrenix.apaas.widget.view.storerecommendation;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The store recommendation control in map mode: the stores its search finds within its distance of the current position show, nearest first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StoreRecommendationMapTest {
    @Test
    public void nearbyStoresShowNearestFirst() throws Exception {
        SignedIn session = new SignedIn();
        VMService.INSTANCE.startup();
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(JsonParser.parseString("{\"type\":\"storerecommendation\",\"code\":\"sr\","
                + "\"displaymode\":\"map\",\"distance\":\"1\",\"url\":\"" + session.base + "/openapi/100000/di/store/pageList\"}").getAsJsonObject(), null));
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));

        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Store Two"));
        String shown = SignedIn.texts(page).toString();
        assertTrue(shown, shown.indexOf("Store One") < shown.indexOf("Store Two") && !shown.contains("Store Far") && shown.contains("m | Dongchang'an Jie 1"));
        session.server.stop(0);
    }
}
