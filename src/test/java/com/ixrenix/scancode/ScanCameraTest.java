package com.ixrenix.scancode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.extra.ScanCaptureResultDelegate;
import com.google.zxing.extra.ScannerCaptureActivity;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A page's scan button opens the scanner; the camera sees a QR code and the page gets its text, then the scanner closes; in either scanner, where the album is allowed, a code in a picked photo reaches the caller; the plain scanner's torch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScanCameraTest {
    @Test
    public void codeSeenByTheCameraReachesThePage() throws Exception {
        List<String> scanned = new ArrayList<>();
        ScannerCaptureActivity scanner = plainScanner("0", scanned);

        // one preview frame (NV21) of the camera's size showing the code
        Point size = scanner.getCameraManager().getCameraConfigurationManager().getCameraResolution();
        BitMatrix code = new QRCodeWriter().encode("SKU-20260001", BarcodeFormat.QR_CODE, size.y / 2, size.y / 2);
        byte[] frame = new byte[size.x * size.y * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        Arrays.fill(frame, size.x * size.y, frame.length, (byte) 0x80);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) frame[(y + size.y / 4) * size.x + x + (size.x - code.getWidth()) / 2] = 0;
            }
        }
        shadowOf(scanner.getCameraManager().getOpenCamera().getCamera()).invokePreviewCallback(frame);
        for (int i = 0; i < 50 && scanned.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(List.of("SKU-20260001"), scanned);
        assertTrue(scanner.isFinishing());
    }

    /** In the scanner that allows the album, a photo of a code is picked from the album: the caller gets its text, and the scanner closes. */
    @Test
    @Config(shadows = PixelDecoder.class)
    public void codeInAnAlbumPhotoReachesTheCaller() throws Exception {
        com.ixrenix.smartsfa.SignedIn.camera();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> scanned = new ArrayList<>();
        ScanCode.open(page, "1", "0", new ScanCaptureResultDelegate() {
            @Override public List<String> handleScanResult(String result) { scanned.add(result); return new ArrayList<>(); }
            @Override public boolean isContinueScan() { return false; }
            @Override public void onScanComplete() { }
        });
        com.google.zxing.extra.HwScannerCaptureActivity scanner = Robolectric.buildActivity(com.google.zxing.extra.HwScannerCaptureActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        pickCode(scanner, "SKU-20260002");
        assertEquals(List.of("SKU-20260002"), scanned);
        assertTrue(scanner.isFinishing());
    }

    /** The plain camera scanner, where the page allows the album: a code in a picked photo reaches the caller, and the scanner closes. */
    @Test
    @Config(shadows = PixelDecoder.class)
    public void codeInAnAlbumPhotoReachesThePlainScannersCaller() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> scanned = new ArrayList<>();
        ScannerCaptureActivity scanner = plainScanner("0", scanned);
        pickCode(scanner, "SKU-20260003");
        assertEquals(List.of("SKU-20260003"), scanned);
        assertTrue(scanner.isFinishing());
    }

    /** The plain scanner's light button switches the camera's torch on, and then offers to switch it off. */
    @Test
    public void torchSwitchedOnInThePlainScanner() throws Exception {
        ScannerCaptureActivity scanner = plainScanner("1", new ArrayList<>());
        Camera camera = scanner.getCameraManager().getOpenCamera().getCamera();
        Camera.Parameters flash = camera.getParameters();
        ((ShadowCamera.ShadowParameters) org.robolectric.shadow.api.Shadow.extract(flash)).setSupportedFlashModes("off", "auto", "torch"); // the camera has a flash
        camera.setParameters(flash);
        android.widget.TextView light = scanner.findViewById(R.id.flash_light_btn);
        light.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals("轻触灭灯", light.getText().toString());
        scanner.onBackPressed(); // the scan session ends as the scanner's exit ends it
    }

    /** A page opening the plain camera scanner (album allowed where scanType is "0") on a phone with a back camera, its surface ready; each code goes to scanned. */
    private static ScannerCaptureActivity plainScanner(String scanType, List<String> scanned) {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Activity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ScanCode.openOrigin(page, scanType, new ScanCaptureResultDelegate() {
            @Override public List<String> handleScanResult(String result) { scanned.add(result); return new ArrayList<>(); }
            @Override public boolean isContinueScan() { return false; }
            @Override public void onScanComplete() { }
        });
        ScannerCaptureActivity scanner = Robolectric.buildActivity(ScannerCaptureActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder());
        return scanner;
    }

    /** The scanner's album button tapped and a photo of a code of text picked. */
    private static void pickCode(Activity scanner, String text) throws Exception {
        scanner.findViewById(R.id.btn_album).performClick();
        android.content.Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        java.io.File photo = new java.io.File(scanner.getCacheDir(), "code.png"); // the photo the user picks
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) for (int x = 0; x < 200; x++) image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
        javax.imageio.ImageIO.write(image, "png", photo);
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(photo)));
    }

    /** The media store's picture decoder keeping the picture's pixels (legacy graphics' image decoder gives a blank picture of its size). */
    @org.robolectric.annotation.Implements(android.provider.MediaStore.Images.Media.class)
    public static class PixelDecoder {
        @org.robolectric.annotation.Implementation
        protected static android.graphics.Bitmap getBitmap(android.content.ContentResolver cr, android.net.Uri url) throws java.io.IOException {
            try (java.io.InputStream in = cr.openInputStream(url)) { return android.graphics.BitmapFactory.decodeStream(in); }
        }
    }
}
