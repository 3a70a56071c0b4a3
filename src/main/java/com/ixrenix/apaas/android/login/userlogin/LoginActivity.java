/*
 * Drives the user login screen for the enterprise last chosen on this device, from loading that
 * enterprise's record to handing off to the splash screen after a successful login. onCreate loads
 * the saved enterprise and last-login records, and the first resume runs the forced-upgrade check,
 * optional enterprise login, view setup and then auto-login in that order. Login goes by account
 * and password, with an optional image captcha, or by phone and SMS code, and both paths are gated
 * on the user-agreement checkbox. Both end in operateloginResult, which either starts
 * SplashActivity and finishes or shows the error and clears the token. The enterprise record,
 * login mode, captcha id and agreement flag are shared state read throughout.
 */
package com.ixrenix.apaas.android.login.userlogin;

import static com.ixrenix.apaas.utils.MultiLanguageKt.translate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ixrenix.apaas.android.login.APaaSLoginModule;
import com.ixrenix.apaas.android.login.autoregister.AutoRegisterOperation;
import com.ixrenix.apaas.android.login.entlogin.EnterpriseLoginActivity;
import com.ixrenix.apaas.android.login.entlogin.skin.TempSkinController;
import com.ixrenix.apaas.android.login.extension.InitialModifyActivity;
import com.ixrenix.apaas.android.login.extension.ModifyPwdActivity;
import com.ixrenix.apaas.android.login.extension.RetrievePasswordActivity;
import com.ixrenix.apaas.android.login.extension.SplashActivity;
import com.ixrenix.apaas.android.login.ui.CaptchaLoadingView;
import com.ixrenix.apaas.android.login.userlogin.data.UserConfig;
import com.ixrenix.apaas.android.login.userlogin.useragreement.UserAgreementUtil;
import com.ixrenix.apaas.android.quarora_app_login.R;
import com.ixrenix.apaas.lbs.QuaroraLBSService;
import com.ixrenix.apaas.service.appupgrade.ninja.SlientUpgradeManager;
import com.ixrenix.apaas.servicese.BizResult;
import com.ixrenix.apaas.servicese.BizTResult;
import com.ixrenix.apaas.servicese.TokenStore;
import com.ixrenix.apaas.servicese.Tracing;
import com.ixrenix.apaas.servicese.biztask.BizTaskCancelException;
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlertKt;
import com.ixrenix.apaas.servicese.flyeye.FlyEye;
import com.ixrenix.apaas.servicese.flyeye.extension.ActivityKt;
import com.ixrenix.apaas.servicese.flyeye.probe.APaaSAccountProbe;
import com.ixrenix.apaas.servicese.flyeye.probe.IActivityProbe;
import com.ixrenix.apaas.servicese.flyeye.utils.IdGenerator;
import com.ixrenix.apaas.servicese.flyeye.utils.Wifi;
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation;
import com.ixrenix.apaas.servicese.loginmodule.LoginOperationConst;
import com.ixrenix.apaas.servicese.loginmodule.PasswordOperation;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginInfoHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.servicese.loginmodule.exception.UserInfoMissingException;
import com.ixrenix.apaas.servicese.multiplatconfig.data.EntCommConfig;
import com.ixrenix.apaas.servicese.openauth.OpenAuthHelper;
import com.ixrenix.apaas.servicese.webbrowser.InitKey;
import com.ixrenix.apaas.servicese.webbrowser.WebBrowserActivity;
import com.ixrenix.apaas.servicese.webbrowser.jsbridge.WebAuthLogin;
import com.ixrenix.apaas.utils.DeviceUtil;
import com.ixrenix.apaas.utils.GlobalObservable;
import com.ixrenix.apaas.utils.SPUtils;
import com.ixrenix.apaas.utils.StringUtil;
import com.ixrenix.apaas.utils.reachable.Reachable;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.TipDialog;
import com.ixrenix.apaas.widget.activity.NoNavigationActivity;
import com.ixrenix.apaas.widget.activity.WebActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends NoNavigationActivity implements IActivityProbe, OriginUserAgreementFragment.NoticeListener {
    public static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Runs the SMS-code resend countdown on the verify-code button. It holds only weak references,
     * so a destroyed activity stops the chain instead of being kept alive.
     */
    private static class LocalHandler extends Handler {
        WeakReference<Activity> context;
        WeakReference<Button> verifycodeBtn;

        LocalHandler(Activity context, Button button) {
            this.context = new WeakReference<>(context);
            this.verifycodeBtn = new WeakReference<>(button);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A cleared or finishing activity ends the countdown here, because no next message is
            // posted.
            if (context.get() == null) {
                return;
            }

            if (context.get().isFinishing() || context.get().isDestroyed()) {
                return;
            }

            // Each message carries the seconds left in arg1. A positive value shows the count,
            // locks the button and posts arg1 - 1 one second later; zero unlocks it and shows the
            // resend text. Starting from 60 gives 60, 59 … 1, then 0 about sixty seconds later.
            // The follow-up message keeps what at its default 0, so it re-enters this branch.
            if (msg.what == 0) {
                if (msg.arg1 > 0) {
                    verifycodeBtn.get().setClickable(false);
                    verifycodeBtn.get().setText(translate(context.get().getString(R.string.send_verifycode_sending_login)) + " " + msg.arg1 + "s");

                    Message nextMsg = Message.obtain();
                    nextMsg.arg1 = msg.arg1 - 1;
                    sendMessageDelayed(nextMsg, 1000);
                } else {
                    verifycodeBtn.get().setClickable(true);
                    verifycodeBtn.get().setText(translate(context.get().getString(R.string.send_verifycode_again_login)));
                }
            }
        }
    }

    private EditText mobileEdit;
    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText verifycodeEdit;
    private EditText captchaEdit;
    private ImageView captchaImg;
    private RelativeLayout layoutCaptcha;
    private Group normalLoginGroup;
    private Group mobileVerifyLayout;
    private CheckBox checkBox;
    private Button verifycodeBtn;
    private Button changeBtn;
    private Button loginBtn;
    private Button forgotPswBtn;
    private ImageButton backToEntLoginBtn;
    private TextView appRecord;
    private TextView tvVersion;
    private TextView tvAgreement;

    private ConstraintLayout layoutLogin;
    /**
     * Filled from the enterprise record's logo URL in initView when that URL is non-empty.
     */
    private ImageView customLogo; // 自定义的logo图片
    private ImageView customBg;
    private ConstraintLayout contentLayout;
    private View viewCover;
    private CaptchaLoadingView captchaLoadingView;

    /**
     * Both are recoloured by the skin code and open the help and more-settings dialogs.
     */
    TextView moreSetting, onlineService;
    private LoginOperation loginOperation;
    private LastLoginEntHistory lastLoginEntRecord;
    private LastLoginInfoHistory lastLoginInfoTable;

    private LocalHandler localHandler;

    /**
     * Set once in initView from checkCaptcha. When true, password login needs a captcha image, a
     * captcha id and typed captcha text.
     */
    private boolean isVerificationMode = false;
    /**
     * Id of the captcha image now on screen, sent with the password login. It is blanked whenever
     * the captcha is cleared or fails to load, and doLogin refuses to submit while it is empty in
     * captcha mode.
     */
    private String captchaId = "";

    // 默认是用账号名密码登录方式
    private int userLoginMode = LOGIN_BY_PSW;

    /**
     * Random id returned to the probe framework through getGroupId, fixed for the life of this
     * activity instance.
     */
    private String groupId = IdGenerator.INSTANCE.getRadomId();
    @Override
    public String getGroupId() {
        return groupId;
    }

    private static final int LOGIN_BY_PSW = 1;
    private static final int LOGIN_BY_SMS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Starts the page probe that onDestroy ends with endProbe.
        ActivityKt.beginProbe(this, "登录");
        // Only loads stored records. The views are not wired until the first onResumeLoadData, so
        // view fields stay null until then.
        initBaseInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityKt.endProbe(this);
    }

    @Override
    public void onResumeLoadData(boolean isFirst) {
        // Runs only on the first resume, so returning from password-change or browser screens does
        // not rebuild the page or retry auto-login.
        if (!isFirst) {
            return;
        }

        openProgress(getResources().getString(R.string.login_page_loading));
        // The rest of the setup runs only in the upgrade manager's callback, after the
        // forced-upgrade check finishes.
        SlientUpgradeManager.INSTANCE.autoForceUpgrade(this, () -> {
            closeProgress();
            initEntConfig();
            return null;
        });
    }

    private void initLoginViews() {
        // Location config is initialised before the views are built.
        QuaroraLBSService.INSTANCE.initConfig(this);

        initView();
        initOpenAuthView();

        // Must come after initView, which assigns verifycodeBtn. Built earlier, the handler would
        // hold a reference to null.
        localHandler = new LoginActivity.LocalHandler(this, verifycodeBtn);
    }

    private boolean initBaseInfo() {
        loginOperation = new LoginOperation(this, null);
        // Any forced logout is applied before the stored enterprise and last-login records are
        // read.
        LoginOperation.Companion.forceLogoutIfNeed();
        lastLoginEntRecord = UserInfoDB.getLastLoginEntInfo();
        // Tags monitoring with the enterprise name only. The other account fields of the probe are
        // left empty at this stage.
        if (lastLoginEntRecord != null) {
            FlyEye.INSTANCE.setAccountProbe(new APaaSAccountProbe(lastLoginEntRecord.entName, "", "","","","","", ""));
        }

        // A missing last-login record is not an error. It only means the form starts empty and
        // auto-login by password is skipped.
        try {
            lastLoginInfoTable = UserInfoDB.getLastLoginInfo();
        } catch (UserInfoMissingException e) {
            e.printStackTrace();
            lastLoginInfoTable = null;
        }

        // Without an enterprise record nothing on this screen can work, so the user is sent back
        // to the enterprise login screen, which finishes this one.
        if (lastLoginEntRecord == null) {
            Toast.makeText(this, getString(R.string.failed_get_ent_info), Toast.LENGTH_SHORT).show();
            backToEntLoginActivity();
            return false;
        }

        return true;
    }

    private void initView() {
        layoutLogin = findViewById(R.id.layout_login);
        // 登录界面加备案号
        appRecord = findViewById(R.id.tv_app_record);
        appRecord.setText(APaaSLoginModule.Companion.getSettings().getAppRecord());
        // The click action comes from module settings and may be null, in which case a tap does
        // nothing.
        appRecord.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (APaaSLoginModule.Companion.getSettings().getAppRecordClickAction() != null) {
                    APaaSLoginModule.Companion.getSettings().getAppRecordClickAction().invoke();
                }
            }
        });
        backToEntLoginBtn = findViewById(R.id.back_to_ent_login_btn);
        backToEntLoginBtn.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                backToEntLoginActivity();
            }
        });
        tvVersion = findViewById(R.id.tv_version);
        tvVersion.setText(translate(getString(R.string.app_name)) + " V" + DeviceUtil.Companion.getClientVersion()[0]);
        tvAgreement = findViewById(R.id.tv_protocol_view);
        checkBox = findViewById(R.id.tv_protocol_checkbox);
        normalLoginGroup = findViewById(R.id.normal_login_group);
        accountEdit = findViewById(R.id.login_tv_account);
        passwordEdit = findViewById(R.id.login_tv_pwd);
        forgotPswBtn = findViewById(R.id.forgot_password_btn);
        layoutCaptcha = findViewById(R.id.layout_captcha);
        captchaEdit = findViewById(R.id.login_captcha);
        captchaImg = findViewById(R.id.login_captcha_img);
        captchaLoadingView = findViewById(R.id.login_captcha_loading_view);
        viewCover = findViewById(R.id.view_cover);

        mobileVerifyLayout = findViewById(R.id.mobile_verify_group);
        mobileEdit = findViewById(R.id.login_tv_mobile);
        verifycodeEdit = findViewById(R.id.login_tv_code);
        verifycodeBtn = findViewById(R.id.login_verify_code);
        changeBtn = findViewById(R.id.login_change_button);
        customLogo = findViewById(R.id.custom_logo);
        customBg = findViewById(R.id.bg_login_img);
        contentLayout = findViewById(R.id.login_page_content);
        verifycodeBtn.setText(translate(getResources().getString(R.string.send_verifycode_login)));
        loginBtn = findViewById(R.id.login_btn);
        // The phone number is read at click time and handed to the popup callback, so the code
        // goes to the number typed before the user accepted the agreement.
        verifycodeBtn.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                final String mobile = mobileEdit.getText().toString().trim();

                if (checkBox.isChecked()){
                    getVerifyCode(mobile);
                }else{
                    UserAgreementUtil.INSTANCE.showPopupWindow(LoginActivity.this, contentLayout, new UserAgreementUtil.CallBack() {
                        @Override
                        public void onCallBack() {
                            checkBox.setChecked(true);
                            getVerifyCode(mobile);
                        }
                    });
                }
            }
        });

        changeBtn.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                changeLoginTypeBtn();
            }
        });
        loginBtn.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Each login tap repeats the forced-upgrade check and logs in only from its
                // callback. initAutoLogin's performClick goes through the same path.
                SlientUpgradeManager.INSTANCE.autoForceUpgrade(LoginActivity.this, () -> {
                    doLogin();
                    return null;
                });
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every change to the checkbox is saved as the stored agreement flag. This
                // includes the programmatic checks made after the popup is accepted and the
                // uncheck in onActivityResult.
                SPUtils.putBoolean(LoginActivity.this,"apaas_login_module","user_agreed",isChecked);

            }
        });

        setAgreement();

        TextWatcher textChangedListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };

        accountEdit.addTextChangedListener(textChangedListener);
        passwordEdit.addTextChangedListener(textChangedListener);
        mobileEdit.addTextChangedListener(textChangedListener);
        verifycodeEdit.addTextChangedListener(textChangedListener);

        accountEdit.setHint(translate(getString(R.string.inputAccHint)));
        passwordEdit.setHint(translate(getString(R.string.inputPwdHint)));
        mobileEdit.setHint(translate(getString(R.string.inputMobileHint)));
        verifycodeEdit.setHint(translate(getString(R.string.inputVerifyCodeHint)));
        loginBtn.setText(translate(getString(R.string.login_page_login)));

        captchaEdit.setHint(translate(getString(R.string.inputVerifyCodeHint)));
        // Tapping the captcha area fetches a new image and id, discarding what was typed.
        layoutCaptcha.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                getCaptcha();
            }
        });

        // Moves the caret to the end of any restored text and clears focus so that no field opens
        // the keyboard on entry.
        accountEdit.clearFocus();
        accountEdit.setSelection(accountEdit.getText().length());
        mobileEdit.setSelection(mobileEdit.getText().length());
        mobileEdit.clearFocus();
        passwordEdit.clearFocus();

        onlineService = findViewById(R.id.login_tv_onlineservice);
        onlineService.setText(translate("在线客服"));
        onlineService.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                showServiceSetting();
            }
        });

        moreSetting = findViewById(R.id.login_tv_more);
        moreSetting.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                showLoginMoreSetting();
            }
        }); // 跳转更多设置
        forgotPswBtn.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                gotoForgotPasswordActivity();
            }
        });

        // Restores the last login. The mode falls back to password when the enterprise no longer
        // allows SMS login, so a stored SMS mode cannot show a hidden form.
        if (lastLoginInfoTable != null) {
            userLoginMode = lastLoginInfoTable.getLoginType();
            if (!lastLoginEntRecord.supportsmslogin) {
                userLoginMode = LOGIN_BY_PSW;
            }
            // After a password reset, the stored password is blanked both in the field and in the
            // record, and the reset mark is cleared so this happens once.
            if (LoginOperationConst.Companion.isPwdReset()) {
                passwordEdit.setText("");
                UserInfoDB.changePassword("", lastLoginInfoTable);
                LoginOperationConst.Companion.markPwdReset(false);
            } else {
                passwordEdit.setText(lastLoginInfoTable.getPassword());
            }

            // The stored account goes into the account field for password mode, or into the phone
            // field for SMS mode.
            if (userLoginMode == LOGIN_BY_PSW) {
                accountEdit.setText(lastLoginInfoTable.getAccount());
            } else {
                mobileEdit.setText(lastLoginInfoTable.getAccount());
            }
        }

        // Must run before setCaptchaLayout and the mode switches, all of which read
        // isVerificationMode.
        isVerificationMode = checkCaptcha();

        // 判断是否支持短信验证登录
        if (lastLoginEntRecord.supportsmslogin) {
            changeBtn.setVisibility(View.VISIBLE);
            if (userLoginMode == LOGIN_BY_PSW) {
                changeBtn.setText(translate(getResources().getString(R.string.mobile_smscode_login)));
                normalLoginGroup.setVisibility(View.VISIBLE);
                mobileVerifyLayout.setVisibility(View.GONE);
                // Captcha layout applies only to the password form. In the SMS branch it is not
                // set up, and changeLoginTypeBtn sets it when the user switches.
                setCaptchaLayout();
            } else {
                changeBtn.setText(translate(getResources().getString(R.string.acc_pwd_login)));
                normalLoginGroup.setVisibility(View.GONE);
                mobileVerifyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            changeBtn.setVisibility(View.GONE);
            mobileVerifyLayout.setVisibility(View.GONE);
            normalLoginGroup.setVisibility(View.VISIBLE);
            setCaptchaLayout();
        }

        // Runs after the mode is settled, because the forgot-password button is shown only in
        // password mode.
        judgeForgotPswVisible();

        if (lastLoginEntRecord.logo != null && !lastLoginEntRecord.logo.isEmpty()) {
            Glide.with(this).load(lastLoginEntRecord.logo).into(customLogo);
        }
        if (lastLoginEntRecord.background != null && !lastLoginEntRecord.background.isEmpty()) {
            // The stored content mode picks the scale type: "0" stretches to fill, "1" fits
            // keeping proportions, "2" crops from the centre, and any other value or null
            // stretches.
            if (lastLoginEntRecord.bgImageViewContentMode != null) {
                switch (lastLoginEntRecord.bgImageViewContentMode) {
                    case "0":
                        //x.完全填充
                        customBg.setScaleType(ImageView.ScaleType.FIT_XY);
                        break;
                    case "1":
                        //y.保持比例填充
                        customBg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        break;
                    case "2":
                        //z.中心裁剪
                        customBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        break;
                    default:
                        customBg.setScaleType(ImageView.ScaleType.FIT_XY);
                        break;
                }
            } else {
                //x.完全填充
                customBg.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            // The bundled background image shows until the remote one loads.
            Glide.with(this).load(lastLoginEntRecord.background).placeholder(R.drawable.bg_login).into(customBg);
        }

        // The skin styling runs after the views and texts above are set, so its colours and
        // drawables override them. initConfig then adds the version-label touch handler.
        customLoginViews();
        // 初始化监听器
        initConfig();
    }

    // 拼接字符串处理用户协议
    private void setAgreement() {
        // Without LinkMovementMethod the clickable spans would render but ignore taps.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        // Each entry in the agreements preferences is one agreement. Sorting the keys gives a
        // fixed order on every launch.
        final Map<String, ?> map = SPUtils.getAll(this, "app_agreements");
        List<String> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys);
        //1.将文本内容设置给SpannableStringBuilder
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("我已阅读并同意智慧100");
        //2.遍历需要设置超链接的文字，逐一的设置超链接
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            // Each stored value must hold a name and a link separated by a comma. Only the text
            // before the first comma becomes the label, and only the text between the first and
            // second comma becomes the link.
            final String agreementName = Objects.requireNonNull(map.get(key)).toString().split(",")[0];
            final String link = Objects.requireNonNull(map.get(key)).toString().split(",")[1];
            //3.获取协议文字开始的位置
            final int start = spannableStringBuilder.length();
            //4.将文字拼接起来
            spannableStringBuilder.append(agreementName);
            // Separators are added after the first and second names only, so a third name follows
            // the second with no separator. Each span covers only its name: with a prefix of
            // length P and a first name of length 4, the span runs from P to P+4 and the separator
            // after it stays plain text. With no entries, only the prefix is shown.
            if (i == 0) {
                spannableStringBuilder.append("、");
            }
            if (i == 1) {
                spannableStringBuilder.append("及");
            }
            //5.获取协议文字结束的位置
            final int end = start + agreementName.length();
            //6.创建可点击的文字，去掉下划线
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    gotoShowActivity(link, agreementName);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };
            //7.设置超链接文字
            spannableStringBuilder.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        //最后将拼接好的文字给TextView
        tvAgreement.setText(spannableStringBuilder);
    }
    /**
     * WebActivity receives title and URL inside a bundle under "params". Any failure to start it
     * is logged and ignored.
     */
    private void gotoShowActivity(final String url, final String title) {
        try {
            Intent intent = new Intent(this, WebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("value", url);
            intent.putExtra("params",bundle);
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Accepting the agreement dialog checks the box, which also saves the flag, and resumes the
     * login the user started.
     */
    @Override
    public void onPositiveClick(DialogFragment dialog) {
        checkBox.setChecked(true);
        dialog.dismiss();
        doLogin();
    }

    @Override
    public void onNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
    }



    /**
     * Decides whether password login needs an image captcha. The tenant config is checked first,
     * and if it has a login section its verification mode decides. If parsing fails, the login
     * section is absent or the config is null, the first resp_data entry of the enterprise raw
     * JSON is checked. If neither gives a value, the answer is false.
     */
    private boolean checkCaptcha() {
        try {
            // A null tenantraw makes Gson return null, and the following call then throws into the
            // catch, which falls through to the enterprise JSON.
            EntCommConfig entCommConfig = new Gson().fromJson(lastLoginEntRecord.tenantraw, EntCommConfig.class);

            // 出掉空指针异常，规避下.
            if (entCommConfig.getLogin() != null) {
                return "verificationcode".equals(entCommConfig.getLogin().getVerificationmode());
            }
        } catch (Exception e) {
            // do nothing
        }

        try {
            JSONObject jsonObject = new JSONObject(lastLoginEntRecord.entraw);
            JSONArray jsonArray = jsonObject.optJSONArray("resp_data");
            if (jsonArray != null) {
                // Only the first element of resp_data is consulted, and a missing key there also
                // ends in false.
                JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                if (jsonObject1.has("verificationmode")) {
                    return "verificationcode".equals(jsonObject1.get("verificationmode").toString());
                }
            }
        } catch (Exception e) {
            // do nothing
        }

        return false;
    }

    /**
     * 设置验证码在界面的显示
     */
    private void setCaptchaLayout() {
        // Fetching a captcha here also clears any typed captcha text and id. The login button's
        // vertical bias is 0.5 with the captcha row and 0.3 without it, which moves the button to
        // make room.
        if (isVerificationMode) {
            getCaptcha();
            layoutCaptcha.setVisibility(View.VISIBLE);
            captchaEdit.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams params = ((ConstraintLayout.LayoutParams) loginBtn.getLayoutParams());
            params.verticalBias = 0.5f;
            loginBtn.setLayoutParams(params);
        } else {
            layoutCaptcha.setVisibility(View.GONE);
            captchaEdit.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams params = ((ConstraintLayout.LayoutParams) loginBtn.getLayoutParams());
            params.verticalBias = 0.3f;
            loginBtn.setLayoutParams(params);
        }
    }

    /**
     * The helper calls back once per open-auth entry with its data and view. Each view is added to
     * the container at 120×120 pixels with a 20-pixel end margin.
     */
    private void initOpenAuthView() {
        ViewGroup container = this.findViewById(R.id.login_openauth_container);
        OpenAuthHelper.INSTANCE.renderEntry(this, (bean, view) -> {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(120, 120);
            lp.setMarginEnd(20);
            container.addView(view, lp);
            view.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    Intent intent = new Intent(LoginActivity.this, WebBrowserActivity.class);
                    intent.putExtra(InitKey.INSTANCE.getTitle(), "第三方授权认证登录");
                    intent.putExtra(InitKey.INSTANCE.getIndex(), bean.getLoginurl());
                    // The browser login starts for a result with WebAuthLogin's request code, and
                    // only after the agreement is accepted.
                    if (checkBox.isChecked()) {
                        startActivityForResult(intent, WebAuthLogin.SuccessedJumpKey.INSTANCE.getRequestCode());
                    }else {
                        UserAgreementUtil.INSTANCE.showPopupWindow(LoginActivity.this, contentLayout, new UserAgreementUtil.CallBack() {
                            @Override
                            public void onCallBack() {
                                checkBox.setChecked(true);
                                startActivityForResult(intent, WebAuthLogin.SuccessedJumpKey.INSTANCE.getRequestCode());
                            }
                        });
                    }
                }
            });
            return null;
        });
    }

    private void initEntConfig() {
        // With no tenant code the stored tenant code is cleared and the views are built at once.
        // Otherwise the tenant code is stored and an enterprise login runs first. Both paths build
        // views only if the activity still exists, because the callbacks can arrive after it is
        // destroyed.
        if (lastLoginEntRecord == null
                || lastLoginEntRecord.tenantcode == null
                || lastLoginEntRecord.tenantcode.isEmpty()) {

            UserInfo.Companion.clearTenantCode();
            if (!isDestroyed()) {
                initLoginViews();
                initAutoLogin();
            }
            return;
        }

        UserInfo.Companion.storeEntTenantCode(lastLoginEntRecord.tenantcode);

        openProgress(getResources().getString(R.string.login_page_loading));
        loginOperation.entLogin(lastLoginEntRecord, () -> {
            if (!isDestroyed()) {
                initLoginViews();
                closeProgress();
                initAutoLogin();
            }
            return null;
        });
    }

    private void initAutoLogin() {
        // Auto-login sources are tried in order: pending auto-registration credentials, then a
        // position-login signal in the intent, then the saved auto-login flag. The first one that
        // applies returns.
        if (!TextUtils.isEmpty(AutoRegisterOperation.Companion.getAccount())) {
            // Registration credentials fill the account field. The login is clicked only when a
            // password was also given, and the pending registration is cleared in both cases so it
            // is used once.
            accountEdit.setText(AutoRegisterOperation.Companion.getAccount());
            if (!TextUtils.isEmpty(AutoRegisterOperation.Companion.getPassword())) {
                passwordEdit.setText(AutoRegisterOperation.Companion.getPassword());
                loginBtn.performClick();
            }
            AutoRegisterOperation.Companion.clear();
            return;
        }

        // A non-empty position signal logs in through the position login. On failure,
        // operateloginResult reveals the form.
        String positionSignal = getIntent().getStringExtra(LoginOperationConst.Companion.getPositionLogin());
        if (!TextUtils.isEmpty(positionSignal)) {
            openProgress(getResources().getString(R.string.login_page_loading));
            loginOperation.positionLogin(positionSignal, null, brr -> {
                closeProgress();
                operateloginResult(brr);
                return 0;
            });
            return;
        }

        // With auto-login set, the form stays hidden and the saved credentials are submitted. In
        // password mode this is skipped when the stored account or password is empty. On failure,
        // operateloginResult makes the form visible; with auto-login off, it is shown here.
        if (LoginOperationConst.Companion.isAutoLogin()) {
            if (userLoginMode == LOGIN_BY_PSW) {
                if (lastLoginInfoTable == null
                        || lastLoginInfoTable.getAccount().isEmpty()
                        || lastLoginInfoTable.getPassword().isEmpty()) {
                    return;
                }

                openProgress(getResources().getString(R.string.login_page_loading));

                // An empty or null encryption flag from the enterprise record is sent as "0". The
                // field values used were filled from the last-login record in initView.
                String encryptPwd = lastLoginEntRecord.encryptpwd != null && !"".equals(lastLoginEntRecord.encryptpwd) ?
                        lastLoginEntRecord.encryptpwd : "0";
                loginOperation.login(accountEdit.getText().toString(), passwordEdit.getText().toString(), lastLoginEntRecord.entName,
                        true, encryptPwd, "", "", initial -> verifyPwd(passwordEdit.getText().toString()), this::modifyPwd, null, (brr) -> {
                    closeProgress();

                    operateloginResult(brr);
                    return 0;
                });
            } else {
                openProgress(getResources().getString(R.string.login_page_loading));
                loginOperation.smsLogin(mobileEdit.getText().toString(), "", true, brr -> {
                    closeProgress();
                    operateloginResult(brr);
                    return 0;
                });
            }
        } else {
            layoutLogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @Contents 判断是否显示忘记密码按钮
     */
    private void judgeForgotPswVisible() {
        // 根据系统设置控制显示
        if ("0".equals(lastLoginEntRecord.resetPwdStrategy) || userLoginMode != LOGIN_BY_PSW) {
            // Strategy "0" turns the forgot-password button off, and it is also hidden outside
            // password mode.
            forgotPswBtn.setVisibility(View.GONE);
        } else {
            forgotPswBtn.setVisibility(View.VISIBLE);
        }
    }

    private void customLoginViews() {
        try { // 如果TempSkinController.INSTANCE.getCurrentSkin() 为空会抛出一个空指针异常
            // Only the "red" and "white" skins change the views, and any other value keeps the
            // layout's styling. The white skin also recolours the SMS fields, verify-code button
            // and footer texts, which the red skin leaves as they are.
            if (TempSkinController.INSTANCE.getCurrentSkin().equals("red")) {
                setEditTextCursorColor(accountEdit, getResources().getColor(R.color.login_edit_cursor_color_red));
                setEditTextCursorColor(mobileEdit, getResources().getColor(R.color.login_edit_cursor_color_red));
                setEditTextCursorColor(passwordEdit, getResources().getColor(R.color.login_edit_cursor_color_red));
                setEditTextCursorColor(verifycodeEdit, getResources().getColor(R.color.login_edit_cursor_color_red));
                accountEdit.setBackground(getResources().getDrawable(R.drawable.bg_login_input_selector_red));
                mobileEdit.setBackground(getResources().getDrawable(R.drawable.bg_login_input_selector_red));
                passwordEdit.setBackground(getResources().getDrawable(R.drawable.bg_login_input_selector_red));
                accountEdit.setTextColor(getResources().getColor(R.color.login_text_color_red));
                mobileEdit.setTextColor(getResources().getColor(R.color.login_text_color_red));
                passwordEdit.setTextColor(getResources().getColor(R.color.login_text_color_red));
                accountEdit.setHintTextColor(getResources().getColor(R.color.login_text_color_red));
                mobileEdit.setHintTextColor(getResources().getColor(R.color.login_text_color_red));
                passwordEdit.setHintTextColor(getResources().getColor(R.color.login_text_color_red));
                moreSetting.setTextColor(getResources().getColor(R.color.login_text_color_red));
                onlineService.setTextColor(getResources().getColor(R.color.login_text_color_red));
                loginBtn.setBackground(getResources().getDrawable(R.drawable.unlogin_selector_red));
                loginBtn.setTextColor(getResources().getColor(R.color.white));
                moreSetting.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_selector, 0);
                accountEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_main_red, 0, 0, 0);
                passwordEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_lock_red, 0, 0, 0);
            } else if (TempSkinController.INSTANCE.getCurrentSkin().equals("white")) {
                setEditTextCursorColor(accountEdit, getResources().getColor(R.color.login_edit_cursor_color_red));
                setEditTextCursorColor(mobileEdit, getResources().getColor(R.color.login_edit_cursor_color_red));
                setEditTextCursorColor(passwordEdit, getResources().getColor(R.color.login_edit_cursor_color_red));
                setEditTextCursorColor(verifycodeEdit, getResources().getColor(R.color.login_edit_cursor_color_red));
                accountEdit.setBackground(getResources().getDrawable(R.drawable.bg_login_input_selector_white));
                mobileEdit.setBackground(getResources().getDrawable(R.drawable.bg_login_input_selector_white));
                passwordEdit.setBackground(getResources().getDrawable(R.drawable.bg_login_input_selector_white));
                findViewById(R.id.verify_code_bottom_line).setBackgroundColor(getResources().getColor(R.color.white));
                accountEdit.setTextColor(getResources().getColor(R.color.white));
                passwordEdit.setTextColor(getResources().getColor(R.color.white));
                mobileEdit.setTextColor(getResources().getColor(R.color.white));
                verifycodeEdit.setTextColor(getResources().getColor(R.color.white));
                accountEdit.setHintTextColor(getResources().getColor(R.color.white));
                passwordEdit.setHintTextColor(getResources().getColor(R.color.white));
                mobileEdit.setHintTextColor(getResources().getColor(R.color.white));
                verifycodeEdit.setHintTextColor(getResources().getColor(R.color.white));
                verifycodeBtn.setBackground(getDrawable(R.drawable.verify_code_button_white));
                verifycodeBtn.setTextColor(getResources().getColor(R.color.white));
                moreSetting.setTextColor(getResources().getColor(R.color.white));
                onlineService.setTextColor(getResources().getColor(R.color.white));
                tvVersion.setTextColor(getResources().getColor(R.color.white));
                appRecord.setTextColor(getResources().getColor(R.color.white));
                changeBtn.setTextColor(getResources().getColor(R.color.white));
                forgotPswBtn.setTextColor(getResources().getColor(R.color.white));
                loginBtn.setBackground(getResources().getDrawable(R.drawable.unlogin_selector_white));
                loginBtn.setTextColor(Color.parseColor("#2365E5"));
                moreSetting.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_selector, 0);
                backToEntLoginBtn.setImageResource(R.drawable.bar_back_w);
                onlineService.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_moresetting, 0, 0, 0);
                accountEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_login_account_white, 0, 0, 0);
                passwordEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_login_pwd_white, 0, 0, 0);
                mobileEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_login_phonenumber_white, 0, 0, 0);
                verifycodeEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_login_smscode_white, 0, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置EditText的光标颜色
     */
    @Deprecated
    private void setEditTextCursorColor(EditText editText, int color) {
        // Tints the caret by replacing the editor's cursor drawable through reflection. From API
        // 28 the editor keeps one drawable in mDrawableForCursor. Before that, mCursorDrawable
        // holds an array of two, filled with the same tinted drawable. Any reflection failure is
        // logged and the default caret remains.
        try {
            if (android.os.Build.VERSION.SDK_INT >= 28) {
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                int mCursorDrawableResId = mCursorDrawableRes.getInt(editText);
                Field mEditorFiled = TextView.class.getDeclaredField("mEditor");
                mEditorFiled.setAccessible(true);
                Object mEditor = mEditorFiled.get(editText);
                Drawable drawable = ContextCompat.getDrawable(editText.getContext(),
                        mCursorDrawableResId);
                // SRC_IN keeps the drawable's shape and replaces its colour with the given one.
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                Field mCursorDrawable = mEditor.getClass().getDeclaredField(
                        "mDrawableForCursor");
                mCursorDrawable.setAccessible(true);
                mCursorDrawable.set(mEditor, drawable);
            } else {
                // 光标颜色
                Field cursorDrawableResId = TextView.class.getDeclaredField("mCursorDrawableRes");
                cursorDrawableResId.setAccessible(true);
                // 获取属性值
                int mCursorDrawableRes = cursorDrawableResId.getInt(editText);
                Field mEditorFiled = TextView.class.getDeclaredField("mEditor");
                mEditorFiled.setAccessible(true);
                Object mEditor = mEditorFiled.get(editText);
                final Drawable drawable = ContextCompat.getDrawable(editText.getContext(), mCursorDrawableRes);
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                Drawable[] drawables = {drawable, drawable};
                Field mCursorDrawable = mEditor.getClass().getDeclaredField("mCursorDrawable");
                mCursorDrawable.setAccessible(true);
                mCursorDrawable.set(mEditor, drawables);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到重置密码界面，需要传参数去设置密码正则表达式、提示语和重置密码策略
     *
     */
    private void gotoForgotPasswordActivity() {
        Intent intent = new Intent(this, RetrievePasswordActivity.class);
        
        // 如果输入框中输入的是手机号码，则自动在新建界面设置好
        if (isMobileNumber((String) accountEdit.getText().toString().trim())) {
            // A valid 11-digit mobile number typed as the account is passed on so the reset screen
            // can prefill it. The enterprise password rule, tip and reset strategy go with it.
            intent.putExtra("initPhone", accountEdit.getText().toString().trim());
        }
        intent.putExtra("regex", lastLoginEntRecord.checkpwdexp);
        intent.putExtra("tips", lastLoginEntRecord.changepwdtip);
        intent.putExtra("resetPwdStrategy", lastLoginEntRecord.resetPwdStrategy);
        // onActivityResult does not check request codes. A result code of 4001 from here, as from
        // the other password screens, clears the password and agreement.
        startActivityForResult(intent, 400);
    }

    /**
     * 显示帮助中心的界面
     */
    private void showServiceSetting() {
        AlertDialog.Builder listDialog = new AlertDialog.Builder(this);
        List<String> list = translate(getResources().getStringArray(R.array.service_moresetting));
        String[] items = list.toArray(new String[]{""});
        // Items follow the translated array order: 0 and 1 open activities looked up by class name
        // and do nothing if the class is absent, 2 dials the hotline, and any other index shows a
        // not-yet-available toast.
        listDialog.setItems(items, (dialogInterface, i) -> {
            switch (i) {
                case 0: {
                    try {
                        Intent intent = new Intent(LoginActivity.this, Class.forName("com.ixrenix.quarora.apaas.ui.activity.SupportCenterActivity"));
                        startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case 1: {
                    try {
                        Intent intent = new Intent(LoginActivity.this, Class.forName("com.ixrenix.quarora.apaas.ui.activity.OnlineServiceActivity"));
                        startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case 2: {
                    DeviceUtil.Companion.call(this, getString(R.string.page_about_hot_line_num));
                }
                break;
                default:
                    Toast.makeText(LoginActivity.this, "该功能开发中，敬请期待！", Toast.LENGTH_SHORT).show();
                    break;
            }
        });
        listDialog.show();
    }

    /**
     * 登录界面更多设置
     */
    private void showLoginMoreSetting() {
        AlertDialog.Builder listDialog = new AlertDialog.Builder(LoginActivity.this);
        List<String> list = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.login_moresetting)));
        String[] items = list.toArray(new String[]{""});

        // Only the first item has an action, dialling the hotline. Every other index shows the
        // not-yet-available toast.
        listDialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        DeviceUtil.Companion.call(LoginActivity.this, getString(R.string.page_about_hot_line_num));
                        break;
                    default:
                        Toast.makeText(LoginActivity.this, "该功能开发中，敬请期待！", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        listDialog.show();
    }

    //刷新多语界面
    private void refreshLanguage() {
        if (accountEdit.getText().toString().trim().equals("")) {
            accountEdit.setHint(translate(getString(R.string.inputAccHint)));
        }
        if (passwordEdit.getText().toString().trim().equals("")) {
            passwordEdit.setHint(translate(getString(R.string.inputPwdHint)));
        }
        loginBtn.setText(translate(getResources().getString(R.string.login_page_login)));
    }

    /**
     * @Title: doLogin
     * @Contents: 调用登录的方法接口
     */
    public void doLogin() {
        // The keyboard is hidden first so that the agreement popup or error is not covered by it.
        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(accountEdit.getWindowToken(), 0);

        final String account = accountEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();
        final String phonenumber = mobileEdit.getText().toString().trim();
        final String smscode = verifycodeEdit.getText().toString().trim();
        final String captcha = captchaEdit.getText().toString().trim();

        // Checks run in order and stop at the first failure: non-blank account and password, then
        // captcha text, then a captcha id, the last two only in captcha mode. SMS mode checks only
        // phone and code and never checks the captcha.
        if (userLoginMode == LOGIN_BY_PSW) {
            // 判断是账号名密码方式登录
            if (StringUtil.isBlank(account) || StringUtil.isBlank(password)) {
                showError(translate(getString(R.string.login_page_input_tib)));
                return;
            }

            if (isVerificationMode && TextUtils.isEmpty(captcha)) {
                showError("请输入验证码");
                return;
            }

            if (isVerificationMode && TextUtils.isEmpty(captchaId)) {
                showError("验证码获取失败，请刷新后重试");
                return;
            }

            // When the box is unchecked the agreement popup is shown, and the login continues only
            // from its accept callback with the values read above.
            if (checkBox.isChecked()) {
                doLogin(account, password, lastLoginEntRecord.entName);
            } else {
                UserAgreementUtil.INSTANCE.showPopupWindow(LoginActivity.this, contentLayout, new UserAgreementUtil.CallBack() {
                    @Override
                    public void onCallBack() {
                        checkBox.setChecked(true);
                        doLogin(account, password, lastLoginEntRecord.entName);
                    }
                });
            }

        } else {
            // 判断是手机号码方式登录
            if (StringUtil.isBlank(phonenumber) || StringUtil.isBlank(smscode)) {
                showError(translate(getString(R.string.login_page_input_tib2)));
                return;
            }
            if (checkBox.isChecked()){
                doSMSLogin(phonenumber, smscode, false);
            }else {
                UserAgreementUtil.INSTANCE.showPopupWindow(LoginActivity.this, contentLayout, new UserAgreementUtil.CallBack() {
                    @Override
                    public void onCallBack() {
                        checkBox.setChecked(true);
                        doSMSLogin(phonenumber, smscode, false);
                    }
                });
            }
        }
    }

    /**
     * 无网络时在离线有效期内提示重试，否则直接提示网络错误
     */
    void doLogin(final String loginName, final String psw, final String entName) {
        // When the network is down, a retry is offered only within the offline window. offlineset
        // is in minutes and the last update time is in milliseconds. Example: offlineset 30 gives
        // 1800 s, so a login 20 minutes ago (1200 s) gets the retry dialog and one 40 minutes ago
        // gets the error. A window or timestamp of zero or less always gets the error.
        if (!Reachable.INSTANCE.isNetworkAvailable()) {
            long offlineset = UserConfig.load.loadUserConfig(loginName).longForKey("offlineset");
            Long lastLoginUpdateTime = UserInfoDB.getLastLoginUpdateTime(loginName);
            if (offlineset <= 0 || lastLoginUpdateTime <= 0) {
                clearCaptchaInput();
                showError("当前网络不稳定，请检查网络后重新登录！");
                return;
            }

            long t = new Date().getTime() - lastLoginUpdateTime;
            if (t / 1000 > offlineset * 60) {
                clearCaptchaInput();
                showError("当前网络不稳定，请检查网络后重新登录！");
                return;
            }

            // Retry calls this method again, so reachability and the window are checked anew.
            // Cancel only clears the captcha.
            showTip("询问", "当前网络不稳定，请检查网络后重新登录！",
                    "重试", "取消", "", (type) ->{
                if (type == TipDialog.ButtonType.NEGATIVE) {
                    clearCaptchaInput();
                } else if (type == TipDialog.ButtonType.POSITIVE) {
                    doLogin(loginName, psw, entName);
                }
                return null;
            });
            return;
        }

        doLoginDirectly(loginName, psw, entName);
    }

    void doLoginDirectly(final String loginName, final String psw, final String entName) {
        // Dismissing the progress dialog cancels the running login operation.
        openProgress(getResources().getString(R.string.login_page_loading), ()-> {
            loginOperation.cancel();
            return 0;
        });

        String encryptPwd = lastLoginEntRecord.encryptpwd != null && !"".equals(lastLoginEntRecord.encryptpwd) ?
                lastLoginEntRecord.encryptpwd : "0";

        final String captcha = captchaEdit.getText().toString().trim();

        // Any old token is dropped before the request, so a failed login cannot leave one behind.
        // The captcha text is read here rather than passed in, so it matches the current
        // captchaId.
        TokenStore.INSTANCE.clearToken();
        loginOperation.login(loginName, psw, entName, false, encryptPwd, captchaId, captcha,
                initial -> verifyPwd(psw), this::modifyPwd, null, (brr) -> {
            closeProgress();

            operateloginResult(brr);
            return 0;
        });
    }

    void operateloginResult(final BizResult brr) {
        // The success path persists the token, records agreement and passes the logo, background
        // and content mode to SplashActivity, with null values sent as empty strings. It then
        // finishes this screen.
        BizTResult.Companion.transfer(brr, (userInfo) -> {
            TokenStore.INSTANCE.saveSpToken();

            SPUtils.putBoolean(LoginActivity.this,"apaas_login_module","user_agreed",true);
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra("customLogo", lastLoginEntRecord.logo != null ? lastLoginEntRecord.logo : "");
            intent.putExtra("customBg", lastLoginEntRecord.background != null ? lastLoginEntRecord.background : "");
            intent.putExtra("bgImageViewContentMode", lastLoginEntRecord.bgImageViewContentMode != null ? lastLoginEntRecord.bgImageViewContentMode : "");
            startActivity(intent);
            finish();

            return 0;
        }, (message, exp) -> {
            // Failure fetches a fresh captcha in captcha mode, shows the form that auto-login kept
            // hidden, shows the error and drops the token.
            if (isVerificationMode) {
                getCaptcha();
            }

            layoutLogin.setVisibility(View.VISIBLE);
            ExceptionAlertKt.showExceptionAlert(LoginActivity.this, exp, message);

            TokenStore.INSTANCE.clearToken();
            return  0;
        });

    }

    private void backToEntLoginActivity() {
        // Leaving for the enterprise screen resets the agreement flag and auto-login, posts the
        // exit event and deletes every stored user record. The enterprise name is passed so the
        // next screen can suggest it.
        SPUtils.putBoolean(this,"apaas_login_module","user_agreed",false);

        String entName = "";
        if (lastLoginEntRecord != null) {
            entName = lastLoginEntRecord.entName;
        }

        LoginOperationConst.Companion.clearAutoLogin();
        GlobalObservable.INSTANCE.postUpdate("exitXt", null);
        UserInfoDB.deleteAll();
        Intent intent = new Intent(this, EnterpriseLoginActivity.class);
        intent.putExtra("default_enterprise_name", false);
        intent.putExtra("remindEnt", entName);

        startActivity(intent);
        finish();
    }

    /**
     * @Title: changeLoginTypeBtn
     * @Contents: 切换密码登录方式
     */
    private void changeLoginTypeBtn() {
        // Flips between the two modes and updates the button text and groups to match.
        if (userLoginMode == LOGIN_BY_PSW) {
            userLoginMode = LOGIN_BY_SMS;
        } else {
            userLoginMode = LOGIN_BY_PSW;
        }

        if (userLoginMode == LOGIN_BY_PSW) {
            changeBtn.setText(translate(getResources().getString(R.string.mobile_smscode_login)));
            normalLoginGroup.setVisibility(View.VISIBLE);
            mobileVerifyLayout.setVisibility(View.GONE);

            // Returning to password mode in captcha mode shows the captcha row and fetches an
            // image only if no captcha id is held, so an image already shown is kept.
            if (isVerificationMode) {
                layoutCaptcha.setVisibility(View.VISIBLE);
                captchaEdit.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams params = ((ConstraintLayout.LayoutParams) loginBtn.getLayoutParams());
                params.verticalBias = 0.5f;
                loginBtn.setLayoutParams(params);
                if (TextUtils.isEmpty(captchaId)) {
                    getCaptcha();
                }
            }
        } else {
            changeBtn.setText(translate(getResources().getString(R.string.acc_pwd_login)));
            normalLoginGroup.setVisibility(View.GONE);
            mobileVerifyLayout.setVisibility(View.VISIBLE);

            layoutCaptcha.setVisibility(View.GONE);
            captchaEdit.setVisibility(View.GONE);
            // Entering SMS mode hides the captcha row. The login button moves back to the 0.3 bias
            // only in captcha mode, because otherwise it is already there.
            if (isVerificationMode) {
                ConstraintLayout.LayoutParams params = ((ConstraintLayout.LayoutParams) loginBtn.getLayoutParams());
                params.verticalBias = 0.3f;
                loginBtn.setLayoutParams(params);
            }
        }

        judgeForgotPswVisible();
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode(String mobile) {
        // The empty check comes first so that an empty number gets the input hint rather than the
        // format error.
        if ("".equals(mobile)) {
            showError(translate(getString(R.string.inputMobileHint)));
            return;
        }
        if (!isMobileNumber(mobile)) {
            showError(translate(getString(R.string.input_mobile_right)));
            return;
        }

        // A separate operation is used for sending the code, and dismissing the progress dialog
        // cancels it.
        PasswordOperation op = new PasswordOperation();
        openProgress(getResources().getString(R.string.app_loading_tip), ()-> {
            op.cancel();
            return 0;
        });

        op.getVerifyCode(mobile, false, bizResult -> {
            closeProgress();

            // A no-error result confirms the send and starts the 60-second countdown. An exception
            // shows its message, or a connection message when it has none, while a cancellation
            // stays silent.
            if (bizResult.getCode() == BizResult.Companion.getNoError()) {
                TipDialog.Companion.showToast(getString(R.string.verify_code_send_success), this);
                Message msg = Message.obtain(localHandler);
                msg.what = 0;
                msg.arg1 = 60;
                localHandler.sendMessage(msg);
            }

            if (bizResult.getException() != null) {
                Exception exp = bizResult.getException();
                if (exp instanceof BizTaskCancelException) {
                    return 0;
                }

                String error = exp.getMessage();
                if (error == null || error.isEmpty()) {
                    error = "连接服务器失败,请检查网络";
                }

                showError(error);
            }
            return 0;
        });
    }

    /**
     * @Title: doSMSLogin
     * @Contents: 调用短信验证码登录的方法接口
     */
    void doSMSLogin(final String phone, final String smsCode, boolean isAutoLogin) {
        // Same progress and cancel pattern as password login. The result also goes to
        // operateloginResult.
        openProgress(getResources().getString(R.string.login_page_loading), ()-> {
            loginOperation.cancel();
            return 0;
        });

        loginOperation.smsLogin(phone, smsCode, isAutoLogin, brr -> {
            closeProgress();
            operateloginResult(brr);
            return 0;
        });
    }

    /**
     * Clearing the id together with the text keeps a stale id from being sent with new input.
     */
    void clearCaptchaInput() {
        captchaEdit.setText("");

        captchaId = "";
    }

    void getCaptcha() {
        // The old text and id are cleared before the request, so a failed fetch leaves captchaId
        // empty and doLogin then refuses to submit.
        clearCaptchaInput();
        captchaLoadingView.setVisibility(View.VISIBLE);
        viewCover.setVisibility(View.VISIBLE);
        captchaLoadingView.startLoading();

        // The callback ends the loading overlay in both cases. A new id is stored only when an
        // image arrived; otherwise the placeholder is shown.
        loginOperation.getCaptcha((image, id) -> {
            captchaLoadingView.stopLoading(true);
            captchaLoadingView.setVisibility(View.GONE);
            viewCover.setVisibility(View.GONE);
            if (image != null) {
                captchaId = id;
                Glide.with(LoginActivity.this).load(image).placeholder(R.drawable.ic_login_idcode_pic).into(captchaImg);
            } else {
                captchaId = "";
                captchaImg.setImageResource(R.drawable.ic_login_idcode_pic);
            }
            return 0;
        });
    }

    /**
     * 验证输入的手机号码是否正确
     *
     * @Title: isMobileNumber
     */
    private boolean isMobileNumber(String str) {
        Log.d("mobile: ", "校验手机号");
        // Needs exactly 11 characters: a 1, then a digit from 3 to 9, then nine digits. For
        // example "13912345678" passes and "12912345678" fails.
        if (str.length() != 11) {
            return false;
        }
        Pattern pattern = Pattern.compile("^(1[3-9])\\d{9}$");// 验证手机号
        Matcher m = pattern.matcher(str);
        System.out.println("校验结果---" + m.matches() + "---");
        return m.matches();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Cancels any login still running once the back press is handled.
        loginOperation.cancel();
    }

    public void initConfig() {
        // Hidden developer switch: holding the version label for 5 seconds without moving more
        // than 50 pixels toggles tracing and shows the state with the Wi‑Fi IP.
        tvVersion.setOnTouchListener(new View.OnTouchListener() {
            private int TOUCH_MAX = 50;
            private int mLastMotionX;
            private int mLastMotionY;
            private Handler handler = new Handler();

            private Runnable toggleTracing = new Runnable() {
                @Override
                public void run() {
                    if (!Tracing.INSTANCE.isOn()) {
                        Tracing.INSTANCE.setOn(true);

                        Toast toast = Toast.makeText(LoginActivity.this, "", Toast.LENGTH_SHORT);
                        toast.setText(String.format("%s\r\nWifi IP: %s", getString(R.string.develop_on), Wifi.INSTANCE.getIp()));
                        toast.show();
                    } else {
                        Tracing.INSTANCE.setOn(false);

                        Toast toast = Toast.makeText(LoginActivity.this, "", Toast.LENGTH_SHORT);
                        toast.setText(String.format("%s\r\nWifi IP: %s", getString(R.string.develop_off), Wifi.INSTANCE.getIp()));
                        toast.show();
                    }
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                final int x = (int) ev.getX();
                final int y = (int) ev.getY();

                switch (ev.getAction()) {
                    case MotionEvent.ACTION_UP: {
                        handler.removeCallbacks(toggleTracing);
                        Log.d(TAG, "tv ACTION UP");
                    }
                    break;
                    // Each press cancels any pending toggle and restarts the 5-second timer from
                    // the touch point. Lifting the finger cancels it.
                    case MotionEvent.ACTION_DOWN: {
                        handler.removeCallbacks(toggleTracing);
                        mLastMotionX = x;
                        mLastMotionY = y;
                        Log.d(TAG, "tv ACTION DOWN");
                        handler.postDelayed(toggleTracing, 5000);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Movement beyond 50 pixels on either axis from the press point cancels
                        // the pending toggle.
                        if (Math.abs(mLastMotionX - x) > TOUCH_MAX || Math.abs(mLastMotionY - y) > TOUCH_MAX) {
                            handler.removeCallbacks(toggleTracing);
                            Log.d(TAG, "tv ACTION MOVE");
                        }
                    }
                    break;
                }
                // Consuming every event is needed to receive the later move and up events of the
                // gesture.
                return true;
            }
        });
    }

    /**
     * When the enterprise forces a change and the entered password equals its initial password,
     * the change screen opens with the old password, rule and tip, and false is returned to the
     * login operation. Otherwise the login continues with true.
     */
    boolean verifyPwd(String password) {
        if (lastLoginEntRecord.forcechangepwd && password.equals(lastLoginEntRecord.initpassword)) {
            Intent intent = new Intent(LoginActivity.this, InitialModifyActivity.class);
            intent.putExtra("old_psw", lastLoginEntRecord.initpassword);
            intent.putExtra("regex", lastLoginEntRecord.checkpwdexp);
            intent.putExtra("tips", lastLoginEntRecord.changepwdtip);
            startActivityForResult(intent, 300);
            return false;
        }

        return true;
    }

    /**
     * Opens the password-change screen in type 1 and returns 0 to the login operation's callback.
     */
    private int modifyPwd() {
        Intent intent = new Intent(this, ModifyPwdActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 200);
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These result codes mean a password change or reset finished. The password field is
        // cleared, and unchecking the box also saves the agreement flag as false.
        if (resultCode == 2001 || resultCode == 3001 || resultCode == 4001) {
            // 修改密码成功，退出后返回登录界面
            passwordEdit.setText("");
            checkBox.setChecked(false);
        }
    }
}
