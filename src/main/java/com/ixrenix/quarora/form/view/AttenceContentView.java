/*
 * Runs one attendance sign-in and sign-out screen. Schedule fields of a preloaded AttenceEntity
 * are copied into an AttenceBean, which then collects the chosen address group, current position,
 * distance check, sign time and photo before linkToCameraShowPage hands it to an inner activity.
 * Location fixes arrive through AttenceLocationManager observer callbacks or a manual relocate.
 * They pass through handleLocateData and transformGisInfo and end in updateLocationStatus, whose
 * isLocating flag gates signing. The host constructs the view, calls startDetect, passes records
 * to refresh, pairs resume with pause and calls release. Most methods read and write entity,
 * attenceBean and the stop flags.
 */
package com.ixrenix.quarora.form.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ixrenix.Constant;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.FormViewData;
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
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.truetime.ServiceTimeDelegate;
import com.ixrenix.apaas.servicese.truetime.TrueTimeService;
import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.utils.StringUtil;
import com.ixrenix.apaas.widget.TipDialog;
import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog;
import com.ixrenix.apaas.widget.util.ImageUtils;
import com.ixrenix.apaas.widget.view.photo.CheatShowOperation;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.ActivityInnerService;
import com.ixrenix.quarora.form.activity.AttenceInnerActivity;
import com.ixrenix.quarora.form.model.entity.AddressGrounp;
import com.ixrenix.quarora.form.model.entity.AttenceEntity;
import com.ixrenix.quarora.util.ApaasUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the sign, relocate and address-group buttons. It is also a
 * location observer, so fixes pushed by AttenceLocationManager update the status row while the
 * view is registered.
 */
public class AttenceContentView extends LinearLayout implements View.OnClickListener, AttenceLocationManager.LocationObserver {

    private static final String TAG = "AttenceContentView";

    private Context context;
    private ActivityInnerService.AttenceCommitListener commitListener;
    private AttencePeriodListView recordList; // 签到列表
    private TextView tvAddress; // 地点显示
    private TextView tvDegree; // 距离
    private TextView tvSignUp; // 签到类型
    private TextView tvTimeUp; // 签到时间
    private TextView tvSignOut; // 签退类型
    private TextView tvTimeOut; // 签退时间
    private ImageView imgSignUp; // 签到图标
    private ImageView imgSignOut; // 签退图标
    private TextView reload; // 重新获取
    private TextView noSignView;

    /**
     * Set to true by refresh once a record list has been applied; nothing in this view reads it
     * back.
     */
    public boolean hasLoaded = false;

    ImageView imageView8;
    TextView imageView9;
    LinearLayout address_grounp_layout;
    LinearLayout getAddress_grounp_location_layout;
    TextView switch_icon;
    TextView switch_content;
    LinearLayout switch_btn;
    TextView switch_open;
    TextView switch_open_icon;
    TextView tv_reset_locate2;

    /**
     * Written by onClick just before takePicture, then copied into the bean's signtype and used to
     * pick the watermark label; it stays null until a sign button is pressed.
     */
    private String attenceType;// 考勤指示 0 签到 或 1签退
    private String signInTitle = "";
    private String signOffTitle = "";
    /**
     * When true, the camera callback rejects a photo if the sign time or a usable address for the
     * watermark is missing; it is also forwarded to the inner activity.
     */
    private Boolean checkWaterMark = false;

    private CallBack callBack;

    /**
     * Record being assembled for submission: schedule fields from the entity, the chosen address
     * group, the current position, distance, legality flag and photo details all accumulate here
     * before linkToCameraShowPage passes it on.
     */
    private AttenceEntity.AttenceBean attenceBean;

    /**
     * Also changed in place: transformGisInfo overwrites its target coordinates with those of a
     * chosen address group, and location callbacks store the current coordinates into it.
     */
    private AttenceEntity entity; // 预加载的数据

    /**
     * Minute timer that refreshes the two clock labels; null means not running, which is what
     * timerStart checks before creating one.
     */
    private Timer refreshTimer;

    /**
     * Set while the camera is open and while restDoLocation relocates after a photo; takePicture
     * refuses to start while either is true, so repeated taps cannot launch two attempts.
     */
    private volatile boolean isTakingPhoto = false;
    private volatile boolean isPhotoProcessing = false;

    /**
     * Provider mix used for every location request made from this view, including the cache lookup
     * after a failed single fix.
     */
    private QuaroraLBSType lbsType = QuaroraLBSType.AMAP_BD_MIX;

    /**
     * These two flags are set when signing is closed for the day, either because the date is not a
     * work day or because a single-sign segment already has that record; refreshView never
     * re-enables a button whose flag is set.
     */
    boolean stopSignUp = false;
    boolean stopSignOut = false;
    /**
     * Mirrors the status last shown by updateLocationStatus: true for the locating and error
     * states, false once a range or selection state is shown. takePicture refuses to sign while it
     * is true.
     */
    boolean isLocating = false;

    /**
     * Last fix as strings, cached by the observer callbacks and updateAttenceAddress so
     * refreshView can recompute distance against a newly chosen address group without waiting for
     * another fix.
     */
    private String curLatitude;
    private String curLongitude;
    private String curAddress;

    /**
     * Swaps in freshly loaded schedule data and copies the same schedule fields as the
     * constructor; addresstypeflags and attendancetype keep the values taken at construction. It
     * redraws nothing itself.
     */
    public void updateEntity(AttenceEntity newEntity) {
        this.entity = newEntity;
        attenceBean.workplanid = newEntity.getWorkplanid();
        attenceBean.recorddate = newEntity.getRecordDate();
        attenceBean.timesegmentid = newEntity.getTimeArrangeID();
        attenceBean.timearrangement = newEntity.getTimearrangement();
        attenceBean.deviation = newEntity.getDeviation();
        attenceBean.originLatitude = newEntity.getLatitude();
        attenceBean.originlongitude = newEntity.getLongitude();
        attenceBean.takephotoset = newEntity.getTakephotoset();
    }

    /**
     * Order matters: entity must be assigned before initView, which reads its work-day flags, and
     * the layout must be inflated before initView and initAction look up views. The bean is filled
     * from the entity last.
     */
    public AttenceContentView(Context context, AttenceEntity entity, ActivityInnerService.AttenceCommitListener commitListener) {
        super(context);
        this.entity = entity;
        this.context = context;
        this.commitListener = commitListener;

        // AttenceBean is a non-static inner class, so a new AttenceEntity is created only to serve
        // as its enclosing instance.
        this.attenceBean = new AttenceEntity().new AttenceBean();
        LayoutInflater.from(context).inflate(R.layout.fragment_attence, this, true);
        initView();

        initAction();
        attenceBean.workplanid = entity.getWorkplanid();
        attenceBean.recorddate = entity.getRecordDate();
        attenceBean.timesegmentid = entity.getTimeArrangeID();
        attenceBean.timearrangement = entity.getTimearrangement();
        attenceBean.deviation = entity.getDeviation();
        attenceBean.originLatitude = entity.getLatitude();
        attenceBean.originlongitude = entity.getLongitude();
        attenceBean.takephotoset = entity.getTakephotoset();

        attenceBean.addresstypeflags = entity.getAddresstypeflags();
        attenceBean.attendancetype = entity.getAttendancetype();
    }

