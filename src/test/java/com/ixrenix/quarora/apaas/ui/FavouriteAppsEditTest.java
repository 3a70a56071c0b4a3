// Test: the favourite apps screen: a favourite removed (CoustomNavDialog's confirm) or moved, and saved as the user's own set on the server.
package com.ixrenix.quarora.apaas.ui;

import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.view.webview.FormInteractiveViewJSRegister;
import com.ixrenix.quarora.apaas.ui.activity.UserConfigNavActivity;
import com.ixrenix.quarora.commonwebview.SmartCommonWebViewExtension;
import com.ixrenix.quarora.util.PageNavigationDataHandler;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavouriteAppsEditTest {
    private static ActivityController<NavigationActivity> workbenchScreen;
    private static ActivityController<UserConfigNavActivity> editor;

    /** Both screens left as a user leaves them: the workbench's web view no longer lays out once the test's application is gone. */
    @After
    public void leave() {
        editor.pause().stop().destroy();
        workbenchScreen.pause().stop().destroy();
    }

    @Test
    public void favouriteRemovedAndSaved() throws Exception {
        SignedIn session = new SignedIn();
        UserConfigNavActivity favourites = open(session);
        ViewGroup set = favourites.findViewById(R.id.recycler_userconfig_setting);
        set.getChildAt(0).findViewById(R.id.img_delete).performClick(); // Customer list's delete icon
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确认将【Customer list】从常用应用中移除？", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.tv_subimt).performClick();
        SignedIn.pump();
        assertFalse(dialog.isShowing());
        assertFalse(Screens.texts(set).contains("Customer list"));
        assertEquals(java.util.Arrays.asList("CRM", "Customer list", "添加", "New customer", "已添加"), Screens.texts(favourites.findViewById(R.id.recycler_userconfig_all)).subList(0, 5)); // offered again
        SignedIn.click(favourites, "保存");
        waitFor(favourites::isFinishing);
        String saved = session.post(MINE + "1689179145017364560", "{}").toString();
        assertTrue(saved.contains("groupapplist.crm.customer_form.") && !saved.contains("groupapplist.crm.customer_list."));
        session.server.stop(0);
    }

    /** The favourites' order: the first one dragged by its handle below the second and saved in that order. */
    @Test
    public void favouriteDraggedAndSavedInItsNewPlace() throws Exception {
        SignedIn session = new SignedIn();
        UserConfigNavActivity favourites = open(session);
        ViewGroup set = favourites.findViewById(R.id.recycler_userconfig_setting);
        View first = set.getChildAt(0);
        float x = first.getWidth() - 20, y = first.getHeight() / 2f;
        set.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        first.findViewById(R.id.img_nav_drag).performLongClick(); // the handle's long press starts the drag
        for (int t = 1; t <= 2; t++) set.dispatchTouchEvent(MotionEvent.obtain(0, 50 * t, MotionEvent.ACTION_MOVE, x, y + first.getHeight() * 0.75f * t, 0)); // the list takes the drag, then it moves
        set.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, y + first.getHeight() * 1.5f, 0));
        SignedIn.pump();
        SignedIn.click(favourites, "保存");
        waitFor(favourites::isFinishing);
        String saved = session.post(MINE + "1689179145017364560", "{}").toString();
        assertTrue(saved, saved.indexOf("customer_form.") < saved.indexOf("customer_list."));
        session.server.stop(0);
    }

    private static final String MINE = "/api/teapi/dy-biz/M_NAV_USERCONFIG/";

    /** Alice's two favourites loaded as the home screen's app tab loads them, and their edit screen opened by the web workbench's edit link. */
    private static UserConfigNavActivity open(SignedIn session) throws Exception {
        session.loadBasicData();
        session.post(MINE + "1689179145017364570", "{\"kx_navigation_userconfig\":[{\"keypath\":\"groupapplist.crm.customer_list.\",\"title\":\"Customer list\"},"
                + "{\"keypath\":\"groupapplist.crm.customer_form.\",\"title\":\"New customer\"}]}"); // alice's two favourites
        PageNavigationDataHandler.INSTANCE.initGridModels(); // as the home screen's app tab loads them
        waitFor(() -> PageNavigationDataHandler.INSTANCE.getSelectPageNavModel().size() == 2);
        VMService.INSTANCE.startup();
        FormInteractiveViewJSRegister.INSTANCE.register(SmartCommonWebViewExtension.class);
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(JsonParser.parseString("{\"type\":\"interactivewebview\",\"code\":\"h1\"}").getAsJsonObject(), null));
        workbenchScreen = Robolectric.buildActivity(NavigationActivity.class).setup();
        NavigationActivity workbench = workbenchScreen.get();
        workbench.setContentView(vm.getView(workbench));
        WebView page = waitFor(() -> Screens.find(workbench.getWindow().getDecorView(), WebView.class));
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        Object bridge = shadowOf(page).getJavascriptInterface("SmartCommonWebViewExtension");
        java.lang.reflect.Method link = bridge.getClass().getMethod("page_xpe_linkNativePage", String.class);
        link.setAccessible(true); // as the web view calls it
        link.invoke(bridge, "{\"type\":\"20001\"}"); // the workbench's edit link
        editor = Robolectric.buildActivity(UserConfigNavActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        return editor.get();
    }
}
