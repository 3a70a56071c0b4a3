/*
 * Form control that shows groups of photos from the AI splice camera in a non-scrolling grid and
 * keeps them in step with detection results. photoData holds one list of AIPhotoValue per capture.
 * Each refreshView call wraps that list in a new PhotoAdapter and mirrors it into viewModelDatas.
 * When the value changed, it also pushes that mirror to the ViewObservable, the callback and the
 * value listener. A tap on the add cell must pass a one-second debounce and configuration checks
 * before the XwAiSdk camera opens. Camera results and detection progress relayed through
 * refreshListener come back to the view, mostly through lifecycleScopeLaunch on the main
 * dispatcher. aiSplicePhotoBean and deletePhotoData are lateinit, so setControlBean and
 * setDeleteList must run before the add or delete paths are used.
 */
package com.ixrenix.quarora.aiphoto.view

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ListAdapter
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.ixrenix.apaas.aiphotolib.R
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.OnValueChangeListener
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.core.WaterMark
import com.ixrenix.apaas.photolib.util.WaterMarkHandler
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.radomId
import com.ixrenix.apaas.servicese.flyeye.probe.CustomProbe
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.GsonUtil
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.view.FormNoScrollGridView
import com.ixrenix.apaas.widget.view.layout.NotRebuildViewProtocol
import com.ixrenix.apaas.widget.view.photo.CheatShowOperation
import com.ixrenix.apaas.widget.view.photo.OnPhotoListener
import com.ixrenix.apaas.widget.view.photo.PhotoQuality
import com.ixrenix.apaas.widget.view.photo.PhotoSource
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkPosition
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkStyle
import com.ixrenix.quarora.ai.AISwitch
import com.ixrenix.quarora.aiphoto.AISplicePhotoViewCallBack
import com.ixrenix.quarora.aiphoto.remote.lifecycleScopeLaunch
import com.ixrenix.quarora.base.AiSpliceGridViewBaseAdapter
import com.ixrenix.quarora.base.AiSpliceRequest
import com.ixrenix.quarora.bean.AIImageUri
import com.ixrenix.quarora.bean.AIPhotoValue
import com.ixrenix.quarora.bean.AIPhotoViewModelData
import com.ixrenix.quarora.bean.AiDetectCount
import com.ixrenix.quarora.form.model.AISplicePhotoBean
import com.ixrenix.quarora.form.model.AigcRuleBean
import com.ixrenix.quarora.form.viewmodel.OnExifMapChangeListener
import com.ixrenix.quarora.interfaces.OnEventListener
import com.ixrenix.quarora.widget.AITipDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.dalrezo.aidetect.XwAiSdk
import net.dalrezo.aidetect.interfaces.CameraMixListCallback
import net.dalrezo.aidetect.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * AI拼接拍照控件
 */
class AISplicePhotoGridView : FormNoScrollGridView, FormViewBehavior<List<List<AIPhotoValue>>>, NotRebuildViewProtocol {
    /**
     * Created once per view instance and sent as "groupid" with every addLog probe, so all log
     * entries from one grid can be grouped together.
     */
    val groupId = FlyEye.radomId()

    /**
     * 两次点击间隔不足1秒时忽略
     */
    private val sensorTime = LongArray(2) //拍照快速点击

    /**
     * Shadows the grid's own adapter. init and refreshView assign it and also hand the same object
     * to the framework setAdapter, so both always refer to the current PhotoAdapter.
     */
    private var adapter: PhotoAdapter? = null
    /**
     * Chooses the sheet layout over the normal item layout. It takes effect only through
     * setTablePhoto and the next adapter that init or refreshView builds.
     */
    private var isTablePhoto: Boolean = false

    fun getCurrentAdapter(): PhotoAdapter? {
        return adapter
    }

    fun setAdapter(adapter: PhotoAdapter?) {
        this.adapter = adapter
    }

    /**
     * Item layout resource passed to each new PhotoAdapter. Changing it affects the grid only
     * after the next refreshView.
     */
    var viewResource = R.layout.item_ai_splice_photo_view

    /* 最大添加个数 */
    var maxPhotoCount = DefaultMaxCount

    /* 是否进行裁剪：默认否 */
    var crop = false

