/*
 * Keeps the flags that decide whether the shutter may be pressed and combines them in
 * setCaptureEnable and getCaptureEnable. The camera screen updates them through the setters, and
 * the settings popup updates them too. Around that it gathers screen helpers: settings popups for
 * the legacy Camera and for CameraX, and first-run highlight guides remembered in SPUtils. It also
 * holds a confirm dialog, clearing captured files off the UI thread, a throttled launch of the
 * image browser, a short black flash over the preview and the guide web page.
 */
package net.dalrezo.aidetect.ui.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.dalrezo.aidetect.R;
import net.dalrezo.aidetect.highlight.HighLight;
import net.dalrezo.aidetect.highlight.interfaces.HighLightInterface;
import net.dalrezo.aidetect.highlight.position.OnBottomPosCallback;
import net.dalrezo.aidetect.highlight.position.OnTopPosCallback;
import net.dalrezo.aidetect.highlight.shape.RectLightShape;
import net.dalrezo.aidetect.ui.imagebrowse.ImageBrowseActivity;
import net.dalrezo.aidetect.ui.popupwindow.CameraPopWindows;
import net.dalrezo.aidetect.ui.popupwindow.OnCameraSettingListener;
import net.dalrezo.aidetect.ui.webview.WebViewActivity;
import net.dalrezo.aidetect.utils.Camera2Helper;
import net.dalrezo.aidetect.utils.FileUtil;
import net.dalrezo.aidetect.utils.SPUtils;
import net.dalrezo.aidetect.utils.ThreadPool;
import net.dalrezo.aidetect.utils.photo.camera.CameraUtils;
import net.dalrezo.aidetect.utils.photo.camera.customcamera.CameraPreview;
import net.dalrezo.aidetect.utils.photo.camera.customcamera.SensorController;

public class MixCameraModel {
    
    /**
     * The defaults let capture proceed: stable, splice allowed and globally enabled. The shake and
     * fuzzy tests start off, so neither check applies until the popup or the setters turn it on.
     */
    private boolean isStable = true;
    private boolean isSplice = true;
    private boolean isTotalEnable = true;
    private boolean isFuzzyTest = false;
    private boolean isShakeTest;
    private boolean isCanFocus = false;
    private SensorController sensorController;
    private boolean isLineDet = false;

    /**
     * Legacy Camera variant. The fuzzy and shake switches update the gating flags and record in
     * SPUtils that the user has touched them, whatever the new value. Flash goes through
     * CameraUtils. Quality changes are not forwarded here, unlike in showSettingDialogX.
     */
    public void showSettingDialog(Activity activity, View settingButton, View settingView, Camera camera) {

        CameraPopWindows cameraPopWindows = new CameraPopWindows(activity);
        cameraPopWindows.setOnCameraSettingListener(new OnCameraSettingListener() {
            @Override
            public void onLocalQuality(int value) {
            }

            @Override
            public void onFuzzyTest(boolean enable) {
                //记录用户第一次点击模糊检测
                SPUtils.getInstance(activity).put("USER_FUZZY_TEST",true);
                isFuzzyTest = enable;
            }

            @Override
            public void onShakeTest(boolean enable) {
                //记录用户第一次点击拍照防抖
                SPUtils.getInstance(activity).put("USER_SHAKE_TEST",true);
                isShakeTest = enable;
            }

            @Override
            public void onFlashlight(boolean enable) {
                CameraUtils.openFlash(camera,enable);
            }
        });
        cameraPopWindows.showAsDropDown(settingButton);
    }


    /**
     * CameraX variant with the same flag handling. Quality values go to onLocalQualityListener,
     * which must be non-null, and flash is driven as the torch through CameraControl.
     */
    public void showSettingDialogX(Activity activity, View settingButton, View settingView, androidx.camera.core.Camera camera,OnLocalQualityListener onLocalQualityListener) {

        CameraPopWindows cameraPopWindows = new CameraPopWindows(activity);
        cameraPopWindows.setOnCameraSettingListener(new OnCameraSettingListener() {
            @Override
            public void onLocalQuality(int value) {
                onLocalQualityListener.onLocalQuality(value);
            }

            @Override
            public void onFuzzyTest(boolean enable) {
                //记录用户第一次点击模糊检测
                SPUtils.getInstance(activity).put("USER_FUZZY_TEST",true);
                isFuzzyTest = enable;
            }

            @Override
            public void onShakeTest(boolean enable) {
                //记录用户第一次点击拍照防抖
                SPUtils.getInstance(activity).put("USER_SHAKE_TEST",true);
                isShakeTest = enable;
            }

            @Override
            public void onFlashlight(boolean enable) {
                camera.getCameraControl().enableTorch(enable);
            }
        });
        cameraPopWindows.showAsDropDown(settingButton);
    }

