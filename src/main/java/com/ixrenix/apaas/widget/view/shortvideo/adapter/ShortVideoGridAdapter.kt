/*
 * Shows a capped grid of short-video items in three visual states: an empty slot to record into, a
 * remote video still to download, and a local video to preview with its duration. The item list is
 * copied into gridData, with a trailing extra item when isMoreVideo is set, and getCount limits it
 * to maxNumber. getView binds each row through setDataToItem, which resolves the local file and
 * its length, then calls loadStyle to pick the state and its click behaviour. Downloads start from
 * the download icon, run through the LoadingView listener into ShortVideoDownloader, and end by
 * clearing isDowning and calling notifyDataSetChanged, which rebuilds gridData before rebinding.
 */
package com.ixrenix.apaas.widget.view.shortvideo.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Outline
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.request.RequestOptions
import com.ixrenix.apaas.photolib.core.ImageLoader
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.TimeUtil
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.view.QuaroraWidgetModelManager
import com.ixrenix.apaas.widget.view.recording.record.AudioRecordService
import com.ixrenix.apaas.widget.view.recording.util.MediaPlayerUtil
import com.ixrenix.apaas.widget.view.shortvideo.OnLoadImageListener
import com.ixrenix.apaas.widget.view.shortvideo.OnShortVideoGridItemClickListener
import com.ixrenix.apaas.widget.view.shortvideo.ShortVideoUtil
import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoValue
import com.ixrenix.apaas.widget.view.shortvideo.downloader.ShortVideoDownloadCallback
import com.ixrenix.apaas.widget.view.shortvideo.downloader.ShortVideoDownloader
import com.ixrenix.apaas.widget.view.shortvideo.view.LoadingView

import java.io.File
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * The constructor's data list is never changed here; it is copied into gridData on each refresh.
 * Context is inflated from and later cast to Activity for downloads, so it must be an Activity
 * when downloads are used.
 */
