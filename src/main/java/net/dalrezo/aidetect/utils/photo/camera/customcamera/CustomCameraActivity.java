/*
 * Runs a full-screen capture screen: it opens the default camera, shows its preview on the
 * CameraPreview surface, takes one still, writes it to fileDir/fileName and reports that path to
 * PhotoService.cameraCallback. Intent extras give the target path and whether the frame overlay is
 * shown. onResume opens and sizes the camera, surfaceCreated binds it to the surface and starts
 * the preview, orientation and stability listeners, and surfaceDestroyed stops and releases it.
 * Buttons and listeners share the camera field, which is null from release until the next
 * onResume. After a capture the JPEG is decoded, rotated and compressed on a pool thread, then the
 * main thread swaps the controls for a retake/save pair.
 */
package net.dalrezo.aidetect.utils.photo.camera.customcamera;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrenix.enginesdk.http.bean.Location;

import java.io.File;

import net.dalrezo.aidetect.R;
import net.dalrezo.aidetect.XwAiSdk;
import net.dalrezo.aidetect.interfaces.CameraPreviewCallback;
import net.dalrezo.aidetect.ui.popupwindow.CameraPopWindows;
import net.dalrezo.aidetect.ui.popupwindow.OnCameraSettingListener;
import net.dalrezo.aidetect.ui.view.FrameView;
import net.dalrezo.aidetect.utils.ClickUtils;
import net.dalrezo.aidetect.utils.DecodeImage;
import net.dalrezo.aidetect.utils.LogUtils;
import net.dalrezo.aidetect.utils.MainThread;
import net.dalrezo.aidetect.utils.SPUtils;
import net.dalrezo.aidetect.utils.ThreadPool;
import net.dalrezo.aidetect.utils.compressimage.CompressImage;
import net.dalrezo.aidetect.utils.compressimage.CompressOption;
import net.dalrezo.aidetect.utils.photo.PhotoService;
import net.dalrezo.aidetect.utils.photo.camera.CameraUtils;
import net.dalrezo.aidetect.utils.photo.util.FileUtil;

/**
 * Receives surface events through CameraPreviewCallback, the JPEG from takePicture through
 * PictureCallback, and each preview frame through PreviewCallback for the light check.
 */
public class CustomCameraActivity extends AppCompatActivity implements CameraPreviewCallback, Camera.PictureCallback, Camera.PreviewCallback {

    CameraPreview cameraPreview;

    ImageButton cancelBtn;
    ImageView cancelCustom;
    ImageView saveBtn;
    Button captureBtn;
    Camera camera;
    TextView tipText;
    TextView tvFlashLightTip;
    ImageView focusImageView;
    ImageView cameraSetting;

    SensorController sensorController;

    /**
     * When true, capture is allowed only while SensorController reports the phone stable. It is
     * loaded from the "shakeTest" preference (default true) in initCameraSize and changed by the
     * settings popup.
     */
    private boolean isShakeTest;

    /**
     * Set by FileUtil.createFile in initData; if that throws, a toast is shown and the activity
     * finishes.
     */
    File file;
    String fileName;
    String fileDir;
    boolean isShowRedStroke;

    private FrameView ivRedStroke;

    /**
     * Display orientation last applied to the camera; onPictureTaken rotates the decoded bitmap by
     * this same value.
     */
    private int rotation;

    /**
     * Holder of cameraPreview, taken in initData; initCameraSize binds each newly opened camera to
     * it.
     */
    private SurfaceHolder mHolder;

    private OrientationEventListener orientationListener;

    /**
     * Overlay frame edges sent along with the photo path; filled only by getLocation.
     */
    private Location location;

