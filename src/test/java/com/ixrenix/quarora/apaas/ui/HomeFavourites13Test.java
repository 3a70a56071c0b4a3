package com.ixrenix.quarora.apaas.ui;

import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.view.webview.FormInteractiveViewJSRegister;
import com.ixrenix.quarora.apaas.ui.activity.UserConfigNavActivity;
import com.ixrenix.quarora.commonwebview.SmartCommonWebViewExtension;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The user's favourite apps: the saved favourite shows in a row above the app grid and a tap opens its page; removed on the favourites screen, it leaves the user's set. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeFavourites13Test {
    @Test
    public void aSavedFavouriteOpensItsPage() throws Exception {
        SignedIn session = new SignedIn();
        ViewPagerIndicatorActivity home = homeWithAFavourite(session);
        SignedIn.click(home.findViewById(R.id.user_nav), "New customer");
        assertEquals(FormPageActivity2.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        session.server.stop(0);
    }

    @Test
    public void aFavouriteRemovedLeavesTheSet() throws Exception {
        SignedIn session = new SignedIn();
        homeWithAFavourite(session);
        VMService.INSTANCE.startup();
        FormInteractiveViewJSRegister.INSTANCE.register(SmartCommonWebViewExtension.class);
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(JsonParser.parseString("{\"type\":\"interactivewebview\",\"code\":\"h1\"}").getAsJsonObject(), null));
        NavigationActivity workbench = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        workbench.setContentView(vm.getView(workbench));
        WebView page = waitFor(() -> Screens.find(workbench.getWindow().getDecorView(), WebView.class));
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        Object bridge = shadowOf(page).getJavascriptInterface("SmartCommonWebViewExtension");
        java.lang.reflect.Method link = bridge.getClass().getMethod("page_xpe_linkNativePage", String.class);
        link.setAccessible(true); // as the web view calls it
        link.invoke(bridge, "{\"type\":\"20001\"}"); // the workbench's favourites setting
        UserConfigNavActivity favourites = Robolectric.buildActivity(UserConfigNavActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        favourites.findViewById(R.id.img_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_subimt).performClick(); // 确认
        SignedIn.click(favourites, "保存");
        waitFor(favourites::isFinishing);
        assertFalse(session.post("/api/teapi/dy-biz/M_NAV_USERCONFIG/1689179145017364560", "{}").toString().contains("customer_form"));
        session.server.stop(0);
    }

    /** Home with the app grid open, the user's favourite New customer saved earlier from the favourites screen. */
    private static ViewPagerIndicatorActivity homeWithAFavourite(SignedIn session) throws Exception {
        session.loadBasicData();
        session.post("/api/teapi/dy-biz/M_NAV_USERCONFIG/1689179145017364570",
                "{\"kx_navigation_userconfig\":[{\"keypath\":\"groupapplist.crm.customer_form.\",\"title\":\"New customer\",\"seq\":\"2\",\"menukey\":\"应用\"}]}");
        ViewPagerIndicatorActivity home = Robolectric.buildActivity(ViewPagerIndicatorActivity.class).setup().get();
        SignedIn.click(home, "应用");
        waitFor(() -> Screens.texts(home.findViewById(R.id.user_nav)).contains("New customer"));
        return home;
    }
}
