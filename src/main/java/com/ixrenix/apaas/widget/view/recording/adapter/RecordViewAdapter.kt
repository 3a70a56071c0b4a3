/*
 * Shows a list of audio recordings and lets the user download, play, pause, seek, reset and delete
 * each one. Each row's layout comes from its RecordViewStatus, which updateHolder turns into a set
 * of visible views. Playback uses the single player held by MediaPlayerUtil, which also stores the
 * owning RecyclerView and index, so one list can restore a row in another list. A main-thread
 * coroutine copies the player position into the visible row once a second. A download starts when
 * the loading view's animator reports onStart, and the downloader callbacks set the status and
 * call notifyItemChanged to redraw the row.
 */
package com.ixrenix.apaas.widget.view.recording.adapter

import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.QuaroraWidgetModelManager
import com.ixrenix.apaas.widget.view.recording.RefreshRrecordListener
import com.ixrenix.apaas.widget.view.recording.bean.RecordViewStatus
import com.ixrenix.apaas.widget.view.recording.bean.RecordViewValue
import com.ixrenix.apaas.widget.view.recording.downloader.RecordDownloadListenning
import com.ixrenix.apaas.widget.view.recording.record.AudioRecordService
import com.ixrenix.apaas.widget.view.recording.util.FileUtil
import com.ixrenix.apaas.widget.view.recording.util.MediaPlayerUtil
import com.ixrenix.apaas.widget.view.recording.view.RecordLoadingView
import com.ixrenix.apaas.widget.view.shortvideo.downloader.RecordDownloadCallback

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * mContext must be non-null for deleteFile and must be an Activity for startToDownLoadVideo.
 * recyclerView is compared with MediaPlayerUtil.recyclerView to tell whether the shared player
 * currently belongs to this list.
 */
