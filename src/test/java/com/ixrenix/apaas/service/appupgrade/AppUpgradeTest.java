package com.ixrenix.apaas.service.appupgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixrenix.quarora.apaas.ui.activity.AboutActivity;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The about screen's update check finds a newer version: it is downloaded and its install asked for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppUpgradeTest {
    @Test
    public void newVersionDownloadedAndInstalled() throws Exception {
        SignedIn session = new SignedIn();
        byte[] apk = new byte[20000];
        new java.util.Random(7).nextBytes(apk);
        String url = backend.Upgrades.publish(session.server, 2, apk);
        com.ixrenix.apaas.service.appupgrade.ninja.SlientUpgradeManager.INSTANCE.initUpgradeConfig(); // as the app's start does
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.check_update).performClick();
        SignedIn.waitFor(() -> ShadowDialog.getLatestDialog()); // no Wi-Fi: asked whether to download
        SignedIn.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "直接下载");
        SignedIn.waitFor(() -> texts(ShadowDialog.getLatestDialog()).contains("安装")); // downloaded: asked whether to install
        SignedIn.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        String name = url.substring(url.lastIndexOf('/') + 1);
        assertEquals(name, install.getData().getLastPathSegment());
        assertArrayEquals(apk, Files.readAllBytes(new File(about.getExternalFilesDir(null), "upgrade/" + name).toPath()));
        session.server.stop(0);
    }

    /** 稍后更新 on the new version's question: the dialog closes and about's button offers the check again. */
    @Test
    public void laterLeavesTheVersion() throws Exception {
        SignedIn session = new SignedIn();
        backend.Upgrades.publish(session.server, 2, new byte[1000]);
        com.ixrenix.apaas.service.appupgrade.ninja.SlientUpgradeManager.INSTANCE.initUpgradeConfig();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        android.widget.TextView check = about.findViewById(R.id.check_update);
        check.performClick();
        SignedIn.waitFor(() -> ShadowDialog.getLatestDialog());
        SignedIn.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "稍后更新");
        SignedIn.waitFor(() -> "检查更新".contentEquals(check.getText()) && !ShadowDialog.getLatestDialog().isShowing());
        session.server.stop(0);
    }

    /** The SMS login's update check offers the published version: upgrading downloads it, asks to install it, and the login stops there. */
    @Test
    public void loginOffersNewVersion() throws Exception {
        SignedIn session = new SignedIn(); // the stand-in backend and the app's services, as at the login screen
        byte[] apk = new byte[9000];
        new java.util.Random(3).nextBytes(apk);
        String url = backend.Upgrades.publish(session.server, 2, apk);
        session.post("/api/auth/smscode", "{\"mobile\":\"13800000001\"}");
        android.app.Activity login = Robolectric.buildActivity(androidx.activity.ComponentActivity.class).setup().get();
        Object[] result = {null};
        new com.ixrenix.apaas.servicese.loginmodule.LoginOperation(login, null).smsLogin("13800000001",
                backend.Backend.of(session.server).lastSmsCode("13800000001"), false, r -> { result[0] = r; return 0; });
        SignedIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog()).contains("发现新版本 v2"));
        SignedIn.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即升级");
        Intent install = SignedIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("application/vnd.android.package-archive", install.getType());
        String name = url.substring(url.lastIndexOf('/') + 1);
        assertArrayEquals(apk, Files.readAllBytes(new File(login.getExternalFilesDir(null), name).toPath()));
        assertEquals(null, result[0]); // the login went no further
        session.server.stop(0);
    }

    /** The SMS login's update question shown again after a rotation: upgrading still downloads the version and asks to install it. */
    @Test
    public void loginUpgradeAfterARotation() throws Exception {
        SignedIn session = new SignedIn();
        String url = backend.Upgrades.publish(session.server, 2, new byte[9000]);
        session.post("/api/auth/smscode", "{\"mobile\":\"13800000001\"}");
        org.robolectric.android.controller.ActivityController<androidx.activity.ComponentActivity> login =
                Robolectric.buildActivity(androidx.activity.ComponentActivity.class).setup();
        new com.ixrenix.apaas.servicese.loginmodule.LoginOperation(login.get(), null).smsLogin("13800000001",
                backend.Backend.of(session.server).lastSmsCode("13800000001"), false, r -> 0);
        SignedIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog()).contains("发现新版本 v2"));
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        login.recreate();
        SignedIn.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        SignedIn.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即升级");
        Intent install = SignedIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(url.substring(url.lastIndexOf('/') + 1), install.getData().getLastPathSegment());
        session.server.stop(0);
    }

    /** The SMS login's upgrade whose package is gone from storage: the dialog says the download failed and no install is asked for. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void loginUpgradeOfAMissingPackageFails() throws Exception {
        SignedIn session = new SignedIn();
        String url = backend.Upgrades.publish(session.server, 2, new byte[9000]);
        java.net.HttpURLConnection delete = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        delete.setRequestMethod("DELETE");
        assertEquals(204, delete.getResponseCode());
        session.post("/api/auth/smscode", "{\"mobile\":\"13800000001\"}");
        android.app.Activity login = Robolectric.buildActivity(androidx.activity.ComponentActivity.class).setup().get();
        new com.ixrenix.apaas.servicese.loginmodule.LoginOperation(login, null).smsLogin("13800000001",
                backend.Backend.of(session.server).lastSmsCode("13800000001"), false, r -> 0);
        SignedIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog()).contains("发现新版本 v2"));
        com.ixrenix.smartsfa.Finger.tap(SignedIn.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即升级"));
        SignedIn.waitFor(() -> texts(ShadowDialog.getLatestDialog()).contains("下载失败"));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        session.server.stop(0);
    }

    private static String texts(android.app.Dialog d) {
        return String.valueOf(com.ixrenix.smartsfa.Screens.texts(d.getWindow().getDecorView()));
    }
}
