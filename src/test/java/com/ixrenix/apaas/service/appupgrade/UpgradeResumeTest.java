package com.ixrenix.apaas.service.appupgrade;

import static org.junit.Assert.assertArrayEquals;

import com.ixrenix.apaas.service.appupgrade.ninja.SlientUpgradeManager;
import com.ixrenix.quarora.apaas.ui.activity.AboutActivity;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** An update package whose download was cut off is continued from where it stopped (a Range request) when about's update check runs again; then its install is asked for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpgradeResumeTest {
    @Test
    public void aCutOffDownloadIsContinued() throws Exception {
        SignedIn session = new SignedIn();
        byte[] apk = new byte[30000];
        new java.util.Random(11).nextBytes(apk);
        String url = backend.UpgradeDownloads.publish(session.server, 2, apk);
        java.lang.reflect.Field folder = SlientUpgradeManager.class.getDeclaredField("DEFAULT_PATH"); // the packages' folder, kept from the first test that used the manager in this JVM
        folder.setAccessible(true);
        File kept = new File((String) folder.get(null), url.substring(url.lastIndexOf('/') + 1));
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), Arrays.copyOf(apk, 12000)); // the first part, as a download cut off leaves it
        SlientUpgradeManager.INSTANCE.initUpgradeConfig(); // as the app's start does
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.check_update).performClick();
        SignedIn.waitFor(() -> ShadowDialog.getLatestDialog()); // no Wi-Fi: asked whether to download
        SignedIn.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "直接下载");
        SignedIn.waitFor(() -> String.valueOf(com.ixrenix.smartsfa.Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())).contains("安装")); // downloaded: asked whether to install
        assertArrayEquals(apk, Files.readAllBytes(kept.toPath()));
        session.server.stop(0);
    }
}
