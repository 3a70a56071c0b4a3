/*
 * Backs a form photo control by keeping the control's photos as a list of PhotoViewModelData,
 * drawing them in a FormPhotoView and packing them back into the control's string value. setModel
 * parses any stored value, and viewDidLoad sets up the view and calls initEngines, which builds
 * the watermark, capture, upload and AI-detection helpers once. Captured or picked images go from
 * onCaptureRequest through PhotoEngine into handleCaptureResult. That method calls
 * applyValueTitlesAndSwap, which replaces the list while keeping per-photo state and syncing
 * pending AI detections. Detection results come back through detectCallback, and
 * ctrlConstraintCheck reads photo counts and detection status to validate the control. The four
 * lateinit helpers must exist before any method that uses them without an isInitialized check is
 * called.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.PopupMenu
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.ValidateResult
import com.ixrenix.apaas.base.component.vm.FormViewType
import com.ixrenix.apaas.engine.bizuiengine.catchcheat.ChaseLocationData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCPhotoCtrlProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.FileTakerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.form.WaterMarkStore
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.QuaroraLBSType
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.photolib.UpLoadInstantlyListener
import com.ixrenix.apaas.photolib.WaterMarkStoreListener
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.camerax.ConsecutiveHandler
import com.ixrenix.apaas.photolib.camerax.GroupCameraActivity
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.display.OnPhotoEditListener
import com.ixrenix.apaas.photolib.util.WaterMarkHandler
import com.ixrenix.apaas.photolib.util.WaterMarkStoreUtil
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.model.widget.FormPhotoBean
import com.ixrenix.apaas.vm.protocol.ContinueControlProtocol
import com.ixrenix.apaas.vm.protocol.Identifiable
import com.ixrenix.apaas.vm.viewmodel.photo.AiDetectCoordinator
import com.ixrenix.apaas.vm.viewmodel.photo.PhotoEngine
import com.ixrenix.apaas.vm.viewmodel.photo.PhotoUploader
import com.ixrenix.apaas.vm.viewmodel.photo.PhotoValueSerializer
import com.ixrenix.apaas.vm.viewmodel.photo.WatermarkEngine
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.bean.PhotoViewModelData
import com.ixrenix.apaas.widget.service.HandlePhotoService
import com.ixrenix.apaas.widget.util.LogcatUtil
import com.ixrenix.apaas.widget.util.WaterMarkLog
import com.ixrenix.apaas.widget.view.date.DateUtil
import com.ixrenix.apaas.widget.view.date.DateValue
import com.ixrenix.apaas.widget.view.photo.FormPhotoView
import com.ixrenix.apaas.widget.view.photo.PhotoCaptureDelegate
import com.ixrenix.apaas.widget.view.photo.PhotoDisplayMode
import com.ixrenix.apaas.widget.view.photo.PhotoQuality
import com.ixrenix.apaas.widget.view.photo.PhotoSource
import com.ixrenix.apaas.widget.view.photo.PhotoValue
import com.ixrenix.apaas.widget.view.photo.PhotoViewCallBack
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkPosition
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkStyle
import com.ixrenix.apaas.xtai.XtaiAuth
import java.io.Serializable
import java.util.Locale
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * The photos list is the single source of truth. The value protocols read and write it through
 * packUpValue and updateView, the view receives it on every refresh, and the AI coordinator reads
 * and updates detection fields on the same list.
 */
