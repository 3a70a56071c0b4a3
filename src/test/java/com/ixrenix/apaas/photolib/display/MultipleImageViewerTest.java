package com.ixrenix.apaas.photolib.display;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import com.ixrenix.apaas.photolib.QuaroraPhotoService;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.smartsfa.SignedIn;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The image control's viewer given a stored photo's web address: the outside-file downloader fetches it from object storage into the image folder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultipleImageViewerTest {
    @Test
    public void aWebPhotoIsDownloadedForViewing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        PathConstant.init(app);
        HttpServer server = backend.Backend.start(0);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/oss/apaas/shelf.jpg";
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write("shelf photo".getBytes());
        assertEquals(200, put.getResponseCode());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageUri photo = new ImageUri();
        photo.httpUrl = url;
        QuaroraPhotoService.showMultipleImage(host, Collections.singletonList(photo), true, 0, null);
        Robolectric.buildActivity(MultipleImageViewPagerActivity.class, shadowOf(host).getNextStartedActivity()).setup();

        File got = new File(PathConstant.IMAGEPATH, "shelf.jpg");
        SignedIn.waitFor(() -> got.length() > 0);
        assertEquals("shelf photo", new String(Files.readAllBytes(got.toPath())));
        server.stop(0);
    }
    /** The viewer's download button on a photo kept in the image folder: the photo is saved into the album's folder. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theDownloadButtonSavesThePhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        PathConstant.init(app);
        File shot = new File(PathConstant.IMAGEPATH, "counter.jpg");
        shot.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", shot);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageUri photo = new ImageUri();
        photo.fileName = "counter.jpg";
        QuaroraPhotoService.showMultipleImage(host, Collections.singletonList(photo), true, 0, null);
        Activity viewer = Robolectric.buildActivity(MultipleImageViewPagerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        com.ixrenix.smartsfa.Finger.tap(viewer.findViewById(com.ixrenix.apaas.widget.R.id.iv_download));
        SignedIn.waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("保存成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        File[] saved = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), "quarora").listFiles();
        assertEquals(1, saved.length);
    }
}