class ShortVideoGridAdapter(val context: Context, private val data: List<Any>) :
    BaseAdapter() {

    private var onShortVideoGridItemClickListener: OnShortVideoGridItemClickListener? = null
    private var isMoreVideo = false
    private var readOnly = false
    /**
     * Shared across all rows: set when a download click starts and cleared by the loading view's
     * end or the download callbacks. While true, taps on an empty slot are ignored.
     */
    private var isDowning = false//下载视频时，禁止点击
    private var source = 0
    private var gridData = mutableListOf<Any>()
    private val shortVideoDownloader: ShortVideoDownloader = QuaroraWidgetModelManager.shortVideoDownloader
    /**
     * Appended as the last item when isMoreVideo is true. Its getter builds a new ShortVideoValue
     * on every read, so no state stored on it survives between binds.
     */
    private val mValue = object : GridItemValue {
        override val value: ShortVideoValue
            get() = ShortVideoValue()
    }
    /**
     * Upper bound on visible items, read by getCount; with the default of 1 only the first item is
     * shown.
     */
    private var maxNumber = 1

    init {
        // Fills gridData before the first getCount call, which would otherwise see an empty list.
        resetGridData()
    }

    fun setSource(source: Int) {
        this.source = source
    }

    override fun getCount(): Int {
        // Caps the count at maxNumber, e.g. maxNumber 3 with 5 items gives 3, and with 2 items
        // gives 2.
        return if (gridData.size >= maxNumber) {
            maxNumber
        } else gridData.size
    }

    override fun getItem(position: Int): Any {
        return gridData[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun notifyDataSetChanged() {
        // Rebuilds gridData from data first, so changes to the source list or to isMoreVideo are
        // seen by the rebind that follows.
        resetGridData()
        super.notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val viewHolder: ShortVideoViewHolder
        val itemView: View
        if (convertView == null) {
            // Inflated without a parent, so the root layout params from the layout file are not
            // applied.
            itemView = LayoutInflater.from(context).inflate(R.layout.item_short_video_view, null)
            viewHolder = ShortVideoViewHolder()
            initItemView(viewHolder, itemView)
            itemView.tag = viewHolder
        } else {
            itemView = convertView
            viewHolder = convertView.tag as ShortVideoViewHolder
            // A recycled row may still show the previous item's thumbnail; resetting it first
            // stops that image flashing before the new one loads.
            viewHolder.videoIcon?.setImageResource(R.drawable.bg_short_video)
        }
        setDataToItem(itemView, viewHolder, getItem(position), position)
        return itemView
    }

    private fun setDataToItem(
        view: View,
        viewHolder: ShortVideoViewHolder,
        item: Any,
        position: Int
    ) {
        // Items that do not implement GridItemValue give null here, so no style is applied and
        // only the listeners below are set.
        val shortVideoValue = (item as? GridItemValue)?.value

        var timeLength = 0
        var file: File? = null
        shortVideoValue?.also { shortVideoValue ->
            val mFilePath = when {
                // With a blank localPath but a file name, the file is looked for under the shared
                // video folder, e.g. fileName "a.mp4" gives "${PathConstant.VIDEOPATH}/a.mp4";
                // otherwise localPath is used as is.
                shortVideoValue.localPath.isBlank() && shortVideoValue.fileName.length > 0 -> "${PathConstant.VIDEOPATH}/${shortVideoValue.fileName}"
                else -> shortVideoValue.localPath
            }
            file = File(mFilePath)
            if (file?.exists() == true) {
                // The length is in seconds. A stored value wins; with none, an overtime clip is
                // shown at maxDuration and any other clip is measured from the file. A non-empty
                // stored value must parse as an integer.
                timeLength = when {
                    shortVideoValue.timeLength.isBlank() -> {
                        if (shortVideoValue.overtime) shortVideoValue.maxDuration else ShortVideoUtil.getVideoTimeLength(
                            mFilePath
                        )
                    }
                    else -> shortVideoValue.timeLength.toInt()
                }
            } else {
                // Clearing file makes loadStyle treat a missing file as not yet present locally,
                // even if a path was known.
                file = null
            }
            loadStyle(view, item, position, file, timeLength, viewHolder)
        }


        // Deleting is refused while audio recording runs or audio playback is active and not
        // paused; the toast reports the conflict.
        viewHolder.clearIcon?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(p0: View) {
                if (AudioRecordService.isRecording || (MediaPlayerUtil.isplaing && !MediaPlayerUtil.ispause)) {
                    Toast.makeText(context, "短视频与录音控件无法同时进行录制。", Toast.LENGTH_SHORT).show()
                } else {
                    onShortVideoGridItemClickListener?.onItemDelClick(position, item)
                }
            }
        })
        // The download is not started here. startLoading hands the position to the row's
        // LoadingView, whose BuildValueAnimatorListener.onStart calls startToDownLoadVideo with
        // it.
        viewHolder.downloadIcon?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(p0: View?) {
                viewHolder.loadView?.visibility = View.VISIBLE
                viewHolder.downloadIcon?.visibility = View.GONE
                viewHolder.placeholderIcon?.visibility = View.GONE
                isDowning = true
                viewHolder.loadView?.startLoading(position)
            }
        })
        // Returning true consumes the long press so it has no further effect.
        view.setOnLongClickListener {
            // 长按不生效
            true
        }
    }

    private fun loadStyle(
        view: View,
        item: Any,
        position: Int,
        file: File?,
        timeLength: Int,
        viewHolder: ShortVideoViewHolder
    ) {
        // Seconds converted to milliseconds for formatting, e.g. 75 becomes 75000.
        val timeStr = TimeUtil.convertTimeToFormat(timeLength * 1000L)
        val shortVideoValue = (item as? GridItemValue)?.value

        if (file == null) {//未录制
            // A value with a file name or path but no local file is treated as remote: the
            // download icon, play icon and delete icon show, and the thumbnail is fetched.
            if (shortVideoValue != null&&(shortVideoValue.fileName.isNotEmpty() || shortVideoValue.localPath.isNotEmpty())) {//线上文件
                viewHolder.downloadIcon?.visibility = View.VISIBLE
                viewHolder.placeholderIcon?.visibility = View.GONE

                viewHolder.playIcon?.visibility = View.VISIBLE
                viewHolder.clearIcon?.visibility = if (readOnly) View.GONE else View.VISIBLE
                viewHolder.videoIcon?.apply {
                    // The tag marks which file this ImageView now shows; loadThumbImage's callback
                    // compares against it before setting a bitmap.
                    tag = shortVideoValue.fileName
                    loadThumbImage(shortVideoValue, this)
                }
                viewHolder.placeholderIcon?.setImageBitmap(
                    IconDataManager.getInternalIcon(
                        context,
                        "download",
                        Color.WHITE,
                        20
                    )
                );
            } else {
                // No value or no name and path: an empty recording slot with the grey record icon
                // and no delete or play icons.
                viewHolder.downloadIcon?.visibility = View.GONE
                viewHolder.placeholderIcon?.visibility = View.VISIBLE

                viewHolder.playIcon?.visibility = View.GONE
                viewHolder.clearIcon?.visibility = View.GONE
                viewHolder.videoIcon?.apply {
                    // A random tag makes any thumbnail still loading for the row's previous item
                    // fail the tag check, so it cannot overwrite this slot.
                    tag = UUID.randomUUID().toString()
                }
                viewHolder.videoIcon?.setImageResource(R.drawable.bg_short_video)
                viewHolder.placeholderIcon?.setImageBitmap(
                    IconDataManager.getInternalIcon(
                        context,
                        "record",
                        Color.GRAY,
                        50
                    )
                )
            }
            viewHolder.timeView?.visibility = View.GONE
            viewHolder.timeView?.text = "00:00"
            view.setOnClickListener(object : OnSafeClickListener() {
                override fun onSafeClick(p0: View) {
                    // Starting a recording is allowed only when the row has no download icon
                    // showing and no download is in progress.
                    if(viewHolder.downloadIcon?.visibility == View.GONE && !isDowning){
                        onShortVideoGridItemClickListener?.onClick()
                    }
                }
            })
        } else {//已录制
            // A local file exists: the play icon, duration and, unless read-only, the delete icon
            // show.
            viewHolder.downloadIcon?.visibility = View.GONE
            viewHolder.placeholderIcon?.visibility = View.VISIBLE

            if (shortVideoValue != null && viewHolder.videoIcon != null) {
                viewHolder.videoIcon!!.tag = shortVideoValue.fileName
                loadThumbImage(shortVideoValue, viewHolder.videoIcon!!)
            }
            viewHolder.placeholderIcon?.setImageBitmap(
                IconDataManager.getInternalIcon(
                    context,
                    "play-f",
                    Color.WHITE,
                    20
                )
            )
            viewHolder.playIcon?.visibility = View.VISIBLE
            viewHolder.timeView?.visibility = View.VISIBLE
            viewHolder.clearIcon?.visibility = if (readOnly) View.GONE else View.VISIBLE
            viewHolder.timeView?.text = timeStr
            view.setOnClickListener(object : OnSafeClickListener() {
                override fun onSafeClick(p0: View) {
                    onShortVideoGridItemClickListener?.also {
                        // Preview goes through the listener only when no audio recording or active
                        // playback is running; the same check as delete.
                        if (AudioRecordService.isRecording || (MediaPlayerUtil.isplaing && !MediaPlayerUtil.ispause)) {
                            Toast.makeText(context, "短视频与录音控件无法同时进行录制。", Toast.LENGTH_SHORT).show()
                        } else {
                            it.onItemClick(position, item)//preview
                        }
                    }
                }
            })
        }
    }

    @SuppressLint("CheckResult")
    private fun loadThumbImage(shortVideoValue: ShortVideoValue, imageView: ImageView) {
        // With no file name there is nothing to look up, so the image already on the view stays.
        if (shortVideoValue.fileName.isBlank()) return
        imageView.setImageResource(R.drawable.bg_short_video_placeholder)
        // The thumbnail is looked up under the video name with every "mp4" replaced by "png", e.g.
        // "clip.mp4" becomes "clip.png"; the same is done to localPath.
        val fileName = shortVideoValue.fileName.replace("mp4", "png")
        val mimgUri = ImageUri().apply {
            this.fileName = fileName
            localPath = shortVideoValue.localPath.replace("mp4", "png")
            createtime = shortVideoValue.datetime
            stroges = shortVideoValue.storage
        }
        // Held weakly so a slow load does not keep a detached row alive; if it has been collected
        // the result is dropped.
        val ref = WeakReference(imageView)
        // Requests a 400 by 240 bitmap, center-cropped to fill it.
        val options: RequestOptions = RequestOptions()
            .override(400, 240)
            .centerCrop()
        ImageLoader.getImageBitmap(
            mimgUri,
            options,
            object : CompletionCallback<Bitmap> {
                override fun successHandler(result: Bitmap) {
                    val i = ref.get() ?: return
                    // The view may have been recycled for another item while loading; only a
                    // matching tag gets the bitmap.
                    if (shortVideoValue.fileName == i.tag) {
                        i.setImageBitmap(result)
                    }
                }

                override fun failHandler(exception: Exception) {
                    exception.printStackTrace()
                }
            })
    }

    /**
     * Takes effect at the next bind; visible rows keep their delete icon until refreshed.
     */
    fun setReadOnly(readOnly: Boolean) {
        this.readOnly = readOnly
    }

    /**
     * Does not refresh the grid; the new limit applies the next time getCount runs.
     */
    fun setMaxNumber(number: Int) {
        this.maxNumber = number
    }

    fun setMoreVideo(isMoreVideo: Boolean) {
        this.isMoreVideo = isMoreVideo
        // Refresh is needed because the extra item is only added or removed when gridData is
        // rebuilt.
        notifyDataSetChanged()
    }

    fun setOnShortViewGridItemClickListener(listener: OnShortVideoGridItemClickListener) {
        this.onShortVideoGridItemClickListener = listener
    }

    /**
     * Rebuilds from scratch each time, so the extra item is never added twice, e.g. 2 items with
     * isMoreVideo give 3 entries.
     */
    private fun resetGridData() {
        gridData.clear()
        gridData.addAll(data)
        if (isMoreVideo) gridData.add(mValue)
    }

    class ShortVideoViewHolder {
        var videoIcon: ImageView? = null
        var downloadIcon: ImageView? = null
        var placeholderIcon: ImageView? = null
        var playIcon: ImageView? = null
        var clearIcon: ImageView? = null
        var timeView: TextView? = null
        var loadView: LoadingView? = null
    }

    /**
     * Items must implement this to be shown; a null value is treated as having no video.
     */
    interface GridItemValue {
        val value: ShortVideoValue?
    }

    private fun initItemView(viewHolder: ShortVideoViewHolder, view: View) {
        viewHolder.run {
            videoIcon = view.findViewById(R.id.item_grid_video_icon)
            placeholderIcon = view.findViewById(R.id.item_grid_placeholder_icon)
            downloadIcon = view.findViewById(R.id.item_grid_download_icon)
            loadView = view.findViewById(R.id.item_grid_loading_view)
            clearIcon = view.findViewById(R.id.item_grid_video_delete)
            playIcon = view.findViewById(R.id.item_gird_play_icon)
            timeView = view.findViewById(R.id.item_grid_video_time)
            videoIcon?.applyRoundedCorners(DisplayUtil.dp2px(5f))
            videoIcon?.setImageResource(R.drawable.bg_short_video)
            placeholderIcon?.setImageBitmap(
                IconDataManager.getInternalIcon(
                    context,
                    "record",
                    Color.GRAY,
                    50
                )
            );
            downloadIcon?.setImageBitmap(
                IconDataManager.getInternalIcon(
                    context,
                    "download-f",
                    Color.WHITE,
                    20
                )
            );
            clearIcon?.setImageBitmap(
                IconDataManager.getInternalIcon(
                    context,
                    "trash",
                    Color.WHITE,
                    20
                )
            );
            playIcon?.setImageBitmap(
                IconDataManager.getInternalIcon(
                    context,
                    "record",
                    Color.WHITE,
                    20
                )
            );
            // Covers rows inflated while read-only; loadStyle sets the delete icon again on every
            // bind.
            if (readOnly) {
                clearIcon?.visibility = View.GONE
            }
            // Each inflated LoadingView gets its own listener holding that view, so download
            // callbacks update the right row's spinner.
            loadView?.setValueAnimatorListener(BuildValueAnimatorListener(loadView))
        }
    }

    inner class BuildValueAnimatorListener(private val loadingView: LoadingView?) :
        LoadingView.OnValueAnimatorListener {
        /**
         * Receives the position passed to startLoading and starts the actual download for that
         * item.
         */
        override fun onStart(position: Int) {
            startToDownLoadVideo(position, loadingView)
        }

        override fun onRepeat() {
        }

        override fun onCancel() {

        }

        override fun onEnd() {
            // Stops the spinner and clears isDowning so empty slots accept taps again.
            loadingView?.stopLoading(true)
            isDowning = false
        }

    }

    /**
     * Switches a row's icons after an image load: success shows the play icon, failure brings back
     * the download icon, and both stop the spinner.
     */
    inner class BuildLoadImageListener(
        private val placeholderIcon: ImageView?,
        private val downloadIcon: ImageView?,
        private val loadingView: LoadingView?
    ) : OnLoadImageListener {
        override fun onSuccess() {
            placeholderIcon?.visibility = View.VISIBLE
            downloadIcon?.visibility = View.GONE
            placeholderIcon?.setImageBitmap(
                IconDataManager.getInternalIcon(
                    context,
                    "play-f",
                    Color.WHITE,
                    20
                )
            );
            loadingView?.stopLoading(true)
        }

        override fun onFailed() {
            downloadIcon?.visibility = View.VISIBLE
            placeholderIcon?.visibility = View.GONE
            downloadIcon?.setImageBitmap(
                IconDataManager.getInternalIcon(
                    context,
                    "download-f",
                    Color.WHITE,
                    20
                )
            );
            loadingView?.stopLoading(true)
        }

    }

    private fun startToDownLoadVideo(position: Int, loadingView: LoadingView?) {
        // The item is looked up again by position, so it reflects gridData at the time the loading
        // view calls back.
        val shortVideoValue = (getItem(position) as? GridItemValue)?.value
        shortVideoValue?.also { shortVideoValue ->
            if (!shortVideoDownloader.checkExist(shortVideoValue)) {
                shortVideoDownloader.downVideoFile(
                    context as Activity,
                    shortVideoValue,
                    object : ShortVideoDownloadCallback {
                        override fun onSuccess() {
                            loadingView?.stopLoading(true)
                            loadingView?.visibility = View.GONE
                            isDowning = false
                            // Rebuilding and rebinding lets setDataToItem find the new file, so
                            // the row moves to the recorded state.
                            notifyDataSetChanged()
                        }

                        override fun onFailed(msg: String) {
                            // Refreshes first so the row returns to its download state, then hides
                            // the spinner and shows the failure message from the downloader.
                            notifyDataSetChanged()
                            loadingView?.stopLoading(true)
                            loadingView?.visibility = View.GONE
                            isDowning = false
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                        }
                    })
            } else {
                isDowning = true
                // With the file already present, refreshing the grid is enough for the row to show
                // it as local.
                notifyDataSetChanged()
            }
        }
    }
}

// 按给定半径裁剪为圆角
fun View.applyRoundedCorners(radius: Int) {
    // The rounded rectangle uses the view's current width and height each time the outline is
    // requested, so it follows size changes.
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, view.height, radius.toFloat())
        }
    }
    // Without this flag the outline is used only for shadows and the content is not clipped to it.
    clipToOutline = true
}
