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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

/** The page's picture printed on a paired 58 mm ESC/POS receipt printer (page vm13b_ticket, print mode image): the printer gets the picture as ESC * 24-dot bit-image bands, 383 dots wide. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EscPosPicturePrintTest {
    @Test
    public void thePagePictureIsPrintedAsEscPosBitImageBands() throws Exception {
        SignedIn served = SignedIn.withBasicData();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:77");
        shadowOf(printer).setName("GP_58MBIII"); // an ESC/POS printer model
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(java.util.Set.of(printer));
        FormPageActivity2 page = served.openPage("vm13b_ticket").get();
        assertTrue(SignedIn.waitFor(page, "Print ticket"));
        SignedIn.click(page, "Print ticket");
        PrintDialogActivity dialog = Robolectric.buildActivity(PrintDialogActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        SignedIn.waitFor(() -> ((android.widget.ImageView) dialog.findViewById(R.id.print_dialog_image)).getDrawable()); // the preview drawn
        dialog.findViewById(R.id.print_dialog_print).performClick();
        Field socket = PrintDialogActivity.class.getDeclaredField("bluetoothSocket");
        socket.setAccessible(true);
        InputStream sent = shadowOf((BluetoothSocket) SignedIn.waitFor(() -> { try { return socket.get(dialog); } catch (IllegalAccessException e) { throw new AssertionError(e); } })).getOutputStreamSink();
        ByteArrayOutputStream got = new ByteArrayOutputStream(); // the printer reads as the app writes
        Thread printerSide = new Thread(() -> { byte[] b = new byte[4096]; try { for (int n; !got.toString("ISO-8859-1").endsWith("\n\u001b2") && (n = sent.read(b)) > 0; ) got.write(b, 0, n); } catch (java.io.IOException e) { } });
        printerSide.setDaemon(true);
        printerSide.start();
        printerSide.join(20000);
        String bytes = got.toString("ISO-8859-1");
        assertTrue(bytes.length() + " " + java.util.HexFormat.of().formatHex(bytes.substring(0, Math.min(12, bytes.length())).getBytes("ISO-8859-1")), bytes.startsWith("\u001b@\u001b3\u0000\u001b*!\u007f\u0001") && bytes.endsWith("\n\u001b2")); // init, line spacing 0, a band of 383 columns, ..., spacing back
        assertTrue(SignedIn.waitFor(() -> dialog.findViewById(R.id.print_dialog_preview).getVisibility() == View.GONE));
    }
}
