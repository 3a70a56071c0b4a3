/*
 * Embeds a barcode scanner in a form layout. The constructor asks for storage and camera
 * permission; once both are granted, it inflates the capture layout, registers the result delegate
 * and runs the resume path. That path builds a CameraManager and either opens the camera at once
 * or waits for the surface callback. A decoded code that reaches handleDecode is turned into text,
 * possibly re-read as GBK, and passed to the delegate held statically by ScanCaptureResult, whose
 * three-element reply fills a coloured detail panel. The handler, cameraManager and hasSurface
 * fields link the surface callbacks, camera opening and decode loop, and notifyOnPause releases
 * what notifyOnResume acquires.
 */
package com.ixrenix.apaas.widget.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.AmbientLightManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BeepManager;
import com.google.zxing.DecodeActivityHandler;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FinishListener;
import com.google.zxing.InactivityTimer;
import com.google.zxing.Result;
import com.google.zxing.ViewfinderView;
import com.google.zxing.camera.CameraConfigurationManager;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.camera.open.OpenCamera;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.extra.ScanCaptureResult;
import com.google.zxing.extra.ScanCaptureResultDelegate;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.PermissionRequestUtil;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class FormOpenScannerView extends LinearLayout implements FormViewBehavior<List<String>>, SurfaceHolder.Callback {
    private static final String TAG = FormOpenScannerView.class.getSimpleName();

    /**
     * Cached from cameraManager after the driver opens, together with cameraConfigurationManager;
     * only the flash toggle reads them.
     */
    private OpenCamera openCamera;

    private CameraConfigurationManager cameraConfigurationManager;

    private BeepManager beepManager;
    private AmbientLightManager ambientLightManager;
    private DecodeActivityHandler handler;
    private InactivityTimer inactivityTimer;
    private CameraManager cameraManager;
    private ViewfinderView viewfinderView;
    private TextView statusView;
    private TextView detailKey;
    private TextView detailText;
    private TextView detailTip;
    private TextView flashBtn;

    /**
     * True between surfaceCreated and surfaceDestroyed; notifyOnResume uses it to choose between
     * opening the camera now and registering for the surface callback.
     */
    private boolean hasSurface;

    /**
     * Set only in the permission callback; while false, notifyOnResume and notifyOnPause return at
     * once, because the layout and managers they touch were never created.
     */
    private boolean initScanViewFlag;
    private boolean flashOpen = false;

    private Context context;
    private Collection<BarcodeFormat> decodeFormats;
    private Map<DecodeHintType, String> decodeHints;
    private String characterSet;

    /**
     * A result that arrived before the decode handler existed, kept until decodeOrStoreSavedBitmap
     * can send it.
     */
    private Result savedResultToShow;
    private SurfaceView surfaceView;
    private TextView statusText;

    /**
     * Kept here so notifyOnResume can re-register it after ScanCaptureResult.cleanDelegate has
     * cleared the shared copy.
     */
    private ScanCaptureResultDelegate scanCaptureResultDelegate;


    public FormOpenScannerView(Context context, ScanCaptureResultDelegate scanCaptureResultDelegate) {
        super(context);
        this.context = context;
        this.scanCaptureResultDelegate = scanCaptureResultDelegate;
        openScan(context, scanCaptureResultDelegate);
    }

    private void openScan(Context context, ScanCaptureResultDelegate scanCaptureResultDelegate) {
        try {
            // The request code pairs this permission request with its callback. The cast to
            // Activity throws ClassCastException on a non-Activity context; the catch below then
            // leaves the flag false and the view empty.
            int requestCode = PermissionRequestUtil.INSTANCE.getRequestCode();
            ArrayList<String> permissionList = new ArrayList<>();
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionList.add(Manifest.permission.CAMERA);
            PermissionRequestUtil.INSTANCE.addRequestPermission(requestCode, permissionList, (success, grantedList) -> {
                if (success) {
                    initScanViewFlag = true;
                    // handleResult reads the delegate from ScanCaptureResult rather than from the
                    // field, so it must be stored there before scanning starts.
                    ScanCaptureResult.setDelagate(scanCaptureResultDelegate);
                    createView(context);
                } else {
                    initScanViewFlag = false;
                    Toast.makeText(context, "相机或本地存储权限未开启，请到系统设置中开启后再操作！", Toast.LENGTH_SHORT).show();
                }
                return true;
            }).ensurePermissionGranted(requestCode, (Activity) context);
        } catch (ClassCastException e) {
            Log.d("ScanCode", e.getMessage());
            initScanViewFlag = false;
        }
    }

    private void createView(Context context) {
        // notifyOnResume is called at the end of this method so the camera starts as soon as
        // permission is granted, since any earlier resume call returned early while the flag was
        // false.
        LayoutInflater.from(context).inflate(R.layout.scanner_open_capture, this);
        beepManager = new BeepManager((Activity) context);
        hasSurface = false;
        inactivityTimer = new InactivityTimer((Activity) context);
        beepManager = new BeepManager((Activity) context);
        ambientLightManager = new AmbientLightManager(context);
        initView();
        notifyOnResume();
    }

    private void initView() {
        surfaceView = findViewById(R.id.preview_view);
        statusView = findViewById(R.id.status_view);
        detailKey = findViewById(R.id.scan_detail_key);
        detailText = findViewById(R.id.scan_detail_text);
        detailTip = findViewById(R.id.scan_detail_tip);
        flashBtn = findViewById(R.id.flash_light_btn);
        statusText = findViewById(R.id.status_view);
        statusText.setText(MultiLanguageKt.translate("请将条码置于取景框内扫描。  "));
        flashBtn.setText(MultiLanguageKt.translate("轻触点亮"));
        flashBtn.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                switchFlashOpenAndClosed();
            }
        });

    }

    /**
     * Until the camera opens and the configuration manager and the open camera are cached, a tap
     * only flips the flag and does not touch the light.
     */
    private void switchFlashOpenAndClosed() {
        flashOpen = !flashOpen;
        if (cameraConfigurationManager != null && openCamera != null) {
            if (flashOpen) {
                cameraConfigurationManager.openFlashlight(openCamera.getCamera());
            } else {
                cameraConfigurationManager.closeFlashlight(openCamera.getCamera());
            }
        }
    }


    /**
     * Opens the driver on the holder, caches the configuration manager and camera for the flash
     * toggle, creates the decode handler if there is none, then flushes any saved result. Both
     * surfaceCreated and notifyOnResume can reach this method, so an already-open camera returns
     * early.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            cameraConfigurationManager = cameraManager.getCameraConfigurationManager();
            openCamera = cameraManager.getOpenCamera();
            if (handler == null) {
                handler = new DecodeActivityHandler(this, viewfinderView, decodeFormats, decodeHints, cameraManager, characterSet);
            }
            // With null arguments, this sends only a result stored before the handler existed and
            // otherwise does nothing.
            decodeOrStoreSavedBitmap(null, null);
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            displayFrameworkBugMessageAndExit();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            displayFrameworkBugMessageAndExit();
        }
    }

    /**
     * Both the OK button and cancelling the dialog go through FinishListener on the hosting
     * Activity.
     */
    private void displayFrameworkBugMessageAndExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("很遗憾，Android 相机出现问题。你可能需要重启设备。");
        builder.setPositiveButton(R.string.button_ok, new FinishListener((Activity) getContext()));
        builder.setOnCancelListener(new FinishListener((Activity) getContext()));
        builder.show();
    }

    /**
     * Trace: with no handler, the given result (even null) replaces the saved one. With a handler,
     * a non-null result overrides the saved one, and whatever is then saved is sent as
     * decode_succeeded and cleared. For example, a saved result X with a null argument sends X
     * once.
     */
    private void decodeOrStoreSavedBitmap(Bitmap bitmap, Result result) {
        if (handler == null) {
            savedResultToShow = result;
        } else {
            if (result != null) {
                savedResultToShow = result;
            }
            if (savedResultToShow != null) {
                Message message = Message.obtain(handler, R.id.decode_succeeded, savedResultToShow);
                handler.sendMessage(message);
            }
            savedResultToShow = null;
        }
    }


    /**
     * Entry point for a successful decode; resets the inactivity timer before the text is handled.
     */
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        inactivityTimer.onActivity();
        handleDecodeInternally(rawResult, barcode);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the first creation since the last surfaceDestroyed opens the camera, but the flash
        // references are refreshed on every creation.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
        if (cameraManager != null) {
            cameraConfigurationManager = cameraManager.getCameraConfigurationManager();
            openCamera = cameraManager.getOpenCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    private void handleDecodeInternally(Result rawResult, Bitmap barcode) {
        // If every character fits in ISO-8859-1, the text is turned back into those bytes and
        // decoded as GBK. GBK text that was read as Latin-1 becomes readable this way, while plain
        // ASCII such as "AB12" comes back unchanged because ASCII bytes mean the same in GBK.
        String result = ResultParser.parseResult(rawResult).getDisplayResult().trim();
        try {
            if (Charset.forName("ISO-8859-1").newEncoder().canEncode(result)) {
                result = new String(result.getBytes("ISO-8859-1"), "GBK");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        handleResult(result);
    }

    public void handleResult(String result) {
        // Shows the panel with empty text, which also schedules its hide in 3000 ms before the
        // delegate's reply is applied.
        updateScanTipView("", "", "", 0);
        if (ScanCaptureResult.getDelegate() == null) return;
        List<String> resultArray = ScanCaptureResult.getDelegate().handleScanResult(result);
        // The status follows from the reply. An empty first element gives 2, so ["", "x", "y"] is
        // 2. Otherwise an empty third element gives 0, so ["Code", "123", ""] is 0. Anything else
        // gives 1, as with ["Code", "123", "used"].
        if (resultArray.size() == 3) {
            int status;
            if (resultArray.get(0).equals("")) {
                status = 2;
            } else if (resultArray.get(2).equals("")) {
                status = 0;
            } else {
                status = 1;
            }
            updateScanTipView(resultArray.get(0), resultArray.get(1), resultArray.get(2), status);
        } else if (TextUtils.isEmpty(result)) {
            Toast.makeText(getContext(), MultiLanguageKt.translate("无法识别图片中的二维码/条码"), 5).show();
        }
        // The beep plays for every handled result, including the empty ones.
        if (beepManager != null) {
            beepManager.playBeepSoundAndVibrate();
        }
        // Continuous mode asks the handler to restart the preview after 3000 ms, the same delay as
        // the panel hide. Otherwise the delegate is cleared, so later results stop at the null
        // check above until notifyOnResume registers it again.
        if (ScanCaptureResult.getDelegate().isContinueScan()) {
            restartPreviewAfterDelay(3000);
        } else {
            ScanCaptureResult.cleanDelegate();
        }
    }

    private void updateScanTipView(String detailKeyStr, String detailTextStr, String detailTipStr, int type) {
        // new Handler() binds to the calling thread's looper; each call posts its own hide 3000 ms
        // later and shows the panel immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideDetailView();
            }
        }, 3000);
        showDetailView(detailKeyStr, detailTextStr, detailTipStr, type);
    }

    /**
     * The restart is queued only while a decode handler exists; the status view and viewfinder are
     * made visible either way.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
        resetStatusView();
    }

    private void showDetailView(String keyStr, String textStr, String tipStr, int type) {
        detailText.setVisibility(VISIBLE);
        detailKey.setVisibility(VISIBLE);
        detailTip.setVisibility(VISIBLE);
        detailText.setText(textStr);
        detailKey.setText(keyStr);
        detailTip.setText(tipStr);
        // For 1, all three lines get the unable colour. For 2, the key and tip get the error
        // colour and the text keeps its previous colour. Any other value gives the text and key
        // the normal colour and leaves the tip unchanged.
        switch (type) {
            case 1:
                detailText.setTextColor(getResources().getColor(R.color.scanner_unable_status));
                detailKey.setTextColor(getResources().getColor(R.color.scanner_unable_status));
                detailTip.setTextColor(getResources().getColor(R.color.scanner_unable_status));
                break;
            case 2:
                detailKey.setTextColor(getResources().getColor(R.color.scanner_error_status));
                detailTip.setTextColor(getResources().getColor(R.color.scanner_error_status));
                break;
            default:
                detailText.setTextColor(getResources().getColor(R.color.scanner_normal_status));
                detailKey.setTextColor(getResources().getColor(R.color.scanner_normal_status));
                break;
        }
    }

    private void hideDetailView() {
        detailText.setVisibility(GONE);
        detailKey.setVisibility(GONE);
        detailTip.setVisibility(GONE);
    }


    private void resetStatusView() {
        statusView.setText(R.string.msg_default_status);
        statusView.setVisibility(View.VISIBLE);
        viewfinderView.setVisibility(View.VISIBLE);
    }

    public boolean isHasSurface() {
        return hasSurface;
    }


    @Override
    public View getView() {
        return this;
    }

    /**
     * The decode handler is quit synchronously and nulled before the driver closes, so the next
     * resume builds a fresh handler. The surface callback is removed only when no surface exists.
     */
    public void notifyOnPause() {
        if (!initScanViewFlag) {
            return;
        }
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        ambientLightManager.stop();
        beepManager.close();
        cameraManager.closeDriver();
        if (!hasSurface) {
            SurfaceView surfaceView = findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
    }

    /**
     * Builds a new CameraManager on every call and wires it into the viewfinder; handler is reset
     * to null so initCamera creates a handler bound to this manager.
     */
    public void notifyOnResume() {
        if (!initScanViewFlag) {
            return;
        }
        if (ScanCaptureResult.getDelegate() == null) {
            ScanCaptureResult.setDelagate(this.scanCaptureResultDelegate);
        }
        cameraManager = new CameraManager(this.getContext());

        viewfinderView = findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);

        statusView = findViewById(R.id.status_view);

        handler = null;

        resetStatusView();

        beepManager.updatePrefs();
        ambientLightManager.start(cameraManager);

        inactivityTimer.onResume();

        // QR_CODE, EAN_8, EAN_13 and CODE_128 are the decode formats; characterSet stays null.
        decodeFormats = transferDecodeType();
        characterSet = null;

        SurfaceView surfaceView = findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // With a live surface the camera opens now; otherwise surfaceCreated opens it once the
        // surface exists.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    /**
     * Drops the camera manager and clears the shared delegate; closing the driver is left to
     * notifyOnPause.
     */
    public void release() {
        cameraManager = null;
        ScanCaptureResult.cleanDelegate();
    }


    @Override
    public void refresh(FormViewData<List<String>> formViewData) {
    }


    /**
     * Each listed ordinal is matched back to its constant, so the result is QR_CODE, EAN_8, EAN_13
     * and CODE_128 in that order.
     */
    private Collection<BarcodeFormat> transferDecodeType() {
        Collection<BarcodeFormat> barcodeFormats = new ArrayList<BarcodeFormat>();
        int[] decodeIndexArr = new int[]{BarcodeFormat.QR_CODE.ordinal(), BarcodeFormat.EAN_8.ordinal(), BarcodeFormat.EAN_13.ordinal(), BarcodeFormat.CODE_128.ordinal()};
        for (int index : decodeIndexArr) {
            if (index == BarcodeFormat.QR_CODE.ordinal()) {
                barcodeFormats.add(BarcodeFormat.QR_CODE);
                continue;
            }
            if (index == BarcodeFormat.EAN_8.ordinal()) {
                barcodeFormats.add(BarcodeFormat.EAN_8);
                continue;
            }
            if (index == BarcodeFormat.EAN_13.ordinal()) {
                barcodeFormats.add(BarcodeFormat.EAN_13);
                continue;
            }
            if (index == BarcodeFormat.CODE_128.ordinal()) {
                barcodeFormats.add(BarcodeFormat.CODE_128);
                continue;
            }
        }
        return barcodeFormats;
    }

    /**
     * viewfinderView is assigned in notifyOnResume, so this call needs a resume to have run first.
     */
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

}
