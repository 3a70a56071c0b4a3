package com.ixrenix.apaas.photolib.camerax

import android.text.TextUtils
import android.util.Size
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.core.TorchState
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.display.ImageViewPager
import com.ixrenix.apaas.photolib.util.PhotoUtils
import com.ixrenix.apaas.photolib.util.WaterMarkStoreUtil
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.widget.bean.PhotoViewModelData
import java.util.UUID

class GroupCameraActivity : BaseCameraActivity(), CameraXViewInterface {

    enum class PageStatus { CAPTURE, PREVIEW, REPLAY }

    // ========== UI 组件 ==========
    private var viewFinder: PreviewView? = null
    private lateinit var captureBen: ImageButton
    private lateinit var smallRv: RecyclerView
    private lateinit var smallAdapter: PhotoSmallAdapter
    private lateinit var viewPager: ImageViewPager
    private lateinit var cancelBtn: ImageButton
    private lateinit var confirmBtn: LinearLayout
    private lateinit var tvTipTop: TextView
    private var tvSlotTitle: TextView? = null
    private lateinit var flashBtn: ImageButton
    private var zoomGearController: ZoomGearController? = null

    private var currentPageStatus = PageStatus.CAPTURE
    private var initialExpandPending = true

    // ========== 页面状态 ==========
    private var selectPosition = 0
    private var currentSlotIndex = 0
    private var filedir: String? = null
    private var filename: String? = null
    private var isPreview = false
    private var isCaptures = false
    private var tempFileList: MutableList<ImageUri> = ArrayList()
    private var bdLocationValue: Map<String, Any?>? = null
    private lateinit var xvm: CameraXVMInterface
    private var waterMarkOption = CameraXWaterMarkOption()

    // ========== 数据模型 ==========
    private val viewDataList: MutableList<CameraConsecutiveImage> = mutableListOf()
    private var currentIdentifier = ""
    private var currentLightCheck = "0"

    // ========== 组图分组 ==========
    private val cameraTabs: MutableList<CameraTabData> = mutableListOf()
    private var currentTabPosition = 0
    private var groupSlotAdapter: GroupSlotAdapter? = null
    private val tempFileSlotIndexes = mutableListOf<Int>()
    private val tempFileSlotPositions = mutableListOf<Int>()
    private var pendingInitialSlotIndex = -1
    private val previewName = "initPreview" + UUID.randomUUID() + ".jpg"

    private fun refreshTabSelectData(tabPosition: Int, slotTab: Int) {
        currentTabPosition = tabPosition
        val tab = cameraTabs.getOrNull(tabPosition) ?: return

        // Slot choice priority is: the pending initial slot if this tab contains it; then, for
        // grid tabs, the first empty slot, then the first slot; otherwise the first slot. The
        // final 0 requires viewDataList to be non-empty.
        currentSlotIndex = when {
            pendingInitialSlotIndex >= 0 && tab.slotIndexes.contains(pendingInitialSlotIndex) ->
                pendingInitialSlotIndex
            tabUsesSlotGrid(tab) ->
                tab.slotIndexes.firstOrNull { viewDataList[it].imageUriList.isEmpty() }
                    ?: tab.slotIndexes.firstOrNull()
                    ?: 0
            else -> tab.slotIndexes.firstOrNull() ?: 0
        }
        currentIdentifier = viewDataList[currentSlotIndex].identifier
        currentLightCheck = viewDataList[currentSlotIndex].lightcheck
        // Slots with lightcheck "0" skip lighting analysis, so any earlier lighting state is
        // cleared.
        if (currentLightCheck == "0") resetLightingState()

        rebuildTempList()

        if (tabUsesSlotGrid(tab)) {
            // The adapter is replaced only when it differs, which avoids resetting the list on
            // every tab refresh.
            if (smallRv.adapter != groupSlotAdapter) smallRv.adapter = groupSlotAdapter
            groupSlotAdapter?.updateData(tab.slotIndexes.map { viewDataList[it] })
            val firstEmpty = tab.slotIndexes.indexOfFirst { viewDataList[it].imageUriList.isEmpty() }
            // The selection is highlighted only while an initial slot is pending or some slot is
            // still empty. Once every slot is filled, nothing is selected.
            if (pendingInitialSlotIndex >= 0 || firstEmpty >= 0) {
                groupSlotAdapter?.setSelectedIndex(tab.slotIndexes.indexOf(currentSlotIndex))
            } else {
                groupSlotAdapter?.setSelectedIndex(-1)
            }
            smallRv.scrollToPosition(tab.slotIndexes.indexOf(currentSlotIndex))
        } else {
            if (smallRv.adapter != smallAdapter) smallRv.adapter = smallAdapter
            smallAdapter.notifyDataSetChanged()
        }

        tvTipTop.visibility = View.GONE
        val waterMarkTitle = xvm.getWaterMark(currentIdentifier)
        // A default watermark description is filled in only for non-album-free photos that have
        // none.
        for (image in tempFileList) {
            if (image.waterMark.albumFree != true && TextUtils.isEmpty(image.waterMark.waterMarkDes))
                image.waterMark.waterMarkDes = waterMarkTitle
        }
        waterMarkOption = WaterMarkStoreUtil.buildCameraWaterMarkOption()
        setWaterMark()

        viewPager.reload()
        val startPosition = if (tabUsesSlotGrid(tab))
            // This opens the pager on the first photo of the current slot. If that slot has no
            // photo yet, it uses slotTab.
            tempFileSlotIndexes.indexOf(currentSlotIndex).takeIf { it >= 0 } ?: slotTab
        else
            slotTab
        viewPager.setCurrentItem(startPosition)
        tvTipTop.text = ""

        if (viewDataList[currentSlotIndex].camerafacing == "1") setLensFacing(CameraSelector.LENS_FACING_FRONT)
        else setLensFacing(CameraSelector.LENS_FACING_BACK)

        // The camera is not rebound while PREVIEW is shown.
        if (currentPageStatus != PageStatus.PREVIEW) startCamera()
        updateSlotTitle()
    }

