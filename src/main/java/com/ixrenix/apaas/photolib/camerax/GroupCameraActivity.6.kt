package com.ixrenix.apaas.photolib.camerax

import android.content.Intent
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.reflect.TypeToken
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.display.ImageViewPager
import com.ixrenix.apaas.photolib.util.PhotoUtils
import com.ixrenix.apaas.photolib.util.setOnSafeClickListener
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.util.ConfirmDialog
import java.io.File

class GroupCameraActivity : BaseCameraActivity(), CameraXViewInterface {

    /**
     * 拍摄槽位数据
     */
    private val viewDataList: MutableList<CameraConsecutiveImage> = arrayListOf()

    /**
     * 当前集合
     */
    private var currentIdentifier: String = ""
    private var currentSlotIndex: Int = 0

    private lateinit var confirmBtn: LinearLayout
    private var isCaptures: Boolean = false
    /**
     * 预览,回看,拍照相关View
     */
    private lateinit var cancelBtn: ImageButton
    private lateinit var captureBen: ImageButton
    private lateinit var viewPager: ImageViewPager
    private lateinit var switchBtn: ImageButton
    private lateinit var flashBtn: ImageButton
    private lateinit var smallRv: RecyclerView
    private lateinit var tvTipTop: TextView
    private var addressText: TextView? = null
    private var dateText: TextView? = null
    private var timeText: TextView? = null
    private var pageUserText: TextView? = null

    private lateinit var xvm: CameraXVMInterface

    /**
     * 底部菜单
     */
    private lateinit var layoutBottomCapture:LinearLayout
    private lateinit var layoutBottomPreview:LinearLayout

    private lateinit var smallAdapter: PhotoSmallAdapter
    private var groupSlotAdapter: GroupSlotAdapter? = null
    private val cameraTabs: MutableList<CameraTabData> = arrayListOf()
    private var currentTabPosition: Int = 0

    /**
     * viewPager里图片列表的持有
     */
    private var tempFileList: MutableList<ImageUri> = ArrayList()
    /**
     * Parallel to tempFileList: entry i is the viewDataList index of the slot that owns image i.
     * All three lists must be added to and removed from at the same index, or page labels and
     * deletes hit the wrong slot.
     */
    private val tempFileSlotIndexes: MutableList<Int> = ArrayList()
    /**
     * Parallel to tempFileList: entry i is image i's position inside its own slot's imageUriList.
     */
    private val tempFileSlotPositions: MutableList<Int> = ArrayList()

    /**
     * 删除时记录的位置，在viewPager里类似tempTag，点击小图时记录下位置，用于手动切换时的比对
     */
    private var selectPosition = 0

    private var currentPageStatus :PageStatus = PageStatus.CAPTURE

    private var waterMarkOption: CameraXWaterMarkOption = CameraXWaterMarkOption()
    private var isWaterMarkClickAble: Boolean = true

    /**
     * 无强制lbs的集合
     */
    private val noForceLbsList:List<String>

    companion object {}

    enum class PageStatus {
        CAPTURE,
        PREVIEW,
        REPLAY
    }

    public override val tempFile: String
        /**
         * Each read builds a new name from the current millis, so two reads return different
         * paths. mkdir creates only the last directory level.
         */
        public get() {
            //获取录制目录
            val fileDirs = File(location)
            if (!fileDirs.exists()) {
                fileDirs.mkdir()
            }
            //获取当前时间
            val time = System.currentTimeMillis()
            //创建拍照文件
            val name = "img_$time.png"
            return location + name
        }

