/*
 * Provides a form field that records audio clips, up to a configurable count and length, and lists
 * them in a RecyclerView through RecordViewAdapter. Tapping the start layout checks the
 * record-audio permission, then drives a shared AudioRecordService through start, pause, resume
 * and save. Meanwhile a Timer thread counts seconds and posts them to a Handler, which updates the
 * clock and halts at the limit. The clips live in videoVMData: refresh replaces them from form
 * data, and refreshAdapter, called by the adapter as this view's RefreshRrecordListener, adds or
 * removes one entry and reports the new list through RecordViewCallBack. hideView keeps the start
 * control in step with the clip count, read-only mode and whether some view is recording.
 */
package com.ixrenix.apaas.widget.view.recording.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.FormBaseConstraintLayout
import com.ixrenix.apaas.widget.view.recording.RecordViewCallBack
import com.ixrenix.apaas.widget.view.recording.RefreshRrecordListener
import com.ixrenix.apaas.widget.view.recording.adapter.RecordViewAdapter
import com.ixrenix.apaas.widget.view.recording.bean.RecordVideoVmData
import com.ixrenix.apaas.widget.view.recording.bean.RecordViewValue
import com.ixrenix.apaas.widget.view.recording.record.AudioRecordService
import com.ixrenix.apaas.widget.view.recording.util.MediaPlayerUtil

import java.util.Timer
import java.util.TimerTask

class FormRecordView : FormBaseConstraintLayout, FormViewBehavior<Any?>, RefreshRrecordListener {

    /**
     * Message id the timer thread posts to mHandler once per counted second; handleMessage reacts
     * only to this value.
     */
    internal var UPDATE_TEXTVIEW = 0

    var linearLayoutManager: LinearLayoutManager? = null
    var adaptor: RecordViewAdapter? = null
    var record_start_layout:LinearLayout? = null
    var record_time_layout:LinearLayout? = null
    var record_pause_layout:LinearLayout? = null
    var record_fulltime_layout:LinearLayout? = null
    var record_done:ImageView? = null
    var record_content: RecyclerView? = null
    var audioRecorder: AudioRecordService? = null
    var recordtime: TextView? = null
    /**
     * Length in seconds of the clip being saved, copied from count before stopTimer resets count
     * to zero.
     */
    var recordingTime = 0
    /**
     * Seconds elapsed in the current recording; it is incremented on the Timer thread, read on the
     * Handler's thread and reset to zero by stopTimer.
     */
    internal var count = 0
    /**
     * While true, the timer task keeps sleeping in its loop, so count stops advancing until resume
     * clears the flag.
     */
    internal var isPause = false
    internal var maxDuration:Int = 5 //最大录制时长，单位分钟
    private var maxNumber:Int = 1  //最大录制数量，默认为1个
    var maxtime:TextView? = null
    internal var sampleRate = 16000 // 采样率 16000 22050 44100
    private var mTimer: Timer? = null
    private var mTimerTask: TimerTask? = null
    private var viewObservable: ViewObservable? = null
    /**
     * Clips shown by the adapter; comparing its size with maxNumber decides whether a new
     * recording can start.
     */
    var videoVMData: MutableList<RecordViewValue> = mutableListOf()
    /**
     * Set true only after a recording actually starts from this view; the done button refuses to
     * save while it is false.
     */
    var cansave:Boolean? = false
    /**
     * Replaces the clip list with the RecordVideoVmData items of the form value, converting each
     * one with toRecordValue. Nulls and items of other types are skipped, and a null data or value
     * leaves the list untouched.
     */
    override fun refresh(data: FormViewData<Any?>?) {
        if (data == null || null == data.value) {
            return
        }
        videoVMData.clear()
        for (item in data.value as List<*>) {
            if(null != item && item is RecordVideoVmData){
                videoVMData.add(item.toRecordValue())
            }
        }
        hideView()
        adaptor?.setReadonly(isReadOnly())
        adaptor?.refreshData(videoVMData)
        viewObservable?.onViewHeightChange()
    }

    private var mCallback: RecordViewCallBack? = null

