package com.ixrenix.apaas.vm.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.vm.R;
import com.ixrenix.apaas.vm.scene.receipt.ReceiptActivity;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The receipt's payment QR code for another channel (page vm_receipt): the user picks Alipay from the channel list and a receipt for that channel is opened on the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReceiptChannelTest {
    @Test
    public void aPickedChannelGetsItsOwnQrCode() throws Exception {
        SignedIn served = SignedIn.withBasicData();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        FormPageActivity2 page = served.openPage("vm_receipt").get();
        assertTrue(SignedIn.waitFor(page, "Take the payment"));
        SignedIn.click(page, "Take the payment");
        ReceiptActivity receipt = Robolectric.buildActivity(ReceiptActivity.class, SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().visible().get();
        SignedIn.<View>waitFor(() -> receipt.findViewById(R.id.layout_change_qrcode)).performClick(); // the toolbar's QR-code switch
        assertTrue(SignedIn.waitFor(receipt, "二维码生成失败")); // WeChat's code shown, its polled status: not paid
        receipt.findViewById(R.id.rl_moreChannel).performClick();
        assertTrue(SignedIn.texts(receipt).toString(), SignedIn.waitFor(receipt, "支付宝")); // the channel list: WeChat and Alipay
        SignedIn.click(receipt, "支付宝");
        assertEquals("支付宝", ((TextView) receipt.findViewById(R.id.tv_select_channel)).getText().toString());
        SignedIn.waitFor(() -> served.post("/api/teapi/dy-biz/M_VM13_RECEIPTS/L_VM13_RECEIPTS_LIST", "{\"vm_receipt\":{}}").toString().contains("\"receipt_channel\":\"alipay\""));
    }
}