    override fun initArgs() {
        location = intent.getStringExtra("tempFileDir")
        val intentMaxShootNum = intent.getIntExtra("maxShootNum",0)
        if (intentMaxShootNum > 0) {
            // Multiplying by 1 and dividing by a Float avoids integer division. Example: 4 and 3
            // give 1.333. Ratio and count are read only when maxShootNum is positive.
            width_height_ratio = intent.getIntExtra("aspectRationW", 1) / intent.getIntExtra(
                    "aspectRationH",
                    1
            ).toFloat()
            maxShootNum = intent.getIntExtra("maxShootNum", 1)
        }
        val intentWatermarkOption:CameraXWaterMarkOption? = intent.getSerializableExtra("waterMarkOption") as? CameraXWaterMarkOption
        intentWatermarkOption?.let {
            waterMarkOption = it
        }
        val intentViewDataList = intent.getStringExtra("viewDataList")
        if (!intentViewDataList.isNullOrBlank()){
            val parsedList: MutableList<CameraConsecutiveImage> = GsonUtils.changeType(intentViewDataList,  object : TypeToken<MutableList<CameraConsecutiveImage>?>() {}.type)
            viewDataList.clear()
            viewDataList.addAll(parsedList)
        }
        // Resume at the slot given by seqNo only when parsed slot data exists. With no slots the
        // index is forced to 0, and seqNo is written back so both agree.
        currentSlotIndex = if (viewDataList.size > 0) seqNo else 0
        seqNo = currentSlotIndex
        // If seqNo points past the end of the list, getOrNull yields null and the previous
        // identifier is kept rather than throwing.
        currentIdentifier = viewDataList.getOrNull(currentSlotIndex)?.identifier ?: currentIdentifier
    }

    override fun settingView(){
        bt_change_page!!.text = "水印编辑"
        //切换到图片界面
        windowManager.defaultDisplay.getRealMetrics(outMetrics)
        lw = outMetrics.widthPixels
        lh = outMetrics.heightPixels
        cancelBtn = findViewById(R.id.ib_cancel)
        captureBen = findViewById(R.id.ib_capture)
        confirmBtn = findViewById(R.id.bt_confirm)
        captureTips = findViewById(R.id.capture_tip)
        addressText = findViewById(com.ixrenix.apaas.widget.R.id.tv_address_watermark)
        dateText = findViewById(com.ixrenix.apaas.widget.R.id.tv_date_watermark)
        pageUserText = findViewById(com.ixrenix.apaas.widget.R.id.page_user_watermark)
        timeText = findViewById(com.ixrenix.apaas.widget.R.id.tv_time_watermark)
        tvTipTop = findViewById(com.ixrenix.apaas.widget.R.id.tip_photo)
        captureBen.setOnLongClickListener {
            try {
                // Long press toggles whether the watermark is attached. The date line follows only
                // when a located address exists. INVISIBLE keeps the overlay's layout space.
                if (waterMarkOption != null && !waterMarkOption.attach){
                    waterMarkOption.attach = true
                    if(addressText != null){
                        addressText?.visibility = View.VISIBLE
                    }
                    if(locationValue != null && locationValue?.address != null && dateText != null){
                        dateText?.visibility = View.VISIBLE
                    }
                    if(pageUserText != null){
                        pageUserText?.visibility = View.VISIBLE
                    }
                    if(timeText != null){
                        timeText?.visibility = View.VISIBLE
                    }
                } else if (waterMarkOption != null && waterMarkOption.attach) {
                    waterMarkOption.attach = false
                    if(addressText != null){
                        addressText?.visibility = View.INVISIBLE
                    }
                    if(locationValue != null && locationValue?.address != null && dateText != null){
                        dateText?.visibility = View.INVISIBLE
                    }
                    if(pageUserText != null){
                        pageUserText?.visibility = View.INVISIBLE
                    }
                    if(timeText != null){
                        timeText?.visibility = View.INVISIBLE
                    }
                }
            } catch (e: java.lang.Exception) {
                // The toast is created with empty text and filled in by setText before showing.
                val las = Toast.makeText(this@GroupCameraActivity, "", Toast.LENGTH_SHORT)
                las.setText("长按异常")
                las.show()
            }
            return@setOnLongClickListener true
        }
        captureBen.setOnSafeClickListener {
            try {
                // Any AR face mode above NONE captures through the AR manager. Both paths save the
                // bitmap and then notify the portal view.
                if (arFaceMode > ArFaceMode.NONE){
                    arCameraViewManager.takePicture(this, lensFacing, isCaptures,object : WindowInterface<WaterMarkBean> {
                        override fun setData(param1: Bitmap, param2: WaterMarkBean?) {
                            saveImage(param1, param2)
                            supportPortalView?.cameraSaveFinish()
                        }

                        override fun buildData(): WaterMarkBean? {
                            return buildWaterMarkBean()
                        }
                    })
                }else{
                    // The ultra-wide session captures without the WindowInterface callback used
                    // here, so saveImage is not called from this branch.
                    if (isUltraWideModeActive()) {
                        // 超广角：触发拍照
                        ultraWideSession?.capture()
                    } else {
                        // 普通模式
                        visionCameraSession?.takePicture(this, lensFacing, isCaptures, object:  WindowInterface<WaterMarkBean> {
                            override fun setData(param1: Bitmap, param2: WaterMarkBean?) {
                                saveImage(param1, param2)
                                supportPortalView?.cameraSaveFinish()
                            }

                            override fun buildData(): WaterMarkBean? {
                                return buildWaterMarkBean()
                            }
                        })
                    }
                }
            }catch (e:Exception){
                val las = Toast.makeText(this@GroupCameraActivity, "", Toast.LENGTH_SHORT)
                las.setText("请退出相机再重试")
                las.show()
            }
        }
    }

