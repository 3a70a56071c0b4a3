/*
 * Runs a back-camera screen that captures shelf photos from preview frames, in single mode or in
 * splice mode, where each new shot must overlap the previous one. The capture button only sets the
 * isCaptures flag, and onPreviewFrame does the actual work on the next NV21 frame: it converts the
 * frame, writes a JPEG to the cache directory and appends the path to imageList. In splice mode,
 * the StitchHelper singleton both accepts each capture and predicts, every fourth frame, whether
 * the live view still overlaps enough; the result is drawn as a polygon on DetectView. On a
 * single-thread pool, every fifteenth frame is also checked for tilt and blur, which drives the
 * tip texts. Periodic MD5 comparisons collect duplicate-looking frames in imageCheatList.
 * Submitting hands both lists to the static PhotoService.sceneCameraCallback.
 */
package net.dalrezo.aidetect.ui.camera;

import android.app.Activity;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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
 * Surface lifecycle events come through the CameraPreviewCallback overrides once initData
 * registers this activity on the preview view. Raw frames come through Camera.PreviewCallback,
 * which initCameraSize registers.
 */
public class SceneCameraActivity extends AppCompatActivity implements CameraPreviewCallback, Camera.PreviewCallback {

    //校验开关
    private boolean isCaptures = false;
    //拍摄类型，0、拼合图，1、拆单，2拆单+拼合图
    public static final String MIX_CAMERA_SELECT_TYPE = "mix_camera_select_type";
    public static final int MIX_CAMERA_SELECT_TYPE_SPLICE = 0;
    public static final int MIX_CAMERA_SELECT_TYPE_SINGLE = 1;
    public static final int MIX_CAMERA_SELECT_TYPE_SINGLE_AND_SPLICE = 2;
    /**
     * Holds CAMERA_TYPE_SINGLE or CAMERA_TYPE_SPLICE and changes only in cameraTypeInit. The
     * numbering differs from the intent's MIX_CAMERA_SELECT_TYPE values: select type 0 means
     * splice, while camera type 0 means single.
     */
    private int currentCameraType = 0;
    public static final int CAMERA_TYPE_SINGLE = 0;
    public static final int CAMERA_TYPE_SPLICE = 1;
    //C端图片路径
    private ArrayList<String> imageList = new ArrayList<>();
    //c端所有不要图片
    private ArrayList<String> imageCheatList = new ArrayList<>();
    //设置按钮的连续点击时间
    private final long[] sensorTime = new long[2];
    private static final int ANGLE_DETECT_TIME_INTERVAL = 500;
    //检测预测类型
    public static final int PREDICT_TYPE_CAN_SPLICE = 1;
    /**
     * Compared against Result.getState() from StitchHelper.onPredict in onPreviewFrame. NOT_SPLICE
     * and OUT_SIZE produce the same overlap tip.
     */
    public static final int PREDICT_TYPE_NOT_SPLICE = 2;
    public static final int PREDICT_TYPE_OUT_SIZE = 3;
    public static final int PREDICT_TYPE_MIN_SIZE = 4;
    //手机角度情况旋转方向
    private int rotation;
    //模糊检测阀值
    private static final float DETECT_BLUR_MIN = 0.5f;
    /**
     * Mode codes passed to StitchHelper.lineDetDetect. detectLineAndBlur picks 3 when both the
     * fuzzy and shake switches are on, 2 for blur only and 1 for line only.
     */
    private static final int DETECT_TYPE_CLOSE = 0;
    private static final int DETECT_TYPE_BLUR = 2;
    private static final int DETECT_TYPE_LINE = 1;
    private static final int DETECT_TYPE_LINE_AND_BLUR = 3;
    //检测间隔
    private static final int LINE_AND_BLUR_INTERMITTENT = 15;
    //Mix拍摄对外接口
    public static final String MIX_CAMERA_PHOTO_GUDIE_URL = "mix_camera_photo_gudie_url";
    public static final String MIX_CAMERA_PHOTO_QUANTITY_SINGLE = "mix_camera_photo_quantity_single";
    public static final String MIX_CAMERA_PHOTO_QUANTITY_SPLICE = "mix_camera_photo_quantity_splice";
    public static final int MIX_CAMERA_PHOTO_QUANTITY_MAX = 50;
    public static final int MIX_CAMERA_PHOTO_QUANTITY_DEFAULT = 30;
    /**
     * Created in initData before anything else reads it. Most UI callbacks still test it for null
     * before use.
     */
    private MixCameraModel model;
    //自定义surfaceView
    private CameraPreview cameraPreview;
    /**
     * Taken from cameraPreview in initData during onCreate. initCameraSize binds the camera to it,
     * so it must be set before onResume opens the camera.
     */
    private SurfaceHolder mHolder;
    //相机实例对象
    private Camera camera;
    //相机参数
    private Camera.Size bestPreviewResolution;
    private LinearLayout llSubmit;
    private AppCompatImageView ivImage;
    private AppCompatTextView tvImageCount;
    private AppCompatButton btnCapture;
    /**
     * Overwritten from the intent in initData and capped at MIX_CAMERA_PHOTO_QUANTITY_MAX.
     * isMaxImageList reads this or the splice count depending on the active mode.
     */
    private int photoQuantitySingle = MIX_CAMERA_PHOTO_QUANTITY_DEFAULT;
    private int photoQuantitySplice = MIX_CAMERA_PHOTO_QUANTITY_DEFAULT;
    //切图检测
    private static final int DETECT_SCALE = 720;
    /**
     * Request a 4:3 preview from FitSizeManager. They also give the portrait screen ratio used to
     * scale the overlay.
     */
    private static final int SCALE_WIDTH = 3;
    private static final int SCALE_HEIGHT = 4;
    /**
     * Passed unchanged to every StitchHelper.init call, together with edge_rate and the
     * intent-supplied area_rate.
     */
    public static final double size_rate = 0.9;
    public static final double edge_rate = 0.15;
    //拼合图检测面积比例
    public static double area_rate;

