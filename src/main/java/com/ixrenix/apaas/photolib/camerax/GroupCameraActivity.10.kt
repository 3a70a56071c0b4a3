package com.ixrenix.apaas.photolib.camerax

import android.graphics.Bitmap
import android.text.TextUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixrenix.apaas.photolib.core.ImageLoader
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.util.PhotoUtils
import com.ixrenix.apaas.utils.FileUtil
import java.util.UUID

class GroupCameraActivity : BaseCameraActivity(), CameraXViewInterface {

    companion object

    private lateinit var xvm: CameraXVMInterface

    private val previewName = "initPreview" + UUID.randomUUID() + ".jpg"

    private var filedir: String? = null

    private var filename: String? = null

    private var currentIdentifier: String = ""

    private val tempFileSlotIndexes = mutableListOf<Int>()

    private val tempFileSlotPositions = mutableListOf<Int>()

    private var bdLocationValue: Map<String, Any>? = null

    private var selectPosition = 0

    private lateinit var captureBen: ImageButton
    private lateinit var cancelBtn: ImageButton
    private lateinit var confirmBtn: LinearLayout

    //拍照页状态
    enum class PageStatus {
        CAPTURE,//拍照状态
        PREVIEW,//预览状态
        REPLAY//回显预览状态
    }


    enum class Degree(val degree: Float) {
        UP(0f), DOWN(180f), RIGHT(90f), LEFT(270f)
    }

    private var currentPageStatus: PageStatus = PageStatus.CAPTURE

    private val viewDataList = mutableListOf<CameraConsecutiveImage>()

    override fun onUltraWideCaptured(bitmap: Bitmap) {
        // A null filename gets a fresh random name, so a new file is created instead of
        // overwriting one.
        val fname = filename ?: "${UUID.randomUUID()}.jpg"
        val newfile = FileUtil.createFile(filedir, fname)
        val data = buildWaterMarkBean()
        // An angle of 0 means the bitmap is not rotated here.
        val angle = 0f

        val rotatedBitmap = rotateAndCorrectBitmap(bitmap, angle.toInt(), false)
        PhotoUtils.saveBitmap2file(rotatedBitmap, newfile.path)

        // Slot to replace when re-shooting in replay mode; -1 when capturing a new picture
        var slotPosition = -1
        val replayIdentifier = if (this.currentPageStatus == PageStatus.REPLAY) {
            // In replay mode, selectPosition indexes tempFileSlotIndexes and tempFileSlotPositions
            // in parallel, and the stored fileIndex points into viewDataList. With no entry, the
            // shot keeps currentIdentifier and uses selectPosition as its slot.
            val fileIndex = this.tempFileSlotIndexes.getOrNull(selectPosition)
            if (fileIndex != null) {
                val identifier = viewDataList[fileIndex].identifier
                // A missing slot position falls back to slot 0.
                slotPosition = this.tempFileSlotPositions.getOrNull(selectPosition) ?: 0
                identifier
            } else {
                slotPosition = selectPosition
                currentIdentifier
            }
        } else {
            currentIdentifier
        }

        this.xvm.handlePicture(
            this,
            replayIdentifier,
            filedir,
            fname,
            previewName,
            data,
            locationValue,
            bdLocationValue,
            slotPosition
        )

        // View changes must run on the UI thread. Buttons stay unclickable until the picture has
        // been saved and handed to xvm.
        runOnUiThread {
            captureBen.isClickable = true
            cancelBtn.isClickable = true
            confirmBtn.isClickable = true
        }
    }

    private fun checkMaxNum() {
    }

    /**
     * Positions 0, 1 and 2 map to themselves. Any other value, including negatives, maps to 0.
     */
    private fun getMode(position: Int): Int {
        var mode = if (position == 0) {
            0
        } else if (position == 1) {
            1
        } else if (position == 2) {
            2
        } else {
            0
        }
        return mode
    }

    override fun updateAlbum(cachedPics: List<ImageUri>?, msg: String?) {
    }


    private fun loadImage(imageUri: ImageUri, imageView: ImageView) {
        imageUri.thumbnailSize = null
        // Both Glide caches are skipped, so each load reads the file as it is on disk now.
        val options =
            RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
        // An empty or null fileName loads nothing and leaves the view unchanged.
        if (!TextUtils.isEmpty(imageUri.fileName)) {
            if (!TextUtils.isEmpty(imageUri.stroges)) {
                ImageLoader.setImageIntoView(imageUri, imageView, options, imageUri.stroges)

            } else {
                ImageLoader.setImageIntoView(imageUri, imageView, options, "")
            }
        }
    }

    private data class CameraTabData(
        val name: String,// Tab 名
        val slotIndexes: List<Int>,// 位置
        val isGroup: Boolean,// 是否是组
        val groupIndex: Int = -1,// 组索引
        val groupVMId: String = "",// 组名（分组 viewModel 专用）
        val freeMode: Boolean = false,// 是否自由拍摄模式，默认否
    )


}
