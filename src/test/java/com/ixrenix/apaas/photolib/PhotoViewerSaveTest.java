package com.ixrenix.apaas.photolib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.display.ImageViewPagerActivity;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.widget.service.ImagerMerchantModule;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import uk.co.senab.photoview.PhotoView;

/** The photo viewer: a long press on the photo shown, confirmed, saves it into the phone's picture album; a photo kept only in object storage is downloaded and shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoViewerSaveTest {
    @Test
    public void aLongPressSavesThePhotoToTheAlbum() throws Exception {
        SignedIn.camera();
        new ImagerMerchantModule().onUserLogIn("u1"); // as login installs the image loader
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File shot = new File(host.getCacheDir(), "shelf.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        ImageUri photo = new ImageUri();
        photo.fileName = "shelf.jpg";
        photo.albumlocalPath = shot.getPath();
        QuaroraPhotoService.show(host, List.of(photo), true, 0, null);

        PhotoView image = shown(host);
        long t = SystemClock.uptimeMillis(); // a finger held on the photo
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        File saved = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), PathConstant.Root), "shelf.jpg");
        assertTrue(saved.getPath(), SignedIn.waitFor(() -> saved.length() > 0));
    }

    @Test
    public void aStoredPhotoIsDownloadedAndShown() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        SignedIn.camera();
        new ImagerMerchantModule().onUserLogIn("u1");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance(); // the phone online
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File shot = new File(host.getCacheDir(), "front_v13.jpg"); // the photo the app stored on 2025-12-17, no longer on the phone
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        OSSStorageService.Companion.uploadFile("storage", "1765929600000", shot.getPath());
        shot.delete();
        ImageUri photo = new ImageUri();
        photo.fileName = "front_v13.jpg";
        photo.createtime = "1765929600000";
        photo.stroges = "storage";
        QuaroraPhotoService.show(host, List.of(photo), true, 0, null);
        shown(host);
        session.server.stop(0);
    }

    /** The viewer that the host opened, once its photo shows. */
    private static PhotoView shown(Activity host) throws Exception {
        Activity viewer = Robolectric.buildActivity(ImageViewPagerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        return SignedIn.waitFor(() -> {
            PhotoView v = Screens.find(viewer.getWindow().getDecorView(), PhotoView.class);
            return v != null && v.getDrawable() instanceof BitmapDrawable ? v : null;
        });
    }
}
