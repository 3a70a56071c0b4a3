/*
 * Runs a full-screen camera screen that lets the user capture up to eight frames, each checked by
 * StitchHelper before it is kept. The camera is opened in onResume and attached to the surface in
 * surfaceCreated. Each preview frame goes to a worker thread one at a time, where it is converted
 * from NV21 to RGBA and rotated to the display orientation. The worker then either asks for a
 * predicted overlay polygon or, after a capture click, offers the frame to StitchHelper.init to be
 * kept. Results return to the UI thread as WeakHandler messages that update the overlay, the
 * capture button and the thumbnail. On submit the kept bitmaps are written as JPEG files and their
 * paths go to PhotoService.cameraListCallback.
 */
package net.dalrezo.aidetect.ui.ndk;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.dalrezo.aidetect.R;
import net.dalrezo.aidetect.interfaces.CameraPreviewCallback;
import net.dalrezo.aidetect.ui.popupwindow.CameraPopWindows;
import net.dalrezo.aidetect.ui.popupwindow.OnCameraSettingListener;
import net.dalrezo.aidetect.utils.ClickUtils;
import net.dalrezo.aidetect.utils.LogUtils;
import net.dalrezo.aidetect.utils.Result;
import net.dalrezo.aidetect.utils.SPUtils;
import net.dalrezo.aidetect.utils.StitchHelper;
import net.dalrezo.aidetect.utils.ThreadPool;
import net.dalrezo.aidetect.utils.photo.PhotoService;
import net.dalrezo.aidetect.utils.photo.camera.CameraUtils;
import net.dalrezo.aidetect.utils.photo.camera.customcamera.CameraPreview;
import net.dalrezo.aidetect.utils.photo.camera.customcamera.FitSizeManager;
import net.dalrezo.aidetect.utils.photo.camera.customcamera.SensorController;

public class DetectActivity extends AppCompatActivity implements Camera.PreviewCallback, CameraPreviewCallback {

    /**
     * Surface holder taken from cameraPreview in initData and handed to the camera in
     * initCameraSize.
     */
    private SurfaceHolder mHolder;
    private ImageView leftTipImg, rightTipImg, topTipImg, bottomTipImg;
    private ImageView cameraSetting;
    private TextView cancelBtn;
    private ImageView takePhoto;
    private TextView cancleTv;
    private TextView submitTv;
    /**
     * Open camera, or null before initCameraSize runs and after surfaceDestroyed releases it;
     * onResume uses the null check to decide whether to reopen it.
     */
    Camera camera;
    /**
     * Becomes true on an accepted capture click; while false, onPreviewFrame skips frame analysis
     * and predict results hide the overlay. Cancel and the eight-image limit clear it.
     */
    private boolean isHavaImag = false;
    /**
     * Kept frames, at most eight; the list itself is the lock used by the worker thread and the
     * cancel and submit handlers.
     */
    private List<Bitmap> bitmapList = new ArrayList<>();
    /**
     * Absolute paths of the JPEG files that saveBitmapFile wrote successfully, passed to the
     * callback on submit.
     */
    private List<String> pathList = new ArrayList<>();
    private TextView rightTip;
    private ImageView showImage;
    private int count = 0;
    private ImageView enableTipImg;
    private OrientationEventListener orientationListener;
    private CameraPopWindows cameraPopWindows;
    private boolean isShakeTest;
    private int rotation;
    private LinearLayout savePhotoCountslayout;
    private LinearLayout savePhotoCountslayout2;
    private SensorController sensorController;
    private TextView tipText;
    private TextView tvFlashLightTip;
    private Camera.Size bestPreviewResolution;
    private DetectView detectView;
    private CameraPreview cameraPreview;
    private Bitmap bmp;
    private Mat newRgba;
    /**
     * Set by a capture click and cleared only when the worker stores a frame, so analysed frames
     * keep being offered for storage instead of prediction until one is accepted.
     */
    private boolean isClickTakePhoto;
    private Bitmap bmp1, bmp2;


