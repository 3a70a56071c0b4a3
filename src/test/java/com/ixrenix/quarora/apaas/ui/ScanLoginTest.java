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
import com.google.zxing.camera.CameraManager;
import com.google.zxing.common.BitMatrix;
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
        String code = session.post("/api/teapi/auth/qrcodelogin/new", "{}").getAsJsonObject("resp_data").get("qrcode").getAsString();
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
}
