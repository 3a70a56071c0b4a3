/*
 * Shows a splash screen with a progress bar while offline engine data is downloaded, then opens
 * the main screen, or on failure returns to login. onCreate loads an optional logo and background
 * from intent extras and colours the progress views from the last login's enterprise config or
 * from the current skin. On the first onResumeLoadData call, downloadData registers the engine
 * protocol manager and starts initBasicData, whose callback updates the text and bar. On success,
 * gotoMain starts a thread that waits on a lock condition while the activity is paused, then posts
 * the navigation to the main looper. onPause and onResume share pauseFlag and the condition with
 * that thread.
 */
package com.ixrenix.apaas.android.login.extension;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.Glide;
import com.ixrenix.apaas.android.login.entlogin.skin.TempSkinController;
import com.ixrenix.apaas.android.login.ui.LoginProgressBar;
import com.ixrenix.apaas.android.login.userlogin.LoginActivity;
import com.ixrenix.apaas.android.login.userlogin.data.UserConfig;
import com.ixrenix.apaas.android.quarora_app_login.R;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.engine.persistence.EnginePersistence;
import com.ixrenix.apaas.engine.persistence.InitDataCallback;
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBusinessException;
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpCancelException;
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpException;
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlertKt;
import com.ixrenix.apaas.servicese.flyeye.FlyEye;
import com.ixrenix.apaas.servicese.flyeye.extension.ActivityKt;
import com.ixrenix.apaas.servicese.flyeye.extension.IdGeneratorKt;
import com.ixrenix.apaas.servicese.flyeye.extension.SpanProbeKt;
import com.ixrenix.apaas.servicese.flyeye.probe.IActivityProbe;
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe;
import com.ixrenix.apaas.servicese.flyeye.utils.IdGenerator;
import com.ixrenix.apaas.servicese.loginmodule.LoginOperationConst;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.servicese.loginmodule.exception.LoginBizHttpException;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.StringUtil;
import com.ixrenix.apaas.widget.activity.NoNavigationActivity;
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends NoNavigationActivity implements IActivityProbe {
    private static final String TAG = "SplashActivity";
    private Handler mhandler;
    private LoginProgressBar progressBar;
    private TextView textView;
    private TextView supprtInfo;

    private ImageView entLogo;
    private ImageView customBgView;


    /**
     * The lock and isInBg coordinate the jump thread with onResume: onPause raises pauseFlag, and
     * onResume clears it and signals any thread waiting on the condition.
     */
    private Lock lock = new ReentrantLock();
    private Condition isInBg = lock.newCondition();
    /**
     * Atomic because the main thread writes it and jumpThread reads it.
     */
    private AtomicBoolean pauseFlag = new AtomicBoolean(false);

    // Span init
    private String groupId = IdGenerator.INSTANCE.getRadomId();

    /**
     * The same random id is set as the "groupid" attribute on the download span, which ties the
     * span to this activity's probe.
     */
    @Override
    public String getGroupId() {
        return groupId;
    }


    /**
     * Kept so onDestroy can interrupt a jump thread still waiting for the activity to resume.
     */
    private Thread jumpThread;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Paired with endProbe in onDestroy.
        ActivityKt.beginProbe(this, "离线数据更新");

        // Bound to the main looper so the jump thread can run navigation on the UI thread.
        mhandler = new Handler(Looper.getMainLooper());
        progressBar = findViewById(R.id.splash_progressbar);
        // The download reports progress in percent, so the bar's maximum is 100.
        progressBar.setMaxProgress(100);
        textView = findViewById(R.id.download_info);
        supprtInfo = findViewById(R.id.textView13);
        supprtInfo.setText(MultiLanguageKt.translate(getString(R.string.app_support)));

        entLogo = findViewById(R.id.custom_logo);
        customBgView = findViewById(R.id.custom_bg);
        String customLogoUrl = getIntent().getStringExtra("customLogo");
        // Without a non-blank URL the logo from the layout is left as is.
        if (StringUtil.isNotBlank(customLogoUrl)) {
            Glide.with(this).load(customLogoUrl).into(entLogo);
        }
        String customBgUrl = getIntent().getStringExtra("customBg");
        if (StringUtil.isNotBlank(customBgUrl)) {
            // Mode "1" gives FIT_CENTER and "2" gives CENTER_CROP; "0", any other value or a
            // missing extra gives FIT_XY.
            String contentMode = getIntent().getStringExtra("bgImageViewContentMode");
            if (contentMode != null) {
                switch (contentMode) {
                    case "1":
                        customBgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        break;
                    case "2":
                        customBgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        break;
                    case "0":
                    default:
                        customBgView.setScaleType(ImageView.ScaleType.FIT_XY);
                        break;
                }
            } else {
                customBgView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            // bg_login is shown until the remote image has loaded.
            Glide.with(this).load(customBgUrl).placeholder(R.drawable.bg_login).into(customBgView);
        }

        try {
            // The stored enterprise JSON is parsed as resp_data[0]; when that entry has
            // "smartandroid", its loginProgressTintColor tints both progress drawables and the
            // progress text.
            if (!UserInfoDB.getLastLoginEntInfo().entraw.isEmpty()) {
                JSONArray jsonArray = (JSONArray) new JSONObject(UserInfoDB.getLastLoginEntInfo().entraw).get("resp_data");
                JSONObject companyInfo = (JSONObject) jsonArray.get(0);
                if (companyInfo.has("smartandroid")) {
                    JSONObject companymeta = new JSONObject(companyInfo.get("smartandroid").toString());
                    String loadingPageColor = "";
                    if (companymeta.has("loginProgressTintColor")) {
                        loadingPageColor = companymeta.getString("loginProgressTintColor");
                    }
                    // If the config has no loginProgressTintColor, the empty string is what
                    // reaches parseColor.
                    progressBar.setProgressBarBg(changeImgColor(getResources().getDrawable(R.drawable.login_progress_seekbar_blue), loadingPageColor));
                    progressBar.setProgressBarPoint(changeImgColor(getResources().getDrawable(R.drawable.login_progress_point_blue), loadingPageColor));
                    textView.setTextColor(ColorUtil.parseColor(loadingPageColor));
                    // Returning here skips the skin branches, so supprtInfo keeps its layout
                    // colour on this path.
                    return;
                }
            }
            // Skin "red" uses the xhtx drawables with red text, "white" uses the plain drawables
            // with white text, and any other skin uses the blue drawables with red text.
            if (TempSkinController.INSTANCE.getCurrentSkin().equals("red")) {
                this.progressBar.setProgressBarBg(this.getResources().getDrawable(R.drawable.login_progress_seekbar_xhtx));
                this.progressBar.setProgressBarPoint(this.getResources().getDrawable(R.drawable.login_progress_point_xhtx));
                this.textView.setTextColor(this.getResources().getColor(R.color.login_text_color_red));
                this.supprtInfo.setTextColor(this.getResources().getColor(R.color.login_text_color_red));
            } else if (TempSkinController.INSTANCE.getCurrentSkin().equals("white")) {
                this.progressBar.setProgressBarBg(this.getResources().getDrawable(R.drawable.login_progress_seekbar));
                this.progressBar.setProgressBarPoint(this.getResources().getDrawable(R.drawable.login_progress_point));
                this.textView.setTextColor(this.getResources().getColor(R.color.white));
                this.supprtInfo.setTextColor(this.getResources().getColor(R.color.white));
            } else {
                this.progressBar.setProgressBarBg(this.getResources().getDrawable(R.drawable.login_progress_seekbar_blue));
                this.progressBar.setProgressBarPoint(this.getResources().getDrawable(R.drawable.login_progress_point_blue));
                this.textView.setTextColor(this.getResources().getColor(R.color.login_text_color_red));
                this.supprtInfo.setTextColor(this.getResources().getColor(R.color.login_text_color_red));
            }
        } catch (JSONException e) {
            // Malformed stored JSON escapes onCreate as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * DrawableCompat.wrap returns a drawable that honours setTint across API levels; the wrapped
     * one, not the original, must be handed to the view.
     */
    private Drawable changeImgColor(Drawable icon, String colors) {
        Drawable wrappedDrawable = DrawableCompat.wrap(icon);
        DrawableCompat.setTint(wrappedDrawable, ColorUtil.parseColor(colors));
        return wrappedDrawable;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Condition.signal requires holding the lock; getAndSet clears the flag and signals only
        // when the activity had actually been paused.
        lock.lock();
        try {
            if (pauseFlag.getAndSet(false)) {
                isInBg.signal();
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void onResumeLoadData(boolean firstTime) {
        // Later resumes do not restart the download.
        if (!firstTime) {
            return;
        }
        startDownLoad();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set without the lock; the jump thread reads it while holding the lock before deciding to
        // wait.
        pauseFlag.set(true);
    }

    private void startDownLoad() {
        downloadData();
    }

    private void downloadData() {
        // Span start
        SpanProbe spanProbe = SpanProbeKt.makeSpan(FlyEye.INSTANCE, "downloadData", IdGeneratorKt.radomId(FlyEye.INSTANCE));
        // makeSpan may return null, so every span call is guarded.
        if (spanProbe != null) {
            // Pushed onto the thread-local here and popped in progressReportFinished.
            SpanProbeKt.pushThreadLocal(spanProbe);
            spanProbe.setAttribute("groupid", groupId);
        }
        // Span end

        try {
            // The protocol manager for the current user is registered before initBasicData starts;
            // any failure is rethrown unchecked.
            EnginePersistence.register(SpuCoreControll.INSTANCE.initModuleProtocolManager(UserInfo.Companion.getUserUniqueID()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        EnginePersistence.initBasicData(new InitDataCallback() {

            @Override
            public void progressReport(float progress, String text) {
                // For progress 42.6 the text becomes the translated label followed by "43%", and
                // the bar gets Math.round(42.6) = 43.
                textView.setText(String.format("%s%.0f%%", MultiLanguageKt.translate(text), progress));
                progressBar.setProgessBar(Math.round(progress));
            }

            @Override
            public void progressReportFinished(Exception e) {
                // Span start
                if(spanProbe != null){
                    // The span is closed before any error handling, recording the exception and
                    // error status when there is one.
                    SpanProbeKt.popThreadLocal(spanProbe);
                    if (e != null) {
                        spanProbe.recordException(e).setErrorStatus();
                    }
                    spanProbe.end();
                }
                // Span end

                if (e != null) {
                    // A finishing or destroyed activity shows no alert and does not navigate.
                    if (isFinishing() || isDestroyed()) return;
                    Exception e2 = e;
                    // Other BizHttpExceptions are wrapped in LoginBizHttpException; cancel and
                    // business exceptions are shown as they are.
                    if (e instanceof BizHttpException && !(e instanceof BizHttpCancelException) && !(e instanceof BizHttpBusinessException)) {
                        e2 = new LoginBizHttpException(e.getMessage(), e);
                    }
                    ExceptionAlertKt.showExceptionAlert(SplashActivity.this, e2, "离线数据更新失败", () -> {
                        // After the alert is dismissed, auto-login is cleared and the user returns
                        // to LoginActivity.
                        LoginOperationConst.Companion.clearAutoLogin();
                        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                        SplashActivity.this.startActivity(intent);
                        SplashActivity.this.finish();
                        return null;
                    });
                    return;
                }

                // 同步用户的配置
                UserConfig.load.syncConfig();
                // User config is synced before navigation starts.
                gotoMain();

            }
        });
    }

    private void gotoMain() {
        // A separate thread is used because await blocks until onResume signals.
        jumpThread = new Thread(() -> {
            lock.lock();
            try {
                // If the download finished while the activity was paused, the thread waits here
                // until onResume signals.
                if (pauseFlag.get()) {
                    isInBg.await();
                }
                mhandler.post(() -> {
                    // Auto-login is marked only on this success path; the main activity is
                    // resolved by class name, and if that fails the stack trace is printed and the
                    // splash stays open.
                    LoginOperationConst.Companion.markAutoLogin();
                    try {
                        Intent intent = new Intent(SplashActivity.this, Class.forName("com.ixrenix.quarora.apaas.ui.ViewPagerIndicatorActivity"));
                        startActivity(intent);
                        SplashActivity.this.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (InterruptedException e) {
                // An interrupt from onDestroy ends the wait here without posting navigation.
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        });
        jumpThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts a thread still waiting so it does not navigate after the activity is gone.
        if (jumpThread != null && jumpThread.isAlive()) {
            jumpThread.interrupt();
        }
        ActivityKt.endProbe(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling the superclass, so the Activity's own
        // onKeyDown handling is not run.
        return false;
    }
}
