package com.ixrenix.quarora.apaas.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.util.Log
import android.view.KeyEvent
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.ixrenix.Constant
import com.ixrenix.apaas.android.login.APaaSLoginModule
import com.ixrenix.apaas.android.login.entlogin.EnterpriseLoginActivity
import com.ixrenix.apaas.android.login.entlogin.skin.TempSkinController
import com.ixrenix.apaas.android.login.userlogin.OriginUserAgreementFragment
import com.ixrenix.apaas.android.login.userlogin2.LoginActivity
import com.ixrenix.apaas.app.QuaroraApplication
import com.ixrenix.apaas.flylog.probe.LogProbe
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpMethod
import com.ixrenix.apaas.servicese.bizhttp.BizHttpRequest
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.flyeye.probe.APaaSAccountProbe
import com.ixrenix.apaas.servicese.loginmodule.LoginOperationConst
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.utils.StringUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.apaas.ui.fragment.UserAgreementDialogFragment
import com.ixrenix.quarora.util.SPUtils
import com.ixrenix.quarora.webview.activity.WebViewerActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WelcomeActivity : AppCompatActivity(), OriginUserAgreementFragment.NoticeListener {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Only the root of the task continues; extra launches close immediately
    if (!isTaskRoot) {
      finish()
      return
    }

    initApp()

  }

  override fun onResume() {
    super.onResume()
  }

  private fun initApp() {
    convertLoginConfig()

    isUserAgreementAgreed()
  }

  private fun isUserAgreementAgreed() {
    lifecycleScope.launch(Dispatchers.IO) {
      try {
        val agreement =
          SPUtils.getString(this@WelcomeActivity, "apaas_login_module", "app_user_agreement_new", "")
        // The agreement file is fetched only when a stored agreement exists. Every path ends in
        // initUserAgreementDialog on the main thread.
        if (agreement != "") {
          val headers = BizHttpHeader.makeHeader().toMutableMap()
          val response = BizHttpRequest.sendBizHttpRequest(
            "https://agreement.example/origin_agreement.json",
            headers,
            BizHttpMethod.GET
          ).waitForResponse().toOKResult().response
          val dataStr = response.body?.string()
          if (null != dataStr && dataStr.isNotBlank()) {
            withContext(Dispatchers.Main) {
              initUserAgreementDialog(dataStr)
            }
          } else {
            withContext(Dispatchers.Main) {
              initUserAgreementDialog("")
            }
          }
        } else {
          withContext(Dispatchers.Main) {
            initUserAgreementDialog("")
          }
        }
      } catch (e: Exception) {
        withContext(Dispatchers.Main) {
          initUserAgreementDialog("")
        }
        // While delayInit is set, app init has not run yet, so only the plain stack trace is
        // printed.
        if (!QuaroraApplication.delayInit) {
          e.printStackTraceAndLog()
        } else {
          e.printStackTrace()
        }
      }
    }
  }

  internal fun initUserAgreementDialog(protocolStr: String) {
    val userAgreementClazz = APaaSLoginModule.getSettings().getUserAgreementClass<OriginUserAgreementFragment>()
    if (userAgreementClazz != null) {
      val protocolInfo = userAgreementClazz.newInstance() as OriginUserAgreementFragment
      // The configured class must be UserAgreementDialogFragment with a no-argument constructor;
      // otherwise newInstance or the cast throws.
      val userAgreementDialog = protocolInfo as UserAgreementDialogFragment
      val status = userAgreementDialog.parseData(protocolStr)
      when (status) {
        UserAgreementDialogFragment.VersionStatus.AGREED -> {
          afterUserAgreement()
        }
        UserAgreementDialogFragment.VersionStatus.UPDATE -> {
          try {
            // The dialog is not shown once the activity is finishing or destroyed, since the fetch
            // result can arrive late.
            if (!isDestroyed && !isFinishing)
              userAgreementDialog.show(supportFragmentManager, "UserAgreement")
          } catch (e: Exception) {
            e.printStackTrace()
          }
        }
        UserAgreementDialogFragment.VersionStatus.INIT -> {
          try {
            if (!isDestroyed && !isFinishing)
              userAgreementDialog.show(supportFragmentManager, "UserAgreement")
          } catch (e: Exception) {
            e.printStackTrace()
          }
        }
        UserAgreementDialogFragment.VersionStatus.NULL -> {
          // The agreement data could not be read, so the user is told and login continues anyway.
          Toast.makeText(this, "无法更新应用协议,请检查网络", Toast.LENGTH_LONG).show()
          afterUserAgreement()
        }
      }
    } else {
      afterUserAgreement()
    }
  }

  private fun afterUserAgreement() {
    // Order: trial check, agreement update, device info, delayed app init, then routing to login.
    checkRCTimeOut { continueLogin ->
      if (!continueLogin) return@checkRCTimeOut
      QuaroraLBSService.updateUserAgreement(applicationContext)
      DeviceUtil.initDeviceInfo(this) { resetID ->
        if (QuaroraApplication.delayInit) {
          Log.d("APPInit", "after permission check")
          com.ixrenix.apaas.app.init()
        }
        LoginOperationConst.markIDReset(resetID)
        logDeviceIDStatus(resetID)
        gotoLogin()
      }
    }
  }

  private fun logDeviceIDStatus(resetID: Boolean) {
    val value = if (resetID) "reset" else "cache"
    FlyEye.sendProbeAsync { LogProbe(type = "deviceCode", content = "$value:${DeviceUtil.deviceCode}") }
  }

  private fun checkRCTimeOut(callback: (Boolean) -> Unit) {
    if (APaaSLoginModule.getSettings().getTrialPeriod() <= 0) {
      callback(true)
      return
    }

    val context = this

    val lastTime = com.ixrenix.apaas.utils.SPUtils.getLong(context, "default", "FirstLoginTime", -1L)
    val calendar: Calendar = Calendar.getInstance()
    val current = calendar.timeInMillis

    // The first launch only records the start time. The callback runs only after the confirm
    // button, and tapping outside cannot dismiss the dialog.
    if (lastTime == -1L) {
      Log.d("LoginActivity", "first login")
      com.ixrenix.apaas.utils.SPUtils.putLong(context, "default", "FirstLoginTime", calendar.timeInMillis)
      MaterialDialog.Builder(context)
        .title(translate("系统信息"))
        .content(translate("您有\\(var)个月的试用期", APaaSLoginModule.getSettings().getTrialPeriod().toString()))
        .canceledOnTouchOutside(false)
        .positiveText(translate("确定"))
        .onPositive { _, _ ->
          callback(true)
        }
        .show()
    } else {
      Log.d("LoginActivity", "check rc timeout")
      val deltaTime = current - lastTime
      // Trial period is counted in 30-day months
      val isTimeOut = deltaTime > APaaSLoginModule.getSettings().getTrialPeriod() * 30 * 24 * 60 * 60 * 1000L
      if (isTimeOut) {
        val content = SpannableString(APaaSLoginModule.getSettings().getTrialAlert())
        Linkify.addLinks(content, Linkify.WEB_URLS)

        val dialog = MaterialDialog.Builder(context)
          .title(translate("系统信息"))
          .content(content)
          .canceledOnTouchOutside(false)
          .positiveText(translate("确定"))
          .onPositive { _, _ ->
            finish()
            callback(false)
          }.build()
        dialog.show()
        // The content view exists only after show(). LinkMovementMethod makes the linkified URLs
        // clickable.
        val textView = dialog.contentView!!
        textView.movementMethod = LinkMovementMethod.getInstance()
      } else {
        callback(true)
      }
    }
  }

  override fun onPositiveClick(dialog: DialogFragment) {
    dialog.dismiss()
    afterUserAgreement()
  }

  override fun onNegativeClick(dialog: DialogFragment) {
    dialog.dismiss()
    finish()
  }

  private fun convertLoginConfig() {
    // Blank or missing config falls back to "" and "0". A trial period of 0 makes checkRCTimeOut
    // skip the trial check.
    val apaasEnt = if (StringUtil.isNotBlank(Constant.configMap["default_enterprise_name"])) {
      Constant.configMap["default_enterprise_name"]
    } else ""
    val trialPeriod = if (StringUtil.isNotBlank(Constant.configMap["rc_mark"])) {
      Constant.configMap["rc_mark"]
    } else "0"
    val settings = APaaSLoginModule.LoginModuleExtension()
        .setDefaultEnt(apaasEnt!!)
        .setTrialPeriod(
            trialPeriod!!.toInt(),
            "该版本已超出使用期限,请下载新版本\nhttps://download.example/soft/KX100V8test/download.html")
        .setUserAgreement(UserAgreementDialogFragment::class.java)
        .setAppRecord(translate(getString(R.string.app_record))) {
          val intent =
            Intent(QuaroraApplication.instance.applicationContext, WebViewerActivity::class.java)
          // NEW_TASK is required because the activity is started from the application context.
          intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
          val bundle = Bundle()
          bundle.putString("title", "备案信息")
          bundle.putString("value", "https://beian.miit.gov.cn")
          bundle.putString("cleanCache", "1")
          intent.putExtra("params", bundle)
          QuaroraApplication.instance.applicationContext.startActivity(intent)
        }
    APaaSLoginModule.start(settings)
  }

  private fun gotoLogin() {
    val lastEntInfo = UserInfoDB.getLastLoginEntInfo()
    // Without a last enterprise, the refresh gate is skipped entirely.
    if (lastEntInfo == null) {
      probe("normal", "no_ent")
      gotoLoginNormal()
      return
    }

    // The first deadline falls on today at a random hour; once passed, it moves forward by one period
    val currentTime = com.ixrenix.apaas.servicese.truetime.TrueTimeService.getTime()
    val deadline = com.ixrenix.apaas.utils.SPUtils.getLong(
      this, "default", KEY_MCONFIG_REFRESH_DEADLINE, -1L
    )
    val isFirstCycle = deadline == -1L
    val cycleDeadline = if (isFirstCycle) {
      // The first deadline is today at a random hour in GMT+8. If that hour has already passed,
      // the check below passes on this very first launch.
      val d = todayAtHour(randomHour(), currentTime)
      com.ixrenix.apaas.utils.SPUtils.putLong(
        this, "default", KEY_MCONFIG_REFRESH_DEADLINE, d
      )
      d
    } else deadline

    if (currentTime >= cycleDeadline) {
      // The next deadline is added to the old deadline, not to now. After a long gap, the stored
      // deadline can still be in the past, so the next launch takes this path again.
      com.ixrenix.apaas.utils.SPUtils.putLong(
        this, "default", KEY_MCONFIG_REFRESH_DEADLINE,
        cycleDeadline + REFRESH_PERIOD_MS
      )
      probe("passMconfig", fmtSince(isFirstCycle, currentTime, cycleDeadline))
      gotoLoginPassMconfig()
    } else {
      probe("normal", fmtSince(isFirstCycle, currentTime, cycleDeadline))
      gotoLoginNormal()
    }
  }

  /**
   * nextInt excludes its upper bound, so the +1 makes 8..20 inclusive.
   */
  private fun randomHour(): Int = Random.nextInt(RANDOM_HOUR_MIN, RANDOM_HOUR_MAX + 1)

  private fun todayAtHour(hour: Int, now: Long): Long =
    Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).run {
      timeInMillis = now
      set(Calendar.HOUR_OF_DAY, hour)
      set(Calendar.MINUTE, 0)
      set(Calendar.SECOND, 0)
      set(Calendar.MILLISECOND, 0)
      timeInMillis
    }

  private fun fmtSince(first: Boolean, cur: Long, deadline: Long): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).apply {
      timeZone = TimeZone.getTimeZone("GMT+8")
    }.let { f ->
      if (first) "first${f.format(deadline)}"
      else "${f.format(deadline)} ${String.format(Locale.CHINA, "%.1f", (cur - (deadline - REFRESH_PERIOD_MS)).toFloat() / DAY_MS)}"
    }

  private fun probe(path: String, since: String) {
    FlyEye.sendProbeAsync {
      LogProbe(type = "MconfigRefreshGate", content = "path=$path, sinceLastDays=$since")
    }
  }

  private fun gotoLoginPassMconfig() {
    val lastEntInfo = UserInfoDB.getLastLoginEntInfo()
    // This is reached only from gotoLogin after the last enterprise was found non-null.
    val entName = lastEntInfo.entName
    val intent = Intent(this, EnterpriseLoginActivity::class.java).apply {
      putExtra("default_enterprise_name", true)
      putExtra("remindEnt", entName)
    }
    startActivity(intent)
    finish()
  }

  private fun gotoLoginNormal() {
    val lastEntInfo = UserInfoDB.getLastLoginEntInfo()
    if (lastEntInfo != null) {
      val entName = lastEntInfo.entName
      FlyEye.setAccountProbe(APaaSAccountProbe(entName))
      TempSkinController.init(lastEntInfo.skin)
      // The stored enterprise's skin and endpoint are set before LoginActivity opens.
      BizHttpAddress.setBizEndpoint(lastEntInfo.business)
      startActivity(Intent(this, LoginActivity::class.java))
    } else {
      val intent = Intent(this, EnterpriseLoginActivity::class.java).apply {
        putExtra("default_enterprise_name", true)
      }
      startActivity(intent)
    }
    finish()
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    PermissionRequestUtil.handlePermissionResultsAndReset(requestCode, permissions, grantResults)
  }


  override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
    // No key reaches super.onKeyDown. Back returns false and every other key is reported as
    // handled.
    return when (keyCode) {
      KeyEvent.KEYCODE_BACK -> {
        false
      }
      else -> true
    }
  }

  companion object {
    private const val KEY_MCONFIG_REFRESH_DEADLINE = "MconfigRefreshDeadline"
    /**
     * 3 days = 259,200,000 ms.
     */
    private const val REFRESH_PERIOD_MS = 3L * 24 * 60 * 60 * 1000
    private const val RANDOM_HOUR_MIN = 8
    private const val RANDOM_HOUR_MAX = 20
    private const val DAY_MS = 24 * 60 * 60 * 1000L
  }

}
