package com.ixrenix.apaas.photolib.camerax;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.TextureView;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.camera2.interop.Camera2CameraInfo;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import com.google.common.util.concurrent.ListenableFuture;
import com.ixrenix.apaas.lbs.LbsOption;
import com.ixrenix.apaas.lbs.QuaroraLBSService;
import com.ixrenix.apaas.lbs.QuaroraLBSType;
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener;
import com.ixrenix.apaas.lbs.location.LocationValue;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Base of the CameraX screens (GroupCameraActivity, SmartCameraActivity): binds preview, capture
 * and analysis to the activity's lifecycle, follows the device rotation, tracks location for the
 * watermark, watches the light level and switches to the self-managed ultra-wide session.
 */
public abstract class BaseCameraActivity extends AppCompatActivity {

    public static final int LIGHT_NORMAL = 0, LIGHT_DARK = 1, LIGHT_BRIGHT = 2;

    private Camera camera;
    private Preview preview;
    private ImageCapture imageCapture;
    private ProcessCameraProvider processCameraProvider;
    private CameraSelector cameraSelector;
    private int lensFacing = CameraSelector.LENS_FACING_BACK;
    private int currentRotation = 0;
    private int flashMode = ImageCapture.FLASH_MODE_OFF;
    private QuaroraLBSType lbsType = QuaroraLBSType.AMAP_BD_MIX;
    private LocationValue locationValue;
    private boolean locationDoing;
    private ExecutorService cameraExecutor;
    private OrientationEventListener orientationListener;
    private UltraWideCameraSession ultraWideSession;
    private String ultraWideCameraId;
    private boolean wideCameraBoundLast;
    private PreviewView mainSurface;
    private TextureView wideSurface;
    private int lightLevel = LIGHT_NORMAL;
    private int lightCount;
    private String location;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraExecutor = Executors.newSingleThreadExecutor();
        orientationListener = createOrientationEventListener();
        if (orientationListener.canDetectOrientation()) orientationListener.enable();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        orientationListener.disable();
        closeUltraWide();
        QuaroraLBSService.INSTANCE.stopInsByOnLocationResultListener(locationListener);
        cameraExecutor.shutdown();
    }

    // ---- hooks of the screens ----
    public abstract PreviewView getPreviewView();
    public void initArgs() {}
    public void settingView() {}
    public void titleSetting() {}
    public void settingViewPager() {}
    public void saveImage(Bitmap bitmap, WaterMarkBean watermarkDetail) {}
    public void showLightingTip(String msg) {}
    public void hideLightingTip() {}
    public void onCameraBound(Camera camera) {}
    public boolean isWideGearWantedNow() { return false; }
    public void onUltraWideModeChanged(boolean active) {}
    public void onUltraWideCaptured(Bitmap bitmap) {}
    public String getTempFile() { return getLocation() + "img_" + System.currentTimeMillis() + ".png"; }
    /** The folder (ending in '/') that the photos of this screen are written to. */
    public String getLocation() { return location != null ? location : getFilesDir().getPath() + "/camera/"; }
    public void setLocation(String location) { this.location = location; }
    public String getOutpuDirectory() { return getLocation(); }

    /** Rotation codes 0..3 (Surface.ROTATION_*) from the device orientation; rotationAction on change. */
    public OrientationEventListener createOrientationEventListener() {
        return new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) return;
                int to = orientation >= 45 && orientation < 135 ? 3 : orientation >= 135 && orientation < 225 ? 2
                        : orientation >= 225 && orientation < 315 ? 1 : 0;
                if (to != currentRotation) rotationAction(currentRotation, to);
            }
        };
    }

    public void rotationAction(int from, int to) {
        currentRotation = to;
        if (imageCapture != null) imageCapture.setTargetRotation(to);
    }

    // ---- camera ----
    public boolean isCameraPermissionGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public CameraSelector buildCameraSelector() {
        return buildSelectorWithWideSupport(isWideGearWantedNow() && lensFacing == CameraSelector.LENS_FACING_BACK);
    }

    public ImageCapture buildImageCapture() {
        return new ImageCapture.Builder().setFlashMode(flashMode).setTargetRotation(currentRotation).build();
    }

    public ImageAnalysis buildImageAnalysis() {
        ImageAnalysis analysis = new ImageAnalysis.Builder().setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build();
        analysis.setAnalyzer(cameraExecutor, image -> {
            handleLightingDebounce(classifyLighting(image));
            image.close();
        });
        return analysis;
    }

    /** Binds preview, capture and analysis to this activity on the camera that buildCameraSelector picks. */
    public void startCamera() {
        if (isUltraWideModeActive()) return;
        ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(this);
        future.addListener(() -> {
            try {
                processCameraProvider = future.get();
                preview = new Preview.Builder().build();
                PreviewView view = getPreviewView();
                if (view != null) preview.setSurfaceProvider(view.getSurfaceProvider());
                imageCapture = buildImageCapture();
                cameraSelector = buildCameraSelector();
                ImageAnalysis analysis = buildImageAnalysis();
                processCameraProvider.unbindAll();
                camera = analysis == null
                        ? processCameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture)
                        : processCameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture, analysis);
                onCameraBound(camera);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(this));
    }

    public void pauseCamera() {
        if (processCameraProvider != null) processCameraProvider.unbindAll();
        closeUltraWide();
    }

    public void takePicture(File file, Function1<ImageCapture.OutputFileResults, Unit> onSaved, Function1<ImageCaptureException, Unit> onError) {
        if (imageCapture == null) {
            onError.invoke(new ImageCaptureException(ImageCapture.ERROR_INVALID_CAMERA, "camera not bound", null));
            return;
        }
        imageCapture.takePicture(new ImageCapture.OutputFileOptions.Builder(file).build(), cameraExecutor,
                new ImageCapture.OnImageSavedCallback() {
                    @Override public void onImageSaved(ImageCapture.OutputFileResults output) { onSaved.invoke(output); }
                    @Override public void onError(ImageCaptureException exception) { onError.invoke(exception); }
                });
    }

    public void setCaptureFlashMode(int mode) {
        flashMode = mode;
        if (imageCapture != null) imageCapture.setFlashMode(mode);
    }

    public void enableTorch(boolean on) {
        if (camera != null && camera.getCameraInfo().hasFlashUnit()) camera.getCameraControl().enableTorch(on);
    }

    public void switchLens() {
        lensFacing = lensFacing == CameraSelector.LENS_FACING_FRONT ? CameraSelector.LENS_FACING_BACK : CameraSelector.LENS_FACING_FRONT;
        if (isUltraWideModeActive()) exitWideAndRebindMain(); else startCamera();
    }

    // ---- ultra-wide ----
    public void attachUltraWideSurfaces(PreviewView main, TextureView wide) {
        mainSurface = main;
        wideSurface = wide;
    }

    public String refreshUltraWideCameraId() {
        ultraWideCameraId = UltraWideCameraHelper.INSTANCE.findUltraWideBackCameraId(this);
        return ultraWideCameraId;
    }

    /** The ultra-wide lens when CameraX lists it (wide and back-facing), else the lens of lensFacing. */
    public CameraSelector buildSelectorWithWideSupport(boolean wide) {
        String id = ultraWideCameraId;
        wideCameraBoundLast = wide && id != null && UltraWideCameraHelper.INSTANCE.isPublicCameraId(this, id);
        if (!wideCameraBoundLast) return new CameraSelector.Builder().requireLensFacing(lensFacing).build();
        return new CameraSelector.Builder().addCameraFilter(infos -> {
            List<CameraInfo> out = new ArrayList<>();
            for (CameraInfo info : infos) if (id.equals(Camera2CameraInfo.from(info).getCameraId())) out.add(info);
            return out;
        }).build();
    }

    /** Wide gear chosen: a public ultra-wide id rebinds CameraX, a hidden one opens its own Camera2 session. */
    public void requestWideCamera(boolean wide) {
        if (!wide) { exitWideAndRebindMain(); return; }
        String id = ultraWideCameraId != null ? ultraWideCameraId : refreshUltraWideCameraId();
        if (id == null || lensFacing == CameraSelector.LENS_FACING_FRONT) return;
        if (UltraWideCameraHelper.INSTANCE.isPublicCameraId(this, id) || wideSurface == null) { startCamera(); return; }
        if (processCameraProvider != null) processCameraProvider.unbindAll();
        if (mainSurface != null) mainSurface.setVisibility(android.view.View.INVISIBLE);
        wideSurface.setVisibility(android.view.View.VISIBLE);
        if (ultraWideSession != null) ultraWideSession.close();
        ultraWideSession = new UltraWideCameraSession(this, id, wideSurface,
                bitmap -> { onUltraWideCaptured(bitmap); return Unit.INSTANCE; },
                msg -> Unit.INSTANCE,
                msg -> { runOnUiThread(this::exitWideAndRebindMain); return Unit.INSTANCE; });
        ultraWideSession.start();
        onUltraWideModeChanged(true);
    }

    public void exitWideAndRebindMain() {
        closeUltraWide();
        if (mainSurface != null) mainSurface.setVisibility(android.view.View.VISIBLE);
        startCamera();
    }

    private void closeUltraWide() {
        if (ultraWideSession == null) return;
        ultraWideSession.close();
        ultraWideSession = null;
        if (wideSurface != null) wideSurface.setVisibility(android.view.View.GONE);
        onUltraWideModeChanged(false);
    }

    public boolean isUltraWideModeActive() { return ultraWideSession != null && ultraWideSession.isActive(); }

    public boolean isWideCameraBoundLast() { return wideCameraBoundLast; }

    // ---- light ----
    /** Mean luma of the frame's Y plane: below 40 dark, above 220 bright. */
    public int classifyLighting(ImageProxy image) {
        ByteBuffer y = image.getPlanes()[0].getBuffer();
        long sum = 0;
        int n = 0;
        for (int i = 0; i < y.remaining(); i += 16, n++) sum += y.get(i) & 0xff;
        long mean = n == 0 ? 128 : sum / n;
        return mean < 40 ? LIGHT_DARK : mean > 220 ? LIGHT_BRIGHT : LIGHT_NORMAL;
    }

    /** A level must hold for 10 frames before the tip changes. */
    public synchronized void handleLightingDebounce(int level) {
        if (level != lightLevel) { lightLevel = level; lightCount = 0; return; }
        if (++lightCount != 10) return;
        runOnUiThread(() -> {
            if (level == LIGHT_DARK) showLightingTip("光线较暗");
            else if (level == LIGHT_BRIGHT) showLightingTip("光线过强");
            else hideLightingTip();
        });
    }

    public synchronized void resetLightingState() {
        lightLevel = LIGHT_NORMAL;
        lightCount = 0;
        runOnUiThread(this::hideLightingTip);
    }

    // ---- location ----
    public void startLocation() {
        if (locationDoing) return;
        locationDoing = true;
        QuaroraLBSService.INSTANCE.doLocation(this, new LbsOption(lbsType), locationListener);
    }

    private final OnLocationResultListener locationListener = value -> {
        locationDoing = false;
        if (value != null) locationValue = value;
        onLocationResult(value);
    };

    public void onLocationResult(LocationValue value) {}

    // ---- state ----
    public Camera getCamera() { return camera; }
    public void setCamera(Camera camera) { this.camera = camera; }
    public Preview getPreview() { return preview; }
    public void setPreview(Preview preview) { this.preview = preview; }
    public ImageCapture getImageCapture() { return imageCapture; }
    public void setImageCapture(ImageCapture imageCapture) { this.imageCapture = imageCapture; }
    public ProcessCameraProvider getProcessCameraProvider() { return processCameraProvider; }
    public void setProcessCameraProvider(ProcessCameraProvider provider) { this.processCameraProvider = provider; }
    public CameraSelector getCameraSelector() { return cameraSelector; }
    public void setCameraSelector(CameraSelector selector) { this.cameraSelector = selector; }
    public int getLensFacing() { return lensFacing; }
    public void setLensFacing(int lensFacing) { this.lensFacing = lensFacing; }
    public int getCurrentRotation() { return currentRotation; }
    public void setCurrentRotation(int rotation) { this.currentRotation = rotation; }
    public int getFlashMode() { return flashMode; }
    public void setFlashMode(int flashMode) { this.flashMode = flashMode; }
    public QuaroraLBSType getLbsType() { return lbsType; }
    public LocationValue getLocationValue() { return locationValue; }
    public void setLocationValue(LocationValue value) { this.locationValue = value; }
    public boolean isLocationDoing() { return locationDoing; }
    public void setLocationDoing(boolean doing) { this.locationDoing = doing; }
    public ExecutorService getCameraExecutor() { return cameraExecutor; }
    public UltraWideCameraSession getUltraWideSession() { return ultraWideSession; }
}
