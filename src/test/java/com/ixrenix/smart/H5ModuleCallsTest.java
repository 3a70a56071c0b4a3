package com.ixrenix.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixrenix.apaas.engine.bizuiengine.NativeActivityEntry;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.apaas.widget.filedisplay.FileDisplayActivity;
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll;
import com.ixrenix.smart.widget.spu.SPUNativeRegister;
import com.ixrenix.smart.widget.spu.activity.SProductFormActivity;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** An H5 module page ("spuform") calling the native side through its bridge: a nav-bar button, a module file opened, a served page opened. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class H5ModuleCallsTest {
    private SignedIn served;
    private SProductFormActivity page;
    private ShadowWebView web;

    private void open() throws Exception {
        served = new SignedIn();
        VMService.INSTANCE.startup(); // what init() starts: the attachment downloader, the "spuform" page
        SPUNativeRegister.register();
        SpuCoreControll.INSTANCE.initModuleProtocolManager("u1");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle params = new Bundle();
        params.putString("H5URL", "file:///android_asset/file_not_found.html");
        params.putString("title", "门店拜访");
        NativeActivityEntry.INSTANCE.start(home, "native:spuform", params);
        page = Robolectric.buildActivity(SProductFormActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        web = shadowOf(Screens.find(page.getWindow().getDecorView(), android.webkit.WebView.class));
    }

    private String call(String handler, String data, String id) throws Exception {
        Object injector = web.getJavascriptInterface("BridgeInjector");
        injector.getClass().getMethod("postMessage", String.class).invoke(injector,
                "{\"handlerName\":\"" + handler + "\",\"jsResponseID\":\"" + id + "\",\"data\":" + data + "}");
        return SignedIn.waitFor(() -> { String s = web.getLastEvaluatedJavascript(); return s != null && s.contains(id) ? s : null; });
    }

    @After
    public void stop() {
        served.server.stop(0);
    }

    /** The page's right button appears in the nav bar; a tap hands the page its right-button action. */
    @Test
    public void rightButtonCallsThePage() throws Exception {
        open();
        call("setNavigationBarRightButton", "{\"buttonText\":\"保存\",\"iconName\":\"\"}", "js_btn");
        SignedIn.click(page, "保存");
        assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().contains("controlNativeRightBtnAction"));
    }

    /** A file of the module is downloaded from object storage and opened in the document viewer. */
    @Test
    public void moduleFileDownloadedAndOpened() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE); // the user allows them
        open();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "price.txt");
        Files.writeString(file.toPath(), "price list");
        OSSStorageService.Companion.uploadFile("storage", String.valueOf(new SimpleDateFormat("yyyyMMdd").parse("20241218").getTime()), file.getPath());
        file.delete();
        String answer = call("openFile", "{\"fileName\":\"price.txt\",\"fileType\":\"txt\",\"fileSize\":\"10\",\"fileURL\":\"https://files.example/h5/20241218/storage/price.txt\"}", "js_file");
        assertTrue(answer, answer.contains("\"status\":\"1\""));
        Intent opened = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
        assertEquals(FileDisplayActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("price list", Files.readString(new File(opened.getStringExtra("filePath")).toPath()));
    }

    /** The page links to a served form page by its page code. */
    @Test
    public void linkToServedPage() throws Exception {
        open();
        served.loadBasicData(); // the pages' index
        Object injector = web.getJavascriptInterface("BridgeInjector");
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, "{\"handlerName\":\"linkToPage\",\"jsResponseID\":\"js_link\",\"data\":"
                + "\"{\\\"params\\\":{\\\"pagecode\\\":\\\"vm_report\\\",\\\"title\\\":\\\"销售报表\\\"}}\"}");
        Intent next = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
        assertTrue(next + " " + next.getExtras(), String.valueOf(next.getExtras()).contains("vm_report"));
    }
}