    /**
     * Each call builds and starts a new SensorController. stopSensorController stops the most
     * recent one and does nothing if none was started.
     */
    public void startSensorController(Context context, View container, SensorController.CameraStableListener cameraStableListener) {
        sensorController = new SensorController(context, cameraStableListener);
        sensorController.start();
    }

    public void stopSensorController(){
        if(sensorController!= null){
            sensorController.stop();
        }
    }

    public void setFlashLight(Camera2Helper camera2Helper, boolean enable){
        if(camera2Helper != null)camera2Helper.setFlash(enable);
    }

    public interface OnLocalQualityListener {
        void onLocalQuality(int value);
    }

    public void setShakeTest(boolean enable) {
        isShakeTest = enable;
    }

    public void setFuzzyTest(boolean enable) {
        isFuzzyTest = enable;
    }

    /**
     * Not cancelable, so the dialog closes only through its two buttons; a null listener makes
     * that button simply dismiss.
     */
    public void createDialog(Context context, String title, String msg, DialogInterface.OnClickListener confirm, DialogInterface.OnClickListener cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(title)
                .setMessage(msg)
                .setPositiveButton("确定",confirm)
                .setNegativeButton("取消",cancel)
                .create().show();
    }



    public void clearImageData(final List<String> imageList, ImageView albumImageView, TextView countTextView, TextView flashStateText) {
        // The list is copied before it is cleared, so the background deletion works on its own
        // snapshot while the caller's list empties at once. The view updates below require the UI
        // thread. Deletion failures are only printed.
        final List<String> imageCopy = new ArrayList<>(imageList);
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FileUtil.deleteFileList(imageCopy);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        imageList.clear();
        albumImageView.setImageBitmap(null);
        countTextView.setVisibility(View.GONE);
        flashStateText.setVisibility(View.GONE);
    }

    //启动拍摄图像浏览
    private static final int ANGLE_DETECT_TIME_INTERVAL = 1000;

    /**
     * Two-slot history of launch attempt times, oldest first.
     */
    private long[] sensorTime = new long[2];
    public void startImageBrowseActivity(final Activity activity, final ArrayList<String> imageList, final int cameraType) {
        // An empty list returns before the attempt time is recorded, so it does not affect the
        // throttle.
        if (imageList.isEmpty()) {
            return;
        }
        // Shift left and append now, then launch only if at least ANGLE_DETECT_TIME_INTERVAL ms
        // have passed since the previous attempt. E.g. taps at 5000, 5400 and 6200 ms: 400 ms is
        // too short, and ignored taps still record their time, so 6200−5400=800 is ignored too.
        // The first tap compares against 0 and so normally launches.
        System.arraycopy(sensorTime, 1, sensorTime, 0, sensorTime.length - 1);
        sensorTime[sensorTime.length - 1] = SystemClock.uptimeMillis();
        if (sensorTime[sensorTime.length - 1] - sensorTime[0] >= ANGLE_DETECT_TIME_INTERVAL) {
            Intent intent = new Intent(activity, ImageBrowseActivity.class);
            intent.putStringArrayListExtra("image.browse.list", imageList);
            intent.putExtra("camera.type", cameraType);
            // Request code 1001 identifies the browser's result in the caller's onActivityResult.
            activity.startActivityForResult(intent, 1001);
        }
    }

