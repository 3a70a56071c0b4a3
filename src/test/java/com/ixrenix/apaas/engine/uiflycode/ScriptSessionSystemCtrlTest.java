package com.ixrenix.apaas.engine.uiflycode;

import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import com.ixrenix.apaas.engine.bizuiengine.PageRequestActionsTest;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A page script's Session, System (the user, a number to call, a stored photo's address and download), Ctrl, Location and picker objects; actions run only where their le:/fly: condition holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScriptSessionSystemCtrlTest {
    SignedIn session;
    Activity page;

    @Before
    public void open() throws Exception {
        session = new SignedIn();
        page = PageRequestActionsTest.opened(session, "engine11_objects", "会话");
    }

    @After
    public void close() {
        session.server.stop(0);
    }

    @Test
    public void aScriptReadsTheUserThroughSessionAndSystem() throws Exception {
        SignedIn.click(page, "会话");
        assertTrue(texts(page).toString(), waitFor(page, "岗位：P100001 Alice Chen true false"));
    }

    @Test
    public void aScriptChangesControlsThroughCtrl() throws Exception {
        SignedIn.click(page, "控件");
        assertTrue(texts(page).toString(), waitFor(page, "控件：输出 true true") && texts(page).contains("输出") && !texts(page).contains("定位"));
    }

    @Test
    public void aScriptOffersAContactsNumberToCall() throws Exception {
        SignedIn.click(page, "拨号");
        View dialog = waitFor(() -> ShadowDialog.getLatestDialog()).getWindow().getDecorView();
        assertTrue(Screens.texts(dialog).toString(), Screens.texts(dialog).contains("Carol (Buyer)"));
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        SignedIn.click(dialog, "13800000003");
        Intent call = waitFor(() -> shadowOf(page).getNextStartedActivity());
        assertEquals(Intent.ACTION_CALL + " tel:13800000003", call.getAction() + " " + call.getDataString());
    }

    @Test
    public void aScriptDownloadsAFileToTheDevice() throws Exception {
        PathConstant.init(page.getApplication()); // the app's folders, as the widgets' start makes them
        HttpURLConnection put = (HttpURLConnection) new URL(session.base + "/oss/apaas/she/img/20251217/T1001/shelf.jpg").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write("shelf".getBytes()); // a photo in the tenant's store, where the app keeps the day's shelf.jpg
        assertEquals(200, put.getResponseCode());
        SignedIn.click(page, "下载");
        assertTrue(texts(page).toString(), waitFor(page, "下载："));
        String name = texts(page).stream().filter(t -> t.startsWith("下载：")).findFirst().get().substring(3);
        assertEquals("shelf", new String(Files.readAllBytes(new File(PathConstant.IMAGEPATH, name).toPath())));
    }

    @Test
    public void actionsRunOnlyWhereTheirConditionHolds() throws Exception {
        SignedIn.click(page, "条件");
        assertTrue(texts(page).toString(), waitFor(page, "条件：甲丙"));
    }

    @Test
    public void aScriptGivesASelectBoxItsOptions() throws Exception {
        assertTrue(texts(page).toString(), texts(page).contains("Old Store"));
        SignedIn.click(page, "选项");
        assertTrue(texts(page).toString(), waitFor(page, "South Store") && texts(page).contains("North Store") && !texts(page).contains("Old Store"));
    }

    @Test
    public void aScriptGetsTheDevicesPositionAndMeasuresFromIt() throws Exception {
        page.getSharedPreferences("maps_stub", 0).edit().putString("location", "31.2304,121.4737,Shanghai,Shanghai,Huangpu,Nanjing Rd,Shanghai Huangpu Nanjing Rd").commit();
        shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        SignedIn.click(page, "定位");
        assertTrue(texts(page).toString(), waitFor(page, "位置：Shanghai Huangpu Nanjing Rd"));
        SignedIn.click(page, "距离"); // from the position just found
        assertTrue(texts(page).toString(), waitFor(page, "距离：1111/1111"));
    }
}