class RecordViewAdapter(
    var mContext: Context?,
    var recyclerView: RecyclerView
) : RecyclerView.Adapter<RecordViewAdapter.MyViewHodler>() {

    val TAG = "RecordViewAdapter"
    /**
     * Receives delete requests after the file is removed. The adapter never removes the item from
     * data itself, so the listener is expected to reload the list.
     */
    var mRefreshRrecordListener: RefreshRrecordListener? = null
    /**
     * Rows look up their item with indexOf. When two items are equal, every lookup resolves to the
     * first one.
     */
    val data: MutableList<RecordViewValue> = arrayListOf()
    /**
     * Set true on a download click or when the downloader already has the file, and set false when
     * the loading animation ends.
     */
    var isDowning = false
    var isReadOnly = false
    /**
     * The position last passed to startPlay. It only appears in log messages.
     */
    var currentindex = -1;
    /**
     * Scope of the progress-ticking coroutine. It is cancelled and replaced on each prepare, and
     * cancelled on completion and in realse.
     */
    var job: CoroutineScope? = null

    /**
     * Replaces the whole list and rebinds every row. The status of each new item decides its
     * layout.
     */
    fun refreshData(videoVMData: List<RecordViewValue>) {
        data.clear()
        data.addAll(videoVMData)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHodler {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_record_item, parent, false)
        return MyViewHodler(itemView)
    }

    /**
     * Cached from MediaPlayerUtil in startPlay. The prepared and completion listeners read this
     * field, not a local copy.
     */
    var mMediaPlayer: MediaPlayer? = null

    /**
     * Binding decides between the download icon and the play icon from the file on disk, then lets
     * updateHolder apply the full layout for the status.
     */
    override fun onBindViewHolder(holder: MyViewHodler, position: Int) {
        if (data.size == 0) {
            return
        }
        val datum = data[position]
        val holderModel = datum
        holder.model = holderModel
        // A missing file forces WaitingDownload unless a download is running. For example, a
        // missing file with status Pause is rebound as WaitingDownload, but a missing file with
        // status Downloading keeps its loading layout.
        if (!FileUtil.exists(data[position].filePath) && (datum.status != RecordViewStatus.Downloading)) {
            holder.play.visibility = View.GONE
            holder.downloadView.visibility = View.VISIBLE
            holder.model?.status = RecordViewStatus.WaitingDownload
        } else {
            holder.play.visibility = View.VISIBLE
            holder.downloadView.visibility = View.GONE
        }
        // datetime is read as epoch milliseconds. A non-numeric value throws here.
        holder.item_title.text = SimpleDateFormat("yyyy/MM/dd  HH:mm:ss").format(Date(data[position].datetime.toLong()))
        // Going through Double lets a length like "12000.0" parse. The seek bar below uses the
        // same parse.
        holder.recordtime.text = formatTime(data[position].timeLength.toDouble().toInt())
        holder.stop_time.text = formatTime(data[position].timeLength.toDouble().toInt())
        // currentTime is in milliseconds and is kept up to date by the ticking loop, so a rebound
        // row shows the last known position.
        holder.start_time.text = formatTime(data[position].currentTime)
        holder.record_seekbar.max = data[position].timeLength.toDouble().toInt()
        holder.record_seekbar.progress = data[position].currentTime
        // Listeners are rebound on every bind and capture this position. They rely on the adapter
        // being notified whenever items shift.
        setOnClickListener(holder, position)
        updateHolder(holder)
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    override fun getItemCount(): Int = data.size

    fun getItem(postion: Int) = data[postion]

    /**
     * Wires every control of one row. Most handlers act on holder.model rather than on
     * data[position].
     */
    fun setOnClickListener(holder: MyViewHodler, position: Int) {
        val videoValue: RecordViewValue? = data[position]
        val loadingView = holder.loadingView
        // The download itself starts from this animator listener, when startLoading below calls
        // onStart with the position.
        loadingView?.setValueAnimatorListener(BuildValueAnimatorListener(loadingView))
        // The click only switches to the loading layout and marks the item Downloading.
        // startLoading(position) then leads to startToDownLoadVideo.
        holder.downloadView?.setOnClickListener(object : OnSafeClickListener(1500L) {
            override fun onSafeClick(v: View) {
                holder.loadingView?.visibility = View.VISIBLE
                holder.downloadView?.visibility = View.GONE
                holder.record_delete?.visibility = View.GONE
                holder.model?.status = RecordViewStatus.Downloading
                isDowning = true
                holder.loadingView?.startLoading(position)
            }
        })
        holder.record_delete.setOnClickListener {
            deleteFile(position)
        }
        // Playback is refused while AudioRecordService is recording.
        holder.play.setOnClickListener {
            if (AudioRecordService.isRecording) {
                Toast.makeText(ApplicationContext.context, "请结束录音后进行播放。", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            startPlay(position, holder, holder.model)
            // Only one "stopplay" observer exists at a time, so only the most recently played
            // holder reacts when that key is posted. It pauses only if the shared player is
            // playing.
            if (GlobalObservable.containsKey("stopplay")) {
                GlobalObservable.deleteObserverWithKey("stopplay")
            }
            GlobalObservable.addObserver(holder, "stopplay") {
                if (MediaPlayerUtil.isplaing) {
                    holder.start.visibility = View.VISIBLE
                    holder.pause.visibility = View.GONE
                    MediaPlayerUtil.pause()
                    holder.model?.status = RecordViewStatus.Pause
                }
            }
        }
        // Uses videoValue captured at bind time, while the "stopplay" observer uses holder.model.
        holder.pause.setOnClickListener {
            holder.start.visibility = View.VISIBLE
            holder.pause.visibility = View.GONE
            MediaPlayerUtil.pause()
            videoValue?.status = RecordViewStatus.Pause
        }
        // Resumes the shared player from where it paused, again refused while recording.
        holder.start.setOnClickListener {
            if (AudioRecordService.isRecording) {
                Toast.makeText(ApplicationContext.context, "请结束录音后进行播放。", Toast.LENGTH_SHORT).show()
            } else {
                holder.start.visibility = View.GONE
                holder.pause.visibility = View.VISIBLE
                MediaPlayerUtil.start()
            }
        }
        // Returns the row to its title layout with status WaitingPlay, then stops and resets the
        // shared player. In read-only mode the delete icon stays hidden.
        holder.record_reset.setOnClickListener {
            val resetVisible = if (isReadOnly) {
                View.GONE
            } else {
                View.VISIBLE
            }
            holder.record_reset.visibility = View.GONE
            holder.progress_content.visibility = View.GONE
            holder.title_content.visibility = View.VISIBLE
            holder.record_delete.visibility = resetVisible
            holder.start_time.text = "00:00"
            holder.record_seekbar.progress = 0
            holder.play.visibility = View.VISIBLE
            holder.start.visibility = View.GONE
            holder.pause.visibility = View.GONE
            holder.model?.status = RecordViewStatus.WaitingPlay
            MediaPlayerUtil.stop()
            MediaPlayerUtil.reset()
        }
        // Only releasing the thumb seeks. Dragging changes the bar without moving the player.
        // Progress is in milliseconds because the bar's max is set to the player duration.
        holder.record_seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                MediaPlayerUtil.getmMediaPlayer()?.seekTo(seekBar.progress)
                holder.start_time.text = formatTime(seekBar.progress)
            }
        })
    }

    /**
     * Maps each status to a fixed set of visible views. Read-only mode is applied afterwards and
     * can only hide the delete icon.
     */
    private fun updateHolder(holder: MyViewHodler) {
        val videoValue = holder.model ?: return
        // Used only by the Downloading case, which restarts the loading animation with the item's
        // current index. The animator hands that index back to onStart.
        val index = data.indexOf(videoValue)
        when (videoValue.status) {
            RecordViewStatus.WaitingPlay -> {
                holder.title_content.visibility = View.VISIBLE
                holder.record_delete.visibility = View.VISIBLE
                holder.play.visibility = View.VISIBLE
                holder.downloadView.visibility = View.GONE
                holder.loadingView.stopLoading()
                holder.loadingView.visibility = View.GONE
                holder.progress_content.visibility = View.GONE
                holder.record_reset.visibility = View.GONE
                holder.start.visibility = View.GONE
                holder.pause.visibility = View.GONE
            }
            RecordViewStatus.Playing -> {
                holder.title_content.visibility = View.GONE
                holder.record_delete.visibility = View.GONE
                holder.play.visibility = View.GONE
                holder.downloadView.visibility = View.GONE
                holder.loadingView.visibility = View.GONE
                holder.progress_content.visibility = View.VISIBLE
                holder.record_reset.visibility = View.VISIBLE
                holder.start.visibility = View.GONE
                holder.pause.visibility = View.VISIBLE
            }
            RecordViewStatus.WaitingDownload -> {
                holder.title_content.visibility = View.VISIBLE
                holder.record_delete.visibility = View.VISIBLE
                holder.play.visibility = View.GONE
                holder.downloadView.visibility = View.VISIBLE
                holder.loadingView.visibility = View.GONE
                holder.progress_content.visibility = View.GONE
                holder.record_reset.visibility = View.GONE
                holder.start.visibility = View.GONE
                holder.pause.visibility = View.GONE
            }
            RecordViewStatus.Downloading -> {
                holder.title_content.visibility = View.VISIBLE
                holder.record_delete.visibility = View.GONE
                holder.play.visibility = View.GONE
                holder.downloadView.visibility = View.GONE
                holder.loadingView.visibility = View.VISIBLE
                holder.progress_content.visibility = View.GONE
                holder.record_reset.visibility = View.GONE
                holder.start.visibility = View.GONE
                holder.pause.visibility = View.GONE
                holder.loadingView.startLoading(index)
            }
            RecordViewStatus.Pause -> {
                holder.title_content.visibility = View.GONE
                holder.record_delete.visibility = View.GONE
                holder.play.visibility = View.GONE
                holder.downloadView.visibility = View.GONE
                holder.loadingView.visibility = View.GONE
                holder.progress_content.visibility = View.VISIBLE
                holder.record_reset.visibility = View.VISIBLE
                holder.start.visibility = View.VISIBLE
                holder.pause.visibility = View.GONE
            }
        }
        val deletVisible = if (isReadOnly) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // A delete icon the status already hid stays hidden. For example, Downloading gives GONE
        // either way, while WaitingPlay gives VISIBLE, or GONE when read-only.
        holder.record_delete.visibility = if (holder.record_delete.visibility != View.GONE) {
            deletVisible
        } else {
            View.GONE
        }
        // A length that is not a number gives a seek bar range of 0.
        holder.record_seekbar.max = videoValue.timeLength.toDoubleOrNull()?.toInt() ?: 0
    }

    /**
     * 删除文件
     */
    private fun deleteFile(position: Int) {
        // The !! throws if the adapter was built with a null context.
        MaterialDialog.Builder(mContext!!)
            .canceledOnTouchOutside(false)
            .title("提示")
            .content("您确认要删除该录音吗？")
            .positiveText(translate("确定"))
            .onPositive { dialog, which ->
                if (MediaPlayerUtil.recyclerView == recyclerView) {
                    // Keeps the shared playing index pointing at the same row. If index 3 is
                    // playing, deleting row 1 makes it 2, deleting row 3 makes it -1, and deleting
                    // row 5 leaves it at 3.
                    if (position < MediaPlayerUtil.index) {
                        MediaPlayerUtil.index--
                    } else if (position == MediaPlayerUtil.index) {
                        MediaPlayerUtil.index = -1
                    }
                }
                // The file is removed before the listener is called. data[position] still holds
                // the item because the adapter does not remove it.
                FileUtil.deleteFile(data[position].filePath)
                mRefreshRrecordListener?.refreshAdapter(true, data[position], true, position)
            }
            .negativeText(translate("取消"))
            .onNegative { dialog, which -> }
            .show()

    }

    /**
     * 开始播放
     */
    private fun startPlay(position: Int, holder: MyViewHodler, model: RecordViewValue?) {
        // Marks the shared player as playing before anything else, then takes over the shared
        // state from whatever played before.
        MediaPlayerUtil.isplaing = true
        mMediaPlayer = MediaPlayerUtil.getmMediaPlayer()
        // Sets the previously playing item back to WaitingPlay so that rebinding it shows the
        // title layout.
        MediaPlayerUtil.currentPlayingModel?.status = RecordViewStatus.WaitingPlay
        MediaPlayerUtil.currentPlayingModel = model
        if (MediaPlayerUtil.recyclerView == null) {
            MediaPlayerUtil.recyclerView = recyclerView
        }
        // hideLastitem reads MediaPlayerUtil.recyclerView and index before they are overwritten
        // below, so it restores the row that was playing. This works even when that row is in
        // another list.
        if (mMediaPlayer!!.isPlaying) {
            mMediaPlayer!!.stop()
            if (MediaPlayerUtil.recyclerView != recyclerView) {
                Log.d(TAG, "当前播放不属于同一个recordview控件$currentindex")
                hideLastitem()
                MediaPlayerUtil.recyclerView = recyclerView
            } else {
                Log.d(TAG, "当前播放在同一个recordview控件$currentindex")
                hideLastitem()
            }
        }
        // A paused item also needs its row restored, because the player is no longer playing but
        // the row still shows progress controls.
        if (MediaPlayerUtil.ispause) {
            if (MediaPlayerUtil.recyclerView != recyclerView) {
                hideLastitem()
                MediaPlayerUtil.recyclerView = recyclerView
            } else {
                hideLastitem()
            }
        }
        // Claims the shared player for this list and row. deleteFile and hideLastitem depend on
        // these values.
        MediaPlayerUtil.recyclerView = recyclerView
        currentindex = position
        MediaPlayerUtil.index = position
        // The player is reset before init receives the new file path.
        mMediaPlayer!!.reset()
        MediaPlayerUtil.init(data[position].filePath, mContext)
        holder.pause.setImageResource(R.drawable.record_item_stop)
        holder.play.visibility = View.GONE
        holder.title_content.visibility = View.GONE
        holder.pause.visibility = View.VISIBLE
        holder.progress_content.visibility = View.VISIBLE
        holder.stop_time.visibility = View.VISIBLE
        holder.record_reset.visibility = View.VISIBLE
        holder.record_delete.visibility = View.GONE
        holder.stop_time.text = formatTime(data[position].timeLength.toDouble().toInt())
        // The row is found again through the model, because positions may have shifted before
        // preparation ends. If the row is off screen, the listener returns before start() is
        // called.
        mMediaPlayer?.setOnPreparedListener {
            val currentModelIndex = data.indexOf(model)
            val nextviewholder = recyclerView.findViewHolderForAdapterPosition(currentModelIndex) as? MyViewHodler
                ?: return@setOnPreparedListener
            // The seek bar max is the player duration in milliseconds, replacing the stored length
            // set at bind time.
            nextviewholder.record_seekbar.max = mMediaPlayer!!.duration
            nextviewholder.record_seekbar.progress = 0
            nextviewholder.start_time.text = "00:00"
            nextviewholder.model?.status = RecordViewStatus.Playing
            mMediaPlayer?.start()
            // Cancelling the previous scope first leaves only one loop updating the rows.
            job?.cancel()
            job = CoroutineScope(Dispatchers.Main)
            job?.launch(Dispatchers.Main) {
                if (mMediaPlayer!!.currentPosition >= mMediaPlayer!!.duration) {
                    return@launch
                }
                delay(1000)
                // Each pass looks the row up again. The loop ends when the row leaves the screen,
                // when reading the player throws, or when the position reaches the duration. While
                // paused it keeps running but changes nothing.
                while (true) {
                    val currentModelIndex = this@RecordViewAdapter.data.indexOf(model)
                    val nextviewholder = recyclerView.findViewHolderForAdapterPosition(currentModelIndex) as? MyViewHodler
                        ?: break
                    val currentProgress: Int
                    val totalProgress: Int
                    try {
                        currentProgress = mMediaPlayer?.currentPosition ?: 0
                        totalProgress = mMediaPlayer?.duration ?: 0
                    } catch (e: Exception) {
                        break
                    }
                    if (!MediaPlayerUtil.ispause) {
                        nextviewholder.start_time.text = formatTime(currentProgress)
                        nextviewholder.record_seekbar.progress = currentProgress
                        // Stores the position in the model so a rebound row starts from it.
                        this@RecordViewAdapter.data[currentModelIndex].currentTime = currentProgress
                    }
                    if (currentProgress == totalProgress) {
                        nextviewholder.record_seekbar.progress = totalProgress
                        nextviewholder.start_time.text = formatTime(totalProgress)
                        break
                    }
                    if (mMediaPlayer!!.currentPosition >= mMediaPlayer!!.duration) {
                        break
                    }
                    delay(1000)
                }
            }
        }
        // Restores the finished row, rewinds and resets the player, and stops the ticking loop. If
        // the row is off screen, none of this runs, including the status change.
        mMediaPlayer?.setOnCompletionListener {
            val currentModelIndex = data.indexOf(model)
            val nextviewholder = recyclerView.findViewHolderForAdapterPosition(currentModelIndex) as? MyViewHodler
                ?: return@setOnCompletionListener
            model?.status = RecordViewStatus.WaitingPlay
            val resetVisible = if (isReadOnly) {
                View.GONE
            } else {
                View.VISIBLE
            }
            MediaPlayerUtil.isplaing = false
            // it is the same player as mMediaPlayer.
            nextviewholder.record_seekbar.progress = it.currentPosition
            nextviewholder.start_time.text = formatTime(mMediaPlayer!!.duration)
            nextviewholder.progress_content.visibility = View.GONE
            nextviewholder.title_content.visibility = View.VISIBLE
            nextviewholder.record_delete.visibility = resetVisible
            nextviewholder.record_reset.visibility = View.GONE
            nextviewholder.play.visibility = View.VISIBLE
            nextviewholder.start.visibility = View.GONE
            nextviewholder.pause.visibility = View.GONE
            mMediaPlayer?.seekTo(0)
            it.reset()
            job?.cancel()
        }
    }

    /**
     * Acts on whichever list owns the shared player and uses that adapter's read-only flag. It
     * does nothing if the row at MediaPlayerUtil.index is not on screen.
     */
    private fun hideLastitem() {
        val adapter =
            if (MediaPlayerUtil.recyclerView?.adapter is RecordViewAdapter) MediaPlayerUtil.recyclerView?.adapter as RecordViewAdapter else null
        val resetVisible = if (adapter?.isReadOnly == true) {
            View.GONE
        } else {
            View.VISIBLE
        }
        val nextviewholder =
            MediaPlayerUtil.recyclerView?.findViewHolderForAdapterPosition(MediaPlayerUtil.index) as? MyViewHodler
                ?: return
        nextviewholder.title_content.visibility = View.VISIBLE
        nextviewholder.play.visibility = View.VISIBLE
        nextviewholder.record_delete.visibility = resetVisible
        nextviewholder.progress_content.visibility = View.GONE
        nextviewholder.start.visibility = View.GONE
        nextviewholder.pause.visibility = View.GONE
        nextviewholder.record_reset.visibility = View.GONE
    }

    /**
     * onStart starts the download for the given position. onEnd clears isDowning and detaches the
     * listener, and onCancel only detaches it, so a later bind must attach a new one.
     */
    inner class BuildValueAnimatorListener(private val loadingView: RecordLoadingView) : RecordLoadingView.OnValueAnimatorListener {
        override fun onStart(position: Int) {
            startToDownLoadVideo(position, loadingView)
        }

        override fun onEnd() {
            isDowning = false
            loadingView.setValueAnimatorListener(null)
        }

        override fun onCancel() {
            loadingView.setValueAnimatorListener(null)
        }

        override fun onRepeat() {}
    }

    /**
     * There are three cases. If the downloader reports the file as present, every row is rebound.
     * If a download of this item is already running, only a listener is added. Otherwise a
     * listener is added and a new download is started.
     */
    private fun startToDownLoadVideo(position: Int, loadingView: RecordLoadingView) {
        val videoValue = getItem(position)
        // This index is captured when the download starts, so the listener redraws that position
        // even if the list changes. The callback below looks the index up again.
        val index = data.indexOf(videoValue)
        val obserable = object : RecordDownloadListenning {
            override fun downLoadSuccess() {
                videoValue.status = RecordViewStatus.WaitingPlay
                loadingView.stopLoading()
                notifyItemChanged(index)
            }

            override fun downLoadFail() {
                videoValue.status = RecordViewStatus.WaitingDownload
                loadingView.stopLoading()
                notifyItemChanged(index)
            }
        }
        if (!QuaroraWidgetModelManager.recordDownloader.checkExist(videoValue)) {
            if (QuaroraWidgetModelManager.recordDownloader.checkDownloadFile(videoValue)) {
                QuaroraWidgetModelManager.recordDownloader.addDownloadFileListenning(videoValue, obserable)
            } else {
                QuaroraWidgetModelManager.recordDownloader.addDownloadFileListenning(videoValue, obserable)
                // mContext is cast to Activity here, which throws if the adapter was built with
                // another kind of Context.
                QuaroraWidgetModelManager.recordDownloader.downVideoFile(mContext as Activity, videoValue, object : RecordDownloadCallback {
                    override fun onSuccess() {
                        val index = data.indexOf(videoValue)
                        videoValue.status = RecordViewStatus.WaitingPlay
                        notifyItemChanged(index)
                    }

                    override fun onFailed(msg: String) {
                        val index = data.indexOf(videoValue)
                        videoValue.status = RecordViewStatus.WaitingDownload
                        notifyItemChanged(index)
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
                    }
                })
            }
        } else {
            isDowning = true
            notifyDataSetChanged()
        }
    }

    /**
     * model is set on each bind and read by the click handlers, so they act on the item the row
     * currently shows.
     */
    class MyViewHodler(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var model: RecordViewValue? = null
        var title_content = itemView.findViewById<RelativeLayout>(R.id.title_content)
        var progress_content = itemView.findViewById<LinearLayout>(R.id.progress_content)
        var play = itemView.findViewById<ImageView>(R.id.play)
        var pause = itemView.findViewById<ImageView>(R.id.pause)
        var start = itemView.findViewById<ImageView>(R.id.start)
        var item_title = itemView.findViewById<TextView>(R.id.record_item_title)
        var recordtime = itemView.findViewById<TextView>(R.id.recordtime)
        var start_time = itemView.findViewById<TextView>(R.id.start_time)
        var stop_time = itemView.findViewById<TextView>(R.id.stop_time)
        var record_seekbar = itemView.findViewById<SeekBar>(R.id.record_seekbar)
        var record_reset = itemView.findViewById<ImageView>(R.id.item_reset)
        var record_delete = itemView.findViewById<ImageView>(R.id.item_delete)
        var loadingView = itemView.findViewById<RecordLoadingView>(R.id.loading)
        var downloadView = itemView.findViewById<ImageView>(R.id.download)
    }

    /**
     * Works on milliseconds. For example, 3,725,000 gives 3725 seconds, 62 minutes and 1 hour, so
     * the result is "01:02:05", while 65,000 gives "01:05". The hour count is taken modulo 60.
     */
    fun formatTime(milliseconds: Int): String {
        // 将毫秒转换为秒
        val seconds = milliseconds / 1000
        // 计算分钟数
        val minutes = seconds / 60
        // 计算小时数
        val hours = minutes / 60 % 60
        // 计算剩余的分钟数
        val remainingMinutes = minutes % 60
        // 计算剩余的秒数
        val remainingSeconds = seconds % 60
        return if (hours > 0) {
            // 如果超过1小时，则以 hh:mm:ss 格式显示
            String.format("%02d:%02d:%02d", hours, remainingMinutes, remainingSeconds)
        } else {
            // 否则以 mm:ss 格式显示
            String.format("%02d:%02d", remainingMinutes, remainingSeconds)
        }
    }

    /**
     * Rebinds every row so each delete icon follows the new flag.
     */
    fun setReadonly(readonly: Boolean) {
        isReadOnly = readonly
        notifyDataSetChanged()
    }

    /**
     * Cancels the ticking coroutine and removes the shared "stopplay" observer. Because the
     * observer key is shared, this removes it even when another list registered it.
     */
    fun realse() {
        job?.cancel()
        if (GlobalObservable.containsKey("stopplay")) {
            GlobalObservable.deleteObserverWithKey("stopplay")
        }
    }
}
