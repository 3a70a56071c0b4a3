/*
 * Runs a camera screen that takes photos either one at a time (single mode) or as an overlapping
 * series for stitching (splice mode). All capture work happens in the preview-frame callback. A
 * tap on the capture button only flips isCaptures. The next onPreviewFrame turns that NV21 frame
 * into a Bitmap, writes it as a scaled JPEG under the SDK image path and appends the path to
 * imageList. In splice mode StitchHelper accepts or rejects each shot, and on idle frames it
 * predicts the overlap outline that DetectView draws. While the blur or shake checks are on, every
 * 15th frame goes as grayscale to a background thread, and the resulting tips are posted back to
 * the UI thread. Submitting hands the surviving paths, the mode and the deduplicated
 * duplicate-snapshot list to PhotoService.cameraMixListCallback, then finishes.
 */
package net.dalrezo.aidetect.ui.camera;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.dalrezo.aidetect.R;
import net.dalrezo.aidetect.XwAiSdk;
import net.dalrezo.aidetect.interfaces.CameraPreviewCallback;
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
import net.dalrezo.aidetect.utils.compressimage.CompressImage;
import net.dalrezo.aidetect.utils.compressimage.CompressOption;
import net.dalrezo.aidetect.utils.photo.PhotoService;
import net.dalrezo.aidetect.utils.photo.camera.CameraUtils;
import net.dalrezo.aidetect.utils.photo.camera.customcamera.CameraPreview;
import net.dalrezo.aidetect.utils.photo.camera.customcamera.FitSizeManager;
import net.dalrezo.aidetect.utils.photo.camera.customcamera.SensorController;

/**
 * Implements CameraPreviewCallback for the surface lifecycle, registered through
 * cameraPreview.setCallback(this), and Camera.PreviewCallback, so every preview frame reaches
 * onPreviewFrame. The camera is opened in onResume and released in surfaceDestroyed.
 */
public class MixCameraActivity extends AppCompatActivity implements CameraPreviewCallback, Camera.PreviewCallback {

    private CameraPreview cameraPreview;
    /**
     * Null until initCameraSize opens it in onResume. surfaceDestroyed sets it back to null, which
     * makes the next onResume reopen the camera.
     */
    private Camera camera;
    private RadioGroup rgSwitchType;
    private AppCompatButton btnCapture;
    private LinearLayout llSubmit;


    /**
     * Capture request flag. onCapture flips it and onPreviewFrame consumes and clears it, so the
     * photo comes from the first preview frame after the tap. Because onCapture toggles rather
     * than sets it, a second accepted tap before a frame arrives cancels the request.
     */
    private boolean isCaptures = false;
    private AppCompatTextView tvImageCount;
    private TextView tvTipStatus;

    public final static int CAMERA_TYPE_SINGLE = 0;
    public final static int CAMERA_TYPE_SPLICE = 1;

    /**
     * Chooses which branch of onPreviewFrame runs and which quantity limit isMaxImageList applies.
     * Only cameraTypeInit changes it.
     */
    private int currentCameraType = CAMERA_TYPE_SINGLE;
    /**
     * Saved photo paths in capture order. Its size drives the count label and the limit check.
     * Whether it is empty decides if StitchHelper treats the next splice shot as the first one.
     */
    private ArrayList<String> imageList = new ArrayList<>();
    /**
     * Cache paths of live-frame snapshots whose md5ForFile value matched a taken photo in
     * photoCheck. removeFile deduplicates them on submit.
     */
    private ArrayList<String> imageCheatList = new ArrayList<>();
    /**
     * Two-slot sliding window of the times of over-limit capture attempts. The limit toast appears
     * only when the newest and the older entry are at least ANGLE_DETECT_TIME_INTERVAL apart. For
     * example, attempts at 1000 ms and 1300 ms give a 300 ms gap and no toast; a third attempt at
     * 1900 ms gives a 600 ms gap and a toast.
     */
    private final long[] sensorTime = new long[2];
    /**
     * Longest side in pixels for saved JPEGs. initData sets it on each launch to 1200, 1600 or
     * 2000 from the quality extra. It is static, so every instance of the class shares one value.
     */
    private static int PICTURE_MAX_SIZE = 1200;


    private MixCameraModel model;
    private AppCompatImageView ivImage;
    private TextView tvTip;
    private TextView tvTipCamera;
    private TextView tvTipBlur;
    private DetectView viewDetect;
    private View viewGrid;

    private Bitmap bmp;
    private SurfaceHolder mHolder;
    /**
     * Preview size chosen in initCameraSize. Every YUV conversion sizes its NV21 Mat from it
     * (height * 1.5 rows by width columns), so it must match the size of the frames the camera
     * delivers.
     */
    private Camera.Size bestPreviewResolution;
    /**
     * Last screen angle reported by the sensor listener. At 270 the frames are used unrotated; any
     * other value goes through CameraUtil.getCvRotation. It also selects the overlay scale in
     * splice mode.
     */
    private int rotation;

    /**
     * doBlurDetect shows the tap-to-focus hint for blur scores below this value.
     */
    private final static float DETECT_BLUR_MIN = 0.5f;
    /**
     * Target pixel size of the frames handed to StitchHelper. resizeMat scales the whole image so
     * that the chosen side becomes 720.
     */
    private static final int DETECT_SCALE = 720;
    /**
     * SCALE_HEIGHT and SCALE_WIDTH are passed in that order, 4 then 3, to
     * FitSizeManager.getPreviewSize when the preview size is picked.
     */
    private static final int SCALE_WIDTH = 3;
    private static final int SCALE_HEIGHT = 4;
    /**
     * Minimum gap in milliseconds between two "limit reached" toasts, measured over the sensorTime
     * window.
     */
    private static final int ANGLE_DETECT_TIME_INTERVAL = 500;
    /**
     * 判定类型
     */
    private static final int DETECT_TYPE_CLOSE = 0;
    /**
     * Mode values for StitchHelper.lineDetDetect. detectLineAndBlur passes 1 when only the shake
     * test is on, 2 when only the blur test is on, and 3 when both are on.
     */
    private static final int DETECT_TYPE_LINE = 1;
    private static final int DETECT_TYPE_BLUR = 2;
    private static final int DETECT_TYPE_LINE_AND_BLUR = 3;
    /**
     * detectLineAndBlur runs its checks only on every 15th counted frame.
     */
    private static final int LINE_AND_BLUR_INTERMITTENT = 15;