    /**
     * Applies one change reported by the adapter: with delete true it removes the entry at
     * postion, otherwise it appends data. The controls and adapter are then refreshed, and
     * mCallback is notified only when isValueChange is true.
     */
    override fun refreshAdapter(
        isValueChange: Boolean,
        data: RecordViewValue,
        delete: Boolean,
        postion: Int
    ) {
        if(delete){
            videoVMData.removeAt(postion)
        }else{
            videoVMData.add(data)
        }
        hideView()
        adaptor?.refreshData(videoVMData)
        // The callback receives new RecordVideoVmData wrappers built from each entry, not
        // videoVMData itself.
        val newdata = mutableListOf<RecordVideoVmData>()
        for (item in videoVMData) {
            newdata.add(RecordVideoVmData(item))
        }
        if (isValueChange) {
            mCallback?.callBack(newdata)
        }
        if (isValueChange) {
            viewObservable?.onViewHeightChange()
        }
        viewObservable?.onViewHeightChange()
    }

    override fun getView(): View? = this

    constructor(
        context: Context,
        uiMode: String,
        orientation: Int,
        model: ViewBean
    ) : super(context, uiMode, orientation, model)

    override fun initContentView(context: Context): View {
        return initView(context)
    }

    @SuppressLint("MissingPermission", "WrongConstant")
    private fun initView(context: Context): View {
        val layoutInflater = LayoutInflater.from(context)
        // Inflated with attachToRoot false; the view is returned through initContentView so the
        // base class can place it.
        val view: View = layoutInflater.inflate(R.layout.layout_record_view, this, false)
        record_start_layout = view.findViewById(R.id.record_start_layout)
        record_time_layout = view.findViewById(R.id.record_time_layout)
        record_pause_layout = view.findViewById(R.id.record_pause_layout)
        record_fulltime_layout = view.findViewById(R.id.record_fulltime_layout)
        record_done = view.findViewById(R.id.startRecord_done)
        recordtime = view.findViewById(R.id.timer_text)
        maxtime = view.findViewById(R.id.maxtime)
        record_content = view.findViewById(R.id.record_content)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        record_content?.layoutManager = layoutManager
        // The adapter reports additions and deletions through refreshAdapter, so this view becomes
        // its listener before the adapter is attached.
        adaptor = RecordViewAdapter(context, record_content!!).apply {
            mRefreshRrecordListener = this@FormRecordView
        }
        record_content?.adapter = adaptor
        
        setOnClickListener()
        return view
    }

