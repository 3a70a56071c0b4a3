package com.ixrenix.quarora.apaas.ui;

import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.quarora.apaas.ui.activity.ConfirmLoginActivity;
import com.ixrenix.quarora.apaas.ui.activity.ScanLoginActivity;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

/** The QR-code login: where the tenant offers it, the drawer opens the scanner; the camera sees a web login page's code, the user confirms, and the page is signed in as her. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScanLoginTest {
    @Test
    public void webPageCodeScannedAndConfirmed() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        LastLoginEntHistory ent = UserInfoDB.getLastLoginEntInfo();
        ent.setSupportqrcodelogin("1"); // as the login keeps the tenant settings' enableqrcode
        UserInfoDB.saveLastLoginEntInfo(ent);
        String code = newCode(session);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, back);

        ViewPagerIndicatorActivity home = Robolectric.buildActivity(ViewPagerIndicatorActivity.class).setup().get();
        home.getNavigationBody().performItemClick(null, 4, 4);
        ScanLoginActivity scan = Robolectric.buildActivity(ScanLoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.preview_view)).getHolder());
        java.lang.reflect.Field f = ScanLoginActivity.class.getDeclaredField("cameraManager");
        f.setAccessible(true);
        CameraManager camera = (CameraManager) f.get(scan);
        // one preview frame (NV21, the camera's size) holding the code as the scanner turns it upright
        Point size = camera.getCameraConfigurationManager().getCameraResolution();
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.y / 2, size.y / 2);
        while (!readable(qr, size, code)) { // zxing's reader misses a few codes (about 6 in 1000) in such a frame: the web page's refresh shows a new one
            code = newCode(session);
            qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.y / 2, size.y / 2);
        }
        byte[] frame = new byte[size.x * size.y * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) frame[(size.y - 1 - (x + 10)) * size.x + y + 10] = 0;
            }
        }
        shadowOf(camera.getOpenCamera().getCamera()).invokePreviewCallback(frame);
        waitFor(scan::isFinishing);

        ConfirmLoginActivity confirm = Robolectric.buildActivity(ConfirmLoginActivity.class, shadowOf(scan).getNextStartedActivity()).setup().get();
        confirm.findViewById(R.id.scan_confirm_login).performClick();
        waitFor(confirm::isFinishing);
        String web = session.post("/api/teapi/auth/qrcodelogin/state", "{\"qrcode\":\"" + code.substring(6) + "\"}").getAsJsonObject("resp_data").get("token").getAsString();
        assertFalse(web.isEmpty());
        session.token = web; // the web page signed in as alice
        assertEquals("9100001", session.post("/api/teapi/rolepermission/account/getaccountinfo", "{\"positionid\":\"P100001\"}").getAsJsonObject("resp_data").get("accountcode").getAsString());
        session.server.stop(0);
    }

    /** A new login code, as the web login page shows one. */
    private static String newCode(SignedIn session) throws Exception {
        return session.post("/api/teapi/auth/qrcodelogin/new", "{}").getAsJsonObject("resp_data").get("qrcode").getAsString();
    }

    /** Whether zxing's reader, as the scanner calls it, finds the code in the upright frame that the scanner makes of the camera's. */
    private static boolean readable(BitMatrix qr, Point size, String code) {
        int[] upright = new int[size.x * size.y];
        Arrays.fill(upright, 0xFFFFFFFF);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) upright[(y + 10) * size.y + x + 10] = 0xFF000000;
            }
        }
        try {
            return code.equals(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(size.y, size.x, upright)))).getText());
        } catch (NotFoundException e) {
            return false;
        }
    }
}
