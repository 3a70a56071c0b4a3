package com.ixrenix.apaas.vm.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.widget.TextView;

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

/** The receipt's pay-code scanner (page vm_receipt): its light button turns the camera's torch on and, tapped again, off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReceiptFlashlightTest {
    @Test
    public void theLightButtonSwitchesTheTorch() throws Exception {
        SignedIn served = SignedIn.withBasicData();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        FormPageActivity2 page = served.openPage("vm_receipt").get();
        assertTrue(SignedIn.waitFor(page, "Take the payment"));
        SignedIn.click(page, "Take the payment");
        ReceiptActivity receipt = Robolectric.buildActivity(ReceiptActivity.class, SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().visible().get();
        Field cam = QRCodeView.class.getDeclaredField("camera");
        cam.setAccessible(true);
        Camera camera = SignedIn.waitFor(() -> { try { return (Camera) cam.get(receipt.findViewById(R.id.zxingview)); } catch (IllegalAccessException e) { return null; } });
        TextView light = receipt.findViewById(R.id.flashLightTv);
        light.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(receipt.getString(R.string.close_flash), light.getText().toString());
        light.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals(receipt.getString(R.string.open_flash), light.getText().toString());
    }
}
