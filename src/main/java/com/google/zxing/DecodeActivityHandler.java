// Scan loop of the scanner screens: decodes preview frames with ZXing core (written from its callers).
package com.google.zxing;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.ixrenix.apaas.widget.R;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Runs the scan loop of a scanner host (CaptureActivity, FormOpenScannerView): preview frames are
 * decoded on a worker thread; a found code goes to the host's handleDecode(Result, Bitmap, float),
 * otherwise the next frame is requested.
 */
public final class DecodeActivityHandler extends Handler {
    private final Object host;
    private final ViewfinderView viewfinderView;
    private final CameraManager cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private boolean running = true;

    public DecodeActivityHandler(Object host, ViewfinderView viewfinderView, Collection<BarcodeFormat> decodeFormats,
                                 Map<DecodeHintType, ?> baseHints, CameraManager cameraManager, String characterSet) {
        super(Looper.getMainLooper());
        this.host = host;
        this.viewfinderView = viewfinderView;
        this.cameraManager = cameraManager;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (baseHints != null) hints.putAll(baseHints);
        if (decodeFormats != null && !decodeFormats.isEmpty()) hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        reader.setHints(hints);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper(), this::decode);
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    private boolean decode(Message message) {
        if (message.what == R.id.quit) {
            Looper.myLooper().quit();
            return true;
        }
        Result rawResult = null;
        try {
            PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource((byte[]) message.obj, message.arg1, message.arg2);
            rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | RuntimeException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        if (rawResult != null) {
            obtainMessage(R.id.decode_succeeded, rawResult).sendToTarget();
        } else {
            sendEmptyMessage(R.id.decode_failed);
        }
        return true;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            running = true;
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            running = false;
            try {
                host.getClass().getMethod("handleDecode", Result.class, Bitmap.class, float.class)
                        .invoke(host, message.obj, null, 1.0f);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        } else if (message.what == R.id.decode_failed && running) {
            cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
        }
    }

    public void quitSynchronously() {
        running = false;
        cameraManager.stopPreview();
        decodeHandler.sendEmptyMessage(R.id.quit);
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private void restartPreviewAndDecode() {
        if (running) {
            cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
            if (viewfinderView != null) viewfinderView.drawViewfinder();
        }
    }
}
