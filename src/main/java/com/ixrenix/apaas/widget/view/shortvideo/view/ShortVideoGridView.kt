/*
 * A form widget shows a grid of short-video entries and lets the user record a clip, pick one from
 * the album, play an entry or delete one. The adapter is built on the same videoData list, so the
 * code changes that list in place and then calls refreshView. Recorded and album clips both go
 * through ShortVideoListener.onShortVideo, which appends the entry, writes a PNG thumbnail named
 * after the video file and reports the change. Deleting removes the video and thumbnail files
 * before the list entry, because the file lookup reads videoData[position].
 */
package com.ixrenix.apaas.widget.view.shortvideo.view

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.util.AttributeSet
import android.view.View
import android.widget.PopupMenu
import android.widget.Toast
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.album.OnAlbumListener
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.util.PhotoUtils
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.view.FormNoScrollGridView
import com.ixrenix.apaas.widget.view.photo.PhotoSource
import com.ixrenix.apaas.widget.view.recording.record.AudioRecordService
import com.ixrenix.apaas.widget.view.recording.util.MediaPlayerUtil
import com.ixrenix.apaas.widget.view.shortvideo.OnShortVideoDeleteListener
import com.ixrenix.apaas.widget.view.shortvideo.OnShortVideoGridItemClickListener
import com.ixrenix.apaas.widget.view.shortvideo.OnShortVideoListener
import com.ixrenix.apaas.widget.view.shortvideo.ShortVideoUtil
import com.ixrenix.apaas.widget.view.shortvideo.ShortVideoViewCallBack
import com.ixrenix.apaas.widget.view.shortvideo.QuaroraShortVideoService
import com.ixrenix.apaas.widget.view.shortvideo.adapter.ShortVideoGridAdapter
import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoVMData
import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoValue
import java.io.File
import java.util.UUID

class ShortVideoGridView : FormNoScrollGridView, FormViewBehavior<Any?> {
    private var shortVideoGridAdapter: ShortVideoGridAdapter? = null
    private var callBack: ShortVideoViewCallBack? = null
    /**
     * Compared against PhotoSource.Camera and PhotoSource.Album in the add-cell click; any other
     * value opens the record-or-album popup menu.
     */
    var source = 0
    private var require = false
    private var viewObservable: ViewObservable? = null
    /**
     * The adapter is constructed with this instance, and refresh clears and refills it rather than
     * assigning a new list.
     */
    var videoData = mutableListOf<ShortVideoValue>()

    /**
     * Once videoData.size reaches this count, refreshView and setReadOnly hide the add cell.
     */
    private var maxNumber = 1

    private var maxDuration = 15

    /**
     * Entries must include the leading dot, such as ".mp4", because selectValidate compares the
     * text from the last dot onward; with an empty list every album pick is rejected.
     */
    var typeLimits = arrayListOf<String>()

    private val MB = 1024 * 1024
    /**
     * Limit in bytes, 5 * 1048576 = 5242880 by default; the warning divides by MB with integer
     * division, so a 7.5 MB limit is shown as 7.
     */
    var sizeLimit = 5 * MB

    /**
     * Both values are set again before each recording, to a random UUID plus ".mp4" under the
     * video directory.
     */
    private var fileName: String? = null
    private var fileDir: String? = null//文件目录
    private var readOnly = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Secondary constructors run this block after the super call, when videoData and the other
     * fields above are already initialized.
     */
    init {
        initView()
    }

    private fun initView() {
        shortVideoGridAdapter = ShortVideoGridAdapter(
            context,
            videoData
        )
        // readOnly is still false at this point, so the grid starts editable until setReadOnly is
        // called.
        shortVideoGridAdapter?.setReadOnly(readOnly)
        shortVideoGridAdapter?.setMoreVideo(true)

        // The property getter creates a new listener object on each read; this registers one of
        // them.
        shortVideoGridAdapter?.setOnShortViewGridItemClickListener(
            this.onShortVideoGridItemClickListener
        )
        setAdapter(shortVideoGridAdapter)
    }

