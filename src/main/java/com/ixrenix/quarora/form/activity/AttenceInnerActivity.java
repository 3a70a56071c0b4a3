/*
 * Shows a captured attendance photo with a watermark text, checks the device location against the
 * record's origin and allowed deviation, and hands the filled AttenceBean to the static
 * ActivityInnerService.CommitListener. Intent extras supply the photo and the record; location
 * callbacks write address, latlng, distance and distanceLeagle, and the camera callback writes
 * signdatetime and the photo fields. checkAttenceLeagle maps distanceLeagle to signstatus and the
 * error banner, and the submit button reads that banner to decide whether to ask for confirmation.
 * The location flag and the two photo flags gate the camera and submission; onResume registers
 * with AttenceLocationManager and starts a single location, and onPause unregisters.
 */
package com.ixrenix.quarora.form.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrenix.apaas.android.login.userlogin.data.UserConfig;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.engine.util.DateUtil;
import com.ixrenix.apaas.lbs.LbsOption;
import com.ixrenix.apaas.lbs.QuaroraLBSService;
import com.ixrenix.apaas.lbs.QuaroraLBSType;
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener;
import com.ixrenix.apaas.lbs.location.LocErrorDesc;
import com.ixrenix.apaas.lbs.location.LocationValue;
import com.ixrenix.apaas.photolib.QuaroraPhotoService;
import com.ixrenix.apaas.photolib.camera.OnCameraListener;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.servicese.flyeye.extension.ExceptionKt;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.truetime.TrueTimeService;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.utils.StringUtil;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.apaas.widget.service.HandlePhotoService;
import com.ixrenix.apaas.widget.util.TipsDialog;
import com.ixrenix.apaas.widget.view.photo.CheatShowOperation;
import com.ixrenix.apaas.widget.view.photo.PhotoQuality;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.ActivityInnerService;
import com.ixrenix.quarora.form.model.entity.AttenceEntity;
import com.ixrenix.quarora.form.view.AttenceLocationManager;
import com.ixrenix.quarora.util.ApaasUtils;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives location results two ways: as a registered AttenceLocationManager observer (continuous
 * and single callbacks), and through its own one-shot request in dolocation when the reset button
 * is tapped. All result paths classify the position with the same in-range rules.
 */
public class AttenceInnerActivity extends NavigationActivity implements View.OnClickListener, AttenceLocationManager.LocationObserver {

    private Button btnCommit;
    private CheatShowOperation cheatShowOperation;
    /**
     * Record being filled and finally passed to the commit listener. The location paths write
     * address, latlng, distanceDegree, distanceLeagle and signstatus into it, and the camera path
     * writes signdatetime, filePath, takephoto and isTrick.
     */
    private AttenceEntity.AttenceBean attenceBean;
    /**
     * Current photo. It starts as the intent extra and is replaced by each camera result. Its
     * blank localPath means "no photo", and that switches submission to the direct, unprocessed
     * commit.
     */
    private ImageUri mImageUri;
    /**
     * "0" selects the sign-in title and watermark label; any other value selects the sign-off
     * ones.
     */
    private String signType;
    private String signInTitle;
    private String signOffTitle;
    private ImageView picView;
    private ImageView btnView;
    private EditText remarkEt;
    private String title;
    private TextView tvError;
    private TextView tvMark;
    private Boolean checkWaterMark = false;
    /**
     * Starts true so that submission and the camera are not blocked before the first location
     * callback. Failures and the observer's onLocationStart set it false, and any successful
     * result sets it back to true.
     */
    private Boolean location = true;
    /**
     * Created once in onCreate and reused for every Glide preview load.
     */
    private AttenceBitmapTransformation bitmapTransformation;
    /**
     * Greyed out and disabled while a reset location runs, then re-enabled by the result, failure
     * or no-permission branch.
     */
    private TextView tv_reset_locate;
    private TextView attence_tv_tip;
    private TextView attence_tv_icon;
    
    /**
     * 图片处理状态标志，防止重复提交
     */
    private volatile boolean isPhotoProcessing = false;
    
    /**
     * 图片是否已准备完成的标志，防止提交未完成的图片
     */
    private volatile boolean isPhotoReady = true;
    
    // 定位异常标识
    private static final String FLAG_LOCATE_UN_NORMAL = "3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiry_attence_take_pickure);
        // Views and listeners are bound before the extras are read. The listeners only read
        // mImageUri and attenceBean when clicked, so the later assignment is enough.
        initView();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // mImageUri is dereferenced later in this method without a check, so the caller must pass
        // a photo object even when it has no local file yet.
        mImageUri = (ImageUri) bundle.getSerializable("imageUri");
        attenceBean = (AttenceEntity.AttenceBean) bundle.getSerializable("entity");
        signType = bundle.getString("signType");
        signInTitle = bundle.getString("signInTitle");
        signOffTitle = bundle.getString("signOffTitle");
        // getBoolean returns false when the extra is absent.
        checkWaterMark = bundle.getBoolean("checkWaterMark");

