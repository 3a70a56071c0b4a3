// Camera scanner screen that the project's scanner activities extend (written from its callers).
package com.google.zxing;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.camera.CameraManager;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.activity.NavigationActivity;

import java.io.IOException;

/**
 * The camera scanner screen: preview on R.id.preview_view, frame on R.id.viewfinder_view, each
 * found code handed to handleResult. Subclasses give their layout in setCaptureLayout.
 */
public class CaptureActivity extends NavigationActivity implements SurfaceHolder.Callback {
    private CameraManager cameraManager;
    private DecodeActivityHandler handler;
    private ViewfinderView viewfinderView;
    private InactivityTimer inactivityTimer;
    private AmbientLightManager ambientLightManager;
    private boolean hasSurface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCaptureLayout();
        inactivityTimer = new InactivityTimer(this);
        ambientLightManager = new AmbientLightManager(this);
    }

    public void setCaptureLayout() {
        setContentView(R.layout.fragment_camera_scan);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraManager = new CameraManager(getApplication());
        viewfinderView = findViewById(R.id.viewfinder_view);
        if (viewfinderView != null) viewfinderView.setCameraManager(cameraManager);
        handler = null;
        ambientLightManager.start(cameraManager);
        inactivityTimer.onResume();
        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        ambientLightManager.stop();
        cameraManager.closeDriver();
        if (!hasSurface) {
            ((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        if (cameraManager.isOpen()) return;
        try {
            cameraManager.openDriver(surfaceHolder);
            if (handler == null) {
                handler = new DecodeActivityHandler(this, viewfinderView, null, null, cameraManager, null);
            }
        } catch (IOException | RuntimeException e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("很遗憾，Android 相机出现问题。你可能需要重启设备。");
            builder.setPositiveButton(R.string.button_ok, new FinishListener(this));
            builder.setOnCancelListener(new FinishListener(this));
            builder.show();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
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

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        if (viewfinderView != null) viewfinderView.drawViewfinder();
    }

    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        inactivityTimer.onActivity();
        handleResult(rawResult.getText());
    }

    /** Hands the code back to the caller as the activity's result "SCAN_RESULT". */
    public void handleResult(String result) {
        setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", result));
        finish();
    }

    public void restartPreviewAfterDelay(long delayMS) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
    }
}