    /**
     * Longest side, in pixels, of a saved JPEG. Both save helpers shrink the larger dimension to
     * this value and keep the aspect ratio.
     */
    private static final int PICTURE_MAX_SIZE = 1200;
    private String guideURL = "";
    private TextView tvTip;
    private TextView tvTipCamera;
    private TextView tvTipStatus;
    private TextView tvTipBlur;
    private int detectLineAndBlurCount = 0;
    //图片检测配置
    public static final String MIX_CAMERA_PHOTO_HOOK_DETECT = "mix_camera_photo_hook_detect";
    public static final int MIX_CAMERA_PHOTO_HOOK_DETECT_DEFAULT = 0;
    private int imgaeHookDetatc = 0;

    public static final String MIX_CAMERA_PHOTO_DETECT_TYPE_LINE_SENSITIVITY = "mix_camera_photo_detect_type_line_sensitivity";
    public static final int DETECT_TYPE_LINE_SENSITIVITY_MEDIUM = 2;
    private static final int DETECT_TYPE_LINE_SENSITIVITY_CLOSE = 0;
    private static final int DETECT_TYPE_LINE_SENSITIVITY_LOW = 1;
    private static final int DETECT_TYPE_LINE_SENSITIVITY_HIGH = 3;
    /**
     * Passed to every lineDetDetect call. initData replaces any value outside 0..3 with medium
     * (2).
     */
    private int detectTypeLineSensitivity = DETECT_TYPE_LINE_SENSITIVITY_MEDIUM;

