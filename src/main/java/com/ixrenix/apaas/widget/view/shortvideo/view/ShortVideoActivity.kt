/*
 * Records a short video with CameraX and hands the finished file to a playback screen. Intent
 * extras supply the file name, directory and maximum duration. Once the preview view is posted, a
 * preview and a VideoCapture use case are bound to the activity lifecycle, and the record button's
 * state callbacks start and stop a Recording. A main-thread Handler starts and stops the
 * chronometer, and an orientation listener updates the capture rotation and turns the switch
 * button. Location updates run from creation until recording stops or the activity is destroyed,
 * and isErrOperation decides whether a finalized file is deleted or opened for playback.
 */
package com.ixrenix.apaas.widget.view.shortvideo.view

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.KeyEvent
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Chronometer
import android.widget.ImageButton
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.QuaroraLBSType
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.photolib.util.setOnSafeClickListener
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.serviceTime
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.view.shortvideo.ShortVideoUtil
import com.ixrenix.apaas.widget.view.shortvideo.QuaroraShortVideoService
import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoValue
import java.io.File
import java.util.UUID

class ShortVideoActivity : AppCompatActivity(), LifecycleOwner {

  /**
   * Lens that startVideo binds; the switch button toggles it and rebinds the camera.
   */
  private var lensFacing = CameraSelector.LENS_FACING_BACK
  private var preview: Preview? = null
  /**
   * Rebuilt on every bind by setVideoCaptureConfig or setNoRiskConfig, and null until the first
   * bind runs, in which case startToRecord returns without recording.
   */
  private var videoCapture: VideoCapture<Recorder>? = null
  /**
   * Non-null only between a successful start and stopToRecord or an error Finalize; onRecording
   * checks it to decide whether to start the timer.
   */
  private var recording: Recording? = null
  private var videoFile: File? = null
  /**
   * Surface rotation constant last chosen by rotationAction; startVideo passes it to
   * setVideoCaptureConfig on the next bind.
   */
  private var configRotation = 0

  private var fileName: String? = null
  private var fileDir: String? = null
  /**
   * Limit taken from the intent, default 15; it selects quality and bitrate and sets the overtime
   * flag.
   */
  private var maxDuration = 15
  private var locationValue: LocationValue? = null

  //  是否为取消/异常操作，为 true 时录制结束后删除文件
  private var isErrOperation = false

  private lateinit var previewView: PreviewView
  private lateinit var videoBtn: RecordProgressView
  private lateinit var cancelBtn: ImageButton
  internal lateinit var switchBtn: ImageButton
  private lateinit var timeView: Chronometer

  // 方向监听
  internal enum class Degree(val degree: Float) {
    /**
     * Each value holds the device angle in degrees, which rotationAction uses as the start and end
     * angles of the switch button's rotation.
     */
    UP(0f), DOWN(180f),
    RIGHT(90f), LEFT(270f)
  }

