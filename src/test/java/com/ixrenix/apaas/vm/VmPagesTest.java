package com.ixrenix.apaas.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.extra.HwScannerCaptureActivity;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView;
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.vm.scene.flowPage.FormFlowPageActivity2;
import com.ixrenix.apaas.vm.scene.print.PrintDialogActivity;
import com.ixrenix.apaas.vm.scene.receipt.ReceiptActivity;
import com.ixrenix.apaas.vm.scene.share.ShareDialogActivity;
import com.ixrenix.apaas.vm.R;
import com.ixrenix.apaas.widget.table.view.XWTableView;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

/** The page types and actions that VMService registers, on pages the stand-in backend serves. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VmPagesTest {
    @Test
    public void reportPageLoadsItsFragmentFilterAndData() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("vm_report").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "2026-11"));
        assertTrue(SignedIn.texts(page).toString(), SignedIn.texts(page).containsAll(java.util.List.of("North", "Sales by month", "Month", "Amount", "1200", "2026-12", "860")));
        // the grid takes the rest of the page and shows its rows under its heads
        View grid = Screens.find(page.getWindow().getDecorView(), XWTableView.class);
        View body = Screens.find(page.getWindow().getDecorView(), FormDynamicView.class);
        int[] gridAt = new int[2], bodyAt = new int[2];
        grid.getLocationInWindow(gridAt);
        body.getLocationInWindow(bodyAt);
        assertEquals(bodyAt[1] + body.getHeight(), gridAt[1] + grid.getHeight()); // down to the page's bottom, not past it
        View head = SignedIn.find(grid, "Month"), row = SignedIn.find(grid, "2026-11");
        int[] headAt = new int[2], rowAt = new int[2];
        head.getLocationInWindow(headAt);
        row.getLocationInWindow(rowAt);
        assertTrue(head.getWidth() + " " + headAt[1] + " " + rowAt[1], head.getWidth() > 0 && headAt[1] < rowAt[1]); // the column's head drawn above its rows
    }

    @Test
    public void reportRowCellsTakeTheRowsHeight() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("vm_report").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "2026-11"));
        View cell = (View) SignedIn.find(page.getWindow().getDecorView(), "2026-11").getParent();
        com.ixrenix.apaas.widget.table.view.XWTableRowLayout row = (com.ixrenix.apaas.widget.table.view.XWTableRowLayout) cell.getParent();
        assertTrue(row.getHeight() + " " + cell.getHeight(), row.getHeight() > 0 && row.getHeight() == cell.getHeight()); // each cell exactly the row's common height
    }

    @Test
    public void flowPageShowsItsStepsAsTabs() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        served.openPage("vm_flow_shelf").pause();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FormPageActivityEntry.INSTANCE.start(home, "vm_flow");
        FormFlowPageActivity2 flow = Robolectric.buildActivity(FormFlowPageActivity2.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
        boolean shown = SignedIn.waitFor(flow, "Count the shelf");
        assertTrue(flow.isFinishing() + " " + SignedIn.texts(flow) + flow.getSupportFragmentManager().getFragments(), shown);
        assertTrue(SignedIn.texts(flow).containsAll(java.util.List.of("Shelf", "Stock")));
    }

    @Test
    public void popSubviewOpensAndClosesTheNote() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("vm_popview").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Add a note"));
        SignedIn.click(page, "Add a note");
        Dialog pop = ShadowDialog.getLatestDialog();
        java.util.List<String> shown = Screens.texts(pop.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(java.util.List.of("Order note", "Write the note")));
        clickIn(pop.getWindow().getDecorView(), "Done");
        SignedIn.pump();
        assertFalse(pop.isShowing());
        SignedIn.click(page, "Add a note"); // opened again: its kept view moves to the new dialog
        SignedIn.pump();
        Dialog again = ShadowDialog.getLatestDialog();
        shown = Screens.texts(again.getWindow().getDecorView());
        assertTrue(shown.toString(), again != pop && again.isShowing() && shown.contains("Write the note") && !shown.toString().contains("执行失败"));
    }

    @Test
    public void aPageScriptPopsTheSubviewUp() throws Exception {
        SignedIn served = SignedIn.withBasicData();
        FormPageActivity2 page = served.openPage("vm11_popview_script").get();
        assertTrue(SignedIn.waitFor(page, "Show the tips"));
        SignedIn.click(page, "Show the tips");
        SignedIn.pump();
        java.util.List<String> shown = Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(java.util.List.of("Visit tips", "Check the shelf first")));
    }

    @Test
    public void printSendsThePageAsEscPosTextToThePairedPrinter() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("GP_58MBIII");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(java.util.Set.of(printer));
        FormPageActivity2 page = served.openPage("vm_print").get();
        assertTrue(SignedIn.waitFor(page, "Print"));
        SignedIn.click(page, "Print");
        PrintDialogActivity dialog = Robolectric.buildActivity(PrintDialogActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        dialog.findViewById(R.id.print_dialog_print).performClick();
        SignedIn.waitFor(() -> dialog.findViewById(R.id.print_dialog_preview).getVisibility() == View.GONE);
        java.lang.reflect.Field socket = PrintDialogActivity.class.getDeclaredField("bluetoothSocket");
        socket.setAccessible(true);
        java.io.InputStream sent = shadowOf((BluetoothSocket) socket.get(dialog)).getOutputStreamSink();
        String bytes = new String(sent.readNBytes(sent.available()), "GBK");
        assertTrue(bytes, bytes.startsWith("\u001b@") && bytes.contains("SO-1001"));
    }

    @Test
    public void shareCopiesTheTextAndRunsTheFollowUp() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("vm_share").get();
        assertTrue(SignedIn.waitFor(page, "Share"));
        SignedIn.click(page, "Share");
        ShareDialogActivity share = Robolectric.buildActivity(ShareDialogActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        SignedIn.pump();
        View copy = share.findViewById(R.id.share_copy);
        assertTrue(copy.isShown() && copy.getHeight() > 0 && Screens.texts(copy).contains("复制"));
        copy.performClick();
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(String.valueOf(clip.getPrimaryClip().getItemAt(0).getText()).equals("Store 12 visited, shelf OK"));
        assertTrue(SignedIn.waitFor(page, "Summary shared"));
    }

    @Test
    public void shareSavesThePagesPictureToTheAlbum() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("vm11_share").get();
        assertTrue(SignedIn.waitFor(page, "Share the page"));
        SignedIn.click(page, "Share the page");
        ShareDialogActivity share = Robolectric.buildActivity(ShareDialogActivity.class, SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        org.robolectric.shadows.ShadowContentResolver media = shadowOf(share.getContentResolver()); // the device's album: the picture's entry and its bytes
        java.io.ByteArrayOutputStream album = new java.io.ByteArrayOutputStream();
        media.registerOutputStream(android.content.ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), album); // its first entry
        SignedIn.pump();
        View save = share.findViewById(R.id.share_album);
        assertTrue(save.isShown() && save.getHeight() > 0 && Screens.texts(save).contains("下载"));
        save.performClick();
        assertTrue(SignedIn.waitFor(page, "Page picture kept"));
        assertTrue(media.getInsertStatements().get(0).getContentValues().getAsString("_display_name").startsWith("quarora_share_"));
        assertTrue(album.size() > 0 && album.size() == new java.io.File(share.getIntent().getStringExtra("imagePath")).length());
    }

    @Test
    public void scanLooksTheCodeUpAndRunsTheHandler() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FormPageActivity2 page = served.openPage("vm_scan").get();
        assertTrue(SignedIn.waitFor(page, "Scan a product"));
        SignedIn.click(page, "Scan a product");
        HwScannerCaptureActivity scanner = Robolectric.buildActivity(HwScannerCaptureActivity.class, SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        ViewGroup rim = scanner.findViewById(com.ixrenix.apaas.widget.R.id.rim);
        java.lang.reflect.Field decoded = RemoteView.class.getDeclaredField("callback"); // where the scan kit hands the camera's decoded codes
        decoded.setAccessible(true);
        ((OnResultCallback) decoded.get(rim.getChildAt(rim.getChildCount() - 1))).onResult(new HmsScan[]{new HmsScan("6901234567890")});
        assertTrue(SignedIn.waitFor(page, "Product on the shelf"));
        assertTrue(scanner.isFinishing() && Screens.texts(scanner.getWindow().getDecorView()).contains("Green tea 500ml"));
    }

    @Test
    public void scanReadsAnNfcTagIntoThePage() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        SignedIn.camera();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        FormPageActivity2 page = served.openPage("vm11_nfc").get();
        assertTrue(SignedIn.waitFor(page, "Read a tag"));
        SignedIn.click(page, "Read a tag");
        org.robolectric.android.controller.ActivityController<HwScannerCaptureActivity> scanner = Robolectric.buildActivity(HwScannerCaptureActivity.class, SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup();
        android.nfc.Tag tag = android.nfc.Tag.createMockTag(new byte[]{4, (byte) 0xA1, 0x3C}, new int[0], new android.os.Bundle[0], 0);
        scanner.newIntent(new android.content.Intent(android.nfc.NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(android.nfc.NfcAdapter.EXTRA_TAG, tag)
                .putExtra(android.nfc.NfcAdapter.EXTRA_NDEF_MESSAGES, new android.os.Parcelable[]{new android.nfc.NdefMessage(android.nfc.NdefRecord.createTextRecord("en", "BIN-0042"))}));
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Read: {\"uid\":\"04 A1 3C\",\"ndef\":[\"BIN-0042\"]}"));
        SignedIn.waitFor(() -> scanner.get().isFinishing()); // after showing the read
    }

    @Test
    public void scanFindsTheShelfByItsBeacon() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        SignedIn.camera();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        FormPageActivity2 page = served.openPage("vm11_beacon").get();
        assertTrue(SignedIn.waitFor(page, "Find the shelf"));
        SignedIn.click(page, "Find the shelf");
        HwScannerCaptureActivity scanner = Robolectric.buildActivity(HwScannerCaptureActivity.class, SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        BluetoothDevice tag = bt.getRemoteDevice("AA:BB:CC:DD:EE:07");
        shadowOf(tag).setName("Shelf tag 7");
        for (android.bluetooth.le.ScanCallback heard : shadowOf(bt.getBluetoothLeScanner()).getScanCallbacks()) heard.onScanResult(1, new android.bluetooth.le.ScanResult(tag, null, -60, 0));
        assertTrue(SignedIn.texts(scanner).toString(), SignedIn.waitFor(scanner, "Aisle 3, tea shelf")); // the beacon matched on the server
        SignedIn.click(scanner, "Aisle 3, tea shelf");
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "BCN-7"));
        SignedIn.waitFor(() -> scanner.isFinishing());
    }

    @Test
    public void receiptScansThePayCodeAndShowsTheUnpaidFailure() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        FormPageActivity2 page = served.openPage("vm_receipt").get();
        assertTrue(SignedIn.waitFor(page, "Take the payment"));
        SignedIn.click(page, "Take the payment");
        ReceiptActivity receipt = Robolectric.buildActivity(ReceiptActivity.class, SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().visible().get();
        java.lang.reflect.Field cam = com.ixrenix.apaas.vm.scene.receipt.utils.zxing.QRCodeView.class.getDeclaredField("camera");
        cam.setAccessible(true);
        android.hardware.Camera camera = (android.hardware.Camera) cam.get(receipt.findViewById(R.id.zxingview));
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode("283456789012345678", BarcodeFormat.QR_CODE, size.height / 2, size.height / 2);
        byte[] frame = new byte[size.width * size.height * 3 / 2]; // the payer's pay code in one NV21 preview frame
        java.util.Arrays.fill(frame, (byte) 0xFF);
        java.util.Arrays.fill(frame, size.width * size.height, frame.length, (byte) 0x80);
        for (int y = 0; y < code.getHeight(); y++) for (int x = 0; x < code.getWidth(); x++) if (code.get(x, y)) frame[(y + size.height / 4) * size.width + x + size.width / 4] = 0;
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(SignedIn.texts(receipt).toString(), SignedIn.waitFor(receipt, "Not paid"));
        assertTrue(SignedIn.texts(receipt).containsAll(java.util.List.of("36.50", "Store 12")));
        receipt.findViewById(R.id.btn_handle_exception).performClick();
        assertTrue(SignedIn.waitFor(page, "Payment not received"));
        assertTrue(receipt.isFinishing());
    }

    @Test
    public void receiptShowsTheChannelsQrCodeThenTheUnpaidFailure() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        FormPageActivity2 page = served.openPage("vm_receipt").get();
        assertTrue(SignedIn.waitFor(page, "Take the payment"));
        SignedIn.click(page, "Take the payment");
        ReceiptActivity receipt = Robolectric.buildActivity(ReceiptActivity.class, SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().visible().get();
        SignedIn.<View>waitFor(() -> receipt.findViewById(R.id.layout_change_qrcode)).performClick(); // the toolbar's QR-code switch
        assertTrue(SignedIn.texts(receipt).toString(), SignedIn.waitFor(receipt, "二维码生成失败")); // the polled status: not paid
        android.graphics.Bitmap qr = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) receipt.findViewById(R.id.img_qrcode)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String url = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px))), java.util.Map.of(com.google.zxing.DecodeHintType.PURE_BARCODE, true)).getText(); // the generated image itself: its 1-module margin is too thin for the finder-pattern search now and then
        assertTrue(url, url.startsWith(served.base + "/pay/"));
        receipt.findViewById(R.id.btn_handle_exception).performClick();
        assertTrue(SignedIn.waitFor(page, "Payment not received"));
    }

    @Test
    public void tableShowsTheRequestedRowsUnderItsHeader() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("vm_table").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Hill Market"));
        assertTrue(SignedIn.texts(page).toString(), SignedIn.texts(page).containsAll(java.util.List.of("Customer", "Grade", "Harbor Foods", "A", "B", "2")));
    }

    private static boolean clickIn(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            while (!v.hasOnClickListeners()) v = (View) v.getParent();
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) if (clickIn(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
