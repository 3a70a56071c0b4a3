/*
 * Runs a back-camera CameraX screen that collects a list of photos in single mode or splice
 * (stitch) mode and hands them to PhotoService.cameraMixListCallback on submit. Startup runs in
 * this order: onCreate runs initView, which wires the buttons, then initData, which reads and
 * clamps intent extras and picks sizes, then startCamera, which binds preview, still capture and
 * frame analysis. A capture first writes a temporary JPEG; the analyzer then sees isCaptures,
 * reloads that file and saveFrame stores a scaled copy whose path is appended to imageList on the
 * UI thread. Analyzed frames also drive periodic line/blur checks and, in splice mode, overlap
 * prediction through StitchHelper.
 */
package net.dalrezo.aidetect.ui.camera;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.Image;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ExposureState;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.Preview;
import androidx.camera.core.resolutionselector.AspectRatioStrategy;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import androidx.camera.core.resolutionselector.ResolutionStrategy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dalrezo.aidetect.R;
import net.dalrezo.aidetect.XwAiSdk;
import net.dalrezo.aidetect.ui.ndk.DetectView;
import net.dalrezo.aidetect.utils.CameraUtil;
import net.dalrezo.aidetect.utils.FileUtil;
import net.dalrezo.aidetect.utils.LeanResult;
import net.dalrezo.aidetect.utils.LogUtils;
import net.dalrezo.aidetect.utils.PhotoCheatDetectUtils;
import net.dalrezo.aidetect.utils.Result;
import net.dalrezo.aidetect.utils.SPUtils;
import net.dalrezo.aidetect.utils.SingleThreadPool;
import net.dalrezo.aidetect.utils.StitchHelper;
import net.dalrezo.aidetect.utils.XwTimeUtils;
import net.dalrezo.aidetect.utils.photo.PhotoService;
import net.dalrezo.aidetect.utils.photo.camera.customcamera.SensorController;

/**
 * @Description: 组合照片
 */
public class MixCameraXActivity extends AppCompatActivity {

    /*单张*/
    public static final int CAMERA_TYPE_SINGLE = 0;
    /*拼接*/
    public static final int CAMERA_TYPE_SPLICE = 1;

    /*拼接模式 0-1-2*/
    public static final int MIX_CAMERA_SELECT_TYPE_SPLICE = 0;
    /* 单张模式 0-1-2 */
    public static final int MIX_CAMERA_SELECT_TYPE_SINGLE = 1;
    /*单张和拼接模式 0-1-2*/
    public static final int MIX_CAMERA_SELECT_TYPE_SINGLE_AND_SPLICE = 2;

    /*目前组件选择的相机模式类型*/
    public static final String MIX_CAMERA_SELECT_TYPE = "mix_camera_select_type";
    /*相机分辨率设置等级 0-1-2*/
    public static final String MIX_CAMERA_PHOTO_RESOLUTION_QUALITY = "mix_camera_photo_resolution_quality";
    /*单张是否需要hook 0-1*/
    public static final String MIX_CAMERA_PHOTO_HOOK_DETECT = "mix_camera_photo_hook_detect";
    /**
     * Value used when the intent carries no hook-detect extra; initData stores the result in
     * imgaeHookDetatc.
     */
    public static final int MIX_CAMERA_PHOTO_HOOK_DETECT_DEFAULT = 0;
    /*照片新旧接口获取值的判定*/
    public static final String MIX_CAMERA_PHOTO_QUANTITY_SINGLE = "mix_camera_photo_quantity_single";
    /**
     * Intent key for the splice-mode photo limit; initData caps the value at
     * MIX_CAMERA_PHOTO_QUANTITY_MAX.
     */
    public static final String MIX_CAMERA_PHOTO_QUANTITY_SPLICE = "mix_camera_photo_quantity_splice";
    /**
     * Intent key for the line-detection sensitivity; initData resets any value outside 0..3 to the
     * medium level 2.
     */
    public static final String MIX_CAMERA_PHOTO_DETECT_TYPE_LINE_SENSITIVITY = "mix_camera_photo_detect_type_line_sensitivity";
    /**
     * Intent key for area_rate; initData defaults it to 0.4 and clamps it into [0, 1] before it
     * reaches StitchHelper.init.
     */
    public static final String MIX_CAMERA_PHOTO_AREARATE_SCALE = "mix_camera_photo_arearate_scale";

    /*引导页地址*/
    public static final String MIX_CAMERA_PHOTO_GUDIE_URL = "mix_camera_photo_gudie_url";
    /*预测类型*/
    public static final int PREDICT_TYPE_CAN_SPLICE = 1;     /*可拼接*/
    /**
     * The state codes below are compared with Result.getState() from StitchHelper.onPredict; only
     * PREDICT_TYPE_CAN_SPLICE lets model.setSplice(true) through, and the other codes set a status
     * tip.
     */
    public static final int PREDICT_TYPE_NOT_SPLICE = 2;     /*不可拼接*/
    /**
     * Reported when the overlap is too small; the analyzer shows the "overlap not less than 1/3"
     * tip for it.
     */
    public static final int PREDICT_TYPE_OUT_SIZE = 3;       /*超范围*/
    /**
     * Reported for a distance change; the analyzer asks the user to keep the same shooting
     * distance.
     */
    public static final int PREDICT_TYPE_MIN_SIZE = 4;       /*小范围*/

    /*线检测运行间隔*/
    private static final int LINE_AND_BLUR_INTERMITTENT = 15;
    /*运镜大小比例*/
    public static double area_rate;      /*0-1*/
    /**
     * Passed unchanged as the edge ratio to every StitchHelper.init call, both after a capture and
     * after the browse result changes the last photo.
     */
    public static final double edge_rate = 0.15;
    /**
     * Passed unchanged as the size ratio to every StitchHelper.init call, together with edge_rate
     * and area_rate.
     */
    public static final double size_rate = 0.9;

    /*默认拍摄数量为30,最大拍摄数量不能超过50张 */
    public static final int MIX_CAMERA_PHOTO_QUANTITY_DEFAULT = 30;
    /**
     * Upper bound applied in initData to both per-mode limits; for example an extra of 80 becomes
     * 50, while smaller values pass unchanged.
     */
    public static final int MIX_CAMERA_PHOTO_QUANTITY_MAX = 50;

    /*检测使用的缩放尺寸*/
    private static final int DETECT_SCALE = 720;
    /*模糊检测阈值*/
    private static final float DETECT_BLUR_MIN = 0.5F;

    /**
     * Receives the Preview use case's surface and also supplies the MeteringPointFactory used by
     * the tap-to-focus listener.
     */
    private PreviewView cameraPreview;
    private AppCompatTextView tvBack;
    private AppCompatImageView ivImage;
    private AppCompatTextView tvImageCount;
    /**
     * tvTipCamera shows line-detection tips, tvTipBlur shows blur tips, tvTipStatus shows
     * splice-overlap tips, and tvTip is made visible once a photo exists.
     */
    private TextView tvTipCamera, tvTip, tvTipBlur, tvTipStatus;
    private Button btnSetting, btnGuide;
    private RadioGroup rgSwitchType;
    private AppCompatButton btnCapture;
    private LinearLayout llSubmit;
    /**
     * Overlay drawing the predicted overlap polygon; it is only visible in splice mode and is
     * cleared with setPointLists(null) when no reference photo exists.
     */
    private DetectView viewDetect;
    private View viewGrid;

