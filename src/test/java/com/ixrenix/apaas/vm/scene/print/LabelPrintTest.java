package com.ixrenix.apaas.vm.scene.print;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.view.View;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.vm.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** The print action to a paired CPCL label printer (START): the page's own picture (page widgets11_print) and another page rendered (vm11_print), each sent as a CPCL label with its EG bitmap, the dialog then telling that the print is complete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LabelPrintTest {
    private SignedIn served;

    /** Alice signed in beside a paired CPCL printer, the page opened and its print button tapped: the print dialog. */
    private PrintDialogActivity printDialog(String pagecode, String button) throws Exception {
        served = new SignedIn();
        served.loadBasicData();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(printer).setName("START"); // a CPCL printer model
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(java.util.Set.of(printer));
        FormPageActivity2 page = served.openPage(pagecode).get();
        assertTrue(SignedIn.waitFor(page, button));
        SignedIn.click(page, button);
        return Robolectric.buildActivity(PrintDialogActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    @Test
    public void thePagePictureIsPrintedAsACpclLabel() throws Exception {
        PrintDialogActivity dialog = printDialog("widgets11_print", "Print label");
        SignedIn.waitFor(() -> ((android.widget.ImageView) dialog.findViewById(R.id.print_dialog_image)).getDrawable()); // the preview drawn
        assertTrue(SignedIn.texts(dialog).toString(), SignedIn.texts(dialog).contains("打印")); // the print button's word
        dialog.findViewById(R.id.print_dialog_print).performClick();
        SignedIn.pump();
        java.lang.reflect.Field socket = PrintDialogActivity.class.getDeclaredField("bluetoothSocket");
        socket.setAccessible(true);
        java.io.InputStream sent = shadowOf((BluetoothSocket) socket.get(dialog)).getOutputStreamSink();
        SignedIn.waitFor(() -> { try { return sent.available() > 0; } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); } });
        java.io.ByteArrayOutputStream got = new java.io.ByteArrayOutputStream(); // the printer takes the job as it comes
        for (byte[] b = new byte[4096]; !got.toString("ISO-8859-1").endsWith("PRINT\r\n"); ) got.write(b, 0, sent.read(b));
        String bytes = got.toString("ISO-8859-1");
        assertTrue(bytes, bytes.startsWith("! 0 203 203 ") && bytes.contains("EG 72 ") && bytes.endsWith("FORM\r\nPRINT\r\n"));
        SignedIn.waitFor(() -> dialog.findViewById(R.id.print_dialog_preview).getVisibility() == View.GONE);
        assertTrue(SignedIn.texts(dialog).toString(), SignedIn.texts(dialog).contains("打印完成") && !SignedIn.texts(dialog).contains("正在打印…")); // the label went out
        served.server.stop(0);
    }

    @Test
    public void anotherPageIsRenderedAsACpclLabel() throws Exception {
        PrintDialogActivity dialog = printDialog("vm11_print", "Print the label");
        dialog.findViewById(R.id.print_dialog_print).performClick();
        java.lang.reflect.Field socket = PrintDialogActivity.class.getDeclaredField("bluetoothSocket");
        socket.setAccessible(true);
        java.io.InputStream sent = shadowOf((BluetoothSocket) SignedIn.waitFor(() -> { try { return socket.get(dialog); } catch (IllegalAccessException e) { throw new AssertionError(e); } })).getOutputStreamSink();
        java.io.ByteArrayOutputStream got = new java.io.ByteArrayOutputStream(); // the printer reads as the app writes: the image is more than the link holds at once
        Thread printerSide = new Thread(() -> { byte[] b = new byte[4096]; try { for (int n; !got.toString().endsWith("\r\nFORM\r\nPRINT\r\n") && (n = sent.read(b)) > 0; ) got.write(b, 0, n); } catch (java.io.IOException e) { } });
        printerSide.setDaemon(true);
        printerSide.start();
        printerSide.join(20000);
        String bytes = got.toString("GBK");
        assertTrue(bytes.substring(0, Math.min(40, bytes.length())), bytes.startsWith("! 0 203 203 ") && bytes.contains("\r\nEG 72 ") && bytes.endsWith("\r\nFORM\r\nPRINT\r\n")); // CPCL: the label page's image, 72 bytes (575 dots) a row
        assertTrue(SignedIn.waitFor(() -> dialog.findViewById(R.id.print_dialog_preview).getVisibility() == View.GONE));
    }
}