    fun setOnClickListener(){
        // Debounced to 1500 ms. After the permission check, it refuses to start while playback is
        // running or while any view is recording, because AudioRecordService.isRecording is a
        // static flag shared by all instances.
        record_start_layout?.setOnClickListener(object : OnSafeClickListener(1500){
            override fun onSafeClick(view: View?) {
                checkPermission(context as Activity){
                    if(it){
                        if(MediaPlayerUtil.isplaing && !MediaPlayerUtil.ispause){
                            Toast.makeText(context, "请结束播放后进行录音。", Toast.LENGTH_SHORT).show()
                            cansave = false
                            return@checkPermission
                        }
                        if(AudioRecordService.isRecording){
                            Toast.makeText(context, "当前已有录音正在进行中，请先完成", Toast.LENGTH_SHORT).show()
                            cansave = false
                            return@checkPermission
                        }
                        audioRecorder = AudioRecordService.getInstance(context, this@FormRecordView)
                        // Only a recorder in STATUS_NO_READY is started; any other status leaves
                        // the UI unchanged and cansave as it was.
                        if (audioRecorder!!.status != AudioRecordService.Status.STATUS_NO_READY) {
                            return@checkPermission
                        }
                        cansave = true
                        // Marks recording as active for every record view, which blocks their
                        // start checks and affects their hideView.
                        AudioRecordService.isRecording = true
                        MediaPlayerUtil.mContext = context
                        MediaPlayerUtil.recyclerView = record_content
                        record_start_layout?.setVisibility(View.GONE);
                        record_time_layout?.setVisibility(View.VISIBLE);
                        record_done?.setVisibility(View.VISIBLE);
                        audioRecorder?.createDefaultAudio(sampleRate)
                        audioRecorder?.startRecord(null)
                        recordtime?.text = "00:00"
                        // Pads the limit to two digits, e.g. maxDuration 5 gives /05:00 and 30
                        // gives /30:00.
                        maxtime?.text = if(maxDuration < 10){"/0${maxDuration}:00"}else{"/${maxDuration}:00"}
                        startTimer()
                        // Only one observer is kept under the stopRecord key, so any earlier one,
                        // possibly added by another view, is removed first. When notified, this
                        // observer pauses a running recording the same way tapping the clock does.
                        if(GlobalObservable.containsKey("stopRecord")){
                            GlobalObservable.deleteObserverWithKey("stopRecord")
                        }
                        GlobalObservable.addObserver(this@FormRecordView, "stopRecord") {
                            if (audioRecorder!!.status == AudioRecordService.Status.STATUS_START) {
                                isPause = true
                                record_time_layout?.setVisibility(View.GONE);
                                record_pause_layout?.setVisibility(View.VISIBLE);
                                record_done?.setVisibility(View.VISIBLE);
                                audioRecorder!!.pauseRecord()
                            }
                        }
                    }else{
                        //权限打开提示
                        AlertDialog.Builder(context)
                            .setTitle(R.string.sendqueue_tip_title)
                            .setMessage(R.string.audio_permission_not_granted)
                            .setPositiveButton(R.string.sendqueue_tip_ok, DialogInterface.OnClickListener {
                                    dialog, which ->
                                dialog.dismiss()
                            })
                            .show()
                    }
                }
            }
        })

        // Tapping the running clock pauses the recording; isPause then holds the timer task in its
        // sleep loop, so count freezes.
        record_time_layout?.setOnClickListener(object : OnSafeClickListener(1500){
            override fun onSafeClick(view: View?) {
                if (audioRecorder!!.status == AudioRecordService.Status.STATUS_START) {
                    isPause = true
                    record_time_layout?.setVisibility(View.GONE);
                    record_pause_layout?.setVisibility(View.VISIBLE);
                    record_done?.setVisibility(View.VISIBLE);
                    audioRecorder!!.pauseRecord()
                }

            }
        })

        // Resume switches the UI back to the clock before checking the limit. Once count has
        // reached maxDuration minutes, the toast shows and the recorder stays paused.
        record_pause_layout?.setOnClickListener(object : OnSafeClickListener(1500){
            override fun onSafeClick(view: View?) {
                if (audioRecorder!!.status == AudioRecordService.Status.STATUS_PAUSE) {
                    isPause = false
                    record_time_layout?.setVisibility(View.VISIBLE);
                    record_pause_layout?.setVisibility(View.GONE);
                    // With maxDuration 5 the limit is 300 seconds.
                    if (count >= maxDuration * 60) {
                        Toast.makeText(context, "录音时长超过最大值", Toast.LENGTH_SHORT).show()
                        return@onSafeClick
                    }
                    audioRecorder!!.startRecord(null)
                }
            }

        })

        record_fulltime_layout?.setOnClickListener(object : OnSafeClickListener(1500){
            override fun onSafeClick(view: View?) {
                Toast.makeText(context, "录音时间已满，请点击保存后再操作", Toast.LENGTH_SHORT).show()
            }

        })

        // Saves the clip. It clears the global recording flag, stamps the save time, sets the
        // length in milliseconds capped at maxDuration minutes, and then stops the recorder with
        // this view as the argument. Finally it resets every control to the idle layout.
        record_done?.setOnClickListener(object : OnSafeClickListener(1500){
            override fun onSafeClick(view: View?) {
                if(cansave == false){
                    Toast.makeText(context, "音频录制或播放中，请先完成操作。", Toast.LENGTH_SHORT).show()
                }else{
                    AudioRecordService.isRecording = false
                    audioRecorder!!.setSaveTime(System.currentTimeMillis().toString())
                    // count is zero once the Handler's limit branch has called stopTimer, so the
                    // recordingTime stored there is kept rather than overwritten.
                    if (count != 0) {
                        recordingTime = count
                    }
                    Log.d("FormBaseViewGroup", "当前计时:$count")
                    // For example, with maxDuration 5, 299 seconds becomes 299000 ms, while 300
                    // seconds or more is stored as 300000 ms.
                    if (recordingTime >= maxDuration * 60) {
                        audioRecorder!!.setTimeLong((maxDuration * 60 * 1000).toLong())
                    } else {
                        audioRecorder!!.setTimeLong(recordingTime * 1000L)
                    }
                    audioRecorder!!.stopRecord(this@FormRecordView)
                    isPause = false
                    stopTimer()
                    record_start_layout?.setVisibility(View.VISIBLE);
                    record_pause_layout?.setVisibility(View.GONE);
                    record_fulltime_layout?.setVisibility(View.GONE);
                    record_time_layout?.setVisibility(View.GONE);
                    record_done?.setVisibility(View.GONE);
                    // Restores the normal done icon, which the limit branch in mHandler replaces
                    // with record_full_done.
                    record_done?.setImageResource(R.drawable.record_done);
                }
            }

        })


    }