    /**
     * Handoff flag between the capture callback and the analyzer: both run on the single-thread
     * cameraExecutor, so the next analyzed frame after a saved capture sees true and clears it.
     */
    private boolean isCaptures = false;
    private int currentCameraType = CAMERA_TYPE_SINGLE;   /*默认单张拍摄*/
    /**
     * Last thumbnail decoded from an image-browse result; recycled in onDestroy if still alive.
     */
    private Bitmap bmp;
    /**
     * Holds UI state shared across callbacks (stability, splice permission, detection switches)
     * and creates the dialogs and guides; most handlers check it for null first.
     */
    private MixCameraModel model;
    private final static int DETECT_TYPE_CLOSE = 0;
    /**
     * The DETECT_TYPE_* values are passed to StitchHelper.lineDetDetect: LINE when only the shake
     * test is on, BLUR when only the fuzzy test is on, LINE_AND_BLUR when both are.
     */
    private final static int DETECT_TYPE_LINE = 1;
    /**
     * The sensitivity constants define the valid range 0..3 enforced in initData; anything outside
     * falls back to MEDIUM.
     */
    private final static int DETECT_TYPE_LINE_SENSITIVITY_CLOSE = 0;
    private final static int DETECT_TYPE_LINE_SENSITIVITY_LOW = 1;
    public final static int DETECT_TYPE_LINE_SENSITIVITY_MEDIUM = 2;
    private final static int DETECT_TYPE_LINE_SENSITIVITY_HIGH = 3;
    private final static int DETECT_TYPE_BLUR = 2;
    private final static int DETECT_TYPE_LINE_AND_BLUR = 3;
    private final static int ANGLE_DETECT_TIME_INTERVAL = 500;              /*长时间监听旋转角度的时间间隔*/

    /**
     * Static, so the value chosen by switchResolution is shared by every instance; saveFrame
     * scales the stored photo so that one side equals this many pixels.
     */
    private static int PICTURE_MAX_SIZE = 1200;
    /**
     * Width of the resolution requested from CameraX for preview and capture; the height is
     * derived as width/4*3 in startCamera.
     */
    private static int PICTURE_PREVIEW_MAX_SIZE = 1200;                  /*预览尺寸的大小*/
    private static final int SCALE_WIDTH = 3;
    private static final int SCALE_HEIGHT = 4;

    /**
     * Saved photo paths in capture order; saveFrame and onActivityResult change it on the UI
     * thread, while the analyzer thread reads its size for limits and the splice reference flag.
     */
    private ArrayList<String> imageList = new ArrayList<>();             /*拍摄好的列表*/
    /**
     * Passed through removeFile on submit, so missing files and same-content duplicates are
     * dropped before the callback gets it.
     */
    private ArrayList<String> imageCheatList = new ArrayList<>();        /*造假*/
    /**
     * Two timestamps of the most recent over-limit attempts, used by isMaxImageList to throttle
     * the limit toast.
     */
    private final long[] sensorTime = new long[2];
    /**
     * Counts analyzed frames; every LINE_AND_BLUR_INTERMITTENT-th frame is converted and sent to
     * line/blur detection, and detectLineAndBlur resets it to 0.
     */
    private int detectLineAndBlurCount = 0;                         /*检测线和闪烁的计数*/

    /**
     * Per-mode photo limits; isMaxImageList picks one of the two by currentCameraType.
     */
    private int photoQuantitySingle = MIX_CAMERA_PHOTO_QUANTITY_DEFAULT;  /* 配置的数量 单张 */
    private int photoQuantitySplice = MIX_CAMERA_PHOTO_QUANTITY_DEFAULT;  /* 配置的数量 拼接*/

    private int imgaeHookDetatc = MIX_CAMERA_PHOTO_HOOK_DETECT_DEFAULT; /*hook检测配置，默认0*/
    private int detectTypeLineSensitivity = DETECT_TYPE_LINE_SENSITIVITY_MEDIUM; /*默认值 2 线敏感度*/

    /**
     * Counts splice-mode frames after the first photo; only every fourth one runs onPredict, and
     * it is reset to 0 when a mode switch is cancelled.
     */
    private int previewCount = 0;
    /**
     * Latest screen orientation in degrees from the sensor listener; frames and saved photos are
     * rotated by CameraUtil.getCvRotation(rotation) unless it is 270.
     */
    private int rotation;
    private Camera camera;
    private ImageCapture imgCapture;
    /**
     * Single-thread executor that runs both the ImageAnalysis analyzer and the takePicture
     * callbacks, so these never run at the same time.
     */
    private ExecutorService cameraExecutor;

    private String guideURL = "";
    private String TAG = "MixCameraXActivity";
    /**
     * Size summary of the last captured JPEG; onSubmit sends it through didError before delivering
     * the list.
     */
    private String tempData = "";

    /**
     * Local quality level 0..2 picking the larger stream size inside switchResolution; loaded from
     * the "LOCAL_QUALITY" preference and updated by the settings dialog.
     */
    private int localQuality = 0;

    /**
     * Capture quality level from the intent; kept so that a later local-quality change can rerun
     * switchResolution with the same level.
     */
    private int RESOLUTION_QUALITY = 0; //拍摄质量系数
    /**
     * Set when the provider future completes in startCamera; releaseCamera unbinds everything and
     * nulls it.
     */
    private ProcessCameraProvider cameraProvider;

