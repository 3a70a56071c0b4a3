package com.ixrenix.apaas.photolib.camerax

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.display.ImageViewPager
import com.ixrenix.apaas.photolib.display.ImageViewPagerCallback
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.photo.PhotoValue
import kotlinx.coroutines.Job
import org.json.JSONArray
import org.json.JSONObject

class GroupCameraActivity : BaseCameraActivity(), CameraXViewInterface {

    private var camerafacing: String? = "0"
    private var tempFileList: MutableList<ImageUri> = ArrayList()
    enum class PageStatus { CAPTURE, PREVIEW, REPLAY }

    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ImageViewPager
    private lateinit var confirmBtn: LinearLayout
    private lateinit var tvTitle: TextView
    private var currentPageStatus: PageStatus = PageStatus.CAPTURE
    private var isPreview = false

    private val xtaiResultMap: MutableMap<String, XtaiPhotoResult> = mutableMapOf()

    private var filename: String? = null
    private var filedir: String? = null
    private var pageTitle: String = ""
    private lateinit var smallAdapter: PhotoSmallAdapter
    private val viewDataList = mutableListOf<CameraConsecutiveImage>()
    private var consecutiveSetting: String? = null
    private lateinit var xvm: CameraXVMInterface
    private var consecutiveValue: String? = null
    private var currentTabPosition = 0
    private val cameraTabs: MutableList<CameraTabData> = mutableListOf()
    private var pendingInitialSlotIndex: Int = -1
    private var viewCode: String? = null

    private var groupSlotAdapter: GroupSlotAdapter? = null
    private var xtaiResultsJob: Job? = null

    /**
     * 订阅 XTAI 队列结果（在 [initController] 中读取 `viewCode` 后调用）。
     * 收到结果后写入 [xtaiResultMap] 并刷新对应列表。
     */
    private fun observeXtaiQueueResult() {
        // Cancelling first keeps at most one subscription alive when this runs again.
        xtaiResultsJob?.cancel()
        val code = viewCode
        // Without a viewCode, or with no registered queue for it, XTAI results are not shown.
        if (code.isNullOrEmpty()) return
        val queue = XtaiQueue.Registry.find(code) ?: return
        xtaiResultsJob = queue.observe { result ->
            runOnUiThread {
                xtaiResultMap[result.localPath] = result
                // Slot-grid tabs redraw the whole grid. Otherwise the list is redrawn only when
                // the result's path belongs to the shown images.
                if (currentTabUsesSlotGrid()) {
                    groupSlotAdapter?.notifyDataSetChanged()
                } else if (::smallAdapter.isInitialized && tempFileList.any { imageUri ->
                        imageUri.localPath == result.localPath
                    }
                ) {
                    smallAdapter.notifyDataSetChanged()
                }
            }
        }
    }


    private var callback: ImageViewPagerCallback? = null