    override fun refresh(data: FormViewData<Any?>) {
        // A null value leaves the list empty, and refreshView(false) redraws without reporting the
        // loaded data back as a user change.
        videoData.clear()
        (data.getValue() as List<ShortVideoValue>?)?.let {
            videoData.addAll(it)
        }
        refreshView(false)
    }

    override fun getView(): View {
        return this
    }

    internal fun refreshView(isValueChange: Boolean) {
        shortVideoGridAdapter?.setSource(source)
        // For example, with maxNumber 1 and one video, 1 < 1 is false, so the add cell is hidden.
        shortVideoGridAdapter?.setMoreVideo(!readOnly&&videoData.size < maxNumber)
        shortVideoGridAdapter?.notifyDataSetChanged()
        val buffer = mutableListOf<ShortVideoVMData>()
        for (audioValue in videoData) {
            buffer.add(ShortVideoVMData(audioValue))
        }
        // The callback and the height notification fire only for user edits, not for external
        // refreshes.
        if (isValueChange) callBack?.callBack(buffer)
        if (isValueChange) {
            viewObservable?.onViewHeightChange()
        }
    }

    fun setReadOnly(isReadOnly: Boolean) {
        readOnly = isReadOnly
        shortVideoGridAdapter?.setReadOnly(isReadOnly)
        // Recomputes the add-cell visibility but does not call notifyDataSetChanged itself.
        shortVideoGridAdapter?.setMoreVideo(!isReadOnly&&videoData.size < maxNumber)
    }

    /**
     * 设置当前控件为必填类型
     *
     * @param isRequired 是否必填, true: 必填
     */
    fun setRequire(isRequired: Boolean) {
        require = isRequired
    }

    /**
     * 设置录制视频最大时长
     */
    fun setMaxDuration(maxDuration: Int) {
        this.maxDuration = maxDuration
    }

    fun setMaxNumber(maxNumber: Int) {
        this.maxNumber = maxNumber
        // The add-cell visibility is not recomputed here; it follows on the next refreshView or
        // setReadOnly.
        shortVideoGridAdapter?.setMaxNumber(maxNumber)
    }

    fun setCallBack(shortVideoViewCallBack: ShortVideoViewCallBack) {
        callBack = shortVideoViewCallBack
    }

    fun setViewObservable(viewObservable: ViewObservable) {
        this.viewObservable = viewObservable
    }

    inner class ShortVideoListener: OnShortVideoListener{
        override fun onVideoTaken(videoValue: ShortVideoValue): Boolean {
            return true
        }

        override fun onShortVideo(videoValue: ShortVideoValue, locationValue: LocationValue) {
            // Stores a value that combines the clip with its location, so the appended entry is
            // not the object that was passed in.
            videoData.add(ShortVideoValue(videoValue,locationValue))
            // When localPath is blank but fileName is set, such as "abc.mp4", the thumbnail source
            // becomes VIDEOPATH/abc.mp4; otherwise localPath is used as is.
            val video = if (videoValue.localPath.isBlank() && videoValue.fileName.isNotEmpty()) PathConstant.VIDEOPATH+"/"+ videoValue.fileName else videoValue.localPath
            saveThumbImage(video)
            refreshView(true)
        }
    }
    private fun saveThumbImage(filePath: String) {
        val thumbImage = ShortVideoUtil.getVideoFirstFrameBitmap(filePath)
        // For "/dir/abc.mp4" this gives "abc" and the file IMAGEPATH/abc.png, the same name
        // checkFileIsExistAndDelete rebuilds from fileName; a ".mov" name keeps its extension,
        // giving "abc.mov.png".
        val thumbImageName = filePath.substringAfterLast("/").replace(".mp4","")
        PhotoUtils.saveBitmap2file(thumbImage, PathConstant.IMAGEPATH.appendPathComponet("$thumbImageName.png"))
    }

