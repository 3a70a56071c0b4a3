/*
 * Builds the advanced settings screen, where each row shows a stored preference and writes user
 * changes straight back. Most switches read and write the "default" store through SPUtils, and a
 * few delegate to other helpers instead: PageCacheManager, CustomAppTheme, TableSwitcher and
 * XtAssistantHelper. App font, theme and table-engine changes only take effect after restartApp,
 * which relaunches WelcomeActivity in a fresh task and ends the process. The speech-parse row is
 * refreshed in onCreate and onResume, and also from a progress listener that is registered in
 * onResume and removed in onPause, so the row updates only while the screen is in the foreground.
 */
package com.ixrenix.quarora.apaas.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.ixrenix.apaas.android.login.extension.UserDevicesActivity
import com.ixrenix.apaas.app.enceladus.service.location.record.LocationConfigGenerator
import com.ixrenix.apaas.engine.pagecache.PageCacheManager
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.CustomDevicePermissions
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.TableSwitcher
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.theme.CustomAppTheme
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.apaas.ui.WelcomeActivity
import com.ixrenix.quarora.form.preview.UIPreviewHelper
import com.ixrenix.quarora.form.preview.UIPreviewWebSocketHelper
import com.ixrenix.quarora.util.ApaasUtils
import com.ixrenix.quarora.util.SPUtils
import com.ixrenix.quarora.xiaotong.XtAssistantHelper
import com.ixrenix.quarora.xiaotong.XtSpeechHost

import java.util.Locale