    /**
     * Stored here, but none of the shown methods calls it.
     */
    private var onExifMapChangeListener: OnExifMapChangeListener? = null
    private var onValueChangeListener: OnValueChangeListener? = null
    private var viewObservable: ViewObservable? = null
    /**
     * Passed as the last-but-two argument to startMixCamera. It stays null unless setGuideURL was
     * called.
     */
    private var guideURL: String? = null
    /**
     * token and tenantCode reach the adapter only in refreshView, not in init, so the first
     * adapter has no user info until a refresh.
     */
    private var tenantCode: String? = null
    private var token: String? = null
    private var asyncTip: String? = null
    fun setExifMapChangeListener(listener: OnExifMapChangeListener?) {
        this.onExifMapChangeListener = listener
    }

    /**
     * 默认无压缩
     */
    var quality: PhotoQuality = PhotoQuality.Compress_No

    /**
     * 拍照或是相册
     */
    var source: PhotoSource = PhotoSource.Camera

    /**
     * 默认无水印
     */
    var waterMarkStyle = PhotoWaterMarkStyle.CLEAR.value
    /**
     * Copied into WaterMark.waterMarkComposite by restWatermakr.
     */
    var watermarkcomposite = "blended"
    var watermarkposition = PhotoWaterMarkPosition.BOTTOM.value
    var mReadonly = false

    /**
     * 自定义水印的回调
     */
    var waterMarkHandler: WaterMarkHandler? = null
    /**
     * Receives an AIPhotoViewModelData copy of each photo removed by long-press, or by removeItem
     * with status 3. It must be set through setDeleteList first, otherwise the access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var deletePhotoData: MutableList<AIPhotoViewModelData>
    /**
     * OSS storage target used by dohook when uploading hook images.
     */
    internal var storage = ""
    /**
     * Parallel structure to photoData with one view-model list per photo group.
     * addAiPhotoViewModelDataList updates existing entries in place rather than replacing them,
     * and this list is what observers and listeners receive.
     */
    internal val viewModelDatas = ArrayList<MutableList<AIPhotoViewModelData>>()
    fun setOnValueChangeListener(onValueChangeListener: OnValueChangeListener?) {
        this.onValueChangeListener = onValueChangeListener
    }

    /**
     * View构造器，View的Data数据
     */
    var photoData: MutableList<List<AIPhotoValue>> = ArrayList()