    private fun updateSlotTitle() {
        val titleView = tvSlotTitle ?: return
        val tab = cameraTabs.getOrNull(currentTabPosition)

        // Slot titles are shown only for group tabs that are not in free mode.
        if (tab == null || !tab.isGroup || tab.freeMode) {
            titleView.visibility = View.GONE
            return
        }

        // In PREVIEW and REPLAY the title follows the slot of the photo being viewed, not the slot
        // being shot.
        val slotIndex = when (currentPageStatus) {
            PageStatus.PREVIEW, PageStatus.REPLAY ->
                tempFileSlotIndexes.getOrNull(selectPosition) ?: currentSlotIndex
            else -> currentSlotIndex
        }

        val title = viewDataList.getOrNull(slotIndex)?.title
        titleView.text = title
        if (title.isNullOrEmpty()) {
            titleView.visibility = View.GONE
        } else {
            titleView.visibility = View.VISIBLE
        }
    }

    private fun parseJsonPhotos(json: String): List<PhotoViewModelData> {
        val list = ArrayList<PhotoViewModelData>()
        try {
            // Gson returns null for empty input. Parse errors are printed and yield the photos
            // read so far, and non-object elements are skipped.
            val array: JsonArray? = Gson().fromJson(json, JsonArray::class.java)
            if (array == null) return list
            for (element in array) {
                if (element is JsonObject) {
                    list.add(PhotoViewModelData(element))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    override fun modeSwitch(mode: Int) {
        if (isPreview) return
        cancelBtn.visibility = View.VISIBLE
        smallRv.visibility = View.VISIBLE
        waterMarkOption = WaterMarkStoreUtil.buildCameraWaterMarkOption()
        setWaterMark()
    }

    override fun startCamera() {
        val isFront = getLensFacing() == CameraSelector.LENS_FACING_FRONT
        // The front lens has no ultra-wide mode, so wide mode is exited and the method returns
        // without binding here.
        if (isFront && isUltraWideModeActive()) {
            exitWideAndRebindMain()
            return
        }

        // The flag is true only for the first startCamera call of this activity.
        val isFirstBind = initialExpandPending
        initialExpandPending = false
        // The zoom ruler is never enabled on the front lens.
        val enableZoomRuler = isFocalAdjustAllowedForSlot() && !isFront
        zoomGearController?.updateConfig(enableZoomRuler, isFirstBind)

        val ultraId = refreshUltraWideCameraId()
        if (ultraId != null) zoomGearController?.setUltraWideCameraId(ultraId)
        viewFinder?.visibility = View.VISIBLE

        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            processCameraProvider = cameraProviderFuture.get()
            // Preview and analysis both request 4:3 near 2000x1500, so a saved frame matches what
            // the user framed. The 16:9 ImageCapture setting does not affect saved photos.
            preview = Preview.Builder().setResolutionSelector(
                ResolutionSelector.Builder()
                    .setAspectRatioStrategy(AspectRatioStrategy.RATIO_4_3_FALLBACK_AUTO_STRATEGY)
                    .setResolutionStrategy(
                        ResolutionStrategy(Size(2000, 1500), ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER)
                    )
                    .build()
            ).build().also {
                it.setSurfaceProvider(viewFinder?.surfaceProvider)
            }
            imageCapture = buildImageCapture()

            val needWide = zoomGearController?.isWideGearSelected() == true && !isFront
            cameraSelector = buildSelectorWithWideSupport(needWide)
            try {
                // Existing use cases are unbound first, so a rebind after a lens or tab change
                // replaces the old binding instead of adding to it.
                processCameraProvider?.unbindAll()
                camera = processCameraProvider?.bindToLifecycle(
                    this, cameraSelector, preview, imageCapture, buildImageAnalysis()
                )
                onCameraBound(camera)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
            }
        }, ContextCompat.getMainExecutor(this))
    }

    override fun buildImageCapture(): ImageCapture {
        return ImageCapture.Builder()
            .setTargetAspectRatio(AspectRatio.RATIO_16_9)
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            .setFlashMode(ImageCapture.FLASH_MODE_AUTO)
            .setTargetRotation(getCurrentRotation())
            .build()
    }

    private fun setTorchMode(torchState: Int) {
        if (torchState == TorchState.ON) {
            flashBtn.setImageResource(com.ixrenix.apaas.widget.R.drawable.flash_open)
            enableTorch(true)
        } else {
            flashBtn.setImageResource(com.ixrenix.apaas.widget.R.drawable.flash_close)
            enableTorch(false)
        }
        setFlashMode(torchState)
        imageCapture?.flashMode = torchState
    }

    override fun buildImageAnalysis(): ImageAnalysis {
        val analyzer = ImageAnalysis.Analyzer { imageProxy ->
            if (currentLightCheck != "0") {
                val level = classifyLighting(imageProxy)
                handleLightingDebounce(level)
            }
            // Photos are taken from the analysis frame stream, not from imageCapture. The flag is
            // cleared first so that only the next frame delivered after a shutter press is saved.
            if (isCaptures) {
                isCaptures = false
                // A null filename gets a random UUID name, so repeated captures never overwrite
                // each other.
                val captureName = filename ?: (UUID.randomUUID().toString() + ".jpg")
                val file = FileUtil.createFile(filedir, captureName)
                val waterMarkBean = buildWaterMarkBean()

                val bitmap = rotateAndCorrectBitmap(imageProxy.toBitmap(), imageProxy.imageInfo.rotationDegrees, false)
                PhotoUtils.saveBitmap2file(bitmap, file.path)
                // In REPLAY the new shot replaces the photo being viewed, so it takes the slot of
                // that photo. It falls back to currentIdentifier when the photo has no slot
                // mapping.
                val slotIdentifier = if (currentPageStatus == PageStatus.REPLAY) {
                    tempFileSlotIndexes.getOrNull(selectPosition)?.let { viewDataList[it].identifier } ?: currentIdentifier
                } else {
                    currentIdentifier
                }
                // The value is the photo's position inside its slot when the photo belongs to a
                // slot, otherwise the flat selectPosition. Outside REPLAY it is always -1.
                val slotPosition = if (currentPageStatus == PageStatus.REPLAY) {
                    if (tempFileSlotIndexes.getOrNull(selectPosition) != null) {
                        tempFileSlotPositions.getOrNull(selectPosition) ?: 0
                    } else {
                        selectPosition
                    }
                } else {
                    -1
                }
                xvm.handlePicture(
                    this, slotIdentifier, filedir, captureName,
                    previewName, waterMarkBean, getLocationValue(), bdLocationValue, slotPosition
                )
                // The analyzer runs on cameraExecutor, so the buttons are re-enabled on the UI
                // thread once the file is written and handed to xvm.
                runOnUiThread {
                    captureBen.isClickable = true
                    cancelBtn.isClickable = true
                    confirmBtn.isClickable = true
                }
            }
            // Every frame must be closed, including ones that were not saved. With
            // STRATEGY_KEEP_ONLY_LATEST, no further frames arrive while one is still open.
            imageProxy.close()
        }
        return ImageAnalysis.Builder().setResolutionSelector(
            ResolutionSelector.Builder()
                .setAspectRatioStrategy(AspectRatioStrategy.RATIO_4_3_FALLBACK_AUTO_STRATEGY)
                .setResolutionStrategy(
                    ResolutionStrategy(Size(2000, 1500), ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER)
                )
                .build()
        ).setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build().also {
            it.setAnalyzer(cameraExecutor, analyzer)
        }
    }

    companion object
}