    override fun showLightingTip(msg: String) {
        findViewById<TextView>(com.ixrenix.apaas.widget.R.id.light_check).visibility = View.VISIBLE
        findViewById<TextView>(com.ixrenix.apaas.widget.R.id.light_check).text = msg
    }

    override fun hideLightingTip() {
        findViewById<TextView>(com.ixrenix.apaas.widget.R.id.light_check).visibility = View.GONE
        findViewById<TextView>(com.ixrenix.apaas.widget.R.id.light_check).text = ""
    }

    private fun buildWaterMarkBean(): WaterMarkBean {
        // A missing view gives the text "null" here, while the address falls back to an empty
        // string.
        val pageUserNameStr = pageUserText?.text.toString()
        val timeStr = timeText?.text.toString()
        val date = dateText?.text.toString()
        val addressStr = (addressText?.text ?: "").toString()
        return WaterMarkBean(
            waterMarkOption.waterMarkAttach,
            pageUserNameStr,
            timeStr,
            date,
            locationValue?.address ?: addressStr
        )
    }

    override fun exitCamera() {
        finish()
    }

    override fun initCamera() {
        val decorView = window.decorView
        val option = View.SYSTEM_UI_FLAG_FULLSCREEN
        decorView.systemUiVisibility = option
        val supportActionBar = supportActionBar
        if (supportActionBar != null) {
            supportActionBar.hide()
        }
        val screenHeight = PhotoUtils.getScreenHeight(this)
        //恢复布局策略为水平
        smallRv.layoutManager = CameraLinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        //配置水印对象
        val cameraXWaterMarkBean = buildWaterMarkBean()
        groupSlotAdapter = GroupSlotAdapter(this, emptyList()) { position ->
            onGroupSlotClick(position)
        }
        smallAdapter = PhotoSmallAdapter(this,tempFileList,true)
        val currentTab = cameraTabs.getOrNull(currentTabPosition)
        // Tabs that use the slot grid show slots in the strip. Other tabs show the flat thumbnail
        // list.
        if (currentTab != null && tabUsesSlotGrid(currentTab)) {
            smallRv.adapter = groupSlotAdapter
        } else {
            smallRv.adapter = smallAdapter
        }
        setClickListener()

    }

