/*
 * Connects the H5 page's voice calls to XtSpeechHost and pushes host events back to the page as
 * xtSpeechEvent. register sets up the recognizer provider once per process and initialises the
 * host. It then points the host's event sink at this instance and registers the four handlers,
 * each running its work through the main-looper handler. voiceStartRec completes its JS call with
 * null before recording starts, requesting microphone permission first when it is missing.
 * onHostRelease stops a running recording and detaches the sink only if it still belongs to this
 * instance.
 */
package com.ixrenix.quarora.apaas.agent

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.utils.SPUtils
import com.ixrenix.apaas.widget.bridge.CallBack
import com.ixrenix.apaas.widget.bridge.JSHandler
import com.ixrenix.apaas.widget.bridge.JavaScriptBridge
import com.ixrenix.quarora.speech.XtSpeechProvider
import com.ixrenix.quarora.speech.XtSpeechRecognizer
import com.ixrenix.quarora.xiaotong.XtSpeechHost

/**
 * 智能体 JS 语音服务（voice*）的 native 装配层。
 *
 * 注册 voicePrepare / voiceGetState / voiceStartRec / voiceStopRec 4 个 JSHandler，
 * 转发到 [XtSpeechHost]，并把 [XtSpeechHost] 的事件经
 * bridge.callJSHandler("xtSpeechEvent", payload) 推送给 H5。
 *
 * 线程：所有调用都 post 到主线程执行。需要录音权限时通过 [PermissionRequestUtil] 申请。
 */
class SmartAgentSpeechBridge(
  private val bridge: JavaScriptBridge?,
  private val appContext: Context,
  private val activityProvider: () -> Activity?
) {

  /**
   * All host calls and JS pushes go through this handler, so they run on the main thread whichever
   * thread invokes a handler.
   */
  private val main = Handler(Looper.getMainLooper())

  /** 本实例设置到 XtSpeechHost 的事件下发 */
  private val sink: (Map<String, Any?>) -> Unit = { payload -> push(payload) }

  /** StartRec 因权限申请而挂起时暂存，授权回调后用于 startRec */
  @Volatile
  private var pendingStartRequestId: String? = null

  /** 装配 XtSpeechHost 事件下发 + 注册 4 个 handler。 */
  fun register() {
    // 1) 装配 ASR provider
    assembleProvider(appContext)

    // 2) 初始化 XtSpeechHost 并设置事件下发
    XtSpeechHost.init(appContext)
    // The sink lives on the shared XtSpeechHost, so the most recent register decides where events
    // go.
    XtSpeechHost.eventSink = sink

    bridge?.register("voicePrepare", object : JSHandler {
      override fun onCalled(jsParams: Any?, complete: CallBack?) {
        main.post {
          XtSpeechHost.prepare()
          complete?.onComplete(XtSpeechHost.snapshot())
        }
      }
    })

    bridge?.register("voiceGetState", object : JSHandler {
      override fun onCalled(jsParams: Any?, complete: CallBack?) {
        main.post {
          complete?.onComplete(XtSpeechHost.snapshot())
        }
      }
    })

    bridge?.register("voiceStartRec", object : JSHandler {
      override fun onCalled(jsParams: Any?, complete: CallBack?) {
        // The request id is read before posting; a missing or non-string value gives null.
        val requestId = requestIdOf(jsParams)
        main.post {
          // The JS call is answered with null before recording or any permission prompt begins.
          complete?.onComplete(null)
          startRecWithPermission(requestId)
        }
      }
    })

    bridge?.register("voiceStopRec", object : JSHandler {
      override fun onCalled(jsParams: Any?, complete: CallBack?) {
        main.post {
          XtSpeechHost.stopRec(requestIdOf(jsParams))
          complete?.onComplete(null)
        }
      }
    })
  }

  /** 宿主页面释放时停止进行中的录音 */
  fun onHostRelease() {
    main.post {
      if (XtSpeechHost.isRecording()) {
        XtSpeechHost.stopRec(null)
      }
      if (XtSpeechHost.eventSink === sink) {
        // Replaced by a no-op rather than left pointing here, so later host events are dropped
        // instead of pushed through a released bridge.
        XtSpeechHost.eventSink = { _ -> }
      }
    }
  }

  /**
   * jsParams must be a Map holding a String under "requestId"; anything else yields null.
   */
  private fun requestIdOf(jsParams: Any?): String? =
    (jsParams as? Map<*, *>)?.get("requestId") as? String

  private fun startRecWithPermission(requestId: String?) {
    val granted = ContextCompat.checkSelfPermission(
      appContext, Manifest.permission.RECORD_AUDIO
    ) == PackageManager.PERMISSION_GRANTED
    if (granted) {
      XtSpeechHost.startRec(requestId)
      return
    }
    val activity = activityProvider()
    // With no live activity to show the prompt, recording is started without asking.
    if (activity == null || activity.isFinishing || activity.isDestroyed) {
      XtSpeechHost.startRec(requestId)
      return
    }
    pendingStartRequestId = requestId
    val code = PermissionRequestUtil.requestCode
    PermissionRequestUtil.addRequestPermission(
      code, arrayListOf(Manifest.permission.RECORD_AUDIO)
    ) { allGranted, _ ->
      val pending = pendingStartRequestId
      pendingStartRequestId = null
      main.post {
        if (allGranted) XtSpeechHost.startRec(pending)
        else XtSpeechHost.denyPermission(pending)
      }
      true
    }.ensurePermissionGranted(code, activity)
  }

  private fun push(payload: Map<String, Any?>) {
    main.post { bridge?.callJSHandler("xtSpeechEvent", payload) }
  }

  companion object {
    @Volatile
    private var assembled = false

    /**
     * 装配 ASR provider，仅执行一次。
     *
     *  - provider 由 [SPUtils] 中的 `smart_asr_provider` 决定：为 "remote"（忽略大小写）时
     *    使用 REMOTE，否则使用 LOCAL（默认值 "local"）。
     *  - token 通过闭包 [TokenStore.getToken] 在使用时即时获取。
     */
    @Synchronized
    fun assembleProvider(context: Context) {
      if (assembled) return
      // 预先读取一次 TokenStore，忽略异常
      runCatching { TokenStore.getSpStoreToken() }

      val smartApp = context.applicationContext
      // Example: a stored "Remote" selects REMOTE; no stored value falls back to "local" and
      // selects LOCAL.
      val useRemote = SPUtils.getString(smartApp, "default", "smart_asr_provider", "local")
        .equals("remote", ignoreCase = true)
      val provider = if (useRemote) XtSpeechProvider.REMOTE else XtSpeechProvider.LOCAL

      // The token lambda reads TokenStore.token each time it is invoked rather than capturing a
      // value now.
      XtSpeechRecognizer.configureDefault(
        provider,
        "wss://203.0.113.10:9443"
      ) { TokenStore.token }

      // Set only after configureDefault returns, so a throw there leaves the flag false and the
      // next call retries.
      assembled = true
    }
  }
}