    /**
     * Tuning values passed unchanged to StitchHelper.init on each capture attempt, in the order
     * edge_rate, size_rate, area_rate.
     */
    public static final double area_rate=0.3;
    public static final double size_rate=0.6;
    public static final double edge_rate=0.1;
    /**
     * Single-frame gate: onPreviewFrame clears it before queueing work and the worker sets it back
     * in finally, so frames that arrive while one is being analysed are dropped.
     */
    private boolean isCanPreview=true;
    /**
     * Combined with the stability result in onStable to decide whether the capture button may be
     * enabled; cancel sets it back to true.
     */
    private boolean isCanTakePhoto=true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flags are applied before setContentView, because
        // requestWindowFeature must be called before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detect);
        // Views are looked up first because the listeners and initData use them.
        initView();
        initViewClick();
        initData();
    }

    private void initView() {
        detectView = findViewById(R.id.view_detect);
        showImage = findViewById(R.id.img_show);
        submitTv = findViewById(R.id.tv_submit);
        savePhotoCountslayout = findViewById(R.id.lly_save_photo);
        savePhotoCountslayout2 = findViewById(R.id.lly_save_photo2);
        leftTipImg = findViewById(R.id.img_left);
        rightTipImg = findViewById(R.id.img_right);
        topTipImg = findViewById(R.id.img_top);
        bottomTipImg = findViewById(R.id.img_bottom);
        enableTipImg = findViewById(R.id.img_enable);
        cameraSetting = findViewById(R.id.camera_setting_iv);
        cancelBtn = findViewById(R.id.cancel_btn);
        rightTip = findViewById(R.id.tv_right_tip);
        tvFlashLightTip = findViewById(R.id.tv_flash_light_tip);
        takePhoto = findViewById(R.id.bt_take_photo);
        cancleTv = findViewById(R.id.tv_cancle);
        tipText = findViewById(R.id.tip_text);
        cameraPreview = findViewById(R.id.cv);
    }

    private void initViewClick() {
        cancleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the capture session: drops the kept frames, stops frame analysis by
                // clearing isHavaImag, removes every count indicator and hides the overlay and
                // tips.
                isCanTakePhoto=true;
                synchronized (bitmapList) { bitmapList.clear(); }
                isHavaImag = false;
                savePhotoCountslayout.setVisibility(View.GONE);
                savePhotoCountslayout.removeAllViews();
                savePhotoCountslayout2.setVisibility(View.GONE);
                savePhotoCountslayout2.removeAllViews();
                takePhoto.setEnabled(true);
                showImage.setImageBitmap(null);
                leftTipImg.setVisibility(View.GONE);
                rightTipImg.setVisibility(View.GONE);
                bottomTipImg.setVisibility(View.GONE);
                topTipImg.setVisibility(View.GONE);
                enableTipImg.setVisibility(View.GONE);
                detectView.setVisibility(View.GONE);
                setCaptureButtonEnable(true);
                Toast.makeText(DetectActivity.this, "清除完成", Toast.LENGTH_SHORT).show();
            }
        });

        submitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no kept frames nothing is written and the screen stays open.
                if (bitmapList.isEmpty()) {
                    Toast.makeText(DetectActivity.this, "请拍摄照片", Toast.LENGTH_SHORT).show();
                } else {
                    // Each kept frame gets a random UUID file name in the cache directory;
                    // saveBitmapFile appends a path only when the write succeeds, so pathList can
                    // hold fewer entries than bitmapList.
                    synchronized (bitmapList) {
                    for(Bitmap bitmap : bitmapList){
                        String pictureName = UUID.randomUUID().toString() + ".jpg";
                        String savePath = PhotoService.getCachePath(DetectActivity.this) + "/" + pictureName;
                        saveBitmapFile(bitmap,savePath);
                    }
                    }
                    // The callback gets pathList and is then cleared, so it runs at most once per
                    // registration.
                    finish();
                    if (PhotoService.cameraListCallback != null) {
                        PhotoService.cameraListCallback.didFinishTakingPhotos(pathList);
                        PhotoService.cameraListCallback = null;
                    }
                }
            }
        });

        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When ClickUtils.isFastClick() returns false, the click is rejected with a toast
                // and no capture is armed.
                if (!ClickUtils.isFastClick()) {
                    Toast.makeText(DetectActivity.this, "不要点太快哦", Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    // Turns on frame analysis and arms capture; the worker in onPreviewFrame
                    // decides whether an analysed frame is actually kept.
                    isHavaImag  = true;
                    isClickTakePhoto=true;
                    savePhotoCountslayout.setVisibility(View.VISIBLE);
                    rightTip.setVisibility(View.VISIBLE);
                    // Shows the tip for one second; the runnable removes itself after hiding it.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            rightTip.setVisibility(View.GONE);
                            handler.removeCallbacks(this);
                        }
                    }, 1000);
                    // Adds one count indicator for each accepted click, capped at eight by
                    // setArgeementStar.
                    setArgeementStar();
                }
            }
        });

        cameraSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is built on each click; its flashlight switch acts on the current
                // camera and its shake-test switch changes how onStable enables the capture
                // button.
                cameraPopWindows = new CameraPopWindows(DetectActivity.this);
                cameraPopWindows.setOnCameraSettingListener(new OnCameraSettingListener() {
                    @Override
                    public void onShakeTest(boolean isShakeTest) {
                        DetectActivity.this.isShakeTest = isShakeTest;
                    }

                    @Override
                    public void onFlashlight(boolean isFlashLight) {
                        CameraUtils.openFlash(camera, isFlashLight);
                    }

                    @Override
                    public void onFuzzyTest(boolean isBlur) {

                    }

                    @Override
                    public void onLocalQuality(int quality) {

                    }
                });
                cameraPopWindows.showPopupWindow(cameraSetting);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // Single-finger touches go to CameraUtils.handleFocus; returning true consumes every touch
        // on the preview, including multi-finger ones.
        cameraPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getPointerCount() == 1) {
                    CameraUtils.handleFocus(motionEvent, camera, cameraPreview);
                }
                return true;
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Clearing the callback on back means that leaving this way delivers no paths.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PhotoService.cameraListCallback = null;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initData() {
        mHolder = cameraPreview.getHolder();
        // Registers this activity as the preview's callback, which makes surfaceCreated and
        // surfaceDestroyed run with the preview surface.
        cameraPreview.setCallback(this);
        sensorController = new SensorController(this, new SensorController.CameraStableListener() {

            @Override
            public void onStable(boolean isStable, boolean isStableOther) {
                // Capture is allowed only while isCanTakePhoto is true and, when shake testing is
                // on, the device is stable. For example, isShakeTest true with isStable false
                // gives false, while isShakeTest false enables the button whatever isStable is.
                // This call can also re-enable the button after a predict result disabled it.
                setCaptureButtonEnable(isShakeTest && isStable && isCanTakePhoto || !isShakeTest && isCanTakePhoto);
            }

            @Override
            public void onScreenOrientationListener(int rotationValue) {

            }
        });
        sensorController.start();

        // Acts only once a camera is open and calls setDisplayOrientation only when the computed
        // rotation changes. The same rotation field also decides how the worker rotates frames. It
        // is enabled in surfaceCreated and disabled in surfaceDestroyed.
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
               if (DetectActivity.this.camera !=null){
                   int rotationValue = CameraUtils.getRotation(DetectActivity.this, 0);
                   if (rotation != rotationValue) {
                       rotation = rotationValue;
                       DetectActivity.this.camera.setDisplayOrientation(rotation);
                   }
               }
            }
        };
    }

    /**
     * Writes at JPEG quality 100 and records the absolute path in pathList once written.
     */
    public void saveBitmapFile(Bitmap bitmap, String path) {
        File file = new File(path);
        // try-with-resources closes the stream on success and on failure; a false result from
        // compress becomes an IOException, so that case is logged and no path is recorded.
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)) throw new IOException("compress failed");
            bos.flush();
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
            return;
        }
        pathList.add(file.getAbsolutePath());
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The camera is reopened only after it was released, which surfaceDestroyed does when the
        // surface goes away.
        if (camera == null) {
            initCameraSize();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }




    /**
     * Changes the drawable and the enabled state together, so the button's look matches whether it
     * accepts clicks.
     */
    void setCaptureButtonEnable(boolean enable) {
        takePhoto.setBackgroundResource(enable ? R.drawable.btn_capture_enable : R.drawable.btn_capture_disable);
        takePhoto.setEnabled(enable);
    }


    void setTipVisiable(boolean visiable) {
        tipText.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }


    void setFlashLightTip(boolean visiable) {
        tvFlashLightTip.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
    }


    public void setArgeementStar() {
        // Puts the first five indicators in the first row and the next three in the second, which
        // is made visible when first used. For example, with five in row one the sixth goes to row
        // two, and with eight in total further calls add nothing.
        int maxCount =  savePhotoCountslayout.getChildCount() + savePhotoCountslayout2.getChildCount();
        if (maxCount < 8) {
            if (savePhotoCountslayout.getChildCount() < 5) {
                ImageView imageView = new ImageView(DetectActivity.this);
                ViewGroup.MarginLayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(10, 0, 10, 0);
                imageView.setLayoutParams(layoutParams);
                imageView.setImageResource(R.drawable.rect_white_shape);
                savePhotoCountslayout.addView(imageView);
            } else {
                savePhotoCountslayout2.setVisibility(View.VISIBLE);
                ImageView imageView = new ImageView(DetectActivity.this);
                ViewGroup.MarginLayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(10, 0, 10, 0);
                imageView.setLayoutParams(layoutParams);
                imageView.setImageResource(R.drawable.rect_white_shape);
                savePhotoCountslayout2.addView(imageView);
            }
        }
    }


    /**
     * Static handler that holds the activity weakly, so queued messages do not keep a destroyed
     * activity alive. It is created along with the activity on the main thread, so messages posted
     * from the worker are handled on the main thread.
     */
    private static class WeakHandler extends Handler {
        public static final int DO_PREDICT_RESULT = 1001;
        public static final int DO_RIGHT_BOTTOM_IMAGE_BG = 1002;
        public static final int DO_LIST_MAX_SIZE = 1003;
        WeakReference<DetectActivity> weakReference;

        public WeakHandler(DetectActivity activity) {
            weakReference = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            DetectActivity activity = weakReference.get();
            // Messages that arrive after the activity was collected are dropped.
            if (activity == null)
                return;
            switch (msg.what) {
                case DO_PREDICT_RESULT:
                    // The result was turned into JSON on the worker and is decoded here; it is
                    // applied only while analysis is still active, and otherwise the overlay is
                    // hidden.
                    if (activity.isHavaImag) {
                        Result result = new Gson().fromJson(msg.obj.toString(), Result.class);
                        Log.d("返回追踪结果", "==>"+result.getState());
                        // The overlay is redrawn with the result's polygon before the state
                        // updates the button; a state outside 1 to 4 leaves the button as it was.
                        activity.detectView.setPointLists(result.getPolypoint());
                        activity.detectView.setVisibility(View.VISIBLE);
                        // only state 1 allows capturing
                        switch(result.getState()){
                            case 1 :
                                activity.setCaptureButtonEnable(true);
                                break;
                            case 2:
                                activity.setCaptureButtonEnable(false);
                                break;
                            case 3:
                                activity.setCaptureButtonEnable(false);
                                break;
                            case 4:
                                activity.setCaptureButtonEnable(false);
                                break;
                        }

                    } else {
                        activity.detectView.setVisibility(View.GONE);
                    }
                    break;
                case DO_RIGHT_BOTTOM_IMAGE_BG:
                    // Shows the frame just stored; it is the same Bitmap object that is kept in
                    // bitmapList.
                    activity.showImage.setImageBitmap((Bitmap) msg.obj);
                    break;
                case DO_LIST_MAX_SIZE:
                    // Clearing isHavaImag stops frame analysis, so no more frames are tried until
                    // cancel resets the state.
                    activity.isHavaImag=false;
                    activity.takePhoto.setEnabled(false);
                    activity.leftTipImg.setVisibility(View.GONE);
                    activity.rightTipImg.setVisibility(View.GONE);
                    activity.bottomTipImg.setVisibility(View.GONE);
                    activity.topTipImg.setVisibility(View.GONE);
                    activity.enableTipImg.setVisibility(View.GONE);
                    activity.detectView.setVisibility(View.GONE);
                    activity.setCaptureButtonEnable(false);
                    Toast.makeText(activity, "最多只能拍8张照片", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }



    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The light check runs on every frame on the camera callback thread, apart from the
        // analysis gate.
        if (CameraUtils.getInstance().isCanDetectLight()) {
            boolean isDarkLight = CameraUtils.getInstance().isDrawableLight(data, camera.getParameters());
            setFlashLightTip(isDarkLight);
        }
          if (isCanPreview) {
            isCanPreview=false;
            ThreadPool.getInstant().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                    if (isHavaImag) {
                        // An NV21 buffer holds width by height luma bytes followed by half as many
                        // chroma bytes, so it is loaded as a single-channel Mat of height * 3 / 2
                        // rows. For a 1280x720 preview that is 1080 rows of 1280 bytes, and the
                        // conversion then yields a 720-row RGBA image.
                        Mat preview = new Mat(camera.getParameters().getPreviewSize().height+ camera.getParameters().getPreviewSize().height / 2, camera.getParameters().getPreviewSize().width, CvType.CV_8UC1);
                        preview.put(0, 0, data);
                        Mat gray = new Mat();
                        Imgproc.cvtColor(preview, gray, Imgproc.COLOR_YUV2RGBA_NV21, 4);
                        // The previous frame's BGR Mat is released before it is replaced.
                        if (newRgba != null) newRgba.release();
                        // At rotation 0 the RGBA frame is used as it is. Otherwise it is first
                        // rotated by getCvRotation so the analysed and stored image match the
                        // display; a 90 rotation turns 1280x720 into 720x1280. newRgba gets a BGR
                        // copy for StitchHelper and bmp an RGB_565 copy for display and storage.
                        if (rotation == 0) {
                            newRgba = new Mat();
                            Imgproc.cvtColor(gray,newRgba,Imgproc.COLOR_RGBA2BGR);
                            bmp = Bitmap.createBitmap(gray.cols(), gray.rows(), Bitmap.Config.RGB_565);
                            Utils.matToBitmap(gray, bmp);
                        }else {
                            Mat mat2 = new Mat(camera.getParameters().getPreviewSize().height + camera.getParameters().getPreviewSize().height / 2, camera.getParameters().getPreviewSize().width, CvType.CV_8UC4);
                            Core.rotate(gray, mat2, getCvRotation(rotation));
                            newRgba = new Mat();
                            Imgproc.cvtColor(mat2,newRgba,Imgproc.COLOR_RGBA2BGR);
                            bmp = Bitmap.createBitmap(mat2.cols(), mat2.rows(), Bitmap.Config.RGB_565);
                            Utils.matToBitmap(mat2, bmp);
                            mat2.release();
                        }
                        if (isClickTakePhoto) {
                            // The second argument is true only for the first image. If the frame
                            // is not stored, capture stays armed; DO_LIST_MAX_SIZE is posted only
                            // when 8 images are already stored.
                            synchronized (bitmapList) {
                            if (bitmapList.size() < 8 && StitchHelper.getInstant()
                                    .init(newRgba, bitmapList.size() == 0, edge_rate, size_rate, area_rate)) {
                                // A new Bitmap is created for every analysed frame, so storing bmp
                                // here does not overwrite earlier entries.
                                bitmapList.add(bmp);
                                isClickTakePhoto = false;
                                Message message = Message.obtain();
                                message.what = WeakHandler.DO_RIGHT_BOTTOM_IMAGE_BG;
                                message.obj = bmp;
                                handler.sendMessage(message);
                            }else if (bitmapList.size() >= 8) {
                                Message message = Message.obtain();
                                message.what = WeakHandler.DO_LIST_MAX_SIZE;
                                handler.sendMessage(message);
                            }
                            }
                        } else {
                            // Without a pending capture the frame is used only for prediction; a
                            // null result sends nothing and leaves the overlay as it was.
                            Result result = StitchHelper.getInstant().onPredict(newRgba,1);
                            if (result!=null) {
                                Message message = Message.obtain();
                                message.what = WeakHandler.DO_PREDICT_RESULT;
                                message.obj = new Gson().toJson(result);
                                handler.sendMessage(message);
                            }
                        }
                        // preview and gray are released here, while newRgba stays alive until the
                        // next analysed frame releases it.
                        preview.release();
                        gray.release();
                    }
                    } finally {
                    // Runs whether or not a frame was analysed or the analysis failed, so the
                    // next preview frame can be taken.
                    isCanPreview=true;
                    }
                }
            });
        }
    }


    private WeakHandler handler = new WeakHandler(this);

    @Override
    protected void onDestroy() {
        // Releases the StitchHelper singleton's resources when the screen is destroyed.
        StitchHelper.getInstant().release();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Once the surface exists, this sets the orientation, attaches the surface, starts the
            // preview, starts autofocus and the listeners, and applies the saved flashlight
            // preference last. Any exception is only logged.
            this.rotation = CameraUtils.getRotation(DetectActivity.this, 0);
            camera.setDisplayOrientation(rotation);
            camera.setPreviewDisplay(holder);
            this.camera.startPreview();
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean b, Camera camera) {

                }
            });
            orientationListener.enable();
            this.sensorController.start();

            CameraUtils.openFlash(camera, SPUtils.getInstance(this).getBoolean("FLASHLIGHT"));
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Queued pool work is cleared. If a camera is open, its preview callback is removed before
        // it is stopped and released, so no frame arrives for a released camera. camera is set to
        // null so onResume opens it again.
        this.orientationListener.disable();
        ThreadPool.getInstant().clear();
        if (camera != null) {

            sensorController.stop();
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }


    private void initCameraSize() {
        try {
            // Opens the camera, picks a preview size through FitSizeManager, sets autofocus mode
            // and starts the preview. surfaceCreated later sets the orientation and starts the
            // preview on the surface it is given. Exceptions are logged and not rethrown.
            camera = Camera.open();
            camera.setPreviewDisplay(mHolder);
            camera.setPreviewCallback(this);//预览回调
            Camera.Parameters parameters = camera.getParameters();
            // Failures in this block are logged without stopping the rest of the setup.
            try {
                //去除拍照声音
                camera.enableShutterSound(false);
                //抖动检测
                isShakeTest = SPUtils.getInstance(this).getBoolean("shakeTest", true);
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
            bestPreviewResolution = FitSizeManager.findBestPreviewResolution(this, camera);
            parameters.setPreviewSize(bestPreviewResolution.width, bestPreviewResolution.height);
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(parameters);
            camera.startPreview();
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * Maps a display rotation in degrees to an OpenCV rotate code: 90 to clockwise, 180 to 180 and
     * 270 to counterclockwise, with any other value falling back to clockwise. The caller handles
     * 0 itself.
     */
    private int getCvRotation(int rotation) {
        int cvRotation = Core.ROTATE_90_CLOCKWISE;
        switch (rotation) {
            case 90:
                cvRotation = Core.ROTATE_90_CLOCKWISE;
                break;
            case 180:
                cvRotation = Core.ROTATE_180;
                break;
            case 270:
                cvRotation = Core.ROTATE_90_COUNTERCLOCKWISE;
                break;
        }
        return cvRotation;
    }
}