    private fun setClickListener() {
        switchBtn.setOnSafeClickListener {
            if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
                lensFacing = CameraSelector.LENS_FACING_BACK
            } else {
                lensFacing = CameraSelector.LENS_FACING_FRONT
            }
            // 记录前后景状态
            val tempCurrentSlotIndex = currentSlotIndex
            // Record the lens on the current slot: "0" for back, "1" for front.
            if (lensFacing == CameraSelector.LENS_FACING_BACK) {
                viewDataList[tempCurrentSlotIndex].camerafacing = "0"
            } else {
                viewDataList[tempCurrentSlotIndex].camerafacing = "1"
            }
            try {
                //切换相机
                startCamera()
            } catch (e: Exception) {
                e.printStackTraceAndLog()
            }

        }
        flashBtn.setOnSafeClickListener {
            //切换闪光灯：0 为关闭，1 为打开
            if (flashMode == 0) {
                setTorchMode(1)
            } else {
                setTorchMode(0)
            }
        }
        captureBen.setOnSafeClickListener {
            // Disable all three buttons while the shot is being checked so repeated taps do not
            // start overlapping captures. Every early return below re-enables them.
            it.isClickable = false
            cancelBtn.isClickable = false
            confirmBtn.isClickable = false
            val hasPermission= xvm.checkShotCounterPermission(currentIdentifier)
            // The count limit is not enforced while in REPLAY status.
            if(!hasPermission
                && PageStatus.REPLAY != currentPageStatus){
                tvTipTop.visibility = View.VISIBLE
                tvTipTop.bringToFront()
                tvTipTop.text = "已达到最大拍照数量\r\n请删除部分照片或确认拍照结果"
                // The limit tip hides itself after 5000 ms.
                tvTipTop.postDelayed(Runnable {
                    this.runOnUiThread{
                        tvTipTop.visibility = View.GONE
                    }
                },5000)

                it.isClickable = true
                cancelBtn.isClickable = true
                confirmBtn.isClickable = true
                return@setOnSafeClickListener
            }
            //缺少定位地址时判断是否需要提示定位
            if (locationValue == null || locationValue?.address.isNullOrBlank()) {
                if (waterMarkOption.needLbsInfo && waterMarkOption.preview) {
                    // Block the shot and ask for relocation if locating is still running, the
                    // no-force list is empty, or forceLbs is set. Otherwise a missing address does
                    // not block capture.
                    if (isLocationDoing() || noForceLbsList.size <= 0 || waterMarkOption.forceLbs) {
                        //弹窗提示lbs强制扫描状态
                        showLocationDialog()
                        //重新启用
                        captureBen.isClickable = true
                        cancelBtn.isClickable = true
                        confirmBtn.isClickable = true
                        return@setOnSafeClickListener
                    }
                }
                captureBen.isClickable = true
                cancelBtn.isClickable = true
                confirmBtn.isClickable = true
            }
            takePhoto(it)
            // With forceLbs, the watermark becomes non-editable once a shot has been taken.
            if (waterMarkOption.forceLbs) {
                isWaterMarkClickAble = false
            }
        }
        smallAdapter.setOnItemClickListener(object : PhotoSmallAdapter.OnItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                viewPager.visibility =View.VISIBLE
                layoutBottomCapture.visibility = View.GONE
                layoutBottomPreview.visibility = View.VISIBLE
                viewPager.currentItem = position
                changePageStatus(PageStatus.PREVIEW)
            }
        })
    }

    private fun onGroupSlotClick(position: Int) {
        val currentTab = cameraTabs.getOrNull(currentTabPosition) ?: return
        if (!currentTab.isGroup) return
        // The adapter position is mapped through the tab's slotIndexes to an index in
        // viewDataList. Unknown positions are ignored.
        val slotIndex = currentTab.slotIndexes.getOrNull(position) ?: return
        currentSlotIndex = slotIndex
        currentIdentifier = viewDataList[slotIndex].identifier
        groupSlotAdapter?.setSelectedIndex(position)
        updateSlotTitle()
        if (viewDataList[slotIndex].imageUriList.isNotEmpty()) {
            rebuildTempList()
            viewPager.reload()
            // Jump to the first image that belongs to the tapped slot in the flattened list, or to
            // page 0 if none is found after the rebuild.
            val targetIndex = tempFileSlotIndexes.indexOf(slotIndex)
            viewPager.currentItem = if (targetIndex >= 0) targetIndex else 0
            viewPager.visibility = View.VISIBLE
            layoutBottomCapture.visibility = View.GONE
            layoutBottomPreview.visibility = View.VISIBLE
            changePageStatus(PageStatus.PREVIEW)
        }
    }

    override fun settingViewPager() {
        viewPager.setmListener(object : ImageViewPager.mListener {
            override fun getImgList(): MutableList<ImageUri> {
                rebuildTempList()
                return tempFileList
            }
        })
        viewPager.setPagerChangeListener(object : ImageViewPager.PagerChangeListener{
            override fun onPageSelected(position: Int) {
                selectPosition = position
                // Show the 1-based position inside the image's own slot, not the pager index.
                // Example: the third image of a slot shows "3" even if it is page 7. Without a
                // mapping entry, the pager position is used.
                val slotPosition = tempFileSlotPositions.getOrNull(position) ?: position
                pageUserText!!.text = slotPosition.plus(1).toString()
            }

            override fun getCurrentItem(): Int {
                return selectPosition
            }
        })
        //设置删除按钮监听
        //如果点击了就弹窗询问是否删除
        findViewById<LinearLayout>(R.id.ll_delete_pic)?.setOnSafeClickListener{
            showMaterialDialog()
        }
    }

    /**
     * 删除确认弹窗
     */
    private fun showMaterialDialog() {
        ConfirmDialog.openTips(
            this, "确认删除这张照片？", "",  "删除","取消",
            true, true, "#666666", "#E51C23") { buttonType ->
            if (buttonType == TipDialog.ButtonType.POSITIVE) {
                // Read the slot and in-slot position before the removals below. Afterwards
                // selectPosition points at the next image.
                val targetSlotIndex = tempFileSlotIndexes.getOrNull(selectPosition)
                val targetImageIndex = tempFileSlotPositions.getOrNull(selectPosition)
                // The guard keeps removeAt from throwing when selectPosition is out of range. The
                // delete call below still runs in that case.
                if (tempFileList.size > selectPosition) {
                    tempFileList.removeAt(selectPosition)
                    tempFileSlotIndexes.removeAt(selectPosition)
                    tempFileSlotPositions.removeAt(selectPosition)
                }
                // Without slot mapping, fall back to treating selectPosition as an index into the
                // current slot.
                if (targetSlotIndex != null) {
                    xvm.deletePic(viewDataList[targetSlotIndex].identifier, targetImageIndex ?: 0)
                } else {
                    xvm.deletePic(currentIdentifier, selectPosition)
                }
                viewPager.reload()
                // Step back one page so the pager stays on a valid item after the list shrank.
                // Deleting page 0 leaves it at 0.
                if (selectPosition > 0) {
                    viewPager.currentItem = selectPosition - 1
                }
                if (currentTabUsesSlotGrid()) {
                    groupSlotAdapter?.notifyDataSetChanged()
                } else {
                    smallAdapter.notifyDataSetChanged()
                }
                // With no images left in the pager, show the thumbnail strip and the switch and
                // capture buttons again.
                if (tempFileList.size == 0) {
                    smallRv.visibility = View.VISIBLE
                    switchBtn.visibility = View.VISIBLE
                    captureBen.visibility = View.VISIBLE
                }
                checkMaxNum()
                setCount(false)
            } else if (buttonType == TipDialog.ButtonType.NEGATIVE) {
                //取消操作
            }
        }
    }

    private fun changePageStatus(status: PageStatus) {
        currentPageStatus = status
        when(status){
            PageStatus.CAPTURE -> {
                //撤销button
                cancelBtn.visibility = View.GONE
                //确认button
                confirmBtn.visibility = View.GONE
                captureBen.visibility = View.VISIBLE
                captureTips.visibility = View.VISIBLE
                captureBen.isClickable = true
            }
            PageStatus.PREVIEW -> {
                //点击了ViewPager切换到大图页面,隐藏camera,显示预览页面
                //从查看大图到预览小图
                cView.visibility = View.GONE
                cameraPortal?.visibility = View.GONE
                captureBen.visibility = View.GONE
                captureTips.visibility = View.GONE
                switchBtn.visibility = View.GONE
                flashBtn.visibility = View.GONE
                confirmBtn.visibility = View.GONE
                cancelBtn.visibility = View.GONE
                viewPager.visibility = View.VISIBLE
                // Entering preview resets the page label to "1". onPageSelected corrects it when
                // the pager moves.
                pageUserText!!.text = "1"
                pageUserText!!.visibility = View.VISIBLE
                alertGroupUpload?.hideAlertGroup()
                hideLightingTip()
            }
            PageStatus.REPLAY -> {  //REPLAY
                //点击了ViewPager切换到大图页面,隐藏camera,显示预览页面
                //从查看大图到预览小图
                cView.visibility = View.GONE
                cameraPortal?.visibility = View.GONE
                captureBen.visibility = View.GONE
                switchBtn.visibility = View.GONE
                flashBtn.visibility = View.GONE
                confirmBtn.visibility = View.GONE
                captureTips.visibility = View.GONE
                cancelBtn.visibility = View.GONE
                viewPager.visibility = View.VISIBLE
                layoutBottomCapture.visibility = View.GONE
                layoutBottomPreview.visibility = View.VISIBLE
                pageUserText!!.text = "1"
                pageUserText!!.visibility = View.VISIBLE
                alertGroupUpload?.hideAlertGroup()
                hideLightingTip()
            }
        }
    }

    private fun takePhoto(view: View) {
        try {
            if (isUltraWideModeActive()) {
                ultraWideSession?.capture()
                return
            }
            // Flips the flag that is passed to takePicture. The ultra-wide path returns before it
            // and leaves the flag unchanged.
            isCaptures = !isCaptures
        } catch (e: Exception) {
            val las = Toast.makeText(this, "", Toast.LENGTH_SHORT)
            las.setText("请退出相机再重试")
            las.show()
        }
    }

    override fun saveImage(bitmap: Bitmap?,watermarkDetail: WaterMarkBean?) {
        //存储拍摄结果文件
        val tempImageUri = ImageUri(System.currentTimeMillis(), outpuDirectory!!)
        ImageUtils.save(bitmap, tempImageUri.path, Bitmap.CompressFormat.JPEG)
        // 更新Adapter内部的List数据
        val tagResult = xvm.addPic(tempImageUri)
        // A false result from addPic is treated as the shot limit being reached. The saved image
        // is then dropped from the current slot's list.
        if (tagResult) {
            val tag = xvm.getTempFileCount()
            // With real-time upload on, the shot is kept only if the network is available and
            // uploadByOrder accepts it. Otherwise it is deleted again with a network toast.
            if (realTimeUpload!!) {
                //开启了实时上传则遵循viewData下的status
                if (XwClientUtils.isAvailable(this)) {
                    val flag = xvm.uploadByOrder(currentIdentifier, selectPosition,object: uploadFileInterface{
                        override fun onUpload(count: Int) {
                            setCount(false)
                        }
                    })
                    if (flag) {
                        setCount(false)
                        alertGroupUpload!!.setTotal(upload!!.size)
                        alertGroupUpload!!.showAlertGroup()
                        changePageStatus(PageStatus.PREVIEW)
                        // The slot grid derives its data from the rebuilt temp lists, so rebuild
                        // before notifying it.
                        if (currentTabUsesSlotGrid()) {
                            rebuildTempList()
                            groupSlotAdapter?.notifyDataSetChanged()
                        } else {
                            smallAdapter.notifyDataSetChanged()
                            // tag is the temp file count after adding, used as the scroll target
                            // in the thumbnail strip.
                            smallRv.smoothScrollToPosition(tag)
                        }
                        checkMaxNum()
                        return
                    }
                }
                ToastUtils.make().setGravity(Gravity.CENTER,0,0).show("网络开小差，请重新拍摄")
                xvm.deletePic(currentIdentifier, selectPosition)
                return
            }
            setCount(false)
            changePageStatus(PageStatus.PREVIEW)
            if (currentTabUsesSlotGrid()) {
                rebuildTempList()
                groupSlotAdapter?.notifyDataSetChanged()
            } else {
                smallAdapter.notifyDataSetChanged()
                smallRv.smoothScrollToPosition(tag)
            }
            checkMaxNum()
        } else {
            ToastUtils.make().setGravity(Gravity.CENTER,0,0).show("该业务最多可拍摄" + maxShootNum!! + "张,请重新选择")
            //保存失败后从原集合中移除
            viewDataList[currentSlotIndex].imageUriList.remove(tempImageUri)
        }
    }

    override fun titleSetting() {
        super.titleSetting()
        titleView.setTitleText("水印编辑")
        titleView.setTitleButtonRight("确定")
        titleView.setRightClickListener(object : ICompatTitleView.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent()
                // Returns the watermark settings to the caller as JSON under "returnData".
                intent.putExtra("returnData", if(null == waterMarkOption) "" else  cn.hutool.json.JSONUtil.toJsonStr(waterMarkOption))
                setResult(RESULT_OK, intent)
                finish()
            }
        })
    }

    /**
     * 显示定位弹窗
     */
    private fun showLocationDialog(){
        ConfirmDialog.openTips(this, "水印位置信息获取失败，请重新定位", "", "去定位", "取消",
            true, true, "#666666", "#E51C23") { buttonType ->
            if (buttonType == TipDialog.ButtonType.POSITIVE) {
                recallWindowLBS()
            } else if (buttonType == TipDialog.ButtonType.NEGATIVE) {
                //取消操作
            }
        }
    }

    /**
     * 点击x回调
     */
    fun cancelListener(view: View) {
        // Removes the image at selectPosition in the current slot, then returns to capture status.
        val tempFile = xvm.deletePic(currentIdentifier, selectPosition)
        smallAdapter.notifyDataSetChanged()
        val tempFileCount = xvm.getTempFileCount()
        if (tempFileCount == 0) {
            smallRv.visibility = View.VISIBLE
            switchBtn.visibility = View.VISIBLE
            captureBen.visibility = View.VISIBLE
            setCount(false)
        }
        changePageStatus(PageStatus.CAPTURE)
        checkMaxNum()
    }

    /**
     * 点击对号回调
     */
    fun confirmListener(view: View) {
        if (realTimeUpload!!) {
            //开启了实时上传则遵循viewData下的status
            if (XwClientUtils.isAvailable(this)) {
                // Same upload rule as in saveImage: on failure the image at selectPosition is
                // deleted from the current slot.
                val flag = xvm.uploadByOrder(currentIdentifier,selectPosition,object: uploadFileInterface{
                    override fun onUpload(count: Int) {
                        setCount(false)
                    }
                })
                if (flag) {
                    setCount(false)
                    alertGroupUpload!!.setTotal(upload!!.size)
                    alertGroupUpload!!.showAlertGroup()
                    changePageStatus(PageStatus.PREVIEW)
                    smallAdapter.notifyDataSetChanged()
                    if (currentTabUsesSlotGrid()) {
                        rebuildTempList()
                        groupSlotAdapter?.notifyDataSetChanged()
                    } else {
                        smallRv.smoothScrollToPosition(tempFileCount)
                    }
                    checkMaxNum()
                    return
                }
            }
            ToastUtils.make().setGravity(Gravity.CENTER,0,0).show("网络开小差，请重新拍摄")
            xvm.deletePic(currentIdentifier,selectPosition)
            return
        }
        changePageStatus(PageStatus.PREVIEW)
        if (currentTabUsesSlotGrid()) {
            rebuildTempList()
            groupSlotAdapter?.notifyDataSetChanged()
        } else {
            smallAdapter.notifyDataSetChanged()
            smallRv.smoothScrollToPosition(tempFileCount)
        }
        checkMaxNum()
    }
    private class CameraTabData(
        val groupKey: String,
        val tabName: String,
        val slots: List<Pair<Int, String>>
    ) {
        /**
         * A tab is a group unless its key carries the "#DEFAULT#" marker.
         */
        val isGroup: Boolean = !groupKey.contains("#DEFAULT#")
        /**
         * The first element of each slot pair is its index in viewDataList, and the second is its
         * identifier.
         */
        val slotIndexes: List<Int> = slots.map { it.first }
        val identifiers: List<String> = slots.map { it.second }
    }
}
