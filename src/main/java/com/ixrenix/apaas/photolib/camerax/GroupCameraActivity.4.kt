package com.ixrenix.apaas.photolib.camerax

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.display.ImageViewPager
import com.ixrenix.apaas.widget.R
import kotlinx.coroutines.Job

class GroupCameraActivity : BaseCameraActivity(), CameraXViewInterface {

    /**
     * 页面状态
     */
    enum class PageStatus {
        // 拍照中
        CAPTURE,

        // 预览中
        PREVIEW,

        // 拍照替换
        REPLAY
    }

    private lateinit var xvm: CameraXVMInterface
    private lateinit var cancelBtn: ImageButton
    private lateinit var cancelRecapture: TextView
    private lateinit var flashBtn: ImageButton
    private lateinit var confirmBtn: LinearLayout
    private lateinit var confirmPreviewBtn: LinearLayout
    private lateinit var layoutBottomCapture: LinearLayout
    private lateinit var layoutBottomPreview: LinearLayout
    private lateinit var viewPager: ImageViewPager
    private var viewFinder: PreviewView? = null
    private lateinit var smallRv: RecyclerView
    private lateinit var tabLayout: TabLayout
    private lateinit var tvTitle: TextView

    /** 当前页面状态 **/
    private var currentPageStatus: PageStatus = PageStatus.CAPTURE
    private var currentTabPosition = 0
    private var tempFileList = mutableListOf<ImageUri>()
    /**
     * 临时文件所属插槽索引列表，与[tempFileList]一一对应。
     */
    private val tempFileSlotIndexes = mutableListOf<Int>()
    /**
     * 临时文件在所属插槽内的序号列表，与[tempFileList]一一对应。
     */
    private val tempFileSlotPositions = mutableListOf<Int>()
    private var pageTitle = ""
    private val viewDataList = mutableListOf<CameraConsecutiveImage>()
    private val cameraTabs = mutableListOf<CameraTabData>()
    // 时间变化时刷新水印
    private val timeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            setWaterMark()
        }
    }
    private var xtaiResultsJob: Job? = null
    private var waterMarkLayout: View? = null
    private var zoomGearController: ZoomGearController? = null

    /** 切换页面状态 */
    private fun changePageStatus(pageStatus: PageStatus, first: Boolean) {
        // Assigned before the branches because the else-if tests, the tab loop and the zoom
        // visibility below all read currentPageStatus rather than the parameter.
        currentPageStatus = pageStatus
        if (pageStatus == PageStatus.PREVIEW) {
            if (getFlashMode() == 1)
                setTorchMode(0)
            waterMarkLayout?.visibility = View.GONE
            viewPager.visibility = View.VISIBLE
            layoutBottomPreview.visibility = View.VISIBLE
            layoutBottomCapture.visibility = View.GONE
            smallRv.visibility = View.VISIBLE
            tabLayout.visibility = View.VISIBLE
            tabLayout.isEnabled = true
            cancelBtn.visibility = View.VISIBLE
            cancelRecapture.visibility = View.GONE
            flashBtn.visibility = View.GONE
            tvTitle.text = pageTitle
            setCount(first)
            if (xvm.checkIsModify()) {
                confirmPreviewBtn.visibility = View.VISIBLE
            } else {
                confirmPreviewBtn.visibility = View.GONE
            }
            // 停止镜头
            pauseCamera()
            viewFinder?.visibility = View.GONE
            setCamera(null)
        } else if (currentPageStatus == PageStatus.CAPTURE) {
            waterMarkLayout?.visibility = View.VISIBLE
            viewPager.visibility = View.GONE
            layoutBottomPreview.visibility = View.GONE
            layoutBottomCapture.visibility = View.VISIBLE
            flashBtn.visibility = View.VISIBLE
            smallRv.visibility = View.VISIBLE
            setCount(first)
            if (xvm.checkIsModify()) {
                confirmBtn.visibility = View.VISIBLE
            } else {
                confirmBtn.visibility = View.GONE
            }
            // Started in a post so it runs after the current UI pass; if viewFinder is already
            // null, the camera is not started.
            viewFinder?.post {
                startCamera()
            }
        } else if (currentPageStatus == PageStatus.REPLAY) {
            waterMarkLayout?.visibility = View.VISIBLE
            viewPager.visibility = View.GONE
            layoutBottomPreview.visibility = View.GONE
            layoutBottomCapture.visibility = View.VISIBLE
            smallRv.visibility = View.GONE
            flashBtn.visibility = View.VISIBLE
            tabLayout.visibility = View.GONE
            cancelBtn.visibility = View.GONE
            // Replay always hides the confirm button, whatever checkIsModify() returns.
            confirmBtn.visibility = View.GONE
            cancelRecapture.visibility = View.VISIBLE
            // Falls back to an empty title when currentTabPosition is outside cameraTabs.
            tvTitle.text = cameraTabs.getOrNull(currentTabPosition)?.name ?: ""
            setWaterMark()
            viewFinder?.post {
                startCamera()
            }
        }
        cameraTabs.indices.forEach {
            val customView = tabLayout.getTabAt(it)?.customView
            val tabData = cameraTabs.getOrNull(it)
            // A tab counts as having data if any of its slots holds at least one image; a missing
            // tab compares null == true and so counts as empty.
            val hasData = tabData?.slotIndexes?.any { slotIdx ->
                viewDataList[slotIdx].imageUriList.isNotEmpty()
            } == true
            if (hasData) {
                tabLayout.getTabAt(it)?.view?.isClickable = true
            } else {
                // Only preview dims empty tabs and makes them unclickable; in capture and replay
                // they stay clickable, with the current tab in full white.
                if (currentPageStatus == PageStatus.PREVIEW) {
                    (customView?.findViewById<TextView>(R.id.tabText) as TextView).setTextColor(Color.parseColor("#52FFFFFF"))
                    (customView?.findViewById<TextView>(R.id.tabTextCount) as TextView)
                        .setTextColor(Color.parseColor("#52FFFFFF"))
                    tabLayout.getTabAt(it)?.view?.isClickable = false
                } else {
                    if (currentTabPosition == it) {
                        (customView?.findViewById<TextView>(R.id.tabText) as TextView)
                            .setTextColor(Color.parseColor("#FFFFFF"))
                        (customView?.findViewById<TextView>(R.id.tabTextCount) as TextView)
                            .setTextColor(Color.parseColor("#FFFFFF"))
                    } else {
                        (customView?.findViewById<TextView>(R.id.tabText) as TextView)
                            .setTextColor(Color.parseColor("#A3FFFFFF"))
                        (customView?.findViewById<TextView>(R.id.tabTextCount) as TextView)
                            .setTextColor(Color.parseColor("#A3FFFFFF"))
                    }
                    tabLayout.getTabAt(it)?.view?.isClickable = true
                }
            }
        }
        checkMaxNum()
        updateSlotTitle()
        // 预览模式下不显示倍率选择器
        zoomGearController?.setVisible(currentPageStatus != PageStatus.PREVIEW)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelled before the other cleanup so the job cannot deliver results into the destroyed
        // activity.
        xtaiResultsJob?.cancel()
        xtaiResultsJob = null
        unregisterReceiver(timeReceiver)

        // 释放 CameraX 资源
        setCamera(null)
        setImageCapture(null)
        setPreview(null)

        // 清空 ViewFinder 引用
        viewFinder = null

        // Cleared so the service no longer holds callbacks into this destroyed activity.
        QuaroraPhotoService.onCameraListener = null
        QuaroraPhotoService.setOnCameraConsecutiveListener(null)
    }

    /** 重建临时列表 */
    private fun rebuildTempList() {
        // All three lists are cleared together so they stay the same length and index-aligned, and
        // they remain empty when currentTabPosition has no tab.
        tempFileList.clear()
        tempFileSlotIndexes.clear()
        tempFileSlotPositions.clear()
        val tabData = cameraTabs.getOrNull(currentTabPosition) ?: return
        // For example, a tab with slots [2, 5], where slot 2 holds two images and slot 5 holds
        // one, gives three files. Their slot indexes are [2, 2, 5] and their positions are [0, 1,
        // 0].
        tabData.slotIndexes.forEach { slotIdx ->
            viewDataList[slotIdx].imageUriList.forEachIndexed { position, imageUri ->
                tempFileList.add(imageUri)
                tempFileSlotIndexes.add(slotIdx)
                tempFileSlotPositions.add(position)
            }
        }
    }
}
