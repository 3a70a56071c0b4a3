/*
 * Shows one photo as a form field and drives how it is captured and viewed. A tap on an empty,
 * editable field starts either an AI detection flow through XwAiSdk or a plain camera shot; a tap
 * on a filled field shows its stored detection result or opens the photo viewer. SDK callbacks
 * deliver detection results to refreshThumbView, which copies the image into
 * PathConstant.IMAGEPATH, builds an AIImageUri and hands it to AIHandlePhotoService; the processed
 * photo becomes value, and refreshView reloads the image and notifies the observable, the callback
 * and the value listener. The setters must run before any tap, because detectType, fakeDetect,
 * aicompress and parentTitle decide the path. finaleType carries the chosen detection type from
 * startAIDetect into showMenu and OnAlbum, which run later.
 */
package com.ixrenix.quarora.aiphoto.view

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.ixrenix.apaas.aiphotolib.R
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.OnValueChangeListener
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.core.ImageLoader
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.util.WaterMarkHandler
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlert
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import com.ixrenix.apaas.widget.view.photo.OnPhotoListener
import com.ixrenix.apaas.widget.view.photo.PhotoQuality
import com.ixrenix.apaas.widget.view.photo.PhotoSource
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkPosition
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkStyle
import com.ixrenix.enginesdk.http.bean.Location
import com.ixrenix.quarora.ai.AISwitch
import com.ixrenix.quarora.aiphoto.AIPhotoViewCallBack
import com.ixrenix.quarora.bean.AIImageUri
import com.ixrenix.quarora.bean.AIPhotoValue
import com.ixrenix.quarora.bean.AIPhotoViewModelData
import com.ixrenix.quarora.interfaces.AIPhotoUploadListener
import com.ixrenix.quarora.interfaces.OnAIAlbumListener
import com.ixrenix.quarora.interfaces.OnAICameraListener
import com.ixrenix.quarora.interfaces.OnAILongClickPhotoListener
import com.ixrenix.quarora.interfaces.OnAIPhotoEditListener
import com.ixrenix.quarora.utils.AIQuaroraPhotoService
import com.ixrenix.quarora.widget.AIHandlePhotoService
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import net.dalrezo.aidetect.XwAiSdk
import net.dalrezo.aidetect.bean.AIDetectResult
import net.dalrezo.aidetect.bean.AIException
import net.dalrezo.aidetect.interfaces.AIDetectCallback
import net.dalrezo.aidetect.interfaces.AIDetectCallback2
import net.dalrezo.aidetect.interfaces.AIFakeDetectCallback
import net.dalrezo.aidetect.interfaces.AIFakeDetectCallback2
import net.dalrezo.aidetect.interfaces.HttpRequestCallback
import net.dalrezo.aidetect.interfaces.PhotosLocationCallback
import net.dalrezo.aidetect.utils.FileUtil
import net.dalrezo.aidetect.utils.ThreadPool
import org.json.JSONException
import org.json.JSONObject

/**
 * A form view holding at most one AIPhotoValue. Through FormViewBehavior the form reads it with
 * getData, pushes a value in with refresh and switches readonly.
 */
class AIPhotoImageView : AppCompatImageView, FormViewBehavior<AIPhotoValue> {

    /**
     * Receives the list form of value (zero or one AIPhotoViewModelData) on every change that
     * refreshView reports.
     */
    private var callBack: AIPhotoViewCallBack? = null

    /**
     * Gets FormViewData of that list on each reported change, or FormViewData("") when the field
     * is empty.
     */
    private var viewObservable: ViewObservable? = null

    /**
     * Chooses the capture route in startAIDetect and in the tap handler. Camera shoots directly,
     * Album opens the picker, and any other source shows showMenu.
     */
    private var source: PhotoSource = PhotoSource.Camera //照片来源，默认拍照
    private var quality: PhotoQuality = PhotoQuality.Compress_No //照片质量
    /**
     * When true, a tap on an empty field does nothing, because it enters the viewing branch with
     * value null. A long-click is consumed without acting.
     */
    private var readonly = false
    /**
     * The current photo. Null means an empty field, and a tap on an empty field starts capture
     * instead of viewing.
     */
    private var value: AIPhotoValue? = null
    /**
     * filePath and filename hold the last target location. A camera tap, refreshThumbView and the
     * shop-head flow each overwrite them.
     */
    private var filePath: String? = null
    private var filename: String? = null
    /**
     * Optional. When it is null, every SDK call gets "" in place of makeWaterMark() output.
     */
    private var waterMarkHandler: WaterMarkHandler? = null
    /**
     * The three watermark settings are written onto value.waterMark in refresh and passed to every
     * handlePhoto call.
     */
    private var waterMarkPosition = PhotoWaterMarkPosition.BOTTOM.value
    private var waterMarkStyle = PhotoWaterMarkStyle.CLEAR.value
    private var waterMarkComposite = "blended"

    private var tenantCode: String? = null
    private var token: String? = null

    /**
     * Receives value as a JSON array string, or "" when the field is cleared.
     */
    private var onValueChangeListener: OnValueChangeListener? = null

    private lateinit var mContext: Context

    /**
     * Told after a photo has been processed (onCamera or onAlbum) or deleted from the plain
     * viewer.
     */
    private var listener: OnPhotoListener?=null
    /**
     * Passed to reFreshFlag. A tap that views a detection result sets it false, and a long-click
     * on a field with a detect type sets it true.
     */
    private var isDel = true

    /**
     * Gets onDelete(value, true) on a long-click when the title maps to a detect type, and
     * reFreshFlag after a detection result has been viewed.
     */
    private var onLongClickPhotoListener: OnAILongClickPhotoListener? = null

    // 识别结果的打开方式
    private var htmlOpenType: String? = null

