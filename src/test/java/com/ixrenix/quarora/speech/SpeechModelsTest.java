package com.ixrenix.quarora.speech;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ixrenix.quarora.apaas.ui.activity.AdvancedSettingActivity;
import com.ixrenix.quarora.apaas.ui.activity.SpeechParseSettingActivity;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The speech settings page: no model yet; reset fetches the manifest from the stand-in model store, downloads, checks and installs the packages, and the models show ready. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SpeechModelsTest {
    @Test
    public void resetDownloadsTheModels() throws Exception {
        HttpServer server = backend.Backend.start(0);
        try {
            com.ixrenix.apaas.utils.ApplicationContext.Companion.setContext(org.robolectric.RuntimeEnvironment.getApplication());
            freshSpeechHost();
            ModelPackageManager.INSTANCE.setManifestUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/soft/config/quarora_speech_manifest.env");
            Activity settings = Robolectric.buildActivity(AdvancedSettingActivity.class).setup().get();
            settings.findViewById(R.id.layout_speech_parse).performClick();
            Activity page = Robolectric.buildActivity(SpeechParseSettingActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
            assertTrue(SignedIn.texts(page).contains("未开始（模型未下载）"));

            page.findViewById(R.id.btn_parse_reset).performClick();
            SignedIn.waitFor(() -> SignedIn.texts(page).contains("已完成（模型已就绪）"));
        } finally {
            server.stop(0);
        }
    }

    /** A package whose files sit in a folder of its zip unpacks, and its files pass the check. */
    @Test
    public void packageWithAFolderUnpacks() throws Exception {
        java.io.File dir = java.nio.file.Files.createTempDirectory("speech-pkg").toFile();
        java.io.File zip = new java.io.File(dir, "p.zip");
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            out.putNextEntry(new java.util.zip.ZipEntry("model/tokens.txt"));
            out.write("a".getBytes());
        }
        ModelPackageManager.INSTANCE.unzipAndVerify$smartsfa(zip, new java.io.File(dir, "staging"),
                java.util.List.of(new ModelPackageManager.FileMd5("model/tokens.txt", "0cc175b9c0f1b6a831c399e269772661")));
        assertTrue(new java.io.File(dir, "staging/model/tokens.txt").isFile());
    }

    /** The speech host keeps the first application it is given (one a process); each test has its own. */
    public static void freshSpeechHost() throws Exception {
        java.lang.reflect.Field app = com.ixrenix.quarora.xiaotong.XtSpeechHost.class.getDeclaredField("appContext");
        app.setAccessible(true);
        app.set(null, null);
    }
}
