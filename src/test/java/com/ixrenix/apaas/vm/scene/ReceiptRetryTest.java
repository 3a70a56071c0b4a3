package com.ixrenix.apaas.vm.scene;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.vm.R;
import com.ixrenix.apaas.vm.scene.receipt.ReceiptActivity;
import com.ixrenix.apaas.vm.scene.receipt.utils.zxing.QRCodeView;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The receipt retried after the unpaid status (page vm_receipt): a pay code scanned again is sent as a retry and polled to the failure screen again; the QR page's Retry shows the new receipt's code and polls it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReceiptRetryTest {
    @Test
    public void aRetriedPayCodeIsSentAsARetryAndPolledAgain() throws Exception {
        SignedIn served = SignedIn.withBasicData();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        FormPageActivity2 page = served.openPage("vm_receipt").get();
        assertTrue(SignedIn.waitFor(page, "Take the payment"));
        SignedIn.click(page, "Take the payment");
        ReceiptActivity receipt = Robolectric.buildActivity(ReceiptActivity.class, SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().visible().get();
        scan(receipt, "283456789012345670");
        assertTrue(SignedIn.texts(receipt).toString(), SignedIn.waitFor(receipt, "Not paid"));
        receipt.findViewById(R.id.btn_retry).performClick();
        SignedIn.waitFor(() -> receipt.findViewById(R.id.zxingview));
        scan(receipt, "283456789012345671");
        SignedIn.waitFor(() -> served.post("/api/teapi/dy-biz/M_VM13B_RECEIPTS/L_VM13B_RECEIPTS_LIST", "{\"vm_receipt\":{}}").toString().contains("\"receipt_paycode\":\"283456789012345671\",\"receipt_retry\":\"1\""));
        SignedIn.waitFor(() -> receipt.findViewById(R.id.btn_handle_exception)); // the failure screen again, once the retried receipt's status came
        assertTrue(SignedIn.texts(receipt).toString(), SignedIn.waitFor(receipt, "Not paid"));
    }

    @Test
    public void aRetriedQrCodeIsShownAndPolledAgain() throws Exception {
        SignedIn served = SignedIn.withBasicData();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        FormPageActivity2 page = served.openPage("vm_receipt").get();
        assertTrue(SignedIn.waitFor(page, "Take the payment"));
        SignedIn.click(page, "Take the payment");
        ReceiptActivity receipt = Robolectric.buildActivity(ReceiptActivity.class, SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().visible().get();
        SignedIn.<View>waitFor(() -> receipt.findViewById(R.id.layout_change_qrcode)).performClick(); // the toolbar's QR-code switch
        assertTrue(SignedIn.texts(receipt).toString(), SignedIn.waitFor(receipt, "二维码生成失败")); // the polled status: not paid
        receipt.findViewById(R.id.btn_retry).performClick();
        String again = SignedIn.waitFor(() -> shownCode(receipt));
        assertTrue(again, again.startsWith(served.base + "/pay/")); // the retried receipt's own code
        assertTrue(SignedIn.texts(receipt).toString(), SignedIn.waitFor(receipt, "二维码生成失败")); // and its status polled
    }

    private static String shownCode(ReceiptActivity receipt) {
        ImageView img = receipt.findViewById(R.id.img_qrcode);
        if (img.getVisibility() != View.VISIBLE || !(img.getDrawable() instanceof BitmapDrawable)) return null;
        Bitmap qr = ((BitmapDrawable) img.getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        } catch (Exception e) {
            return null;
        }
    }

    /** The payer's pay code in one NV21 preview frame of the scanner's camera. */
    private static void scan(ReceiptActivity receipt, String paycode) throws Exception {
        Field cam = QRCodeView.class.getDeclaredField("camera");
        cam.setAccessible(true);
        Camera camera = SignedIn.waitFor(() -> { try { return (Camera) cam.get(receipt.findViewById(R.id.zxingview)); } catch (IllegalAccessException e) { return null; } });
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(paycode, BarcodeFormat.QR_CODE, size.height / 2, size.height / 2);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 0x80);
        for (int y = 0; y < code.getHeight(); y++) for (int x = 0; x < code.getWidth(); x++) if (code.get(x, y)) frame[(y + size.height / 4) * size.width + x + size.width / 4] = 0;
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