class AdvancedSettingActivity : NavigationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sidebar_activity_advanced_setting)
        navigationBar.setTitle(ApaasUtils.getResourcesString(R.string.advanced_settings).translate())
        findViewById<TextView>(R.id.tv_work_tips).text =
            ApaasUtils.getResourcesString(R.string.work_reminder).translate()
        findViewById<View>(R.id.tv_work_tips).setOnClickListener {
            startActivity(Intent(this, AttendanceReminderActivity::class.java))
        }
        val layoutAppCamera = findViewById<LinearLayout>(R.id.layout_app_camera_setting)
        val checkboxAppCamera = findViewById<Switch>(R.id.tv_appcamera_switch)
        // 跳转语音解析二级页（语音解析入口行点击）
        findViewById<View>(R.id.layout_speech_parse).setOnClickListener {
            startActivity(Intent(this, SpeechParseSettingActivity::class.java))
        }
        // Fills the speech-parse row once at creation; onResume and the download progress listener
        // refresh it again later.
        refreshSpeechParseRow()
        // Clears any listener before the switch is set in code, so loading the stored state does
        // not count as a user change.
        checkboxAppCamera.setOnCheckedChangeListener(null)
        val sysChecked = getSysAppCameraValue()
        // When the system flag is on, the switch is forced checked and disabled, and the user's
        // own stored value is not shown.
        if (sysChecked) {
            layoutAppCamera.isFocusable = false
            checkboxAppCamera.isEnabled = false
            checkboxAppCamera.isChecked = true
        } else {
            checkboxAppCamera.isChecked = getUserAppCameraValue()
            layoutAppCamera.isFocusable = true
            checkboxAppCamera.isEnabled = true

            checkboxAppCamera.setOnCheckedChangeListener { buttonView, isChecked ->
                if (!buttonView.isPressed) return@setOnCheckedChangeListener
                saveUserAppCamera(isChecked)
            }
        }

        val checkboxAppCameraContinue = findViewById<Switch>(R.id.tv_appcamera_continue_switch)
        // The continuous-camera option defaults to on when nothing has been stored yet.
        checkboxAppCameraContinue.isChecked = SPUtils.getBoolean(
            this,
            "default",
            "user_enable_appcamera_continue",
            true
        )
        checkboxAppCameraContinue.setOnCheckedChangeListener { buttonView, isChecked ->
            SPUtils.putBoolean(
                this,
                "default",
                "user_enable_appcamera_continue",
                isChecked
            )
        }

        val switchAppAllow = findViewById<Switch>(R.id.tv_app_allow_switch_ent)
        switchAppAllow.isChecked = SPUtils.getBoolean(
            this,
            "default",
            "user_enable_allow_switch_ent",
            false
        )
        switchAppAllow.setOnCheckedChangeListener { buttonView, isChecked ->
            SPUtils.putBoolean(
                this,
                "default",
                "user_enable_allow_switch_ent",
                isChecked
            )
            // Posts a reload event so the side navigation list picks up the new
            // enterprise-switching setting.
            GlobalObservable.postUpdate("reloadSideNavList")
        }

        val lastLoginEnt = UserInfoDB.getLastLoginEntInfo()
        val tvPageCacheTips: TextView = findViewById(R.id.tv_pagecache_tips)
        val swPageCache: Switch = findViewById(R.id.tv_pagecache_switch)
        val layoutPageCacheSetting: View = findViewById(R.id.layout_cache_setting)
        // The page-cache row is shown only if a last-login enterprise exists and allows page-cache
        // customization; otherwise it is removed from layout with GONE.
        if (lastLoginEnt != null && lastLoginEnt.pagecachecustomizable) {
            layoutPageCacheSetting.visibility = View.VISIBLE
            tvPageCacheTips.text = ApaasUtils.getResourcesString(R.string.pagecache_reminder).translate()
            // The switch reflects the current global page-cache state, and toggling it updates
            // that state at once.
            swPageCache.isChecked = PageCacheManager.allPageCacheEnable()

            swPageCache.setOnCheckedChangeListener { _, isChecked ->
                PageCacheManager.updateAllPageCacheEnable(isChecked)
            }
        } else {
            layoutPageCacheSetting.visibility = View.GONE
        }

        val sourcePath = findViewById<EditText>(R.id.pic_time)

        val fileName = findViewById<EditText>(R.id.pic_name)

        val targetPath = findViewById<TextView>(R.id.pic_url)

        val convertPic = findViewById<Button>(R.id.convert_pic)
        convertPic.setOnClickListener { }

        val swAutoSavePic: Switch = findViewById(R.id.tv_app_save_pic_switch)
        // Stored as the string "1" or "0", not as a boolean; see getAutoSavePicSetup.
        swAutoSavePic.isChecked = getAutoSavePicSetup()
        swAutoSavePic.setOnCheckedChangeListener { _, isChecked -> saveAutoSavePicSetup(isChecked) }

        findViewById<ConstraintLayout>(R.id.item_app_battery).setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                DeviceUtil.requestIgnoreBatteryOptimizations(this@AdvancedSettingActivity, true)
            }
        })
        val settingsItemAppService = findViewById<ConstraintLayout>(R.id.item_app_service)
        settingsItemAppService.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                CustomDevicePermissions.gotoOSSetup(this@AdvancedSettingActivity)
            }

        })
        val settingsItemAppRestart = findViewById<ConstraintLayout>(R.id.item_app_restart)
        settingsItemAppRestart.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                CustomDevicePermissions.gotoAutoStartSetup(this@AdvancedSettingActivity)
            }
        })
        // 需要后台定位时，才显示自启动和后台运行
        if (LocationConfigGenerator.needPersistentLocation(this)){
            // The brand is lowercased before matching. The first group shows both the
            // background-service row and the auto-start row. The second group shows only the
            // service row, relabelled to cover both settings. Any other brand keeps the visibility
            // set in the layout.
            when (Build.BRAND.lowercase(Locale.getDefault())) {
                "xiaomi", "redmi" -> {
                    settingsItemAppService.visibility = View.VISIBLE
                    settingsItemAppRestart.visibility = View.VISIBLE
                }

                "huawei", "realme", "iqoo", "oppo", "vivo", "honor", "samsung" -> {
                    // 改为后台及自启动命名
                    settingsItemAppService.visibility = View.VISIBLE
                    (findViewById<View>(R.id.tv_app_service_setting) as TextView).text = "后台及自启动设置"
                }
            }
        }

        findViewById<TextView>(R.id.tv_device).setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                val intent = Intent(this@AdvancedSettingActivity, UserDevicesActivity::class.java)
                startActivity(intent)
            }
        })

        findViewById<TextView>(R.id.tv_preview).setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                UIPreviewHelper.startActivity(this@AdvancedSettingActivity)
            }
        })

        findViewById<TextView>(R.id.tv_preview_cloud).setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                UIPreviewWebSocketHelper.startActivity(this@AdvancedSettingActivity)
            }
        })

        initAppFontSettings()
        initThemeSettings()
        initAssistantSetting()
        initTableSettings()
    }

    /**
     * Clears both preview helpers when the activity comes back from the stopped state, for example
     * after a preview screen is closed.
     */
    override fun onRestart() {
        super.onRestart()
        UIPreviewHelper.clean()
        UIPreviewWebSocketHelper.clean()
    }

    private fun initAssistantSetting() {
        val xtAssistantLayout = findViewById<View>(R.id.layout_app_assistant_setting)
        // Shows the assistant row only when the enterprise configuration enables it.
        if (XtAssistantHelper.entConfigEnable) {
            xtAssistantLayout.visibility = View.VISIBLE
        } else {
            xtAssistantLayout.visibility = View.GONE
        }
        val xtAssistantSwitch = findViewById<Switch>(R.id.xt_assistant_switch)
        // This is set before the listener is attached, so loading the stored state neither
        // re-enables the service nor switches it to icon mode.
        xtAssistantSwitch.isChecked = XtAssistantHelper.getServiceEnable(this)
        // Turning the switch on enables the service and puts it in icon mode; turning it off only
        // disables the service.
        xtAssistantSwitch.setOnCheckedChangeListener { _, isOpen ->
            if (isOpen) {
                XtAssistantHelper.enableService(this)
                XtAssistantHelper.switchMode(this, "xt_assistant_mode_icon")
            } else {
                XtAssistantHelper.disableService(this)
            }
        }
    }

    /**
     * The app font option counts as on when no value has been stored.
     */
    private fun getAppFontSettingValue(): Boolean = SPUtils.getBoolean(
        this,
        "default",
        "app_font_setting",
        true
    )

    private fun initAppFontSettings() {
        val switch = findViewById<Switch>(R.id.app_font_switch)
        switch.isChecked = getAppFontSettingValue()
        // A touch listener handles the switch so that a change can be confirmed before it is
        // applied. ACTION_MOVE returns false, and every other action returns true, which consumes
        // it so the switch never toggles on its own. On ACTION_UP a dialog is built from the
        // current state: an unchecked switch gets the "open" title and content, and a checked
        // switch gets the "close" texts.
        switch.setOnTouchListener { _, ev ->
            when (ev.action) {
                MotionEvent.ACTION_UP -> {
                    val title = if (!switch.isChecked)
                        getString(R.string.setup_app_font_dialog_title_open)
                    else
                        getString(R.string.setup_app_font_dialog_title_close)

                    val content = if (!switch.isChecked)
                        getString(R.string.setup_app_font_dialog_content_open)
                    else
                        getString(R.string.setup_app_font_dialog_content_close)

                    MaterialDialog.Builder(this)
                        .title(title)
                        .content(content)
                        .positiveText(getString(R.string.setup_app_font_dialog_restart))
                        .onPositive { dialog: MaterialDialog, which: DialogAction ->
                            switch.isChecked = !switch.isChecked
                            saveAppFontSetting(switch.isChecked)
                            restartApp(this)
                        }
                        .negativeText(getString(R.string.setup_app_font_dialog_cancel))
                        .onNegative { dialog: MaterialDialog, which: DialogAction ->
                            // do nothing
                        }
                        .build().show()
                }

                MotionEvent.ACTION_MOVE -> return@setOnTouchListener false
            }
            // return true 表示处理后，不触发switch默认的逻辑，这里需要手动显示控制switch的开关
            true
        }

    }

    /**
     * Starts WelcomeActivity with NEW_TASK and CLEAR_TASK so the old task's activities are
     * dropped, then kills the current process and exits the VM. Nothing after this call runs.
     */
    private fun restartApp(context: Context) {
        val intent = Intent(context, WelcomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        context.startActivity(intent)
        android.os.Process.killProcess(android.os.Process.myPid())
        System.exit(0)
    }

    private fun saveAppFontSetting(showOrNot: Boolean) {
        SPUtils.putBoolean(this, "default", "app_font_setting", showOrNot)
    }

    /**
     * Stores the camera setting that actually applies, as the string "1" or "0", separately from
     * the user's own boolean choice.
     */
    private fun saveAppCamera(trace: Boolean) {
        SPUtils.putString(this, "default", "enable_appcamera", if (trace) "1" else "0")
    }

    /**
     * Saves the user's choice, then stores the applied value as user OR system. For example, user
     * false with system true stores "1", and user false with system false stores "0".
     */
    private fun saveUserAppCamera(isChecked: Boolean) {
        SPUtils.putBoolean(this,"default", "user_enable_appcamera", isChecked)
        val sysEnable = getSysAppCameraValue()
        saveAppCamera(isChecked || sysEnable)
    }
    private fun getUserAppCameraValue(): Boolean {
        return SPUtils.getBoolean(
            this,
            "default",
            "user_enable_appcamera",
            false
        )
    }

    private fun getSysAppCameraValue(): Boolean {
        return SPUtils.getBoolean(
            this,
            "default",
            "sys_enable_appcamera",
            false
        )
    }

    /**
     * Only the exact string "1" means enabled; the default "0" and any other stored string mean
     * disabled.
     */
    private fun getAutoSavePicSetup(): Boolean {
        val tag = SPUtils.getString(this,"default","enable_auto_save_pic", "0")
        return tag == "1"
    }

    private fun saveAutoSavePicSetup(setAuto: Boolean) {
        SPUtils.putString(this,"default","enable_auto_save_pic", if (setAuto) "1" else "0")
    }

    private fun initThemeSettings() {
        val switchAppTheme = findViewById<Switch>(R.id.app_theme_switch)
        // The switch is checked only when the stored selection is exactly "primaryBlue"; any other
        // value shows as unchecked.
        switchAppTheme.isChecked = CustomAppTheme.getThemeSelection(this) == "primaryBlue"
        // The new selection is saved before the prompt appears, so it stays stored even if the
        // user declines the restart.
        switchAppTheme.setOnCheckedChangeListener { buttonView, isBlue ->
            val selection = if (isBlue) "primaryBlue" else "white"
            CustomAppTheme.saveThemeSelection(this, selection)
            showAsk("设置完毕，需要重启app"){
                if (it == TipDialog.ButtonType.POSITIVE)
                    restartApp(this)
            }
        }
    }

    private fun initTableSettings() {
        val tableSwitch = findViewById<Switch>(R.id.tv_table_switch)
        tableSwitch.isChecked = TableSwitcher.useTable2
        // TableSwitcher.useTable2 is changed immediately, and the restart prompt only decides
        // whether the app restarts now.
        tableSwitch.setOnCheckedChangeListener { _, on ->
            TableSwitcher.useTable2 = on
            showAsk("表格引擎切换需要重启app才能生效"){
                if (it == TipDialog.ButtonType.POSITIVE)
                    restartApp(this)
            }
        }
    }


    /**
     * Initializes the speech host on every resume and registers the listener; onPause removes the
     * same instance, so the listener is not registered twice.
     */
    override fun onResume() {
        super.onResume()
        XtSpeechHost.init(applicationContext)
        XtSpeechHost.addProgressListener(speechParseListener)
        refreshSpeechParseRow()
    }

    override fun onPause() {
        XtSpeechHost.removeProgressListener(speechParseListener)
        super.onPause()
    }

    /**
     * The three callback arguments are ignored. The listener just re-reads the host state, and
     * runOnUiThread makes sure the TextView is updated on the main thread.
     */
    private val speechParseListener:
            (String, String, Int) -> Unit = { _, _, _ ->
        runOnUiThread { refreshSpeechParseRow() }
    }

    /**
     * The row text is chosen in priority order: downloading first, then ready, then not
     * downloaded. While downloading, phase "manifest" shows the config-fetching label, "install"
     * shows the install-check label, and any other phase, or no progress at all, shows the generic
     * downloading label. A missing percent shows as 0. For example, phase "install" at 80 gives
     * "语音解析（安装校验 80%）".
     */
    private fun refreshSpeechParseRow() {
        val tv = findViewById<TextView>(R.id.tv_speech_parse_tips)
        tv.text = if (XtSpeechHost.isDownloading()) {
            val progress = XtSpeechHost.lastDownloadProgress
            val phaseLabel = when (progress?.phase) {
                "manifest" -> "拉取配置"
                "install" -> "安装校验"
                else -> "下载中"
            }
            "语音解析（$phaseLabel ${progress?.percent ?: 0}%）"
        } else if (XtSpeechHost.parseStatus() == XtSpeechHost.ParseStatus.READY) {
            "语音解析（模型已就绪）"
        } else {
            "语音解析（未下载）"
        }
    }
}
