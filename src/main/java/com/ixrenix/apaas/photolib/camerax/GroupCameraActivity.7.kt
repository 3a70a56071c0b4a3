package com.ixrenix.apaas.photolib.camerax

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.display.ImageViewPager
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.util.TipsDialog

class GroupCameraActivity : BaseCameraActivity(), CameraXViewInterface {
    companion object {}

    /** 页面状态 */
    enum class PageStatus {
        CAPTURE,    // 取景
        PREVIEW,    // 预览
        REPLAY      // 重拍
    }

    /** 底部控件 */
    private lateinit var confirmBtn: LinearLayout
    private lateinit var tvConfirm: TextView

    /** 当前页面状态 */
    private var currentPageStatus = PageStatus.CAPTURE

    /** 新增/重拍时临时保存文件 */
    private var tempFileList: MutableList<ImageUri> = mutableListOf()

    /** 用于显示缩略图的RecyclerView */
    private lateinit var smallRv: RecyclerView

    /** 缩略图适配器（单图模式） */
    private lateinit var smallAdapter: PhotoSmallAdapter

    /** 槽位卡片适配器（展开模式） */
    private var groupSlotAdapter: GroupSlotAdapter? = null

    /** 水印位置信息 */
    private var addressText: TextView? = null

    /** 不强制获取LBS标识集合 */
    val noForceLbsList: MutableList<String> = mutableListOf()

    /** 重拍取消按钮 */
    private lateinit var cancelRecapture: TextView

    /** 当前选中的缩略图位置 */
    private var selectPosition: Int = 0

    /** 确认预览按钮 */
    private lateinit var confirmPreviewBtn: LinearLayout

    /** 确认预览提示文字 */
    private lateinit var tvPreviewConfirm: TextView

    /** 图片查看器 */
    private lateinit var viewPager: ImageViewPager

    /** 水印配置 */
    private var waterMarkOption: CameraXWaterMarkOption = CameraXWaterMarkOption()

    /** tab 布局 */
    private lateinit var tabLayout: TabLayout

    /** 当前选中 tab 位置 */
    private var currentTabPosition: Int = 0

    /** 当前激活的槽位索引 */
    private var currentSlotIndex: Int = 0

    /** 当前槽位标识 */
    private var currentIdentifier: String = ""

    /** 槽位数据列表 */
    private val viewDataList: MutableList<CameraConsecutiveImage> = mutableListOf()

    /** tab 列表 */
    private val cameraTabs: MutableList<CameraTabData> = mutableListOf()

    /** tempFileList 中每个位置对应的 viewDataList 槽位索引 */
    private val tempFileSlotIndexes: MutableList<Int> = mutableListOf()

    private fun setCount(isFirst: Boolean = false) {
        // This totals images across every slot, not just the current tab.
        var count = 0
        for (viewData in viewDataList) {
            count += viewData.imageUriList.size
        }

        //新增数据时
        if (!isFirst) {
            tvConfirm.text = "完成(" + count + ")"
            tvPreviewConfirm.text = "完成(" + count + ")"
            confirmBtn.visibility = View.VISIBLE
            confirmPreviewBtn.visibility = View.VISIBLE
        } else {
            confirmBtn.visibility = View.GONE
            confirmPreviewBtn.visibility = View.GONE
        }

        for (i in cameraTabs.indices) {
            val tab = cameraTabs[i]
            val titleTv = tabLayout.getTabAt(i)?.customView?.findViewById<TextView>(R.id.tabText)
            val titleTv2 = tabLayout.getTabAt(i)?.customView?.findViewById<TextView>(R.id.tabTextCount)

            // Slot-grid tabs show filled slots over the slot total; other tabs show image count
            // over maxNumber.
            if (tabUsesSlotGrid(tab)) {
                val filledCount = tab.slotIndexes.count {
                    viewDataList[it].imageUriList.isNotEmpty()
                }
                titleTv?.text = tab.name
                titleTv2?.text = "($filledCount/${tab.slotIndexes.size})"
            } else {
                // A tab with no slot indexes falls back to slot 0.
                val slotIdx = tab.slotIndexes.firstOrNull() ?: 0
                val viewData = viewDataList[slotIdx]
                titleTv?.text = tab.name
                titleTv2?.text = "(${viewData.imageUriList.size}/${viewData.maxNumber})"
            }
        }
    }

