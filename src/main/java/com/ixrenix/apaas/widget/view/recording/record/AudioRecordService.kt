/*
 * Records microphone audio as 16-bit mono PCM, encodes it to MP3 with LAME one segment per start,
 * and on stop merges the segments into a single MP3 that is reported back on the main thread.
 * createDefaultAudio must run first: it builds the AudioRecord and the target file name. Each
 * startRecord then chains a new IO writer coroutine behind the previous one, and that writer loops
 * until pause, stop or cancel changes the shared status or cancel flag. stopRecord calls release,
 * which waits for the last writer and then merges on IO while a progress dialog is shown. The
 * static mContext set by getInstance is used by that dialog and by the failure toast.
 */
package com.ixrenix.apaas.widget.view.recording.record

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log
import android.widget.Toast
import com.example.myrecroddemo.util.PcmToAac
import com.naman14.androidlame.LameBuilder
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import com.ixrenix.apaas.widget.view.recording.RefreshRrecordListener
import com.ixrenix.apaas.widget.view.recording.bean.RecordViewValue
import com.ixrenix.apaas.widget.view.recording.util.FileUtil
import com.ixrenix.apaas.widget.view.recording.view.FormRecordView
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Only one instance exists, created by AudioRecorderHolder and handed out by both getInstance
 * functions.
 */
class AudioRecordService private constructor() {
    private val TAG = AudioRecordService.javaClass.name
    /**
     * Only this class changes the status; the writer loop keeps running only while it is
     * STATUS_START.
     */
    var status = Status.STATUS_NO_READY//录音的状态
        private set
    /**
     * Segment names in the order they were recorded, so the merge joins them in that order.
     */
    private val filesName = ArrayList<String>()//文件名
    private var savetime: String? = null//保存时间
    private var timelong: Long = 0
    private var mRefreshRrecordListener: RefreshRrecordListener? = null
    private var audioRecord: AudioRecord? = null
    private var bufferSizeInBytes: Int = 0
    /**
     * Each new writer first joins the one before it, so joining only this last job waits for every
     * segment to finish.
     */
    private var writer: Job? = null//最后一段的写入协程
    /**
     * Set by a writer when a write fails; mergeMp3Files reads and resets it, and cancel also
     * resets it.
     */
    private var writeFailed = false//分段写入是否失败

    internal var recordViewValue: RecordViewValue? = null
    enum class Status {
        STATUS_NO_READY,
        STATUS_READY,
        STATUS_START,
        STATUS_PAUSE,
        STATUS_STOP
    }

    fun setRefreshRrecordListener(mRefreshRrecordListener:RefreshRrecordListener?) {
        this.mRefreshRrecordListener=mRefreshRrecordListener
    }
    fun setSaveTime(savetime:String) {
        this.savetime=savetime
    }
    fun setTimeLong(timelong:Long) {
        this.timelong=timelong
    }