    private fun initController(intent: Intent?) {
        consecutiveValue = intent?.getStringExtra("consecutiveValue")
        consecutiveSetting = intent?.getStringExtra("consecutiveSetting")
        isPreview = intent?.getBooleanExtra("preview", false) ?: false

        filename = intent?.getStringExtra("filename")
        filedir = intent?.getStringExtra("filedir")
        camerafacing = intent?.getStringExtra("cameraFacing")

        // 读取 viewCode 并订阅 XTAI 结果队列
        viewCode = intent?.getStringExtra("viewCode")
        observeXtaiQueueResult()

        val previewPosition = intent?.getIntExtra("previewPosition", 0) ?: 0

        // consecutiveSetting must be a JSON object string; anything else makes the JSONObject
        // constructor throw.
        val settingJson = JSONObject(consecutiveSetting)
        if (settingJson.has("title")) {
            pageTitle = settingJson.get("title").toString()
        }
        tvTitle.text = pageTitle

        // 解析 JSON 数据
        val jsonArray = JSONArray(consecutiveValue)
        val size = jsonArray.length()
        for (i in 0 until size) {
            val jsonObject = jsonArray[i] as JSONObject
            val value = jsonObject["value"].toString()      // 图片 JSON
            val identifier = jsonObject["identifier"].toString()
            val json = jsonObject["controlBean"].toString() // controlBean JSON
            val controlBean = Gson().fromJson(json, CameraConsecutiveControlData::class.java)

            // 解析图片列表
            val photoList = parseJsonPhotos(value)
            val photoValues = mutableListOf<ImageUri>()
            for (photo in photoList) {
                if (photo == null) continue
                val photoValue: PhotoValue = photo.toPhotoValue()
                val imageUri = photoValue.imageUri
                val imageUri1 = ImageUri()
                imageUri1.createtime = imageUri.createtime
                val localPath = imageUri.localPath
                // An empty local path falls back to IMAGEPATH/fileName.
                imageUri1.localPath = if (TextUtils.isEmpty(localPath)) PathConstant.IMAGEPATH + "/" + imageUri.fileName else localPath
                imageUri1.fileName = imageUri.fileName
                imageUri1.httpUrl = imageUri.httpUrl
                imageUri1.thumbnailSize = imageUri.thumbnailSize
                imageUri1.isDamage = imageUri.isDamage
                imageUri1.waterMark.waterMarkDes = imageUri.waterMark.waterMarkDes
                // Watermark position, style and composite come from the slot's controlBean; the
                // description and albumFree are kept from the stored photo.
                imageUri1.waterMark.waterMarkPosition = controlBean.waterMarkPosition
                imageUri1.waterMark.waterMarkStyle = controlBean.waterMarkStyle
                imageUri1.waterMark.waterMarkComposite = controlBean.waterMarkComposite
                imageUri1.waterMark.albumFree = imageUri.waterMark.albumFree
                photoValues.add(imageUri1)
            }

            // 初始化 viewDataList
            viewDataList.add(
                CameraConsecutiveImage(
                    identifier,
                    controlBean.code,
                    controlBean.title,
                    controlBean.maxNumber,
                    controlBean.camerafacing,
                    controlBean.suggestNumber ?: "0",
                    controlBean.compression,
                    controlBean.lightcheck,
                    photoValues,
                    controlBean.allowfocaladjust,
                )
            )
            // Index into viewDataList; tab slotIndexes refer to slots only through this value.
            val globalIndex = viewDataList.size - 1

            // group: 解析分组元信息
            if (jsonObject.has("groupIndex")) {
                val gIdx = jsonObject.optInt("groupIndex", 0)
                // Without a groupName the label is 1-based, e.g. groupIndex 0 gives 第1组.
                val gName = jsonObject.optString("groupName", "第${gIdx + 1}组")
                val gVmId = jsonObject.optString("groupVMId", "")
                // 解析自由模式标记
                val gFreeMode = jsonObject.optBoolean("freeMode", false)
                // Entries with the same groupVMId and groupIndex merge into one tab in JSON order.
                // The tab name and freeMode come from the first such entry only.
                val existTab = cameraTabs.firstOrNull {
                    it.isGroup && it.groupVMId == gVmId && it.groupIndex == gIdx
                }
                if (existTab != null) {
                    existTab.slotIndexes.add(globalIndex)
                } else {
                    cameraTabs.add(
                        CameraTabData(
                            name = gName,
                            slotIndexes = mutableListOf(globalIndex),
                            isGroup = true,
                            groupIndex = gIdx,
                            groupVMId = gVmId,
                            freeMode = gFreeMode,
                        )
                    )
                }
            } else {
                // An ungrouped entry always gets its own tab with exactly one slot.
                cameraTabs.add(
                    CameraTabData(
                        name = controlBean.title,
                        slotIndexes = mutableListOf(globalIndex),
                        isGroup = false
                    )
                )
            }
        }

        // 根据 cameraTabs 创建自定义 Tab
        for (tabData in cameraTabs) {
            val tab = tabLayout.newTab()
            val customView =
                LayoutInflater.from(this).inflate(R.layout.item_camera_tab, tabLayout, false)

            val tabText = customView.findViewById<TextView>(R.id.tabText)
            val tabTextCount = customView.findViewById<TextView>(R.id.tabTextCount)

            if (tabUsesSlotGrid(tabData)) {
                // 槽位网格 tab：已拍槽位数 / 槽位总数
                val total = tabData.slotIndexes.size
                // Counts slots holding at least one image, e.g. 3 slots with 2 filled shows
                // "(2/3)".
                val done = tabData.slotIndexes.count { idx -> viewDataList[idx].imageUriList.isNotEmpty() }
                tabText.text = tabData.name
                tabTextCount.text = "($done/$total)"
            } else {
                // 其余 tab：读首 slot 的图片数与容量
                val anchor = viewDataList[tabData.slotIndexes.firstOrNull() ?: 0]
                tabText.text = tabData.name
                tabTextCount.text = "(${anchor.imageUriList.size}/${anchor.maxNumber})"
            }

            tabText.setTextColor(Color.parseColor("#A3FFFFFF"))
            tabTextCount.setTextColor(Color.parseColor("#A3FFFFFF"))

            tab.customView = customView
            tabLayout.addTab(tab)
        }

        // 初始化 ViewModel
        xvm = CameraXVmFactory.getCameraXVM(3, this)
        xvm.initVM(viewDataList)

        // 设置初始页面
        if (isPreview) {
            confirmBtn.visibility = View.GONE
            changePageStatus(PageStatus.PREVIEW, true)
        } else {
            changePageStatus(PageStatus.CAPTURE, true)
        }

        // Tab 切换监听
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                currentTabPosition = tab.position
                tab.customView?.findViewById<TextView>(R.id.tabText)!!
                    .setTextColor(Color.parseColor("#FFFFFF"))
                tab.customView?.findViewById<TextView>(R.id.tabTextCount)!!
                    .setTextColor(Color.parseColor("#FFFFFF"))
                refreshTabSelectData(currentTabPosition)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val tData = cameraTabs.getOrNull(tab.position)
                val hasData = tData?.slotIndexes?.any { idx ->
                    viewDataList[idx].imageUriList.isNotEmpty()
                } == true
                // In PREVIEW, a tab with no images in any slot is dimmed further than other
                // unselected tabs.
                val color = if (currentPageStatus == PageStatus.PREVIEW && !hasData) {
                    "#52FFFFFF"
                } else {
                    "#A3FFFFFF"
                }
                tab.customView?.findViewById<TextView>(R.id.tabText)!!
                    .setTextColor(Color.parseColor(color))
                tab.customView?.findViewById<TextView>(R.id.tabTextCount)!!
                    .setTextColor(Color.parseColor(color))
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                tab.customView?.findViewById<TextView>(R.id.tabText)!!
                    .setTextColor(Color.parseColor("#FFFFFF"))
                tab.customView?.findViewById<TextView>(R.id.tabTextCount)!!
                    .setTextColor(Color.parseColor("#FFFFFF"))
            }
        })

        // 初始选中 tab
        val initialIndex = viewDataList.indexOfFirst { it.identifier == viewCode }
        // Holds the slot matching viewCode only while the initial selection and refresh run, and
        // is reset to -1 right after.
        pendingInitialSlotIndex = initialIndex
        val targetTabIndex = cameraTabs.indexOfFirst { it.slotIndexes.contains(initialIndex) }
        // If viewCode matches no slot, initialIndex is -1, no tab contains it, and tab 0 is used.
        val safeTabIndex = if (targetTabIndex >= 0) targetTabIndex else 0

        selectTabAndCenter(tabLayout, safeTabIndex)
        viewPager.setCallback(callback)
        viewPager.currentItem = previewPosition

        // 立即刷新 Tab 选中态和数据
        tabLayout.getTabAt(safeTabIndex)?.select()
        refreshTabSelectData(safeTabIndex, previewPosition)

        pendingInitialSlotIndex = -1
    }

    fun selectTabAndCenter(tabLayout: TabLayout, position: Int) {
        // 选中 tab
        val tab = tabLayout.getTabAt(position)
        tab?.select()

        // post 之后再计算滚动
        tabLayout.post {
            // The first child of TabLayout is the strip holding one view per tab, so the tab
            // position indexes into it directly.
            val tabStrip = tabLayout.getChildAt(0) as? ViewGroup ?: return@post
            val tabView = tabStrip.getChildAt(position) ?: return@post

            val tabWidth = tabView.width
            val tabLayoutWidth = tabLayout.width

            // 计算目标滚动位置，让 item 居中
            val scrollTo = tabView.left - (tabLayoutWidth - tabWidth) / 2

            tabLayout.scrollTo(scrollTo, 0)
        }
    }

}