    /**
     * Capture is blocked when the shake test is on and the device is unstable or a line was
     * detected. It is also blocked when the fuzzy test is on and isCanFocus is true. Type 0
     * applies only those checks; any other type also requires isSplice. A false isTotalEnable
     * overrides everything. E.g. type 2 with isSplice false is disabled even with both tests off.
     * A null button leaves everything unchanged.
     */
    public void setCaptureEnable(View imageButton,int curCameraType) {
        if (imageButton == null) {
            return;
        }
        boolean enable = true;
        if (curCameraType == 0) {
            if (isShakeTest && (!isStable || isLineDet)){
                enable = false;
            }
            if (isFuzzyTest && isCanFocus){
                enable = false;
            }
        } else if (!isSplice) {
            enable = false;
        } else {
            if (isShakeTest && (!isStable || isLineDet)){
                enable = false;
            }
            if (isFuzzyTest && isCanFocus){
                enable = false;
            }
        }
        if (!isTotalEnable) {
            enable = false;
        }
        imageButton.setEnabled(enable);
    }

    /**
     * Same rules as setCaptureEnable, returned instead of applied to a button; keep the two in
     * step when changing either.
     */
    public boolean getCaptureEnable(int curCameraType){
        boolean enable = true;
        if (curCameraType == 0) {
            if (isShakeTest && (!isStable || isLineDet)){
                enable = false;
            }
            if (isFuzzyTest && isCanFocus){
                enable = false;
            }
        } else if (!isSplice) {
            enable = false;
        } else {
            if (isShakeTest && (!isStable || isLineDet)){
                enable = false;
            }
            if (isFuzzyTest && isCanFocus){
                enable = false;
            }
        }
        if (!isTotalEnable) {
            enable = false;
        }
        return enable;
    }