    /**
     * Starts the minute clock and begins detection. The observer is registered before the single
     * location request starts, so the fix it produces reaches onSingleLocationUpdated or
     * onSingleLocationFailed.
     */
    public void startDetect() {

        timerStart();
        AttenceLocationManager.getInstance().registerObserver(this);
        AttenceLocationManager.getInstance().startSingleLocation(getContext()); // 初始化启动定位

    }

    private void initAttentceTime() {
        String trueTime = TrueTimeService.getTrueTime();
        long nowTime = new Date().getTime();
        if (!TextUtils.isEmpty(trueTime) && Math.abs(Long.parseLong(trueTime) / 1000 - nowTime / 1000) <= 5 * 60L ) {
            timerStart();
            return;
        }

        ProgressDialog progressDialog = new ProgressDialog((Activity) context,"检查时间中，请稍候");
        TrueTimeService.syncServiceTime(new ServiceTimeDelegate() {
            @Override
            public void currentServiceTime(long time, Exception exception) {
                progressDialog.closeProgress();
                if (time > TrueTimeService.getErrorServiceTime()) {
                    timerStart();
                } else {
                    TipDialog.Companion.showError((Activity)context, "时间出现偏差错误，请重新登录");
                }
            }
        });
    }

    /**
     * Creates at most one Timer per view; a second call while one exists does nothing. release
     * cancels it and resets the field, after which a later call can start a new one.
     */
    private void timerStart() {
        if (refreshTimer != null) {
            return;
        }
        refreshTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's own background thread, so the label updates are
                // posted to the main thread through Dispatcher.
                Dispatcher.Companion.main(() -> {
                    tvTimeUp.setText(DateUtil.getIxreNixTime("HH:mm"));
                    tvTimeOut.setText(DateUtil.getIxreNixTime("HH:mm"));
                    return null;
                });
            };
        };
        // First tick comes 60 s after start and then every 60 s. Ticks are not aligned to minute
        // boundaries, so a label can lag the real minute by up to a minute.
        refreshTimer.schedule(timerTask, 60000, 60000);
    }

    /**
     * Receives the address group the user picked plus the current fix. Setting the shared
     * isFinishLocation flag stops the observer callbacks from requesting loadAddress again, then
     * refreshView redraws against the group.
     */
    public void updateAttenceAddress(AddressGrounp addressGrounp , String latitude, String longitude, String address) {
        attenceBean.addressGrounp = addressGrounp;
        curLatitude = latitude;
        curLongitude = longitude;
        curAddress = address;

        AttenceLocationManager.isFinishLocation = true;

        refreshView();

    }

    public void refreshView()
    {
        // addresstypeflags decides the layout. "00" means no designated place, so only the plain
        // location row is shown. An empty string shows the group-location row. Any other value
        // requires an address group to be chosen.
        if (attenceBean.addresstypeflags.equals("00"))      //不需要指定地点
        {
            address_grounp_layout.setVisibility(View.GONE);
            getAddress_grounp_location_layout.setVisibility(View.GONE);
            findViewById(R.id.origin_locatin_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.imageView8).setVisibility(View.GONE);
            findViewById(R.id.imageView9).setVisibility(View.VISIBLE);
        }
        else if (attenceBean.addresstypeflags.equals("")) {
            address_grounp_layout.setVisibility(View.GONE);
            getAddress_grounp_location_layout.setVisibility(View.VISIBLE);
            findViewById(R.id.origin_locatin_layout).setVisibility(View.GONE);
            // Without a target latitude there is nothing to measure against, so the plain location
            // row is shown instead.
            if (TextUtils.isEmpty(entity.getLatitude()))
            {
                address_grounp_layout.setVisibility(View.GONE);
                getAddress_grounp_location_layout.setVisibility(View.GONE);
                findViewById(R.id.origin_locatin_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.imageView8).setVisibility(View.GONE);
                findViewById(R.id.imageView9).setVisibility(View.VISIBLE);
            }

            // Once both sign-in and sign-out are closed, the plain location row replaces the group
            // rows; the same override recurs in the branches below.
            if (stopSignUp && stopSignOut){
                address_grounp_layout.setVisibility(View.GONE);
                getAddress_grounp_location_layout.setVisibility(View.GONE);
                findViewById(R.id.origin_locatin_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.imageView8).setVisibility(View.GONE);
                findViewById(R.id.imageView9).setVisibility(View.VISIBLE);
            }
        }
        else
        {
            address_grounp_layout.setVisibility(View.VISIBLE);
            getAddress_grounp_location_layout.setVisibility(View.VISIBLE);
            findViewById(R.id.origin_locatin_layout).setVisibility(View.GONE);

            // No group chosen yet: both sign buttons are disabled and greyed. The status either
            // asks the user to select a place, or reports the location service as off when
            // permission or the system setting is missing.
            if (attenceBean.addressGrounp == null) {
                switch_open.setText("选择"); //没有选择地址组
                imgSignUp.setClickable(false);
                ImageUtils.setImageBecomeGray(imgSignUp);
                imgSignOut.setClickable(false);
                ImageUtils.setImageBecomeGray(imgSignOut);
                if (!hasPermission()) {
                    String locationName = TextUtils.isEmpty(attenceBean.address)?"":attenceBean.address;
                    updateLocationStatus(1, locationName, "");
                } else {
                    String locationName = TextUtils.isEmpty(attenceBean.address)?"":attenceBean.address;
                    updateLocationStatus(4, locationName, "");
                }

                if (stopSignUp && stopSignOut){
                    address_grounp_layout.setVisibility(View.GONE);
                    imgSignUp.setClickable(false);
                    ImageUtils.setImageBecomeGray(imgSignUp);
                    imgSignOut.setClickable(false);
                    ImageUtils.setImageBecomeGray(imgSignOut);
                    address_grounp_layout.setVisibility(View.GONE);
                    getAddress_grounp_location_layout.setVisibility(View.GONE);
                    findViewById(R.id.origin_locatin_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.imageView8).setVisibility(View.GONE);
                    findViewById(R.id.imageView9).setVisibility(View.VISIBLE);
                }
            } else {
                switch_open.setText("切换");//已有地址组

                // Buttons come back only for actions that refresh has not already closed.
                if (!stopSignUp){
                    imgSignUp.setClickable(true);
                    ImageUtils.restoreImageOriginal(imgSignUp);
                }

                if (!stopSignOut){
                    imgSignOut.setClickable(true);
                    ImageUtils.restoreImageOriginal(imgSignOut);
                }

                if (stopSignUp && stopSignOut){
                    address_grounp_layout.setVisibility(View.GONE);
                    imgSignUp.setClickable(false);
                    ImageUtils.setImageBecomeGray(imgSignUp);
                    imgSignOut.setClickable(false);
                    ImageUtils.setImageBecomeGray(imgSignOut);
                    address_grounp_layout.setVisibility(View.GONE);
                    getAddress_grounp_location_layout.setVisibility(View.GONE);
                    findViewById(R.id.origin_locatin_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.imageView9).setVisibility(View.VISIBLE);
                }

                // A group with an empty address is treated like no group: the selector asks for a
                // choice again and both buttons are disabled.
                if (!"".equals(attenceBean.addressGrounp.getAddress())) {
                    switch_content.setText(attenceBean.addressGrounp.getAddress());
                }else {
                    switch_open.setText("选择");//没有选择地址组
                    imgSignUp.setClickable(false);
                    ImageUtils.setImageBecomeGray(imgSignUp);
                    imgSignOut.setClickable(false);
                    ImageUtils.setImageBecomeGray(imgSignOut);
                    String locationName = TextUtils.isEmpty(attenceBean.address)?"":attenceBean.address;
                    updateLocationStatus(4, locationName, "");
                }

                // Reruns the distance check with the cached fix, because transformGisInfo now
                // measures against the group's coordinates. For example, with a group chosen, a
                // distance of 50 against a deviation of 200 turns the prompt of status 4 into
                // status 2.
                if (curLatitude != null && curLongitude != null)
                {
                    LocationValue value = new LocationValue(Double.valueOf(curLatitude), Double.valueOf(curLongitude), curAddress);
                    handleLocateData(value);
                }

            }

        }

        // Attendance type "2" hides the whole location area, the record line and the sign buttons;
        // it runs after the branches above, so it overrides whatever they showed.
        if (attenceBean.attendancetype.equals("2"))
        {
            address_grounp_layout.setVisibility(View.GONE);
            getAddress_grounp_location_layout.setVisibility(View.GONE);
            findViewById(R.id.origin_locatin_layout).setVisibility(View.GONE);
            findViewById(R.id.recordline).setVisibility(View.GONE);
            findViewById(R.id.btn_attence_layout).setVisibility(View.GONE);
        }

    }

    /**
     * 刷新界面数据
     */
    public void refresh(List<AttenceEntity.PeriodRecord> list) {
        hasLoaded = true;
        // The record list widget takes a FormViewData of lists, so the single list is wrapped as
        // its only element.
        List<List<AttenceEntity.PeriodRecord>> obj = new ArrayList<>();
        obj.add(list);
        // 没有签到记录
        if (list.size() == 0) {
            // A work day means weekendonoff or isworkdate equals "1"; otherwise the day is treated
            // as rest and both actions are closed.
            if (entity.getWeekendonoff().equals("1") || entity.getIsworkdate().equals("1")) {
                findViewById(R.id.tv_bg_no_work).setVisibility(View.GONE);
                // 未签到背景
                noSignView.setVisibility(VISIBLE);
                noSignView.setText(MultiLanguageKt.translate(getResources().getString(R.string.attence_no_sign)));
            }else {
                findViewById(R.id.tv_bg_no_work).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_bg_no_sign).setVisibility(View.GONE);
                ImageUtils.setImageBecomeGray(imgSignUp);
                ImageUtils.setImageBecomeGray(imgSignOut);
                // Closing both flags here keeps refreshView, called just below, from re-enabling
                // the buttons.
                stopSignUp = true;
                stopSignOut = true;
            }

            // 无签到记录
            recordList.setVisibility(GONE);
            // refreshView is still needed on the empty path so the address area matches the open
            // or closed state.
            refreshView();
            return;
        }

        // 如果当前为工作日并且已经签过到
        if (entity.getWeekendonoff().equals("1") || entity.getIsworkdate().equals("1")) {
            findViewById(R.id.tv_bg_no_work).setVisibility(View.GONE);
            // 未签到背景
            noSignView.setVisibility(GONE);
            recordList.setVisibility(VISIBLE);
            recordList.refresh(new FormViewData(obj));
        } else {
            findViewById(R.id.tv_bg_no_work).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_bg_no_sign).setVisibility(View.GONE);
            ImageUtils.setImageBecomeGray(imgSignUp);
            ImageUtils.setImageBecomeGray(imgSignOut);
            recordList.setVisibility(GONE);
            stopSignUp = true;
            stopSignOut = true;
        }

        // 更新签到签退图标
        tvSignUp.setText(MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.attence_sign_up)));
        tvSignOut.setText(MultiLanguageKt.translate(ApaasUtils.getResourcesString( R.string.attence_sign_out)));
        if (list.size() > 0) {
            for (AttenceEntity.PeriodRecord rcd : list) {
                // Because of the break, only the first 签到 record counts. For a single-sign segment
                // the button is closed for the day; otherwise it stays active and is relabelled as
                // a re-sign.
                if ("签到".equals(rcd.getSignType())) {
                    // 判断签到次数
                    if (judgeSignOneTime()) {
                        // 一个次数
                        imgSignUp.setClickable(false);
                        ImageUtils.setImageBecomeGray(imgSignUp);
                        tvSignUp.setText(MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.attendance_have_sign_up)));
                        stopSignUp = true;
                    } else {
                        // 如果多次
                        tvSignUp.setText(MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.attence_re_sign_up)));
                    }
                    break;
                }
            }

            // Same rule for the first 签退 record.
            for (AttenceEntity.PeriodRecord rcd : list) {
                if ("签退".equals(rcd.getSignType())) {
                    // 判断签退次数
                    if (judgeSignOneTime()) {
                        // 一个次数
                        imgSignOut.setClickable(false);
                        ImageUtils.setImageBecomeGray(imgSignOut);
                        tvSignOut.setText(MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.attendance_have_sign_out)));
                        stopSignOut = true;
                    } else {
                        tvSignOut.setText(MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.attence_re_sign_out)));
                    }
                    break;
                }
            }
        }
        // refreshView runs last so the address area and button states reflect the stop flags set
        // above.
        refreshView();
    }

    /**
     * 判断是否是一个次数
     */
    private boolean judgeSignOneTime() {
        // A segment counts as single-sign when the flag is the text true or 1; null or any other
        // value allows repeated signing.
        String signTime = entity.getTimesegmentidSignonetime();
        if (signTime == null) {
            return false;
        }
        if (signTime.equals("true") || signTime.equals("1")) { // 一个次数
            return true;
        } else {
            return false;
        }
    }

    /**
     * 初始化action
     */
    private void initAction() {
        // Each listener is this view; onClick branches on the view id.
        reload.setOnClickListener(this);
        imgSignUp.setOnClickListener(this);
        imgSignOut.setOnClickListener(this);

        switch_btn.setOnClickListener(this);
        tv_reset_locate2.setOnClickListener(this);
    }

    /**
     * 初始化View
     */
    private void initView() {
        recordList = findViewById(R.id.attence_record_list);
        tvAddress = findViewById(R.id.attence_tv_locate);
        tvDegree = findViewById(R.id.attence_tv_degree);
        reload = findViewById(R.id.tv_reset_locate);
        tvSignUp = findViewById(R.id.attence_tv_sign_up_type);
        tvTimeUp = findViewById(R.id.attence_tv_sign_up_time);
        tvSignOut = findViewById(R.id.attence_tv_sign_out_type);
        tvTimeOut = findViewById(R.id.attence_tv_sign_out_time);
        imgSignUp = findViewById(R.id.attence_img_sign_up);
        imgSignOut = findViewById(R.id.attence_img_sign_out);
        noSignView = findViewById(R.id.tv_bg_no_sign);

        imageView8 = findViewById(R.id.imageView8);
        imageView9 = findViewById(R.id.imageView9);

        address_grounp_layout = findViewById(R.id.address_grounp_layout);
        getAddress_grounp_location_layout = findViewById(R.id.address_grounp_location_layout);
        switch_icon = findViewById(R.id.switch_icon);
        switch_content = findViewById(R.id.switch_content);
        // The id lives in the com.ixrenix.apaas.vm resources, and onClick matches that same id.
        switch_btn = findViewById(com.ixrenix.apaas.vm.R.id.switch_btn);
        switch_open = findViewById(R.id.switch_open);
        switch_open_icon = findViewById(R.id.switch_open_icon);
        tv_reset_locate2 = findViewById(R.id.tv_reset_locate2);

        // Icon-font glyphs: both typeface and code point must resolve, otherwise these labels keep
        // their layout text.
        Typeface typeface = IconDataManager.INSTANCE.getIconTypeFace("location-f", context);
        String unicode = IconDataManager.INSTANCE.getIconUnicode("location-f");

        if (typeface != null && unicode != null) {
            switch_icon.setText(unicode);
            switch_icon.setTypeface(typeface);
            switch_icon.setTextColor(ColorUtil.parseColor("blue"));

            imageView9.setText(unicode);
            imageView9.setTypeface(typeface);
            imageView9.setTextColor(ColorUtil.parseColor("blue"));
        }

        Typeface switchTypeface = IconDataManager.INSTANCE.getIconTypeFace("chevron-right", context);
        String switchUnicode = IconDataManager.INSTANCE.getIconUnicode("chevron-right");

        if (switchTypeface != null && switchUnicode != null) {
            switch_open_icon.setText(switchUnicode);
            switch_open_icon.setTypeface(switchTypeface);
            switch_open_icon.setTextColor(ColorUtil.parseColor("blue"));
        }

        reload.setText(MultiLanguageKt.translate("重新定位"));

        // Clock labels are filled now because the refresh timer first fires a minute later.
        tvTimeUp.setText(DateUtil.getIxreNixTime("HH:mm"));
        tvTimeOut.setText(DateUtil.getIxreNixTime("HH:mm"));

        // 如果是休息日
        if (!entity.getIsworkdate().equals("1") && !entity.getWeekendonoff().equals("1")) {
            findViewById(R.id.tv_bg_no_work).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_bg_no_sign).setVisibility(View.GONE);
            findViewById(R.id.attence_record_list).setVisibility(View.GONE);
            ImageUtils.setImageBecomeGray(imgSignUp);
            ImageUtils.setImageBecomeGray(imgSignOut);
            imgSignUp.setClickable(false);
            imgSignOut.setClickable(false);
        }
    }

    /**
     * 统一处理定位数据
     */
    private void handleLocateData(LocationValue value) {
        // Without location permission, or with system location off, the position is cleared, so
        // takePicture refuses to sign until a new fix arrives.
        if (!hasPermission()) {
            tvAddress.setText(com.ixrenix.apaas.vm.R.string.lbs_service_unable);
            clearLocation();
            updateLocationStatus(1,  "", "");
            return;
        }

        // transformGisInfo fills address, latlng and distanceDegree on the bean; the branches
        // below only read them.
        transformGisInfo(value);
        if (StringUtil.isNotBlank(attenceBean.latlng)) {
            if (StringUtil.isNotBlank(attenceBean.address)) {

                tvAddress.setText(attenceBean.address);

                // 展示距离当前考勤可范围  无限制 考勤距离小于设置偏差直接显示无限制(数值为空的时候也说明无限制)  不无限制 需要计算相差的距离

                if (StringUtil.isNotBlank(entity.getLatitude()) && StringUtil.isNotBlank(entity.getLongitude())
                        && !entity.getDeviation().equals("无限制")) {
                    // Deviation is a number unless it is the text 无限制. For example, a distance of
                    // 350.5 against a deviation of 200 marks the fix illegal and shows status 3,
                    // while 150 shows status 2. A missing target point also counts as legal.
                    if (attenceBean.distanceDegree > Double.valueOf(entity.getDeviation())) {
                        attenceBean.distanceLeagle = false;
                        updateLocationStatus(3, attenceBean.address, "");
                    } else {
                        attenceBean.distanceLeagle = true;
                        updateLocationStatus(2, attenceBean.address, "");
                    }
                } else {
                    attenceBean.distanceLeagle = true;
                    updateLocationStatus(2, attenceBean.address, "");
                }

                // When a group is required but not chosen, status 4 overwrites the range status so
                // the user is prompted to choose a place first.
                if (attenceBean.addressGrounp == null && !attenceBean.addresstypeflags.equals("")
                        && !attenceBean.addresstypeflags.equals("00"))
                {
                    updateLocationStatus(4, attenceBean.address, "");
                }
            } else {
                // latlng is still set on this path, so takePicture can proceed. With
                // checkWaterMark on, the empty address makes the camera callback reject the photo.
                tvAddress.setText("定位成功，但获取中文地址失败");
                updateLocationStatus(5, "", "定位成功，但获取中文地址失败");
            }
        }
    }

    /**
     * 计算偏移量，json结构
     */
    private void transformGisInfo(LocationValue value) {
        // Distance is measured from the fix to the entity's target point. A chosen address group
        // with both coordinates first replaces that target in both the entity and the bean, so
        // later checks use the group's point.
        double latitude = value.getLatitude();
        double longitude = value.getLongitude();
        // 如果有坐标组 重新赋值
        try {
            if(attenceBean.addressGrounp != null && !TextUtils.isEmpty(attenceBean.addressGrounp.getLatitude()) && !TextUtils.isEmpty(attenceBean.addressGrounp.getLongitude())){
                entity.setLatitude(attenceBean.addressGrounp.getLatitude());
                entity.setLongitude(attenceBean.addressGrounp.getLongitude());
                attenceBean.originLatitude = attenceBean.addressGrounp.getLatitude();
                attenceBean.originlongitude = attenceBean.addressGrounp.getLongitude();
                Double.valueOf(entity.getLatitude());
                Double.valueOf(entity.getLongitude());
            }
            double destLatitude = Double.valueOf(entity.getLatitude());
            double destLongitude = Double.valueOf(entity.getLongitude());
            double distance = ApaasUtils.GetDistance(latitude, longitude, destLatitude, destLongitude);
            attenceBean.distanceDegree = distance;
        } catch (Exception e) {
            Log.d(TAG, "latitude or longitude cast to double error");
            attenceBean.distanceDegree = 0.0;
        }

        // latlng is a JSON object holding latitude and longitude as strings plus the address; a
        // non-blank latlng is what takePicture takes as a completed fix.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("latitude", latitude + "");
            jsonObject.put("longitude", longitude + "");
            jsonObject.put("address", value.getAddress());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.attenceBean.address = value.getAddress();
        this.attenceBean.latlng = jsonObject.toString();
        this.attenceBean.locationRawInfo = value.getProperties();
    }

    /**
     * 清空位置信息
     */
    private void clearLocation() {
        // Blanking latlng is what makes takePicture reject signing until a new fix arrives.
        this.attenceBean.address = "";
        this.attenceBean.latlng = "";
    }

    private boolean hasPermission() {
        // checkSelfPermission returns -1 (PERMISSION_DENIED) or 0. Both fine and coarse location
        // must be granted, and the system location switch must be on.
        int lbsPermission1 = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int lbsPermission2 = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean hasPermission = -1 != lbsPermission1 && -1 != lbsPermission2;
        boolean systemEnable = QuaroraLBSService.INSTANCE.checkSysLbsSetting(context);
        return hasPermission && systemEnable;
    }

    /**
     * 拍照
     */
    private void takePicture() {
        // Rejects taps while the camera is open or a post-photo relocation is running.
        if (isTakingPhoto || isPhotoProcessing) {
            ApaasUtils.showSnackMsg("正在处理，请稍候。", (Activity) context);
            return;
        }

        // Missing permission clears latlng, so the blank check just below stops the attempt with
        // the wait-for-location message.
        if (!hasPermission()) {
            tvAddress.setText(com.ixrenix.apaas.vm.R.string.lbs_service_unable);
            clearLocation();
        }

        // isLocating is also true after an error status 5, so signing stays blocked until a later
        // fix shows a range or selection status.
        if (StringUtil.isBlank(attenceBean.latlng) || isLocating ) {
            ApaasUtils.showSnackMsg("请定位完成，再进行操作。", (Activity) context);
            return;
        }

        // A random file name per attempt gives each photo its own file in the shared image folder.
        String fileName = UUID.randomUUID().toString() + ".png";
        String localPath = PathConstant.IMAGEPATH;
        // signtype takes the 0 or 1 set by onClick.
        this.attenceBean.signtype = this.attenceType;

        ImageUri imageUri = new ImageUri();

        // Rechecks the range with the current distance; this can only mark the fix illegal, never
        // legal again.
        if( StringUtil.isNotBlank(entity.getLatitude()) && StringUtil.isNotBlank(entity.getLongitude())
                && !entity.getDeviation().equals("无限制")) {
            if (attenceBean.distanceDegree > Double.valueOf(entity.getDeviation())) {

                attenceBean.distanceLeagle = false;
            }
        }

        // takephotoset 1 signs without a photo, 0 always opens the camera, and 2 opens it only
        // outside the range; any other value does nothing.
        switch (entity.getTakephotoset()) {
            case "1":// 无需拍照
                // Without a photo, the sign time is formatted from TrueTimeService and an empty
                // ImageUri is passed on.
                this.attenceBean.signdatetime = DateUtil.paseStamp2Date(TrueTimeService.getTrueTime(), "yyyy-MM-dd HH:mm:ss");
                linkToCameraShowPage(imageUri);
                break;
            case "0":
                // Set before opening the camera and cleared first in its callback, so the busy
                // guard covers the camera session until the callback runs.
                isTakingPhoto = true;
                QuaroraPhotoService.camera(getContext(), fileName, localPath, new OnCameraListener() {

                    private CheatShowOperation cheatShowOperation;

                    @Override
                    public void onCamera(ImageUri uri) {
                        isTakingPhoto = false;

                        // A photo flagged isTrick 1 shows a cheat tip but is still accepted and
                        // passed on with the flag.
                        if (!TextUtils.isEmpty(uri.isTrick) && uri.isTrick.equals("1")) {
                            cheatShowOperation = new CheatShowOperation((AppCompatActivity)getContext());
                            cheatShowOperation.showTipStyle(TextUtils.isEmpty(attenceType) ? "考勤管理" : attenceType.equals("0") ? "考勤签到" : "考勤签退" ,"", "photo");
                        }

                        String date = DateUtil.paseStamp2Date(TrueTimeService.getTrueTime(), "yyyy-MM-dd HH:mm:ss");
                        // With watermarking required, a missing sign time, or an address that is
                        // empty or equal to the address-failure text, aborts before the bean is
                        // touched, so the user must take the photo again.
                        if (checkWaterMark) {
                            boolean isWaterFail = TextUtils.isEmpty(date);
                            boolean isAddressWaterSuccess = !TextUtils.isEmpty(attenceBean.address) && !"定位成功，但获取中文地址失败".equals(attenceBean.address);
                            if (isWaterFail || !isAddressWaterSuccess) {
                                TipDialog.Companion.showToast("水印生成失败，请重新拍照！",context);
                                return;
                            }
                        }

                        attenceBean.signdatetime = date;
                        attenceBean.takephoto = uri.fileName;
                        attenceBean.filePath = uri.localPath;
                        attenceBean.isTrick = uri.isTrick;

                        // Watermark text: user name, four spaces, the sign label, three spaces,
                        // the sign time, then the address on its own line.
                        String waterMark = UserInfo.Companion.getAccountInfo().getUserInfoName() + "    "
                                + (attenceType.equals("0") ? "考勤签到" : "考勤签退") + "   "
                                + attenceBean.signdatetime + "\n"
                                + attenceBean.address;

                        uri.waterMark.waterMarkDes = waterMark;
                        linkToCameraShowPage(uri);
                    }
                });
                break;
            case "2":// 仅考勤范围外需要拍照
                // With no range configured, mode 2 needs no photo and goes straight to the inner
                // activity.
                if (entity.getDeviation().equals("无限制")) {//没有设置范围
                    linkToCameraShowPage(imageUri);
                } else {
                    // distanceLeagle was last set by handleLocateData or by the recheck above.
                    if (!attenceBean.distanceLeagle) {//考勤范围外
                        isTakingPhoto = true;
                        QuaroraPhotoService.camera(getContext(), fileName, localPath, new OnCameraListener() {

                            private CheatShowOperation cheatShowOperation;

                            @Override
                            public void onCamera(ImageUri uri) {
                                isTakingPhoto = false;

                                if (!TextUtils.isEmpty(uri.isTrick) && uri.isTrick.equals("1")) {
                                    cheatShowOperation = new CheatShowOperation((AppCompatActivity)getContext());
                                    cheatShowOperation.showTipStyle(TextUtils.isEmpty(attenceType) ? "考勤管理" : attenceType.equals("0") ? "考勤签到" : "考勤签退" ,"", "photo");
                                }

                                String date = DateUtil.paseStamp2Date(TrueTimeService.getTrueTime(), "yyyy-MM-dd HH:mm:ss");
                                if (checkWaterMark) {
                                    boolean isWaterFail = TextUtils.isEmpty(date);
                                    boolean isAddressWaterSuccess = !TextUtils.isEmpty(attenceBean.address) && !"定位成功，但获取中文地址失败".equals(attenceBean.address);
                                    if (isWaterFail || !isAddressWaterSuccess) {
                                        TipDialog.Companion.showToast("水印生成失败，请重新拍照！",context);
                                        return;
                                    }
                                }
                                attenceBean.signdatetime = date;
                                attenceBean.takephoto = uri.fileName;
                                attenceBean.filePath = uri.localPath;
                                // After an out-of-range photo, the position is fetched again so
                                // the watermark carries a fresh address.
                                LbsOption locationPoption = new LbsOption(lbsType).setScene("大眼睛考勤");
                                restDoLocation(uri, locationPoption);
                            }

                        });

                    } else {
                        linkToCameraShowPage(imageUri);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * isPhotoProcessing stays true until each callback path ends, which keeps takePicture from
     * starting another attempt in the meantime.
     */
    private void restDoLocation(ImageUri imageUri, LbsOption option) {
        isPhotoProcessing = true;
        QuaroraLBSService.INSTANCE.doLocation(getContext(), option, new OnLocationResultListener() {
            @Override
            public void onLocationResult(LocationValue locationValue) {
                // A fix without an address cannot produce a watermark, so the attempt ends and the
                // user must relocate.
                if (TextUtils.isEmpty(locationValue.getAddress())) {
                    isPhotoProcessing = false;
                    Toast.makeText((Activity) getContext(), "定位异常，请重新定位后再拍照。", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The successful fix is stored as the manager's last location, so a later failed
                // relocation can fall back to it.
                AttenceLocationManager.getInstance().setLastLocation(locationValue);
                attenceBean.address = locationValue.getAddress();
                String waterMark = UserInfo.Companion.getAccountInfo().getUserInfoName() + "    "
                        + (attenceType.equals("0") ? "考勤签到" : "考勤签退") + "   "
                        + attenceBean.signdatetime + "\n"
                        + attenceBean.address;

                imageUri.waterMark.waterMarkDes = waterMark;
                isPhotoProcessing = false;
                linkToCameraShowPage(imageUri);
            }

            @Override
            public void onLocationFailed(String msg) {
                isPhotoProcessing = false;
                Toast.makeText((Activity) getContext(), "定位异常，请重新定位后再拍照。", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLbsFailedWithDetail(LocErrorDesc locErrorDesc, String msg) {
                if (locErrorDesc == LocErrorDesc.PERMISSSION_DENIED) {
                    tvAddress.setText(msg);
                    clearLocation();
                    isPhotoProcessing = false;
                    Toast.makeText((Activity) getContext(), "定位异常，请重新定位后再拍照。", Toast.LENGTH_SHORT).show();
                } else {
                    // Other failures fall back to the manager's last known address; the attempt
                    // ends only when that address is empty too.
                    LocationValue lastLocation = AttenceLocationManager.getInstance().getLastLocation();
                    if (TextUtils.isEmpty(lastLocation.getAddress())) {
                        isPhotoProcessing = false;
                        Toast.makeText((Activity) getContext(), "定位异常，请重新定位后再拍照。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    attenceBean.address = lastLocation.getAddress();
                    String waterMark = UserInfo.Companion.getAccountInfo().getUserInfoName() + "    "
                            + (attenceType.equals("0") ? "考勤签到" : "考勤签退") + "   "
                            + attenceBean.signdatetime + "\n"
                            + attenceBean.address;
                    imageUri.waterMark.waterMarkDes = waterMark;
                    isPhotoProcessing = false;
                    linkToCameraShowPage(imageUri);
                }
            }
        });
    }

    /**
     * 跳转到界面
     */
    private void linkToCameraShowPage(ImageUri image) {
        // Hands the bean, photo, sign type, titles and watermark flag to the inner activity,
        // together with the commit listener.
        ActivityInnerService.startInnerActivity(getContext(), image, attenceBean, AttenceInnerActivity.class, commitListener, attenceType, signInTitle, signOffTitle, checkWaterMark);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sign-out is refused on rest days, and then again once the current time passes the
            // segment's latest sign-out time. Both times are built as yyyy-MM-dd HH:mm, for
            // example the record day plus 18:30; a positive compareSecond result is taken as now
            // being later.
            case R.id.attence_img_sign_out: {
                // 非工作日都不允许拍照
                if (!entity.getIsworkdate().equals("1") && !entity.getWeekendonoff().equals("1")) {
                    return;
                }
                attenceType = "1";
                if(StringUtil.isNotBlank(entity.getTimesegmentidSignoutlimittime())) {
                    String limitTime = entity.getTimesegmentidSignoutlimittime();
                    String recordTime = entity.getRecordDate();
                    String mTime = DateUtil.paseStamp2Date(recordTime, "yyyy-MM-dd");
                    String expiredTime = mTime + " " + limitTime;// 签退的最晚时间
                    String annalTime = DateUtil.getIxreNixTime("yyyy-MM-dd HH:mm");//当前时间
                    long compare = DateUtil.compareSecond(annalTime, expiredTime , "yyyy-MM-dd HH:mm");
                    if (compare > 0) {
                        String str = String.format(MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.attence_time_lately)),limitTime);
                        ApaasUtils.showSnackMsg(str, (Activity) context);
                        return;
                    }
                }

                takePicture();
                break;
            }
            // Sign-in mirrors sign-out but checks the earliest allowed time, and only when both
            // the limit and the record date exist. A negative comparison, for example 08:10
            // against a limit of 08:30, shows the too-early message.
            case R.id.attence_img_sign_up: {
                // 非工作日都不允许拍照
                if (!entity.getIsworkdate().equals("1") && !entity.getWeekendonoff().equals("1")) {
                    return;
                }
                attenceType = "0";
                if (StringUtil.isNotBlank(entity.getSignonlimittime()) && StringUtil.isNotBlank(entity.getRecordDate())) {
                    String limitTime = entity.getSignonlimittime();
                    String recordTime = entity.getRecordDate();
                    String mTime = DateUtil.paseStamp2Date(recordTime, "yyyy-MM-dd");
                    String expiredTime = mTime + " " + limitTime;// 允许签到的最早时间
                    String annalTime = DateUtil.getIxreNixTime("yyyy-MM-dd HH:mm");//当前时间
                    long compare = DateUtil.compareSecond(annalTime, expiredTime, "yyyy-MM-dd HH:mm");
                    if (compare < 0) {
                        String str = String.format(MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.attence_time_early)),limitTime);
                        ApaasUtils.showSnackMsg(str, (Activity) context);
                        return;
                    }
                }

                takePicture();
                break;
            }
            // Both relocate labels start the same manual location request.
            case R.id.tv_reset_locate:
            case R.id.tv_reset_locate2:
                locate();
                break;
            case com.ixrenix.apaas.vm.R.id.switch_btn: //切换地址组
                commitListener.linktoPage();
                break;
            default:
                break;
        }
    }

    /**
     * 重新处理定位
     */

    private void locate() {

        // The reload button is greyed and disabled while the request runs and re-enabled in both
        // result callbacks.
        reload.setTextColor(getContext().getResources().getColor(com.ixrenix.apaas.vm.R.color.col_message_time_text));
        reload.setEnabled(false);

        LbsOption lbsOption = new LbsOption(lbsType).setScene("考勤");
        QuaroraLBSService.INSTANCE.doLocation(getContext(), lbsOption, new com.ixrenix.apaas.lbs.listener.OnLocationResultListener() {

            @Override
            public void onLocationStart() {
                tvAddress.setText("正在获取位置信息......");
                updateLocationStatus(0, "", "");
            }

            @Override
            public void extraResult(Map<String, Object> params) {
                // Extra result data from the location service is forwarded unchanged to the
                // optional CallBack.
                if (callBack != null) {
                    callBack.onCallBack(params);
                }
            }

            @Override
            public void onLocationResult(LocationValue locationValue) {
                // handleLocateData runs before the now coordinates are stored, so the status and
                // distance update first; the current coordinates are also written back into the
                // entity.
                handleLocateData(locationValue);
                attenceBean.nowlongitude = locationValue.getLongitude() + "";
                attenceBean.nowLatitude = locationValue.getLatitude() + "";
                entity.setCurLatitude(locationValue.getLatitude() + "");
                entity.setCurLongitude(locationValue.getLongitude() + "");
                reload.setTextColor(getContext().getResources().getColor(R.color.primary));
                reload.setEnabled(true);
            }

            @Override
            public void onLbsFailedWithDetail(LocErrorDesc locErrorDesc, String msg) {
                if (locErrorDesc == LocErrorDesc.PERMISSSION_DENIED) {
                    tvAddress.setText(msg);
                    clearLocation();
                } else if (StringUtil.isBlank(attenceBean.address)) {
                    if (Constant.isOnline) {
                        tvAddress.setText(ApaasUtils.getResourcesString(R.string.attence_locate_error)+ msg);
                    } else {
                        tvAddress.setText("请确认手机是否联网");
                    }
                }
                // Status 5 sets isLocating and disables the reload button; the two lines after it
                // re-enable the button so the user can retry.
                updateLocationStatus(5, "", msg);
                reload.setTextColor(getContext().getResources().getColor(R.color.primary));
                reload.setEnabled(true);

            }
        });
    }

    public void resume() {
        Log.d(TAG, "attContentView resume");
        // Registers again after pause; while unregistered, the view receives no callbacks from the
        // manager.
        AttenceLocationManager.getInstance().registerObserver(this);
    }

    public void pause() {
        Log.d(TAG, "attContentView pause");

        AttenceLocationManager.getInstance().unregisterObserver(this);
    }

    /**
     * Cancels the clock timer and stops location callbacks; a later startDetect can create a new
     * timer.
     */
    public void release() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = null;

        AttenceLocationManager.getInstance().unregisterObserver(this);
    }

    public void setSignInTitle(String signInTitle) {
        this.signInTitle = signInTitle;
    }

    public void setSignOffTitle(String signOffTitle) {
        this.signOffTitle = signOffTitle;
    }

    public void setCheckWaterMark(Boolean checkWaterMark) {
        this.checkWaterMark = checkWaterMark;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onLocationUpdated(LocationValue value) {
        // Only a fix that arrives while no group is chosen and the manager is neither loading nor
        // finished asks the commit listener to load addresses. isLoadingLocation is set before the
        // call, so later fixes skip it. Both flags are static on AttenceLocationManager and are
        // shared by every observer.
        if (attenceBean.addressGrounp == null && !AttenceLocationManager.isLoadingLocation && AttenceLocationManager.isFinishLocation == false)
        {
            AttenceLocationManager.isLoadingLocation = true;
            attenceBean.nowlongitude = value.getLongitude() + "";
            attenceBean.nowLatitude = value.getLatitude() + "";
            entity.setCurLatitude(value.getLatitude() + "");
            entity.setCurLongitude(value.getLongitude() + "");
            commitListener.loadAddress(attenceBean.nowLatitude, attenceBean.nowlongitude, value.getAddress());
        }
        // Cached so refreshView can rerun the distance check after a group is chosen.
        curLongitude = value.getLongitude() + "";
        curLatitude = value.getLatitude() + "";
        curAddress = value.getAddress() + "";

        // Every fix updates the status and distance, whether or not loadAddress was requested.
        handleLocateData(value);
        attenceBean.nowlongitude = value.getLongitude() + "";
        attenceBean.nowLatitude = value.getLatitude() + "";
        entity.setCurLatitude(value.getLatitude() + "");
        entity.setCurLongitude(value.getLongitude() + "");
    }

    @Override
    public void onLocationFailed(LocErrorDesc locErrorDesc, String msg) {
        // Permission denial clears the position. Other errors keep any address already shown and
        // replace the label only when none exists, with the text chosen by Constant.isOnline.
        if (locErrorDesc == LocErrorDesc.PERMISSSION_DENIED) {
            tvAddress.setText(msg);
            clearLocation();
        } else if (StringUtil.isBlank(attenceBean.address)) {
            if (Constant.isOnline) {
                tvAddress.setText(ApaasUtils.getResourcesString(R.string.attence_locate_error) + msg);
            } else {
                tvAddress.setText("请确认手机是否联网");
            }
        }
        updateLocationStatus(5, "", msg);
    }

    @Override
    public void onSingleLocationStart() {
    }

    @Override
    public void onSingleLocationFailed(LocErrorDesc locErrorDesc, String msg) {
        // Permission denial clears the position and shows the service-off status, which leaves
        // isLocating unchanged.
        if (locErrorDesc == LocErrorDesc.PERMISSSION_DENIED) {
            tvAddress.setText(msg);
            clearLocation();
            updateLocationStatus(1,  "", "");
        } else {
            AttenceLocationManager.getInstance().getLastLocation();
            // On any other failure, the service's cached location supplies the distance and
            // address. Status 5 then replaces whatever status that produced, which keeps
            // isLocating true.
            LocationValue locationCache = QuaroraLBSService.INSTANCE.getLocationCache(getContext(), new LbsOption(lbsType));
            handleLocateData(locationCache);
            updateLocationStatus(5,  "", msg);
        }
    }

    @Override
    public void onSingleLocationUpdated(LocationValue value) {
        // Same one-time loadAddress gate as onLocationUpdated; unlike that method, it does not
        // rewrite the now coordinates after handleLocateData.
        if (attenceBean.addressGrounp == null && !AttenceLocationManager.isLoadingLocation && AttenceLocationManager.isFinishLocation == false)
        {
            AttenceLocationManager.isLoadingLocation = true;
            attenceBean.nowlongitude = value.getLongitude() + "";
            attenceBean.nowLatitude = value.getLatitude() + "";
            entity.setCurLatitude(value.getLatitude() + "");
            entity.setCurLongitude(value.getLongitude() + "");
            commitListener.loadAddress(attenceBean.nowLatitude, attenceBean.nowlongitude, value.getAddress());
        }
        curLongitude = value.getLongitude() + "";
        curLatitude = value.getLatitude() + "";
        curAddress = value.getAddress() + "";

        handleLocateData(value);
    }

    @Override
    public void onLocationStart() {
        // Shows the locating status, which sets isLocating and disables the reload button.
        updateLocationStatus(0, "", "");
    }

    @Override
    public void extraResult(Map<String, Object> params) {
        if (callBack != null) {
            callBack.onCallBack(params);
        }
    }

    /**
     * Receives the extra result map from location requests; set through setCallBack and may be
     * left null.
     */
    public interface CallBack {
        void onCallBack(Map<String, Object> params);
    }


    /**
     * Maps a status code to tip text, highlighted part, colour and icon: 0 locating, 1 service
     * off, 2 in range, 3 out of range, 4 choose a place, 5 error with msg as the text. Codes 0 and
     * 5 set isLocating, 2 to 4 clear it, and 1 or an unknown code leave it as it was.
     */
    private void updateLocationStatus(int status, String locationName, String msg) {
        TextView tvTip = findViewById(R.id.attence_tv_tip);
        TextView tvIcon = findViewById(R.id.attence_tv_icon);
        TextView btnReload = findViewById(R.id.tv_reset_locate);
        // Red with the error icon is the default that codes 1, 3, 4 and 5 keep.
        int colorRes = R.color.red;
        String text;
        String highlight; // 需要高亮的文字
        String iconUnicode = "error-f"; // 默认图标

        switch (status) {
            case 0: // 开始定位
                isLocating = true;
                text = "正在获取位置信息....";
                highlight = text;
                colorRes = R.color.attent_locfail;
                break;
            case 1: // 系统定位未开启
                text = "定位服务未开启，请检查设置!";
                highlight = text;
                break;
            case 2: // 进入考勤范围
                iconUnicode = "chose"; // 选择框图标
                colorRes = R.color.attent_nomal;
                isLocating = false;
                text = "已进入考勤范围:" + (locationName == null ? "" : locationName);
                highlight = "已进入考勤范围";
                break;
            case 3: // 未进入考勤范围
                text = "未进入考勤范围:" + (locationName == null ? "" : locationName);
                highlight = "未进入考勤范围";
                isLocating = false;
                break;
            case 4: // 未选择打卡位置
                text = "请选择打卡位置:" + (locationName == null ? "" : locationName);
                highlight = "请选择打卡位置";
                isLocating = false;
                break;
            case 5: // 定位错误
                text = msg;
                highlight = msg;
                isLocating = true;
                break;
            default:
                colorRes = R.color.black;
                text = "";
                highlight = "";
                break;
        }

        // For example, code 2 with address X gives 已进入考勤范围:X with its first seven characters
        // coloured.
        highlightText(tvTip, text, highlight, colorRes);
        //修改图标
        Typeface typeface = IconDataManager.INSTANCE.getIconTypeFace(iconUnicode, context);
        String icon = IconDataManager.INSTANCE.getIconUnicode(iconUnicode);
        if (typeface != null && icon != null) {
            tvIcon.setText(icon);
            tvIcon.setTypeface(typeface);
            tvIcon.setTextColor(ContextCompat.getColor(context, colorRes)) ;
        }

        // For range and selection codes, the address row shows only the place name with the
        // location icon. For the locating, service-off and error codes, it repeats the status text
        // and icon.
        if (status != 1 && status != 0 && status !=5){
            highlightText(tvAddress, locationName, "", colorRes);
            Typeface typeface1 = IconDataManager.INSTANCE.getIconTypeFace("location-f", context);
            String unicode1 = IconDataManager.INSTANCE.getIconUnicode("location-f");
            if (typeface != null && icon != null) {
                imageView9.setText(unicode1);
                imageView9.setTypeface(typeface1);
                imageView9.setTextColor(ColorUtil.parseColor("blue"));
            }
        }else {
            highlightText(tvAddress, text, highlight, colorRes);

            Typeface typeface1 = IconDataManager.INSTANCE.getIconTypeFace(iconUnicode, context);
            String unicode1 = IconDataManager.INSTANCE.getIconUnicode(iconUnicode);
            if (typeface != null && icon != null) {
                imageView9.setText(unicode1);
                imageView9.setTypeface(typeface1);
                imageView9.setTextColor(ContextCompat.getColor(context, colorRes)) ;
            }
        }

        // The reload button follows isLocating, so it is disabled for codes 0 and 5 and enabled
        // for 2 to 4.
        btnReload.setEnabled(!this.isLocating);
        btnReload.setTextColor(ContextCompat.getColor(context, this.isLocating ? com.ixrenix.apaas.vm.R.color.col_message_time_text : R.color.primary));
    }

    /**
     * Colours the first occurrence of target in base; for example, base 未进入考勤范围:X with that prefix
     * as target gives startIndex 0 and endIndex 7. An empty target matches at index 0 and yields
     * an empty span, so the text shows uncoloured. When the target is not found, plain text is
     * set.
     */
    public void highlightText(TextView textView, String base, String target, int color) {
        SpannableString spannableString = new SpannableString(base);
        int startIndex = base.indexOf(target);
        if (startIndex != -1) {
            int endIndex = startIndex + target.length();
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, color)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        } else {
            textView.setText(base);
        }
    }

}
