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

/** The print action in image mode (page widgets11_print): the page's picture goes to a paired CPCL label printer (START) as a CPCL label with its EG bitmap. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LabelPrintTest {
    @Test
    public void thePagePictureIsPrintedAsACpclLabel() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(printer).setName("START");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(java.util.Set.of(printer));
        FormPageActivity2 page = served.openPage("widgets11_print").get();
        assertTrue(SignedIn.waitFor(page, "Print label"));
        SignedIn.click(page, "Print label");
        PrintDialogActivity dialog = Robolectric.buildActivity(PrintDialogActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        SignedIn.waitFor(() -> ((android.widget.ImageView) dialog.findViewById(R.id.print_dialog_image)).getDrawable()); // the preview drawn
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
        served.server.stop(0);
    }
}