    // aiType
    private var detectType: String? = null

    // 是否做翻拍检测
    private var fakeDetect: String? = null

    // 控件标题
    private var parentTitle: String? = null

    // 显示的规则
    private var rule: String? = null

    // 最终使用的检测类型
    var finaleType: String? = null

    // 离线检测
    private var offlineDetect: String? = null

    // 价格检测
    private var priceDetect: String? = null

    // 自动压缩
    private var aicompress: String? = null

    /**
     * Used only when htmlOpenType is "1": it receives the value whose detectResult is to be shown.
     */
    private var aiPhotoUploadListener: AIPhotoUploadListener? = null

    private var crop = false


    /**
     * Both constructors call init, which stores the context and installs the tap handlers.
     */
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        init(context)
    }

    fun setAiPhotoUploadListener(aiPhotoUploadListener: AIPhotoUploadListener?) {
        this.aiPhotoUploadListener = aiPhotoUploadListener
    }

    /**
     * Must hold an integer string before a fake check or a camera SKU detection starts, since both
     * call aicompress!!.toInt().
     */
    fun setAicompress(aicompress: String?) {
        this.aicompress = aicompress
    }

    fun setOnPhotoListener(listener: OnPhotoListener?) {
        this.listener = listener
    }

    fun setCrop(crop: Boolean) {
        this.crop = crop
    }

    fun setQuality(quality: PhotoQuality) {
        this.quality = quality
    }

    fun setWaterMarkStyle(waterMarkStyle: String) {
        this.waterMarkStyle = waterMarkStyle
    }

    fun setWatermarkComposite(waterMarkComposite: String) {
        this.waterMarkComposite = waterMarkComposite
    }

    fun setWatermarkPosition(waterMarkPosition: String) {
        this.waterMarkPosition = waterMarkPosition
    }

    fun setWaterMarkHandler(waterMarkHandler: WaterMarkHandler?) {
        this.waterMarkHandler = waterMarkHandler
    }

    fun setSource(source: PhotoSource) {
        this.source = source
    }

    fun setOnValueChangeListener(onValueChangeListener: OnValueChangeListener?) {
        this.onValueChangeListener = onValueChangeListener
    }

    fun setViewObservable(viewObservable: ViewObservable?) {
        this.viewObservable = viewObservable
    }

    fun setCallBack(callBack: AIPhotoViewCallBack?) {
        this.callBack = callBack
    }

    /**
     * Must be non-null before any tap or long-click, because both pass parentTitle!! to
     * AISwitch.aiDetectType.
     */
    fun setParentTitle(parentTitle: String?) {
        this.parentTitle = parentTitle
    }

    /**
     * JSON text that modifyAIDetectResult merges into results as displayRules. Null or empty turns
     * the merge off.
     */
    fun setRule(rule: String?) {
        this.rule = rule
    }

    /**
     * Passed unchanged as the first argument of every skuDetect call.
     */
    fun setPriceDetect(priceDetect: String?) {
        this.priceDetect = priceDetect
    }

    /**
     * Holds codes "1" to "4", which numberTypeToAIType maps to names. Null, empty or "0" means no
     * detection is configured here.
     */
    fun setDetectType(detectType: String?) {
        this.detectType = detectType
    }

    /**
     * Only "1" turns on the fake check, which then runs before SKU detection.
     */
    fun setFakeDetect(fakeDetect: String?) {
        this.fakeDetect = fakeDetect
    }

    /**
     * "1" hands results to aiPhotoUploadListener, "2" lets the SDK show them, and any other value
     * shows nothing.
     */
    fun setHtmlOpenType(htmlOpenType: String?) {
        this.htmlOpenType = htmlOpenType
    }

    fun setOfflineDetect(offlineDetect: String?) {
        this.offlineDetect = offlineDetect
    }

    fun setOnLongClickPhotoListener(onLongClickPhotoListener: OnAILongClickPhotoListener?) {
        this.onLongClickPhotoListener = onLongClickPhotoListener
    }

    /**
     * Runs once per constructor. It keeps the context, which later calls cast to Activity, and
     * installs the tap and long-click behaviour.
     */
    private fun init(context: Context) {
        mContext = context

        setOnClickListener {

            // A filled field or a readonly one takes the viewing branch. Only an empty, editable
            // field starts capture.
            if (value != null || readonly) {

                if (value != null) {
                    // The detectType code wins. When it maps to nothing, the type comes from
                    // AISwitch by title. Example: detectType "2" gives "freezer", while a null
                    // detectType falls back to whatever AISwitch returns for parentTitle.
                    var aiType = numberTypeToAIType(detectType)
                    if (aiType.isEmpty()) {
                        aiType = AISwitch.aiDetectType(parentTitle!!) ?: ""
                    }
                    // A shop-head type is cleared to "" so the photo opens in the plain viewer
                    // instead of the result view.
                    if (aiType == "shophead") {
                        aiType = ""
                    }
                    if (aiType.isNotEmpty()) { // 查看AI识别结果
                        // Viewing a result marks the photo as not deletable; reFreshFlag below
                        // passes the flag on.
                        isDel = false
                        // With no cached result, the result is fetched once by file name and
                        // stored in value.detectResult, so later taps take the else branch without
                        // a request.
                        if (TextUtils.isEmpty(value?.detectResult)) {
                            val dialog = ProgressDialog(this.mContext as Activity, "请求中，请稍候")
                            // Resolves the full URL from createtime and fileName. The SDK lookup
                            // runs inside this callback.
                            OSSStorageService.getFileFullUrl("", value!!.createtime, this.value!!.fileName) { imageURL ->
                                // 去掉扩展名的文件名
                                val name = value!!.fileName.substring(0, value!!.fileName.lastIndexOf("."))

                                // The lookup name drops the extension, so "photo.jpg" becomes
                                // "photo". fileName needs a dot, because lastIndexOf returning -1
                                // makes substring(0, -1) throw.
                                XwAiSdk.getInstance()
                                    .findSKUResult(aiType, imageURL, name, object : HttpRequestCallback<String> {
                                        override fun onResponse(response: String?) {

                                            // The dialog closes first on both the empty and the
                                            // non-empty response paths.
                                            dialog.closeProgress()

                                            // The rule-merged text is kept only as a fallback for
                                            // when the raw response does not parse as a JSON
                                            // object.
                                            if (!response.isNullOrEmpty()) {
                                                val modifyAIDetectResult = modifyAIDetectResult(response)
                                                value?.controlType = parentTitle
                                                var aiDetectResultJSON: JSONObject? = null
                                                try {
                                                    // The stored result is built from the raw response,
                                                    // not the rule-merged text. It also gains isFake and
                                                    // the watermark description under the key watertmep.
                                                    aiDetectResultJSON = JSONObject(response)
                                                    aiDetectResultJSON.put("isFake", value?.isFake)
                                                    aiDetectResultJSON.put("watertmep", AIHandlePhotoService.getWaterMarkDes(value, waterMarkHandler))
                                                } catch (e: JSONException) {
                                                    e.printStackTrace()
                                                }

                                                // If parsing threw, aiDetectResultJSON is still null
                                                // and the rule-merged text is stored instead.
                                                if (aiDetectResultJSON != null) {
                                                    value?.detectResult = aiDetectResultJSON.toString()
                                                } else {
                                                    value?.detectResult = modifyAIDetectResult
                                                }

                                                // "1" opens the upload listener's detail page and
                                                // "2" lets the SDK review the result with the
                                                // watermark text. Any other value only caches the
                                                // result.
                                                if (htmlOpenType == "1") {
                                                    aiPhotoUploadListener?.jumpPhotoDetail(value)
                                                } else if (htmlOpenType == "2") {
                                                    XwAiSdk.getInstance()
                                                        .reviewDetectResult(mContext as Activity, if (waterMarkHandler != null) waterMarkHandler?.makeWaterMark() else "", value?.detectResult)
                                                }

                                            } else {
                                                TipDialog.showInfo(this@AIPhotoImageView.context as Activity, "AI识别结果为空")
                                            }

                                        }

                                        // The error tip appears only when an exception object is
                                        // given; a null failure just closes the dialog.
                                        override fun onFailure(e: AIException?) {
                                            dialog.closeProgress()
                                            if (e != null) {
                                                TipDialog.showError(this@AIPhotoImageView.context as Activity, "无法请求到AI识别结果")
                                            }
                                        }
                                    })
                            }

                        } else {
                            // With a cached result, the rule merge runs again on every tap and
                            // replaces the stored text. Gson's JsonObject.add replaces an existing
                            // displayRules key, so copies do not pile up.
                            value?.controlType = parentTitle
                            val modifyAIDetectResult = modifyAIDetectResult(value!!.detectResult)
                            value?.detectResult = modifyAIDetectResult
                            if (htmlOpenType == "1") {
                                aiPhotoUploadListener?.jumpPhotoDetail(value)
                            } else if (htmlOpenType == "2") {
                                XwAiSdk.getInstance()
                                    .reviewDetectResult(mContext as Activity, if (waterMarkHandler != null) waterMarkHandler?.makeWaterMark() else "", value?.detectResult)
                            }

                        }

                        // 通知长按监听刷新删除标记
                        onLongClickPhotoListener?.reFreshFlag(isDel)
                    } else { // 普通图片查看
                        // The plain viewer gets value cast to ImageUri. Deleting there clears
                        // value and calls refreshView(true), so every listener hears that the
                        // field is now empty.
                        AIQuaroraPhotoService.show(mContext, value as ImageUri, readonly, true, object : OnAIPhotoEditListener {
                            override fun onDelete(imageUri: AIImageUri, position: Int) {
                                value = null
                                refreshView(true)
                                listener?.onDelete(imageUri, position)
                            }

                        })
                    }
                }
            } else {
                // The configured detectType goes first. If it starts nothing, the title-based
                // AISwitch type decides. With neither, the Camera source takes a plain photo and
                // other sources do nothing.
                if (!startAIDetect()) {

                    val detectType = AISwitch.aiDetectType(parentTitle!!) ?: ""
                    if (detectType.isNotEmpty()) { // 自动ai识别
                        // Calls the String overload. That overload skips the fake check and routes
                        // by source, so a shop-head type from AISwitch does not reach
                        // startShopHeadDetect here.
                        startAIDetect(detectType)
                    } else {
                        if (source == PhotoSource.Camera) {
                            // Each shot gets a fresh UUID file name. OnCamera receives the same
                            // name and path.
                            filename = UUID.randomUUID().toString() + ".jpg"
                            filePath = PathConstant.IMAGEPATH
                            AIQuaroraPhotoService.camera(mContext, filename, filePath, OnCamera(filename, filePath))
                        }
                    }
                }
            }
        }



        // The long-click is always consumed. Only an editable field whose title maps to a detect
        // type asks the listener to delete, and value may be null at that point.
        setOnLongClickListener {

            // This runs before the readonly check, so parentTitle must be set even on readonly
            // fields.
            val detectType = AISwitch.aiDetectType(parentTitle!!) ?: ""

            if (readonly) {
                true
            } else {
                if (detectType.isNotEmpty()) {
                    isDel = true
                    onLongClickPhotoListener?.onDelete(value, true)
                }
                true
            }
        }
    }

    /**
     * Sets value from outside and treats it as a change, so all three listeners are notified,
     * unlike refresh.
     */
    fun updateView(aiValue: AIPhotoValue?) {
        value = aiValue
        refreshView(true)
    }

    /**
     * Translated labels passed as one array to every album call. Entries keep their positions, and
     * \(var) marks a placeholder inside a label.
     */
    private fun getMLTexts(): Array<String> {
        return arrayOf(
            translate("相册目录"),
            translate("未能获取读取相册权限"),
            translate("最多能选择\\(var)张图片"),
            translate("完成"),
            translate("完成(\\(var))"),
            translate("选择照片"),
            translate("已选择\\(var) / \\(var)"),
            translate("你最多只能同时选择\\(var)张照片")
        )
    }


    /**
     * A two-item menu: item 0 shoots with the camera and item 1 opens the album. Both choices rely
     * on finaleType, which startAIDetect sets before this menu is shown.
     */
    fun showMenu() {
        val popup = PopupMenu(mContext, this)
        popup.menu.add(0, 0, 0, translate("拍照"))
        popup.menu.add(1, 1, 1, translate("从相册中获取"))

        popup.setOnMenuItemClickListener { item ->
            when(item.itemId) {
                0 -> {
                    // With the fake check on, the camera choice starts it only when finaleType is
                    // non-null; otherwise nothing happens.
                    if (fakeDetect == "1") {
                        finaleType?.let { it ->
                            startFakeDetect(it)
                        }
                    } else {
                        // Without the fake check, a known finaleType runs a camera SKU detection
                        // under a new identity id. With no type, it takes a plain photo.
                        if (!TextUtils.isEmpty(finaleType)) {
                            finaleType?.let { it ->
                                val identityId = UUID.randomUUID().toString()
                                realAIDetect(it, identityId)
                            }
                        } else {
                            val cameraFilename = UUID.randomUUID().toString() + ".jpg"
                            val cameraFilePath = PathConstant.IMAGEPATH
                            AIQuaroraPhotoService.camera(mContext, cameraFilename, cameraFilePath, OnCamera(cameraFilename, cameraFilePath))
                        }
                    }
                }
                1 -> {
                    // OnAlbum later reads fakeDetect and finaleType to choose between detection
                    // and plain handling.
                    AIQuaroraPhotoService.album(mContext, getMLTexts(), false, 1, OnAlbum())
                }
            }

            // Returning false reports the item click to PopupMenu as not consumed.
            false
        }
        popup.show()
    }

    /**
     * Wraps the current value, which is null when the field is empty.
     */
    override fun getData(): FormViewData<AIPhotoValue?> = FormViewData(value)

    /**
     * The form pushes a value in. This view's watermark settings override those carried on the
     * value, then the image reloads without notifying anyone, so a form refresh does not echo back
     * as a change.
     */
    override fun refresh(formViewData: FormViewData<AIPhotoValue?>) {
        value = formViewData.value
        if (value != null) {
            value?.waterMark?.waterMarkPosition = waterMarkPosition
            value?.waterMark?.waterMarkStyle = waterMarkStyle
            value?.waterMark?.waterMarkComposite = waterMarkComposite
        }
        refreshView(false)
    }


    /**
     * Loads the image, or clears it with resource 0. Only when isValueChange is true does it
     * notify: observable and callBack get a list of zero or one AIPhotoViewModelData, and the
     * value listener gets that list as JSON, or "", plus an empty second argument.
     */
    fun refreshView(isValueChange: Boolean) {

        value?.let {
            loadImage(it, this)
        } ?: setImageResource(0)

        val array = arrayListOf<AIPhotoViewModelData>()
        value?.let { array.add(AIPhotoViewModelData(it)) }

        if (isValueChange) {
            viewObservable?.onViewDataChange(if (array.size > 0) FormViewData(array) else FormViewData(""))
        }
        if (isValueChange) callBack?.onPhotoValueChange(array)
        if (isValueChange) onValueChangeListener?.onValueChange(
            if (value != null) {
                val list = arrayListOf<AIPhotoViewModelData>().apply { add(AIPhotoViewModelData(value!!)) }
                if (list.size > 0) Gson().toJson(list) else ""
            } else {
                ""
            },""
        )
    }

    /**
     * The image request is sized to the view's width and height at call time and fit-centered. The
     * failure drawable shows when loading fails.
     */
    private fun loadImage(photoValue: AIPhotoValue, imageView: ImageView) {
        val options = RequestOptions().override(imageView.width, imageView.height).fitCenter()
        ImageLoader.setImageIntoView(photoValue, imageView, options, mContext.getDrawable(R.drawable.form_image_pictures_failed))
    }

    override fun getView(): View = this

    /**
     * Only stores the flag; the tap and long-click handlers read it at event time.
     */
    override fun setReadonly(readonly: Boolean) {
        this.readonly = readonly
    }

    /**
     * 按detectType启动AI识别，detectType为空或"0"时返回false
     */
    private fun startAIDetect(): Boolean {
        // 1.参数准备
        val detectType = if (detectType.isNullOrEmpty()) {
            ""
        } else {
            this.detectType
        }
        val fakeDetect = if (fakeDetect.isNullOrEmpty()) {
            ""
        } else {
            this.fakeDetect
        }
        // 2.数字转AIType
        return if (detectType != "" && detectType != "0") { // detectType 0是空
            // Example: detectType "4" gives "shophead". With fakeDetect "1", even that type goes
            // through the fake check and SKU flow.
            val aiType = numberTypeToAIType(detectType)
            // With fake detection on, the Camera source starts the check here; the album and the
            // menu open with finaleType set, and their flow runs the check. True is returned
            // either way.
            if (fakeDetect == "1") {
                // finaleType is stored before branching so that showMenu and OnAlbum, which run
                // later, know the type.
                finaleType = aiType
                if (source == PhotoSource.Camera) {
                    startFakeDetect(aiType)
                } else if (source == PhotoSource.Album) {
                    AIQuaroraPhotoService.album(mContext, getMLTexts(), false, 1, OnAlbum())
                } else {
                    showMenu()
                }
            } else {
                // Without the fake check, shop-head goes to its location camera. Other types route
                // by source through startAIDetect(type), which also sets finaleType.
                if (aiType == "shophead") startShopHeadDetect() else startAIDetect(aiType)
            }
            // Any code other than empty or "0" counts as started, even one that maps to "".
            // Example: "7" gives aiType "" and still returns true.
            true
        } else {
            false
        }
    }

    /**
     * 1: 货架识别  2: 冰柜识别  3: 积水识别  4: 店铺头识别
     */
    private fun numberTypeToAIType(detectType: String?): String {

        // A null or unknown code gives "".
        val aiStringType = when (detectType) {
            "1" -> "shelf" // 货架识别
            "2" -> "freezer" // 冰柜识别
            "3" -> "waterheap" // 积水识别
            "4" -> "shophead" // 店铺头
            else -> ""
        }
        return aiStringType
    }

    /**
     * 翻拍检测，通过后再做SKU检测
     */
    private fun startFakeDetect(detectType: String) {
        // The SDK drives the fake check through the callbacks below: it shows a progress view,
        // uploads through startUploadImage, then reports in completionHandler. A pass, or a
        // suspect the user accepts, continues with suspectSkuDetect on the same image.
        val activity = context as Activity
        // This id ties the thumbnail of a failed upload to this attempt.
        val tempIdentityId = UUID.randomUUID().toString()

        XwAiSdk.getInstance().fakePhotoDetect(activity,
            tempIdentityId,
            aicompress!!.toInt(),
            object: AIFakeDetectCallback {
                override fun presentProgressView(activity: Activity): Any {
                    // 显示Loading
                    return ProgressDialog(activity, "检查中，请稍候")
                }

                override fun dismissProgressView(progressView: Any) {
                    (progressView as ProgressDialog).closeProgress()
                }

                // On upload failure, a result is built from the local path and this attempt's id
                // and passed to refreshThumbView, and the dialog is closed here without calling
                // finish. On success, finish.handler returns the URL to the SDK.
                override fun startUploadImage(imagePath: String, progressView: Any, finish: AIFakeDetectCallback.FinishUploadImage) {
                    uploadAIDetectImage(imagePath, object: FinishUploadAIDetectImage {
                        override fun handler(imageURL: String?, e: AIException?) {
                            if (e != null) {
                                val detectResult = AIDetectResult<Any>(null, imagePath, null, tempIdentityId)
                                refreshThumbView(detectResult, isFake = false) // 刷新缩略图
                                (progressView as ProgressDialog).closeProgress() // 关掉loading
                            } else {
                                finish.handler(imageURL, e)
                            }
                        }
                    })
                }

                // 检测完成
                override fun completionHandler(result: AIDetectResult<*>?, e: AIException?) {
                    // On error the SDK must still supply a result, since result!! is passed to
                    // refreshThumbView.
                    if (e != null) {
                        ExceptionAlert.show(activity, e)
                        refreshThumbView(result!!, isFake = false)
                    } else {
                        if (result != null) {
                            // For a fake check, detectData is a Boolean, and true means the photo
                            // looks re-photographed. Only the POSITIVE answer goes on; any other
                            // answer drops the photo.
                            val isFake = result.detectData as Boolean
                            if (isFake) {
                                TipDialog.showAsk(activity, "疑似翻拍照片，是否使用？") { val type = this
                                    if (type == TipDialog.ButtonType.POSITIVE) { //确定
                                        suspectSkuDetect(detectType, result)
                                    }
                                }
                            } else {
                                suspectSkuDetect(detectType, result)
                            }
                        } else {
                            TipDialog.showError(activity, "没有获取到有效的AI识别结果")
                        }

                    }
                }
            })
    }

    /**
     * 用翻拍检测的结果做SKU检测
     */
    fun suspectSkuDetect(type: String, fakeResult: AIDetectResult<*>) {
        // Runs SKU detection on an image that has already been through the fake check, reusing its
        // local path, its URL and its fake flag.
        val activity = context as Activity
        // 取图片地址中的文件名（不含扩展名）
        var imgUrlPrefix = fakeResult.imageURL
        if (!TextUtils.isEmpty(imgUrlPrefix)) {
            // Takes the text between the last "/" and the last ".", so ".../dir/abc.jpg" becomes
            // "abc". The URL needs a dot after its last slash, or substring throws.
            imgUrlPrefix = imgUrlPrefix.substring(imgUrlPrefix.lastIndexOf("/") + 1, imgUrlPrefix.lastIndexOf("."))
        } else {
            imgUrlPrefix = ""
        }

        XwAiSdk.getInstance().skuDetect(priceDetect,
            activity,
            type,
            fakeResult.imagePath,
            fakeResult.imageURL,
            imgUrlPrefix,
            fakeResult.detectData as Boolean,
            if (waterMarkHandler != null) waterMarkHandler!!.makeWaterMark() else "",
            htmlOpenType,
            object: AIDetectCallback2 {
                override fun presentProgressView(activity: Activity): Any {
                    // 显示Loading
                    return ProgressDialog(activity, "检查中，请稍候")
                }

                override fun dismissProgressView(progressView: Any) {
                    (progressView as ProgressDialog).closeProgress()
                }

                override fun modifyDisplayDetectResult(displayDetectResult: String): String {
                    return modifyAIDetectResult(displayDetectResult)
                }

                // On an exception, detectResult must be non-null, because it is forced with !! for
                // the thumbnail.
                override fun completionHandler(detectResult: AIDetectResult<*>?, exception: AIException?) {
                    if (exception != null) {
                        refreshThumbView(detectResult!!, isFake = false)
                        ExceptionAlert.show(activity, exception, "")
                    } else if (detectResult != null) {
                        // Success keeps the fake flag from the first step on the stored photo.
                        refreshThumbView(detectResult, fakeResult.detectData as Boolean)
                    } else {
                        TipDialog.showError(activity, "没有获取到有效的AI识别结果")
                    }
                }
            })
    }

    /**
     * 按照片来源启动SKU检测
     */
    private fun startAIDetect(type: String) {
        // Records the type for later menu and album steps, then routes by source with a new
        // identity id.
        finaleType = type
        val tempIdentityId = UUID.randomUUID().toString()
        if (source == PhotoSource.Camera) { // 拍照
            realAIDetect(type, tempIdentityId)
        } else if (source == PhotoSource.Album) { // 相册
            AIQuaroraPhotoService.album(mContext, getMLTexts(), false, 1, OnAlbum())
        } else {
            showMenu()
        }
    }

    // 拍照并做SKU检测
    private fun realAIDetect(type: String, tempIdentityId: String) {
        // Camera SKU detection without a fake check, so the photo it stores always has isFake
        // false.
        XwAiSdk.getInstance().skuDetect(priceDetect,
            mContext as Activity,
            type,
            tempIdentityId,
            if (waterMarkHandler != null) waterMarkHandler!!.makeWaterMark() else "",
            aicompress!!.toInt(),
            object: AIDetectCallback {
                override fun presentProgressView(activity: Activity): Any {
                    // 显示Loading
                    return ProgressDialog(activity, "检查中，请稍候")
                }

                override fun dismissProgressView(progressView: Any) {
                    (progressView as ProgressDialog).closeProgress()
                }

                override fun modifyDisplayDetectResult(displayDetectResult: String): String {
                    return modifyAIDetectResult(displayDetectResult)
                }

                // Upload follows the same rules as in startFakeDetect: on failure the thumbnail is
                // built here and the dialog closed; on success the URL is returned to the SDK.
                override fun startUploadImage(imagePath: String, imageID: String, progressView: Any, finish: AIDetectCallback.FinishUploadImage) {
                    uploadAIDetectImage(imagePath, object: FinishUploadAIDetectImage {
                        override fun handler(imageURL: String?, e: AIException?) {
                            if (e != null) {
                                val detectResult = AIDetectResult<Any>(null, imagePath, null, tempIdentityId)
                                refreshThumbView(detectResult, isFake = false) // 刷新缩略图
                                (progressView as ProgressDialog).closeProgress() // 关掉loading
                            } else {
                                finish.handler(imageURL, e)
                            }
                        }
                    })
                }

                // Unlike the fake flow, an error here only shows an alert and leaves the thumbnail
                // alone.
                override fun completionHandler(result: AIDetectResult<*>?, e: AIException?) {
                    if (e != null) {
                        ExceptionAlert.show(mContext as Activity, e, e.message)
                    } else if (result != null) {
                        refreshThumbView(result, isFake = false)
                    } else {
                        TipDialog.showError(mContext as Activity, "没有获取到有效的AI识别结果")
                    }
                }
            })
    }

    /**
     * Runs synchronously on the calling thread. The object key is the text after the last "/", and
     * upload and URL lookup share one true time so both address the same object.
     */
    private fun uploadAIDetectImage(imagePath: String, finish: FinishUploadAIDetectImage) {
        val trueTime = TrueTimeService.getTrueTime()
        val imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1)

        try {
            OSSStorageService.uploadFile("", trueTime, imagePath)
            var imageURL = OSSStorageService.getFileFullUrl("", trueTime, imageName)
            // The query string is dropped, so ".../abc.jpg?x=1" becomes ".../abc.jpg".
            if (imageURL.indexOf("?") > -1) { //去掉?参数
                imageURL = imageURL.substring(0, imageURL.indexOf("?"))
            }
            finish.handler(imageURL, null)
        } catch (e: Exception) {
            // Any exception reports a null URL plus an AIException carrying the message.
            finish.handler(null, AIException(e.message))
        }
    }

    /**
     * Result of uploadAIDetectImage. On success only imageURL is set; on failure only e is set.
     */
    interface FinishUploadAIDetectImage {
        fun handler(imageURL: String?, e: AIException?)
    }

    // 把显示规则加入识别结果
    internal fun modifyAIDetectResult(displayDetectResult: String): String {
        // With no rule, the input is returned unchanged.
        if (rule == null || rule?.length == 0) {
            return displayDetectResult
        }
        var result = displayDetectResult
        try {
            // Example: input {"a":1} with rule {"r":2} gives {"a":1,"displayRules":{"r":2}}. If
            // the input is not an object or the rule does not parse, the exception is caught
            // before result changes, so the input is returned.
            val resultJsonElement = JsonParser.parseString(displayDetectResult)
            val resultJsonObject = resultJsonElement.asJsonObject
            resultJsonObject.add("displayRules", JsonParser.parseString(rule))
            result = resultJsonObject.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * 刷新缩略图并处理图片
     */
    // isFake: 是否是伪图
    internal fun refreshThumbView(result: AIDetectResult<*>, isFake: Boolean) {
        // Switches to the main thread when needed before touching the view. imagePath, imageName
        // and imageURL must all be non-empty, or nothing is stored.
        Dispatcher.mainIfNeed {
            if (!result.imagePath.isNullOrEmpty()) {
                if (result.imageName != null && !result.imageName.isNullOrEmpty() && !result.imageURL.isNullOrEmpty()) {
                    filename = result.imageName!!
                    filePath = PathConstant.IMAGEPATH
                    // The detected image is copied under the SDK's name into the app image
                    // directory, and localPath points at the copy.
                    FileUtil.copy(result.imagePath, "$filePath/$filename")

                    val imageUri = AIImageUri()
                    imageUri.createtime = TrueTimeService.getTrueTime()
                    imageUri.fileName = filename!!
                    imageUri.httpUrl = result.imageURL!!
                    imageUri.localPath = "$filePath/$filename"
                    // detectData is stored only when it is a String. Fake-check results carry a
                    // Boolean and leave detectResult unset.
                    if ((result.detectData) is String) {
                        imageUri.detectResult = result.detectData as String
                    }
                    imageUri.isQualified = result.isResult
                    imageUri.unqualifiedReason = result.reason ?: ""
                    imageUri.identityId = result.identityId
                    imageUri.isFake = isFake

                    // handlePhoto applies the watermark and quality settings. The photo it returns
                    // becomes value, refreshView(true) notifies, and listener.onCamera fires even
                    // when the image came from the album.
                    AIHandlePhotoService.handlePhoto(imageUri, mContext, waterMarkHandler, waterMarkStyle, waterMarkPosition, waterMarkComposite, quality, false, QuaroraPhotoService.autoBackupPic(), true) { it ->
                        value = AIPhotoValue(it)
                        refreshView(true)
                        listener?.onCamera(it)
                    }
                }
            }
        }
    }

    /**
     * 店铺头识别
     */
    private fun startShopHeadDetect() {
        // The SDK's isCustomCamera setting is saved, forced true for this capture and restored
        // first thing in the callback.
        val isCustomCamera = XwAiSdk.getInstance().config.isCustomCamera
        XwAiSdk.getInstance().config.isCustomCamera = true
        XwAiSdk.getInstance().getPhotoWithLocation(mContext as Activity,
            object: PhotosLocationCallback {//店铺头识别
                override fun callback(savePath: String?, location: Location?) {
                    XwAiSdk.getInstance().config.isCustomCamera = isCustomCamera
                    // A photo is stored only when both the saved path and the location arrive; the
                    // setting is restored either way.
                    if (!savePath.isNullOrEmpty() && location != null) {
                        filename = savePath.substringAfterLast("/")
                        filePath = PathConstant.IMAGEPATH
                        FileUtil.copy(savePath, "$filePath/$filename")

                        var imageUri = AIImageUri()
                        imageUri.createtime = TrueTimeService.getTrueTime()
                        imageUri.fileName = filename!!
                        // Nothing is uploaded in this flow, so httpUrl stays empty.
                        imageUri.httpUrl = ""
                        imageUri.localPath = "$filePath/$filename"
                        // detectResult holds the location's xmin, ymin, xmax and ymax, each
                        // written as a string value.
                        var rect = "\"{\"xmin\":\"${location.xmin}\",\"ymin\": \"${location.ymin}\",\"xmax\": \"${location.xmax}\",\"ymax\": \"${location.ymax}\"}\""
                        imageUri.detectResult = rect

                        AIHandlePhotoService.handlePhoto(imageUri, mContext, waterMarkHandler, waterMarkStyle, waterMarkPosition, waterMarkComposite, quality, false, QuaroraPhotoService.autoBackupPic(), true) { it ->
                            value = AIPhotoValue(it)
                            refreshView(true)
                            listener?.onCamera(it)
                        }
                    }
                }
            })
    }

    /**
     * 相册选图：需要检测时先上传再检测，否则直接处理图片
     */
    inner class OnAlbum : OnAIAlbumListener {
        /**
         * Only the first selected image is used. It is decoded and re-saved as a JPEG under a new
         * UUID name before any detection, and an empty selection does nothing further.
         */
        override fun onAlbum(imageUris: MutableList<out AIImageUri>) {
            val album_filename = UUID.randomUUID().toString() + ".jpg"
            val file = FileUtil.createFile(PathConstant.IMAGEPATH, album_filename)
            if (imageUris.isNotEmpty()) {
                val openFake = fakeDetect ?: ""
                // A missing local path or an undecodable image shows an alert and stops.
                if (TextUtils.isEmpty(imageUris[0].localPath)) {
                    ExceptionAlert.show(context as Activity, Exception("图片存在异常，请重新选择"), "图片存在异常，请重新选择")
                    return
                }
                val bitmap = BitmapFactory.decodeFile(imageUris[0].localPath)
                if (bitmap == null) {
                    ExceptionAlert.show(context as Activity, Exception("图片存在异常，请重新选择"), "图片存在异常，请重新选择")
                    return
                }
                saveBitmapFile(bitmap, file.absolutePath)

                // Fake check on: upload, then fake check. A known finaleType: upload, then SKU
                // detection. Otherwise the saved file is processed as a plain photo. The identity
                // id is the UUID without ".jpg".
                if (openFake == "1") {
                    onAlbumUploadImage(file.absolutePath, album_filename.replace(".jpg", ""), true)
                } else if (!TextUtils.isEmpty(finaleType)) {
                    onAlbumUploadImage(file.absolutePath, album_filename.replace(".jpg", ""), false)
                } else {
                    try {
                        // Exceptions from plain processing are only printed, so the field stays
                        // unchanged.
                        AIHandlePhotoService.handlePhoto(imageUris[0], file, mContext, waterMarkHandler, waterMarkStyle, waterMarkPosition, waterMarkComposite, quality, false, false, true) { it ->
                            value = AIPhotoValue(it)
                            refreshView(true)
                            // The listener receives every selected uri, not just the first.
                            listener?.onAlbum(imageUris as List<ImageUri>)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * The upload runs on a ThreadPool thread, and detection or the error alert is posted back to
     * the main thread through GlobalScope.
     */
    private fun onAlbumUploadImage(locationPath: String, tempIdentityId: String, openFake: Boolean) {
        // 后台上传图片，完成后在主线程检测
        ThreadPool.getInstant().execute {

            val theTrueTime = TrueTimeService.getTrueTime()
            // The storage key is the saved file's name, matching the key used to look up the URL.
            val theImageKey = locationPath.substring(locationPath.lastIndexOf("/") + 1)

            // The activity is captured before the upload so that both outcomes post to the same
            // screen.
            val mCurrentActivity = mContext as Activity

            // 上传图片
            try {
                OSSStorageService.uploadFile("", theTrueTime, locationPath)
                var resultURL = OSSStorageService.getFileFullUrl("", theTrueTime, theImageKey)
                if (resultURL.indexOf("?") > -1) {
                    resultURL = resultURL.substring(0, resultURL.indexOf("?"))
                }
                GlobalScope.launch(Dispatchers.Main) {
                    onAlbumRealDetect(openFake, mCurrentActivity, tempIdentityId, resultURL, locationPath)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                GlobalScope.launch(Dispatchers.Main) {
                    ExceptionAlert.show(mCurrentActivity, e, e.message ?: "")
                }
            }
        }
    }

    /**
     * With openFake, a fake check runs on the uploaded URL and then suspectSkuDetect runs with
     * finaleType; without it, SKU detection runs directly on the URL. Both flows end in
     * refreshThumbView.
     */
    fun onAlbumRealDetect(openFake: Boolean, activity: Activity, tempIdentityId: String, imageURL: String, locationPath: String) {
        if (openFake) { // 伪图检测
            XwAiSdk.getInstance().fakePhotoDetect(activity, tempIdentityId, imageURL, object: AIFakeDetectCallback2 {
                override fun presentProgressView(p0: Activity?): Any {
                    // 显示Loading
                    return ProgressDialog(activity, "检查中，请稍候")
                }

                override fun dismissProgressView(progressView: Any?) {
                    (progressView as ProgressDialog).closeProgress()
                }

                override fun completionHandler(result: AIDetectResult<*>?, exception: AIException?) {
                    if (exception != null) {
                        // An error needs a non-null message and result, both forced with !!.
                        ExceptionAlert.show(activity, exception, exception.message!!)
                        refreshThumbView(result!!, false)
                    } else {
                        if (result != null) {
                            // The local JPEG path replaces the SDK's path so that refreshThumbView
                            // copies the saved file.
                            result.imagePath = locationPath
                            val isFake = result.detectData as Boolean
                            if (isFake) {
                                TipDialog.showAsk(activity, "疑似翻拍照片，是否使用？") { val type = this
                                    if (type == TipDialog.ButtonType.POSITIVE) { //确定
                                        // With a null finaleType, an accepted photo goes no
                                        // further.
                                        finaleType?.let { it ->
                                            suspectSkuDetect(it, result)
                                        }
                                    }
                                }
                            } else {
                                finaleType?.let { it ->
                                    suspectSkuDetect(it, result)
                                }
                            }
                        } else {
                            ExceptionAlert.show(activity, Exception("没有获取到有效的AI识别结果"), "没有获取到有效的AI识别结果")
                        }

                    }
                }
            })
        } else { //直接调用单图检测
            // Direct SKU detection by URL with finaleType. Argument order differs from the camera
            // and fake-result overloads.
            XwAiSdk.getInstance().skuDetect(priceDetect, activity, imageURL, finaleType, tempIdentityId, htmlOpenType,
                if (waterMarkHandler != null) waterMarkHandler!!.makeWaterMark() else "", object: AIDetectCallback2 {
                override fun presentProgressView(p0: Activity?): Any {
                    // 显示Loading
                    return ProgressDialog(activity, "检查中，请稍候")
                }

                override fun dismissProgressView(progressView: Any?) {
                    (progressView as ProgressDialog).closeProgress()
                }

                override fun modifyDisplayDetectResult(displayDetectResult: String): String {
                    return modifyAIDetectResult(displayDetectResult)
                }

                override fun completionHandler(result: AIDetectResult<*>?, exception: AIException?) {
                    if (exception != null) {
                        ExceptionAlert.show(activity, exception, exception.message!!)
                    } else if (result == null) {
                        ExceptionAlert.show(activity, Exception("没有获取到有效的AI识别结果"), "没有获取到有效的AI识别结果")
                        return
                    }
                    // The local JPEG path replaces the SDK's path so that refreshThumbView copies
                    // the saved file, and the stored isFake is false.
                    result!!.imagePath = locationPath
                    refreshThumbView(result, false)
                }
            })
        }
    }

    fun setUserInfo(token: String?, tenantCode: String?) {
        this.token = token
        this.tenantCode = tenantCode
    }

    /**
     *
     * Bitmap 保存到本地目录
     *
     */
    fun saveBitmapFile(bitmap: Bitmap, savepath: String?) {
        // Writes the bitmap as JPEG at quality 100. use() closes the stream, and on an IOException
        // the partial file is deleted.
        val file = File(savepath)
        try {
            BufferedOutputStream(FileOutputStream(file)).use { bos ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                bos.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            file.delete()
        }
    }

    /**
     * A plain camera shot with no detection. The processed photo becomes value and listeners are
     * notified, as in refreshThumbView.
     */
    inner class OnCamera(var filename: String?, var filepath: String?) : OnAICameraListener {
        override fun onCamera(imageUri: AIImageUri) {
            AIHandlePhotoService.handlePhoto(imageUri, mContext, waterMarkHandler, waterMarkStyle, waterMarkPosition, waterMarkComposite, quality, false, QuaroraPhotoService.autoBackupPic(), true) { it ->
                value = AIPhotoValue(it)
                refreshView(true)
                listener?.onCamera(it)
            }
        }
    }
}