    //首次进入时显示拍照引导
    public void showSingleGuide(Activity activity, int curCameraType) {
        if (activity == null) {
            return;
        }
        // The flag is saved before the guide is shown, so the guide appears at most once per
        // stored preferences, even if it is never dismissed. autoRemove(false) keeps the overlay
        // until the know button removes both the highlight and the inflated guide view.
        boolean isFirst = SPUtils.getInstance(activity.getApplicationContext()).getBoolean("mix_camera_single_guide", false);
        if (isFirst) {
            return;
        }
        SPUtils.getInstance(activity.getApplicationContext()).put("mix_camera_single_guide", true);
        new HighLight(activity)
                .maskColor(0xCC323232)
                .autoRemove(false)
                .setOnLayoutCallback(new HighLightInterface.OnLayoutCallback() {
                    @Override
                    public void onLayouted(final HighLight highLight) {
                        if (highLight == null) {
                            return;
                        }
                        addSingleHighLight(highLight, curCameraType);
                        highLight.show();
                        final ViewGroup rootView = activity.findViewById(android.R.id.content);
                        final View guideView = LayoutInflater.from(activity).inflate(R.layout.item_camera_single_guide_know, null, true);
                        rootView.addView(guideView);
                        // Found through the activity's hierarchy, this is the button inside the
                        // guide view just added to the content root.
                        Button btnKnow = activity.findViewById(R.id.btn_know);
                        btnKnow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                highLight.remove();
                                rootView.removeView(guideView);
                            }
                        });
                    }
                });
    }
    private void addSingleHighLight(HighLight highLight, int curCameraType) {
        // Type 2 shows four steps, including the mode switch group. Other types show three, using
        // the "_only" layouts.
        if (curCameraType == 2) {  //合成模式
            highLight.addHighLight(R.id.btn_setting, R.layout.item_camera_single_guide_one, new OnBottomPosCallback(10), new RectLightShape())
                    .addHighLight(R.id.rg_switch_type, R.layout.item_camera_single_guide_two, new OnTopPosCallback(10) {
                        @Override
                        public void posOffset(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                            // Right minus width is the rect's left edge, so the tip aligns left
                            // with the target. The bottom margin adds the target height and offset
                            // to lift the tip above it.
                            marginInfo.leftMargin = rectF.right - rectF.width();
                            marginInfo.bottomMargin = bottomMargin + rectF.height() + offset;
                        }
                    }, new RectLightShape())
                    .addHighLight(R.id.ll_submit, R.layout.item_camera_single_guide_three, new OnTopPosCallback(10) {
                        @Override
                        public void posOffset(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                            // Moves the tip left by half the target's width, e.g. 100 px for a 200
                            // px wide submit area.
                            marginInfo.rightMargin = rightMargin + rectF.width() / 2F;
                            marginInfo.bottomMargin = bottomMargin + rectF.height() + offset;
                        }
                    }, new RectLightShape())
                    .addHighLight(R.id.btn_guide, R.layout.item_camera_single_guide_four, new OnBottomPosCallback(10), new RectLightShape());
        } else {
            highLight.addHighLight(R.id.btn_setting, R.layout.item_camera_single_guide_one, new OnBottomPosCallback(10), new RectLightShape())
                    .addHighLight(R.id.ll_submit, R.layout.item_camera_single_guide_two_only, new OnTopPosCallback(10) {
                        @Override
                        public void posOffset(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                            marginInfo.rightMargin = rightMargin + rectF.width() / 2F;
                            marginInfo.bottomMargin = bottomMargin + rectF.height() + offset;
                        }
                    }, new RectLightShape())
                    .addHighLight(R.id.btn_guide, R.layout.item_camera_single_guide_three_only, new OnBottomPosCallback(10), new RectLightShape());
        }
    }

    //首次显示拼接引导
    public void showSpliceGuide(Activity activity) {
        if (activity == null) {
            return;
        }
        // Same once-only scheme as the single guide, with its own key and a single highlight on
        // the image area.
        boolean isFirst = SPUtils.getInstance(activity.getApplicationContext()).getBoolean("mix_camera_splice_guide", false);
        if (isFirst) {
            return;
        }
        SPUtils.getInstance(activity.getApplicationContext()).put("mix_camera_splice_guide", true);
        new HighLight(activity)
                .maskColor(0xCC323232)
                .autoRemove(false)
                .setOnLayoutCallback(new HighLightInterface.OnLayoutCallback() {
                    @Override
                    public void onLayouted(final HighLight highLight) {
                        if (highLight == null) {
                            return;
                        }
                        highLight.addHighLight(R.id.ll_image, R.layout.item_camera_splice_guide_one, new OnTopPosCallback(10), new RectLightShape());
                        highLight.show();
                        final ViewGroup rootView = activity.findViewById(android.R.id.content);
                        final View guideView = LayoutInflater.from(activity).inflate(R.layout.item_camera_splice_guide_know, null, true);
                        rootView.addView(guideView);
                        Button btnKnow = activity.findViewById(R.id.btn_know);
                        btnKnow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                highLight.remove();
                                rootView.removeView(guideView);
                            }
                        });
                    }
                });
    }

    public void showCameraForeground(final CameraPreview cameraPreview) {
        //模拟闪光效果
        cameraPreview.postDelayed(new Runnable() {
            @Override
            public void run() {
                cameraPreview.setForeground(new ColorDrawable(0xFF000000));
                cameraPreview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cameraPreview.setForeground(null);
                    }
                }, 30);
            }
        }, 10);
    }
    public void enterGuideActivity(Context context,String filePath) {

        Intent intent = new Intent(context, WebViewActivity.class);
        // A null or empty path falls back to the bundled guide page.
        if(TextUtils.isEmpty(filePath)){
            filePath = "file:///android_asset/guide/index.html";
        }
        intent.putExtra("WEB_VIEW_FILE_URL", filePath);
        intent.putExtra("WEB_VIEW_TITLE_TEXT", "拍照示例");
        context.startActivity(intent);
    }

    /**
     * Only consulted for camera types other than 0.
     */
    public void setSplice(boolean splice) {
       isSplice =splice;
    }

    /**
     * False blocks capture for every camera type.
     */
    public void setTotalEnable(boolean enable) {
        isTotalEnable = enable;
    }

    public boolean isShakeTest(){
        return this.isShakeTest;
    }
    public boolean isFuzzyTest(){
        return this.isFuzzyTest;
    }

    /**
     * False blocks capture while the shake test is on.
     */
    public void setStable(boolean stable) {this.isStable = stable;}

    /**
     * True blocks capture while the shake test is on.
     */
    public void setLineDet(boolean lineDet) { isLineDet = lineDet;}

    public boolean isCanFocus() {
        return isCanFocus;
    }

    /**
     * True blocks capture while the fuzzy test is on.
     */
    public void setCanFocus(boolean canFocus) {
        isCanFocus = canFocus;
    }
    
    public boolean isStable() {
        return isStable;
    }

    public boolean isLineDet() {
        return isLineDet;
    }
}