    /**
     * The getter rebuilds the translated labels on each read; the placeholder tokens are passed to
     * translate unchanged.
     */
    private val mLTexts: Array<String>
        get() = arrayOf(
            "相册目录".translate(),
            "未能获取读取相册权限".translate(),
            "最多能选择\\(var)个视频".translate(),
            "完成".translate(),
            "完成(\\(var))".translate(),
            "选择视频".translate(),
            "已选择\\(var) / \\(var)".translate(),
            "你最多只能同时选择\\(var)个视频".translate()
        )

    fun showMenu(imageUris:ArrayList<ImageUri>,view: View) {
        val albumOrCameraMenu = PopupMenu(context, view)
        albumOrCameraMenu.menu.add(0, 0, 0, "拍摄视频".translate())
        albumOrCameraMenu.menu.add(1, 1, 1, "从相册中获取".translate())
        albumOrCameraMenu.setOnMenuItemClickListener { item ->
            fileName = UUID.randomUUID().toString() + ".mp4"
            fileDir = PathConstant.VIDEOPATH
            when (item.itemId) {
                0 -> {
                    // Recording starts only when no audio recording is running and the player is
                    // either not playing or paused.
                    if (!AudioRecordService.isRecording && (!MediaPlayerUtil.isplaing || MediaPlayerUtil.ispause)) {
                        QuaroraShortVideoService.video(context, fileName, fileDir, maxDuration, ShortVideoListener())
                    }else{
                        Toast.makeText(context, "短视频与录音控件无法同时进行录制。", Toast.LENGTH_SHORT).show()
                    }
                }
                1 -> {
                    showAlbumSelector(imageUris)
                }
            }
            false
        }
        albumOrCameraMenu.show()
    }

    private fun showAlbumSelector(imageUris:ArrayList<ImageUri>) {
        QuaroraPhotoService.album(context, mLTexts, imageUris, "video",1,object : OnAlbumListener {
            override fun onAlbum(imageUris: List<ImageUri>) {
                // Only the first selected item is used.
                val imageUri = imageUris[0]
                val uuid = UUID.randomUUID().toString().replace("-","")
                // The copy is named with a dash-free UUID plus the original extension, so
                // "clip.MOV" becomes "<32 hex chars>.MOV".
                val newFileName = uuid+imageUri.fileName.substring(imageUri.fileName.lastIndexOf("."))
                val path = PathConstant.VIDEOPATH
                val newPath = path+File.separator+newFileName
                // Later deletes remove this copy under VIDEOPATH, not the album original.
                FileUtil.copy(imageUri.localPath,newPath)
                val quaroraVideo = ShortVideoValue().apply {
                    fileName = newFileName
                    localPath = newPath
                    datetime = imageUri.createtime
                    // Integer division truncates, so a duration of 15400 becomes "15".
                    timeLength = (imageUri.duration/1000).toInt().toString()
                }
                // Sends the copy through the same path as a recording, so the append, thumbnail
                // and refresh behave the same way, with an empty location.
                ShortVideoListener().onShortVideo(quaroraVideo, LocationValue(""))
            }

            override fun onAlbumCancel() {

            }

            override fun selectValidate(name: String,path : String): Boolean {
                // The suffix check is case-sensitive, so ".MP4" does not match ".mp4"; the size
                // check runs only after the type passes.
                val fileSuffix = name.substring(name.lastIndexOf("."))
                val file = File(path)
                if (!typeLimits.contains(fileSuffix)) {
                    Toast.makeText(context, "不支持该类型视频".translate(), Toast.LENGTH_LONG).show()
                    return false
                }
                if (file.length() > sizeLimit) {
                    Toast.makeText(context, "请选择不大于${sizeLimit / MB} MB的视频", Toast.LENGTH_LONG).show()
                    return false
                }

                return true
            }
        },false)
    }