    /**
     * 弹出定位未成功的提示弹框
     */
    private fun showLocationDialog() {
        var title = ""
        var content: String
        var cancelBtnText = ""
        var confirmBtnText = "刷新定位"

        if (isLocationDoing()) {
            content = "正在获取定位信息,请稍候..."
            title = "正在获取定位"
            confirmBtnText = "确定"
            cancelBtnText = ""
        } else {
            content = if (waterMarkOption.forceLbs) {//如果设置了需要强制获取位置信息
                "当前定位失败，请尝试刷新。"
            } else {
                // A cancel button is offered only when location is not forced.
                cancelBtnText = "继续拍照"
                "当前定位失败，请尝试刷新，或忽略异常继续拍照"
            }

            title = "水印定位失败"
        }

        // A non-empty address text replaces the chosen message. A "location service off" text
        // turns the button into a plain confirm, so pressing it does not refresh.
        if (!TextUtils.isEmpty(addressText?.text.toString())) {
            content = addressText?.text.toString()
            if (content.contains("定位服务未开启")) {
                confirmBtnText = "确定"
            }
        }

        TipsDialog.openTips(this, title, content, confirmBtnText, cancelBtnText, true, false, "#666666") { buttonType ->
            if (buttonType == TipDialog.ButtonType.POSITIVE) {
                // The positive button refreshes only while its label is still the refresh label.
                if (confirmBtnText == "刷新定位") {
                    requestLocation()
                }
            } else if (buttonType == TipDialog.ButtonType.NEGATIVE) {
                // Continuing without location exempts this slot's identifier, added at most once.
                if (!noForceLbsList.contains(currentIdentifier)) {
                    noForceLbsList.add(currentIdentifier)
                }
            }
        }
    }