    /**
     * 类别识别的结果为该类别
     */
    public static final int PREDICT_TYPE_CAN_SPLICE = 1;
    /**
     * Compared against Result.getState() from StitchHelper.onPredict in the splice preview branch
     * to pick the model splice flag and the status tip.
     */
    public static final int PREDICT_TYPE_NOT_SPLICE = 2;
    public static final int PREDICT_TYPE_OUT_SIZE = 3;
    public static final int PREDICT_TYPE_MIN_SIZE = 4;

    /**
     * Frame counter for detectLineAndBlur. It runs from 1 to 15 and is then reset to 0.
     */
    private int detectLineAndBlurCount = 0;

    /**
     * 图像超出面积阈值
     */
    public static double area_rate;

    /**
     * 目前拍照最多50张
     */
    public final static int MIX_CAMERA_PHOTO_QUANTITY_MAX = 50;
    /**
     * 单张拍照默认数量和拼接拍照默认数量都为30张
     */
    public final static int MIX_CAMERA_PHOTO_QUANTITY_DEFAULT = 30;
    /**
     * intent
     */
    public final static String MIX_CAMERA_SELECT_TYPE = "mix_camera_select_type";
    /**
     * Intent extra keys read by initData: the photo limits per mode and the resolution quality (0
     * normal, 1 high, 2 ultra).
     */
    public final static String MIX_CAMERA_PHOTO_QUANTITY_SINGLE = "mix_camera_photo_quantity_single";
    public final static String MIX_CAMERA_PHOTO_QUANTITY_SPLICE = "mix_camera_photo_quantity_splice";
    public final static String MIX_CAMERA_PHOTO_RESOLUTION_QUALITY = "mix_camera_photo_resolution_quality";

    /**
     * Further intent extras: the guide URL, the line sensitivity, the hook-detect switch and the
     * area rate, which is clamped to [0, 1].
     */
    public final static String MIX_CAMERA_PHOTO_GUDIE_URL = "mix_camera_photo_gudie_url";
    public final static String MIX_CAMERA_PHOTO_DETECT_TYPE_LINE_SENSITIVITY = "mix_camera_photo_detect_type_line_sensitivity";
    public final static String MIX_CAMERA_PHOTO_HOOK_DETECT = "mix_camera_photo_hook_detect";
    public final static String MIX_CAMERA_PHOTO_AREARATE_SCALE = "mix_camera_photo_arearate_scale";


    /**
     * A hook-detect value of 0 turns photoCheck off; any other value turns it on in both modes.
     */
    public final static int MIX_CAMERA_PHOTO_HOOK_DETECT_DEFAULT = 0;

    /**
     * Fixed ratios passed together with area_rate to every StitchHelper.init call.
     */
    public static  final double edge_rate = 0.15;
    public static  final double size_rate = 0.9;

    /**
     * 检测线敏感度，提供给SDK调用
     * 0: 关闭
     * 1: 低
     * 2: 中
     * 3: 高
     */

    private static final int DETECT_TYPE_LINE_SENSITIVITY_CLOSE = 0;
    /**
     * initData keeps sensitivities from 0 to 3, and MEDIUM is the fallback for any value outside
     * that range.
     */
    private static final int DETECT_TYPE_LINE_SENSITIVITY_LOW = 1;
    public static final int DETECT_TYPE_LINE_SENSITIVITY_MEDIUM = 2;
    private static final int DETECT_TYPE_LINE_SENSITIVITY_HIGH = 3;

    /**
     * 本地设定检测线敏感度
     */
    private int detectTypeLineSensitivity = DETECT_TYPE_LINE_SENSITIVITY_MEDIUM;

    /**
     * 帧数记录
     */
    private int previewCount = 0;


    /**
     * Per-mode photo limits. initData caps them at MIX_CAMERA_PHOTO_QUANTITY_MAX.
     */
    private int photoQuantitySingle = MIX_CAMERA_PHOTO_QUANTITY_DEFAULT;
    private int photoQuantitySplice = MIX_CAMERA_PHOTO_QUANTITY_DEFAULT;
    /**
     * Passed to model.enterGuideActivity. initData overwrites it with the intent extra, which is
     * null when the extra is absent.
     */
    private String guideURL = "";

    /**
     * 返回照片检测
     */
    private int imgaeHookDetatc = MIX_CAMERA_PHOTO_HOOK_DETECT_DEFAULT;

    /**
     * Values of the MIX_CAMERA_SELECT_TYPE extra. The default, 2, is the only case that shows the
     * mode switch group.
     */
    public final static int MIX_CAMERA_SELECT_TYPE_SPLICE = 0;
    public final static int MIX_CAMERA_SELECT_TYPE_SINGLE = 1;
    public final static int MIX_CAMERA_SELECT_TYPE_SINGLE_AND_SPLICE = 2;