    /**
     * The error text is hidden when the value is valid or the field is read-only; observers are
     * told the height may have changed because the view can grow or shrink.
     */
    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String?) {
        errorTextView.visibility = if (isLegal || isReadOnly) GONE else VISIBLE
        errorTextView.text = msg
        viewObservable?.onViewHeightChange()

    }

    /**
     * In read-only mode, the start control is hidden and any error is cleared. Otherwise the start
     * control takes this view's own visibility, but only while fewer than maxNumber clips exist.
     */
    override fun setReadonly(readonly: Boolean) {
        setReadOnly(readonly)
        if (isReadOnly) {
            record_start_layout?.setVisibility(GONE)
            refreshViewAfterValidate(true, "")
        } else {
            if(videoVMData.size < maxNumber){
                record_start_layout?.setVisibility(visibility)
            }
        }
        adaptor?.setReadonly(readonly)
        viewObservable?.onViewHeightChange()
    }

    override fun setRequired(isRequired: Boolean) {
        setViewRequire(isRequired)
    }

    fun setTitle(title:String) {
        setTitleText(title)
    }

    /**
     * Maps the quality code to a sample rate in Hz, with unknown codes falling back to 16000. The
     * rate is used the next time a recording is created.
     */
    fun setQuality(quality:String) {
        when (quality) {
            "0" -> sampleRate = 16000
            "1" -> sampleRate = 22050
            "2" -> sampleRate = 44100
            else -> sampleRate = 16000
        }
    }

    /**
     * Clamps the limit to 5 through 60 minutes, e.g. 90 becomes 60 and 2 becomes 5.
     */
    fun setMaxDuration(maxTime:Int) {
        if(maxTime >60){
            maxDuration = 60
        }else if(maxTime < 5){
            maxDuration = 5
        }else{
            maxDuration = maxTime
        }

    }

    /**
     * Clamps the clip count to 1 through 5, e.g. 0 becomes 1 and 8 becomes 5.
     */
    fun setmaxNumber(maxNum:Int) {
        if(maxNum > 5){
            maxNumber = 5
        }else if(maxNum < 1){
            maxNumber = 1
        }else{
            maxNumber = maxNum
        }

    }

    fun setCallBack(callBack: RecordViewCallBack){
        mCallback = callBack
    }

    fun setViewObservable(viewObservable: ViewObservable) {
        this.viewObservable = viewObservable
    }

    /**
     * The recorder and the player are shared statics, so they are cancelled or released only when
     * their stored context is this view's context.
     */
    fun release(){
        if(AudioRecordService.mContext == context){
            audioRecorder?.cancel()
            stopTimer()
        }
        if(MediaPlayerUtil.mContext == context){
            adaptor?.realse()
            MediaPlayerUtil.release()
        }
        // Only this view's own "stopRecord" observer is removed; one that another view added stays.
        GlobalObservable.deleteObserverWithObserver(this)
    }


    /**
     * Sets the start control's state. With maxNumber clips or more, every control is hidden.
     * Otherwise, when the view is not read-only and either no recording is running or the
     * recording is bound to another view, the control follows this view's visibility; in any other
     * case it is hidden. For example, maxNumber 1 with one clip hides everything.
     */
    private fun hideView(){
        if(videoVMData.size >= maxNumber){
            record_start_layout?.setVisibility(View.GONE)
            record_time_layout?.setVisibility(View.GONE);
            record_pause_layout?.setVisibility(View.GONE);
            record_fulltime_layout?.setVisibility(View.GONE);
            record_done?.setVisibility(View.GONE);
        }else if(!isReadOnly && !AudioRecordService.isRecording){
            record_start_layout?.setVisibility(visibility)
        }else if(AudioRecordService.bindview != this && !isReadOnly){
            record_start_layout?.setVisibility(visibility)
        }else{
            record_start_layout?.setVisibility(View.GONE)
        }

    }

    internal fun updateTextView() {
        recordtime!!.text = formatTime(count)
    }

    /**
     * Creates the Timer and its task only if they are absent, then schedules a run every second
     * after a one-second delay. Each run increments count on the timer thread and posts
     * UPDATE_TEXTVIEW to mHandler.
     */
    internal fun startTimer() {
        if (mTimer == null) {
            mTimer = Timer()
        }
        if (mTimerTask == null) {
            mTimerTask = object : TimerTask() {
                override fun run() {
                    count++
                    Log.i("FormBaseViewGroup", "count: $count")
                    sendMessage(UPDATE_TEXTVIEW)
                    // Hold the timer thread while recording is paused
                    do {
                        try {
                            Log.i("FormBaseViewGroup", "sleep(1000)...")
                            Thread.sleep(1000)
                        } catch (e: InterruptedException) {
                        }
                    } while (isPause)
                }
            }
        }
        if(mTimer != null && mTimerTask != null)
            mTimer!!.schedule(mTimerTask, delay.toLong(), period.toLong())
    }


    /**
     * Both objects are cancelled and nulled so that the next startTimer builds fresh ones, since a
     * cancelled Timer or TimerTask cannot be scheduled again.
     */
    internal fun stopTimer() {
        if (mTimer != null) {
            mTimer!!.cancel()
            mTimer = null
        }
        if (mTimerTask != null) {
            mTimerTask!!.cancel()
            mTimerTask = null
        }
        count = 0
    }

    fun sendMessage(id: Int) {
        if (mHandler != null) {
            val message = Message.obtain(mHandler, id)
            mHandler!!.sendMessage(message)
        }
    }

    /**
     * A no-argument Handler is bound to the Looper of the thread that builds the view, so tick
     * handling and UI updates run there rather than on the timer thread.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == UPDATE_TEXTVIEW) {
                updateTextView()
                // For example, with maxDuration 5 the branch runs at count 300. It pauses the
                // recorder, shows the full-time layout and the full-done icon, stores
                // recordingTime and stops the timer.
                if (count / 60 >= maxDuration) {
                    audioRecorder?.pauseRecord()
                    record_start_layout?.setVisibility(View.GONE);
                    record_time_layout?.setVisibility(View.GONE);
                    record_pause_layout?.setVisibility(View.GONE);
                    record_fulltime_layout?.setVisibility(this@FormRecordView.visibility);
                    record_done?.setImageResource(R.drawable.record_full_done);
                    recordingTime = count
                    stopTimer()
                }
            }
        }
    }


    private val delay: Int

    private val period: Int

    private var isStop = true

    /**
     * Both values are one second, so the first tick arrives a second after startTimer and then
     * once per second.
     */
    init {
        delay = 1000
        period = 1000
    }

    /**
     * Formats a second count as minutes and seconds, e.g. 125 gives 02:05.
     */
    fun formatTime(seconds: Int): String {
        val minutes = seconds / 60 % 60
        val remainingSeconds = seconds % 60
        return String.format("%02d:%02d", minutes, remainingSeconds)
    }

    /**
     * Requests RECORD_AUDIO under a fresh request code and passes the granted result to callback.
     * Any exception thrown by callback is caught and printed, and the listener then returns true.
     */
    internal fun checkPermission(activity: Activity,callback: (Boolean) -> Unit ) {
        val requestCode = PermissionRequestUtil.getRequestCode()
        val data = mutableListOf(
            Manifest.permission.RECORD_AUDIO
        )
        PermissionRequestUtil.addRequestPermission(requestCode, data) { isAllPermissionGranted, _ ->
            try {
                callback.invoke(isAllPermissionGranted)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            true
        }
            .ensurePermissionGranted(requestCode, activity)
    }
}
