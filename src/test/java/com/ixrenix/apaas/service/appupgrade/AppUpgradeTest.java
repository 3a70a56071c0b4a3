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

    private static String texts(android.app.Dialog d) {
        return String.valueOf(com.ixrenix.smartsfa.Screens.texts(d.getWindow().getDecorView()));
    }
}