    /**
     * Code-only construction uses the default item layout, because viewResource keeps its initial
     * value.
     */
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        // A non-zero itemLayout attribute overrides the default layout. recycle releases the
        // TypedArray. init runs afterwards so that the adapter is built with the chosen layout.
        val typedArray = context.obtainStyledAttributes(attr, R.styleable.PhotoGridView)
        if (isTablePhoto) {
            viewResource = typedArray.getResourceId(R.styleable.PhotoGridView_itemLayout, R.layout.item_ai_splice_photo_sheet_view)
        } else {
            viewResource = typedArray.getResourceId(R.styleable.PhotoGridView_itemLayout, R.layout.item_ai_splice_photo_view)
        }
        typedArray.recycle()
        init(context)
    }

    var cheatShowOperation: CheatShowOperation? = null

    /**
     * Builds the first adapter with add enabled and reduce disabled. Readonly state and
     * maxPhotoCount are applied only at the next refreshView or setReadonly.
     */
    private fun init(context: Context) {
        adapter = PhotoAdapter(context, photoData)
        adapter?.setReduceEnable(false)
        adapter?.setAddEnable(true)
        adapter?.setViewResource(viewResource)
        adapter?.setTable(isTablePhoto)
        // The cast picks the framework setAdapter(ListAdapter) overload, which attaches the
        // adapter to the grid. The local setAdapter overload only stores the field.
        setAdapter(adapter as ListAdapter?)
    }

    override fun getData(): FormViewData<List<List<AIPhotoValue>>> {
        return FormViewData(photoData)
    }

    /**
     * Replaces the content of the existing photoData list instead of swapping the reference, so
     * the list the adapter was built on stays the same object. A null value leaves the grid empty.
     * It refreshes with isValueChange false, so no listener hears about data loaded this way.
     */
    override fun refresh(data: FormViewData<List<List<AIPhotoValue>>>) {
        photoData.clear()
        val value = data.value
        if (value != null) {
            photoData.addAll(value)
        }
        refreshView(false)
    }

    fun setUserInfo(token: String?, tenantCode: String?) {
        this.token = token
        this.tenantCode = tenantCode
    }

    /**
     * Rebuilds the adapter on every call instead of notifying the old one. The add cell shows only
     * when the view is not readonly and is below the limit: with maxPhotoCount 3 and three groups
     * present, the add cell is hidden. The view-model mirror is synced before any notification, so
     * observers see current data.
     */
    internal fun refreshView(isValueChange: Boolean) {
        adapter = PhotoAdapter(context, photoData)
        adapter?.setTable(isTablePhoto)
        adapter?.setViewResource(viewResource)
        adapter?.setUserInfo(token, tenantCode)
        adapter?.setReduceEnable(false)
        adapter?.setAddEnable(!isReadOnly() && photoData.size < maxPhotoCount)
        setAdapter(adapter as ListAdapter?)
        addAiPhotoViewModelDataList()
        if (isValueChange) {
            viewObservable?.onViewDataChange(FormViewData(viewModelDatas))
        }
        if (isValueChange) {
            callBack?.onPhotoValueChange(viewModelDatas)
        }
        // The value listener gets the mirror as JSON, or an empty string when there are no groups.
        // The second argument is always empty.
        if (isValueChange && onValueChangeListener != null) {
            var data = ""
            if (viewModelDatas.size > 0) {
                data = Gson().toJson(viewModelDatas)
            }
            onValueChangeListener?.onValueChange(data, "")
        }
        // Sent on every refresh, whether or not the value changed, because the number of rows may
        // differ.
        viewObservable?.onViewHeightChange()
    }

    override fun getView(): View {
        return this
    }

    private val itemClickListener: AiSpliceGridViewBaseAdapter.OnGridItemClickListener<List<AIPhotoValue>> =
        object : AiSpliceGridViewBaseAdapter.OnGridItemClickListener<List<AIPhotoValue>> {
            override fun onAddClick() {
                // Shifts the previous tap time into slot 0 and stores the current one in slot 1.
                // The gap between them decides whether this tap counts. Both slots start at 0, so
                // the first tap always passes.
                System.arraycopy(sensorTime, 1, sensorTime, 0, sensorTime.size - 1)
                sensorTime[sensorTime.size - 1] = System.currentTimeMillis()
                // Example: a tap at 10,600 ms after one at 10,000 ms gives a gap of 600, which is
                // below 1000, so it is ignored. An ignored tap still overwrites the stored time,
                // so repeated fast taps keep being ignored until one comes at least a second after
                // the one before it.
                if (sensorTime[sensorTime.size - 1] - sensorTime[0] >= ANGLE_DETECT_TIME_INTERVAL) {
                    if (!AISwitch.aiSpliceSwtich()) {
                        val msg = "系统全局-AI配置-AI开关，为关闭状态，不可以使用AI相关功能，请联系管理员处理。"
                        AITipDialog.showInfo(context as Activity, msg)
                        return
                    }
                    // Only fake (artifact) detection or SKU detection may open the camera.
                    // isSkuDetect is true for any skudetect value other than "0", including null.
                    if (isFakeDetect() || isSkuDetect()) {
                        // The camera starts only when the permission dialog reports
                        // ButtonType.NEGATIVE. Any other button leaves the grid unchanged.
                        PermissionRequestUtil.checkDeviceMotionPermission(context as Activity) { buttontype ->
                            if (buttontype == TipDialog.ButtonType.NEGATIVE) {
                                startAIDetect()
                            }
                        }
                    } else {
                        AITipDialog.showToast("配置错误", context)
                    }
                }
            }

            override fun onItemClick(position: Int, photoValues: List<AIPhotoValue>?) {
            }

            // Out-of-range positions are ignored, but the refresh still runs as a value change.
            override fun onReduceClick(position: Int, photoValues: List<AIPhotoValue>?) {
                if (position < photoData.size) {
                    photoData.removeAt(position)
                }
                refreshView(true)
            }

            override fun onItemLongClick(position: Int, photoValues: List<AIPhotoValue>?) {
                if (isReadOnly()) {
                    return
                }
                AITipDialog.showAsk(context as Activity, "提示", "删除该图片？") {
                    if (it == AITipDialog.ButtonType.POSITIVE) {
                        // Detection for this group is cancelled by the group list's hashCode. This
                        // is the same key that getViewPosition uses to find groups.
                        callBack?.cancelDetect(photoValues.hashCode())
                        if (position < photoData.size) {
                            val removeValue = photoData[position]
                            // Each photo of the group is recorded as deleted before the group
                            // leaves photoData. The listener is then told the position with a null
                            // photo.
                            deletePhotoData.addAll(removeValue.map { value -> AIPhotoViewModelData(value) })
                            photoData.removeAt(position)
                        }
                        refreshView(true)
                        listener?.onDelete(null, position)
                    }
                }
            }

            override fun onItemClickAliYun(
                position: Int,
                photoValues: List<AIPhotoValue>,
                token: String?,
                tenantCode: String?,
                filePath: String?
            ) {
                // A group with any photo still being detected ignores the tap. The return leaves
                // onItemClickAliYun itself.
                photoValues.forEach {
                    if (it.isDoing) {
                        // 正在检测
                        return
                    }
                }
                if (photoValues.isNotEmpty()) {
                    findSKUResult(photoValues)
                }
            }

            override fun onAigcItemClick(position: Int, photoValues: List<AIPhotoValue>) {
                if (photoValues.isNotEmpty()) {
                    val params = mutableMapOf<String, String>()
                    // Each iteration writes the same "id" key, so the map ends up holding only the
                    // last photo's photoBatchId.
                    photoValues.forEach {
                        params["id"] = it.photoBatchId
                    }
                    if (context != null) {
                        context.lifecycleScopeLaunch(Dispatchers.Main) { sendCopilotDetail(params) }
                    }
                }
            }
        }

    fun getItemClickListener(): AiSpliceGridViewBaseAdapter.OnGridItemClickListener<List<AIPhotoValue>> {
        return itemClickListener
    }

    /**
     * Only groups whose first photo has cameraType 1 can short-circuit with a splice-failure
     * message. Every other group goes to findSkuResult on the IO dispatcher.
     */
    private fun findSKUResult(photoValues: List<AIPhotoValue>) {
        // cameraType为1且拼接失败时直接提示
        if (photoValues.getOrNull(0)?.cameraType == 1) {
            if (photoValues.getOrNull(0)?.detectResult == "mergeFailure") {
                AITipDialog.showInfo(context as Activity, "拼接失败")
                return
            }
        }
        if (context != null) {
            context.lifecycleScopeLaunch(Dispatchers.IO) { findSkuResult(photoValues) }
        }
    }

    /**
     * Refreshes a single visible cell without rebuilding the adapter. Off-screen positions return
     * early. The child index is relative to the first visible item: with first visible 4 and
     * position 6, child 2 is updated. Only the last image of the item is redrawn.
     */
    private fun updateItem(position: Int) {
        val firstVisiblePosition = getFirstVisiblePosition()
        val lastVisiblePosition = getLastVisiblePosition()
        if (position < firstVisiblePosition || position > lastVisiblePosition) {
            return
        }
        val view = getChildAt(position - firstVisiblePosition)
        val adapter: PhotoAdapter = adapter!!
        val item = adapter.getItem(position)
        if (item is AIImageUri) {
            if (item.isNotEmpty()) {
                adapter.refreshImage(view, item[item.size - 1] as ImageUri)
            }
        }
    }

    /* 照片操作监听 */
    var listener: OnPhotoListener? = null
    fun setOnPhotoListener(listener: OnPhotoListener?) {
        this.listener = listener
    }

    fun setCropEnabled(crop: Boolean) {
        this.crop = crop
    }

    fun setQualityOption(quality: PhotoQuality) {
        this.quality = quality
    }

    fun setWaterMarkHandlerOption(waterMarkHandler: WaterMarkHandler?) {
        this.waterMarkHandler = waterMarkHandler
    }

    fun setSourceOption(source: PhotoSource) {
        this.source = source
    }

    fun setViewObservable(viewObservable: ViewObservable?) {
        this.viewObservable = viewObservable
    }

    var rule: String? = null
    var fileName: String? = null
    var filePath: String? = null

    /**
     * Runs 500 ms later on the view's handler. A photoBatchStatus of "2" or an empty grid changes
     * nothing. Every photo whose photoBatchId equals the JSON value gets sumScore as its AIGC
     * score and stops showing the in-progress state, and then the grid refreshes as a value
     * change.
     */
    fun setAigcSorce(sorce: String) {
            this.postDelayed({
              try {
                val score = JSONObject(sorce)
                if (score.get("photoBatchStatus").toString() == "2") {
                    return@postDelayed
                }
                if (this.photoData.size == 0) return@postDelayed
                for (value1 in photoData) {
                    for (aiPhotoValue in value1) {
                        if (score.has("photoBatchId") && !TextUtils.isEmpty(score.get("photoBatchId").toString()) && !TextUtils.isEmpty(
                                aiPhotoValue.photoBatchId
                            )
                        ) {
                            // Compares the raw JSON value with the String id, so a match needs the
                            // JSON field to hold a string. A numeric id never matches.
                            if (score.get("photoBatchId") == aiPhotoValue.photoBatchId) {
                                aiPhotoValue.aigcScore = score.get("sumScore").toString()
                                aiPhotoValue.isAigcDoing = false
                            }
                        }
                    }
                }
                LogUtils.d("aigc识别完成--得分---$sorce")
                refreshView(true)
              } catch (exception: JSONException) {
                exception.printStackTrace()
              }
            }, 500)
    }

    var isOpenAigcDetectFlag = false
    var extraModelList: String = ""
    /**
     * The rule JSON must parse, because the !! throws otherwise. A hasConfigAigc of 2 leaves AIGC
     * detection off. Extra models are joined with commas, so ["a","b"] becomes "a,b". The rule
     * goes to the current adapter only.
     */
    fun setAigcRule(aigcRule: String) {
        val rule = GsonUtil.gsonToBean(aigcRule, AigcRuleBean::class.java)!!
        if (rule.hasConfigAigc == 2) {
            return
        }
        extraModelList = if (rule.extraModelList.isNullOrEmpty()) "" else rule.extraModelList!!.joinToString(",")
        isOpenAigcDetectFlag = true
        adapter!!.setAigcRule(rule.standardScore, isOpenAigcDetectFlag)
    }

    /**
     * Only switches the layout resource. The grid shows the new layout after the next refreshView.
     */
    fun setTablePhoto(tablePhoto: Boolean) {
        isTablePhoto = tablePhoto
        viewResource = if (tablePhoto) {
            R.layout.item_ai_splice_photo_sheet_view
        } else {
            R.layout.item_ai_splice_photo_view
        }
    }

    //是否伪影检测
    private fun isFakeDetect(): Boolean {
        //1是伪影
        return TextUtils.equals("1", aiSplicePhotoBean.fakeDetect)
    }

    private fun isDetect(): Boolean {
        if (TextUtils.equals("", aiSplicePhotoBean.detectType) && TextUtils.equals("0", aiSplicePhotoBean.detectType)) {
            return false
        }
        return true
    }

    /**
     * Backed by mReadonly, which setReadonly keeps in step with the form behaviour's readonly
     * state.
     */
    internal fun isReadOnly(): Boolean {
        return mReadonly
    }

    /**
     * 是否是SKU识别，还是普通的cv识别
     *
     */
    private fun isSkuDetect(): Boolean {
        if (TextUtils.equals("0", aiSplicePhotoBean.skudetect)) {
            return false
        }
        return true
    }

    private fun startAIDetect() {
        val cameraRequestType = if (isSkuDetect()) {
            //sku
            aiSplicePhotoBean.cameraOpenType!!.toInt()
        } else {
            if(isFakeDetect()){
                1//伪影
            }else{//sku
                aiSplicePhotoBean.cameraOpenType!!.toInt()
            }
        }
        var xwAiSdk = XwAiSdk.getInstance()
        val minVal = aiSplicePhotoBean.singleQuantity!!.toInt()
        val maxVal = aiSplicePhotoBean.spliceQuantity!!.toInt()
        val photoType = aiSplicePhotoBean.cameraObliqueType!!.toInt()
        val scale = aiSplicePhotoBean.arearateScale!!.toDouble()
        // Fuzzy checking and the shake reminder are on for any value other than "0".
        val isOpenFuzzy = !aiSplicePhotoBean.fuzzyCheck.equals("0")
        val isShowRemind = !aiSplicePhotoBean.shakeCheck.equals("0")
        val hookCheck = aiSplicePhotoBean.hookCheck.toInt()
        val url = guideURL
        xwAiSdk.startMixCamera(
            context as Activity,
            cameraRequestType,
            minVal,
            maxVal,
            photoType,
            scale,
            isOpenFuzzy,
            isShowRemind,
            hookCheck,
            url,
            aiSplicePhotoBean.aicompress!!.toInt(),
            object : CameraMixListCallback {
                // The SDK callback is moved onto the main dispatcher before the view's
                // didFinishTakingPhotos handles the image paths and hook list. Nothing happens if
                // context is null.
                override fun didFinishTakingPhotos(imagePathList: MutableList<String>, cameraType: Int, imageHookList: MutableList<String>) {
                    if (context != null) {
                        context.lifecycleScopeLaunch(Dispatchers.Main) { this@AISplicePhotoGridView.didFinishTakingPhotos(imagePathList, cameraType, imageHookList) }
                    }
                }

                // Camera errors are only logged with the step "拍照异常". The grid is not changed.
                override fun didError(msg: String) {
                    addLog(msg, "拍照异常")
                }

            }
        )
    }

    fun setStorage(storage: String) {
        this.storage = storage
    }

    /**
     * Uploads each hook image to storage under a key taken from TrueTimeService and keeps its full
     * URL without the query string: a URL ending "a.jpg?x=1" is kept as ending "a.jpg". A failed
     * upload is printed and left out. The collected URLs are shown as a list string such as "[u1,
     * u2]" in a CheatShowOperation tip titled with the bean's title.
     */
    internal fun dohook(type: Int, imageHookList: List<String>?) {
        if (imageHookList == null || imageHookList.isEmpty()) return
        var uris = mutableListOf<String>()
        imageHookList.forEach {
            if (TextUtils.isEmpty(it)) return
            val ttemp = TrueTimeService.getTrueTime()
            val lastIndexOf = it.lastIndexOf("/")
            val substring = it.substring(lastIndexOf + 1)
            try {
                OSSStorageService.uploadFile(storage, ttemp, it)
                var tf = OSSStorageService.getFileFullUrl("", ttemp, substring)
                if (tf.contains("?")) {
                    tf = tf.substring(0, tf.indexOf("?"))
                }
                uris.add(tf)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        cheatShowOperation = CheatShowOperation(context as AppCompatActivity).apply {
            showTipStyle(aiSplicePhotoBean.title, uris.toString(), "aiphoto")
        }
    }

    internal var callBack: AISplicePhotoViewCallBack? = null
    /**
     * Bridge handed to AiSpliceRequest through detectListener. Each detection event is forwarded
     * to the matching method of this view.
     */
    private val refreshListener = object : AiSpliceRequest.RefreshListener {
        override fun refreshList() {
            refreshView(false)
        }

        override fun requestAiBefore(status: Int) {
            if (context != null) {
                context.lifecycleScopeLaunch(Dispatchers.Main) { this@AISplicePhotoGridView.requestAiBefore(status) }
            }
        }

        // Forwards the detection result list to the event listener under the event name
        // "onanalysed".
        override fun complete(resultList: List<String>) {
            eventListener?.onEvent(resultList, "onanalysed")
        }

        override fun onCurrentTip(item: Int, tip: String?, detectStatus: Int) {
            // tip must be non-null, because the !! throws otherwise. The progress callback fires
            // even when no grid item matches the id.
            setCurrentProgress(item, tip!!, detectStatus)
            callBack?.onDetectProgress(item, detectStatus)
        }

        override fun onDelete(hashCode: Int, status: Int) {
            removeItem(hashCode, status)
        }
    }

    fun detectListener(): AiSpliceRequest.RefreshListener {
        return this.refreshListener
    }

    /**
     * Keeps viewModelDatas the same length as photoData. When photoData is longer, new groups are
     * appended and existing ones are synced in place. Otherwise it walks a snapshot copy, so that
     * removals do not disturb the loop.
     */
    private fun addAiPhotoViewModelDataList() {
        try {
            if (photoData.size > viewModelDatas.size) {
                photoData.forEachIndexed { photoIndex, photoDataV ->
                    if (photoIndex >= viewModelDatas.size) {
                        viewModelDatas.add(photoDataV.map { AIPhotoViewModelData(it) }.toMutableList())
                    } else {
                        addAiPhotoViewModelData(photoDataV, viewModelDatas[photoIndex])
                    }
                }
            } else {
                viewModelDatas.toList().forEachIndexed { photoIndex, photoDataV ->
                    if (photoIndex >= photoData.size) {
                        // Always removes the element at index photoData.size. With 2 groups and 4
                        // mirrors, indices 2 and 3 each remove element 2, which leaves 2 mirrors.
                        viewModelDatas.removeAt(photoData.size)
                    } else {
                        addAiPhotoViewModelData(photoData[photoIndex], photoDataV)
                    }
                }
            }
        } catch (e: Exception) {
            // On any failure the mirror is rebuilt from photoData from scratch. Existing
            // view-model objects are dropped.
            e.printStackTrace()
            viewModelDatas.clear()
            photoData.forEach { list ->
                viewModelDatas.add(ArrayList<AIPhotoViewModelData>().also { saveDataList ->
                    list.forEach { data -> saveDataList.add(AIPhotoViewModelData(data)) }
                })
            }
        }
    }

    /**
     * Makes saveDataList match dataList item by item, reusing objects through setData. When
     * shrinking, the range uses the original size. With 1 value and 3 saved items, i=0 updates,
     * and i=1 and i=2 each remove the last item, which leaves 1.
     */
    private fun addAiPhotoViewModelData(dataList: List<AIPhotoValue>, saveDataList: MutableList<AIPhotoViewModelData>) {
        if (dataList.size < saveDataList.size) {
            for (i in 0 until saveDataList.size) {
                if (dataList.size > i) {
                    saveDataList[i].setData(dataList[i])
                } else if (dataList.size <= i) {
                    saveDataList.removeAt(saveDataList.size - 1)
                }
            }
        } else {
            for (i in 0 until dataList.size) {
                if (saveDataList.size > i) {
                    saveDataList[i].setData(dataList[i])
                } else if (saveDataList.size <= i) {
                    saveDataList.add(AIPhotoViewModelData(dataList[i]))
                }
            }
        }
    }

    /**
     * @return 未找到对应条目时返回false
     */
    private fun setCurrentProgress(item: Int, tip: String, detectStatus: Int): Boolean {
        // Returns true when there is no adapter or the adapter is empty. It returns false only
        // when items exist but none has this id. The UI update runs on the main dispatcher with
        // the found position.
        adapter?.let {
            if (it.count > 0) {
                val dataList = it.getData()!!
                val position = getViewPosition(dataList, item)
                if (position == -1) {
                    return false
                }
                context.lifecycleScopeLaunch(Dispatchers.Main) { setCurrentProgress(detectStatus, position, tip) }
            }
        }
        return true
    }

    /**
     * Groups are matched by List.hashCode, which depends on their content. Two groups with equal
     * content give the same hash, so the first one wins. -1 means not found.
     */
    private fun getViewPosition(photoData: List<List<AIPhotoValue>?>, item: Int): Int {
        try {
            photoData.forEachIndexed { index, dataV ->
                if (dataV.hashCode() == item) {
                    return index
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return -1
    }

    /**
     * 把拍攝的單據添加到列表中並展示
     */
    internal suspend fun addTop(imagePathList: MutableList<String>, cameraType: Int): List<AIPhotoValue> = withContext(Dispatchers.IO) {
        // Moves the work of addTopPhotos onto the IO dispatcher and returns its result to the
        // suspended caller.
        addTopPhotos(imagePathList, cameraType)
    }

    /**
     * 删除指定条目
     */
    private fun removeItem(hashCode: Int, status: Int) {
        // Detection is cancelled before the lookup, so it is cancelled even when the item is gone.
        // Status 3 also records the group in deletePhotoData with delete type 1. When the adapter
        // has items, the grid refreshes as a value change even if nothing was removed.
        callBack?.cancelDetect(hashCode)
        adapter?.let {
            if (it.count > 0) {
                val dataList = it.getData()!!
                val position = getViewPosition(dataList, hashCode)
                if (position < dataList.size && position > -1) {
                    if (status == 3) {
                        var deleteData = dataList[position]!!.map { AIPhotoViewModelData(it) }
                        deleteData.forEach { it.setDeleteType(1) }
                        deletePhotoData.addAll(deleteData)
                    }
                    dataList.removeAt(position)
                }
                refreshView(true)
            }
        }
    }

    /**
     * Builds a watermark from the current settings. The description is empty when no
     * WaterMarkHandler is set.
     */
    internal fun restWatermakr(): WaterMark {
        val waterMark = WaterMark()
        with(waterMark) {
            this.waterMarkComposite = watermarkcomposite
            this.waterMarkDes = if (waterMarkHandler != null) waterMarkHandler!!.makeWaterMark() else ""
            this.waterMarkStyle = this@AISplicePhotoGridView.waterMarkStyle
            this.waterMarkPosition = this@AISplicePhotoGridView.watermarkposition
        }
        return waterMark
    }

    internal lateinit var aiSplicePhotoBean: AISplicePhotoBean
    fun setDeleteList(deletePhotosList: MutableList<AIPhotoViewModelData>) {
        deletePhotoData = deletePhotosList
    }

    internal lateinit var aiDetectCount: AiDetectCount
    fun setAiDetectCountValue(aiDetectCount: AiDetectCount) {
        this.aiDetectCount = aiDetectCount
    }

    fun setCallBack(callBack: AISplicePhotoViewCallBack?) {
        this.callBack = callBack
    }

    /**
     * Must be called before add taps or detection, because those read the lateinit bean. The fake
     * and SKU flags go only to the adapter that exists at this moment.
     */
    fun setControlBean(aiSplicePhotoBean: AISplicePhotoBean) {
        this.aiSplicePhotoBean = aiSplicePhotoBean
        adapter?.setFakeDetect(isFakeDetect())
        adapter?.setSkuDetect(isSkuDetect())
    }

    fun setGuideURL(url: String) {
        this.guideURL = url
    }

    fun setAsyncTip(tip: String) {
        asyncTip = tip
    }

    internal var eventListener: OnEventListener<List<String>>? = null
    fun setEventListener(listener: OnEventListener<List<String>>?) {
        eventListener = listener
    }

    /**
     * Maps the numeric scene codes "1" to "4" to AI scene names. Any other value, including null,
     * gives an empty string.
     */
    private fun numberTypeToAIType(type: String?): String {
        return when (type) {
            "1" ->
                "shelf"

            "2" ->
                "freezer"

            "3" ->
                "waterheap"

            "4" ->
                "shophead"

            else -> ""
        }
    }

    /**
     * Keeps the stored flag and the add cell in step. With the default limit of 999 and 3 groups,
     * add stays enabled unless readonly is true.
     */
    override fun setReadonly(readonly: Boolean) {
        super<FormViewBehavior>.setReadonly(readonly)
        mReadonly = readonly
        adapter?.setAddEnable(!readonly && photoData.size < maxPhotoCount)
    }

    /**
     * Sends an asynchronous FlyEye probe named "aisplicephoto" with the message, the step label
     * and this view's groupId.
     */
    fun addLog(message: String, step: String) {
        val logMap = mutableMapOf<String, String>()
        logMap["message"] = message
        logMap["step"] = step
        logMap["groupid"] = groupId
        FlyEye.sendProbeAsync {
            CustomProbe("aisplicephoto", logMap)
        }
    }

    /**
     * Every adapter this view creates reports its item events to the one itemClickListener, so
     * rebuilding the adapter keeps the same click behaviour.
     */
    inner class PhotoAdapter(context: Context, data: List<List<AIPhotoValue>>) :
        AiSpliceGridViewBaseAdapter<List<AIPhotoValue>>(context, data) {
        init {
            setOnGridItemClickListener(this@AISplicePhotoGridView.getItemClickListener())
        }
    }

    companion object {
        /**
         * Minimum gap in milliseconds between two accepted add taps.
         */
        private const val ANGLE_DETECT_TIME_INTERVAL = 1000
        /**
         * Default for maxPhotoCount. It limits groups, not single photos.
         */
        private const val DefaultMaxCount = 999
    }

}