  /**
   * Last snapped direction; it changes only when the sensor angle falls in one of the bands in
   * onOrientationChanged.
   */
  private  var direction = Degree.UP
  /**
   * Set once startToRecord passes the permission check; cleared by the Finalize event.
   */
  internal var isRecording = false
  /**
   * Created in startVideo, so messages sent before the first startVideo are dropped by the safe
   * call.
   */
  private var handler: Handler? = null
  private lateinit var listener: OrientationEventListener
  companion object{
    private val TAG = ShortVideoActivity::class.java.simpleName
    private const val TIMER_START = 1
    private const val TIMER_STOP = 2
  }


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_short_video_view)

    initDataAndView()

    // 方向变化
    listener = object : OrientationEventListener(this) {
      override fun onOrientationChanged(orientation: Int) {
        if (orientation == ORIENTATION_UNKNOWN) {
          return
        }
        // Angles between the bands keep the previous direction, so small tilts do not flip it,
        // e.g. 85 gives RIGHT, 355 gives UP because it is outside 10..350, and 45 leaves the
        // direction unchanged.
        var nextDirection = direction
        when (orientation) {
          in 81..99 -> {
            nextDirection = Degree.RIGHT
          }
          in 171..189 -> {
            nextDirection = Degree.DOWN
          }
          in 261..279 -> {
            nextDirection = Degree.LEFT
          }
          !in 10..350 -> {
            nextDirection = Degree.UP
          }
        }
        // Only an actual change calls rotationAction, so the animation is not restarted on every
        // sensor event.
        if (direction != nextDirection) {
          val preDirection = direction
          direction = nextDirection
          rotationAction(preDirection, direction)
        }
        if(isRecording){
          switchBtn.clearAnimation()
          switchBtn.visibility
        }

      }
    }
    listener.enable()

  }

  override fun onDestroy() {
    super.onDestroy()
    videoBtn.release()
    // Set before stopToRecord so that the Finalize event, delivered afterwards on the main
    // executor, deletes the file instead of opening playback.
    isErrOperation = true
    // Covers the case where onCreate did not reach the listener assignment.
    if (::listener.isInitialized) {
      listener.disable()
    }
    stopToLocation()
    stopToRecord()
  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    // The Finalize event from stopToRecord is delivered later through the main executor, so
    // setting isErrOperation afterwards still makes that handler delete the file; false is
    // returned without calling super because finish was already requested.
    return if (KeyEvent.KEYCODE_BACK == keyCode) {
      exitVideo()
      stopToRecord()
      isErrOperation = true
      checkFileIsExistAndDelete()
      QuaroraShortVideoService.onShortVideoListener = null
      false
    } else {
      super.onKeyDown(keyCode, event)
    }
  }

  private fun setBtnClickListener() {
    // Switching rebinds every use case through startVideo; the button is hidden while recording,
    // so the lens cannot change mid-recording.
    switchBtn.setOnSafeClickListener {
      lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK) {
        CameraSelector.LENS_FACING_FRONT
      } else {
        CameraSelector.LENS_FACING_BACK
      }
      try {
        startVideo()
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }

    cancelBtn.setOnClickListener(object : OnSafeClickListener() {
      override fun onSafeClick(v: View) {
        // Cancel follows the same cleanup as the back key: delete the file and clear the service
        // listener.
        isErrOperation = true
        exitVideo()
        checkFileIsExistAndDelete()
        QuaroraShortVideoService.onShortVideoListener = null
      }
    })

    videoBtn.setRecordStateListener(object : RecordProgressView.OnRecordStateListener {
      override fun onRecording() {
        // startToRecord can return early with recording still null (nothing bound, or no audio
        // permission), and then the timer is not started.
        startToRecord()
        if (recording != null) {
          handler?.sendEmptyMessage(TIMER_START)
        }
      }

      // Pause and finish both end the recording; the file is delivered or deleted later by the
      // Finalize event.
      override fun onPause() {
        stopToRecord()
        handler?.sendEmptyMessage(TIMER_STOP)
        stopToLocation()
      }

      override fun onFinish() {
        stopToRecord()
        handler?.sendEmptyMessage(TIMER_STOP)
        stopToLocation()
      }
    })
  }

  private fun stopTimer() {
    timeView.stop()
  }

  private fun startTimer() {
    // Resetting the base makes the chronometer count from zero for each recording.
    timeView.base = SystemClock.elapsedRealtime()
    timeView.format = "%s"
    timeView.visibility = View.VISIBLE
    timeView.start()
  }


  /**
   * 摄影摄像启动
   */
  @RequiresApi(Build.VERSION_CODES.R)
  @SuppressLint("RestrictedApi")
  private fun startVideo() {

    // 获取屏幕的真实宽高
    val displayMetrics = DisplayMetrics()
    // When the view has no display yet the metrics stay zero; they are only logged.
    previewView.display?.getRealMetrics(displayMetrics)
    val heightPixels = displayMetrics.heightPixels
    val widthPixels = displayMetrics.widthPixels
    Log.d(TAG, "Screen metrics: $widthPixels * $heightPixels")
    // 获取ProcessCameraProvider的实例
    val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

    // The listener runs on the main executor once the provider is ready, so views and use case
    // fields are touched on the main thread.
    cameraProviderFuture.addListener({
      val cameraProvider = cameraProviderFuture.get()

      // 设置预览配置
      setPreviewConfig()

      val cameraSelector =
          CameraSelector.Builder().requireLensFacing(lensFacing).build()
          try {
            // 使用之前必须解绑定用例
            cameraProvider.unbindAll()
            var supportRecord = false
            val cameraInfo = cameraProvider.getCameraInfo(cameraSelector)
            // A usable SD resolution selects the duration-based config with the current rotation;
            // otherwise setNoRiskConfig picks qualities with fallback strategies.
            supportRecord = checkSDResolutionRisk(cameraInfo)

            if(supportRecord){
              setVideoCaptureConfig(configRotation)
            }else{
              setNoRiskConfig()
            }

            // Binding to this activity's lifecycle stops the camera when the activity is
            // destroyed.
            cameraProvider.bindToLifecycle(this,cameraSelector,preview, videoCapture)
            // 将预览输出到预览视图
            preview?.setSurfaceProvider(previewView.surfaceProvider)

          } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "Use case binding failed", e)
          }
    }, ContextCompat.getMainExecutor(this))

    // Replaced on every startVideo call, including each lens switch.
    handler = object : Handler(Looper.getMainLooper()) {
      override fun handleMessage(msg: Message) {
        when (msg.what) {
          TIMER_START -> {
            startTimer()
          }
          TIMER_STOP -> {
            stopTimer()
          }
          else -> Unit
        }
      }
    }

  }


  private fun setPreviewConfig(){
    val builder = Preview.Builder() //预览
    //设置实时动态预览反馈图样式
    builder.setTargetResolution(Size(window.decorView.width,window.decorView.height))
    preview = builder.build()
  }

  /**
   * 设置无风险的分辨率和码率
   *
   */
  private fun setNoRiskConfig(){
    // 分辨率设置
    var qualitySelector: QualitySelector? = null
    // 码率设置
    val targetEBitRate: Int
    // Up to 15 s asks for FHD and tries lower qualities first if it is unsupported; longer
    // durations ask for HD and try higher qualities first.
    if (maxDuration <= 15) {
      qualitySelector = QualitySelector.from(
          Quality.FHD,
          FallbackStrategy.lowerQualityOrHigherThan(Quality.FHD)
      )
    } else {
      qualitySelector = QualitySelector.from(
          Quality.HD,
          FallbackStrategy.higherQualityOrLowerThan(Quality.HD)
      )
    }

    // Bitrate halves beyond 60 s, e.g. 30 s gives HD at 1638400 and 120 s gives HD at 819200.
    if(maxDuration <= 60){
      targetEBitRate =  1638400
    }else{
      targetEBitRate =  819200
    }

    val recorder = Recorder.Builder()
        .setQualitySelector(qualitySelector)
        .setTargetVideoEncodingBitRate(targetEBitRate)
        .build()
    videoCapture = VideoCapture.withOutput(recorder)
  }


  private fun setVideoCaptureConfig(configRotation:Int) {
    // 录制码率
    var targetEBitRate = 1638400

    // Only exact values match: 15 gives FHD, 60 gives HD, and any other value such as 30 gives SD,
    // all at 1638400 with no fallback strategy.
    val qualitySelector = when (maxDuration) {
      15 -> QualitySelector.from(Quality.FHD)
      60 -> QualitySelector.from(Quality.HD)
      else -> QualitySelector.from(Quality.SD)
    }

    val recorder = Recorder.Builder()
        .setTargetVideoEncodingBitRate(targetEBitRate)
        .setQualitySelector(qualitySelector)
        .build()

    VideoCapture.Builder(recorder).setVideoOutput {
    }
    videoCapture = VideoCapture.withOutput(recorder)
    // Later orientation changes are applied through rotationAction on this same use case.
    videoCapture?.targetRotation = configRotation
  }

  /**
   * Returns true when SD is supported with a standard 720x480 or 480x720 resolution, or with at
   * least 345600 pixels; returns false when SD is unsupported, its resolution is null or a call
   * throws.
   */
  fun checkSDResolutionRisk(cameraInfo: CameraInfo):Boolean{
    try {
      val supportedQualities = QualitySelector.getSupportedQualities(cameraInfo)

      if (supportedQualities.contains(Quality.SD)) {
        val resolution = QualitySelector.getResolution(cameraInfo, Quality.SD)
        if (resolution != null) {
          // 获取实际宽高（注意：可能是 width < height，如竖屏 480x720）
          val width = resolution.width
          val height = resolution.height
          Log.d("CameraCheck", "SD 实际分辨率: ${width}x${height}")

          // 判断是否为标准 SD 分辨率（720x480 或 480x720）
          val isStandardSD = (width == 720 && height == 480) ||
              (width == 480 && height == 720)

          if (isStandardSD) {
            return true  // 不会卡顿，可以安全使用
          } else {
            Log.e("CameraCheck", "风险：非标准 SD 分辨率 (${width}x${height})，录像编码可能不稳定")

            // 更严谨：检查像素总量（判断是否属于 SD 级别）
            val pixelCount = width * height
            // For example 800x600 gives 480000 and returns true, while 640x480 gives 307200 and
            // returns false, so startVideo uses setNoRiskConfig.
            return pixelCount >= 720 * 480  // 是 SD 级别
          }
        }
      } else {
        Log.w("CameraCheck", "设备不支持 Quality.SD")
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return false
  }

  /**
   * 录像
   *
   */
  @RequiresApi(Build.VERSION_CODES.R)
  @SuppressLint("MissingPermission", "RestrictedApi")
  private fun startToRecord() {
    try {

      // 防止用例未绑定
      val videoCapture = this.videoCapture ?: return

      // The name from the intent is used when present, otherwise a random UUID with .mp4; the
      // local shadows the field so buildVideoData gets the name actually used.
      val fileName = fileName?:(UUID.randomUUID().toString()+".mp4")
      videoFile = FileUtil.createFile(fileDir,fileName)

      val outputOptions = FileOutputOptions.Builder(videoFile!!).build()

      // The file is created before this check, and without RECORD_AUDIO the method returns with
      // recording still null.
      if (ActivityCompat.checkSelfPermission(
              this,
              Manifest.permission.RECORD_AUDIO
          ) != PackageManager.PERMISSION_GRANTED
      ) {
        return
      }

      // Hiding the switch blocks lens changes until stopToRecord shows it again.
      isRecording = true
      switchBtn.clearAnimation()
      switchBtn.visibility = View.GONE

      recording = videoCapture.output
          .prepareRecording(this, outputOptions)
          .withAudioEnabled()
          .start(ContextCompat.getMainExecutor(this)) { recordEvent ->
            when (recordEvent) {
              is VideoRecordEvent.Start -> {
                // 视频录制已开始 显示提示
                Toast.makeText(this,"开始录制",Toast.LENGTH_SHORT).show()
              }
              is VideoRecordEvent.Finalize -> {
                // Finalize arrives after a stop or after an error, and both clear the recording
                // flag.
                isRecording = false
                // 视频录制已完成
                if (recordEvent.hasError()) {
                  // 录制有误
                  recording?.close()
                  recording = null
                  Toast.makeText(this,"录制失败: ${recordEvent.error}",Toast.LENGTH_SHORT).show()
                } else {
                  // Cancel, back and destroy set the flag, so their file is deleted; a normal stop
                  // opens playback and ends this activity.
                  if(isErrOperation) {
                    checkFileIsExistAndDelete()
                  } else {
                    startPreview(buildVideoData(fileDir!!,fileName))
                  }
                }
              }
            }
          }
    } catch (e: Exception) {
      e.printStackTrace()
      Toast.makeText(this, "请退出相机再重试", Toast.LENGTH_SHORT).show()
    }
  }
  /**
   * 检查文件是否存在，存在则删除
   */
  private fun checkFileIsExistAndDelete(){
    videoFile?.apply {
      if(exists()){
        delete()
      }
    }
  }

  /**
   * 得到文件数据
   */
  private fun buildVideoData(filePath:String,fileName:String):ShortVideoValue{
    return ShortVideoValue().apply {
      localPath = "$filePath/$fileName"
      datetime = serviceTime().time.toString()
      this.fileName = fileName
      storage = ""
      // Inside apply, maxDuration after this assignment refers to the value's own property, which
      // now equals the activity's limit.
      maxDuration = this@ShortVideoActivity.maxDuration
      this.fileDir = this@ShortVideoActivity.fileDir.toString()
      // The measured length of the saved file is compared with maxDuration to set overtime.
      val videoTimeLength = ShortVideoUtil.getVideoTimeLength(localPath)
      if(videoTimeLength > maxDuration){
        overtime = true
      }
    }
  }

  /**
   * 进入预览界面
   */
  private fun startPreview(videoValue: ShortVideoValue){
    ShortVideoPlayActivity.start(this,videoValue,locationValue,true)
    exitVideo()
  }

  /**
   * 停止录像
   */
  private fun stopToRecord() {
    try {
      // Stopping returns at once; the saved file is handled by the Finalize event. With no
      // recording this only shows the switch button.
      recording?.stop()
      recording = null
      switchBtn.visibility = View.VISIBLE
    } catch (e: Exception) {
      e.printStackTraceAndLog()
    }
  }

  /**
   * 开始定位
   */
  private var onLocationResultListener: OnLocationResultListener? = null
  private val rate: Int = 2000
  private fun startToLocation() {
    // Unregisters any earlier listener so only one is ever registered.
    if (onLocationResultListener != null) stopToLocation()
    onLocationResultListener = buildLocationResultListener()
    //定位配置
    val option = LbsOption(QuaroraLBSType.AMAP_BD_MIX).setConsecutiveMode(true).setLbsInterval(rate).setScene("短视频")
    QuaroraLBSService.doLocation(this, option, onLocationResultListener!!)
  }

  /**
   * 停止定位
   */
  private fun stopToLocation() {
    // Called on pause, finish and destroy, so location updates stop once recording ends.
    onLocationResultListener?.apply { QuaroraLBSService.stopInsByOnLocationResultListener(this) }
    onLocationResultListener = null
  }


  /**
   * 屏幕旋转监听，x轴随着旋转。
   *
   * @param from
   * @param to
   */
  internal fun rotationAction(from: Degree, to: Degree) {
    // Angles for the button come from the Degree values with signs chosen by the transition, e.g.
    // UP to RIGHT animates 0 to -90 with ROTATION_270, RIGHT to UP animates -90 to 0, UP to LEFT
    // animates 0 to 90 with ROTATION_90, and DOWN to LEFT animates 180 to -270.
    var fromR = from.degree
    var toR = to.degree
    when (to) {
      Degree.UP -> {
        Log.d("ShortVideo", "phone set to up")
        configRotation = Surface.ROTATION_0
        fromR = -from.degree
      }
      Degree.DOWN -> {
        Log.d("ShortVideo", "phone set to down")
        configRotation = Surface.ROTATION_180
        fromR = -from.degree
      }
      Degree.RIGHT -> {
        Log.d("ShortVideo", "phone set to right")
        configRotation = Surface.ROTATION_270
        if(from == Degree.UP || from == Degree.DOWN){
          toR = -to.degree
        }
      }
      Degree.LEFT -> {
        Log.d("ShortVideo", "phone set to left")
        configRotation = Surface.ROTATION_90
        toR = if(from == Degree.DOWN){
          -Degree.LEFT.degree
        }else{
          Degree.RIGHT.degree
        }
      }
    }
    // Updates the bound capture for the next recording; configRotation keeps the value for the
    // next bind.
    videoCapture?.targetRotation = configRotation
    switchBtn.startAnimation(animRotate(fromR, toR))
  }

  private fun animRotate(
      fromDegrees: Float, toDegrees: Float, duration: Long = 500
  ): RotateAnimation {
    val rotate = RotateAnimation(
        fromDegrees, toDegrees,
        Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f
    )
    rotate.apply {
      this.duration = duration
      // fillAfter keeps the button at its final angle until the next rotation or clearAnimation.
      fillAfter = true
      interpolator = LinearInterpolator()
      repeatMode=Animation.RESTART
    }
    return rotate
  }

  private fun buildLocationResultListener(): OnLocationResultListener {
    return object : OnLocationResultListener {
      override fun onLocationResult(locationInfo: LocationValue) {
        locationValue = locationInfo
      }

      override fun onLocationFailed(reason: String) {
        val locationCache = QuaroraLBSService.getLocationCache(this@ShortVideoActivity,LbsOption())
        // The cache is used only when its exception text is blank and its coordinates are not
        // both zero. Otherwise any earlier result is kept.
        if(locationCache == null || !locationCache.exception.isNullOrBlank() || (locationCache.longitude == 0.0 && locationCache.latitude == 0.0) ){
          // Only logs when no earlier fix exists; a failure never clears a previous result.
          if (locationValue == null) {
            Log.d(TAG, "定位失败，错误码：$reason")
          }
        }else{
          locationValue = locationCache
        }
      }
    }
  }
  private fun initDataAndView() {
    // 获取传入的数据
    val extras = intent.extras
    fileName = extras?.getString("fileName")
    fileDir = extras?.getString("fileDir")
    // 获取最大录制时长
    maxDuration = extras?.getInt("maxDuration", 15)?:15

    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
    // Hide the actionBar
    supportActionBar?.hide()

    previewView = findViewById(R.id.previewView)
    videoBtn = findViewById(R.id.video_btn)
    cancelBtn = findViewById(R.id.cancel_btn)
    switchBtn = findViewById(R.id.switch_btn)
    timeView = findViewById(R.id.timer)

    // The record button receives the same limit used for quality, bitrate and overtime.
    videoBtn.setMaxDuration(maxDuration)
    cancelBtn.setImageBitmap(IconDataManager.getInternalIcon(this, "dismiss", -1, 25))
    switchBtn.setImageBitmap(IconDataManager.getInternalIcon(this, "camera-switch", -1, 40))

    // Location starts before the camera so a fix can be ready when the video is handed on.
    startToLocation()

    // Set listener
    setBtnClickListener()

    // Posting defers startVideo until the preview view is attached, so its display can be read for
    // metrics.
    previewView.post{
      startVideo()
    }

  }


  /**
   * 退出摄影摄像活动
   */
  private fun exitVideo() {
    finish()
  }


}
