package com.ixrenix.quarora.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.extra.ScannerCaptureActivity;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.quarora.NativeRegister;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;
import com.ixrenix.quarora.webview.activity.WebViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

/** The scanner control of a served page: the camera reads a QR code holding an address, the control shows it and opens it in the web viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScannerControlTest {
    @Test
    public void scannedAddressIsFetched() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, back);
        FormPageActivity2 page = served.openPage("scanner").get();
        SignedIn.waitFor(page, "扫码");
        android.view.View field = page.findViewById(R.id.scanner_content_layout);
        while (!field.hasOnClickListeners()) field = (android.view.View) field.getParent();
        field.performClick();
        ScannerCaptureActivity scanner = Robolectric.buildActivity(ScannerCaptureActivity.class,
                SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(com.ixrenix.apaas.widget.R.id.preview_view)).getHolder());
        Point size = scanner.getCameraManager().getCameraConfigurationManager().getCameraResolution();
        BitMatrix code = new QRCodeWriter().encode("https://shop.example/p/20260001", BarcodeFormat.QR_CODE, size.y / 2, size.y / 2);
        byte[] frame = new byte[size.x * size.y * 3 / 2]; // one NV21 preview frame showing the code
        Arrays.fill(frame, (byte) 0xFF);
        Arrays.fill(frame, size.x * size.y, frame.length, (byte) 0x80);
        for (int y = 0; y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                if (code.get(x, y)) frame[(y + size.y / 4) * size.x + x + (size.x - code.getWidth()) / 2] = 0;
        shadowOf(scanner.getCameraManager().getOpenCamera().getCamera()).invokePreviewCallback(frame);
        Intent opened = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
        assertEquals(WebViewerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://shop.example/p/20260001", opened.getBundleExtra("params").getString("value"));
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "https://shop.example/p/20260001"));
        served.server.stop(0);
    }

    /** A page script makes a field read-only after a code was scanned: the code stays in sight. */
    @Test
    public void scannedCodeShownWhenMadeReadonly() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VMService.INSTANCE.startup();
        NativeRegister.register();
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(JsonParser.parseString(
                "{\"type\":\"scanner\",\"code\":\"sc\",\"title\":\"扫码\"}").getAsJsonObject(), null));
        android.view.View field = vm.getView(RuntimeEnvironment.getApplication());
        ((SimpleValueProtocol) vm).updateValue("SKU-1001", null);
        vm.setReadonly(true);
        TextView shown = field.findViewById(R.id.tv_scanner_hint);
        assertTrue(shown.getVisibility() == android.view.View.VISIBLE && shown.getText().toString().equals("SKU-1001"));
    }
}
