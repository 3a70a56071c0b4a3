package com.ixrenix.apaas.engine.uiflycode;

import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.ixrenix.apaas.engine.bizuiengine.PageRequestActionsTest;
import com.ixrenix.apaas.service.sendqueue.SendQueueService;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Page engine13_page: a script's XPEFCArrayControl.insertRows and moveRow, setArrayRowIsChecked and deleteInScope, XPEFCSQLiteDB.saveObject, updateObject and deleteObject, System.getUniqueId from the server's id pool, Model.submitQueueData, Ctrl.triggerEvent, Location.navigationToMap; a submit's result tip, XPEFCCombinedControl.setCombinedCartHidden, Page.canReturnToPageCode. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScriptRowsSQLiteQueueTest {
    SignedIn session;
    Activity page;

    @Before
    public void open() throws Exception {
        session = new SignedIn();
        page = PageRequestActionsTest.opened(session, "engine13_page", "插行");
    }

    @After
    public void close() {
        SendQueueService.INSTANCE.destory();
        session.server.stop(0);
    }

    @Test
    public void aScriptInsertsARowAndSwapsTwo() throws Exception {
        SignedIn.click(page, "插行");
        assertTrue(texts(page).toString(), waitFor(page, "行：Gamma，Delta，Beta，Alpha"));
    }

    @Test
    public void aScriptTicksRowsAndDeletesTheTickedOnes() throws Exception {
        SignedIn.click(page, "勾删");
        assertTrue(texts(page).toString(), waitFor(page, "勾删：2，Alpha，Gamma"));
    }

    @Test
    public void aScriptSetsAndReadsARowsValues() throws Exception {
        SignedIn.click(page, "行值");
        assertTrue(texts(page).toString(), waitFor(page, "行值：Bravo，Alpha"));
    }

    @Test
    public void aScriptSavesUpdatesAndDeletesAnOfflineRow() throws Exception {
        SignedIn.click(page, "存对象");
        assertTrue(texts(page).toString(), waitFor(page, "存改：Cove Shop B，删后：0"));
    }

    @Test
    public void aScriptInsertsTwoRowsOfOneTableInOneCall() throws Exception {
        SignedIn.click(page, "存两行");
        assertTrue(texts(page).toString(), waitFor(page, "两行：Dock A，Dock B"));
    }

    @Test
    public void aScriptTakesAnIdFromTheServersPool() throws Exception {
        SignedIn.click(page, "取编号");
        assertTrue(texts(page).toString(), waitFor(page, "编号：取自号池"));
    }

    @Test
    public void aScriptsQueuedNoteReachesTheServer() throws Exception {
        android.net.ConnectivityManager cm = page.getSystemService(android.net.ConnectivityManager.class); // on line, as a phone reports it
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        org.robolectric.Shadows.shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        SendQueueService.INSTANCE.init(UserInfo.Companion.getUserUniqueID()); // the login does
        SignedIn.click(page, "排队记");
        assertTrue(texts(page).toString(), waitFor(page, "已排队"));
        assertTrue(waitFor(() -> session.post("/api/teapi/dy-biz/M_ENGINE13_NOTE/L_ENGINE13_NOTE_LIST", "{\"kx_engine13_note\":{}}").toString().contains("Queued note")));
        assertTrue(SendQueueService.INSTANCE.querySuccessList().get(0).getTitle().contains("随手记"));
    }

    @Test
    public void aScriptFiresAnotherControlsEvent() throws Exception {
        SignedIn.click(page, "触发");
        assertTrue(texts(page).toString(), waitFor(page, "目标的事件已运行"));
    }

    @Test
    public void aScriptSendsTheUserToAMapAppsRoute() throws Exception {
        android.content.pm.PackageInfo amap = new android.content.pm.PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        org.robolectric.Shadows.shadowOf(page.getPackageManager()).installPackage(amap);
        SignedIn.click(page, "去那里");
        com.afollestad.materialdialogs.MaterialDialog maps = (com.afollestad.materialdialogs.MaterialDialog) waitFor(org.robolectric.shadows.ShadowDialog::getLatestDialog);
        maps.onItemSelected(maps, maps.getView(), 0, "高德地图", false);
        String route = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity().getDataString();
        assertTrue(route, route.startsWith("amapuri://route/plan?dlat=31.23&dlon=121.47&dname=Harbor Foods"));
    }

    @Test
    public void aSubmitShowsWhatItsLogicProcessed() throws Exception {
        com.ixrenix.smartsfa.Screens.find(page.getWindow().getDecorView(), android.widget.EditText.class).getText().append("Shelf");
        SignedIn.click(page, "核对提交");
        assertTrue(waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && com.ixrenix.smartsfa.Screens.texts(
                org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("已处理：成功2条，失败1条")));
    }

    @Test
    public void aScriptHidesATabBoardsCard() throws Exception {
        assertTrue(texts(page).toString(), texts(page).contains("Orders"));
        SignedIn.click(page, "藏卡");
        assertTrue(texts(page).toString(), waitFor(() -> !texts(page).contains("Orders")) && texts(page).contains("Stock"));
    }

    @Test
    public void aScriptAsksWhichPagesItCanReturnTo() throws Exception {
        SignedIn.click(page, "能回");
        assertTrue(texts(page).toString(), waitFor(page, "可回：true/false"));
    }
}