    /**
     * 拍照结束后将结果返回显示列表
     *
     * @param imageUri 图片Uri
     */
    override fun updateImgPreview(imageUri: ImageUri?) {
        if (imageUri == null) {
            return
        }

        if (currentPageStatus == PageStatus.REPLAY) {//重拍
            // selectPosition must be a valid index into tempFileList, or this throws.
            tempFileList[selectPosition] = imageUri
            if (currentTabUsesSlotGrid()) {
                groupSlotAdapter?.notifyDataSetChanged()
            } else {
                smallAdapter.notifyDataSetChanged()
            }
            // Replay mode is left through the cancel button's own click handling, before counts
            // and the pager refresh.
            cancelRecapture.performClick()
            setCount(false)
            viewPager.reload()

            if (QuaroraPhotoService.autoBackupPic()) {
                saveAlbum(selectPosition, true)
            }
        } else {//新增
            val autoScroll = true

            if (currentTabUsesSlotGrid()) {
                // 展开模式
                rebuildTempList()
                groupSlotAdapter?.notifyDataSetChanged()
                if (QuaroraPhotoService.autoBackupPic()) {
                    saveAlbum(tempFileList.size - 1, autoScroll)
                }

                checkMaxNum()
                setCount(false)
                viewPager.reload()

                // 跳转到当前槽位的 viewpager 页面
                val indexInTemp = tempFileSlotIndexes.indexOf(currentSlotIndex)
                if (indexInTemp >= 0) {
                    viewPager.setCurrentItem(indexInTemp)
                }

                // 检查当前 Tab 内是否还有空槽，有则切换到下一空槽
                val tab = cameraTabs.getOrNull(currentTabPosition) ?: return
                val indexes = tab.slotIndexes
                val currentIdxInTab = indexes.indexOf(currentSlotIndex)
                val total = indexes.size
                var nextEmpty = -1
                for (i in 1..total) {
                    // Circular scan that starts after the current slot and checks the current slot
                    // itself last (i == total). Example: 4 slots, current at 2, checks positions
                    // 3, 0, 1, 2. An empty tab skips the loop, which also avoids modulo by zero.
                    val checkI = (currentIdxInTab + i) % indexes.size
                    if (viewDataList[indexes[checkI]].imageUriList.isEmpty()) {
                        nextEmpty = checkI
                        break
                    }
                }
                if (nextEmpty >= 0) {
                    currentSlotIndex = indexes[nextEmpty]
                    currentIdentifier = viewDataList[currentSlotIndex].identifier
                    // The adapter is indexed by position within the tab, not by the slot index in
                    // viewDataList.
                    groupSlotAdapter?.setSelectedIndex(nextEmpty)
                    smallRv.scrollToPosition(nextEmpty)
                    updateSlotTitle()
                } else {
                    // 当前 Tab 全部填满，找下一个不满的 Tab
                    for (i in (currentTabPosition + 1) until cameraTabs.size) {
                        val nextTab = cameraTabs[i]
                        val nextUnfilled = if (tabUsesSlotGrid(nextTab)) {
                            nextTab.slotIndexes.any { viewDataList[it].imageUriList.isEmpty() }
                        } else {
                            val v = viewDataList[nextTab.slotIndexes.firstOrNull() ?: 0]
                            v.imageUriList.size < SafeParser.safeToInt(v.maxNumber, 1)
                        }
                        if (nextUnfilled) {
                            tabLayout.getTabAt(i)?.select()
                            // 选中该 Tab 后，跳转到第一个空槽
                            if (tabUsesSlotGrid(nextTab)) {
                                val firstEmpty = nextTab.slotIndexes.indexOfFirst { idx ->
                                    viewDataList[idx].imageUriList.isEmpty()
                                }
                                if (firstEmpty >= 0) {
                                    currentSlotIndex = nextTab.slotIndexes[firstEmpty]
                                    currentIdentifier = viewDataList[currentSlotIndex].identifier
                                    groupSlotAdapter?.setSelectedIndex(firstEmpty)
                                    smallRv.scrollToPosition(firstEmpty)
                                    updateSlotTitle()
                                }
                            }
                            // Selecting a later tab ends the handling; the empty-slot jump above
                            // applies only to slot-grid tabs.
                            return
                        }
                    }
                }
            } else {
                // 单图模式
                tempFileList.add(imageUri)
                if (QuaroraPhotoService.autoBackupPic()) {
                    saveAlbum(tempFileList.size - 1, autoScroll)
                }
                checkMaxNum()
                setCount(false)
                smallAdapter.notifyDataSetChanged()
                smallRv.scrollToPosition(tempFileList.size - 1)
                viewPager.reload()

                // 当前槽位的建议数量与最大数量
                val viewData = viewDataList[currentSlotIndex]
                val suggestNum = SafeParser.safeToInt(viewData.suggestNumber, -1)
                val maxNum = SafeParser.safeToInt(viewData.maxNumber, 1)

                // suggestNum defaults to -1, so a missing or unparsable suggestion never matches.
                // The equality fires only on the exact photo that reaches the suggestion; the max
                // check fires on every photo from the limit onward. Example: suggest 3, max 5
                // advances after the 3rd and the 5th photo.
                if (tempFileList.size == suggestNum || tempFileList.size >= maxNum) {
                    // 达到数量限制，跳转到下一个 TAB
                    for (i in (currentTabPosition + 1) until cameraTabs.size) {
                        val nextTabData = cameraTabs[i]
                        val nextUnfilled = if (tabUsesSlotGrid(nextTabData)) {
                            nextTabData.slotIndexes.any { viewDataList[it].imageUriList.isEmpty() }
                        } else {
                            val nextSlotIdx = nextTabData.slotIndexes.firstOrNull() ?: 0
                            val nextViewData = viewDataList[nextSlotIdx]
                            nextViewData.imageUriList.size < SafeParser.safeToInt(nextViewData.maxNumber, 1)
                        }
                        if (nextUnfilled) {
                            tabLayout.getTabAt(i)?.select()
                            // Stop at the first later tab that can still take photos.
                            return
                        }
                    }
                }
            }
        }
    }

}