    //拼合图比例设置
    public static final String MIX_CAMERA_PHOTO_AREARATE_SCALE = "mix_camera_photo_arearate_scale";
    //多拼线条
    private DetectView viewDetect;
    private View viewGrid;
    /**
     * The latest converted frame, shared by onPreviewFrame, the save helpers, the thumbnail and
     * onActivityResult. It is recycled in onDestroy.
     */
    private Bitmap bmp;
    /**
     * Counts frames that do not capture. It throttles duplicate checks to every 25th frame and, in
     * splice mode, prediction to every 4th frame. It is reset when the user cancels a mode switch.
     */
    private int previewCount = 0;
    private RadioGroup rgSwitchType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mix_camera);
        // initView must come first, because initData reads cameraPreview and rgSwitchType, which
        // initView looks up.
        initView();
        initData();
    }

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
                onShowSettingDialog(SceneCameraActivity.this, btnSetting, btnCapture, camera);
            }
        });
        btnGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(model != null){
                    model.enterGuideActivity(SceneCameraActivity.this, guideURL);
                }
            }
        });
        // Tapping the mode that is already active does nothing. Any real switch goes through
        // switchCamera, which may first ask before discarding taken images.
        rbSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentCameraType != CAMERA_TYPE_SINGLE){
                    switchCamera(SceneCameraActivity.this, imageList, v.getId());
                }
            }
        });

        rbSplice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentCameraType != CAMERA_TYPE_SPLICE){
                    switchCamera(SceneCameraActivity.this, imageList, v.getId());
                }
            }
        });
        btnCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCapture();
            }
        });

        // Returns true only when images exist, which consumes the long press. With no images it
        // returns false and the press is left unhandled.
        ivImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!imageList.isEmpty()) {
                    deleteImageFileList(SceneCameraActivity.this);
                    return true;
                }
                return false;
            }
        });
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(model != null && !imageList.isEmpty()){
                    model.startImageBrowseActivity(SceneCameraActivity.this, imageList, currentCameraType);
                }
            }
        });
        // The submit tap only proceeds when XwTimeUtils.isFastSubmitClick returns true. With no
        // images taken, it shows a toast instead of submitting.
        llSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (XwTimeUtils.isFastSubmitClick()) {
                    if (!imageList.isEmpty()) {
                        onSubmit();
                    } else {
                        Toast.makeText(SceneCameraActivity.this, "当前未拍摄图片", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    private void initData() {
        model = new MixCameraModel();
        //初始化SurfaceHolder
        mHolder = cameraPreview.getHolder();
        cameraPreview.setCallback(this);
        // Single-finger touches go to CameraUtils.handleFocus. Returning true consumes every
        // touch, including multi-finger ones that trigger nothing.
        cameraPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getPointerCount() == 1) {
                    CameraUtils.handleFocus(event, camera, cameraPreview);
                }
                return true;
            }
        });

        // With no intent, the rest of setup is skipped. Quantities and sensitivity keep their
        // field defaults, and the static area_rate keeps whatever value it already had.
        if(getIntent() == null){
            return;
        }
        guideURL = getIntent().getStringExtra(MIX_CAMERA_PHOTO_GUDIE_URL);
        // A missing extra defaults to 2, single plus splice, which is the only case that falls to
        // the default branch below.
        int cameraType = getIntent().getIntExtra(MIX_CAMERA_SELECT_TYPE, MIX_CAMERA_SELECT_TYPE_SINGLE_AND_SPLICE);

        // Type 0 enters splice mode straight away and type 1 stays in single mode. Any other
        // value, including 2, shows single mode's guide and makes the radio group visible so the
        // user can switch modes.
        switch (cameraType){
            case MIX_CAMERA_SELECT_TYPE_SPLICE:
                cameraTypeInit(R.id.rb_splice, R.id.rb_single, R.id.rb_splice);
                break;
            case MIX_CAMERA_SELECT_TYPE_SINGLE:
                model.showSingleGuide(this, cameraType);
                break;

            default:
                model.showSingleGuide(this, cameraType);
                rgSwitchType.setVisibility(View.VISIBLE);
                break;
        }
        //初始化拍摄张数
        photoQuantitySingle = getIntent().getIntExtra(MIX_CAMERA_PHOTO_QUANTITY_SINGLE,
                MIX_CAMERA_PHOTO_QUANTITY_DEFAULT);
        photoQuantitySplice = getIntent().getIntExtra(MIX_CAMERA_PHOTO_QUANTITY_SPLICE,
                MIX_CAMERA_PHOTO_QUANTITY_DEFAULT);

        detectTypeLineSensitivity = getIntent().getIntExtra(MIX_CAMERA_PHOTO_DETECT_TYPE_LINE_SENSITIVITY,
                DETECT_TYPE_LINE_SENSITIVITY_MEDIUM);

        // Defaults to 0.4 and is clamped to the range 0..1 a few lines below; for example, 1.5
        // becomes 1 and -0.2 becomes 0.
        area_rate = getIntent().getDoubleExtra(MIX_CAMERA_PHOTO_AREARATE_SCALE, 0.4);
        //获取拍照检测配置模式
        imgaeHookDetatc = getIntent().getIntExtra(MIX_CAMERA_PHOTO_HOOK_DETECT,
                MIX_CAMERA_PHOTO_HOOK_DETECT_DEFAULT);
        if (area_rate > 1) {
            area_rate = 1;
        } else if (area_rate < 0) {
            area_rate = 0;
        }
        //判断拍照张数，不超过50张
        if (photoQuantitySingle > MIX_CAMERA_PHOTO_QUANTITY_MAX) {
            photoQuantitySingle = MIX_CAMERA_PHOTO_QUANTITY_MAX;
        }
        if (photoQuantitySplice > MIX_CAMERA_PHOTO_QUANTITY_MAX) {
            photoQuantitySplice = MIX_CAMERA_PHOTO_QUANTITY_MAX;
        }
        // An out-of-range value such as 5 or -1 falls back to medium (2) instead of being clamped
        // to the nearest end.
        if(detectTypeLineSensitivity < DETECT_TYPE_LINE_SENSITIVITY_CLOSE
                || detectTypeLineSensitivity > DETECT_TYPE_LINE_SENSITIVITY_HIGH){
            detectTypeLineSensitivity = DETECT_TYPE_LINE_SENSITIVITY_MEDIUM;
        }
    }

    /**
     * When images exist, a confirm dialog guards the exit; confirming clears them through the
     * model and then closes. With no images, the screen closes at once.
     */
    private void onBack(){
        if (model != null && !imageList.isEmpty()) {
            model.createDialog(this, "返回", "返回将清空已拍的照片,确认是否返回", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clearImageData(imageList);
                    onFinish();
                }
            }, null);
        } else {
            onFinish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed and routed to onBack, so the discard dialog appears
        // instead of the default back handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBack();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onShowSettingDialog(Activity activity, View v1, View v2, Camera camera) {
        if(model != null){
            model.showSettingDialog(activity, v1, v2, camera);
        }
    }

    /*
    判断是否超过拍照数量
     */
    private boolean isMaxImageList() {
        // The limit follows the active mode. With photoQuantitySingle at 30, single mode reports
        // full once imageList holds 30 paths.
        int quantity = currentCameraType == CAMERA_TYPE_SINGLE ? photoQuantitySingle : photoQuantitySplice;
        if (imageList.size() >= quantity) {
            final int quantityMax = quantity;
            //判断连续点击
            System.arraycopy(sensorTime, 1, sensorTime, 0, sensorTime.length - 1);
            // sensorTime is a two-slot window: the older stamp shifts down and the newest is
            // stored last. The toast shows only when at least 500 ms passed since the previous
            // over-limit attempt; for example, attempts at 1000 and 1300 ms produce just one
            // toast. The first attempt always shows it because the slot starts at 0.
            sensorTime[sensorTime.length - 1] = System.currentTimeMillis();
            if (sensorTime[sensorTime.length - 1] - sensorTime[0] >= 500) {
                // Posted with runOnUiThread because this method is called from onPreviewFrame.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SceneCameraActivity.this, "最多只能拍" + quantityMax + "张照片", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return true;
        }
        return false;
    }

    private void saveImageAndAddList(int imageWidth, int imageHeight) {
        // Example: a 960x1280 portrait frame takes the second branch and becomes 900x1200. A
        // square frame matches neither branch and keeps its size, as does any frame whose longer
        // side is at most 1200.
        if (imageWidth > imageHeight && imageWidth > PICTURE_MAX_SIZE) {
            imageHeight = PICTURE_MAX_SIZE * imageHeight / imageWidth;
            imageWidth = PICTURE_MAX_SIZE;
        } else if (imageHeight > imageWidth && imageHeight > PICTURE_MAX_SIZE) {
            imageWidth = PICTURE_MAX_SIZE * imageWidth / imageHeight;
            imageHeight = PICTURE_MAX_SIZE;
        }
        // JPEG quality comes from the SDK config when one is set and is 100 otherwise.
        CompressOption.SizeRatio sizeRatio = new CompressOption.SizeRatio(
                imageWidth, imageHeight,
                XwAiSdk.getInstance().getConfig() != null ? XwAiSdk.getInstance().getConfig().getQuality() : 100);
        // A random UUID name in the cache directory keeps each capture in its own file.
        String imageName = PhotoService.getCachePath(this) + File.separatorChar + UUID.randomUUID().toString() + ".jpg";
        boolean compressResult = CompressImage.bitmapToFile(bmp, imageName, sizeRatio);
        // The path is added only when bitmapToFile reports success, so a failed write leaves
        // imageList and the counter unchanged. The counter update is posted to the UI thread.
        if (compressResult) {

            imageList.add(imageName);

            runOnUiThread(new Runnable() {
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
     * Uses the same scaling and encoding as saveImageAndAddList, but only returns the new path, or
     * null on failure, without touching imageList. photoCheck uses it to write a candidate frame
     * for comparison.
     */
    private String saveSportImage(int imageWidth, int imageHeight){

        if (imageWidth > imageHeight && imageWidth > PICTURE_MAX_SIZE) {
            imageHeight = PICTURE_MAX_SIZE * imageHeight / imageWidth;
            imageWidth = PICTURE_MAX_SIZE;
        } else if (imageHeight > imageWidth && imageHeight > PICTURE_MAX_SIZE) {
            imageWidth = PICTURE_MAX_SIZE * imageWidth / imageHeight;
            imageHeight = PICTURE_MAX_SIZE;
        }

        CompressOption.SizeRatio sizeRatio = new CompressOption.SizeRatio(
                imageWidth, imageHeight,
                XwAiSdk.getInstance().getConfig() != null ? XwAiSdk.getInstance().getConfig().getQuality() : 100
        );
        String imageName = PhotoService.getCachePath(this) + File.separatorChar + UUID.randomUUID().toString() + ".jpg";
        boolean compressResult = CompressImage.bitmapToFile(bmp, imageName, sizeRatio);
        if(compressResult){
            return imageName;
        }
        return null;
    }

    /*
    保存bmp
     */
    private void setBitmap(Bitmap bitmap) {
        this.bmp = bitmap;
    }

    private void onCapture() {
        // The tap does not capture by itself. It toggles isCaptures, and the next preview frame
        // performs the capture and clears the flag. A second accepted tap before that frame
        // arrives turns the request back off. A rejected tap may show the frequency toast, which
        // isFastToastClick throttles separately.
        if (XwTimeUtils.isFastTakePhotoClick()) {
            isCaptures = !isCaptures;
        } else if (XwTimeUtils.isFastToastClick()) {
            showToast();
        }
    }

    private void showToast() {
        Toast toast = Toast.makeText(this, "不要点击太频繁噢!", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void onSubmit() {
        // Both lists are filtered first: checkSubimtList removes missing files from imageList in
        // place, and removeFile deduplicates imageCheatList. onFinish then clears the static
        // callback whether or not one was set.
        if (PhotoService.sceneCameraCallback != null) {
            PhotoService.sceneCameraCallback.didFinishTakingPhotos(checkSubimtList(imageList), currentCameraType, removeFile(imageCheatList));
        }
        onFinish();
    }

    /**
     * Edits the given list in place and returns the same object. When called from onSubmit, that
     * object is imageList itself.
     */
    private List<String> checkSubimtList(List<String> imageList){
        Iterator<String> iterator = imageList.iterator();
        while(iterator.hasNext()){
            String filePath = iterator.next();
            if(!new File(filePath).exists()){
                iterator.remove();
                FileUtil.deleteFile(filePath);
            }
        }
        return imageList;
    }
    /**
     * Drops missing files first, then keeps one path per MD5 digest and deletes from disk any
     * later file whose digest was already seen. For example, [a, b, c] where a and c match leaves
     * a and b and deletes c. The list is refilled from the map, so its order follows HashMap
     * iteration, not capture order. An empty input or any exception yields a new empty list.
     */
    private List<String> removeFile(List<String> deleteList){
        try {
            Iterator<String> iterator = deleteList.iterator();
            while(iterator.hasNext()){
                String filePath = iterator.next();
                if(!new File(filePath).exists()){
                    iterator.remove();
                    FileUtil.deleteFile(filePath);
                }
            }

            if(deleteList != null && deleteList.size() > 0){
                HashMap<String, String> checkImgMap = new HashMap<>();
                for(String path  : deleteList){
                    if(checkImgMap.containsKey(PhotoCheatDetectUtils.getInstance().md5ForFile(new File(path)))){
                        FileUtil.deleteFile(path);
                    }else{
                        checkImgMap.put(PhotoCheatDetectUtils.getInstance().md5ForFile(new File(path)), path);
                    }
                }
                deleteList.clear();
                for(String filePath : checkImgMap.values()){
                    deleteList.add(filePath);
                }
                return deleteList;
            }
        }catch (Exception e){
            return new ArrayList<>();
        }
        return new ArrayList<>();

    }

    private void onFinish() {
        // Clearing the static callback first means no later submit can reach it. The isFinishing
        // check avoids calling finish twice when back and submit race.
        PhotoService.sceneCameraCallback = null;
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened only when none is held. surfaceDestroyed sets it to null, so
        // returning to the screen after the surface went away opens it again. The flash state
        // comes from the FLASHLIGHT preference.
        if (camera == null) {
            initCameraSize();
        }
        //开启闪光灯
        if (camera != null) {
            CameraUtils.openFlash(camera, SPUtils.getInstance(this).getBoolean("FLASHLIGHT"));
        }

        if(model == null){
            return;
        }
        // Restarts the sensor listener that onPause stops, so orientation and stability updates
        // only arrive while the screen is in front.
        setSensorController();
    }

    /*
    启动传感器
     */
    private void setSensorController() {
        // When the preferences are absent, the shake test defaults to off and the blur test to on.
        // These two switches decide whether detectLineAndBlur does any work.
        model.setShakeTest(SPUtils.getInstance(this).getBoolean("shakeTest", false));
        model.setFuzzyTest(SPUtils.getInstance(this).getBoolean("fuzzyTest", true));
        model.startSensorController(this, btnCapture, new SensorController.CameraStableListener() {
            @Override
            public void onStable(boolean sign0, boolean sign1) {
                model.setCaptureEnable(btnCapture, currentCameraType);
            }

            @Override
            public void onScreenOrientationListener(int orientation) {

                // In splice mode with images taken, an orientation change disables capture and
                // returns before rotation is stored. Every later callback with the new orientation
                // repeats this until the phone returns to the stored orientation, which re-enables
                // capture.
                if (rotation != orientation) {
                    //如果手机方向角发生变化
                    if(currentCameraType == CAMERA_TYPE_SPLICE && !imageList.isEmpty()){
                        model.setTotalEnable(false);
                        model.setCaptureEnable(btnCapture, currentCameraType);
                        return;
                    }
                    //如果缩略图不为空，则进行旋转
                    if (ivImage != null && !imageList.isEmpty()) {
                        RotateAnimation rotateAnimation = null;
                        // Only orientations 0 and 270 animate the thumbnail. Moving to 0 turns it
                        // from 90 back to 0 degrees, and moving to 270 turns it from 0 to 90;
                        // fillAfter keeps the end angle after the 500 ms run.
                        switch (orientation) {
                            case 0:
                                rotateAnimation = new RotateAnimation(90, 0, RotateAnimation.RELATIVE_TO_SELF,
                                        0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                                break;
                            case 270:
                                rotateAnimation = new RotateAnimation(0, 90, RotateAnimation.RELATIVE_TO_SELF,
                                        0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                                break;
                        }
                        if (rotateAnimation != null) {
                            rotateAnimation.setDuration(500);
                            rotateAnimation.setFillAfter(true);
                            ivImage.startAnimation(rotateAnimation);
                        }
                    }
                }
                // Reached when the orientation is unchanged or a change was allowed. The stored
                // rotation decides how every later frame conversion rotates the image.
                model.setTotalEnable(true);
                model.setCaptureEnable(btnCapture, currentCameraType);
                rotation = orientation;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(model != null){
            model.stopSensorController();
        }
    }



    @Override
    protected void onDestroy() {
        // Recycled only if not already recycled, since recycling twice is not allowed.
        // StitchHelper is a singleton, so its native state is released here as well.
        if(bmp != null && !bmp.isRecycled()){
            bmp.recycle();
        }
        StitchHelper.getInstant().release();
        super.onDestroy();
    }

    /*
     * 获取相机参数
     * */
    private void initCameraSize() {
        try {
            // Camera.open() with no id returns the first back-facing camera. Any exception in this
            // block is only logged, leaving camera at whatever value it had reached when the
            // exception was thrown.
            camera = Camera.open();
            camera.setPreviewDisplay(mHolder);
            camera.setPreviewCallback(this);
            Camera.Parameters parameters = camera.getParameters();

            try {
                // Wrapped separately so a failure to silence the shutter does not stop the rest of
                // the preview setup.
                camera.enableShutterSound(false);
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }

            // The arguments 4 and 3 request a 4:3 preview size. Its width and height later define
            // the NV21 buffer layout every conversion assumes.
            bestPreviewResolution = FitSizeManager.getPreviewSize(camera.getParameters(), SCALE_HEIGHT, SCALE_WIDTH);

            parameters.setPreviewSize(bestPreviewResolution.width, bestPreviewResolution.height);
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setDisplayOrientation(CameraUtils.getRotation(this, Camera.CameraInfo.CAMERA_FACING_BACK));
            camera.setParameters(parameters);
            camera.startPreview();
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * With images present, a dialog asks before clearing them. Confirming clears the images and
     * switches mode. Cancelling resets previewCount and checks the other radio button, so the
     * group shows the still-active mode again. With no images, it switches directly.
     */
    public void switchCamera(Context context, List<String> imageList, int viewId){

        if(model != null && !imageList.isEmpty()){
            model.createDialog(context, "切换模式", "切换模式将会清空之前的数据", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clearImageData(imageList);
                    cameraTypeInit(viewId, R.id.rb_single, R.id.rb_splice);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    previewCount = 0;
                    if(viewId == R.id.rb_single){
                        rgSwitchType.check(R.id.rb_splice);
                    } else if(viewId == R.id.rb_splice){
                        rgSwitchType.check(R.id.rb_single);
                    }
                }
            });
        }else{
            cameraTypeInit(viewId, R.id.rb_single, R.id.rb_splice);
        }
    }

    /*
    初始化相机
     */
    private void cameraTypeInit(int viewId, int singleId, int spliceId){
        // viewId is matched against the two ids passed in, and an id matching neither leaves the
        // mode unchanged. Splice mode shows the overlay and grid and clears any previously drawn
        // polygon.
        if (viewId == singleId){
            currentCameraType = CAMERA_TYPE_SINGLE;
            viewDetect.setVisibility(View.GONE);
            viewGrid.setVisibility(View.GONE);
            model.showSingleGuide(this, MIX_CAMERA_SELECT_TYPE_SINGLE_AND_SPLICE);
        } else if(viewId == spliceId){
            currentCameraType = CAMERA_TYPE_SPLICE;
            viewDetect.setVisibility(View.VISIBLE);
            viewDetect.setPointLists(null);
            viewGrid.setVisibility(View.VISIBLE);
            model.showSpliceGuide(this);
        }
    }


    /**
     * After the model clears images and the thumbnail, splice mode is re-entered, which clears the
     * overlay and shows the splice guide again. The next splice capture then calls
     * StitchHelper.init with the first-image flag true, because the list is empty.
     */
    private void clearImageData(List<String> imageList){
        if(model != null){
            //初始化校验数据
            model.clearImageData(imageList, ivImage, tvImageCount, tvTip);
            if(currentCameraType == CAMERA_TYPE_SPLICE){
                cameraTypeInit(R.id.rb_splice, R.id.rb_single, R.id.rb_splice);
            }
        }
    }

    /**
     * Reached from a long press on the thumbnail. Nothing is cleared unless the user confirms.
     */
    public void deleteImageFileList(Context context) {
        if (model != null && !imageList.isEmpty()) {
            model.createDialog(context, "清空数据", "是否清除照片重拍", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clearImageData(imageList);
                }
            }, null);
        }
    }

    /*
    重置缩略图
     */
    public void setImageView(final Bitmap bit) {
        // Posts the update to the UI thread so the preview callback can call it directly. A null
        // bitmap clears the thumbnail.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bit != null) {
                    ivImage.setImageBitmap(bit);
                } else {
                    ivImage.setImageBitmap(null);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**图片浏览返回**/
        if (resultCode == 1001 && data != null) {
            try {
                ArrayList<String> imageList = data.getStringArrayListExtra("image.browse.list");

                // In splice mode, if the last returned path differs from the last one held, the
                // stitcher restarts from that file as a first image. The file is read from disk
                // and scaled so its height is 720, giving for example a 540x720 image from a
                // 960x1280 file. Any exception, such as a missing file, is caught and logged.
                if (imageList != null && !imageList.isEmpty()) {
                    Bitmap b = FileUtil.file2Bitmap(this, imageList.get(imageList.size() - 1));
                    if (currentCameraType == CAMERA_TYPE_SPLICE){
                        if(!imageList.get(imageList.size() - 1).equals(this.imageList.get(this.imageList.size() - 1))){
                            Mat src = Imgcodecs.imread(imageList.get(imageList.size() - 1), Imgcodecs.IMREAD_UNCHANGED);
                            Mat resize = resizeMat(src, DETECT_SCALE, src.rows());
                            StitchHelper.getInstant().init(resize, true, edge_rate, size_rate, area_rate);
                            src.release();
                        }
                    }
                    this.imageList.clear();
                    this.imageList.addAll(imageList);
                    tvImageCount.setText(String.valueOf(this.imageList.size()));
                    tvTip.setVisibility(View.VISIBLE);
                    setBitmap(b);
                    setImageView(bmp);
                } else {
                    // An empty or null returned list resets the count, tip and thumbnail and
                    // clears bmp.
                    this.imageList.clear();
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


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Runs again each time the surface is recreated. If a camera is already open, it rebinds
        // the preview to the new holder; the autofocus result is ignored.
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

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the frame callback before stopping and releasing the camera so no frame reaches
        // this activity for a released camera. camera is then set to null so onResume opens it
        // again.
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


    private void photoCheck(){
        // Writes bmp to a new cache file and compares its MD5 with every stored image. On a match
        // the path is kept once in imageCheatList; otherwise, or on any error, the new file is
        // deleted. If imageList is empty, the file is kept without comparison; onPreviewFrame only
        // calls this when images exist.
        String shotPath = saveSportImage(bmp.getWidth(),bmp.getHeight());
        try {
            if(imageList != null && imageList.size() > 0){
                String shotName = PhotoCheatDetectUtils.getInstance().md5ForFile(new File(shotPath));
                for(String path : imageList){
                    String pathName = PhotoCheatDetectUtils.getInstance().md5ForFile(new File(path));
                    if(pathName.equals(shotName
                    )){
                        if(!imageCheatList.contains(shotPath)){
                            imageCheatList.add(shotPath);
                        }
                    }
                }
                if(!imageCheatList.contains(shotPath)){
                    FileUtil.deleteFile(shotPath);
                }
            }
        }catch (Exception e){
            LogUtils.d(e.getMessage());
            FileUtil.deleteFile(shotPath);
        }
    }
    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        //CameraSize设置过了，onPreviewFrame得到的data就是一张yuv格式的cameraSize大小的图片
        detectLineAndBlur(data, camera);

        // Every frame first reaches detectLineAndBlur, which itself only schedules work on every
        // fifteenth call.
        switch (currentCameraType) {
            case CAMERA_TYPE_SINGLE:
                // The flag is cleared before the limit check, so a capture attempted at the limit
                // is dropped rather than retried on a later frame.
                if (isCaptures) {
                    isCaptures = false;
                    if (isMaxImageList()) {
                        return;
                    }
                    yuv2Bmp(data, camera);
                    setImageView(bmp);
                    saveImageAndAddList(bmp.getWidth(), bmp.getHeight());
                    tvTipStatus.setText(null);

                    if(model != null){
                        model.showCameraForeground(cameraPreview);
                    }
                }else{
                    //重复图片检测
                    previewCount++;

                    // On every 25th non-capture frame with images present, the live frame replaces
                    // bmp and is checked against saved images for duplicates.
                    if(imageList != null && imageList.size() > 0 && previewCount % 25 == 0){
                        yuv2Bmp(data, camera);
                        photoCheck();
                    }
                }
                break;


            case CAMERA_TYPE_SPLICE:
                //拼合图获取
                if (isCaptures) {

                    // isCaptures is cleared when the quota is reached, so a capture over the limit
                    // is dropped, not delayed.
                    if (isMaxImageList()) {
                        isCaptures = false;
                        return;
                    }
                    // The stitcher gets a BGR copy scaled to a height of 720, and bmp gets the
                    // full-size frame. An empty list starts a new stitch; later captures must
                    // overlap it, otherwise a retake toast shows and nothing is saved.
                    Mat mat = yuv2bgrAndBmp(data, camera);
                    if (StitchHelper.getInstant().init(mat, imageList.size() == 0, edge_rate, size_rate, area_rate)) {
                        setImageView(bmp);
                        saveImageAndAddList(bmp.getWidth(), bmp.getHeight());
                    } else {
                        Toast.makeText(this, "拍照抖动导致重合度不足，请重拍", Toast.LENGTH_SHORT).show();
                    }
                    isCaptures = false;
                } else {
                    // With no images there is nothing to overlap, so the overlay is cleared and
                    // splicing is marked allowed on every frame.
                    if (imageList.isEmpty()) {
                        viewDetect.setPointLists(null);
                        model.setSplice(true);
                        tvTipStatus.setText(null);
                        return;
                    }

                    previewCount++;
                    // Prediction runs only on every fourth frame to limit work per frame.
                    if (previewCount % 4 != 0) {
                        return;
                    }

                    // Only multiples of 4 reach this line, so the duplicate check runs when
                    // previewCount is a multiple of both 4 and 25, that is every 100th frame. Only
                    // the refreshed bmp is needed, so the returned Mat is released at once.
                    if(imageList != null && imageList.size() > 0 && previewCount % 25 == 0){
                        yuv2bgrAndBmp(data, camera).release();
                        photoCheck();
                    }

                    // yuv2bgr returns a frame 720 pixels high in the same orientation as captured
                    // images, so predicted points share the stitcher's coordinates. A null result
                    // leaves the overlay and tips as they were.
                    Mat src = yuv2bgr(data);
                    Result result = StitchHelper.getInstant().onPredict(src, 1);
                    src.release();
                    if (result == null) {
                        return;
                    }
                    viewDetect.setRotation(rotation);
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    // Maps detection coordinates to the screen. With rotation 270 the screen width
                    // is used; otherwise it is width*4/3, the height of a 3:4 portrait preview.
                    // For example, a width of 1080 gives 1440, and 1440/720 scales points by 2.
                    float scaleY =  rotation == 270 ? metrics.widthPixels : metrics.widthPixels * SCALE_HEIGHT / (float) SCALE_WIDTH;
                    viewDetect.setPointLists(result.getPolypoint(), scaleY / DETECT_SCALE);
                    // Any state not listed here leaves the previous splice permission and tip in
                    // place.
                    switch (result.getState()) {
                        case PREDICT_TYPE_CAN_SPLICE:
                            model.setSplice(true);
                            tvTipStatus.setText(null);
                            break;

                        case PREDICT_TYPE_NOT_SPLICE:
                        case PREDICT_TYPE_OUT_SIZE:
                            model.setSplice(false);
                            tvTipStatus.setText("重叠区域不可少于1/3");
                            break;

                        case PREDICT_TYPE_MIN_SIZE:
                            model.setSplice(false);
                            tvTipStatus.setText("请保持同一距离拍摄");
                            break;
                    }
                }
                break;
        }


    }

    private void detectLineAndBlur(byte[] data, Camera camera){
        // When both tests are off, the tips are cleared on every frame and nothing is scheduled.
        if(!model.isFuzzyTest()
                && !model.isShakeTest()){
            setNullTipTextView();
            return;
        }

        // The counter runs from 1 to 15 and work happens only when it reaches 15, after which it
        // resets to 0, so one frame in fifteen is analysed.
        detectLineAndBlurCount++;
        if(detectLineAndBlurCount % LINE_AND_BLUR_INTERMITTENT != 0){
            return;
        }else if(detectLineAndBlurCount >= LINE_AND_BLUR_INTERMITTENT){
            detectLineAndBlurCount = 0;
        }


        SingleThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                if (camera == null) return;
                if (model == null) return;
                Mat src = yuv2gray(data);

                if (src.empty()) return;

                //相机和模糊度检测
                LeanResult leanResult;
                // The switches are read again when the task runs, because they can change after
                // scheduling. Each branch requests only the result it needs and clears the other
                // tip; if both were turned off meanwhile, both tips are cleared.
                if(model.isFuzzyTest() && model.isShakeTest()){
                    leanResult = (LeanResult) StitchHelper.getInstant().lineDetDetect(src, DETECT_TYPE_LINE_AND_BLUR, detectTypeLineSensitivity);
                    doBlurDetect(leanResult);
                    doLineDetect(leanResult);
                }else if(model.isFuzzyTest()){
                    leanResult = (LeanResult) StitchHelper.getInstant().lineDetDetect(src, DETECT_TYPE_BLUR, detectTypeLineSensitivity);
                    doBlurDetect(leanResult);
                    setNullCameraTip();
                }else if(model.isShakeTest()){
                    leanResult = (LeanResult) StitchHelper.getInstant().lineDetDetect(src, DETECT_TYPE_LINE, detectTypeLineSensitivity);
                    doLineDetect(leanResult);
                    setNullBlurTip();
                }else{
                    setNullTipTextView();
                }
                src.release();
            }
        });
    }

    /**
     * Each tip-clearing helper posts its change to the UI thread, because callers include the
     * detection pool thread.
     */
    private void setNullTipTextView(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvTipCamera.setText(null);
                tvTipBlur.setText(null);
            }
        });
    }
    private void setNullCameraTip(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvTipCamera.setText(null);
            }
        });
    }

    private void setNullBlurTip(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvTipBlur.setText(null);
            }
        });
    }
    /*
    初始化相机角度校验
     */
    private void doLineDetect(final LeanResult leanResult){
        if(leanResult == null){
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // sate and model.isStable combine into four tips. Sate with instability asks to
                // hold the phone upright and face the shelf; sate alone asks to face the shelf;
                // instability alone asks to hold it upright; otherwise the tip clears.
                boolean sate = leanResult.isSate();
                model.setLineDet(sate);
                if(sate && !model.isStable()){
                    tvTipCamera.setText("请保持手机竖直正对货架拍摄");
                }else if(sate){
                    tvTipCamera.setText("请保持正对货架拍摄");
                }else if(!model.isStable()){
                    tvTipCamera.setText("请保持手机竖直");
                }else{
                    tvTipCamera.setText(null);
                }
            }
        });
    }
    /*
    模糊检测回调
     */
    private void doBlurDetect(final LeanResult leanResult){
        if(leanResult == null){
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // canFocus is true when the blur score is below 0.5. For example, 0.3 sets it and
                // shows the blurry-image hint asking the user to tap to focus, while 0.5 or more
                // clears the hint.
                boolean canFocus = leanResult.getBlurScore() < DETECT_BLUR_MIN;
                model.setCanFocus(canFocus);
                if (canFocus) {
                    tvTipBlur.setText("图片模糊，请点击屏幕聚焦");
                } else {
                    tvTipBlur.setText(null);
                }
            }
        });
    }
    private void yuv2Bmp(byte[] data, Camera camera) {
        // The data length must match width*height*1.5 bytes of the chosen preview size. The frame
        // is converted to RGBA and rotated unless rotation is 270; bmp is then replaced with a new
        // RGB_565 copy.
        Mat mYuv = new Mat((int) (bestPreviewResolution.height * 1.5), bestPreviewResolution.width, CvType.CV_8UC1);
        mYuv.put(0, 0, data);
        Imgproc.cvtColor(mYuv, mYuv, Imgproc.COLOR_YUV2RGBA_NV21, 4);

        if (rotation != 270) {
            Core.rotate(mYuv, mYuv, CameraUtil.getCvRotation(rotation));
        }

        bmp = Bitmap.createBitmap(mYuv.cols(), mYuv.rows(), Bitmap.Config.RGB_565);
        Utils.matToBitmap(mYuv, bmp);
        mYuv.release();
    }

    /**
     * Fills bmp the same way as yuv2Bmp and also returns a BGR copy scaled to a height of 720. The
     * caller owns the returned Mat and must release it.
     */
    private Mat yuv2bgrAndBmp(byte[] data, Camera camera) {
        Mat mYuv = new Mat((int) (bestPreviewResolution.height * 1.5), bestPreviewResolution.width, CvType.CV_8UC1);
        mYuv.put(0, 0, data);
        Imgproc.cvtColor(mYuv, mYuv, Imgproc.COLOR_YUV2RGBA_NV21, 4);

        if (rotation != 270) {
            Core.rotate(mYuv, mYuv, CameraUtil.getCvRotation(rotation));
        }

        Mat mat = new Mat();
        Imgproc.cvtColor(mYuv, mat, Imgproc.COLOR_RGBA2BGR);

        Mat resize = resizeMat(mat, DETECT_SCALE, mat.rows());

        bmp = Bitmap.createBitmap(mYuv.cols(), mYuv.rows(), Bitmap.Config.RGB_565);
        Utils.matToBitmap(mYuv, bmp);
        mYuv.release();
        mat.release();
        return resize;
    }

    private Mat yuv2bgr(byte[] data) {
        Mat mYuv = new Mat((int) (bestPreviewResolution.height * 1.5), bestPreviewResolution.width, CvType.CV_8UC1);
        mYuv.put(0, 0, data);
        Imgproc.cvtColor(mYuv, mYuv, Imgproc.COLOR_YUV2BGR_NV21, 4);
        // The base side is chosen so the final height is 720 in both cases. With rotation 270 the
        // rows are scaled to 720 and the frame is not rotated. Otherwise the columns are scaled to
        // 720 first, so a quarter-turn makes them the height; a 1280x960 frame becomes 720x540 and
        // then 540x720.
        Mat resize = resizeMat(mYuv, DETECT_SCALE, rotation == 270 ? mYuv.rows() : mYuv.cols());

        if (rotation != 270) {
            Core.rotate(resize, resize, CameraUtil.getCvRotation(rotation));
        }

        mYuv.release();
        return resize;
    }

    private Mat resizeMat(Mat mat, float scale, int baseLength) {
        // Both sides are scaled by scale/baseLength, keeping the aspect ratio, so the side equal
        // to baseLength becomes scale. For example, 960 columns by 1280 rows with base 1280
        // becomes 540x720.
        float scaleTemp = scale / baseLength;
        Mat resize = new Mat();
        Imgproc.resize(mat, resize, new Size(mat.cols() * scaleTemp, mat.rows() * scaleTemp));
        return resize;
    }

    private Mat yuv2gray(byte[] data) {
        // Keeps only the luminance plane, giving a width by height gray image, which is rotated
        // like the other conversions. The caller releases the returned Mat.
        Mat mYuv = new Mat((int) (bestPreviewResolution.height * 1.5), bestPreviewResolution.width, CvType.CV_8UC1);
        mYuv.put(0, 0, data);
        Imgproc.cvtColor(mYuv, mYuv, Imgproc.COLOR_YUV2GRAY_420, 4);

        if (rotation != 270) {
            Core.rotate(mYuv, mYuv, CameraUtil.getCvRotation(rotation));
        }

        return mYuv;
    }
}