    /**
     * Set on the main thread (onResume true, onPause and onDestroy false) and read on the analyzer
     * thread, which drops frames while it is false.
     */
    private final AtomicBoolean isAnalyzing = new AtomicBoolean(true);
    /**
     * Reusable slot for the current frame as an NV21 Mat; replaced by each convert call and
     * released at the end of an analyzed frame.
     */
    private Mat convert = new Mat();
    /**
     * Target rotation given to ImageCapture when it is built and before each takePicture; only its
     * initial value is ever assigned.
     */
    private int currentRotation = Surface.ROTATION_90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mix_camerax);
        // initView must run before initData, because initData touches cameraPreview, rgSwitchType
        // and viewDetect and its switchResolution call reads localQuality loaded in initView.
        initView();
        initData();
    }

    /**
     * Looks up every view and installs the click handlers; nothing here starts the camera.
     */
    private void initView() {
        cameraPreview = findViewById(R.id.surfaceView);
        tvBack = findViewById(R.id.tv_back);
        tvImageCount = findViewById(R.id.tv_image_count);
        tvTipCamera = findViewById(R.id.tv_tip_camera);
        tvTip = findViewById(R.id.tv_tip);
        tvTipStatus = findViewById(R.id.tv_tip_status);
        tvTipBlur = findViewById(R.id.tv_tip_blur);
        btnSetting = findViewById(R.id.btn_setting);
        btnGuide = findViewById(R.id.btn_guide);
        ivImage = findViewById(R.id.iv_image);
        rgSwitchType = findViewById(R.id.rg_switch_type);
        RadioButton rbSingle = findViewById(R.id.rb_single);
        RadioButton rbSplice = findViewById(R.id.rb_splice);
        btnCapture = findViewById(R.id.btn_capture);
        llSubmit = findViewById(R.id.ll_submit);
        viewDetect = findViewById(R.id.view_detect);
        viewGrid = findViewById(R.id.view_grid);

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        // Loaded here so that switchResolution in initData already sees the saved local quality
        // when the first stream size is chosen.
        localQuality = SPUtils.getInstance(this).getInt("LOCAL_QUALITY", 0);
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current camera, which is still null if the provider future has not
                // completed yet.
                onShowSettingDialog(MixCameraXActivity.this, btnSetting, btnCapture, camera);
            }
        });

        btnGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the guide page with the URL taken from the intent extra in initData.
                if (model != null) { /*只需要外部配置新的URL */
                    model.enterGuideActivity(MixCameraXActivity.this, guideURL);
                }
            }
        });

        rbSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the mode that is already active does nothing; otherwise switchCamera may
                // ask before discarding photos.
                if (currentCameraType != CAMERA_TYPE_SINGLE) {
                    switchCamera(MixCameraXActivity.this, imageList, v.getId());
                }
            }
        });

        rbSplice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentCameraType != CAMERA_TYPE_SPLICE) {
                    switchCamera(MixCameraXActivity.this, imageList, v.getId());
                }
            }
        });

        /*拍照行为*/
        btnCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCapture();
            }
        });

        // Long press with photos asks to clear them and consumes the event; with no photos it
        // returns false, so the event is not consumed.
        ivImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!imageList.isEmpty()) {
                    deleteImageFileList(MixCameraXActivity.this);
                    return true;
                }

                return false;
            }

        });

        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model != null) {
                    if (!imageList.isEmpty()) {
                        // Opens the browse screen for the current list; edits made there come back
                        // through onActivityResult with result code 1001.
                        model.startImageBrowseActivity(MixCameraXActivity.this, imageList, currentCameraType);
                    }
                }
            }
        });

        llSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continues only when XwTimeUtils.isFastSubmitClick() returns true; an empty list
                // only shows a toast and nothing is submitted.
                if (XwTimeUtils.isFastSubmitClick()) {
                    if (!imageList.isEmpty()) {
                        onSubmit();
                    } else {
                        Toast.makeText(MixCameraXActivity.this, "当前未拍摄图片", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 照片尺寸根据质量枚举值设置尺寸大小
     */
    private void switchResolution(int resolutionQuality) {
        /* switch resolution-quality */
        switch (resolutionQuality) {
            // Each case sets the saved-photo side and the stream width from the local quality; for
            // example resolutionQuality 1 with localQuality 2 gives PICTURE_MAX_SIZE 1600 and a
            // 2000x1500 stream request.
            case 1: {

                PICTURE_MAX_SIZE = 1600;
                //根据图片做相关尺寸的压缩存储操作
                switch (localQuality) {
                    // Local quality 0, 1, 2 raises the stream width in steps of 200 here; any
                    // other local quality keeps the base value 1600.
                    case 0:
                        PICTURE_PREVIEW_MAX_SIZE = 1600;
                        break;
                    case 1:
                        PICTURE_PREVIEW_MAX_SIZE = 1800;
                        break;
                    case 2:
                        PICTURE_PREVIEW_MAX_SIZE = 2000;
                        break;
                    default:
                        PICTURE_PREVIEW_MAX_SIZE = 1600;
                        break;
                }
            }
            break;

            /*高质量*/
            case 2: {
                // High quality saves photos at 2000 px and requests streams of 2000, 2200 or 2400
                // px width for local quality 0, 1 or 2.
                PICTURE_MAX_SIZE = 2000;

                //根据图片做相关尺寸的压缩存储操作
                switch (localQuality) {
                    case 0:
                        PICTURE_PREVIEW_MAX_SIZE = 2000;
                        break;
                    case 1:
                        PICTURE_PREVIEW_MAX_SIZE = 2200;
                        break;
                    case 2:
                        PICTURE_PREVIEW_MAX_SIZE = 2400;
                        break;
                    default:
                        PICTURE_PREVIEW_MAX_SIZE = 2000;
                        break;
                }
            }
            break;

            // Level 0 and every unknown level, negative ones included, land here: photos at 1200
            // px and stream widths 1200, 1440 or 1600.
            case 0:
            default: {
                PICTURE_MAX_SIZE = 1200;

                //根据图片做相关尺寸的压缩存储操作
                switch (localQuality) {
                    case 0:
                        PICTURE_PREVIEW_MAX_SIZE = 1200;
                        break;
                    case 1:
                        PICTURE_PREVIEW_MAX_SIZE = 1440;
                        break;
                    case 2:
                        PICTURE_PREVIEW_MAX_SIZE = 1600;
                        break;
                    default:
                        PICTURE_PREVIEW_MAX_SIZE = 1200;
                        break;
                }
            }
            break;
        }
    }

    private void initData() {
        // The model is created before any listener that uses it can fire and before cameraTypeInit
        // or the guide calls below.
        model = new MixCameraModel();
        // One thread for analysis and capture callbacks keeps isCaptures, convert and the counters
        // free of concurrent access from these two paths.
        cameraExecutor = Executors.newSingleThreadExecutor();
        cameraPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any single-finger touch triggers a focus on the center of the preview, not on
                // the touched spot; multi-touch and touches before the camera is bound are
                // ignored.
                if (event.getPointerCount() == 1 && camera != null) {
                    // Get the MeteringPointFactory from PreviewView
                    MeteringPointFactory factory = cameraPreview.getMeteringPointFactory();

                    // Create a MeteringPoint at the center of the preview
                    MeteringPoint point = factory.createPoint(0.5f, 0.5f, 1f);

                    // Create a MeteringAction from the MeteringPoint, you can configure it to specify the metering mode
                    FocusMeteringAction action = new FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF)
                            // auto calling cancelFocusAndMetering in 5 seconds
                            .setAutoCancelDuration(5, TimeUnit.SECONDS)
                            .build();

                    // Trigger the focus and metering. The method returns a ListenableFuture since the operation
                    // is asynchronous. You can use it get notified when the focus is successful or if it fails.
                    ListenableFuture<FocusMeteringResult> result = camera.getCameraControl().startFocusAndMetering(action);
                    // The focus result is awaited on the main executor but not inspected;
                    // auto-cancel after 5 s restores continuous focus.
                    result.addListener(new Runnable() {
                        @Override
                        public void run() {
                            // You can use the result to check if the focus was successful or not.
                        }
                    }, ContextCompat.getMainExecutor(MixCameraXActivity.this));
                }
                return true;
            }
        });

        if (getIntent() != null) {
            guideURL = getIntent().getStringExtra(MIX_CAMERA_PHOTO_GUDIE_URL);               /*网页地址*/
            // A missing mode extra means both modes, which is the only branch that makes the
            // single/splice switch visible.
            int cameraType = getIntent().getIntExtra(MIX_CAMERA_SELECT_TYPE, MIX_CAMERA_SELECT_TYPE_SINGLE_AND_SPLICE);
            switch (cameraType) {
                /*模式类型选择*/
                case MIX_CAMERA_SELECT_TYPE_SPLICE:
                    // Passing rb_splice as the selected id makes cameraTypeInit take its splice
                    // branch, so the screen starts directly in splice mode.
                    cameraTypeInit(R.id.rb_splice, R.id.rb_single, R.id.rb_splice);
                    break;
                case MIX_CAMERA_SELECT_TYPE_SINGLE:
                    // Single-only mode keeps the default CAMERA_TYPE_SINGLE and only shows the
                    // single-mode guide.
                    model.showSingleGuide(this, cameraType);
                    break;
                default:
                    model.showSingleGuide(this, cameraType);
                    rgSwitchType.setVisibility(View.VISIBLE);
                    break;
            }

            // Must run before startCamera below, which builds its ResolutionStrategy from the
            // static sizes that switchResolution sets.
            RESOLUTION_QUALITY = getIntent().getIntExtra(MIX_CAMERA_PHOTO_RESOLUTION_QUALITY, 0);              /*拍摄质量系数,根据获取参数的不同,动态设置对应参数的值*/
            switchResolution(RESOLUTION_QUALITY);

            photoQuantitySingle = getIntent().getIntExtra(MIX_CAMERA_PHOTO_QUANTITY_SINGLE, MIX_CAMERA_PHOTO_QUANTITY_DEFAULT);      /*单张的配置*/
            photoQuantitySplice = getIntent().getIntExtra(MIX_CAMERA_PHOTO_QUANTITY_SPLICE, MIX_CAMERA_PHOTO_QUANTITY_DEFAULT);      /*拼接模式配置*/

            detectTypeLineSensitivity = getIntent().getIntExtra(MIX_CAMERA_PHOTO_DETECT_TYPE_LINE_SENSITIVITY, DETECT_TYPE_LINE_SENSITIVITY_MEDIUM);

            // area_rate is static, so the value read here is shared by every StitchHelper.init
            // call, including those from onActivityResult.
            area_rate = getIntent().getDoubleExtra(MIX_CAMERA_PHOTO_AREARATE_SCALE, 0.4);  //运镜大小
            imgaeHookDetatc = getIntent().getIntExtra(MIX_CAMERA_PHOTO_HOOK_DETECT, MIX_CAMERA_PHOTO_HOOK_DETECT_DEFAULT);
            // Clamp into [0, 1]; for example 1.5 becomes 1 and -0.2 becomes 0.
            if (area_rate > 1) {
                area_rate = 1;
            } else if (area_rate < 0) {
                area_rate = 0;
            }

            // Only an upper cap is applied; for example 80 becomes 50.
            if (photoQuantitySingle > MIX_CAMERA_PHOTO_QUANTITY_MAX) {
                photoQuantitySingle = MIX_CAMERA_PHOTO_QUANTITY_MAX;
            }

            if (photoQuantitySplice > MIX_CAMERA_PHOTO_QUANTITY_MAX) {
                photoQuantitySplice = MIX_CAMERA_PHOTO_QUANTITY_MAX;
            }

            // For example 5 or -1 falls back to 2 (medium).
            if (detectTypeLineSensitivity < DETECT_TYPE_LINE_SENSITIVITY_CLOSE || detectTypeLineSensitivity > DETECT_TYPE_LINE_SENSITIVITY_HIGH) {
                detectTypeLineSensitivity = DETECT_TYPE_LINE_SENSITIVITY_MEDIUM;
            }
        }
        // Runs even without an intent, in which case the field defaults (1200 px sizes, 30 photos,
        // medium sensitivity) are used.
        startCamera();
    }

    private void startCamera() {
        // The provider is obtained asynchronously; all binding happens in the listener on the main
        // executor, so camera stays null until it completes.
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(() -> {
            try {
                cameraProvider = cameraProviderFuture.get();

                // 配置预览
                // 通过 ResolutionStrategy 定义图像分析场景中的最佳分辨率
                ResolutionStrategy resolutionStrategy = new ResolutionStrategy(
                        new Size(PICTURE_PREVIEW_MAX_SIZE, (PICTURE_PREVIEW_MAX_SIZE / 4) * 3),
                        ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER
                );

                // 配置图像分析场景中的最佳分辨率
                ResolutionSelector resolutionSelector = new ResolutionSelector.Builder()
                        .setAspectRatioStrategy(AspectRatioStrategy.RATIO_4_3_FALLBACK_AUTO_STRATEGY)
                        .setResolutionStrategy(resolutionStrategy)
                        .build();

                // The same selector is used for preview and still capture, so both aim at the same
                // 4:3 size; ImageAnalysis is built without it and keeps CameraX's default size.
                Preview preview = new Preview.Builder()
                        .setResolutionSelector(resolutionSelector)
                        .build();

                preview.setSurfaceProvider(cameraPreview.getSurfaceProvider());

                // JPEG quality 100 keeps the temporary file at full quality, because saveFrame
                // recompresses it after scaling.
                imgCapture = new ImageCapture.Builder()
                        .setResolutionSelector(resolutionSelector)
                        .setJpegQuality(100)
                        .setTargetRotation(currentRotation).build();

                // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is busy, so
                // detection work cannot build a backlog.
                ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build();

                imageAnalysis.setAnalyzer(cameraExecutor, new ImageAnalysis.Analyzer() {
                    @Override
                    public void analyze(@NonNull ImageProxy imageProxy) {
                        try {
                            // While paused the frame is dropped; the finally block still closes
                            // the proxy.
                            if (!isAnalyzing.get()) {
                                return;
                            }
                            detectLineAndBlurCount++;
                            /*按间隔进行线检测和模糊检测*/
                            boolean converted = false;
                            // With the interval 15, frames 15, 30 and so on are converted once and
                            // shared with the splice branch below through the converted flag.
                            if (detectLineAndBlurCount % LINE_AND_BLUR_INTERMITTENT == 0) {
                                convert = convert(imageProxy);
                                converted = true;
                                // detectLineAndBlur builds its gray copy before returning, so the
                                // in-place BGR conversion further down does not change what it
                                // analyzes.
                                detectLineAndBlur(convert);
                            }
                            // Splice mode: a pending capture must pass StitchHelper.init before it
                            // is saved; other frames give overlap guidance.
                            if (currentCameraType == CAMERA_TYPE_SPLICE) {
                                if (isCaptures) {
                                    // The flag is cleared first so each saved capture is handled
                                    // by exactly one frame.
                                    isCaptures = false;
                                    // At the limit the capture is discarded and isMaxImageList
                                    // shows the throttled toast.
                                    if (isMaxImageList()) {
                                        imageProxy.close();
                                        return;
                                    }
                                    convert = converted ? convert : convert(imageProxy);
                                    // Converted in place from NV21 to 3-channel BGR for the
                                    // stitching code.
                                    Imgproc.cvtColor(convert, convert, Imgproc.COLOR_YUV2BGR_NV21);
                                    if (convert.empty()) {
                                        return;
                                    }

                                    // Orientation 270 leaves the frame as delivered; other
                                    // orientations are rotated with the OpenCV code from
                                    // CameraUtil.
                                    if (rotation != 270) {
                                        Core.rotate(convert, convert, CameraUtil.getCvRotation(rotation));
                                    }

                                    // Scales the frame so its height becomes 720; for example
                                    // 1440x1080 gives rate 720/1080 and a 960x720 Mat.
                                    Mat resize = resizeMat(convert, DETECT_SCALE, convert.rows());
                                    // The second argument is true only for the first photo; init
                                    // returning false means the new view does not fit the previous
                                    // one, so the photo is not saved and a retake toast is shown.
                                    if (StitchHelper.getInstant().init(resize, imageList.size() == 0, edge_rate, size_rate, area_rate)) {
                                        String rootPath = XwAiSdk.getInstance().getConfig().getImgPath();
                                        // The photo actually kept is the full-resolution JPEG
                                        // written by takePicture, not the analysis frame used for
                                        // the check.
                                        Mat read = Imgcodecs.imread(new File(rootPath, "aicapture_temp.jpg").getPath(), Imgcodecs.IMREAD_UNCHANGED);
                                        saveFrame(read);
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(MixCameraXActivity.this, "拍照抖动导致重合度不足，请重拍", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                    isCaptures = false;
                                } else {
                                    if (!imageList.isEmpty()) {
                                        previewCount++;
                                        // Counts 1, 2, 3 are skipped and 4 runs onPredict, so
                                        // prediction runs on one in four frames.
                                        if ((previewCount % 4) != 0) {
                                            imageProxy.close();
                                            return;
                                        }
                                        convert = converted ? convert : convert(imageProxy);
                                        Imgproc.cvtColor(convert, convert, Imgproc.COLOR_YUV2BGR_NV21);
                                        if (rotation != 270) {
                                            Core.rotate(convert, convert, CameraUtil.getCvRotation(rotation));
                                        }

                                        Mat resize = resizeMat(convert, DETECT_SCALE, convert.rows());
                                        // Compares the live frame against the reference set by the
                                        // last init and returns the overlap polygon and a
                                        // PREDICT_TYPE_* state.
                                        final Result result = StitchHelper.getInstant().onPredict(resize, 1);
                                        resize.release();
                                        if (result != null) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    viewDetect.setRotation(rotation);
                                                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                                                    // previewWidth is the screen width times 4/3 unless
                                                    // rotation is 270; for example 1080 px gives 1440,
                                                    // and 1440/720 = 2 scales the polygon from detection
                                                    // pixels to view pixels.
                                                    float previewWidth = rotation != 270 ? (displayMetrics.widthPixels * 4.0F / 3.0F) : displayMetrics.widthPixels;     /*得知目前屏幕预览宽度*/
                                                    viewDetect.setPointLists(result.getPolypoint(), previewWidth / DETECT_SCALE);
                                                    /* ------ 拼接需要的数据 ------*/
                                                    switch (result.getState()) {
                                                        case PREDICT_TYPE_CAN_SPLICE:
                                                            model.setSplice(true);
                                                            tvTipStatus.setText(null);
                                                            break;
                                                        case PREDICT_TYPE_MIN_SIZE:
                                                            model.setSplice(false);
                                                            tvTipStatus.setText("请保持同一距离拍摄");
                                                            break;
                                                        case PREDICT_TYPE_OUT_SIZE:
                                                            model.setSplice(false);
                                                            tvTipStatus.setText("重叠区域不可少于1/3");
                                                            break;
                                                        case PREDICT_TYPE_NOT_SPLICE:
                                                            model.setSplice(false);
                                                            model.setSplice(false);
                                                            tvTipStatus.setText("重叠区域不可少于1/3");
                                                        default:
                                                            break;
                                                    }

                                                    // The mode may have switched to single before this
                                                    // runnable ran; the status tip is then cleared.
                                                    if (currentCameraType == CAMERA_TYPE_SINGLE) {
                                                        tvTipStatus.setText(null);
                                                    }
                                                }
                                            });
                                        } else {
                                            // Without a prediction the frame is released here; the
                                            // finally block closes the proxy again.
                                            imageProxy.close();
                                            convert.release();
                                            return;
                                        }
                                    } else {
                                        // No reference photo yet: the overlay is cleared and the
                                        // first capture is always allowed.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                viewDetect.setPointLists(null);
                                                model.setSplice(true);
                                                tvTipStatus.setText(null);
                                            }
                                        });
                                    }
                                }
                            } else {
                                // Single mode needs no overlap check; a pending capture is
                                // reloaded as 3-channel color and saved directly.
                                if (isCaptures) {      /*拍摄*/
                                    isCaptures = false;
                                    if (isMaxImageList()) {
                                        convert.release();
                                        return;
                                    }
                                    String rootPath = XwAiSdk.getInstance().getConfig().getImgPath();
                                    Mat read = Imgcodecs.imread(new File(rootPath, "aicapture_temp.jpg").getPath(), Imgcodecs.IMREAD_COLOR);
                                    saveFrame(read);
                                }
                            }
                            // Frees the converted frame; this also runs on frames that were never
                            // converted, in which case it holds the previous frame's Mat.
                            convert.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Errors are reported through the callback with memory details instead
                            // of ending the analyzer.
                            handleException(e);
                        } finally {
                            imageProxy.close();
                        }
                    }
                });

                CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
                // Unbinding first allows startCamera to run again after a settings change without
                // binding the same use cases twice.
                cameraProvider.unbindAll();
                // 将预览和图像捕获用例绑定到生命周期
                camera = cameraProvider.bindToLifecycle(this,
                        cameraSelector,
                        preview,
                        imgCapture,
                        imageAnalysis
                );

                // The torch follows the stored "FLASHLIGHT" preference; onResume applies it again.
                camera.getCameraControl().enableTorch(SPUtils.getInstance(this).getBoolean("FLASHLIGHT"));

                // 曝光补偿
                ExposureState exposureState = camera.getCameraInfo().getExposureState();
                // Reads the current exposure compensation index; the value is not stored.
                exposureState.getExposureCompensationIndex();
            } catch (Exception e) {
                e.printStackTrace();
                handleException(e);
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void saveFrame(Mat mat) {
        try {
            // Each saved photo gets a new UUID name, while the temporary capture file keeps a
            // fixed name and is overwritten each time.
            String rootPath = XwAiSdk.getInstance().getConfig().getImgPath();
            File outFile = new File(rootPath, UUID.randomUUID().toString() + ".jpg");
            if (rotation != 270) {
                Core.rotate(mat, mat, CameraUtil.getCvRotation(rotation));
            }

            // For 90 or 270 the width is fixed at PICTURE_MAX_SIZE, e.g. 4000x3000 becomes
            // 1200x900; otherwise the height is fixed, e.g. 4000x3000 becomes 1600x1200.
            if (rotation == 90 || rotation == 270) {
                Imgproc.resize(mat, mat, new org.opencv.core.Size(PICTURE_MAX_SIZE, ((double) PICTURE_MAX_SIZE / (double) mat.cols()) * (double) mat.rows()));
            } else {
                Imgproc.resize(mat, mat, new org.opencv.core.Size(((double) PICTURE_MAX_SIZE / (double) mat.rows()) * (double) mat.cols(), PICTURE_MAX_SIZE));
            }

            // Written while still in BGR order; the RGB conversion that follows only feeds the
            // thumbnail bitmap.
            mat.writeByQuality(outFile.getPath(), 100);
            Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGR2RGB);
            Bitmap mCacheBitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(mat, mCacheBitmap);
            Log.e(TAG, "result -> " + mCacheBitmap.getWidth() + " " + mCacheBitmap.getHeight());
            mat.release();
            // The path is added on the UI thread, so imageList.size() seen by the analyzer grows
            // only after this runnable runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ivImage.setImageBitmap(mCacheBitmap);
                    imageList.add(outFile.getPath());
                    tvImageCount.setVisibility(View.VISIBLE);
                    tvTip.setVisibility(View.VISIBLE);
                    tvImageCount.setText(String.valueOf(imageList.size()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MixCameraXActivity.this, "照片保存失败，请重拍", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * ImageAnalyze 转成 Mat
     */
    public Mat convert(ImageProxy image) {
        // Builds one NV21 byte array: the whole Y plane, then V and U interleaved for each 2x2
        // pixel block, and wraps it in a single-channel Mat.
        Image img = image.getImage();
        if (img == null) {
            return null;
        }

        int width = img.getWidth();
        int height = img.getHeight();
        Image.Plane[] planes = img.getPlanes();
        ByteBuffer buffer0 = planes[0].getBuffer();

        // The array is sized by the sum of all three plane buffers, which is at least the Y size
        // plus the interleaved chroma bytes written below.
        int buffer0_size = buffer0.remaining();

        ByteBuffer buffer1 = planes[1].getBuffer();
        int buffer1_size = buffer1.remaining();

        ByteBuffer buffer2 = planes[2].getBuffer();
        int buffer2_size = buffer2.remaining();

        byte[] data = new byte[buffer0_size + buffer1_size + buffer2_size];
        buffer0.get(data, 0, buffer0_size);

        byte[] buffer1_byte = new byte[buffer1_size];

        byte[] buffer2_byte = new byte[buffer2_size];
        buffer1.get(buffer1_byte);
        buffer2.get(buffer2_byte);

        int k = buffer0_size;

        // Plane 1's pixel and row strides are used to index both chroma planes.
        int pixelsStride = planes[1].getPixelStride();
        int rowStride = planes[1].getRowStride();

        // interleave v and u item by item after the y plane (NV21)
        for (int i = 0; i < height / 2; i++) {
            for (int j = 0; j < width / 2; j++) {
                data[k++] = buffer2_byte[i * rowStride + j * pixelsStride];
                data[k++] = buffer1_byte[i * rowStride + j * pixelsStride];
            }
        }

        // NV21 needs height*3/2 rows of width bytes; 480 rows give a 720x640 Mat.
        Mat matU = new Mat(height + height / 2, width, CvType.CV_8UC1);
        matU.put(0, 0, data);

        // Closes both the image and the proxy, so callers must not read the proxy after this; the
        // analyzer's finally closes it a second time.
        img.close();
        image.close();
        return matU;
    }

    private Mat resizeMat(Mat convert, float scale, int height) {
        // rate = scale / height, applied to both sides; for a 1080-row frame and scale 720 the
        // rate is 0.667.
        float rate = scale / height;
        Mat resize = new Mat();
        Imgproc.resize(convert, resize, new org.opencv.core.Size(convert.cols() * rate, convert.rows() * rate));
        return resize;
    }

    /**
     * 线检测与模糊检测
     */
    private void detectLineAndBlur(Mat mat) {
        // With both checks turned off the tips are cleared and no gray image is built.
        if (!model.isFuzzyTest() && !model.isShakeTest()) {
            setNullTipTextView();
            return;
        }
        if (detectLineAndBlurCount % LINE_AND_BLUR_INTERMITTENT != 0) {
            return;
        }
        /*需要重置计数器*/
        if (detectLineAndBlurCount >= LINE_AND_BLUR_INTERMITTENT) {
            detectLineAndBlurCount = 0;
        }
        if (model == null) return;

        Mat gray = new Mat();
        // The gray image is made synchronously from the NV21 Y plane, so the caller may convert or
        // release its Mat as soon as this returns.
        Imgproc.cvtColor(mat, gray, Imgproc.COLOR_YUV2GRAY_NV21);
        // Detection runs on the SingleThreadPool so the analyzer thread returns quickly; the task
        // owns gray and releases it.
        SingleThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                if (!gray.empty()) {
                    // The switches are read again inside the task, so a setting change after
                    // scheduling picks the matching detection type.
                    if (model.isFuzzyTest() && model.isShakeTest()) {//开启闪烁检测/水平线检测
                        /*此时开启两种检测*/
                        LeanResult lineDetectResult = (LeanResult) StitchHelper.getInstant().lineDetDetect(gray, DETECT_TYPE_LINE_AND_BLUR, detectTypeLineSensitivity);
                        doBlurDetect(lineDetectResult);
                        doLineDetect(lineDetectResult);
                    } else if (model.isFuzzyTest()) { /*开启闪烁检测*/
                        LeanResult lineDetectResult = (LeanResult) StitchHelper.getInstant().lineDetDetect(gray, DETECT_TYPE_BLUR, detectTypeLineSensitivity);
                        doBlurDetect(lineDetectResult);
                        // Only blur is checked, so a leftover line tip is cleared.
                        setNullCameraTip();
                    } else if (model.isShakeTest()) { /*开启水平线检测*/
                        LeanResult lineDetectResult = (LeanResult) StitchHelper.getInstant().lineDetDetect(gray, DETECT_TYPE_LINE, detectTypeLineSensitivity);
                        doLineDetect(lineDetectResult);
                        // Only the line is checked, so a leftover blur tip is cleared.
                        setNullBlurTip();
                    } else {
                        setNullTipTextView();
                    }
                }
                gray.release();
            }
        });

    }

    /**
     * With photos a confirm dialog is shown; confirming clears them and finishes, while cancelling
     * (null listener) keeps everything.
     */
    private void onBack() {
        if (model != null) {
            if (!imageList.isEmpty()) {
                model.createDialog(MixCameraXActivity.this, "返回", "返回将清空已拍的照片,确认是否返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearImageData(imageList);
                        onFinish();
                    }
                }, null);
                return;
            }
        }
        onFinish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through the same confirm flow as the on-screen back
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onShowSettingDialog(Activity activity, View settingView, View btnCapture, Camera camera) {
        if (model != null) {
            model.showSettingDialogX(activity, settingView, btnCapture, camera, new MixCameraModel.OnLocalQualityListener() {
                @Override
                public void onLocalQuality(int quality) {
                    // The new local quality only takes effect through switchResolution and a
                    // rebind, because the stream size is fixed when the use cases are built.
                    localQuality = quality;

                    /* 本地质量改变后需要对应拍摄质量跟着变化 */
                    switchResolution(RESOLUTION_QUALITY);

                    // releaseCamera nulls the provider, and startCamera obtains it again and
                    // rebinds with the new sizes.
                    releaseCamera();
                    startCamera();
                }
            });
        }
    }

    /**
     * Returns true once the current mode's limit is reached; this runs on the analyzer thread
     * before a capture is kept.
     */
    private boolean isMaxImageList() {
        int quantityMax = (currentCameraType == CAMERA_TYPE_SINGLE ? photoQuantitySingle : photoQuantitySplice);
        if (imageList.size() >= quantityMax) {
            // Shifts the older time into slot 0 and stores now in slot 1; a toast appears only if
            // at least 500 ms passed since the previous over-limit attempt, e.g. attempts at 1000
            // and 1300 ms show no second toast.
            System.arraycopy(sensorTime, 1, sensorTime, 0, sensorTime.length - 1);
            sensorTime[sensorTime.length - 1] = System.currentTimeMillis();
            if (sensorTime[sensorTime.length - 1] - sensorTime[0] >= 500) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MixCameraXActivity.this, "最多只能拍" + quantityMax + "张照片", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return true;
        }
        return false;
    }

    private void setBitmap(Bitmap bmp) {
        this.bmp = bmp;
    }

    /**
     * A capture only writes the temp JPEG; saving the photo happens later on the analyzer thread
     * once isCaptures is seen.
     */
    private void onCapture() {
        if (XwTimeUtils.isFastTakePhotoClick()) {
            String rootPath = XwAiSdk.getInstance().getConfig().getImgPath();
            // Fixed name, so each capture overwrites the previous temp file that the analyzer
            // reads back.
            File outFile = new File(rootPath, "aicapture_temp.jpg");

            // Create output options object which contains file + metadata
            ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(outFile).build();

            // Reapplies the target rotation before every shot so the JPEG orientation matches what
            // saveFrame expects.
            imgCapture.setTargetRotation(currentRotation);
            imgCapture.takePicture(outputOptions, cameraExecutor, new ImageCapture.OnImageSavedCallback() {
                @Override
                public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                    // Runs on cameraExecutor, the analyzer's thread, so the next analyzed frame
                    // picks up the flag.
                    isCaptures = true;
                    // The decoded bitmap is only used to log and record the capture size in
                    // tempData.
                    Bitmap bitmap = FileUtil.file2Bitmap(MixCameraXActivity.this, outFile.getPath());
                    tempData = "tempData-> \r\n";
                    tempData += "widith：" + bitmap.getWidth() + " , " + "height：" + bitmap.getHeight() + " , " + "byteCouant：" + bitmap.getByteCount();
                    Log.e(TAG, tempData);
                }

                @Override
                public void onError(@NonNull ImageCaptureException e) {
                    // A failed capture leaves no pending flag, so the analyzer will not reload an
                    // old temp file.
                    isCaptures = false;
                }
            });
        } else if (XwTimeUtils.isFastToastClick()) {          //多次点击，提示
            showToast();
        }
    }

    /**
     * 快速点击时触发的Toast
     */
    private void showToast() {
        Toast toast = Toast.makeText(this, "不要点击太频繁喔!", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void onSubmit() {
        if (PhotoService.cameraMixListCallback != null) {
            // tempData travels through didError before the photo list is delivered.
            PhotoService.cameraMixListCallback.didError(tempData);
            // checkSubimtList filters imageList in place and removeFile dedupes imageCheatList;
            // onFinish then drops the callback.
            PhotoService.cameraMixListCallback.didFinishTakingPhotos(checkSubimtList(imageList),
                    currentCameraType, removeFile(imageCheatList));
        }
        onFinish();
    }

    /**
     * 非法验证检查，列表中传递的图像文件是否存在
     *
     * @param dataList 原始列表图片列表
     * @return 返回检查后的列表
     */
    private List<String> checkSubimtList(List<String> dataList) {
        // Removes paths whose file no longer exists, changing the passed list itself; any
        // exception yields a new empty list.
        try {
            Iterator<String> iterator = dataList.iterator();
            while (iterator.hasNext()) {
                String path = iterator.next();
                File file = new File(path);
                if (!file.exists()) {
                    iterator.remove();
                    FileUtil.deleteFile(path);
                }
            }
            return dataList;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * 去除不存在的文件，并按文件md5去重
     */
    private List<String> removeFile(List<String> sources) {
        // Drops missing files, then keeps one path per MD5 and deletes the files of later
        // duplicates; an exception or an empty result returns a new empty list.
        try {
            Iterator<String> iterator = sources.iterator();
            while (iterator.hasNext()) {
                String path = iterator.next();
                File file = new File(path);
                if (!file.exists()) {
                    iterator.remove();
                    FileUtil.deleteFile(path);
                }
            }

            if (sources != null && sources.size() > 0) {
                // Keyed by file MD5; for inputs a, b, c where b matches a, b is deleted and a and
                // c remain.
                Map<String, String> fileMap = new HashMap<>();
                for (String path : sources) {
                    if (fileMap.containsKey(PhotoCheatDetectUtils.getInstance().md5ForFile(new File(path)))) {
                        FileUtil.deleteFile(path);
                        continue;
                    }
                    fileMap.put(PhotoCheatDetectUtils.getInstance().md5ForFile(new File(path)), path);
                }
                // The list is refilled from the map values, so its order follows the HashMap, not
                // the order of capture.
                sources.clear();
                for (String path : fileMap.values()) {
                    sources.add(path);
                }
                return sources;
            }
        } catch (Exception e) {
            return new ArrayList<String>();
        }

        return new ArrayList<>();
    }

    private void onFinish() {/*返回*/
        // Clearing the static callback stops any further didError or result delivery from this
        // screen.
        PhotoService.cameraMixListCallback = null;
        if (!isFinishing()) this.finish();
    }

    @Override
    protected void onResume() {
        // Resumes frame analysis and reapplies the stored torch setting, then restarts the sensor
        // listener with fresh preferences.
        super.onResume();
        isAnalyzing.set(true);
        if (camera != null) {
            camera.getCameraControl().enableTorch(SPUtils.getInstance(MixCameraXActivity.this).getBoolean("FLASHLIGHT"));
        }
        if (model == null) return;

        setSensorController();
    }

    private void setSensorController() {
        // The shake (line) check defaults to off and the fuzzy (blur) check defaults to on when no
        // preference exists.
        model.setShakeTest(SPUtils.getInstance(this).getBoolean("shakeTest", false));//开启检测水平线
        model.setFuzzyTest(SPUtils.getInstance(this).getBoolean("fuzzyTest", true));//开启检测闪烁
        model.startSensorController(this, btnCapture, new SensorController.CameraStableListener() {
            @Override
            public void onStable(boolean isStable, boolean isAngleAgain) {
                // Recomputes whether the capture button is enabled each time stability changes.
                model.setCaptureEnable(btnCapture, currentCameraType);
            }

            @Override
            public void onScreenOrientationListener(int sensorChange) {//防止布局抖动
                // An orientation change in splice mode with photos disables capture and returns
                // before rotation is updated, so all stitched photos keep one orientation.
                if (rotation != sensorChange) {
                    /*拼接状态*/
                    if (currentCameraType == CAMERA_TYPE_SPLICE && !imageList.isEmpty()) {
                        model.setTotalEnable(false);
                        model.setCaptureEnable(btnCapture, currentCameraType);
                        return;
                    }

                    if (ivImage != null && !imageList.isEmpty()) {
                        RotateAnimation rotae = null;
                        // Turning to 0 animates the thumbnail from 90 to 0 degrees and turning to
                        // 270 animates it from 0 to 90; other values get no animation.
                        switch (sensorChange) {
                            case 0:
                                rotae = new RotateAnimation(90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                break;
                            case 270:
                                rotae = new RotateAnimation(0f, 90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                break;
                            default:
                                break;
                        }
                        if (rotae != null) {
                            rotae.setDuration(500);
                            rotae.setFillAfter(true);
                            ivImage.startAnimation(rotae);
                        }
                    }
                }

                // Reached when the orientation is unchanged or the change is allowed; capture is
                // enabled again and the new angle is stored for rotating frames.
                model.setTotalEnable(true);
                model.setCaptureEnable(btnCapture, currentCameraType);
                //设置预览角度 rotation
                rotation = sensorChange;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops analysis before sensors stop; the analyzer drops frames until onResume sets the
        // flag again.
        isAnalyzing.set(false);
        if (model != null) {
            model.stopSensorController();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops analysis first so no frame uses StitchHelper after its release below.
        isAnalyzing.set(false);
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }

        StitchHelper.getInstant().release();
        releaseCamera();
        // Shuts down the analyzer and capture-callback thread once the camera is unbound.
        cameraExecutor.shutdown();
        Log.e(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * 释放照相机
     */
    public void releaseCamera() {
        // Safe to call twice: after the first call the provider is null and nothing happens.
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
            cameraProvider = null;
        }
    }

    public void switchCamera(Context view, List<String> imgList, int viewId) {
        if (model != null) {
            if (!imgList.isEmpty()) {
                // With photos the switch must be confirmed; confirming clears them and applies the
                // new mode.
                model.createDialog(view, "切换模式", "切换模式将会清空之前的数据", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearImageData(imgList);
                        cameraTypeInit(viewId, R.id.rb_single, R.id.rb_splice);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling restores the radio button of the previous mode, since the tap
                        // already checked the new one.
                        previewCount = 0;
                        if (viewId == R.id.rb_single) {
                            rgSwitchType.check(R.id.rb_splice);
                        } else if (viewId == R.id.rb_splice) {
                            rgSwitchType.check(R.id.rb_single);
                        }
                    }
                });
                return;
            }
        }

        // With no photos the mode switches without asking.
        cameraTypeInit(viewId, R.id.rb_single, R.id.rb_splice);
    }

    private void cameraTypeInit(int id, int cameraSingleId, int cameraSpliceId) {
        /*切换照片拍摄通道*/
        if (id == cameraSingleId) { /*单张拍摄模式*/
            // Single mode hides the overlap overlay and grid and shows the single-mode guide.
            currentCameraType = CAMERA_TYPE_SINGLE;
            viewDetect.setVisibility(View.GONE);
            viewGrid.setVisibility(View.GONE);
            model.showSingleGuide(this, MIX_CAMERA_SELECT_TYPE_SINGLE_AND_SPLICE);
        } else if (id == cameraSpliceId) {//拼接模式
            // Splice mode shows the overlay with no polygon and the grid, and shows the splice
            // guide.
            currentCameraType = CAMERA_TYPE_SPLICE;
            viewDetect.setVisibility(View.VISIBLE);
            viewDetect.setPointLists(null);
            viewGrid.setVisibility(View.VISIBLE);
            model.showSpliceGuide(this);
        }
    }

    private void clearImageData(List<String> imgList) {
        if (model != null) {
            // The model clears the list and the thumbnail, count and tip views.
            model.clearImageData(imgList, ivImage, tvImageCount, tvTip);/*清空*/
            // In splice mode the overlay and guide are reset so the next photo starts a new
            // stitch.
            if (currentCameraType == CAMERA_TYPE_SPLICE) {  /*清空后重新初始化拼接模式*/
                cameraTypeInit(R.id.rb_splice, R.id.rb_single, R.id.rb_splice);
            }
        }
    }

    public void deleteImageFileList(Context view) {
        if (model != null) {
            if (!imageList.isEmpty()) {
                // Only asks when photos exist; confirming clears all of them.
                model.createDialog(view, "清空数据", "是否清除照片重拍", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearImageData(imageList);
                    }
                }, null);
            }
        }
    }

    public void setImageView(Bitmap bmp) {
        // Posted to the UI thread so it can be called from any thread; null clears the thumbnail.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bmp != null) {
                    ivImage.setImageBitmap(bmp);
                } else {
                    ivImage.setImageBitmap(null);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1001 with data is handled; the browse screen returns the edited list
        // under "image.browse.list".
        if (resultCode == 1001 && data != null) {
            try {
                ArrayList<String> results = data.getStringArrayListExtra("image.browse.list");
                if (results != null && !results.isEmpty()) {
                    Bitmap bitmap = FileUtil.file2Bitmap(MixCameraXActivity.this, results.get(results.size() - 1));
                    // If the last photo changed in the browser, StitchHelper is re-initialized
                    // with the new last photo as a first photo, so the next splice capture must
                    // overlap it.
                    if (currentCameraType == CAMERA_TYPE_SPLICE) {
                        if (!results.get(results.size() - 1).equals(imageList.get(imageList.size() - 1))) {
                            Mat read = Imgcodecs.imread(results.get(results.size() - 1), Imgcodecs.IMREAD_UNCHANGED);
                            // Scaled to 720 rows like live frames, so the reference matches the
                            // size used by onPredict.
                            Mat resize = resizeMat(read, DETECT_SCALE, read.rows());
                            StitchHelper.getInstant().init(resize, true, edge_rate, size_rate, area_rate);
                            read.release();
                        }
                    }

                    // The browse result replaces the whole list, and the thumbnail shows its last
                    // photo.
                    imageList.clear();
                    imageList.addAll(results);
                    tvImageCount.setText(String.valueOf(imageList.size()));
                    tvTip.setVisibility(View.VISIBLE);
                    setBitmap(bitmap);
                    setImageView(bmp);
                } else {
                    // An empty result clears the list and hides the count and tip.
                    imageList.clear();
                    tvImageCount.setVisibility(View.GONE);
                    tvTip.setVisibility(View.GONE);
                    setBitmap(null);
                    setImageView(null);
                }

            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

    private void setNullTipTextView() {
        // Posted to the UI thread because detection calls these from the pool thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvTipCamera.setText(null);
                tvTipBlur.setText(null);
            }
        });
    }

    private void setNullCameraTip() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvTipCamera.setText(null);
            }
        });
    }

    private void setNullBlurTip() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvTipBlur.setText(null);
            }
        });
    }

    private void doLineDetect(final LeanResult leanResult) {
        if (leanResult == null) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isSate() true marks a line problem; combined with model.isStable() it picks one
                // of four tips, and no tip is shown only when both are fine.
                boolean result = leanResult.isSate();
                model.setLineDet(result);
                if (result && !model.isStable()) {
                    tvTipCamera.setText("请保持手机竖直正对货架拍摄");
                } else if (result) {
                    tvTipCamera.setText("请保持正对货架拍摄");
                } else if (!model.isStable()) {
                    tvTipCamera.setText("请保持手机竖直");
                } else {
                    tvTipCamera.setText(null);
                }
            }
        });
    }

    private void doBlurDetect(final LeanResult leanResult) {
        if (leanResult == null) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Scores below 0.5 count as blurry; for example 0.3 shows the focus tip and sets
                // setCanFocus(true), while 0.7 clears the tip.
                double blurScore = leanResult.getBlurScore();
                boolean result = blurScore < DETECT_BLUR_MIN;
                model.setCanFocus(result);
                if (result) {
                    tvTipBlur.setText("请保持手机稳定或点击屏幕聚焦");
                } else {
                    tvTipBlur.setText(null);
                }

            }
        });
    }

    /**
     * Builds a report with the stack trace, each cause's trace, the time and memory data, and
     * sends it through didError if a callback is set.
     */
    private void handleException(Throwable e) {
        final StringWriter trace = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(trace);
        e.printStackTrace(printWriter);
        Throwable cause = e.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String errorTimer = format.format(new Date());
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        // Memory values are divided by 1,000,000; for example 3,500,000,000 bytes of available
        // memory is reported as 3500.
        long availableMegs = mi.availMem / 1000000L;                                        //剩余运行内存
        boolean lowMemory = mi.lowMemory;                                                   //是否处于低内存状态
        long lowMemoryThreshold = mi.threshold / 1000000L;                                  //低内存阈值
        long totalMem = mi.totalMem / 1000000L;                                             //总运行内存
        StringBuffer log0 = new StringBuffer();
        log0.append("Error Time = ").append(errorTimer).append("\r\n=========================\r\n");
        log0.append("totalMem : " + totalMem).append("\r\n");
        log0.append("availMem : " + availableMegs).append("\r\n");
        log0.append("threshold : " + lowMemoryThreshold).append("\r\n");
        log0.append("isLowMem : " + lowMemory).append("\r\n=========================\r\n");
        log0.append(trace.toString());
        if (PhotoService.cameraMixListCallback != null) {
            PhotoService.cameraMixListCallback.didError(log0.toString());
        }
    }
}