    private val onShortVideoGridItemClickListener: OnShortVideoGridItemClickListener
        get() = object : OnShortVideoGridItemClickListener {
            override fun onClick() {
                // Handles a tap on the add cell, choosing the input according to source.
                when (source) {
                    PhotoSource.Camera.value -> {
                        if (!AudioRecordService.isRecording && (!MediaPlayerUtil.isplaing || MediaPlayerUtil.ispause)) {
                            fileName = UUID.randomUUID().toString() + ".mp4"
                            fileDir = PathConstant.VIDEOPATH
                            QuaroraShortVideoService.video(context, fileName, fileDir, this@ShortVideoGridView.maxDuration, ShortVideoListener())
                        } else {
                            Toast.makeText(context, "短视频与录音控件无法同时进行录制。", Toast.LENGTH_SHORT).show()
                        }
                    }
                    PhotoSource.Album.value -> {
                        showAlbumSelector(arrayListOf())
                    }
                    else -> {
                        showMenu(arrayListOf(), this@ShortVideoGridView)
                    }
                }
            }

            override fun onItemClick(position: Int, data: Any?) {
                // Taps at or beyond the list size, such as on the add cell, are ignored.
                if (position >= videoData.size) {
                    return
                }

                val file = videoData[position]
                QuaroraShortVideoService.play(context, file, position, readOnly,object :OnShortVideoDeleteListener{
                    override fun onShortVideoDelete(position: Int) {
                        // The files are deleted first because checkFileIsExistAndDelete reads the
                        // entry that removeAt then discards.
                        checkFileIsExistAndDelete(position)
                        videoData.removeAt(position)
                        refreshView(true)
                    }
                } )

            }

            // The first track whose MIME type starts with "video/" decides the result; any
            // exception, such as a missing color-range key, gives false, and the extractor is
            // released on every return path.
            fun isFullRangeVideo(videoPath: String): Boolean {
                val extractor = MediaExtractor()
                return try {
                    extractor.setDataSource(videoPath)
                    val trackCount = extractor.trackCount
                    for (i in 0 until trackCount) {
                        val format = extractor.getTrackFormat(i)
                        val mime = format.getString(MediaFormat.KEY_MIME)
                        if (mime!=null && mime.startsWith("video/")) {
                            // 检查颜色范围
                            val colorRange = format.getInteger(MediaFormat.KEY_COLOR_RANGE)
                            return colorRange == MediaFormat.COLOR_RANGE_FULL || format.getString(MediaFormat.KEY_COLOR_RANGE)?.contains("full")?:false
                        }
                    }
                    false
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                } finally {
                    extractor.release()
                }
            }


            // Asks for confirmation, then deletes the files, removes the entry and reports the
            // change, in the same order as deletion from the player.
            override fun onItemDelClick(position: Int, data: Any?) {
                MaterialDialog.Builder(context)
                    .canceledOnTouchOutside(false)
                    .title("提示")
                    .content("您确定要删除该短视频吗?")
                    .positiveText("确定".translate()).onPositive(object : MaterialDialog.SingleButtonCallback{
                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                            checkFileIsExistAndDelete(position)
                            videoData.removeAt(position)
                            refreshView(true)
                        }

                    })
                    .negativeText("取消".translate()).onNegative(object : MaterialDialog.SingleButtonCallback{
                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        }

                    })
                    .show()
            }

            override fun onItemLongClick(position: Int, data: Any?) {
            }
        }

    internal fun checkFileIsExistAndDelete(position: Int) {
        // Paths are built from fileName alone, so for entries whose file lives elsewhere only a
        // file of that name in VIDEOPATH is affected.
        val filename = videoData[position].fileName
        val videoFile = File(PathConstant.VIDEOPATH + "/" +filename  )
        if (videoFile.exists()) {
            videoFile.delete()
        }
        // Rebuilds the thumbnail name the same way saveThumbImage does, by removing ".mp4" and
        // adding ".png".
        val thumbName  = filename.replace(".mp4","")
        val thumbFile = File(PathConstant.IMAGEPATH + "/" +thumbName + ".png" )
        if (thumbFile.exists()) {
            thumbFile.delete()
        }
    }

}