        Typeface typeface = Typeface.createFromAsset(ApplicationContext.context.getAssets(), "fonts/OpenSans-Regular.ttf");
        tvMark.setTypeface(typeface);      
        // 账户信息为空时提示并关闭页面
        if (UserInfo.Companion.getAccountInfo() == null) {
            Toast.makeText(AttenceInnerActivity.this, "账户信息不完整，请重新登陆应用", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
	
        // 有考勤信息时显示水印文字
        if (attenceBean!=null){
        	// The watermark is the user name, two spaces, the sign-in or sign-off label, two
        	// spaces, signdatetime (a single space if null), a newline, and then the address
        	// (empty if null). commitData, the camera callback and onLocationUpdated build the
        	// same string.
        	tvMark.setText(
	                UserInfo.Companion.getAccountInfo().getUserInfoName() + "  " + (signType.equals("0") ? "考勤签到" : "考勤签退") + "  " +
	                        (attenceBean.signdatetime != null ? attenceBean.signdatetime : " ") + "\n" +
	                        (attenceBean.address != null ? attenceBean.address : ""));
        }else{
        	tvMark.setText(" ");
        }
        // Sets the initial signstatus and banner from the distanceLeagle value the caller put into
        // the record, before any location result arrives.
        checkAttenceLeagle();
        
        // Title order: the non-empty custom sign-in or sign-off title comes first, then the
        // "title" extra, then the translated default resource.
        if ("0".equals(signType)) {
            if (TextUtils.isEmpty(signInTitle)) {
                navigationBar.setTitle(bundle.getString("title", com.ixrenix.apaas.utils.MultiLanguageKt.translate(getResources().getString(R.string.attence1))));
            } else {
                navigationBar.setTitle(signInTitle);
            }
        } else {
            if (TextUtils.isEmpty(signOffTitle)) {
                navigationBar.setTitle(bundle.getString("title", com.ixrenix.apaas.utils.MultiLanguageKt.translate(getResources().getString(R.string.attence2))));
            } else {
                navigationBar.setTitle(signOffTitle);
            }
        }
        bitmapTransformation = new AttenceBitmapTransformation();
        // Loads a preview only when a local file exists; otherwise picView keeps whatever the
        // layout shows.
        if (StringUtil.isNotBlank(mImageUri.localPath)) {
            picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(this.getApplicationContext()).load(mImageUri.localPath).apply(RequestOptions.bitmapTransform(bitmapTransformation)).into(picView);
        }
        // The incoming photo may already carry the isTrick marker, so the cheat tip is checked
        // here as well as after each new capture.
        cheatTakePhoto(mImageUri);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 注册观察者并开始单次定位
        AttenceLocationManager.getInstance().registerObserver(this);
        AttenceLocationManager.getInstance().startSingleLocation(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 取消注册观察者
        AttenceLocationManager.getInstance().unregisterObserver(this);
    }

    /**
     * Keeps signstatus and the error banner in step with distanceLeagle. Every path that changes
     * distanceLeagle calls it afterwards, because the submit button decides between the
     * confirmation dialog and a direct commit by checking tvError visibility.
     */
    private void checkAttenceLeagle() {
        //考勤非法
        if (!attenceBean.distanceLeagle) {
            tvError.setVisibility(View.VISIBLE);
            attenceBean.signstatus = FLAG_LOCATE_UN_NORMAL;//定位异常状态
            tvError.setText(com.ixrenix.apaas.utils.MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.attence_locate_un_normal)));
        } else {
            attenceBean.signstatus = "";
            tvError.setVisibility(View.GONE);
        }
    }