    private CameraPopWindows popwindows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fileName = getIntent().getStringExtra("fileName");
        fileDir = getIntent().getStringExtra("fileDir");
        isShowRedStroke = getIntent().getBooleanExtra("isShowRedStroke", false);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_customcamera);
        // Order matters: initView looks up the views that initViewClick and initData then use.
        initView();
        initViewClick();
        initData();
    }

    private void initView() {
        ivRedStroke = findViewById(R.id.iv_red_stroke);
        ivRedStroke.setVisibility(isShowRedStroke? View.VISIBLE: View.GONE);
        cancelBtn = (ImageButton) findViewById(R.id.cancel_btn);
        cancelCustom = (ImageView) findViewById(R.id.cancel_custom);
        saveBtn = (ImageView) findViewById(R.id.save_btn);
        captureBtn = (Button) findViewById(R.id.capture_btn);
        cameraSetting = (ImageView) findViewById(R.id.camera_setting_iv);
        tipText = (TextView) findViewById(R.id.tip_text);
        tvFlashLightTip = (TextView) findViewById(R.id.tv_flash_light_tip);
        focusImageView = (ImageView) findViewById(R.id.focus_imageView);
        cameraPreview = (CameraPreview) findViewById(R.id.camera_preview);
    }

    private void initViewClick() {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomCameraActivity.this.finish();
            }
        });
        captureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Capture proceeds only when ClickUtils.isFastClick() returns true. Stopping the
                // sensor first keeps onStable from re-enabling the button while the picture is
                // being taken.
                if (ClickUtils.isFastClick()) {
                    captureBtn.setEnabled(false);
                    sensorController.stop();
                    setCaptureButtonEnable(false);
                    try {
                        // Only the JPEG callback is given, so the result arrives in
                        // onPictureTaken. Android stops the preview after takePicture; the retake
                        // button restarts it. If the call throws, the sensor and button are
                        // restored.
                        camera.takePicture(null, null, CustomCameraActivity.this);
                    } catch (Exception e) {
                        Log.e(this.getClass().getName(), "相机拍摄错误：" + e.toString());
                        sensorController.start();
                        setCaptureButtonEnable(true);
                    }
                }
            }
        });
        cameraSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap. Shake-test changes take effect at the next
                // onStable, and flash changes apply at once to the current camera.
                popwindows = new CameraPopWindows(CustomCameraActivity.this);
                popwindows.setOnCameraSettingListener(new OnCameraSettingListener() {
                    @Override
                    public void onShakeTest(boolean enable) {
                        isShakeTest = enable;
                    }

                    @Override
                    public void onFlashlight(boolean boo) {
                        CameraUtils.openFlash(camera, boo);
                    }

                    @Override
                    public void onFuzzyTest(boolean fuzzy) {

                    }

                    @Override
                    public void onLocalQuality(int quality) {

                    }
                });
                popwindows.showPopupWindow(cameraSetting);
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLocation fills location only when the overlay is shown. The static callback
                // is cleared after use so the path is delivered once.
                CustomCameraActivity.this.finish();
                if (PhotoService.cameraCallback != null) {
                    getLocation();
                    PhotoService.cameraCallback.didFinishTakingPhoto(
                            fileDir + "/" + fileName, location);
                    PhotoService.cameraCallback = null;
                }
            }
        });
        cancelCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retake: restarts the preview that takePicture stopped and resumes stability
                // detection. Only setEnabled is called here; the next onStable sets the button's
                // drawable and state again.
                camera.startPreview();
                sensorController.start();

                captureBtn.setEnabled(true);

                cameraSetting.setVisibility(View.VISIBLE);
                focusImageView.setVisibility(View.VISIBLE);
                captureBtn.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.VISIBLE);
                cancelCustom.setVisibility(View.GONE);
                saveBtn.setVisibility(View.GONE);
            }
        });

        cameraPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A one-finger touch focuses at that point through CameraUtils.handleFocus.
                // Returning true consumes every touch, multi-finger ones included.
                if (event.getPointerCount() == 1) {
                    CameraUtils.handleFocus(event, camera, cameraPreview);
                }
                return true;
            }
        });
    }

    private void initData() {
        mHolder = cameraPreview.getHolder();
        cameraPreview.setCallback(this);

        // setShakeTest updates the button, target and tip on each report. When isReset is set,
        // autofocus runs, and its result drives the button and highlight only if the report was
        // stable. Any exception, such as from a null camera after release, is ignored.
        sensorController = new SensorController(CustomCameraActivity.this, new SensorController.CameraStableListener() {
            @Override
            public void onStable(boolean isStable, boolean isReset) {
                try {
                    setShakeTest(isShakeTest, isStable);
                    if (isReset) {
                        camera.autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                if (isStable) {
                                    setCaptureButtonEnable(success);
                                    setFocusHightLight(success);
                                }
                            }
                        });
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onScreenOrientationListener(int degree) {
            }
        });
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // The raw orientation angle is not used; the display rotation is recomputed and
                // applied only when it differs from the stored one, so setDisplayOrientation is
                // not called on every sensor event.
                if (camera != null) {
                    int rotation = CameraUtils.getRotation(CustomCameraActivity.this, 0);
                    if (CustomCameraActivity.this.rotation != rotation) {
                        CustomCameraActivity.this.rotation = rotation;
                        camera.setDisplayOrientation(CustomCameraActivity.this.rotation);
                    }
                }
            }
        };
        try {
            // A failure here shows the exception message in a toast and finishes the activity
            // before any capture.
            file = FileUtil.createFile(fileDir, fileName);
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage());
            Toast.makeText(getBaseContext(), ex.getMessage() + ",无法进行拍照", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    void setCaptureButtonEnable(boolean isEnable) {
        // The drawable and the enabled state always change together here; calls that use
        // setEnabled alone leave the drawable unchanged.
        captureBtn.setBackground(getDrawable(isEnable ? R.drawable.btn_capture_enable : R.drawable.btn_capture_disable));
        captureBtn.setEnabled(isEnable);
    }

    void setFocusHightLight(boolean isHightLight) {
        // true shows the white target, false the yellow one.
        focusImageView.setImageResource(isHightLight ? R.drawable.targetwhite : R.drawable.targetyellow);
    }

    void setTipVisiable(boolean isShow) {
        tipText.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    void setFlashLightTip(boolean isShow) {
        // INVISIBLE keeps the tip's layout space, unlike the GONE used for tipText.
        tvFlashLightTip.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // surfaceDestroyed releases the camera and sets it to null, so returning to the screen
        // reopens it here; an open camera is kept.
        if (camera == null) {
            initCameraSize();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PhotoService.cameraCallback = null;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void initCameraSize() {
        try {
            // If any step throws, the error is only logged and the camera field keeps whatever was
            // assigned, which may be null or a camera that is not yet previewing.
            camera = Camera.open();
            camera.setPreviewDisplay(mHolder);
            camera.setPreviewCallback(this);
            Camera.Parameters parameters = camera.getParameters();
            try {
                // Nested try: if disabling the shutter sound throws, sizing still runs, but
                // isShakeTest is not loaded and keeps its current value.
                camera.enableShutterSound(false);
                isShakeTest = SPUtils.getInstance(this).getBoolean("shakeTest", true); // 晃动状态下禁止拍照
            } catch (Exception ex) {
                LogUtils.e(ex.getMessage());
            }
            // The picture size is chosen to match the preview's aspect ratio. For example, a
            // 1920x1080 preview gives about 1.778, which formats to "1.8", so only picture sizes
            // whose ratio also formats to "1.8" qualify.
            Camera.Size bestPreviewSize = FitSizeManager.findBestPreviewResolution(this, camera);
            parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
            Camera.Size bestPictureSize = FitSizeManager.findFitPictureResolution(camera,
                    (float) bestPreviewSize.width / bestPreviewSize.height);
            parameters.setPictureSize(bestPictureSize.width, bestPictureSize.height);
            camera.setParameters(parameters);
            camera.startPreview();
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage());
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The display orientation is set, the camera is bound to the new holder, the preview
            // starts and one autofocus runs with no action on its result. Then the listeners start
            // and the saved "FLASHLIGHT" setting is applied. An exception, such as from a null
            // camera, is logged and skips the remaining steps.
            rotation = CameraUtils.getRotation(CustomCameraActivity.this, 0);
            camera.setDisplayOrientation(CameraUtils.getRotation(CustomCameraActivity.this, 0));
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {

                }
            });
            orientationListener.enable();
            sensorController.start();
            CameraUtils.openFlash(camera, SPUtils.getInstance(this).getBoolean("FLASHLIGHT"));
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            orientationListener.disable();
            sensorController.stop();
            // The preview callback is cleared before release so onPreviewFrame is not called on a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Null marks the camera as released; onResume checks this to reopen it.
            camera = null;
        }
    }

    private void getLocation() {
        if (isShowRedStroke && ivRedStroke != null) {
            // Edges of the overlay frame. location is set only when the overlay is shown;
            // otherwise it keeps its previous value, initially null.
            location = new Location();
            location.setXmin(ivRedStroke.getLeftLocation());
            location.setYmin(ivRedStroke.getTopLocation());
            location.setXmax(ivRedStroke.getRightLocation());
            location.setYmax(ivRedStroke.getBottomLocation());
        }
    }

    /**
     * 拍照回调
     */
    @Override
    public void onPictureTaken(final byte[] data, final Camera camera) {
        // The picture size is read here, on the callback thread, before the work moves to the pool
        // thread.
        final Camera.Size pictureSize = camera.getParameters().getPictureSize();
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = DecodeImage.fromByte(data);
                // Decoded, rotated by the current display rotation, then compressed to the target
                // path using the picture size and the SDK's configured quality.
                bitmap = CameraUtils.rotationBitmap(bitmap, rotation);

                CompressOption.SizeRatio sizeRatio = new CompressOption.SizeRatio(
                        pictureSize.width, pictureSize.height, XwAiSdk.getInstance().getConfig().getQuality());
                final boolean isSave = CompressImage.compressBitmapToFile(bitmap, fileDir + "/" + fileName, sizeRatio);
                MainThread.postIfNeed(new MainThread.MainThreadCallback() {
                    @Override
                    public void handler() {
                        if (!isSave) {
                            // The preview is restarted only if the activity still holds the camera
                            // that took the picture; a camera released in the meantime is not
                            // touched.
                            if (CustomCameraActivity.this.camera == camera) {
                                camera.startPreview();
                                sensorController.start();
                            }
                            // Only setEnabled is restored; the drawable keeps the disabled look
                            // until the next onStable.
                            captureBtn.setEnabled(true);
                            Toast.makeText(CustomCameraActivity.this, "图片保存错误", Toast.LENGTH_SHORT).show();
                        } else {
                            // Save succeeded: the capture controls are hidden and retake and save
                            // are shown.
                            cameraSetting.setVisibility(View.GONE);
                            focusImageView.setVisibility(View.GONE);
                            captureBtn.setVisibility(View.GONE);
                            cancelBtn.setVisibility(View.GONE);
                            cancelCustom.setVisibility(View.VISIBLE);
                            saveBtn.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // When CameraUtils allows light detection, every preview frame decides whether the flash
        // tip is shown.
        if (CameraUtils.getInstance().isCanDetectLight()) {
            boolean isShow = CameraUtils.getInstance().isDrawableLight(data, camera.getParameters());
            setFlashLightTip(isShow);
        }
    }

    /**
     * 是否开启防抖
     *
     * @param isShakeTest 是否开启防抖
     * @param isStable    是否稳定
     */
    private void setShakeTest(boolean isShakeTest, boolean isStable) {
        // With shake test off, capture is always allowed and the tip stays hidden; with it on,
        // stability drives the button, the target colour and the tip.
        if (isShakeTest) {
            setCaptureButtonEnable(isStable);
            setFocusHightLight(isStable);
            setTipVisiable(!isStable);
        } else {
            setCaptureButtonEnable(true);
            setFocusHightLight(true);
            setTipVisiable(false);
        }
    }
}