open class FormPhotoViewModel :
    FormControlViewModel(),
    SimpleValueProtocol,
    ConstraintCheckProtocol,
    FileTakerProtocol,
    FCPhotoCtrlProtocol,
    ChaseLocationData,
    ContinueControlProtocol,
    Identifiable,
    PhotoCaptureDelegate,
    PhotoEngine.ConsecutiveExternalCallback {

    /**
     * Used as the failure text for location and watermark work. It is the initial
     * tempLocationValue, the translated text doLocation stores on failure, and the whole watermark
     * text when generateWaterTemplate throws.
     */
    private val TAG = "定位失败"

    /**
     * Watermark expression taken from the model or from setProperty("watermark").
     * hasWatermarkSetup turns null into "", and it is read by waterMarkHandler, the watermark
     * config provider and packUpValue.
     */
    private var watermark: String? = null

    /**
     * Set only through setProperty("maxnumber"). When it is non-empty it takes precedence over the
     * model's maxNumber for the view's max count. Validation parses it with default 0, so null or
     * non-numeric text turns the max check off.
     */
    var maxNumber: String? = null
    /**
     * Lower bound used by ctrlConstraintCheck. 0 means no minimum.
     */
    private var minNumber: Int = 0
    /**
     * Last known location. handleLocValue, the doLocation listener and the cache read in
     * generateWaterTemplate all write it. packUpValue and chaseLocationData read it.
     */
    private var locValue: LocationValue? = null
    /**
     * A val that is only changed in place with clear, addAll, add or remove. The same list object
     * that is passed to FormViewData and to the coordinator therefore always shows the current
     * photos.
     */
    val photos: MutableList<PhotoViewModelData> = mutableListOf()

    /**
     * Holds the address text or failure text from the latest doLocation listener call. doLocation
     * returns whatever this holds at the moment it returns.
     */
    private var tempLocationValue: String = TAG

    /**
     * Throws ClassCastException if the model set on the base class is not a FormPhotoBean.
     */
    fun getModel(): FormPhotoBean = model as FormPhotoBean

    private val lbsType: QuaroraLBSType = QuaroraLBSType.AMAP_BD_MIX
    /**
     * Extra location data from the location listeners. Each non-null result replaces its contents,
     * and chaseLocationData attaches it under "bdlocation".
     */
    private var bdLocationValue: MutableMap<String, Any> = mutableMapOf()

    /**
     * Filled only by onCamera and not merged into photos.
     */
    var photoData: MutableList<PhotoValue> = mutableListOf()
    private var scenes: List<FormPhotoBean.SceneItem>? = null

    private var viewModelData: MutableList<PhotoViewModelData> = mutableListOf()
    /**
     * initEngines assigns all four helpers in one pass and uses watermarkEngine's initialization
     * as its done flag.
     */
    private lateinit var watermarkEngine: WatermarkEngine
    private lateinit var photoEngine: PhotoEngine
    private lateinit var photoUploader: PhotoUploader
    private lateinit var aiDetectCoordinator: AiDetectCoordinator

    fun getScenes(): List<FormPhotoBean.SceneItem>? = scenes

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any = super.clone()

    /**
     * AI 检测回调：直接修改对应 PhotoViewModelData 的检测字段，再刷新 UI。
     */
    private val detectCallback = object : AiDetectCoordinator.OnDetectCallback {
        // applySingle writes the result into the matching photo and returns a value used as that
        // photo's index, where negative means nothing matched. Only the tag at that index is
        // repainted, and then the coordinator checks whether every pending detection is finished,
        // which may lead to onAllDetectComplete.
        override fun onResultReady(localPath: String, isBlur: Boolean, isFake: Boolean) {
            // 单张检测完成：只更新该张的 aiStatus / isBlur / isFake
            val tmp = aiDetectCoordinator.applySingle(localPath, photos)
            if (tmp >= 0) {
                valueDidChange(false)
                (behavior as? FormPhotoView)?.updateAiTagAtIndex(tmp, photos)
                aiDetectCoordinator.checkAndNotifyAllComplete()
            }
        }

        // The failed path argument is not used here. Every pending failure the coordinator holds
        // is applied at once, and the tag of each photo whose sourcePath is in the returned set is
        // repainted.
        override fun onResultFail(localPath: String) {
            // 将检测失败结果写回照片，并刷新对应标签
            val failedPaths = aiDetectCoordinator.applyPendingFails(photos)
            if (failedPaths.isNotEmpty()) {
                valueDidChange(false)
                val tmpView = behavior as? FormPhotoView
                photos.forEachIndexed { index, _ ->
                    if (failedPaths.contains(photos[index].sourcePath)) {
                        tmpView?.updateAiTagAtIndex(index, photos)
                    }
                }
                aiDetectCoordinator.checkAndNotifyAllComplete()
            }
        }

        // The onDetectionComplete event is sent only when photos exist, but the value is always
        // marked as changed. Association that associateAfterMutation held back because blocking
        // was on is fired here.
        override fun onAllDetectComplete() {
            // 所有 pending 检测完毕（无论成功失败）：补一次最终广播
            if (photos.isNotEmpty()) {
                dispatchPhotoDetectionComplete()
            }
            valueDidChange(false)
            if (aiDetectCoordinator.getShouldBlockAssociation()) {
                onPhotoAssociationTriggered()
            }
        }
    }

    /**
     * 设置模型并解析初始数据
     */
    override fun setModel(model: ControlBean) {
        // super.setModel runs first so the base class holds the bean before getModel is used
        // elsewhere. A missing titlePosition is written back into the bean as "top" so the view
        // reads a concrete value.
        super.setModel(model)
        val mModel = model as FormPhotoBean

        if (mModel.titlePosition.isNullOrEmpty()) {
            mModel.titlePosition = "top"
        }

        // minNumber text is parsed with 0 as the default, so "3" gives 3, and null or non-numeric
        // text gives 0.
        this.minNumber = SafeParser.safeToInt(mModel.minNumber, 0)
        this.watermark = mModel.waterMark

        this.scenes = mModel.scenes
        // The parsed photos are appended to whatever photos already holds, and the blur and fake
        // settings are passed so the parser can read detection fields.
        if (!mModel.value.isNullOrEmpty()) {
            photos.addAll(
                PhotoValueSerializer.parse(
                    mModel.value,
                    mModel.blurcheck,
                    mModel.fakecheck
                )
            )
        }
    }

    /**
     * 拍照完成回调
     */
    override fun onCamera(imageUriList: List<ImageUri>?) {
        // Replaces photoData with one PhotoValue per returned uri. A null or empty list leaves
        // photoData empty.
        if (imageUriList != null && imageUriList.isNotEmpty()) {
            photoData.clear()
            imageUriList.forEach { photoData.add(PhotoValue(it)) }
        } else {
            photoData.clear()
        }
    }

    /**
     * 定位结果回调
     */
    override fun onLocValue(locValue: LocationValue?, result: Map<String, Any>?) {
        handleLocValue(locValue, result)
    }

    /**
     * runCatching covers a context getter that throws, and in that case the attached view's
     * context is used.
     */
    protected fun protectedContext(): Context? =
        runCatching { context }.getOrNull() ?: behavior?.view?.context

    /**
     * Falls back to the application context, so callers always get a non-null Context.
     */
    protected fun protectedContextStrict(): Context = protectedContext() ?: ApplicationContext.context


    /**
     * Builds the four helpers from the current model. It is called from viewDidLoad,
     * ensureAiDetectStarted and ensureConsecutiveRegistered, so it has to be safe to call
     * repeatedly.
     */
    private fun initEngines() {
        if (::watermarkEngine.isInitialized) return
        val context = protectedContextStrict()
        val model = getModel()

        // 1. 水印引擎初始化
        watermarkEngine = WatermarkEngine(context).apply {
            setExpression(model.waterMark)
            setStyle(PhotoWaterMarkStyle.match(model.waterMarkStyle))
            setPosition(PhotoWaterMarkPosition.match(model.waterMarkPosition))
            // A null or blank composite mode falls back to "blended". The same default appears for
            // the PhotoEngine and the view below.
            composite = model.waterMarkComposite.takeIf { !it.isNullOrBlank() } ?: "blended"
            // Model flags count as on only when they equal the string "1". Any other value,
            // including null, is off.
            isAlbumFree = "1" == model.waterMarkAlbumFree
            setRequired("1" == model.waterMarkRequired)
            // waterMarkHandler is declared further down but is a property initialized during
            // construction, so it already exists when initEngines runs after the view loads.
            setCustomHandler(waterMarkHandler)
        }
        // storeWaterMark calls watermarkEngine, so it has to run after the engine is assigned
        // above.
        storeWaterMark()

        // 2. 拍照引擎初始化
        photoEngine = PhotoEngine(context).apply {
            // An empty source means camera only. Otherwise the number is matched, so a source of
            // "2" is passed to PhotoSource.match(2).
            source = if (model.source.isNullOrEmpty()) PhotoSource.Camera
                     else PhotoSource.match(SafeParser.safeToInt(model.source))
            // An empty compression setting means Compress_2, and non-numeric text is also parsed
            // as 2.
            setQuality(if (model.compression.isNullOrEmpty()) PhotoQuality.Compress_2
                      else PhotoQuality.match(SafeParser.safeToInt(model.compression, 2)))
            setUpLoadInstantly("1" == model.upLoadInstantly)
            setCamerafacing(model.camerafacing)
            setConsecutive("1" == model.consecutive)
            setWatermarkEngine(this@FormPhotoViewModel.watermarkEngine)
            // 委托水印参数生成：每次需要水印时从模型实时取值
            setWatermarkConfigProvider {
                PhotoEngine.WatermarkConfig(
                    this@FormPhotoViewModel.watermark,
                    getModel().consecutive,
                    getModel().waterMarkRequired,
                    getFormTitle(),
                )
            }
            // The engine's handler is attached only when either the global watermark info or this
            // control's watermark text is non-empty.
            if (hasWatermarkSetup()) {
                setWaterMarkHandler(this@FormPhotoViewModel.watermarkEngine.handler)
            }
            // A missing style falls back to CLEAR and a missing position to BOTTOM. The view gets
            // the same defaults in viewDidLoad.
            setWaterMarkStyle(
                if (model.waterMarkStyle.isNullOrEmpty()) PhotoWaterMarkStyle.CLEAR.value
                else PhotoWaterMarkStyle.match(model.waterMarkStyle).value
            )
            setWaterMarkPosition(
                if (model.waterMarkPosition.isNullOrEmpty()) PhotoWaterMarkPosition.BOTTOM.value
                else PhotoWaterMarkPosition.match(model.waterMarkPosition).value
            )
            setWaterMarkComposite(model.waterMarkComposite.takeIf { !it.isNullOrBlank() } ?: "blended")
            setWaterMarkAlbumFree("1" == model.waterMarkAlbumFree)
        }

        // 3. 图片上传引擎初始化
        val storage = model.storage.takeIf { !it.isNullOrBlank() } ?: ""
        // A null or blank storage setting is passed as "", both here and to the AI coordinator.
        photoUploader = PhotoUploader(storage)
        photoEngine.setPhotoUploader(photoUploader)

        // 4. AI 检测协调器初始化
        aiDetectCoordinator = AiDetectCoordinator(
            id, model.blurcheck, model.fakecheck,
            model.storage.takeIf { !it.isNullOrBlank() } ?: "",
            XtaiAuth.AI_SWITCH,
        )
        // Registers this object to receive consecutive-capture callbacks, such as onUploadRequest.
        photoEngine.setConsecutiveExternalCallback(this)
    }

    /**
     * The view can be attached after setProperty("maxnumber") has run, so a stored override is
     * applied as soon as a FormPhotoView is set.
     */
    override fun setBehavior(behavior: FormViewBehavior<*>?) {
        super.setBehavior(behavior)
        if (!maxNumber.isNullOrEmpty()){
            (behavior as? FormPhotoView)?.setFlycodeMaxCount(SafeParser.safeToInt(maxNumber, 1))
        }
    }

    override fun initView(context: Context): FormViewBehavior<*> =
        FormPhotoView(context, mode, getModel(), false)

    override fun getFormViewType(): FormViewType = FormViewType.Input

    open fun hasPhotos(): Boolean = photos.isNotEmpty()

    /**
     * The cast throws if the behavior is not a FormPhotoView. The engines are built later in this
     * method, so earlier view setup does not depend on them.
     */
    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        val formPhotoView = formViewBehavior as FormPhotoView

        // Compact display modes switch the view to its table-photo layout before the display mode
        // itself is applied.
        val displayMode = PhotoDisplayMode.from(mode)
        if (displayMode.isCompactSize) {
            formPhotoView.setTablePhoto(true)
        }
        formPhotoView.setDisplayMode(displayMode)

        // 初始化水印、拍照、上传和 AI 检测引擎
        initEngines()

        // 连拍设置
        val controlCode = model.code
        // Controls that are not continuous drop any registration left under this id in
        // QuaroraPhotoService.
        if (isContinuePhoto(controlCode)) {
            // Continuous controls register a camera callback, with fromCamera true, and the
            // consecutive handler under this control's id.
            photoEngine.setConsecutiveViewCode(id, makeCallback(true))
            photoEngine.setConsecutiveHandler(consecutiveHandler)
        } else {
            QuaroraPhotoService.release(id)
        }

        formPhotoView.setTitlePosition(getModel().titlePosition)
        formPhotoView.setTitle(title)
        formPhotoView.setStorage(getModel().storage.takeIf { !it.isNullOrBlank() } ?: "")
        formPhotoView.setRequire(isRequired)
        formPhotoView.setReadonly(isReadonly())
        // The max count prefers the property override, then the model, with 1 as the default.
        // Model "5" with no override gives 5, and an empty model value gives 1.
        if(!maxNumber.isNullOrEmpty()){
            formPhotoView.setMaxCount(SafeParser.safeToInt(maxNumber, 1))
        }else{
            formPhotoView.setMaxCount(SafeParser.safeToInt(getModel().maxNumber, 1))
        }

        formPhotoView.setWaterMarkComposite(getModel().waterMarkComposite.takeIf { !it.isNullOrBlank() } ?: "blended")
        formPhotoView.setWaterMarkStyle(
            if (getModel().waterMarkStyle.isNullOrEmpty()) PhotoWaterMarkStyle.CLEAR
            else PhotoWaterMarkStyle.match(getModel().waterMarkStyle))
        formPhotoView.setWaterMarkPosition(
            if (getModel().waterMarkPosition.isNullOrEmpty()) PhotoWaterMarkPosition.BOTTOM
            else PhotoWaterMarkPosition.match(getModel().waterMarkPosition))

        formPhotoView.setPhotoTagsData(getModel().tags)

        formPhotoView.setIsOnClickEvent(isOnClickEvent())// 是否定义了点击事件
        formPhotoView.setFixedThumbnail(getModel().fixedthumbnail)
        formPhotoView.setButtonText(getModel().buttontext)

        // The view calls back here to store the watermark configuration again through
        // watermarkEngine.
        formPhotoView.setWaterMarkStoreListener(object : WaterMarkStoreListener {
            override fun onStoreWaterMark() {
                storeWaterMark()
            }
        })
        formPhotoView.setUpLoadInstantlyListener(upLoadInstantlyListener)
        formPhotoView.setCallBack(object : PhotoViewCallBack {
            // hasDelete is worked out before the swap because applyValueTitlesAndSwap replaces
            // photos. With old sources [a, b] and new sources [a], the photo b counts as deleted
            // unless it was still "detecting".
            override fun onPhotoValueChange(photoList: List<PhotoViewModelData>?) {
                LogcatUtil.e("VM PhotoViewCallBack onPhotoValueChange")
                // 认定“有删除”：旧列表(photos)里的 source 不在新列表里
                val newSources = photoList.orEmpty().map { it.source }.toSet()
                val hasDelete = this@FormPhotoViewModel.photos.any { old ->
                    old.source !in newSources &&
                    // 忽略检测中状态的图
                    old.aiStatus != "detecting"
                }

                // valueWillChange and valueDidChange wrap the swap. Subclass hooks run after the
                // new list is in place, and association runs last, using hasDelete to decide
                // whether a change made after detection finished should re-associate.
                valueWillChange()
                applyValueTitlesAndSwap(photoList.orEmpty().toMutableList())
                valueDidChange()
                onPhotoDataChanged()
                associateAfterMutation(hasDelete)
            }
        })

        // 拍照请求委托
        formPhotoView.setCaptureDelegate(this)

        formPhotoView.setViewObservable(this)

        refreshView()

        // 页面加载完成回调
        setOnPageOnLoadComplete(object : EventCompletionCallback {
            // For continuous controls that the page load did not already handle, capture starts
            // straight away with no existing images and the model's max count, with default 1. The
            // callback leaves fromCamera at its default of true.
            override fun handler(executed: Boolean) {
                // 继续拍照控件：页面加载完成后直接拉起拍照
                val ctrlCode = model.code
                if (isContinuePhoto(ctrlCode) && !executed) {
                    photoEngine.capture(
                        ArrayList(),
                        SafeParser.safeToInt(getModel().maxNumber, 1),
                        object : PhotoEngine.PhotoResultCallback {
                            override fun onPhotosReady(imageUris: List<ImageUri>?) {
                                handleCaptureResult(imageUris)
                            }

                            override fun onLocValue(locValue: LocationValue?, result: Map<String, Any>?) {
                                handleLocValue(locValue, result)
                            }
                        },
                    )
                }
            }
        })

        // Detection starts only after initEngines has run for this view, so the coordinator has
        // its callback before any new captures arrive.
        ensureAiDetectStarted()
    }

    /** 启动 AI 检测：coordinator.start + resubmit */
    private fun ensureAiDetectStarted() {
        // Calling initEngines here lets ensureConsecutiveRegistered start detection even before
        // viewDidLoad has built the helpers.
        initEngines()

        // start returns true when photos already in the list should be submitted again.
        // resubmitUndetected then handles photos that have no detection result yet.
        val shouldResubmit = aiDetectCoordinator.start(detectCallback)
        if (shouldResubmit) {
            aiDetectCoordinator.resubmitUndetected(photos)
        }
    }

    override fun viewWillDisplay() {
        // onLoad runs only while the view is not yet marked as displayed.
        if (this.isViewDisplay) return

        // 触发 onLoad 事件
        execOnLoad2()
    }

    /**
     * super.setProperty runs first. Property names are compared in lower case, so "MaxNumber" and
     * "maxnumber" do the same thing.
     */
    override fun setProperty(property: String, value: String?) {
        super.setProperty(property, value)
        when(property.lowercase(Locale.getDefault())){
            "title" -> {
                // A new title updates the view, the origin title used elsewhere by the base class,
                // and the bean's view title.
                value?.let { val v = it
                    (behavior as? FormPhotoView)?.setTitle(v)

                    setOriginTitle(v)
                    getModel().setViewBeanTitle(v)
                }
            }
            "maxnumber" -> {
                // 0 or non-numeric values are ignored. Otherwise the model stores the normalized
                // number while the field keeps the raw text, so "05" becomes "5" in the model and
                // stays "05" in maxNumber.
                val intNum = SafeParser.safeToInt(value, 0)
                if (intNum == 0) return
                getModel().maxNumber = intNum.toString()
                this@FormPhotoViewModel.maxNumber = value
                (behavior as? FormPhotoView)?.setFlycodeMaxCount(SafeParser.safeToInt(maxNumber, 1))
            }
            "minnumber" -> {
                // Non-numeric text gives 0, which removes the minimum check.
                val intNum = SafeParser.safeToInt(value, 0)
                getModel().minNumber = intNum.toString()
                minNumber = intNum
            }

            "watermark" -> {
                // After a watermark change, a handler that returns the new text as given is set on
                // both engines, replacing waterMarkHandler's expression handling. This happens
                // only when a watermark is set up and a FormPhotoView is attached.
                this@FormPhotoViewModel.watermark = value
                if (hasWatermarkSetup() && behavior is FormPhotoView) {
                    watermarkEngine.setCustomHandler(object : WaterMarkHandler() {
                        override fun makeWaterMark(): String? = watermark
                    })
                    photoEngine.setWaterMarkHandler(watermarkEngine.handler)
                }
            }
            "titlecolor" -> {
                setTitlecolor(value)
            }

            "scenes" ->{
                scenes = FormPhotoBean.SceneItem.parse(value)

            }
        }
    }

    /**
     * Unlike setProperty, names are matched exactly as given. maxnumber and title come from the
     * view, so they are null when no FormPhotoView is attached.
     */
    override fun getProperty(propertyName: String): String? {
        when (propertyName) {
            "maxnumber" -> {
                return (behavior as? FormPhotoView)?.getMaxCount()
            }
            "title" -> return (behavior as? FormPhotoView)?.getTitle()
        }
        return super.getProperty(propertyName)
    }

    private fun setTitlecolor(titleColor: String?) {
        (behavior as? FormPhotoView)?.setTitlecolor(titleColor)
    }

    /**
     * Returns an empty list until initEngines has built the uploader.
     */
    override fun fetchUploadFileInfo(): List<UploadFileInfo> {
        if (!::photoUploader.isInitialized) return ArrayList()
        return photoUploader.collectUploadFiles(photos)
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        behavior?.refreshViewAfterValidate(isLegal, msg ?: "")
    }

    /**
     * Count checks apply when the control is required or has photos. A required control with no
     * photos is left to the protocol's default check. Example: min 2 and one photo gives
     * "…至少拍2张图片，请补拍". When detection is enabled, any photo still "detecting" returns at once with
     * the wait message and drops the count messages.
     */
    override fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {
        var errorMsg = ""
        if (isRequired && photos.isEmpty()) {
            return super<ConstraintCheckProtocol>.ctrlConstraintCheck(context)
        } else if (isRequired || photos.isNotEmpty()) {
            if (photos.size < minNumber) {
                errorMsg = appendMsg(errorMsg, "${title}至少拍${minNumber}张图片，请补拍")
            }
            // Uses the property override field, not the model value, and 0 or unset means no
            // maximum. With maxNumber "3" and 4 photos, the max message is added.
            if (SafeParser.safeToInt(maxNumber, 0) > 0 && photos.size > SafeParser.safeToInt(maxNumber, 0)) {
                errorMsg = appendMsg(errorMsg, "${title}最多拍${maxNumber}张图片")
            }
        }
        // AI 校验：实时扫描当前照片的检测状态
        if ((::aiDetectCoordinator.isInitialized) && aiDetectCoordinator.isEnabled) {
            val hasDetecting = photos.any { it.aiStatus == "detecting" }
            val allSuccess = photos.all { it.aiStatus != "fail" }
            // A photo counts as blurred or fake only when its flag is "2" and the matching model
            // check setting is also "2".
            val hasBlur = getModel().blurcheck == "2" && photos.any { it.isBlur == "2" }
            val hasFake = getModel().fakecheck == "2" && photos.any { it.isFake == "2" }

            if (hasDetecting) {
                return ValidateResult(false, "照片质量检测中，请稍候")
            }
            if (hasBlur || hasFake) {
                val msg = when {
                    hasBlur && hasFake -> "存在模糊/翻拍照片，请删除后重拍"
                    hasBlur -> "存在模糊照片，请删除后重拍"
                    else -> "存在翻拍照片，请删除后重拍"
                }
                errorMsg = appendMsg(errorMsg, msg)
            }
        }
        if (errorMsg.isNotEmpty()) {
            return ValidateResult(false, errorMsg)
        }
        return super<ConstraintCheckProtocol>.ctrlConstraintCheck(context)
    }

  /**
   * Joins messages with a full-width comma. With base "A" and add "B" the result is "A，B", and
   * with an empty base it is just "B".
   */
  private fun appendMsg(base: String, add: String): String = if (base.isEmpty()) add else "$base，$add"


    // ==================== SimpleValueProtocol 实现 ====================

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // A missing mixture gives component "", which updateView does not use for parsing.
        val component = propertyMixture?.component ?: ""
        updateView(component, value?.toString())
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        val component = propertyMixture?.component ?: ""
        return packUpValue(component)
    }

    // ==================== 图片 URL 相关 ====================

    override fun getCount(): Int = photos.size

    /**
     * An empty list returns "". Any other index is used directly. The query string is cut off, so
     * "x/y.jpg?sig=1" becomes "x/y.jpg".
     */
    override fun getUrl(index: Int): String {
        if (photos.isEmpty()) return ""
        val data = photos[index]
        val rawUrl = OSSStorageService.getFileFullUrl("", data.createTime, data.source)
        return if (rawUrl.contains("?")) rawUrl.substring(0, rawUrl.indexOf("?")) else rawUrl
    }

    // ==================== 私有辅助方法 ====================

    private fun isOnClickEvent(): Boolean = getEvent("onclicked") != null

    /**
     * Replaces photos with the parsed value, repaints, and then validates so the view shows the
     * result straight away. valueWillChange and valueDidChange are not called on this path.
     */
    private fun updateView(component: String, value: String?) {
        photos.clear()
        photos.addAll(
            PhotoValueSerializer.parse(
                value,
                getModel().blurcheck,
                getModel().fakecheck
            )
        )
        refreshView()
        val result = ctrlConstraintCheck(null)
        setCheckResult(result.isTrue, result.message)
    }

    /**
     * 将 photos 序列化为指定 component 对应的字符串值
     * component 取值：url / fileInfo / 其他（完整值）
     */
    private fun packUpValue(component: String?): String = when {
        // "url" and "fileInfo" pick narrower formats. Any other component, including "", gets the
        // full value with title, watermark, location and detection fields. An empty photo list
        // always packs to "".
        photos.isEmpty() -> ""
        component == "url" -> PhotoValueSerializer.packUrl(photos, getModel().storage)
        component == "fileInfo" -> PhotoValueSerializer.packFileInfo(
            photos,
            getModel().storage,
            getModel().waterMarkComposite
        )
        else -> PhotoValueSerializer.packValue(
            photos,
            getModel().storage,
            getModel().waterMarkComposite,
            getModel().title,
            watermark,
            locValue,
            getModel().blurcheck,
            getModel().fakecheck
        )
    }

    /**
     * 分发照片检测完成事件：onDetectionComplete
     */
    protected open fun dispatchPhotoDetectionComplete() {
        // Runs the control's "ondetectioncomplete" event through the base event dispatcher.
        execEvent2(getEvent("ondetectioncomplete"))
    }

    /**
     * 照片数据变化通知 - 子类覆写
     */
    open fun onPhotoDataChanged() {}

    /**
     * 照片属联通知 - 子类覆写
     */
    open fun onPhotoAssociationTriggered() {
        // The default sends the base class association. Subclasses that override this should call
        // it or replace it.
        photoAssociated()
    }

    /**
     * True whenever the coordinator exists and is enabled, whether or not any photo is still
     * detecting.
     */
    open fun isDetectionInProgress(): Boolean =
        ::aiDetectCoordinator.isInitialized && aiDetectCoordinator.isEnabled

    open fun hasDetectingPhotos(): Boolean = photos.any { it.aiStatus == "detecting" }

    open fun shouldBlockAssociation(): Boolean =
        ::aiDetectCoordinator.isInitialized && aiDetectCoordinator.getShouldBlockAssociation()

    /**
     * Sends the whole current list to the view. repaintPhotosToView below does the same for
     * internal callers.
     */
    fun refreshView() {
        behavior?.refresh(FormViewData(photos))
    }

    internal fun repaintPhotosToView() {
        (behavior)?.refresh(FormViewData(photos))
    }

    /**
     * 为 newList 赋值 valueTitle，并从旧列表中同 source 的照片恢复检测状态、标签、定位等字段，
     * 然后用 newList 替换 photos，并同步 AI 检测协调器的等待状态。
     */
    fun applyValueTitlesAndSwap(newList: MutableList<PhotoViewModelData>,fromCamera: Boolean = false) {
        // Requires initEngines to have run, because aiDetectCoordinator is used without a check.
        // Each new item first gets the view's title, or the model's title when no view is
        // attached. A photo that was already in the list then takes back its old title and state.
        val title = (behavior as? FormPhotoView)?.getTitle() ?: getModel().title

        // 步骤1：根据标题赋值、从旧列表恢复检测状态（isBlur/isFake/aiStatus/tags/locationValue 等）
        // fromCamera=true 时新增且未检测的照片设为 detecting
        val oldByPath = photos.associateBy(keySelector = { it.source })
        val newSources = newList.map { it.source }.toSet()
        var pendingCount = 0
        newList.forEach { newItem ->
            newItem.setValueTitle(title)
            // Old photos are matched by source. If the old list holds the same source twice,
            // associateBy keeps the last one.
            oldByPath[newItem.source]?.let { old ->
                newItem.setValueTitle(old.title)
                newItem.isBlur = old.isBlur
                newItem.isFake = old.isFake
                if (old.aiStatus.isNotEmpty()) {
                    newItem.aiStatus = old.aiStatus
                }
                newItem.tags = old.tags
                if (old.locationValue != null) {
                    newItem.locationValue = old.locationValue
                }
                newItem.isFromScene = old.isFromScene
                newItem.isFromGallery = old.isFromGallery
                newItem.isFromSceneBlur = old.isFromSceneBlur
                newItem.isFromSceneFake = old.isFromSceneFake
            }
            // Only photos that are new to the list, came from the camera and have no status are
            // marked "detecting" while detection is enabled, and each one adds to the pending
            // count.
            if (aiDetectCoordinator.isEnabled
                && !oldByPath.containsKey(newItem.source)
                && newItem.aiStatus.isEmpty()
                && fromCamera
            ) {
                newItem.aiStatus = "detecting"
                pendingCount++
            }
        }

        // 步骤1b：旧列表中检测中、但新列表已不包含的照片，收集其路径以取消检测
        val excludeKeys = if (aiDetectCoordinator.isEnabled) {
            // Photos that were detecting and are now gone are collected by sourcePath so their
            // pending detection can be cancelled.
            photos.filter { it.aiStatus == "detecting" && it.source !in newSources }
                .mapNotNull { it.sourcePath }
                .toSet()
        } else emptySet()

        // 步骤2：用 newList 替换 photos
        photos.clear()
        // The list is replaced in place, so the coordinator calls below and the view see the new
        // photos.
        photos.addAll(newList)

        // 步骤2b：向 coordinator 注册 pending 检测
        if (pendingCount > 0) {
            // Pending detections are registered after the swap so the coordinator's count matches
            // the photos marked "detecting" in the list now held by photos.
            aiDetectCoordinator.registerPendingDetect(pendingCount)
        }
        // 步骤2c：取消已删除图片的检测等待
        if (excludeKeys.isNotEmpty()) {
            aiDetectCoordinator.cancelByPaths(excludeKeys)
        }

        // 步骤3：从 coordinator 取出已完成的检测结果，覆盖 isBlur/isFake/aiStatus
        val completedPaths = aiDetectCoordinator.applyPending(photos)

        // 步骤3b：从 coordinator 取出已失败的检测
        val failedPaths = aiDetectCoordinator.applyPendingFails(photos)

        // 步骤4：只刷新有变化的图片标签
        if (completedPaths.isNotEmpty() || failedPaths.isNotEmpty()) {
            // Repaints tags through the grid content, and only at indexes whose sourcePath was
            // just completed or failed.
            val tmpView = (behavior as? FormPhotoView)?.getGridContent()
            if (tmpView != null) {
                photos.forEachIndexed { index, data ->
                    if (data.sourcePath in completedPaths || data.sourcePath in failedPaths) {
                        tmpView.updateAiTagAtIndex(index, photos)
                    }
                }
            }
        }
    }

    // ==================== LBS 定位结果处理 ====================

    fun handleLocValue(locationValue: LocationValue?, result: Map<String, Any>?) {
        // A null locationValue clears locValue. A null result keeps the previous extra map rather
        // than emptying it.
        this.locValue = locationValue
        result?.let {
            bdLocationValue.clear()
            for ((key, value) in it) {
                bdLocationValue[key] = value
            }
        }
    }

    /**
     * Besides the check, this turns a null watermark into "", so later reads see "" instead of
     * null.
     */
    private fun hasWatermarkSetup(): Boolean {
        val watermarkInfo = getWaterMarkInfo()
        if (watermark == null) watermark = ""
        return !(watermarkInfo.isNullOrEmpty() && watermark.isNullOrEmpty())
    }

    /**
     * Builds watermark text from the global flags, where each flag that is "1" adds a line. With
     * time off and username on, the text starts with "\n" followed by the name. Empty global info
     * shows an error dialog and returns the translated failure text.
     */
    private fun generateWaterTemplate(): String {
        val watermarkInfo = getWaterMarkInfo()
        val noInfo = "unknown error"
        var watermarks = ""
        if (watermarkInfo.isNullOrEmpty()) {
            WaterMarkLog.addLog("FormPhotoViewModel_generateWaterTemplate():获取全局水印信息：$watermarkInfo")
            watermarks = translate("水印生成失败!")
            try {
                MaterialDialog.Builder(getActivity()!!)
                    .title(translate("系统信息"))
                    .positiveText(translate("确定"))
                    .content(watermarks)
                    .onPositive { dialog: MaterialDialog, _: DialogAction ->
                        if (!getActivity()!!.isFinishing || !getActivity()!!.isDestroyed) {
                            dialog.dismiss()
                        }
                    }.build().builder.show()
            } catch (e: Exception) {
                WaterMarkLog.addLog(e.message ?: noInfo)
            }
        } else {
            val jsonObject =
                Gson().fromJson(watermarkInfo, JsonObject::class.java) ?: return watermarks
            // These keys are read outside the inner try. A missing key throws here, and
            // makeWaterMark's catch turns that into the translated parse-failure text.
            val timeFlag = jsonObject["time"].asString
            val usernameFlag = jsonObject["username"].asString
            val tableNameFlag = jsonObject["pagename"].asString
            val locationFlag = jsonObject["address"].asString
            try {
                if ("1" == timeFlag) { // 时间开关打开
                    watermarks = DateUtil.paseStamp2Date(
                        TrueTimeService.getTrueTime(),
                        "yyyy-MM-dd HH:mm:ss"
                    )
                }
                if ("1" == usernameFlag) { // 账号姓名开关打开
                    watermarks += "\n" + getUserInfoName()
                }
                if ("1" == tableNameFlag) { // 添加表名
                    watermarks += "\n" + getFormTitle()
                }
                // The cached location is tried first. An empty cached address appends doLocation's
                // current text. Otherwise the cached address is used, and doLocation still runs
                // when no extra location data has been collected.
                if ("1" == locationFlag) { // 地址开关打开
                    val quaroraLBSService = QuaroraLBSService
                    val context = protectedContextStrict()
                    val options: LbsOption = LbsOption(lbsType)
                    locValue = quaroraLBSService.getLocationCache(context, options)
                    WaterMarkLog.addLog("获取定位缓存：$locValue")
                    val address = locValue?.address
                    watermarks += if (address.isNullOrEmpty()) {
                        "\n" + doLocation()
                    } else {
                        if (bdLocationValue.isEmpty()) {
                            doLocation()
                        }
                        "\n" + locValue!!.address
                    }
                }
            } catch (e: Exception) {
                WaterMarkLog.addLog(e.message ?: noInfo)
                // Any failure while adding lines replaces the whole text with TAG instead of
                // keeping the lines built so far.
                watermarks = TAG
            }
        }
        return watermarks
    }

    /**
     * Starts a location request tagged with the "拍照" scene. Results arrive through the listener,
     * which updates locValue, tempLocationValue and bdLocationValue.
     */
    private fun doLocation(): String {
        val quaroraLBSService = QuaroraLBSService
        val context = protectedContextStrict()
        val options = LbsOption(lbsType).setScene("拍照")
        quaroraLBSService.doLocation(
            context, options,
            object : OnLocationResultListener {
                override fun onLocationStart() {}

                override fun onLocationResult(locationValue: LocationValue) {
                    this@FormPhotoViewModel.locValue = locationValue
                    val address = locationValue.address
                    // An empty address stores the translated failure text instead of an empty
                    // line.
                    tempLocationValue = if (address.isNullOrEmpty()) {
                        translate("定位失败")
                    } else {
                        locationValue.address
                    }
                }

                override fun extraResult(extra: Map<String, Any>?) {
                    extra?.let {
                        bdLocationValue.clear()
                        for ((key, value) in it) {
                            bdLocationValue[key] = value
                        }
                    }
                }

                override fun onLocationScan(isScaning: Boolean) {}

                override fun onLocationFailed(reason: String?) {
                    WaterMarkLog.addLog("定位失败：${reason ?: "未知原因"}")
                    tempLocationValue = translate(TAG)
                }
            }
        )
        return tempLocationValue
    }

    /**
     * Requires watermarkEngine to be initialized. It passes the current watermark, consecutive
     * flag, required flag and form title.
     */
    private fun storeWaterMark() {
        watermarkEngine.storeConfig(watermark, getModel().consecutive, getModel().waterMarkRequired, getFormTitle())
    }

    override fun setReadonly(isReadonly: String?) {
        super.setReadonly(isReadonly)
    }

    private fun getWaterMarkInfo(): String? = WaterMarkStore.watermark

    private fun getUserInfoName(): String = UserInfo.accountInfo?.userInfoName ?: ""

    private fun getFormTitle(): String = getFormViewModelCallback()?.getPageBean()?.title ?: ""

    // ==================== 定位数据相关 ====================

    override fun isLocationDataNotEmpty(): Boolean = locValue?.properties != null
    /**
     * Adds the extra map under "bdlocation" directly into the location's properties map and
     * returns it. When properties is not a MutableMap, the result is null.
     */
    override fun chaseLocationData(): Map<String, Any>? {
        val props = locValue?.properties as? MutableMap<String, Any> ?: return null
        props["bdlocation"] = bdLocationValue
        return props
    }

    /**
     * Removes this id's registration and releases the coordinator when it was built. The
     * registration is removed even if it was never made.
     */
    override fun release() {
        super.release()
        QuaroraPhotoService.release(id)
        // 释放 AI 检测协调器
        if (::aiDetectCoordinator.isInitialized) {
            aiDetectCoordinator.release()
        }
    }

    // ==================== 外部数据填充 ====================

    fun appendPhotosWithScene(photoSceneList: List<PhotoSceneInfo>?) {
        addScenePhotos(photoSceneList)
    }

    /**
     * With clearFirst, photos are cleared even when the list is null or empty. Without it, an
     * empty list returns before anything changes. Setting notify to false skips the change
     * callbacks and the events at the end.
     */
    fun addScenePhotos(
        photoSceneList: List<PhotoSceneInfo>?,
        clearFirst: Boolean = false,
        notify: Boolean = true,
    ) {
        if (clearFirst) {
            photos.clear()
        } else if (photoSceneList.isNullOrEmpty()) {
            return
        }
        if (notify) {
            valueWillChange()
        }

        if (!photoSceneList.isNullOrEmpty()) {
            val title = getModel().title
            photoSceneList.forEach {
                val viewModelData = PhotoViewModelData(it.imageUri)
                viewModelData.setValueTitle(title)
                viewModelData.isFromScene = true

                // 场景上传的照片开启检测时直接采用场景检测结果，并标记检测成功
                if (it.enableBlurCheck) {
                    // Scene results map true to "2" and false or null to "1", the same "2" means
                    // flagged convention that validation uses.
                    viewModelData.isBlur = if (it.isBlur == true) "2" else "1"
                    viewModelData.isFromSceneBlur = true
                }
                if (it.enableFakeCheck) {
                    viewModelData.isFake = if (it.isFake == true) "2" else "1"
                    viewModelData.isFromSceneFake = true

                }
                // Photos checked by their scene are marked "success" so they are not treated as
                // pending detections.
                if (it.enableBlurCheck || it.enableFakeCheck) {
                    viewModelData.aiStatus = "success"
                }

                //判断场景码
                val sceneCode = it.sceneCode
                if (!sceneCode.isNullOrEmpty()) {
                    try {
                        // The scene is stored as a one-element array with valuesource, code and
                        // name.
                        val jsonArray = JsonArray()
                        val jsonObject = JsonObject()
                        jsonObject.addProperty("valuesource", it.sceneSource)
                        jsonObject.addProperty("code", it.sceneCode)
                        jsonObject.addProperty("name", it.sceneName)
                        jsonArray.add(jsonObject)
                        viewModelData.scenes = jsonArray
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                photos.add(viewModelData)
            }
        }

        (behavior as? FormPhotoView)?.setIgnoreMaxForDisplay(true)

        // Logs the full photo list as JSON after the append.
        LogcatUtil.e("appendPhotosWithScene -> \r\n${Gson().toJson(photos)}")

        refreshView()

        // Notifying sends the change callbacks, the detection-complete event and association all
        // at once, without waiting on the coordinator.
        if (notify) {
            valueDidChange()
            onPhotoDataChanged()
            dispatchPhotoDetectionComplete()
            onPhotoAssociationTriggered()
        }
    }

    // ==================== 连拍/实时上传判定 ====================

    /**
     * 实时上传开启时，判断拍照后是否不立即触发 ontaken：
     *   - maxNumber=1 时总是抑制；
     *   - 否则仅在非连拍的拍照路径（fromCamera=true）抑制。
     */
    private fun shouldSuppressCameraOnTaken(fromCamera: Boolean): Boolean {
        // Instant upload decides whether ontaken waits for the upload. Model maxNumber "1" always
        // waits. Otherwise only camera captures that are neither globally consecutive nor from a
        // continuous control wait.
        val upLoadInstantlyEnabled = "1" == getModel().upLoadInstantly
        if (!upLoadInstantlyEnabled) return false
        if ("1" == getModel().maxNumber) return true
        return fromCamera && !WaterMarkStoreUtil.consecutive && !isContinuePhoto(model.code)
    }

    // ==================== 标签持久化 ====================

    override fun updateTag(index: Int, tagList: List<String>) {
        // An out-of-range index changes no photo, but the view is still asked to repaint that
        // index.
        if (photos.isEmpty()) return
        photos.getOrNull(index)?.tags = tagList
        (behavior as? FormPhotoView)?.updateTagAtIndex(index, photos)
    }

    // ==================== 照片引擎策略扩展 ====================

    override fun onCaptureRequest(existingUris: ArrayList<ImageUri>, maxCount: Int, anchor: View?) {

        // When both sources are allowed and an anchor view exists, a popup offers camera (item 0)
        // or album (item 1). Otherwise fromCamera is false only when the source is Album.
        if (photoEngine.isSourceAll&& anchor!=null) {
           val pickCamera = {
                photoEngine.captureFromCamera(existingUris, maxCount, makeCallback(true))
            }
            val pickAlbum={
                photoEngine.captureFromAlbum(existingUris, maxCount, makeCallback(false))
            }
            val popupMenu = PopupMenu(protectedContextStrict(), anchor).apply {
                menu.add(0, 0, 0, translate("拍照"))
                menu.add(1, 1, 1, translate("从相册中获取"))
                setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        0 -> pickCamera()
                        1 -> pickAlbum()
                    }
                    true
                }
            }
            popupMenu.show()
        } else {
            val fromCamera = photoEngine.source != PhotoSource.Album
            photoEngine.capture(existingUris, maxCount, makeCallback(fromCamera))
        }
    }

    /**
     * Each callback carries the capture origin into handleCaptureResult and passes location
     * updates on to handleLocValue.
     */
    private fun makeCallback(fromCamera: Boolean) = object : PhotoEngine.PhotoResultCallback {
            override fun onPhotosReady(imageUris: List<ImageUri>?) {
            handleCaptureResult(imageUris, fromCamera)
        }

        override fun onLocValue(locValue: LocationValue?, result: Map<String, Any>?) {
            handleLocValue(locValue, result)
        }
    }

    /**
     * 连拍模式下确保已向 QuaroraPhotoService 注册结果回调与连拍处理器。
     */
    internal fun ensureConsecutiveRegistered() {
        // AI detection starts even when registration is skipped. The early returns avoid
        // registering twice under the same id and skip controls that are not continuous.
        ensureAiDetectStarted()
        if (QuaroraPhotoService.listenerList.containsKey(id)) return
        if (!isContinuePhoto(model.code)) return
        initEngines()
        photoEngine.setConsecutiveViewCode(id, makeCallback(true))
        photoEngine.setConsecutiveHandler(consecutiveHandler)
    }

    /**
     * 属联触发：不需要等待检测时立即属联；
     * 需要等待时，仅当本次未触发完成通知、检测已全部完成且 [businessDataChangedAfterNotified] 为 true 时属联。
     */
    private fun associateAfterMutation(businessDataChangedAfterNotified: Boolean = false) {
        // checkAndNotifyAllComplete reports whether it sent the all-complete notice, and
        // onAllDetectComplete then handles association. When association is not blocked it fires
        // at once. When it is blocked, it fires here only if no notice was sent, detection is
        // complete and the caller reports a deletion.
        val notified = aiDetectCoordinator.checkAndNotifyAllComplete()
        if (!aiDetectCoordinator.getShouldBlockAssociation()) {
            onPhotoAssociationTriggered()
        } else if (!notified && aiDetectCoordinator.isAllDetectComplete() && businessDataChangedAfterNotified) {
            onPhotoAssociationTriggered()
        }
    }

    /**
     * 处理拍照/连拍/相册返回的图片列表。
     */
    fun handleCaptureResult(imageUris: List<ImageUri?>?, fromCamera: Boolean = true) {
        // Non-empty results go through one of three paths: continuous camera capture, single
        // camera capture or album pick. An empty result clears the list, but only for continuous
        // controls.
        if (!imageUris.isNullOrEmpty()) {
            valueWillChange()

            // Continuous mode is on when either the control code is a continuous one or the global
            // consecutive flag is set.
            val isContinueMode = isContinuePhoto(model.code) || WaterMarkStoreUtil.consecutive
            // 实时上传开启时，符合条件的拍照后不立即触发 ontaken，改为上传完成后由 upLoadInstantlyListener 回调
            val suppressOnTakenForInstantUpload = shouldSuppressCameraOnTaken(fromCamera)
            val isTaken = !suppressOnTakenForInstantUpload

            // The consecutive camera returns the full set, so the list is replaced rather than
            // appended. New photos are marked "detecting" only when detection is enabled.
            if (isContinueMode && fromCamera) {
                // 连拍模式：以返回的全部图片替换当前列表
                val displayList = imageUris.mapNotNull { uri ->
                    uri?.let { PhotoViewModelData(it) }
                }.toMutableList()
                applyValueTitlesAndSwap(displayList, aiDetectCoordinator.isEnabled)
                refreshView()

                valueDidChange(isTaken)
                if (!suppressOnTakenForInstantUpload) {
                    onPhotoDataChanged()
                }
                // Association is skipped while the global consecutive flag is set.
                if (!WaterMarkStoreUtil.consecutive) {
                    associateAfterMutation()
                }

                // When ontaken is held back, only the first non-null image is uploaded, and
                // ontaken fires once that upload's listener calls back.
                if (suppressOnTakenForInstantUpload) {
                    // 实时上传后触发onTaken
                    imageUris.firstOrNull { it != null }?.let { onUploadRequest(it) }
                    return
                }

                execEvent2(getEvent("ontaken"))
            } else if (fromCamera) {
                // 非连拍 & 拍照：单张处理
                val uri = imageUris.firstOrNull() ?: return
                // A single camera image is processed first and then added to the end of the
                // existing photos. This call does not pass fromCamera, so the photo is not marked
                // "detecting" here.
                photoEngine.processPhoto(uri, false, false, object : HandlePhotoService.HandlePhotoInterface {
                    override fun onSuccess(imageUri: ImageUri?) {
                        if (imageUri != null) {
                            val displayList = (photos + PhotoViewModelData(imageUri)).toMutableList()
                            applyValueTitlesAndSwap(displayList)
                            refreshView()
                            valueDidChange(isTaken)
                            onPhotoDataChanged()
                            associateAfterMutation()

                            if (isTaken) {
                                execEvent2(getEvent("ontaken"))
                            } else {
                                // 实时上传后触发onTaken
                                onUploadRequest(imageUri)
                            }
                        }
                    }

                    override fun onFailed(exception: Exception?) {
                        TipDialog.showToast("图片处理失败，请重新拍照！", context)
                    }
                })
            } else {
                // 非连拍 & 相册：逐张处理，全部处理完成后统一更新
                val processedUris = ArrayList<ImageUri>()
                // Completion is counted across asynchronous results. Null entries and failures
                // count as done without adding a photo. Example: with three uris where one fails,
                // two photos are appended after the third callback. If every entry is null,
                // finishIfDone is never called.
                val totalCount = imageUris.size
                var completedCount = 0
                imageUris.forEach { uri ->
                    if (uri == null) {
                        completedCount++
                    } else {
                        photoEngine.processPhoto(uri, false, true, object : HandlePhotoService.HandlePhotoInterface {
                            override fun onSuccess(imageUri: ImageUri?) {
                                completedCount++
                                if (imageUri != null) {
                                    processedUris.add(imageUri)
                                }
                                finishIfDone()
                            }

                            override fun onFailed(exception: Exception?) {
                                completedCount++
                                finishIfDone()
                            }

                            private fun finishIfDone() {
                                // The list is only updated once every started item has reported
                                // back.
                                if (completedCount != totalCount) return
                                val displayList = (photos + processedUris.map { PhotoViewModelData(it) }).toMutableList()
                                applyValueTitlesAndSwap(displayList)
                                refreshView()
                                valueDidChange(isTaken)
                                onPhotoDataChanged()
                                associateAfterMutation()
                                if (isTaken) {
                                    execEvent2(getEvent("ontaken"))
                                } else {
                                    processedUris.firstOrNull()?.let { onUploadRequest(it) }
                                }
                            }
                        })
                    }
                }
            }
        } else {
            // A continuous control that returns nothing clears all photos and triggers association
            // right away.
            if (isContinuePhoto(model.code)) {
                valueWillChange()
                applyValueTitlesAndSwap(mutableListOf())
                refreshView()
                valueDidChange()
                onPhotoAssociationTriggered()
            }
        }


    }


    /**
     * 实时上传：上传拍摄的照片，失败时弹窗提示重试或放弃。
     */
    override fun onUploadRequest(imageUri: ImageUri) {
        // Nothing is uploaded without an activity, because the failure dialog needs one. The view
        // shows its uploading state until success, discard or giving up.
        val activity = getActivity() ?: return
        val formView = behavior as? FormPhotoView
        formView?.setUploading(true)
        photoUploader.upload(imageUri, upLoadInstantlyListener, object : PhotoUploader.UploadCallback {
            override fun onSuccess() {
                (behavior as? FormPhotoView)?.setUploading(false)
                valueDidChange(true)
                refreshView()
            }
            override fun onRetry(retry: Runnable) {
                // retry != null → 重试；retry == null → 放弃
                if (retry != null) {
                    // A retry shows the uploader's failure dialog again, reusing this same
                    // callback object.
                    photoUploader.showUploadFailureDialog(activity, imageUri, upLoadInstantlyListener, this)
                } else {
                    (behavior as? FormPhotoView)?.setUploading(false)
                }
            }
            override fun onDiscard() {
                // Discarding removes every photo whose source equals the uri's fileName.
                photos.removeAll { it.source == imageUri.fileName }
                (behavior as? FormPhotoView)?.setUploading(false)
                valueDidChange(true)
                refreshView()
            }
        })
    }

    /**
     * 连拍数据中本控件对应的条目是否缺少 value（无数据或解析失败时视为缺少）
     */
    private fun hasEmptyPhotoValue(consecutiveDataJson: String?): Boolean {
        // Example: [{"identifier":"<id>","value":""}] gives true. An entry with a non-empty value
        // gives false. Empty text, unparsable JSON or no entry for this id gives true.
        if (!consecutiveDataJson.isNullOrEmpty()) {
            try {
                val jsonArray = JSONArray(consecutiveDataJson)
                for (i in 0 until jsonArray.length()) {
                    val item: JSONObject = jsonArray.optJSONObject(i) ?: continue
                    if (item.optString("identifier") != id) continue
                    return !(item.has("value") && item.optString("value").isNotEmpty())
                }
            } catch (e: Exception) {
            }
        }
        return true
    }

    override fun onPreviewRequest(position: Int, imageUris: ArrayList<ImageUri>, readonly: Boolean) {
        // Editable continuous controls open the consecutive camera in preview mode. The request is
        // dropped when this control's entry in the consecutive data has no value.
        if(isContinuePhoto(model.code) && !isReadonly()){
            val consecutiveValue = getConsecutiveData()
            // 存在空 value 时放弃跳转
            if (hasEmptyPhotoValue(consecutiveValue)) {
                LogcatUtil.e("onPreviewRequest -> consecutiveValue 存在空 value，放弃跳转：$consecutiveValue")
                return
            }
            LogcatUtil.e("onPreviewRequest -> $consecutiveValue")
            // 连拍预览
            val intent = Intent(protectedContextStrict(), GroupCameraActivity::class.java)
            // The camera screen receives the image directory, max count (0 when unset), current
            // images, watermark options, mode 3, this control's id, camera facing, consecutive
            // data and settings, and the start position.
            intent.putExtra("filedir", PathConstant.IMAGEPATH)
            intent.putExtra("maxPhotoCount", SafeParser.safeToInt(maxNumber, 0))
            intent.putExtra("imageUriList", imageUris as Serializable)
            intent.putExtra("watermark", WaterMarkStoreUtil.buildCameraWaterMarkOption() as Parcelable)
            intent.putExtra("mode", 3)
            intent.putExtra("preview", true)
            intent.putExtra("viewCode", id)
            intent.putExtra("cameraFacing", getModel().camerafacing)
            intent.putExtra("consecutiveValue", consecutiveValue)
            intent.putExtra("consecutiveSetting", getContinuePhotoSetting())
            intent.putExtra("previewPosition", position)
            protectedContextStrict().startActivity(intent)
        } else {
            val formView = behavior as? FormPhotoView
            // The plain previewer needs the grid content to be present. Deletes are applied by
            // index, and only within range.
            if (formView == null || formView.getGridContent() == null) return
            QuaroraPhotoService.show(protectedContextStrict(), imageUris, readonly, position, object : OnPhotoEditListener {
                override fun onDelete(imageUri: ImageUri?, index: Int) {
                    if (photos.isNotEmpty() && index < photos.size) {
                        valueWillChange()
                        photos.removeAt(index)
                        refreshView()
                        valueDidChange()
                        onPhotoDataChanged()
                        onPhotoAssociationTriggered()
                    }
                }
            })
        }
    }

    // ==================== ConsecutiveHandler 回调 ====================

    private val consecutiveHandler = object : ConsecutiveHandler() {
        // The consecutive camera asks this handler for the control's settings and current
        // consecutive data.
        override fun getContinueSetting(): String = getContinuePhotoSetting()
        override fun getData(): String = getConsecutiveData()
    }

    // ==================== WaterMarkHandler 回调 ====================

    private val waterMarkHandler = object : WaterMarkHandler() {
        // A "le:" expression is read as a date and shown as "yyyy-MM-dd HH:mm", and an empty date
        // falls back to the global template. "fly:" uses the resolved text. An empty mark uses the
        // global template, and any other mark is used as written. Any exception gives the
        // translated parse-failure text.
        override fun makeWaterMark(): String {
            val mark = watermark ?: ""
            var template = ""
            try {
                val resolvedText = parseLogicExpression(mark)
                WaterMarkLog.addLog("获取表单水印信息mark：" + resolvedText)
                when {
                    mark.startsWith("le:") -> {
                        DateValue(resolvedText).apply {
                            template = if (get().isNullOrEmpty()) {
                                generateWaterTemplate()
                            } else {
                                setFormat("yyyy-MM-dd HH:mm")
                                getText() ?: ""
                            }
                        }
                    }
                    mark.startsWith("fly:") -> template = resolvedText
                    mark.isEmpty() -> template = generateWaterTemplate()
                    else -> template = mark
                }
            } catch (e: Exception) {
                e.printStackTrace()
                template = translate("解析失败")
            }
            return template
        }
    }

    /** 控件唯一标识：用于连拍、上传与 AI 检测 */
    override var id: String = UUID.randomUUID().toString()

    // ==================== 实时上传监听 ====================

    /**
     * 实时上传监听：上传完成后触发 ontaken，点击控件时触发 onclicked。
     */
    private val upLoadInstantlyListener: UpLoadInstantlyListener = object : UpLoadInstantlyListener {
        // Sent after an instant upload finishes, this fires the ontaken event that
        // handleCaptureResult held back.
        override fun callBack() {
            // 拍照完成事件：上传完成后的回调
            execEvent2(getEvent("ontaken"))
        }

        override fun onClickEvent() {
            // 点击拍照控件事件
            execEvent2(getEvent("onclicked"))
        }
    }

    /**
     * Describes one photo supplied together with its scene. When a check is enabled, the isBlur
     * and isFake values are taken as that check's result instead of running AI detection.
     */
    class PhotoSceneInfo(
        val imageUri: ImageUri?,
        val sceneCode: String?,
        val sceneName: String?,
        val sceneSource: String?,
        val isFake: Boolean?,
        val enableFakeCheck: Boolean = false,
        val fakeError: String?,
        val isBlur: Boolean?,
        val enableBlurCheck: Boolean = false,
        val blurError: String?,
    )

}