    /**
     * Binds views, applies translated labels and wires the listeners. The photo and reset buttons
     * go to onClick, the submit button to the gated handler below, and the preview to the photo
     * viewer.
     */
    private void initView() {
        picView = (ImageView) findViewById(R.id.attence_img_pic);
        btnView = (ImageView) findViewById(R.id.attence_img_take_pic);
        remarkEt = (EditText) findViewById(R.id.attence_tv_remarks);
        tvError = (TextView) findViewById(R.id.tv_error_msg);
        tvMark = (TextView) findViewById(R.id.tv_mark);
        btnCommit = (Button) findViewById(R.id.attence_btn_upload);
        btnCommit.setText(com.ixrenix.apaas.utils.MultiLanguageKt.translate(getResources().getString(R.string.constant_txt_upload)));
        remarkEt.setHint(com.ixrenix.apaas.utils.MultiLanguageKt.translate(getResources().getString(R.string.attence_plz_input)));
        TextView dd = (TextView) (findViewById(R.id.textView4));
        dd.setText(com.ixrenix.apaas.utils.MultiLanguageKt.translate(getResources().getString(R.string.attence_remark)));


        btnView.setOnClickListener(this);
        tv_reset_locate = findViewById(R.id.tv_reset_locate);
        tv_reset_locate.setOnClickListener(this);

        attence_tv_tip = findViewById(R.id.attence_tv_tip);
        attence_tv_icon = findViewById(R.id.attence_tv_icon);
        // Submission checks run in order: photo processing, photo readiness, location success, and
        // then the out-of-range confirmation. The first check that fails shows a toast and stops.
        btnCommit.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // 检查图片处理状态
                if (isPhotoProcessing) {
                    Toast.makeText(AttenceInnerActivity.this, "图片处理中，请稍候！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 检查图片是否已准备完成
                if (!isPhotoReady && StringUtil.isNotBlank(mImageUri.localPath)) {
                    Toast.makeText(AttenceInnerActivity.this, "图片处理失败，请重新拍照！", Toast.LENGTH_SHORT).show();
                    return;
                }

                //考勤必须定位成功才可以提交
                if (!location) {
                    Toast.makeText(AttenceInnerActivity.this, "请先完成定位！", Toast.LENGTH_LONG).show();
                    return;
                }
                // A visible banner means the last classification found the position out of range
                // without the "00" exemption, so the user must confirm before the record is
                // committed with the abnormal signstatus.
                if (tvError.getVisibility() == View.VISIBLE) {
                    AlertDialog biulder;
                    // When takephotoset is "2" and there is no photo, the dialog's only button
                    // just dismisses it. Out-of-range submission without a photo therefore cannot
                    // go ahead in that mode.
                    if (attenceBean.takephotoset.equals("2") && TextUtils.isEmpty(mImageUri.localPath)) {
                         biulder = new AlertDialog.Builder(AttenceInnerActivity.this).setIcon(R.drawable.alert_dialog_icon)
                                .setTitle(com.ixrenix.apaas.utils.MultiLanguageKt.translate(getResources().getString(R.string.base_sf_system_information)))
                                .setMessage(String.format(com.ixrenix.apaas.utils.MultiLanguageKt.translate(getResources().getString(R.string.attence_sign_commit_tib1)), String.valueOf(attenceBean.deviation)))
                                .setPositiveButton(com.ixrenix.apaas.utils.MultiLanguageKt.translate(getResources().getString(R.string.constant_txt_commit)), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create();
                    } else {
                        biulder = new AlertDialog.Builder(AttenceInnerActivity.this).setIcon(R.drawable.alert_dialog_icon)
                            .setTitle(com.ixrenix.apaas.utils.MultiLanguageKt.translate(getResources().getString(R.string.base_sf_system_information)))
                            .setMessage(String.format(com.ixrenix.apaas.utils.MultiLanguageKt.translate(getResources().getString(R.string.attence_sign_commit_tib)), String.valueOf(attenceBean.deviation)))
                            .setPositiveButton(com.ixrenix.apaas.utils.MultiLanguageKt.translate(getResources().getString(R.string.constant_txt_commit)), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The remark is captured only once the user confirms, so text
                                    // typed while the dialog is open is included.
                                    attenceBean.remark = remarkEt.getText().toString();
                                    // loadAttendanceTime returns the allowed age of the photo in
                                    // seconds, or -1 when the check is off; 0 also disables it.
                                    // The check runs only when there is a photo. For example, with
                                    // an allowance of 300, a compareSecond result of 360 between
                                    // now and the capture time exceeds it, so the tip shows and
                                    // nothing is committed.
                                    int loadAttendanceTime = loadAttendanceTime();
                                    if (loadAttendanceTime > 0 && !TextUtils.isEmpty(mImageUri.localPath)) {
                                        String date = DateUtil.paseStamp2Date(TrueTimeService.getTrueTime(), "yyyy-MM-dd HH:mm:ss");
                                        // signdatetime is compared with the same "yyyy-MM-dd
                                        // HH:mm:ss" pattern that the camera callback uses when it
                                        // writes it.
                                        long atuTime = DateUtil.compareSecond(date, attenceBean.signdatetime, "yyyy-MM-dd HH:mm:ss");
                                        if (atuTime > loadAttendanceTime) {
                                            TipsDialog.Companion.openTips(AttenceInnerActivity.this, "提示", "拍照记录已超时，请重新拍照！",  "确定", "",true, false, null);
                                            return;
                                        }
                                    }
                                    commitData();
                                }
                            }).setNegativeButton(com.ixrenix.apaas.utils.MultiLanguageKt.translate(getResources().getString(R.string.constant_txt_cancel)), new DialogInterface.OnClickListener() {

                                // Empty on purpose; the dialog closes on any button press, and the
                                // record stays uncommitted.
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).create();
                    }
                    // Only the buttons can close the dialog; a tap outside it does nothing.
                    biulder.setCanceledOnTouchOutside(false);
                    biulder.show();
                    // Button views exist only after show(), so recoloring has to come after it.
                    biulder.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.primary));
                    biulder.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.primary));
                } else {
                    // In range: this follows the same remark capture and photo-age check as the
                    // confirmed path, but without a dialog.
                    attenceBean.remark = remarkEt.getText().toString();

                    int loadAttendanceTime = loadAttendanceTime();
                    if (loadAttendanceTime > 0 && !TextUtils.isEmpty(mImageUri.localPath)) {
                        String date = DateUtil.paseStamp2Date(TrueTimeService.getTrueTime(), "yyyy-MM-dd HH:mm:ss");
                        long atuTime = DateUtil.compareSecond(date, attenceBean.signdatetime, "yyyy-MM-dd HH:mm:ss");
                        if (atuTime > loadAttendanceTime) {
                            TipsDialog.Companion.openTips(AttenceInnerActivity.this, "提示", "拍照记录已超时，请重新拍照！",  "确定", "",true, false, null);
                            return;
                        }
                    }
                    commitData();
                }
            }

        });
        // The viewer opens only when the photo has a fileName. Setting waterMarkComposite to
        // "attached" before showing it controls how the watermark is applied in the viewer.
        picView.setOnClickListener(v -> {
            if (StringUtil.isNotBlank(mImageUri.fileName)) {
                mImageUri.waterMark.waterMarkComposite = "attached";
                QuaroraPhotoService.show(this, mImageUri, true, null);
            }
        });
    }

    /**
     * Two exits. Without a photo, the record is stamped and handed to the listener immediately.
     * With a photo, HandlePhotoService first processes it with the watermark text, and the
     * listener is notified only from its success callback.
     */
    private void commitData() {
        // 检查图片处理状态
        if (isPhotoProcessing) {
            Toast.makeText(this, "图片处理中，请稍候！", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Built before signdatetime is overwritten below, so the watermark carries the capture
        // time rather than the submit time.
        String mark = UserInfo.Companion.getAccountInfo().getUserInfoName() + "  " + (signType.equals("0") ? "考勤签到" : "考勤签退") + "  "
                + (attenceBean.signdatetime != null ? attenceBean.signdatetime : " ") + "\n"
                + (attenceBean.address != null ? attenceBean.address : "");
        
        // With no photo, signdatetime receives the raw TrueTimeService value instead of a
        // formatted string.
        if (StringUtil.isBlank(mImageUri.localPath)) {
            attenceBean.signdatetime = TrueTimeService.getTrueTime();
            if (ActivityInnerService.CommitListener != null) {
                ActivityInnerService.CommitListener.onAttenceCommit(attenceBean);
                // The static listener is cleared after its first use so a second commit cannot
                // report the same record again.
                ActivityInnerService.CommitListener = null;
            }
            finish();
            return;
        }

        // 标记图片处理开始
        isPhotoProcessing = true;
        isPhotoReady = false;

        // The request asks for the watermark text, PhotoQuality.Compress_3 and the app's
        // auto-backup setting for pictures.
        HandlePhotoService.handlePhoto(mImageUri, this, mark, PhotoQuality.Compress_3, QuaroraPhotoService.autoBackupPic(),new HandlePhotoService.HandlePhotoInterface(){
            @Override
            public void onSuccess(ImageUri imageUri) {
                // 标记图片处理完成
                isPhotoProcessing = false;
                isPhotoReady = true;
                
                // The processed image's path and name replace the capture's values, so the
                // listener receives the processed file.
                attenceBean.filePath = imageUri.localPath;
                attenceBean.takephoto = imageUri.fileName;
                attenceBean.signdatetime = TrueTimeService.getTrueTime();
                if (ActivityInnerService.CommitListener != null) {
                    ActivityInnerService.CommitListener.onAttenceCommit(attenceBean);
                    ActivityInnerService.CommitListener = null;
                }
               finish();
            }

            @Override
            public void onFailed(Exception e) {
                // 标记图片处理失败
                isPhotoProcessing = false;
                // Processing is cleared, so the camera is available again, but readiness stays
                // false, so the submit gate asks for a new photo.
                isPhotoReady = false;
                Toast.makeText(AttenceInnerActivity.this, "图片处理失败，请重新拍照！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the JSON string under "attendanceTime" from the user config. For example,
     * {"Onoff":"1","Deviation":300} gives 300, while an Onoff of "0", an empty string or a parse
     * error gives -1. A missing Deviation with Onoff "1" gives 0, and callers treat that as
     * disabled.
     */
    private int loadAttendanceTime(){
        int time = -1;
        try {
            String string =  UserConfig.load.loadUserConfig(null).stringForKey("attendanceTime");
            if (!TextUtils.isEmpty(string)){
                JSONObject object = new JSONObject(string);
                String onoff = object.optString("Onoff");
                boolean check = "1".equals(onoff);
                if (check){
                   time = object.optInt("Deviation");
                }
            }
        } catch (Exception e) {
            // Any failure to load or parse the setting is logged, and the photo-age check stays
            // off.
            ExceptionKt.printStackTraceAndLog(e);
        }
        return time;
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A camera tap is refused while a photo is being processed; takePicture repeats this check
        // and also requires location.
        if (id == R.id.attence_img_take_pic) {
            // 检查图片处理状态
            if (isPhotoProcessing) {
                Toast.makeText(this, "图片处理中，请稍候！", Toast.LENGTH_SHORT).show();
                return;
            }
            takePicture();
        } else if (id == R.id.tv_reset_locate) {
            // The reset button is greyed out and disabled at once, so repeated taps cannot start
            // overlapping location requests.
            tv_reset_locate.setTextColor(getResources().getColor(com.ixrenix.apaas.vm.R.color.col_message_time_text));
            tv_reset_locate.setEnabled(false);
            boolean has = hasPermission();
            // Without permission or system location, no request is made. location goes false so
            // submission is blocked by the location check rather than by the banner, which is why
            // distanceLeagle is reset to true and the banner is hidden.
            if(!has){
                location = false;
                attenceBean.distanceLeagle = true;
                checkAttenceLeagle();
                Typeface typeface1 = IconDataManager.INSTANCE.getIconTypeFace("error-f", AttenceInnerActivity.this);
                String unicode1 = IconDataManager.INSTANCE.getIconUnicode("error-f");
                if (typeface1 != null && unicode1!= null){
                    attence_tv_icon.setTextColor(ColorUtil.parseColor("red"));
                    attence_tv_icon.setText(unicode1);
                    attence_tv_icon.setTypeface(typeface1);
                    attence_tv_icon.setGravity(Gravity.LEFT);
                }
                highlightText(attence_tv_tip,"定位服务未开启，请检查设置!", "定位服务未开启，请检查设置!", R.color.red);
                attenceBean.address = "";
                attenceBean.latlng = "";
                tv_reset_locate.setTextColor(getResources().getColor(com.ixrenix.apaas.vm.R.color.col_message_time_text));
                tv_reset_locate.setEnabled(true);
            }else{
                // The re-enable happens inside the dolocation callbacks, not here.
                dolocation();
            }
        }
    }

    /**
     * 调用系统相机 拍照
     */
    private void takePicture() {
        // 检查图片处理状态
        if (isPhotoProcessing) {
            Toast.makeText(this, "图片处理中，请稍候！", Toast.LENGTH_SHORT).show();
            return;
        }
        
        boolean has = hasPermission();
        // A photo needs both location permission and a successful location. Otherwise the
        // no-location state is shown and the captured address and latlng are cleared.
        if (!has || !location) {//没有定位成权限 不允许拍照
            checkAttenceLeagle();
            Typeface typeface1 = IconDataManager.INSTANCE.getIconTypeFace("error-f", AttenceInnerActivity.this);
            String unicode1 = IconDataManager.INSTANCE.getIconUnicode("error-f");
            if (typeface1 != null && unicode1!= null){
                attence_tv_icon.setTextColor(ColorUtil.parseColor("red"));
                attence_tv_icon.setText(unicode1);
                attence_tv_icon.setTypeface(typeface1);
                attence_tv_icon.setGravity(Gravity.LEFT);
            }
            highlightText(attence_tv_tip,"定位服务未开启，请检查设置!", "定位服务未开启，请检查设置!", R.color.red);
            attenceBean.address = "";
            attenceBean.latlng = "";
            Toast.makeText(AttenceInnerActivity.this, "请定位完成，再进行拍照！", Toast.LENGTH_SHORT).show();
            return;
        }
        // A random UUID name keeps each capture from overwriting earlier files in
        // PathConstant.IMAGEPATH.
        String photoName = UUID.randomUUID().toString() + ".png";
        QuaroraPhotoService.camera(AttenceInnerActivity.this, photoName, PathConstant.IMAGEPATH, new OnCameraListener() {
            @Override
            public void onCamera(ImageUri imageUri) {
                cheatTakePhoto(imageUri);
                // The capture time is stored formatted. It is the value the submit handler later
                // measures the photo age against, and the value the watermark shows.
                String date = DateUtil.paseStamp2Date(TrueTimeService.getTrueTime(), "yyyy-MM-dd HH:mm:ss");
                attenceBean.signdatetime = date;
                attenceBean.address = attenceBean.address;
                attenceBean.filePath = imageUri.localPath;
                attenceBean.takephoto = imageUri.fileName;
                // isTrick travels with the record so the receiver of the commit also sees the
                // cheat marker.
                attenceBean.isTrick = imageUri.isTrick;
                mImageUri = imageUri;
                // 标记图片准备完成
                isPhotoReady = true;
                picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(AttenceInnerActivity.this.getApplicationContext()).load(imageUri.localPath).apply(RequestOptions.bitmapTransform(bitmapTransformation)).into(picView);
                String mark = UserInfo.Companion.getAccountInfo().getUserInfoName() + "  " + (signType.equals("0") ? "考勤签到" : "考勤签退") + "  "
                        + (attenceBean.signdatetime != null ? attenceBean.signdatetime : " ") + "\n"
                        + (attenceBean.address != null ? attenceBean.address : "");
                // The watermark description on the photo is refreshed together with the on-screen
                // mark, so the viewer and later processing use the same text.
                mImageUri.waterMark.waterMarkDes = mark;
                Typeface typeface = Typeface.createFromAsset(ApplicationContext.context.getAssets(), "fonts/OpenSans-Regular.ttf");
                tvMark.setTypeface(typeface);
                tvMark.setText(mark);
            }
        });
    }

    /**
     * 是否是作弊拍照,如果是,显示提示框
     *
     * @param mImageUri
     */
    public void cheatTakePhoto(ImageUri mImageUri) {
        // Only the exact value "1" counts as a cheat capture; a null or empty isTrick is ignored.
        // A new CheatShowOperation is created for each detection and shown with the current
        // navigation title.
        if (!TextUtils.isEmpty(mImageUri.isTrick) && mImageUri.isTrick.equals("1")) {
            cheatShowOperation = new CheatShowOperation(this);
            cheatShowOperation.showTipStyle(navigationBar.getTitle(), "", "photo");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared static listener on exit, whether or not a commit happened; the caller
        // has to set it again before opening another instance.
        ActivityInnerService.CommitListener = null;
    }

    /**
     * Derives the record's location fields from a result. If either origin coordinate is null or
     * not numeric, Double.valueOf throws, distanceDegree falls back to 0.0, and the position then
     * counts as in range for any numeric deviation.
     */
    private void transformGisInfo(LocationValue locationBDInfo) {

        double lat = locationBDInfo.getLatitude();
        double lon = locationBDInfo.getLongitude();

        try {
            double originLatitude = Double.valueOf(attenceBean.originLatitude);
            double originLongitude = Double.valueOf(attenceBean.originlongitude);
            attenceBean.distanceDegree = ApaasUtils.GetDistance(lat, lon, originLatitude, originLongitude);
        } catch (Exception e) {
            attenceBean.distanceDegree = 0.0;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // Coordinates are stored as strings. For example, lat 31.2 and lon 121.5 give "31.2"
            // and "121.5", alongside the address, in the latlng JSON.
            jsonObject.put("latitude", "" + lat);
            jsonObject.put("longitude", "" +lon);
            jsonObject.put("address", locationBDInfo.getAddress());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        attenceBean.address = locationBDInfo.getAddress();
        attenceBean.latlng = jsonObject.toString();
        // The provider's raw properties are kept with the record in addition to the derived
        // fields.
        attenceBean.locationRawInfo = locationBDInfo.getProperties();
    }

    /**
     * Colors the first occurrence of searchText inside fullText. For example, with fullText set to
     * the out-of-range label, a colon and the address, and searchText set to that label, the label
     * starts at index 0 and spans its seven characters. When the text is the bare address, the
     * label is usually not found and the plain text is shown.
     */
    public void highlightText(TextView textView, String fullText, String searchText, int color) {
        // 创建SpannableString
        SpannableString spannableString = new SpannableString(fullText);
        // 查找searchText在fullText中的位置
        int startIndex = fullText.indexOf(searchText);
        if (startIndex != -1) {
            int endIndex = startIndex + searchText.length();
            // 创建前景色span
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, color));
            // 设置span
            spannableString.setSpan(colorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 将SpannableString设置到TextView中
            textView.setText(spannableString);
        } else {
            // 如果未找到searchText，显示原始文本
            textView.setText(fullText);
        }
    }

    /**
     * 检查定位权限和系统定位是否开启，都满足返回true，否则返回false
     * @return
     */
    private boolean hasPermission() {
        // Both fine and coarse location must be granted; a denial of either one counts as no
        // permission.
        int perm1 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int perm2 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean gpsPermission = !(PackageManager.PERMISSION_DENIED == perm1 || PackageManager.PERMISSION_DENIED == perm2);

        // Even with permission granted, the system location setting has to be on as well.
        boolean locstatus = QuaroraLBSService.INSTANCE.checkSysLbsSetting(this);

        return gpsPermission && locstatus;
    }

    private void dolocation(){
        // A one-shot request with the mixed provider type and the attendance scene label. Its
        // callbacks repeat the classification that the observer callbacks use.
        LbsOption option = new LbsOption(QuaroraLBSType.AMAP_BD_MIX).setScene("考勤");
        QuaroraLBSService.INSTANCE.doLocation(this, option, new OnLocationResultListener() {
            @Override
            public void onLocationResult(LocationValue locationBDInfo) {
                if (locationBDInfo == null) return;
                // The result is also stored as the manager's last location, so the shared manager
                // sees positions obtained outside its own requests.
                AttenceLocationManager.getInstance().setLastLocation(locationBDInfo);

                location = true;
                transformGisInfo(locationBDInfo);
                attence_tv_icon.setVisibility(View.VISIBLE);
                // A position is out of range only when both origin coordinates are set, the
                // deviation is not the no-limit text, and the distance exceeds the parsed
                // deviation. For example, with a deviation of "500", a distance of 620 is out of
                // range and 300 is in range.
                if(StringUtil.isNotBlank(attenceBean.originLatitude) && StringUtil.isNotBlank(attenceBean.originlongitude)
                        && !attenceBean.deviation.equals("无限制") && attenceBean.distanceDegree > Double.valueOf(attenceBean.deviation)){
                    // addresstypeflags "00" exempts the record: it is still marked legal, with the
                    // location icon and the bare address as the tip.
                    if(attenceBean.addresstypeflags.equals("00") || TextUtils.isEmpty(attenceBean.originLatitude)){
                        Typeface locationIconTypeface = IconDataManager.INSTANCE.getIconTypeFace("location-f", attence_tv_icon.getContext());
                        String fontFaceUnicode = IconDataManager.INSTANCE.getIconUnicode("location-f");
                        if (locationIconTypeface != null && fontFaceUnicode != null){
                            // 设置自定义字体
                            attence_tv_icon.setText(fontFaceUnicode);
                            attence_tv_icon.setTypeface(locationIconTypeface);
                            attence_tv_icon.setTextColor(ColorUtil.parseColor("blue"));
                            attence_tv_icon.setTextSize(20);
                        }
                        String mText = attenceBean.address;
                        highlightText(attence_tv_tip,mText, "未进入考勤范围", R.color.attent_nomal);
                        attenceBean.distanceLeagle = true;
                    }else{
                        Typeface typeface1 = IconDataManager.INSTANCE.getIconTypeFace("error-f", attence_tv_icon.getContext());
                        String unicode1 = IconDataManager.INSTANCE.getIconUnicode("error-f");
                        if (typeface1 != null && unicode1!= null){
                            attence_tv_icon.setTextColor(ColorUtil.parseColor("red"));
                            attence_tv_icon.setText(unicode1);
                            attence_tv_icon.setTypeface(typeface1);
                            attence_tv_icon.setGravity(Gravity.LEFT);
                        }
                        String mText = "未进入考勤范围:"+attenceBean.address;
                        highlightText(attence_tv_tip,mText, "未进入考勤范围", R.color.red);
                        // Only this branch makes the record illegal; the checkAttenceLeagle call
                        // below then sets the abnormal signstatus and shows the banner.
                        attenceBean.distanceLeagle = false;
                    }
                }else{
                    Typeface locationIconTypeface = IconDataManager.INSTANCE.getIconTypeFace("chose", attence_tv_icon.getContext());
                    String fontFaceUnicode = IconDataManager.INSTANCE.getIconUnicode("chose");
                    if (locationIconTypeface != null && fontFaceUnicode != null){
                        // 设置自定义字体
                        attence_tv_icon.setTextColor(ColorUtil.parseColor("0x72BB67"));
                        attence_tv_icon.setText(fontFaceUnicode);
                        attence_tv_icon.setTypeface(locationIconTypeface);
                        attence_tv_icon.setGravity(Gravity.LEFT);
                    }

                    attenceBean.distanceLeagle = true;
                    attenceBean.signstatus = "";//清空定位异常标识
                    String mText = "已进入考勤范围:"+attenceBean.address;
                    highlightText(attence_tv_tip,mText, "已进入考勤范围", R.color.attent_nomal);
                    // With the "00" flag, the in-range label and check icon are replaced by the
                    // location icon and the bare address, matching the exempt out-of-range
                    // display.
                    if(attenceBean.addresstypeflags.equals("00") || TextUtils.isEmpty(attenceBean.originLatitude)){
                        Typeface unicode1 = IconDataManager.INSTANCE.getIconTypeFace("location-f", attence_tv_icon.getContext());
                        String text1 = IconDataManager.INSTANCE.getIconUnicode("location-f");
                        if (unicode1 != null && text1 != null){
                            attence_tv_icon.setText(text1);
                            attence_tv_icon.setTypeface(unicode1);
                            attence_tv_icon.setTextColor(ColorUtil.parseColor("blue"));
                            attence_tv_icon.setTextSize(20);
                        }
                        String text = attenceBean.address;
                        highlightText(attence_tv_tip,text, "已进入考勤范围", R.color.attent_nomal);
                    }
                }
                checkAttenceLeagle();
                tv_reset_locate.setTextColor(getResources().getColor(R.color.primary));
                tv_reset_locate.setEnabled(true);
            }

            @Override
            public void onLocationStart() {
                // Shows the amber loading state; unlike the observer's onLocationStart, this
                // leaves the location flag unchanged.
                Typeface typeface1 = IconDataManager.INSTANCE.getIconTypeFace("error-f", attence_tv_icon.getContext());
                String unicode1 = IconDataManager.INSTANCE.getIconUnicode("error-f");
                if (typeface1 != null && unicode1!= null){
                    attence_tv_icon.setTextColor(ColorUtil.parseColor("#D5A327"));
                    attence_tv_icon.setText(unicode1);
                    attence_tv_icon.setTypeface(typeface1);
                    attence_tv_icon.setGravity(Gravity.LEFT);
                }
                attence_tv_tip.setText("正在获取位置信息....");
                highlightText(attence_tv_tip,"正在获取位置信息....", "正在获取位置信息....", R.color.attent_locfail);
            }

            @Override
            public void onLbsFailedWithDetail(LocErrorDesc locErrorDesc, String s) {
                // handle error
                location = false;
                attenceBean.distanceLeagle = true;
                checkAttenceLeagle();
                attence_tv_icon.setVisibility(View.VISIBLE);
                attenceBean.address = "";
                attenceBean.latlng = "";
                highlightText(attence_tv_tip,s, s, R.color.red);
                attenceBean.address = "";
                attenceBean.latlng = "";
                tv_reset_locate.setTextColor(getResources().getColor(com.ixrenix.apaas.vm.R.color.col_message_time_text));
                tv_reset_locate.setEnabled(true);
            }
        });
    }

    // AttenceLocationManager.LocationObserver 接口实现
    @Override
    public void onLocationUpdated(LocationValue locationBDInfo) {
        attence_tv_icon.setVisibility(View.VISIBLE);
        boolean has = hasPermission();
        if (!has) {
            location = false;
            attenceBean.distanceLeagle = true;
            checkAttenceLeagle();
            Typeface typeface1 = IconDataManager.INSTANCE.getIconTypeFace("error-f", attence_tv_icon.getContext());
            String unicode1 = IconDataManager.INSTANCE.getIconUnicode("error-f");
            if (typeface1 != null && unicode1!= null){
                attence_tv_icon.setTextColor(ColorUtil.parseColor("red"));
                attence_tv_icon.setText(unicode1);
                attence_tv_icon.setTypeface(typeface1);
                attence_tv_icon.setGravity(Gravity.LEFT);
            }
            highlightText(attence_tv_tip,"定位服务未开启，请检查设置!", "定位服务未开启，请检查设置!", R.color.red);
            attenceBean.address = "";
            attenceBean.latlng = "";
            return;
        }
        
        // A missing result leaves the previous state as it was, and the reset button is not
        // re-enabled here.
        if (locationBDInfo == null) return;
        
        AttenceLocationManager.getInstance().setLastLocation(locationBDInfo);
        
        location = true;
        transformGisInfo(locationBDInfo);
        
        if(StringUtil.isNotBlank(attenceBean.originLatitude) && StringUtil.isNotBlank(attenceBean.originlongitude)
                && !attenceBean.deviation.equals("无限制") && attenceBean.distanceDegree > Double.valueOf(attenceBean.deviation)){
            if(attenceBean.addresstypeflags.equals("00") || TextUtils.isEmpty(attenceBean.originLatitude)){
                Typeface typeface = IconDataManager.INSTANCE.getIconTypeFace("location-f", attence_tv_icon.getContext());
                String unicodeChar = IconDataManager.INSTANCE.getIconUnicode("location-f");
                if (typeface != null && unicodeChar != null){
                    // 设置自定义字体
                    attence_tv_icon.setText(unicodeChar);
                    attence_tv_icon.setTypeface(typeface);
                    attence_tv_icon.setTextColor(ColorUtil.parseColor("blue"));
                    attence_tv_icon.setTextSize(20);
                }
                String mText = attenceBean.address;
                highlightText(attence_tv_tip,mText, "未进入考勤范围", R.color.attent_nomal);
                attenceBean.distanceLeagle = true;
            }else{
                Typeface typeface1 = IconDataManager.INSTANCE.getIconTypeFace("error-f", attence_tv_icon.getContext());
                String unicode1 = IconDataManager.INSTANCE.getIconUnicode("error-f");
                if (typeface1 != null && unicode1!= null){
                    attence_tv_icon.setTextColor(ColorUtil.parseColor("red"));
                    attence_tv_icon.setText(unicode1);
                    attence_tv_icon.setTypeface(typeface1);
                    attence_tv_icon.setGravity(Gravity.LEFT);
                }
                String mText = "未进入考勤范围:" + attenceBean.address;
                highlightText(attence_tv_tip,mText, "未进入考勤范围", R.color.red);
                attenceBean.distanceLeagle = false;
            }
        }else{
            Typeface typeface = IconDataManager.INSTANCE.getIconTypeFace("chose", attence_tv_icon.getContext());
            String unicodeChar = IconDataManager.INSTANCE.getIconUnicode("chose");
            if (typeface != null && unicodeChar != null){
                attence_tv_icon.setTextColor(ColorUtil.parseColor("#72BB67"));
                attence_tv_icon.setText(unicodeChar);
                attence_tv_icon.setTypeface(typeface);
                attence_tv_icon.setGravity(Gravity.LEFT);
            }
            
            attenceBean.distanceLeagle = true;
            attenceBean.signstatus = "";//清空定位异常标识
            String mText = "已进入考勤范围:" + attenceBean.address;
            highlightText(attence_tv_tip,mText, "已进入考勤范围", R.color.attent_nomal);
            
            if(attenceBean.addresstypeflags.equals("00") || TextUtils.isEmpty(attenceBean.originLatitude)){
                Typeface typeface2 = IconDataManager.INSTANCE.getIconTypeFace("location-f", attence_tv_icon.getContext());
                String unicode2 = IconDataManager.INSTANCE.getIconUnicode("location-f");
                if (typeface2 != null && unicode2 != null){
                    attence_tv_icon.setText(unicode2);
                    attence_tv_icon.setTypeface(typeface2);
                    attence_tv_icon.setTextColor(ColorUtil.parseColor("blue"));
                    attence_tv_icon.setTextSize(20);
                }
                String text = attenceBean.address;
                highlightText(attence_tv_tip,text, "已进入考勤范围", R.color.attent_nomal);
            }
        }
        checkAttenceLeagle();
        tv_reset_locate.setTextColor(getResources().getColor(R.color.primary));
        tv_reset_locate.setEnabled(true);
        
        Typeface typeface1 = Typeface.createFromAsset(ApplicationContext.context.getAssets(), "fonts/OpenSans-Regular.ttf");
        tvMark.setTypeface(typeface1);
        // Rebuilt from the new address so the on-screen mark and the photo's watermark description
        // match the latest position.
        String mark = UserInfo.Companion.getAccountInfo().getUserInfoName() + "  " + (signType.equals("0") ? "考勤签到" : "考勤签退") + "  "
                + (attenceBean.signdatetime != null ? attenceBean.signdatetime : " ") + "\n"
                + (attenceBean.address != null ? attenceBean.address : "");
        tvMark.setText(mark);
        mImageUri.waterMark.waterMarkDes = mark;
    }
    
    @Override
    public void onLocationFailed(LocErrorDesc locErrorDesc, String message) {
        // handle error
        location = false;
        attenceBean.distanceLeagle = true;
        checkAttenceLeagle();
        attence_tv_icon.setVisibility(View.VISIBLE);
        Typeface typeface1 = IconDataManager.INSTANCE.getIconTypeFace("error-f", attence_tv_icon.getContext());
        String unicode1 = IconDataManager.INSTANCE.getIconUnicode("error-f");
        if (typeface1 != null && unicode1!= null){
            attence_tv_icon.setTextColor(ColorUtil.parseColor("red"));
            attence_tv_icon.setText(unicode1);
            attence_tv_icon.setTypeface(typeface1);
            attence_tv_icon.setGravity(Gravity.LEFT);
        }
        attenceBean.address = "";
        attenceBean.latlng = "";
        highlightText(attence_tv_tip, message, message, R.color.red);
        tv_reset_locate.setTextColor(getResources().getColor(com.ixrenix.apaas.vm.R.color.col_message_time_text));
        tv_reset_locate.setEnabled(true);
    }
    
    @Override
    public void onLocationStart() {
        Typeface typeface1 = IconDataManager.INSTANCE.getIconTypeFace("error-f", attence_tv_icon.getContext());
        String unicode1 = IconDataManager.INSTANCE.getIconUnicode("error-f");
        if (typeface1 != null && unicode1!= null){
            attence_tv_icon.setTextColor(ColorUtil.parseColor("#D5A327"));
            attence_tv_icon.setText(unicode1);
            attence_tv_icon.setTypeface(typeface1);
            attence_tv_icon.setGravity(Gravity.LEFT);
        }
        // Unlike the one-shot start callbacks, the continuous start blocks submission and the
        // camera until a result arrives.
        location = false;
        attence_tv_tip.setText("正在获取位置信息....");
        highlightText(attence_tv_tip, "正在获取位置信息....", "正在获取位置信息....", R.color.attent_locfail);
    }
    
    @Override
    public void extraResult(Map<String, Object> extra) {
        // 可以根据需要处理额外的结果信息
    }
    
    @Override
    public void onSingleLocationUpdated(LocationValue locationBDInfo) {
        if (locationBDInfo == null) return;

        AttenceLocationManager.getInstance().setLastLocation(locationBDInfo);

        // 单次定位结果处理
        location = true;
        transformGisInfo(locationBDInfo);
        
        attence_tv_icon.setVisibility(View.VISIBLE);
        if(StringUtil.isNotBlank(attenceBean.originLatitude) && StringUtil.isNotBlank(attenceBean.originlongitude)
                && !attenceBean.deviation.equals("无限制") && attenceBean.distanceDegree > Double.valueOf(attenceBean.deviation)){
            if(attenceBean.addresstypeflags.equals("00") || TextUtils.isEmpty(attenceBean.originLatitude)){
                Typeface typeface = IconDataManager.INSTANCE.getIconTypeFace("location-f", attence_tv_icon.getContext());
                String unicodeChar = IconDataManager.INSTANCE.getIconUnicode("location-f");
                if (typeface != null && unicodeChar != null){
                    // 设置自定义字体
                    attence_tv_icon.setText(unicodeChar);
                    attence_tv_icon.setTypeface(typeface);
                    attence_tv_icon.setTextColor(ColorUtil.parseColor("blue"));
                    attence_tv_icon.setTextSize(20);
                }
                String mText = attenceBean.address;
                highlightText(attence_tv_tip, mText, "未进入考勤范围", R.color.attent_nomal);
                attenceBean.distanceLeagle = true;
            } else {
                Typeface typeface1 = IconDataManager.INSTANCE.getIconTypeFace("error-f", attence_tv_icon.getContext());
                String unicode1 = IconDataManager.INSTANCE.getIconUnicode("error-f");
                if (typeface1 != null && unicode1!= null){
                    attence_tv_icon.setTextColor(ColorUtil.parseColor("red"));
                    attence_tv_icon.setText(unicode1);
                    attence_tv_icon.setTypeface(typeface1);
                    attence_tv_icon.setGravity(Gravity.LEFT);
                }
                String mText = "未进入考勤范围:" + attenceBean.address;
                highlightText(attence_tv_tip, mText, "未进入考勤范围", R.color.red);
                attenceBean.distanceLeagle = false;
            }
        } else {
            Typeface typeface = IconDataManager.INSTANCE.getIconTypeFace("chose", attence_tv_icon.getContext());
            String unicodeChar = IconDataManager.INSTANCE.getIconUnicode("chose");
            if (typeface != null && unicodeChar != null){
                attence_tv_icon.setTextColor(ColorUtil.parseColor("0x72BB67"));
                attence_tv_icon.setText(unicodeChar);
                attence_tv_icon.setTypeface(typeface);
                attence_tv_icon.setGravity(Gravity.LEFT);
            }
            
            attenceBean.distanceLeagle = true;
            attenceBean.signstatus = "";//清空定位异常标识
            String mText = "已进入考勤范围:" + attenceBean.address;
            highlightText(attence_tv_tip, mText, "已进入考勤范围", R.color.attent_nomal);
            
            if(attenceBean.addresstypeflags.equals("00") || TextUtils.isEmpty(attenceBean.originLatitude)){
                Typeface typeface2 = IconDataManager.INSTANCE.getIconTypeFace("location-f", attence_tv_icon.getContext());
                String unicode2 = IconDataManager.INSTANCE.getIconUnicode("location-f");
                if (typeface2 != null && unicode2 != null){
                    attence_tv_icon.setText(unicode2);
                    attence_tv_icon.setTypeface(typeface2);
                    attence_tv_icon.setTextColor(ColorUtil.parseColor("blue"));
                    attence_tv_icon.setTextSize(20);
                }
                String text = attenceBean.address;
                highlightText(attence_tv_tip, text, "已进入考勤范围", R.color.attent_nomal);
            }
        }

        checkAttenceLeagle();
        tv_reset_locate.setTextColor(getResources().getColor(R.color.primary));
        tv_reset_locate.setEnabled(true);
    }

    /**
     * A single-location failure is handled the same way as a continuous-location failure.
     */
    @Override
    public void onSingleLocationFailed(LocErrorDesc locErrorDesc, String message) {
        onLocationFailed(locErrorDesc, message);
    }

    @Override
    public void onSingleLocationStart() {
        // 单次定位开始回调
        Typeface typeface1 = IconDataManager.INSTANCE.getIconTypeFace("error-f", attence_tv_icon.getContext());
        String unicode1 = IconDataManager.INSTANCE.getIconUnicode("error-f");
        if (typeface1 != null && unicode1!= null){
            attence_tv_icon.setTextColor(ColorUtil.parseColor("#D5A327"));
            attence_tv_icon.setText(unicode1);
            attence_tv_icon.setTypeface(typeface1);
            attence_tv_icon.setGravity(Gravity.LEFT);
        }

        attence_tv_tip.setText("正在获取位置信息....");
        highlightText(attence_tv_tip, "正在获取位置信息....", "正在获取位置信息....", R.color.attent_locfail);
    }
}