    /**
     * @param sampleRate 录音的采样频率
     */
    fun createDefaultAudio(sampleRate: Int) {
        // The sample rate is shared companion state. 16000 maps to 24, 22050 to 32 and 44100 to
        // 64; any other rate keeps the bitrate from the previous call.
        AUDIO_SAMPLE_RATE = sampleRate
        when(sampleRate) {
            16000->{ AUDIO_BIT_RATE = 24 }
            22050->{ AUDIO_BIT_RATE = 32 }
            44100->{AUDIO_BIT_RATE = 64}
        }
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRate, AUDIO_CHANNEL, AUDIO_ENCODING)
        //创建AudioRecorder对象
        audioRecord = AudioRecord(AUDIO_INPUT,
                AUDIO_SAMPLE_RATE, AUDIO_CHANNEL, AUDIO_ENCODING,
                bufferSizeInBytes)
        status = Status.STATUS_READY
        //创建文件
        recordViewValue = RecordViewValue()
        // A fresh UUID name is made on each setup, so every session merges into its own file.
        recordViewValue!!.fileName = UUID.randomUUID().toString() + ".mp3"
    }

    /**
     * 开始录音
     * @param listener 录音数据回调
     */
    fun startRecord(listener: RecordStreamListener?) {
        if (status == Status.STATUS_NO_READY || recordViewValue?.fileName.isNullOrEmpty()) {
            throw IllegalStateException("录音尚未初始化,请检查是否禁止了录音权限~")
        }
        if (status == Status.STATUS_START) {
            throw IllegalStateException("正在录音")
        }
        Log.d("AudioRecorder", "===startRecord===" + audioRecord!!.state)
        cancel=false
        audioRecord!!.startRecording()
        // Recording and its segment named from this call on, so a pause or stop tapped at once finds
        // them; each segment's writer starts after the one before it has ended.
        status = Status.STATUS_START
        // The index is the number of segments so far, e.g. "0_<uuid>.mp3" first and "1_<uuid>.mp3"
        // after a pause and resume.
        val fileName = "${filesName.size}_${recordViewValue?.fileName}"
        filesName.add(fileName)
        // The old job is captured before the field is overwritten, so the new coroutine can wait
        // on it.
        val before = writer
        writer = GlobalScope.launch(Dispatchers.IO){
            before?.join()
            writeDataTOMp3File(listener, fileName)
        }

    }

    /**
     * 暂停录音
     */
    fun pauseRecord() {
        Log.d("AudioRecorder", "===pauseRecord===")
        if (status != Status.STATUS_START) {
            throw IllegalStateException("没有在录音")
        } else {
            audioRecord!!.stop()
            // Leaving STATUS_START ends the running writer's loop, which then flushes and closes
            // its segment.
            status = Status.STATUS_PAUSE
        }
    }

    /**
     * 停止录音
     */
    fun stopRecord(mRefreshRrecordListener: RefreshRrecordListener) {
        Log.d("AudioRecorder", "===stopRecord===")
        if (status == Status.STATUS_NO_READY || status == Status.STATUS_READY) {
            throw IllegalStateException("录音尚未开始")
        } else {
            // Reached from START, PAUSE or an earlier STOP; any other state throws above.
            audioRecord!!.stop()
            status = Status.STATUS_STOP
            release(mRefreshRrecordListener)
        }
    }

    /**
     * 释放资源
     */
    fun release(mRefreshRrecordListener: RefreshRrecordListener) {
        Log.d("AudioRecorder", "===release===")
        try {
            // With no segments nothing is merged and no dialog opens, but the recorder is still
            // released below.
            if(filesName.size>0){
               val fileArray:ArrayList<String> =ArrayList<String>();
                for(link in filesName){
                    fileArray.add(PathConstant.AUDIOPATH+"/"+link)
                }
                // Clearing here makes the next session's segments start again at index 0.
                filesName.clear()
                recordViewValue?.filePath=PathConstant.AUDIOPATH+"/"+recordViewValue?.fileName
                recordViewValue?.datetime=savetime?:""

                // Merging runs on IO, once the last segment's writer has closed its file, while the
                // dialog is opened on Main; mContext must be an Activity here.
                val writing = writer
                // Capturing the value keeps the merge on this session's object even if
                // createDefaultAudio later replaces the field.
                val value = recordViewValue
                GlobalScope.launch(Dispatchers.IO){
                    GlobalScope.launch(Dispatchers.Main) {
                        ProgressDialog.Continue.open(mContext as Activity, "正在保存录音，请稍后...")
                    }
                    writing?.join()
                    //合并MP3文件
                     mergeMp3Files(fileArray,mRefreshRrecordListener,value)
                }
            }
        } catch (e: IllegalStateException) {
            throw IllegalStateException(e.message)
        }

        // The recorder is released without waiting for the writer; the writer's read falls back to
        // break once audioRecord is null.
        if (audioRecord != null) {
            audioRecord!!.release()
            audioRecord = null
        }
        status = Status.STATUS_NO_READY

    }

    /**
     * 取消录音
     *
     */
    fun cancel() {
        // Setting this companion flag stops any running writer loop.
        cancel = true
        if (audioRecord != null) {
            audioRecord!!.stop()
            audioRecord!!.release()//释放资源
            audioRecord = null
        }
        //删除文件
        if (filesName != null) {
            FileUtil.clearFiles(filesName)
        }
        status = Status.STATUS_NO_READY
        recordViewValue=null
        filesName.clear()
        writeFailed = false
        // The static context and view are cleared, so getInstance must be called again before
        // another release shows its dialog.
        isRecording = false
        mContext = null
        bindview=null
    }

    /**
     * 将录制的语音数据编码成mp3格式并写入文件
     * @param listener 录音数据回调
     * @param fileName 这一段的文件名: each start writes a new segment named by the segments created
     * so far, e.g. "0_<uuid>.mp3", then "1_<uuid>.mp3" after a pause and resume
     */
    private fun writeDataTOMp3File(listener: RecordStreamListener?, fileName: String) {
        var fos: FileOutputStream? = null// 录音文件输出流
        try {
            val file = File(FileUtil.getMp3FileAbsolutePath(fileName))
            // Deleting an existing file makes each segment start empty.
            if (file.exists()) {
                file.delete()
            }
            fos = FileOutputStream(file)// 建立一个可存取字节的文件
        } catch (e: IllegalStateException) {
            Log.e("AudioRecorder", e.message!!)
            throw IllegalStateException(e.message)
        }
        catch (e: FileNotFoundException) {
            Log.e("AudioRecorder", e.message!!)
        }
        // At 16000 Hz this holds 160000 samples, far more than one read asks for.
        val buffer = ShortArray(AUDIO_SAMPLE_RATE * 10)    // 定义实验缓冲区大小
        // At 16000 Hz this is 7200 + 16000 * 20 * 1.25 = 407200 bytes for encoded output.
        val mp3buffer = ByteArray((7200 + AUDIO_SAMPLE_RATE * 20 * 1.25).toInt())    // 输出mp3缓存
        // Input and output share one sample rate, so LAME does not resample, and it writes a
        // single channel.
        val androidLame = LameBuilder()// 将PCM转换为MP3
                .setInSampleRate(AUDIO_SAMPLE_RATE)
                .setOutChannels(1)
                .setOutBitrate(AUDIO_BIT_RATE)
                .setOutSampleRate(AUDIO_SAMPLE_RATE)
                .build()
        // The loop ends when pause or stop changes the status, when cancel is set, or when stop has
        // released the recorder.
        while (status == Status.STATUS_START && !cancel) { // 循环读取数据
            try {
                val bytesRead = audioRecord?.read(buffer, 0, bufferSizeInBytes) ?: break  // 提取所录制音频数据
                if (bytesRead > 0) {
                    // The same samples are passed as left and right, since the input is mono.
                    val bytesEncoded = androidLame.encode(buffer, buffer, bytesRead, mp3buffer)  // 将短整型mp3编码
                    if (bytesEncoded > 0 && fos != null) {//转码失败时bytesEncoded为负数
                        try {
                            fos.write(mp3buffer, 0, bytesEncoded)
                        } catch (e: IOException) {
                            e.printStackTrace()
                            writeFailed = true
                        }
                        //将录制的音频数据写入到输出流
                    }
                }
            } catch (e: IOException) {
                FileUtil.deleteFile(FileUtil.getPcmFileAbsolutePath(fileName!!))
                Log.e("AudioRecorder", e.message!!)
            }

        }
        // The flush writes out frames LAME still holds after the last encode.
        val outputMp3buf = androidLame.flush(mp3buffer)// 将剩余数据写入到文件
        if (outputMp3buf > 0 && fos != null) {
            try {
                fos!!.write(mp3buffer, 0, outputMp3buf)
                fos.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        androidLame.close()
        // This close also covers the case where the flush produced no bytes; closing an already
        // closed stream does nothing.
        if (fos != null) {
            try {
                fos.close()
            } catch (e: IOException) {
                Log.e("AudioRecorder", e.message!!)
            }

        }
    }

    /**
     * 将mp3合并
     * @param refreshRrecordListener 合并完回调
     */
    private fun mergeMp3Files(filePaths: List<String>,refreshRrecordListener: RefreshRrecordListener?, value: RecordViewValue?) {
        // The flag is read and reset together, so a failed write affects only this merge.
        val failed = writeFailed
        writeFailed = false
        // Merging is skipped when any segment write failed; on success the segments are deleted
        // and the duration is read from the merged file.
        if (!failed && PcmToAac.mergeMP3Files(filePaths, PathConstant.AUDIOPATH+"/"+value?.fileName)) {
            FileUtil.clearFilePaths(filePaths)
            //查询录音时间
            value?.timeLength=FileUtil.getDuration(PathConstant.AUDIOPATH+"/"+value?.fileName).toString()
            GlobalScope.launch(Dispatchers.Main) {
                ProgressDialog.Continue.close()
                // The dialog is closed and the listener is called on the main thread.
                refreshRrecordListener?.refreshAdapter(true, value!!)
            }
        }else{
            // On failure the segment files are left in place and the user is shown a toast.
            Log.e("AudioRecorder", "mergePCMFiles fail")
            GlobalScope.launch(Dispatchers.Main) {
                ProgressDialog.Continue.close()
                Toast.makeText(mContext, "录音失败，请重新录音!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 用于持有单例对象
     */
    class AudioRecorderHolder {
        companion object {
            /**
             * Created once, when the holder's companion is first used.
             */
            private val instance = AudioRecordService()
            fun getInstance(): AudioRecordService {
                return instance
            }
            fun setCallBack() {

            }
        }
    }

    companion object {
        private const val AUDIO_INPUT = MediaRecorder.AudioSource.MIC//指定音频来源，这里为麦克风
        /**
         * Read by every writer and by the merge buffers; createDefaultAudio overwrites it.
         */
        var AUDIO_SAMPLE_RATE = 16000 //采样频率   16000
        private const val AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_MONO//CHANNEL_IN_MONO 单声道  CHANNEL_IN_STEREO 立体声
        private const val AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT//指定采样精度
        private var AUDIO_BIT_RATE = 24
        @SuppressLint("StaticFieldLeak")
        var mContext: Context? = null
        var bindview: FormRecordView? = null
        @SuppressLint("StaticFieldLeak")
        var cancel = false//判断是否取消录音
        //是否正在录音
        var isRecording: Boolean = false

        /**
         * Each call overwrites the stored context and view and returns the same shared instance.
         */
        fun getInstance(context: Context?,bindView: FormRecordView): AudioRecordService {
            mContext = context
            bindview = bindView
            return AudioRecorderHolder.getInstance()
        }

    }


}
