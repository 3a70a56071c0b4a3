package com.ixrenix.quarora.apaas.ui;

import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrenix.apaas.android.login.entlogin.EnterpriseLoginActivity;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.engine.message.ui.MessageDetailActivity;
import com.google.gson.JsonParser;
import com.ixrenix.Constant;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.view.webview.FormInteractiveViewJSRegister;
import com.ixrenix.quarora.apaas.ui.activity.UserConfigNavActivity;
import com.ixrenix.quarora.commonwebview.SmartCommonWebViewExtension;
import com.ixrenix.quarora.util.PageNavigationDataHandler;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.apaas.servicese.Tracing;
import com.ixrenix.apaas.servicese.developer.ui.DeveloperService;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.quarora.apaas.ui.activity.AboutActivity;
import com.ixrenix.quarora.xiaotong.XtSpeechTestActivity;
import com.ixrenix.quarora.apaas.ui.activity.AdvancedSettingActivity;
import com.ixrenix.quarora.apaas.ui.activity.AttendanceReminderActivity;
import com.ixrenix.quarora.apaas.ui.activity.DeveloperSettingActivity;
import com.ixrenix.quarora.apaas.ui.activity.ModuleListActivity;
import com.ixrenix.quarora.apaas.ui.activity.NetworkDetectionActivity;
import com.ixrenix.quarora.apaas.ui.activity.SettingActivity;
import com.ixrenix.quarora.util.SPUtils;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;
import com.ixrenix.apaas.photolib.camera.SystemCameraViewActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import android.graphics.Bitmap;
import android.widget.ImageView;
import com.ixrenix.apaas.engine.persistence.EnginePersistence;
import com.ixrenix.apaas.engine.core.persistence.PersModule;
import com.ixrenix.apaas.engine.persistence.InitDataCallback;
import com.ixrenix.apaas.servicese.TokenStore;
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll;
import com.ixrenix.smart.engine.web.api.TabControllerManager;
import com.ixrenix.smart.engine.web.view.DomainWebView;
import com.ixrenix.apaas.android.login.extension.UserDevicesActivity;
import com.ixrenix.apaas.photolib.QuaroraPhotoService;
import com.ixrenix.apaas.photolib.camerax.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen as the login leaves it: the app grid from the server's navigation, its search, an app opened, a module's second-level list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeScreenTest {
    @Test
    public void appGridSearchesAndOpensAppsAndModules() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        ViewPagerIndicatorActivity home = Robolectric.buildActivity(ViewPagerIndicatorActivity.class).setup().get();
        SignedIn.click(home, "应用");
        waitFor(() -> SignedIn.texts(home).contains("New customer"));
        ((EditText) home.findViewById(R.id.search_edit)).setText("New");
        waitFor(() -> !SignedIn.texts(home).contains("Customer list")); // filtered
        SignedIn.click(home.findViewById(R.id.app_grid), "New customer");
        assertEquals(FormPageActivity2.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.ic_clean).performClick();
        waitFor(() -> SignedIn.texts(home).contains("Reports"));
        SignedIn.click(home.findViewById(R.id.app_grid), "Reports"); // a module: its second-level list
        ModuleListActivity module = Robolectric.buildActivity(ModuleListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(module, "All customers");
        SignedIn.click(module, "All customers");
        assertEquals(FormPageActivity2.class.getName(), shadowOf(module).getNextStartedActivity().getComponent().getClassName());
        session.server.stop(0);
    }

    /** One tap on an app of the grid opens its one page, no light form under it. */
    @Test
    public void anAppOpensOneScreen() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        ViewPagerIndicatorActivity home = Robolectric.buildActivity(ViewPagerIndicatorActivity.class).setup().get();
        SignedIn.click(home, "应用");
        waitFor(() -> SignedIn.texts(home).contains("Customer list"));
        SignedIn.click(home.findViewById(R.id.app_grid), "Customer list");
        assertEquals(FormPageActivity2.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        session.server.stop(0);
    }

    /** The drawer's settings: the developer switch turns tracing on; about checks the server for an update and finds none; the attendance reminder's minutes are kept where the reminder task reads them. */
    @Test
    public void drawerOpensTheSettingsScreens() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        ViewPagerIndicatorActivity home = Robolectric.buildActivity(ViewPagerIndicatorActivity.class).setup().get();
        Switch develop = open(home, 0, SettingActivity.class).findViewById(R.id.develop_switch);
        develop.setPressed(true);
        develop.performClick();
        assertTrue(Tracing.INSTANCE.isOn());

        open(home, 3, AboutActivity.class).findViewById(R.id.check_update).performClick();
        waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        AdvancedSettingActivity advanced = open(home, 1, AdvancedSettingActivity.class);
        advanced.findViewById(R.id.tv_work_tips).performClick();
        AttendanceReminderActivity reminder = Robolectric.buildActivity(AttendanceReminderActivity.class, shadowOf(advanced).getNextStartedActivity()).setup().get();
        reminder.findViewById(R.id.tv_early_time).performClick();
        ListView minutes = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        minutes.performItemClick(null, 3, 3);
        assertEquals("20", SPUtils.getString(RuntimeEnvironment.getApplication(), UserInfo.Companion.getAccountInfo().getUserInfoID() + Constant.sp_name_workremind, Constant.SP_REMIND_EARLY_TIME, "10"));
        session.server.stop(0);
    }

    /** The favourite apps, edited from the web workbench's bridge: an app added and saved becomes the user's set on the server, and the page gets it back. */
    @Test
    public void favouriteAppsEditedAndSaved() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        ViewPagerIndicatorActivity home = Robolectric.buildActivity(ViewPagerIndicatorActivity.class).setup().get();
        SignedIn.click(home, "应用");
        waitFor(() -> SignedIn.texts(home).contains("New customer"));
        VMService.INSTANCE.startup();
        FormInteractiveViewJSRegister.INSTANCE.register(SmartCommonWebViewExtension.class);
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(JsonParser.parseString("{\"type\":\"interactivewebview\",\"code\":\"h1\"}").getAsJsonObject(), null));
        NavigationActivity workbench = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        workbench.setContentView(vm.getView(workbench));
        WebView page = waitFor(() -> Screens.find(workbench.getWindow().getDecorView(), WebView.class));
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank"); // the page loaded
        Object bridge = shadowOf(page).getJavascriptInterface("SmartCommonWebViewExtension");
        java.lang.reflect.Method link = bridge.getClass().getMethod("page_xpe_linkNativePage", String.class);
        link.setAccessible(true); // as the web view calls it
        link.invoke(bridge, "{\"type\":\"20001\"}");
        UserConfigNavActivity favourites = Robolectric.buildActivity(UserConfigNavActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        SignedIn.click(favourites, "添加"); // the first app, Customer list
        SignedIn.click(favourites, "保存");
        waitFor(favourites::isFinishing);
        waitFor(() -> "javascript:refreshNavigation()".equals(shadowOf(page).getLastLoadedUrl())); // the page is told to read them again
        assertEquals("Customer list", PageNavigationDataHandler.INSTANCE.getSelectPageNavModel().get(0).getTitle());
        assertTrue(session.post("/api/teapi/dy-biz/M_NAV_USERCONFIG/1689179145017364560", "{}").toString().contains("groupapplist.crm.customer_list."));
        session.server.stop(0);
    }

    /** The drawer's network diagnosis: the enterprise's server is asked for its time and offline list and answers. */
    @Test
    @Config(application = com.ixrenix.apaas.app.QuaroraApplication.class) // its rows take their colours from it
    public void networkDiagnosisReachesTheServer() throws Exception {
        SignedIn session = new SignedIn();
        ViewPagerIndicatorActivity home = Robolectric.buildActivity(ViewPagerIndicatorActivity.class).setup().get();
        NetworkDetectionActivity check = open(home, 2, NetworkDetectionActivity.class);
        SignedIn.click(check, "开始检测"); // the button says so before the first run
        waitFor(() -> SignedIn.texts(check).contains("再次检测"));
        assertTrue(SignedIn.texts(check).contains("服务器连接正常"));
        session.server.stop(0);
    }

    /** The advanced settings: each switch says what it turns on, and the screen scrolls down to the bound devices row, which opens the device list. */
    @Test
    public void advancedSettingsAreLabelledAndScrollToTheDevices() throws Exception {
        SignedIn session = new SignedIn();
        ViewPagerIndicatorActivity home = Robolectric.buildActivity(ViewPagerIndicatorActivity.class).setup().get();
        AdvancedSettingActivity advanced = open(home, 1, AdvancedSettingActivity.class);
        for (int id : new int[]{R.id.tv_appcamera_switch, R.id.tv_appcamera_continue_switch, R.id.tv_app_allow_switch_ent, R.id.tv_app_save_pic_switch, R.id.app_font_switch, R.id.app_theme_switch, R.id.tv_table_switch})
            assertFalse(advanced.getResources().getResourceEntryName(id), ((Switch) advanced.findViewById(id)).getText().toString().isEmpty());
        SignedIn.pump();
        View devices = advanced.findViewById(R.id.tv_device);
        devices.requestRectangleOnScreen(new Rect(0, 0, devices.getWidth(), devices.getHeight()), true); // scrolled to
        assertTrue(devices.getGlobalVisibleRect(new Rect()));
        SignedIn.click(advanced, "绑定设备管理");
        assertEquals(UserDevicesActivity.class.getName(), shadowOf(advanced).getNextStartedActivity().getComponent().getClassName());
        session.server.stop(0);
    }

    /** The advanced settings' switch puts switching enterprise in the drawer, which opens the enterprise screen. */
    @Test
    public void switchEnterpriseFromTheDrawer() throws Exception {
        SignedIn session = new SignedIn();
        ViewPagerIndicatorActivity home = Robolectric.buildActivity(ViewPagerIndicatorActivity.class).setup().get();
        ((Switch) open(home, 1, AdvancedSettingActivity.class).findViewById(R.id.tv_app_allow_switch_ent)).setChecked(true);
        SignedIn.pump();
        home.getNavigationBody().performItemClick(null, 4, 4);
        assertEquals(EnterpriseLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        session.server.stop(0);
    }

    /** The developer service's notification opens the developer settings: the console's address, the advanced settings, the switch that stops the service. */
    @Test
    public void developerSettingsFromTheServiceNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.ixrenix.apaas.utils.ApplicationContext.Companion.setContext(app);
        Tracing.INSTANCE.setOn(true);
        Tracing.INSTANCE.startIfOn();
        org.robolectric.android.controller.ServiceController<DeveloperService> service = Robolectric.buildService(DeveloperService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Intent tap = shadowOf(shadowOf(service.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
        DeveloperSettingActivity dev = Robolectric.buildActivity(DeveloperSettingActivity.class, tap).setup().get();
        assertTrue(String.valueOf(SignedIn.texts(dev)).contains(":9002"));
        dev.findViewById(R.id.tv_open_advanced).performClick();
        assertEquals(AdvancedSettingActivity.class.getName(), shadowOf(dev).getNextStartedActivity().getComponent().getClassName());
        ((Switch) dev.findViewById(R.id.sw_developer_mode)).setChecked(false);
        assertFalse(Tracing.INSTANCE.isOn());
        assertEquals(DeveloperService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
    }

    /** The messages tab: the message categories, a category opening its messages. */
    @Test
    public void messagesTabOpensACategory() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        ViewPagerIndicatorActivity home = Robolectric.buildActivity(ViewPagerIndicatorActivity.class).setup().get();
        SignedIn.click(home.findViewById(R.id.home_tab_view), "消息");
        assertTrue(waitFor(home, "工作消息"));
        SignedIn.click(home, "工作消息");
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("workmessage", list.getStringExtra("type"));
        session.server.stop(0);
    }

    /** The advanced settings: the app camera switched on makes a photo open the app's own camera; the bound devices and the battery exemption request open from there. */
    @Test
    public void advancedSettingsChooseTheAppCamera() throws Exception {
        SignedIn session = new SignedIn();
        SignedIn.camera();
        ViewPagerIndicatorActivity home = Robolectric.buildActivity(ViewPagerIndicatorActivity.class).setup().get();
        AdvancedSettingActivity advanced = open(home, 1, AdvancedSettingActivity.class);
        Switch camera = advanced.findViewById(R.id.tv_appcamera_switch);
        camera.setPressed(true);
        camera.performClick();
        QuaroraPhotoService.camera(advanced, "p.jpg", null, null);
        SignedIn.pump();
        assertEquals(CameraActivity.class.getName(), shadowOf(advanced).getNextStartedActivity().getComponent().getClassName());
        advanced.findViewById(R.id.tv_device).performClick();
        assertEquals(UserDevicesActivity.class.getName(), shadowOf(advanced).getNextStartedActivity().getComponent().getClassName());
        advanced.findViewById(R.id.item_app_battery).performClick();
        assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(advanced).getNextStartedActivity().getAction());
        session.server.stop(0);
    }

    /** About: the hot line opens the dialer; the speech test row, on the screen with a size, opens the speech test at a finger's touch; retracting the agreement clears it (the next start asks again) and closes the app. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aboutRetractsTheAgreement() throws Exception {
        SignedIn session = new SignedIn();
        Application app = RuntimeEnvironment.getApplication();
        SPUtils.putString(app, "apaas_login_module", "app_user_agreement_new", "1");
        ViewPagerIndicatorActivity home = Robolectric.buildActivity(ViewPagerIndicatorActivity.class).setup().get();
        AboutActivity about = open(home, 3, AboutActivity.class);
        SignedIn.pump();
        TextView hotLine = about.findViewById(R.id.tv_hot_line);
        assertTrue(hotLine.isShown() && hotLine.getHeight() > 0 && hotLine.length() > 0);
        hotLine.performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(about).getNextStartedActivity().getAction());
        TextView speech = about.findViewById(R.id.xt_speech_test);
        assertTrue(Screens.onScreen(speech) && speech.length() > 0);
        int[] at = new int[2];
        speech.getLocationOnScreen(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) // a finger's tap on it, through the screen's window
            about.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + speech.getWidth() / 2f, at[1] + speech.getHeight() / 2f, 0));
        assertEquals(XtSpeechTestActivity.class.getName(), waitFor(() -> shadowOf(about).getNextStartedActivity()).getComponent().getClassName());
        TextView retract = about.findViewById(R.id.retract_agreement);
        assertTrue(retract.isShown() && retract.getHeight() > 0 && retract.length() > 0); // below the agreements' list, not pushed off by it
        retract.performClick();
        SignedIn.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        assertTrue(about.isFinishing());
        assertEquals("", SPUtils.getString(app, "apaas_login_module", "app_user_agreement_new", null));
        session.server.stop(0);
    }

    /** A second home tab holds the switch page: its tabs, as the user's function codes allow, inside the home screen. */
    @Test
    public void secondHomeTabHoldsASwitchPage() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        ViewPagerIndicatorActivity home = Robolectric.buildActivity(ViewPagerIndicatorActivity.class).setup().get();
        SignedIn.click(home.findViewById(R.id.home_tab_view), "Customer tabs");
        assertTrue(SignedIn.texts(home).toString(), waitFor(home, "客户统计"));
        assertFalse(SignedIn.texts(home).contains("订单"));
        session.server.stop(0);
    }

    /** A portal home tab ("1001"): the module's page of its index, with the session's query, in the tab's web view. */
    @Test
    public void portalHomeTabLoadsItsModulePage() throws Exception {
        SignedIn session = new SignedIn();
        ViewPagerIndicatorActivity home = portalTab();
        WebView web = waitFor(() -> Screens.find(home.getWindow().getDecorView(), WebView.class));
        assertEquals(session.base + "/storeaudit/v1.0/index.html#/audits?token=" + TokenStore.INSTANCE.getToken() + "&tenantcode=T1001&indextag=home", waitFor(() -> "".equals(shadowOf(web).getLastLoadedUrl()) ? null : shadowOf(web).getLastLoadedUrl()));
        session.server.stop(0);
    }

    /** The portal tab's page titles the home screen and takes over its back key; closing home lets go of the tab's page (its controller unregistered). */
    @Test
    public void portalTabPageTitlesHomeAndTakesTheBackKey() throws Exception {
        SignedIn session = new SignedIn();
        org.robolectric.android.controller.ActivityController<ViewPagerIndicatorActivity> opened = Robolectric.buildActivity(ViewPagerIndicatorActivity.class);
        ViewPagerIndicatorActivity home = portalTab(opened);
        DomainWebView tab = waitFor(() -> Screens.find(home.getWindow().getDecorView(), DomainWebView.class));
        org.robolectric.shadows.ShadowWebView web = shadowOf(Screens.find(tab, WebView.class));
        Object injector = web.getJavascriptInterface("BridgeInjector");
        java.lang.reflect.Method post = injector.getClass().getMethod("postMessage", String.class);
        post.invoke(injector, "{\"handlerName\":\"setNavigationBarTitle\",\"data\":\"本月稽查\"}");
        assertEquals("本月稽查", home.getNavigationBar().getTitle());
        post.invoke(injector, "{\"handlerName\":\"setNavigationBarReturnButton\",\"jsResponseID\":\"js_back\"}");
        home.onBackPressed();
        assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().contains("controlNativeReturnAction"));
        opened.pause().stop().destroy();
        assertFalse(TabControllerManager.INSTANCE.getControllerStackMap().containsKey(tab));
        session.server.stop(0);
    }

    private static ViewPagerIndicatorActivity portalTab() throws Exception {
        return portalTab(Robolectric.buildActivity(ViewPagerIndicatorActivity.class));
    }

    /** Home opened after the login's base data, with the module definitions that the login registers, on its portal tab "Audits". */
    private static ViewPagerIndicatorActivity portalTab(org.robolectric.android.controller.ActivityController<ViewPagerIndicatorActivity> opened) throws Exception {
        new PersModule().onUserLogIn(UserInfo.Companion.getUserUniqueID());
        EnginePersistence.register(SpuCoreControll.INSTANCE.initModuleProtocolManager(UserInfo.Companion.getUserUniqueID())); // as the login registers it
        boolean[] loaded = {false};
        EnginePersistence.initBasicData(new InitDataCallback() {
            public void progressReport(float progress, String msg) { }
            public void progressReportFinished(Exception e) { loaded[0] = true; }
        });
        waitFor(() -> loaded[0]);
        ViewPagerIndicatorActivity home = opened.setup().get();
        SignedIn.click(home.findViewById(R.id.home_tab_view), "Audits");
        return home;
    }

    /** A new avatar from the personal page's camera shows in the home screen's drawer header. */
    @Test
    public void newAvatarShowsInTheDrawer() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        SignedIn.camera();
        ViewPagerIndicatorActivity home = Robolectric.buildActivity(ViewPagerIndicatorActivity.class).setup().get();
        ImageView portrait = home.getNavigationHead().findViewById(R.id.portrait_img);
        Object before = portrait.getDrawable();
        FormPageActivity2 page = session.openPage("personal").get();
        page.findViewById(R.id.image_personal_avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent toCamera = waitFor(() -> shadowOf(page).getNextStartedActivity());
        Activity camera = Robolectric.buildActivity(SystemCameraViewActivity.class, toCamera).setup().get();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(toCamera.getStringExtra("filedir"), toCamera.getStringExtra("filename")))) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(() -> portrait.getDrawable() != before);
        session.server.stop(0);
    }

    /** Home's bottom tabs: each title whole and centred in its tab, readable on the white strip, the selected tab's in a colour of its own. */
    @Test
    public void bottomTabsReadOnTheirWhiteStrip() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        ViewPagerIndicatorActivity home = Robolectric.buildActivity(ViewPagerIndicatorActivity.class).setup().get();
        com.google.android.material.tabs.TabLayout strip = home.findViewById(R.id.home_tab_view);
        assertTrue(strip.getTabCount() > 2);
        for (int i = 0; i < strip.getTabCount(); i++) {
            ViewGroup tab = strip.getTabAt(i).view;
            TextView title = tab.findViewById(R.id.tabview_item_title);
            android.graphics.Rect at = new android.graphics.Rect(0, 0, title.getWidth(), title.getHeight());
            tab.offsetDescendantRectToMyCoords(title, at);
            assertTrue(title.getText() + " " + at + " in " + tab.getWidth(), at.left >= 0 && at.right <= tab.getWidth() && Math.abs(at.centerX() - tab.getWidth() / 2) <= 1);
            assertTrue(title.getText() + " " + Screens.contrast(title), Screens.contrast(title) >= 3);
        }
        assertTrue(((TextView) strip.getTabAt(0).view.findViewById(R.id.tabview_item_title)).getCurrentTextColor()
                != ((TextView) strip.getTabAt(1).view.findViewById(R.id.tabview_item_title)).getCurrentTextColor()); // the first tab selected
        session.server.stop(0);
    }

    /** The advanced settings' theme switch turned off: the restart is asked for, and screens opened after it take the light theme. */
    @Test
    public void themeSwitchedToLight() throws Exception {
        SignedIn session = new SignedIn();
        ViewPagerIndicatorActivity home = Robolectric.buildActivity(ViewPagerIndicatorActivity.class).setup().get();
        int dark = home.getWindow().getStatusBarColor();
        ((Switch) open(home, 1, AdvancedSettingActivity.class).findViewById(R.id.app_theme_switch)).setChecked(false);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dark != Robolectric.buildActivity(ViewPagerIndicatorActivity.class).setup().get().getWindow().getStatusBarColor());
        session.server.stop(0);
    }

    private static <T extends Activity> T open(ViewPagerIndicatorActivity home, int item, Class<T> screen) {
        home.getNavigationBody().performItemClick(null, item, item);
        return Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup().get();
    }
}
