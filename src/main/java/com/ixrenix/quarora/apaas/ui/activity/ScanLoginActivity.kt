/*
 * Runs a camera barcode scanner that accepts text starting with "LOGIN:" or "FLYEYE:" and hands it
 * to ConfirmLoginActivity. Each onResume builds a new beeper and decode thread, then setup waits
 * for the preview surface before it opens the camera, starts the thread and preview, and requests
 * one frame. Each decode result comes back through the delegate, which either requests another
 * frame or beeps and hands the text on. onPause closes the camera and cleans the thread, so the
 * whole cycle is rebuilt on every resume.
 */
package com.ixrenix.quarora.apaas.ui.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.google.zxing.BeepManager
import com.google.zxing.FinishListener
import com.google.zxing.camera.CameraManager
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.activity.BasicActivity
import com.ixrenix.apaas.widget.theme.CustomAppTheme
import com.ixrenix.apaas.widget.view.SafeClickListener
import com.ixrenix.smartsfa.R
import com.ixrenix.apaas.vm.R as VmR

import java.lang.ref.WeakReference

open class ScanLoginActivity : BasicActivity(), SurfaceHolder.Callback {

  private var surfaceView: SurfaceView? = null
  private var hasSurface = false
  private var cameraManager: CameraManager? = null
  private var decodeThread: DecodeThread? = null
  protected var scanTextView: TextView? = null

  var beepManager: BeepManager? = null

  private var returnButton: ImageView? = null
  protected var titleView: TextView? = null
  private var scanContent: View? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_scan_login)
    window.statusBarColor = CustomAppTheme.getThemeColor(this)
    returnButton = findViewById(VmR.id.nav_back_arrow)
    titleView = findViewById(VmR.id.nav_title)
    scanContent = findViewById(VmR.id.scan_content)
    scanTextView = findViewById(VmR.id.status_view)
    surfaceView = findViewById(VmR.id.preview_view)
    titleView?.text = resources.getStringArray(R.array.nav_items)[15].translate()
    returnButton?.setOnClickListener(object : SafeClickListener() {
      override fun onSafeClick(v: View?) {
        onBackPressed()
      }
    })
    with(resources) {
      val ic = ResourcesCompat.getDrawable(this, VmR.drawable.nav_left_white, null)
      ic?.let {
        returnButton?.setImageDrawable(ic)
      }
    }
  }

  override fun onResume() {
    super.onResume()
    beepManager?.updatePrefs()

    cameraParamInit()
    setup()
  }

  override fun onPause() {
    super.onPause()
    stopScan()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Detaching the delegate means a decode that finishes late reaches no activity.
    decodeThread?.delegate = null
  }

  override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

  override fun surfaceDestroyed(holder: SurfaceHolder) {
    // With the flag cleared, the next setup registers the surface callback again instead of
    // opening the camera.
    hasSurface = false
  }

  override fun surfaceCreated(holder: SurfaceHolder) {
    hasSurface = true
    setup()
  }

  /**
   * The prefix check is case-sensitive: "LOGIN:abc" passes and "login:abc" fails. Null or empty
   * text is rejected first. Subclasses can override this to accept other codes.
   */
  open fun isAvailableResult(result: String?): Boolean {
    if (TextUtils.isEmpty(result)) return false
    return result?.startsWith("LOGIN:") == true || result?.startsWith("FLYEYE:") == true
  }


  /**
   * replace removes every "LOGIN:" in the text, not only the prefix, while "FLYEYE:" text is
   * passed on unchanged. finish stops Back from returning to the scanner.
   */
  open  fun handleScanResult(result: String) {
    val intent = Intent(this, ConfirmLoginActivity::class.java)
    intent.putExtra("ConfirmLoginActivity_QR_String",result.replace("LOGIN:",""))
    startActivity(intent)
    finish()
  }

  /**
   * Both onResume and surfaceCreated call this. Without a surface it only registers the callback
   * and returns, and surfaceCreated calls it again. The isOpen check stops a second open when both
   * paths run.
   */
  private fun setup() {
    if (!hasSurface) {
      val surfaceView = surfaceView
      surfaceView?.holder?.addCallback(this)
      return
    }

    if (cameraManager?.isOpen == true) {
      return
    }

    try {
      if (cameraManager == null) {
        cameraManager = CameraManager(application)
      }

      val surfaceHolder = surfaceView?.holder
      val cameraManager = cameraManager
      if (surfaceHolder == null || cameraManager == null) {
        return
      }

      // The driver is opened on the holder before the preview starts, and the thread is started
      // before the first frame is requested.
      cameraManager.openDriver(surfaceHolder)
      decodeThread?.start()
      cameraManager.startPreview()
      startSingleScan()
    } catch (e: Exception) {
      e.printStackTrace()
      displayFrameworkBugMessageAndExit()
    }
  }

  /**
   * This runs on every resume because stopScan nulls the decode thread. It also writes the
   * continuous-focus preference each time.
   */
  private fun cameraParamInit() {
    val prefs = PreferenceManager.getDefaultSharedPreferences(this)
    val editor = prefs.edit()
    editor.putBoolean("preferences_disable_continuous_focus", false)
    editor.apply()

    beepManager = BeepManager(this)

    decodeThread = DecodeThread()

    // The weak reference keeps the delegate from holding the activity alive.
    val weakActivity = WeakReference(this)
    decodeThread?.delegate = object : ScanHandlerDelegate {
      override fun decodeSuccess(result: String) {
        println("解码结果为：$result")
        val activity = weakActivity.get() ?: return
        if (activity.isDestroyed || activity.isFinishing) return
        // Text that is rejected requests the next frame, so scanning continues without a beep.
        if (!activity.isAvailableResult(result)) {
          activity.startSingleScan()
          return
        }
        activity.beepManager?.playBeepSoundAndVibrate()
        activity.handleScanResult(result!!)
      }

      override fun decodeFinish() {
        val activity = weakActivity.get() ?: return
        if (activity.isDestroyed || activity.isFinishing) return
        activity.startSingleScan()
      }

      override fun decodeFailure(exception: Exception) {
      }
    }
  }

  private fun displayFrameworkBugMessageAndExit() {
    val builder = AlertDialog.Builder(this)
    builder.setMessage(getString(VmR.string.msg_camera_framework_bug))
    builder.setPositiveButton(VmR.string.button_ok, FinishListener(this))
    builder.setOnCancelListener(FinishListener(this))
    builder.show()
  }

  /**
   * Each call asks for exactly one preview frame, sent to the decode thread's handler with the
   * decode id. It does nothing once the thread has been cleared.
   */
  fun startSingleScan() {
    val decodeThread = decodeThread ?: return
    cameraManager?.requestPreviewFrame(decodeThread.handler, VmR.id.decode)
  }

  /**
   * The camera is closed and the manager nulled so that setup builds a fresh one. The surface
   * callback is removed only when no surface exists.
   */
  private fun stopScan() {
    beepManager?.close()
    cameraManager?.closeDriver()
    cameraManager = null

    if (!hasSurface) surfaceView?.holder?.removeCallback(this)

    decodeThread?.clean()
    decodeThread = null
  }

}
