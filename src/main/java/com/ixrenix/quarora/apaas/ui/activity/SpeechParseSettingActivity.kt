/*
 * Shows the status of the speech model from XtSpeechHost and offers a reset-and-repair button.
 * While the screen is resumed, two sources refresh it: progress callbacks from the host and an 800
 * ms self-reposting poll. onPause removes both.
 */
package com.ixrenix.quarora.apaas.ui.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.TextView

import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.xiaotong.XtSpeechHost

/**
 *
 * 语音解析的可视化页面：
 * - 显示模型下载/解析状态；
 * - 提供「重置」按钮：重置并修复模型；
 * - 下载中实时刷新进度。
 */
class SpeechParseSettingActivity : NavigationActivity() {

  private val handler = Handler(Looper.getMainLooper())

  /**
   * The runnable posts itself again after each run, so polling continues until onPause removes it.
   */
  private val poll = object : Runnable {
    override fun run() {
      refreshStatus()
      handler.postDelayed(this, POLL_INTERVAL_MS)
    }
  }

  /**
   * Progress may arrive off the main thread, so it is moved to the UI thread before any view is
   * touched. A download phase during an active download shows the live percentage; any other case
   * does a full refresh.
   */
  private val speechListener: (pkg: String, phase: String, percent: Int) -> Unit =
    { pkg: String, phase: String, percent: Int ->
      runOnUiThread {
        if (phase == "download" && XtSpeechHost.isDownloading()) {
          status.text = downloadingText(pkg, phase, percent)
        } else {
          refreshStatus()
        }
      }
    }

  /**
   * These are assigned in onCreate. The listener and poll are started only in onResume, so the
   * views are set before they are read.
   */
  private lateinit var status: TextView
  private lateinit var hint: TextView
  private lateinit var reset: Button

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_speech_parse_setting)
    navigationBar.setTitle("语音解析")
    // 确保语音宿主已初始化
    XtSpeechHost.init(applicationContext)
    status = findViewById(R.id.tv_parse_status)
    hint = findViewById(R.id.tv_parse_hint)
    reset = findViewById(R.id.btn_parse_reset)
    // The hint is cleared first, and the callback writes the outcome and then refreshes the
    // status.
    reset.setOnClickListener {
      hint.text = ""
      XtSpeechHost.resetAndRepair { success, error ->
        hint.text = if (success) "校验完成，模型可用" else "修复失败：" + error
        refreshStatus()
      }
    }
  }

  override fun onResume() {
    super.onResume()
    XtSpeechHost.addProgressListener(speechListener)
    refreshStatus()
    handler.postDelayed(poll, POLL_INTERVAL_MS)
  }

  override fun onPause() {
    XtSpeechHost.removeProgressListener(speechListener)
    handler.removeCallbacks(poll)
    super.onPause()
  }

  /**
   * Maps parseStatus to the status text and the hint. Reset is disabled only while a download is
   * running.
   */
  private fun refreshStatus() {
    val summary = XtSpeechHost.lastDownloadSummary()
    when (XtSpeechHost.parseStatus()) {
      XtSpeechHost.ParseStatus.READY -> {
        status.text = "已完成（模型已就绪）"
        hint.text = summary
        reset.isEnabled = true
      }

      XtSpeechHost.ParseStatus.DOWNLOADING -> {
        val prog = XtSpeechHost.lastDownloadProgress
        // With no progress recorded, this shows phase "download" at 0%.
        status.text = downloadingText(
          prog?.packageId,
          prog?.phase ?: "download",
          prog?.percent ?: 0
        )
        hint.text = ""
        reset.isEnabled = false
      }

      XtSpeechHost.ParseStatus.NOT_STARTED -> {
        status.text = "未开始（模型未下载）"
        hint.text = summary
          .ifEmpty { "连接 Wi-Fi 且瞳瞳功能启用后将自动下载；也可点「重置」手动获取" }
        reset.isEnabled = true
      }
    }
  }

  /**
   * "manifest" and "install" have their own labels, and any other phase counts as the model
   * download. For example, ("p1", "install", 40) gives "下载中：安装校验 40%（p1）", and a null pkg prints
   * as "null".
   */
  private fun downloadingText(pkg: String?, phase: String, percent: Int): String {
    val step = when (phase) {
      "manifest" -> "拉取云端配置"
      "install" -> "安装校验"
      else -> "下载模型"
    }
    return "下载中：$step $percent%（$pkg）"
  }

  companion object {
    private const val POLL_INTERVAL_MS = 800L
  }
}
