package com.ixrenix.quarora.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.extra.ScannerCaptureActivity;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.quarora.NativeRegister;
import com.ixrenix.quarora.form.view.ContinueScanView;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

/** The continuous scan control: the camera reads two codes in one session, both show as chips and are saved comma-separated. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContinueScanTest {
    @Test
    public void twoScansAreKeptAndSaved() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        FormPageActivity2 page = served.openPage("scan_batch").get();
        SignedIn.waitFor(page, "连续扫码");
        ImageView scan = page.findViewById(R.id.continuescan_icon); // the scan button as a user finds it: an image of some size
        assertTrue(scan.isShown() && scan.getWidth() > 0 && scan.getDrawable().getIntrinsicWidth() > 0);
        scan.performClick();
        ScannerCaptureActivity scanner = Robolectric.buildActivity(ScannerCaptureActivity.class,
                SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(com.ixrenix.apaas.widget.R.id.preview_view)).getHolder());
        for (String sku : new String[]{"SKU-1001", "SKU-1002"}) {
            Point size = scanner.getCameraManager().getCameraConfigurationManager().getCameraResolution();
            BitMatrix code = new QRCodeWriter().encode(sku, BarcodeFormat.QR_CODE, size.y / 2, size.y / 2);
            byte[] frame = new byte[size.x * size.y * 3 / 2]; // one NV21 preview frame showing the code
            Arrays.fill(frame, (byte) 0xFF);
            Arrays.fill(frame, size.x * size.y, frame.length, (byte) 0x80);
            for (int y = 0; y < code.getHeight(); y++)
                for (int x = 0; x < code.getWidth(); x++)
                    if (code.get(x, y)) frame[(y + size.y / 4) * size.x + x + (size.x - code.getWidth()) / 2] = 0;
            shadowOf(scanner.getCameraManager().getOpenCamera().getCamera()).invokePreviewCallback(frame);
            assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, sku));
        }
        SignedIn.click(page, "保存");
        SignedIn.waitFor(() -> served.post("/api/teapi/dy-biz/M_SCANBATCH/L_SCANBATCH_LIST", "{\"kx_scanbatch\":{}}").toString().contains("SKU-1001,SKU-1002"));
        served.server.stop(0);
    }

    /** A saved value loaded into the control in continuous mode reads back whole. */
    @Test
    public void loadedValueReadsBackWhole() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VMService.INSTANCE.startup();
        NativeRegister.register();
        SimpleValueProtocol vm = (SimpleValueProtocol) ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(
                JsonParser.parseString("{\"type\":\"continuescan\",\"code\":\"cs\",\"title\":\"连续扫码\"}").getAsJsonObject(), null));
        vm.updateValue("SKU-1001,SKU-1002", null);
        assertEquals("SKU-1001,SKU-1002", vm.fetchValue(null));
    }

    /** The view inflated from a layout (no observer given), validated once and then failed, shows the failure's message. */
    @Test
    public void inflatedViewShowsItsValidationError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContinueScanView view = new ContinueScanView(activity, (AttributeSet) null);
        view.refreshViewAfterValidate(true, "");
        view.refreshViewAfterValidate(false, "请扫码");
        assertTrue(Screens.texts(view).toString(), Screens.texts(view).contains("请扫码"));
    }
}