    /**
     * initView must run before initData. initData attaches callbacks to cameraPreview and uses
     * rgSwitchType, both of which initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mix_camera);
        initView();
        initData();
    }

    /**
     * Looks up the views and wires the click listeners. The listeners use model, which initData
     * creates afterwards, so they check it for null.
     */
    private void initView() {
        cameraPreview = findViewById(R.id.surfaceView);
        AppCompatTextView tvBack = findViewById(R.id.tv_back);
        tvImageCount = findViewById(R.id.tv_image_count);
        tvTipCamera = findViewById(R.id.tv_tip_camera);
        tvTip = findViewById(R.id.tv_tip);
        tvTipStatus = findViewById(R.id.tv_tip_status);
        tvTipBlur = findViewById(R.id.tv_tip_blur);
        Button btnSetting = findViewById(R.id.btn_setting);
        Button btnGuide = findViewById(R.id.btn_guide);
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

        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the camera as it is at click time, which is null if opening failed or the
                // surface was destroyed.
                onShowSettingDialog(MixCameraActivity.this, btnSetting, btnCapture, camera);
            }
        });

        btnGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model != null) {
                    model.enterGuideActivity(MixCameraActivity.this, guideURL);
                }
            }
        });

        rbSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the mode that is already active returns early, so the clear-data dialog
                // in switchCamera never appears for a no-op switch.
                if (currentCameraType == CAMERA_TYPE_SINGLE) {
                    return;
                }
                // Switches straight away when no photos exist; otherwise switchCamera asks for
                // confirmation, because switching clears the photos.
                switchCamera(MixCameraActivity.this, imageList, v.getId());
            }
        });

        rbSplice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentCameraType == CAMERA_TYPE_SPLICE) {
                    return;
                }
                switchCamera(MixCameraActivity.this, imageList, v.getId());
            }
        });

        btnCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCapture();
            }
        });

        ivImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returns false on an empty list, so the long press is not consumed and no dialog
                // appears.
                if (imageList.isEmpty()) {
                    return false;
                }
                deleteImageFileList(MixCameraActivity.this);
                return true;
            }
        });

        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model == null) {
                    return;
                }
                if (imageList.isEmpty()) {
                    return;
                }
                // Opens the browse screen. Its edited list comes back through onActivityResult
                // with result code 1001.
                model.startImageBrowseActivity(MixCameraActivity.this, imageList, currentCameraType);
            }
        });

        llSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits only when XwTimeUtils.isFastSubmitClick() returns true. With no photos
                // it shows a toast instead.
                if (XwTimeUtils.isFastSubmitClick() == true) {
                    if (imageList.isEmpty() == false) {
                        onSubmit();
                    } else {
                        Toast.makeText(MixCameraActivity.this, "当前未拍摄图片", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Creates the model, hooks the surface and touch callbacks, then reads the intent extras and
     * clamps them. The clamping runs only when an intent exists.
     */
    private void initData() {
        model = new MixCameraModel();
        mHolder = cameraPreview.getHolder();
        cameraPreview.setCallback(this);
        cameraPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A single-finger touch asks CameraUtils.handleFocus to focus the camera. The
                // listener always returns true, so the view consumes every touch, including
                // multi-finger ones.
                if (motionEvent.getPointerCount() == 1) {
                    CameraUtils.handleFocus(motionEvent, camera, cameraPreview);
                }
                return true;
            }
        });
        if (getIntent() == null) {
            return;
        }
        this.guideURL = getIntent().getStringExtra(MIX_CAMERA_PHOTO_GUDIE_URL);
        // The default select type is single-and-splice (2), which shows the mode radio group.
        int selectType = getIntent().getIntExtra(MIX_CAMERA_SELECT_TYPE, MIX_CAMERA_SELECT_TYPE_SINGLE_AND_SPLICE);
        switch (selectType) {
            case MIX_CAMERA_SELECT_TYPE_SPLICE:
                // A splice-only launch switches to splice mode through cameraTypeInit. Only the
                // default case makes the radio group visible.
                cameraTypeInit(R.id.rb_splice, R.id.rb_single, R.id.rb_splice);
                break;
            case MIX_CAMERA_SELECT_TYPE_SINGLE:
                model.showSingleGuide(this, selectType);
                break;
            default:
                model.showSingleGuide(this, selectType);
                rgSwitchType.setVisibility(View.VISIBLE);
                break;
        }

        /**
         * 0: 普通
         * 1: 高清
         * 2: 超清
         */

        int quality = getIntent().getIntExtra(MIX_CAMERA_PHOTO_RESOLUTION_QUALITY, 0);
        // Maps quality to the longest saved side: 2 gives 2000, 1 gives 1600, and 0 or any other
        // value gives 1200.
        switch (quality) {
            case 2:
                PICTURE_MAX_SIZE = 2000;
                break;
            case 1:
                PICTURE_MAX_SIZE = 1600;
                break;
            case 0:
            default:
                PICTURE_MAX_SIZE = 1200;
                break;
        }
        photoQuantitySingle=getIntent().getIntExtra(MIX_CAMERA_PHOTO_QUANTITY_SINGLE, MIX_CAMERA_PHOTO_QUANTITY_DEFAULT);
        photoQuantitySplice = getIntent().getIntExtra(MIX_CAMERA_PHOTO_QUANTITY_SPLICE, MIX_CAMERA_PHOTO_QUANTITY_DEFAULT);
        detectTypeLineSensitivity=getIntent().getIntExtra(MIX_CAMERA_PHOTO_DETECT_TYPE_LINE_SENSITIVITY, DETECT_TYPE_LINE_SENSITIVITY_MEDIUM);
        // The area rate defaults to 0.4 and is clamped to [0, 1], so 1.5 becomes 1 and -0.2
        // becomes 0.
        area_rate = getIntent().getDoubleExtra(MIX_CAMERA_PHOTO_AREARATE_SCALE,0.4);
        imgaeHookDetatc=getIntent().getIntExtra(MIX_CAMERA_PHOTO_HOOK_DETECT,MIX_CAMERA_PHOTO_HOOK_DETECT_DEFAULT);
        if (area_rate  > 1){
            area_rate = 1;
        }else if(area_rate < 0){
            area_rate = 0;
        }
        // Limits are capped from above only; an extra of 80 becomes 50, while 0 or a negative
        // value passes through unchanged.
        if (photoQuantitySingle > MIX_CAMERA_PHOTO_QUANTITY_MAX) {
            photoQuantitySingle = MIX_CAMERA_PHOTO_QUANTITY_MAX;
        }
        if (photoQuantitySplice > MIX_CAMERA_PHOTO_QUANTITY_MAX) {
            photoQuantitySplice = MIX_CAMERA_PHOTO_QUANTITY_MAX;
        }
        // A sensitivity outside 0..3, such as 7, falls back to MEDIUM (2).
        if ((detectTypeLineSensitivity < DETECT_TYPE_LINE_SENSITIVITY_CLOSE) ||( detectTypeLineSensitivity> DETECT_TYPE_LINE_SENSITIVITY_HIGH)){
            detectTypeLineSensitivity =DETECT_TYPE_LINE_SENSITIVITY_MEDIUM;
        }
    }

    /**
     * Finishes at once when there is nothing to lose. Otherwise it asks for confirmation, clears
     * the photos through the model and then finishes. A null negative handler leaves the cancel
     * button with no action.
     */
    private void onBack() {
        if (model == null) {
            onFinish();
            return;
        }
        if (imageList.isEmpty()) {
            onFinish();
        } else {
            model.createDialog(MixCameraActivity.this, "返回", "返回将清空已拍的照片,确认是否返回", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clearImageData(imageList);
                    onFinish();
                }
            }, null);

        }
    }


    /**
     * Routes the back key through onBack and consumes it by returning true. Any other key goes to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBack();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private void onShowSettingDialog(Activity activity, View view,View btnCapture, Camera curCamera) {
        if (model == null) {
            return;
        }
        model.showSettingDialog(activity,  view,btnCapture,curCamera);
    }

    /**
     * Returns true once imageList has reached the current mode's limit. It also pushes the current
     * time into sensorTime and shows the throttled toast on the UI thread. Both callers clear
     * isCaptures before or after this check, so an over-limit tap is dropped rather than delayed.
     */
    private boolean isMaxImageList() {
        int maxSize;
        if (currentCameraType == CAMERA_TYPE_SINGLE) {
            maxSize = photoQuantitySingle;
        } else {
            maxSize = photoQuantitySplice;
        }
        if (imageList.size() >= maxSize) {
            // Shifts the window left by one slot and puts the newest timestamp in the last slot.
            System.arraycopy(sensorTime, 1, sensorTime, 0, sensorTime.length - 1);
            sensorTime[sensorTime.length - 1] = System.currentTimeMillis();
            if ((sensorTime[sensorTime.length - 1] - sensorTime[0]) >= ANGLE_DETECT_TIME_INTERVAL) {
                final int quantityMax = maxSize;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MixCameraActivity.this, "最多只能拍" + quantityMax + "张照片", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return true;
        }
        return false;
    }

    /**
     * Scales the longest side down to PICTURE_MAX_SIZE and keeps the aspect ratio with integer
     * division. For example, 1920x1080 with a limit of 1200 gives a height of 1080*1200/1920 = 675
     * and a width of 1200. Square images and images already within the limit keep their size. The
     * current bmp is then written under the SDK image path.
     */
    private void saveImageAndAddList(int bmpWidth, int bmpHeight) {
        if ((bmpWidth > bmpHeight && bmpWidth > PICTURE_MAX_SIZE)) {
            //宽大于长，说明是横图
            bmpHeight = bmpHeight * PICTURE_MAX_SIZE / bmpWidth;
            bmpWidth = PICTURE_MAX_SIZE;
        } else if (bmpHeight > bmpWidth && bmpHeight > PICTURE_MAX_SIZE) {
            //长大于宽，说明是竖着的图
            bmpWidth = bmpWidth * PICTURE_MAX_SIZE / bmpHeight;
            bmpHeight = PICTURE_MAX_SIZE;
        }

        // JPEG quality comes from the SDK config, or 100 when there is no config.
        CompressOption.SizeRatio compressOption = new CompressOption.SizeRatio(bmpWidth, bmpHeight, XwAiSdk.getInstance().getConfig() != null ? XwAiSdk.getInstance().getConfig().getQuality() : 100);
        String path = PhotoService.getCachePath(MixCameraActivity.this) + File.separatorChar + UUID.randomUUID().toString() + ".jpg";

        //手机sd卡存储图片的文件夹
        String imgPath = XwAiSdk.getInstance().getConfig().getImgPath();
        // The file name comes from the current millisecond time, so shots are named in capture
        // order.
        File imageFile = new File(imgPath, "aicapture_" + System.currentTimeMillis() + ".jpg");
        String savePhotoPath = imageFile.getPath();
        //保存图片
        boolean isSaveSuccess = CompressImage.bitmapToFile(bmp, imageFile.getPath(), compressOption);
        // The path is added and the count label updated only when the write succeeds. A failed
        // write leaves imageList unchanged and shows nothing.
        if (isSaveSuccess) {
            imageList.add(savePhotoPath);

            MixCameraActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvImageCount.setVisibility(View.VISIBLE);
                    tvTip.setVisibility(View.VISIBLE);
                    tvImageCount.setText(String.valueOf(imageList.size()));
                }
            });
        }

    }


    /**
     * Scales the same way as saveImageAndAddList, but writes bmp under the cache path with a
     * random UUID name. Returns that path, or null if the write fails. photoCheck uses it for
     * temporary snapshots.
     */
    private String saveSportImage(int bmpWidth, int bmpHeight) {
        if ((bmpWidth > bmpHeight && bmpWidth > PICTURE_MAX_SIZE)) {
            //宽大于长，说明是横图
            bmpHeight = bmpHeight * PICTURE_MAX_SIZE / bmpWidth;
            bmpWidth = PICTURE_MAX_SIZE;
        } else if (bmpHeight > bmpWidth && bmpHeight > PICTURE_MAX_SIZE) {
            //长大于宽，说明是竖着的图
            bmpWidth = bmpWidth * PICTURE_MAX_SIZE / bmpHeight;
            bmpHeight = PICTURE_MAX_SIZE;
        }

        CompressOption.SizeRatio compressOption = new CompressOption.SizeRatio(bmpWidth, bmpHeight, XwAiSdk.getInstance().getConfig() != null ? XwAiSdk.getInstance().getConfig().getQuality() : 100);

        String path = PhotoService.getCachePath(MixCameraActivity.this) + File.separatorChar + UUID.randomUUID().toString() + ".jpg";
        if (CompressImage.bitmapToFile(bmp, path, compressOption)) {
            return path;
        }
        return null;
    }

    private void setBitmap(Bitmap bmp) {
        this.bmp = bmp;
    }

    /**
     * Flips the capture flag when XwTimeUtils.isFastTakePhotoClick() returns true. Otherwise a
     * separate throttle decides whether to show the "too frequent" toast, so rapid taps do not
     * stack toasts.
     */
    private void onCapture() {
        if (XwTimeUtils.isFastTakePhotoClick() == true) {
            isCaptures = !isCaptures;
        } else if (XwTimeUtils.isFastToastClick()) {
            showToast();
        }

    }

    private void showToast() {
        Toast toast = Toast.makeText(this, "不要点击太频繁喔!", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Calls the shared callback, if one is set, with the pruned photo list, the mode and the
     * deduplicated snapshot list. It finishes whether or not a callback exists.
     */
    private void onSubmit() {
        if (PhotoService.cameraMixListCallback != null) {
            PhotoService.cameraMixListCallback.didFinishTakingPhotos(checkSubimtList(imageList), currentCameraType, removeFile(imageCheatList));
        }
        onFinish();
    }


    /**
     * Removes, in place, every path whose file no longer exists and returns the same list object.
     * If anything throws, it returns a new empty list instead.
     */
    private List<String> checkSubimtList(List<String> mixCameraList) {
        try {
            Iterator<String> iterator = mixCameraList.iterator();
            while (iterator.hasNext()) {
                String path = iterator.next();
                File file = new File(path);
                if (!file.exists()) {
                    iterator.remove();
                    FileUtil.deleteFile(path);
                }
            }
            return mixCameraList;
        }catch (Exception e){
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    //清理作弊照片
    private List<String> removeFile(List<String> checkList) {
        // First drops snapshot paths whose files are gone. It then keys the remaining files by
        // md5ForFile: the first path for each hash is kept, and later paths with the same hash are
        // deleted from disk. The list is refilled from HashMap.values(), so its order follows the
        // map, not capture order. An empty or failing input gives a new empty list.
        try {
            Iterator<String> iterator = checkList.iterator();
            while (iterator.hasNext()) {
                String path = iterator.next();
                File file = new File(path);
                if (!file.exists()) {
                    iterator.remove();
                    FileUtil.deleteFile(path);
                }
            }

            if (checkList != null && checkList.size() > 0) {
                //利用map处理重复数据
                HashMap<String, String> map = new HashMap<>();
                for (String key : checkList) {
                    if (!map.containsKey(PhotoCheatDetectUtils.getInstance().md5ForFile(new File(key)))) {
                        map.put(PhotoCheatDetectUtils.getInstance().md5ForFile(new File(key)), key);
                    } else {
                        FileUtil.deleteFile(key);
                    }
                }
                //清空list集合再加入处理后的数据
                checkList.clear();
                for (String key : map.values()) {
                    checkList.add(key);
                }
                return checkList;
            }
            return new ArrayList<>();
        }catch (Exception e){
            return new ArrayList<>();
        }
    }


    /**
     * Clears the static PhotoService callback before finishing. finish() is called only if the
     * activity is not already finishing.
     */
    private void onFinish() {
        PhotoService.cameraMixListCallback = null;
        if (isFinishing() == false) {
            finish();
        }
    }

    /**
     * Reopens the camera if surfaceDestroyed released it, restores the flash from the saved
     * FLASHLIGHT preference, and restarts the sensor listener.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (camera == null) {
            initCameraSize();
        }
        if (camera != null) {
            CameraUtils.openFlash(camera, SPUtils.getInstance(MixCameraActivity.this).getBoolean("FLASHLIGHT"));
        }
        if (model == null) {
            return;
        }
        setSensorController();
    }

    /**
     * Loads the shake test (default false) and the fuzzy test (default true) from SPUtils into the
     * model, then starts the sensor controller. The controller's callbacks update capture
     * availability and the saved rotation.
     */
    private void setSensorController() {
        model.setShakeTest(SPUtils.getInstance(MixCameraActivity.this).getBoolean("shakeTest", false));
        model.setFuzzyTest(SPUtils.getInstance(MixCameraActivity.this).getBoolean("fuzzyTest", true));
        //设置抖动监听器
        model.startSensorController(this, btnCapture, new SensorController.CameraStableListener() {
            @Override
            public void onStable(boolean stable, boolean isNoShake) {
                // Both arguments are ignored; the model's setCaptureEnable decides the button
                // state from the current mode.
                model.setCaptureEnable(btnCapture, currentCameraType);

            }

            @Override
            public void onScreenOrientationListener(int angle) {
                if (rotation != angle) {
                    // In splice mode with photos, a new angle disables capture and returns before
                    // rotation is updated. Each later callback with an angle other than the stored
                    // one disables capture again, so capture stays off until the device returns to
                    // the original angle.
                    if (currentCameraType == CAMERA_TYPE_SPLICE) {
                        if (!imageList.isEmpty()) {
                            model.setTotalEnable(false);
                            model.setCaptureEnable(btnCapture, currentCameraType);
                            return;
                        }
                    }
                    if (ivImage != null && !imageList.isEmpty()) {
                        RotateAnimation rotateAnimation = null;
                        // Turns the thumbnail 90 degrees when the angle becomes 270 and back when
                        // it becomes 0. Other angles get no animation.
                        switch (angle) {
                            case 270:
                                rotateAnimation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                break;
                            case 0:
                                rotateAnimation = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                break;
                            default:
                                break;
                        }
                        if (rotateAnimation != null) {
                            rotateAnimation.setDuration(500);
                            // setFillAfter keeps the thumbnail at its end angle after the 500 ms
                            // animation.
                            rotateAnimation.setFillAfter(true);
                            ivImage.startAnimation(rotateAnimation);
                        }
                    }
                }

                // Re-enables capture and records the angle. From here on, frame conversions and
                // the overlay scale use the new value.
                model.setTotalEnable(true);
                model.setCaptureEnable(btnCapture, currentCameraType);
                rotation = angle;

            }
        });
    }

    /**
     * Stops the sensor listener only. The camera itself is released in surfaceDestroyed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (model == null) {
            return;
        }
        model.stopSensorController();

    }

    /**
     * Recycles the last frame bitmap and releases the StitchHelper state before the normal
     * teardown.
     */
    @Override
    protected void onDestroy() {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
        StitchHelper.getInstant().release();
        super.onDestroy();
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Opens the camera with Camera.open(), which gives the first back-facing camera. It attaches
     * the holder and this frame callback, picks a preview size through FitSizeManager with 4 and
     * 3, sets auto focus and display orientation, then starts the preview. Any failure is only
     * logged.
     */
    private void initCameraSize() {

        try {
            camera = Camera.open();
            camera.setPreviewDisplay(mHolder);
            camera.setPreviewCallback(this);
            Camera.Parameters parameters = camera.getParameters();
            try {
                // Has its own try, so a device that refuses to mute the shutter still completes
                // the preview setup.
                camera.enableShutterSound(false);
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
            bestPreviewResolution = FitSizeManager.getPreviewSize(camera.getParameters(), SCALE_HEIGHT, SCALE_WIDTH);
            parameters.setPreviewSize(bestPreviewResolution.width, bestPreviewResolution.height);
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setDisplayOrientation(CameraUtils.getRotation(MixCameraActivity.this, 0));
            camera.setParameters(parameters);
            camera.startPreview();
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * Switches directly when the model is missing or no photos exist. Otherwise a dialog asks
     * first. Confirming clears the photos and switches mode. Cancelling resets previewCount and
     * checks the radio button of the other mode, which undoes the tap.
     */
    public void switchCamera(Context context, List<String> imageList, final int viewId) {
        if (model == null) {
            cameraTypeInit(viewId, R.id.rb_single, R.id.rb_splice);
            return;
        }
        if (imageList.isEmpty()) {
            cameraTypeInit(viewId, R.id.rb_single, R.id.rb_splice);
            return;
        }
        model.createDialog(context, "切换模式", "切换模式将会清空之前的数据",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearImageData(imageList);
                        cameraTypeInit(viewId, R.id.rb_single, R.id.rb_splice);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        previewCount = 0;
                        if (viewId == R.id.rb_single) {
                            rgSwitchType.check(R.id.rb_splice);
                        } else if (viewId == R.id.rb_splice) {
                            rgSwitchType.check(R.id.rb_single);
                        }

                    }
                });
    }

    /**
     * Single mode hides the detection overlay and grid. Splice mode shows them, clears the outline
     * and shows the splice guide. A viewId that matches neither button changes nothing.
     */
    private void cameraTypeInit(int viewId, int rbSingleId, int rbSpliceId) {
        if (viewId == rbSingleId) {
            currentCameraType = CAMERA_TYPE_SINGLE;
            viewDetect.setVisibility(View.GONE);
            viewGrid.setVisibility(View.GONE);
            model.showSingleGuide(this, MIX_CAMERA_SELECT_TYPE_SINGLE_AND_SPLICE);
        } else if (viewId == rbSpliceId) {
            currentCameraType = CAMERA_TYPE_SPLICE;
            viewDetect.setVisibility(View.VISIBLE);
            viewDetect.setPointLists(null);
            viewGrid.setVisibility(View.VISIBLE);
            model.showSpliceGuide(this);
        }
    }

    /**
     * After the model clears the list and the thumbnail views, splice mode runs cameraTypeInit
     * again to reset the overlay and the guide.
     */
    private void clearImageData(List<String> imageList) {
        if (model == null) {
            return;
        }
        model.clearImageData(imageList, ivImage, tvImageCount, tvTip);
        if (currentCameraType == CAMERA_TYPE_SPLICE) {
            cameraTypeInit(R.id.rb_splice, R.id.rb_single, R.id.rb_splice);
        }
    }


    /**
     * Asks before deleting all photos. On confirm it copies the paths into a temporary list, hands
     * the copy to clearImageData, then clears imageList itself.
     */
    public void deleteImageFileList(Context context) {
        if (model == null) {
            return;
        }
        if (imageList.isEmpty()) {
            return;
        }
        model.createDialog(context, "清空数据", "是否清除照片重拍", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<String> tempList = new ArrayList<>();
                // Collections.copy needs the destination to be at least as long as the source, so
                // the list is first filled with as many nulls as imageList has paths.
                Collections.addAll(tempList, new String[imageList.size()]);
                Collections.copy(tempList, imageList);
                clearImageData(tempList);
                imageList.clear();
            }
        }, null);
    }

    /**
     * Posts to the UI thread, so frame-callback code can call it. A null bitmap clears the
     * thumbnail.
     */
    public void setImageView(final Bitmap bitmap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    ivImage.setImageBitmap(bitmap);
                } else {
                    ivImage.setImageBitmap(null);
                }
            }
        });

    }

    /**
     * Result code 1001 carries the browse screen's edited list under "image.browse.list". The last
     * path becomes the new thumbnail, and the list replaces imageList. A null or empty list resets
     * the count, the tip and the thumbnail.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1001 && data != null) {
            try {
                ArrayList<String> newImageList = data.getStringArrayListExtra("image.browse.list");
                if (newImageList != null && !newImageList.isEmpty()) {
                    Bitmap bmp = FileUtil.file2Bitmap(this, newImageList.get(newImageList.size() - 1));
                    if (currentCameraType == CAMERA_TYPE_SPLICE) {
                        // If the tail photo was removed during browsing, StitchHelper restarts
                        // from the new last photo as a first frame. resizeMat scales by rows, so
                        // the height becomes 720; for example, a 1200x1600 image becomes 540x720.
                        if (!newImageList.get(newImageList.size() - 1).equals(imageList.get(imageList.size() - 1))) {
                            Mat mat = Imgcodecs.imread(newImageList.get(newImageList.size() - 1), Imgcodecs.IMREAD_UNCHANGED);
                            Mat resizeMat = resizeMat(mat, DETECT_SCALE, mat.rows());
                            StitchHelper.getInstant().init(resizeMat, true, edge_rate, size_rate, area_rate);
                            mat.release();
                        }
                    }
                    imageList.clear();
                    imageList.addAll(newImageList);
                    tvImageCount.setText(String.valueOf(imageList.size()));
                    tvTip.setVisibility(View.VISIBLE);
                    setBitmap(bmp);
                    setImageView(this.bmp);
                } else {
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

    /**
     * Attaches the camera to the new surface and triggers one autofocus with a callback that does
     * nothing. If the camera is not open yet, it returns at once.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera == null) {
                return;
            }
            camera.setPreviewDisplay(holder);
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                }
            });
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }


    /**
     * Destroys the single thread pool first, so no background detection task outlives the camera.
     * It then detaches the callback and the display, stops and releases the camera, and sets it to
     * null so onResume reopens it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        SingleThreadPool.getInstant().destroy();
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.setPreviewDisplay(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 返回照片和已拍照片的检测
     */

    private void photoCheck() {
        // Writes the current bmp, a live frame, to a cache file. It compares that file's
        // md5ForFile value with each taken photo. On a match the snapshot path is kept in
        // imageCheatList; otherwise the file is deleted. With an empty list nothing is compared,
        // and the file stays on disk.
        String imgpath = saveSportImage(bmp.getWidth(), bmp.getHeight());
        try {
            if (imageList != null) {
                if (imageList.size() > 0) {
                    String md5 = PhotoCheatDetectUtils.getInstance().md5ForFile(new File(imgpath));
                    for (int i = 0; i < imageList.size(); i++) {
                        // The contains check stops the same snapshot from being added again when
                        // it matches more than one photo.
                        if (PhotoCheatDetectUtils.getInstance().md5ForFile(new File(imageList.get(i))).equals(md5) && !imageCheatList.contains(imgpath)) {
                            imageCheatList.add(imgpath);
                        }
                    }
                    if (!imageCheatList.contains(imgpath)) {
                        FileUtil.deleteFile(imgpath);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.d(e.getMessage());
            FileUtil.deleteFile(imgpath);
        }

    }

    /**
     * Blur and line detection runs on each frame before the mode branch. It throttles itself to
     * every 15th frame.
     */
    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        detectLineAndBlur(data, camera);
        switch (currentCameraType) {
            case CAMERA_TYPE_SINGLE:
                if (isCaptures) {
                    // The flag is cleared before the limit check, so a tap at the limit is
                    // dropped.
                    isCaptures = false;
                    if (isMaxImageList()) {
                        return;
                    }

                    // Replaces bmp with the full-size, rotated frame that is then saved and shown
                    // as the thumbnail.
                    yuv2Bmp(data, camera);
                    try {
                        saveImageAndAddList(bmp.getWidth(), bmp.getHeight());
                        setImageView(bmp);
                    } catch (Throwable e) {
                        if (e instanceof OutOfMemoryError) {
                            Toast.makeText(MixCameraActivity.this, "内存不足", Toast.LENGTH_SHORT).show();
                        }
                        handleException(e);
                    }

                    // Clears any splice status text and asks the model to show the camera
                    // foreground after each single capture.
                    tvTipStatus.setText(null);
                    if (model != null) {
                        model.showCameraForeground(cameraPreview);
                    }
                } else {
                    // While idle in single mode with at least one photo, every 25th frame replaces
                    // bmp with the live frame and, with the hook check on, checks it for a copy of
                    // a shot.
                    previewCount++;
                    if (imageList != null && !imageList.isEmpty()) {
                        if (previewCount % 25 == 0) {
                            yuv2Bmp(data, camera);
                            if (imgaeHookDetatc != MIX_CAMERA_PHOTO_HOOK_DETECT_DEFAULT) {
                                photoCheck();
                            }
                        }
                    }
                }
                break;
            case CAMERA_TYPE_SPLICE:
                if (isCaptures) {
                    // As in single mode, isCaptures is cleared when the list is full, so a capture
                    // over the limit is dropped, not delayed.
                    if (isMaxImageList()) {
                        isCaptures = false;
                        return;
                    }
                    // Returns a BGR frame scaled to a height of 720 for StitchHelper, and sets bmp
                    // to the full-resolution frame that is saved.
                    Mat mat = yuv2bgrAndBmp(data, camera);
                    // The first shot initialises StitchHelper with true. Later shots are accepted
                    // only if init reports enough overlap; otherwise a toast asks for a retake and
                    // nothing is saved.
                    if (StitchHelper.getInstant().init(mat, imageList.size() == 0, edge_rate, size_rate, area_rate)) {
                        try {
                            saveImageAndAddList(bmp.getWidth(), bmp.getHeight());
                            setImageView(bmp);
                        } catch (Throwable e) {
                            if (e instanceof OutOfMemoryError) {
                                Toast.makeText(MixCameraActivity.this, "内存不足", Toast.LENGTH_SHORT).show();
                            }
                            handleException(e);
                        }
                    } else {
                        Toast.makeText(this, "拍照抖动导致重合度不足，请重拍", Toast.LENGTH_SHORT).show();
                    }
                    // Cleared after every attempt, accepted or rejected, so each tap produces at
                    // most one try.
                    isCaptures = false;
                } else {
                    if (!imageList.isEmpty()) {
                        previewCount++;
                        /**
                         * 降低识别频率
                         * 用于拼接判断
                         */
                        if (previewCount % 4 != 0) {
                            return;
                        }
                        // This block only runs when previewCount is a multiple of 4, so the
                        // multiple-of-25 test below passes only at multiples of 100 (100, 200,
                        // ...). At those frames bmp is refreshed from the live frame and, with the
                        // hook check on, checked for a copy of a shot.
                        if (imageList != null) {
                            if (imageList.size() > 0) {
                                /**
                                 * 该数字为多少帧数后保存为图片
                                 */
                                if (previewCount % 25 == 0) {
                                    // Called only to refresh bmp for photoCheck; the returned Mat
                                    // is released straight away.
                                    yuv2bgrAndBmp(data, camera).release();
                                    if (imgaeHookDetatc != MIX_CAMERA_PHOTO_HOOK_DETECT_DEFAULT) {
                                        photoCheck();
                                    }
                                }
                            }

                        }
                        // Prediction uses a frame scaled before rotation. onPredict may return
                        // null, and then the outline and status tip stay as they were.
                        Mat mat = yuv2bgr(data);
                        Result result = StitchHelper.getInstant().onPredict(mat, 1);
                        mat.release();
                        if (result == null) {
                            return;
                        }
                        viewDetect.setRotation(rotation);
                        DisplayMetrics dm = getResources().getDisplayMetrics();
                        // Screen pixels per 720 detection pixels. At 270 the screen width is used;
                        // otherwise it is width * 4/3. For example, a width of 1080 gives 1080/720
                        // = 1.5 at 270 and 1440/720 = 2.0 otherwise.
                        float scale = rotation == 270 ? dm.widthPixels : 4.0f * dm.widthPixels / 3.0f;
                        viewDetect.setPointLists(result.getPolypoint(), scale / DETECT_SCALE);
                        switch (result.getState()) {
                            case PREDICT_TYPE_CAN_SPLICE:
                                 // A spliceable prediction allows capture and clears the tip. A
                                 // minimum-size prediction blocks capture and asks the user to
                                 // keep the same distance.
                                 model.setSplice(true);
                                 tvTipStatus.setText(null);
                                break;
                            case PREDICT_TYPE_NOT_SPLICE:
                                model.setSplice(false);
                            case PREDICT_TYPE_OUT_SIZE:
                                model.setSplice(false);
                                tvTipStatus.setText("重叠区域不可少于1/3");
                                break;
                            case PREDICT_TYPE_MIN_SIZE:
                                model.setSplice(false);
                                tvTipStatus.setText("请保持同一距离拍摄");
                                break;
                            default:
                                break;
                        }
                    } else {
                        // With no photos yet, any frame can start the series, so the outline is
                        // cleared and splicing is allowed.
                        viewDetect.setPointLists(null);
                        model.setSplice(true);
                        tvTipStatus.setText(null);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 模糊检测
     */
    private void detectLineAndBlur(final byte[] data, final Camera camera) {
        // With both checks off, it clears the tips on every frame and never advances the counter.
        if (!model.isFuzzyTest() && !model.isShakeTest()) {
            setNullTipTextView();
            return;
        }

        detectLineAndBlurCount++;
        if (detectLineAndBlurCount % LINE_AND_BLUR_INTERMITTENT != 0) {
            return;
        }
        // The reset keeps the counter between 0 and 15, so the modulo test passes once every 15
        // counted frames.
        if (detectLineAndBlurCount >= LINE_AND_BLUR_INTERMITTENT) {
            detectLineAndBlurCount = 0;
        }

        // The detection runs on SingleThreadPool, away from the preview thread. The task captures
        // the frame array and converts it when it runs.
        SingleThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                if (camera == null) {
                    return;
                }
                if (model == null) {
                    return;
                }
                Mat mat = yuv2gray(data);
                if (mat.empty()) {
                    return;
                }
                // Runs the combined mode when both checks are on. With only one check on, it
                // clears the tip of the disabled check.
                if (model.isFuzzyTest() && model.isShakeTest()) {
                    LeanResult result = (LeanResult) StitchHelper.getInstant().lineDetDetect(mat, DETECT_TYPE_LINE_AND_BLUR,detectTypeLineSensitivity);
                    doBlurDetect(result);
                    doLineDetect(result);

                } else if (model.isFuzzyTest()) {
                    LeanResult result = (LeanResult) StitchHelper.getInstant().lineDetDetect(mat, DETECT_TYPE_BLUR,detectTypeLineSensitivity);
                    doBlurDetect(result);
                    setNullCameraTip();
                } else if (model.isShakeTest()) {
                    LeanResult result = (LeanResult) StitchHelper.getInstant().lineDetDetect(mat, DETECT_TYPE_LINE,detectTypeLineSensitivity);
                    doLineDetect(result);
                    setNullBlurTip();
                } else {
                    setNullTipTextView();
                }
                mat.release();
            }
        });
    }

    private void setNullTipTextView() {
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

    /**
     * Posts to the UI thread and stores the line state in the model. Line flagged and not stable
     * asks the user to keep the phone upright and facing the shelf. Line flagged only asks them to
     * face the shelf. Not stable only asks them to keep the phone upright. Otherwise the tip is
     * cleared.
     */
    private void doLineDetect(final LeanResult leanResult) {
        if (leanResult == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean state = leanResult.isSate();
                model.setLineDet(state);
                if (state && !model.isStable()) {
                    tvTipCamera.setText("请保持手机竖直正对货架拍摄");
                } else if (state) {
                    tvTipCamera.setText("请保持正对货架拍摄");
                } else if (!model.isStable()) {
                    tvTipCamera.setText("请保持手机竖直");
                } else {
                    tvTipCamera.setText(null);
                }
            }
        });
    }

    /**
     * A score below 0.5 sets canFocus and shows the tap-to-focus hint; for example, 0.3 shows the
     * hint and 0.7 clears it. A null result leaves the tip unchanged.
     */
    private void doBlurDetect(final LeanResult leanResult) {
        if (leanResult == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                double blurScore = leanResult.getBlurScore();
                boolean canFocus = blurScore < DETECT_BLUR_MIN ? true : false;
                model.setCanFocus(canFocus);
                if (canFocus) {
                    tvTipBlur.setText("图片模糊，请点击屏幕聚焦");
                } else {
                    tvTipBlur.setText(null);
                }
            }
        });
    }

    /**
     * An NV21 buffer has a full-height Y plane followed by a half-height interleaved VU plane,
     * hence height * 1.5 single-byte rows. For example, a 1280x960 preview gives a 1440x1280 Mat.
     * The Mat is converted to RGBA, rotated unless the angle is 270, and copied into an RGB_565
     * bitmap, which uses 2 bytes per pixel.
     */
    private void yuv2Bmp(byte[] data, Camera camera) {
        Mat mat = new Mat((int) (bestPreviewResolution.height * 1.5), bestPreviewResolution.width, CvType.CV_8UC1);
        mat.put(0, 0, data);
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_YUV2RGBA_NV21, 4);
        if (rotation != 270) {
            Core.rotate(mat, mat, CameraUtil.getCvRotation(rotation));
        }
        bmp = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.RGB_565);
        Utils.matToBitmap(mat, bmp);
        mat.release();
    }

    /**
     * Builds bmp at full resolution, the same way as yuv2Bmp, and returns a BGR copy scaled so
     * that its height is 720. For example, a 1280x960 preview rotated a quarter turn becomes
     * 960x1280 and then 540x720. The caller owns the returned Mat.
     */
    private Mat yuv2bgrAndBmp(byte[] data, Camera camera) {
        Mat mat = new Mat((int) (bestPreviewResolution.height * 1.5), bestPreviewResolution.width, CvType.CV_8UC1);
        mat.put(0, 0, data);
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_YUV2RGBA_NV21, 4);
        if (rotation != 270) {
            Core.rotate(mat, mat, CameraUtil.getCvRotation(rotation));
        }
        Mat dst = new Mat();
        Imgproc.cvtColor(mat, dst, Imgproc.COLOR_RGBA2BGR);
        Mat resizeMat = resizeMat(dst, DETECT_SCALE, dst.rows());
        bmp = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.RGB_565);
        Utils.matToBitmap(mat, bmp);
        mat.release();
        dst.release();
        return resizeMat;
    }


    /**
     * Converts the frame to BGR and scales it before rotating, which makes the rotation work on
     * the smaller image. At 270 it scales by rows; otherwise it scales by cols. For example, a
     * 1280x960 frame becomes 960x720 at 270, and 720x540 before rotation at other angles.
     */
    private Mat yuv2bgr(byte[] data) {
        Mat mat = new Mat((int) (bestPreviewResolution.height * 1.5), bestPreviewResolution.width, CvType.CV_8UC1);
        mat.put(0, 0, data);
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_YUV2BGR_NV21, 4);
        int pW = rotation == 270 ? mat.rows() : mat.cols();
        Mat resizeMat = resizeMat(mat, DETECT_SCALE, pW);
        if (rotation != 270) {
            Core.rotate(resizeMat, resizeMat, CameraUtil.getCvRotation(rotation));
        }

        mat.release();
        return resizeMat;
    }

    /**
     * Multiplies both sides by target/point, computed in float. For example, a target of 720 and a
     * point of 1280 give 0.5625, so 1280x960 becomes 720x540. The caller must release the new Mat.
     */
    private Mat resizeMat(Mat mat, float target, int point) {
        float scale = target / point;
        Mat dst = new Mat();
        Imgproc.resize(mat, dst, new Size(mat.cols() * scale, mat.rows() * scale));
        return dst;
    }

    /**
     * The gray conversion keeps only the Y plane, giving a height-by-width single-channel Mat,
     * which is then rotated unless the angle is 270. detectLineAndBlur releases it after the
     * checks.
     */
    private Mat yuv2gray(byte[] data) {
        Mat mat = new Mat((int) (bestPreviewResolution.height * 1.5), bestPreviewResolution.width, CvType.CV_8UC1);
        mat.put(0, 0, data);
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_YUV2GRAY_NV21, 4);
        if (rotation != 270) {
            Core.rotate(mat, mat, CameraUtil.getCvRotation(rotation));
        }
        return mat;
    }

    private void handleException(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        Throwable cause = e.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String time = format.format(new Date());
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(outInfo);
        // Memory figures are divided by 1,000,000, so they are reported in decimal megabytes.
        long avail = outInfo.availMem / 1000000;
        boolean lowMem = outInfo.lowMemory;
        long threshold = outInfo.threshold / 1000000;
        long totalMemory = outInfo.totalMem / 1000000;
        // The report holds the time, the memory figures and the printed stack traces of the error
        // and each of its causes. It is sent to the shared callback's didError.
        StringBuffer sb = new StringBuffer("Error Time = ");
        sb.append(time).append("\r\n=========================\r\n");
        sb.append("totalMem : " + totalMemory).append("\r\n");
        sb.append("availMem : " + avail).append("\r\n");
        sb.append("threshold : " + threshold).append("\r\n");
        sb.append("isLowMem : " + lowMem).append("\r\n=========================\r\n");
        sb.append(sw.toString());
        PhotoService.cameraMixListCallback.didError(sb.toString());
    }

}
