package com.ixrenix.apaas.vm.form;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.webkit.WebView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** The downloaders that VMService installs: a control whose value names a file of object storage has it downloaded and shows its content. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StoredFileDownloadTest {
    /** Alice signed in, the file stored in object storage (as saved on 2025-12-17; a null content: the one the stand-in holds), the page opened: its web view's loaded content. */
    private static String shown(String pagecode, String name, String content) throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (content != null) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            Files.writeString(file.toPath(), content);
            OSSStorageService.Companion.uploadFile("storage", "1765929600000", file.getPath());
            file.delete();
        }
        FormPageActivity2 page = served.openPage(pagecode).get();
        WebView web = SignedIn.waitFor(() -> Screens.find(page.getWindow().getDecorView(), WebView.class));
        String html = SignedIn.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data);
        served.server.stop(0);
        return html;
    }

    @Test
    public void richTextShowsTheNoteStoredAsAFile() throws Exception {
        String html = shown("vm12_richfile", "note_vm12.json", "{\"body\":\"<p>Route plan for <b>North Mall</b></p>\"}");
        assertTrue(html, html.contains("Route plan for <b>North Mall</b>"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void webViewerShowsTheNoticeStoredAsAFile() throws Exception {
        String html = shown("vm12_webfile", "notice_vm12.json", null); // the notice the stand-in's storage holds
        assertTrue(html, html.contains("Stock count on Friday"));
    }

    @Test
    public void aFileMissingFromObjectStorageIsNotSavedAsItsDownload() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "absent_vm12.json"); // never stored
        Exception failed = null;
        try {
            OSSStorageService.Companion.downloadFile("storage", "1765929600000", target.getPath(), null);
        } catch (Exception e) {
            failed = e;
        }
        served.server.stop(0);
        assertTrue("download of a missing file reported success", failed != null);
        assertTrue("the store's error answer was saved as the file", !target.exists());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void webViewerShowsTheDownloadedNoticeAfterStorageDroppedIt() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FormPageActivity2 first = served.openPage("vm12_webfile").get();
        WebView firstWeb = SignedIn.waitFor(() -> Screens.find(first.getWindow().getDecorView(), WebView.class));
        SignedIn.waitFor(() -> shadowOf(firstWeb).getLastLoadDataWithBaseURL());
        first.finish();
        java.net.HttpURLConnection gone = (java.net.HttpURLConnection) new java.net.URL(served.base + "/oss/apaas/not/att/20251217/T1001/notice_vm12.json").openConnection();
        gone.setRequestMethod("DELETE"); // the stored notice no longer in object storage
        gone.getResponseCode();
        FormPageActivity2 page = served.openPage("vm12_webfile").get();
        WebView web = SignedIn.waitFor(() -> Screens.find(page.getWindow().getDecorView(), WebView.class));
        String html = SignedIn.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data);
        served.server.stop(0);
        assertTrue(html, html.contains("Stock count on Friday"));
    }

    @Test
    public void webViewerFetchesTheContentsPhotoThroughThePhotoDownloader() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shelf_vm12.jpg"); // the photo the app stored on 2025-12-17
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(120, 90, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        OSSStorageService.Companion.uploadFile("storage", "1765929600000", photo.getPath());
        photo.delete();
        FormPageActivity2 page = served.openPage("vm12_webphoto").get();
        WebView web = SignedIn.waitFor(() -> Screens.find(page.getWindow().getDecorView(), WebView.class));
        SignedIn.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL());
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank"); // the page's html loaded
        String shown = SignedIn.waitFor(() -> shadowOf(web).getLastEvaluatedJavascript() == null || !shadowOf(web).getLastEvaluatedJavascript().contains("javacalljswith") ? null : shadowOf(web).getLastEvaluatedJavascript());
        String path = shown.substring(shown.indexOf("file:///") + 7, shown.indexOf("','shelf_vm12'"));
        assertTrue(shown, new File(path).length() > 0);
        served.server.stop(0);
    }
}
