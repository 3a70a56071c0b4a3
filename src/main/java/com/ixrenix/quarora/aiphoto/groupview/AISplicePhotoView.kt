/*
 * A form field that wraps an AISplicePhotoGridView, which holds photos in groups. The value type
 * List<List<AIPhotoValue>> is a list of groups, and each group is a list of photos. Most setters
 * only pass their setting on to the grid. Some of them also keep a copy in a field. refresh turns
 * incoming view-model data into grouped photo values before handing it to the grid, and getData
 * reads the grid's value back. The trailing init block runs init(mode) after every property
 * initializer, so the grid is looked up and the wrapper listener exists before either is used.
 * Photo events from the grid go out to every listener in onPhotoListeners.
 */
package com.ixrenix.quarora.aiphoto.groupview

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonObject
import com.ixrenix.apaas.aiphotolib.R
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.util.WaterMarkHandler
import com.ixrenix.apaas.widget.table.util.DensityUtil
import com.ixrenix.apaas.widget.view.FormBaseConstraintLayout
import com.ixrenix.apaas.widget.view.layout.NotRebuildViewProtocol
import com.ixrenix.apaas.widget.view.photo.OnPhotoListener
import com.ixrenix.apaas.widget.view.photo.PhotoDisplayMode
import com.ixrenix.apaas.widget.view.photo.PhotoQuality
import com.ixrenix.apaas.widget.view.photo.PhotoSource
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkPosition
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkStyle
import com.ixrenix.quarora.aiphoto.AISplicePhotoViewCallBack
import com.ixrenix.quarora.aiphoto.view.AISplicePhotoGridView
import com.ixrenix.quarora.base.AiSpliceRequest
import com.ixrenix.quarora.bean.AIPhotoValue
import com.ixrenix.quarora.bean.AIPhotoViewModelData
import com.ixrenix.quarora.bean.AiDetectCount
import com.ixrenix.quarora.form.model.AISplicePhotoBean
import com.ixrenix.quarora.interfaces.OnEventListener
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

class AISplicePhotoView @JvmOverloads constructor(
    context: Context,
    mode: String, viewBean: ViewBean = ViewBean(JsonObject()),
    showBorder: Boolean = false
) : FormBaseConstraintLayout(
    context, mode, 1, viewBean, showBorder
), FormViewBehavior<List<List<AIPhotoValue>>>,
    NotRebuildViewProtocol {
    /**
     * Stays null if init cannot find the grid view. Setters that use !! will then throw, while
     * those using ?. silently do nothing.
     */
    var grid_content: AISplicePhotoGridView? = null
    private var tenantCode: String? = null
    private var token: String? = null
    private var title: String? = null
    private var maxCount = 999
    var hasValidate = false

    /**
     * The layout is inflated with this view as its parent, for layout params only, and is not
     * attached. The returned view is what the base class receives.
     */
    override fun initContentView(context: Context): View {
        val layout = R.layout.layout_ai_splice_photo_view
        return LayoutInflater.from(context).inflate(layout, this as ViewGroup, false)
    }

    /**
     * If the grid is not found, init returns at once and none of the setup below runs. An empty
     * mode or NORMAL gets 72dp columns with 8dp spacing. Any other mode, for example one that
     * parses to a compact value, gets 42dp columns with 4dp spacing.
     */
    private fun init(mode: String) {
        grid_content = findViewById(R.id.formview_photo_content)
        if (grid_content == null) {
            return
        }
        grid_content!!.setNumColumns(-1)
        if (TextUtils.isEmpty(mode) || PhotoDisplayMode.from(mode) == PhotoDisplayMode.NORMAL) {
            grid_content!!.setColumnWidth(DensityUtil.dip2px(context, 72f))
            grid_content?.setHorizontalSpacing(DensityUtil.dip2px(context, 8f))
            grid_content?.setVerticalSpacing(DensityUtil.dip2px(context, 8f))
        } else {
            grid_content!!.setColumnWidth(DensityUtil.dip2px(context, 42f))
            grid_content?.setHorizontalSpacing(DensityUtil.dip2px(context, 4f))
            grid_content?.setVerticalSpacing(DensityUtil.dip2px(context, 4f))
        }
        // This routes the grid's camera, album and delete events through the wrapper below, which
        // fans them out to onPhotoListeners.
        grid_content?.setOnPhotoListener(onWrapperPhotoListener)
        // This pushes the default 999 into the grid and also makes the grid visible.
        setMaxCount(maxCount)
        fullContentView()
        cancelBgPadding()
        cancelBg()
    }

    /**
     * Keyed by fileName and filled by refresh. Nothing here clears it, so entries build up across
     * refreshes, and a repeated file name overwrites the earlier entry.
     */
    var originalValue: MutableMap<String, AIPhotoValue> = HashMap()
    /**
     * The wrapper listener reads this list at each event, so replacing it takes effect from the
     * next event on. While it is empty, events are dropped.
     */
    var onPhotoListeners: List<OnPhotoListener> = ArrayList()
    override fun getData(): FormViewData<List<List<AIPhotoValue>>> {
        // This reads straight from the grid and throws if the grid was never found.
        val value = grid_content!!.getData().value
        return FormViewData(value)
    }

    /**
     * The value is parsed as JSON, and token and tenantCode are overwritten only when their key is
     * present. For example, {"token":"t"} sets token and leaves tenantCode as it was. Malformed
     * JSON is printed and changes neither field.
     */
    fun setAliyun(aliyun: String) {
        try {
            val jsonObject = JSONObject(aliyun)
            if (jsonObject.has("token")) {
                token = jsonObject["token"].toString()
            }
            if (jsonObject.has("tenantCode")) {
                tenantCode = jsonObject["tenantCode"].toString()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * The value is cast to view-model data and each item is converted with toPhotoValue, keeping
     * the grouping. For example, groups of 3 and 1 items become groups of sizes [3,1] and add up
     * to 4 originalValue entries. A null value clears the grid by passing an empty list.
     */
    override fun refresh(viewData: FormViewData<List<List<AIPhotoValue>>>) {
        if (viewData.value != null) {
            val original = viewData.value as List<List<AIPhotoViewModelData>>
            val list: MutableList<List<AIPhotoValue>> = ArrayList()
            for (fileNames in original) {
                val fileNameList: MutableList<AIPhotoValue> = ArrayList()
                for (data in fileNames) {
                    val photoValue = data.toPhotoValue() as AIPhotoValue
                    originalValue[photoValue.fileName] = photoValue
                    fileNameList.add(photoValue)
                }
                list.add(fileNameList)
            }
            grid_content?.refresh(FormViewData(list))
        } else {
            grid_content?.refresh(FormViewData(ArrayList()))
        }
    }

    /**
     * A null title is stored and shown as an empty string.
     */
    fun setTitle(title: String?) {
        var title = title
        if (title == null) {
            title = ""
        }
        this.title = title
        setTitleText(if (title != null) title else "")
    }

    fun getTitle(): String {
        return if (title != null) title!! else ""
    }

    fun setRule(rule: String?) {
        grid_content?.rule = rule
    }

    /**
     * This and the other setters that use !! throw if they are called while grid_content is null.
     */
    fun setAigcSorce(aigcSorce: String) {
        grid_content!!.setAigcSorce(aigcSorce)
    }

    fun setAigcRule(aigcRule: String) {
        grid_content!!.setAigcRule(aigcRule)
    }

    fun setTablePhoto(tablePhoto: Boolean) {
        grid_content!!.setTablePhoto(tablePhoto)
    }

    fun setMaxCount(maxCount: Int) {
        grid_content?.maxPhotoCount = maxCount
        this.maxCount = maxCount
        grid_content?.setVisibility(VISIBLE)
    }

    var quality = PhotoQuality.Compress_No
    fun setCompressQuality(quality: PhotoQuality) {
        this.quality = quality
        grid_content!!.setQualityOption(quality)
    }

    private var waterMarkStyle =
        PhotoWaterMarkStyle.CLEAR

    private var watermarkcomposite: String? = null

    private var waterMarkPosition =
        PhotoWaterMarkPosition.BOTTOM

    fun setWaterMarkStyle(waterMarkStyle: PhotoWaterMarkStyle) {
        this.waterMarkStyle = waterMarkStyle
        grid_content?.waterMarkStyle = this.waterMarkStyle.value
    }

    fun setWaterMarkComposite(watermarkcomposite: String) {
        this.watermarkcomposite = watermarkcomposite
        grid_content?.watermarkcomposite = watermarkcomposite
    }

    fun setWaterMarkPosition(waterMarkPosition: PhotoWaterMarkPosition) {
        this.waterMarkPosition = waterMarkPosition
        grid_content?.watermarkposition = this.waterMarkPosition.value
    }

    fun setControlBean(aiSplicePhotoBean: AISplicePhotoBean) {
        grid_content?.setControlBean(aiSplicePhotoBean)
    }

    fun setGuideURL(guideURL: String) {
        grid_content?.setGuideURL(
            if (guideURL.startsWith("http") || guideURL.startsWith("HTTP")) guideURL else ""
        )
    }

    fun setAsyncTip(asyncTip: String) {
        grid_content?.setAsyncTip(asyncTip)
    }

    fun detectListener(): AiSpliceRequest.RefreshListener? {
        return grid_content?.detectListener()
    }

    /**
     * Returns an empty string when either the grid or its model list is null.
     */
    fun aigcModelList(): String {
        return if (grid_content?.extraModelList != null) grid_content!!.extraModelList else ""
    }

    /**
     * Returns false when either the grid or its flag is null.
     */
    fun isOpenAigcDetect(): Boolean {
        return if (grid_content?.isOpenAigcDetectFlag != null) grid_content!!.isOpenAigcDetectFlag else false
    }

    override fun getView(): View {
        return this
    }

    private var storage: String? = null
    fun setWaterMarkHandler(waterMarkHandler: WaterMarkHandler?) {
        grid_content!!.setWaterMarkHandlerOption(waterMarkHandler)
    }

    /**
     * The read-only state goes both to the base layout and to the grid.
     */
    override fun setReadonly(readonly: Boolean) {
        setReadOnly(readonly)
        grid_content?.setReadonly(readonly)
    }

    /**
     * A null source throws here because of the !! on the argument.
     */
    fun setSource(source: PhotoSource?) {
        grid_content!!.setSourceOption(source!!)
    }

    fun setCrop(crop: Boolean) {
        grid_content!!.setCropEnabled(crop)
    }

    fun setStorage(storage: String) {
        this.storage = storage
        grid_content!!.setStorage(storage)
    }

    fun setViewObservable(viewObservable: ViewObservable?) {
        grid_content!!.setViewObservable(viewObservable)
    }

    /**
     * When this is false, setErrorTip and refreshViewAfterValidate leave the error text untouched.
     */
    private var require = false
    override fun setRequired(require: Boolean) {
        this.require = require
        setViewRequire(require)
    }

    fun setCallBack(callBack: AISplicePhotoViewCallBack?) {
        grid_content!!.setCallBack(callBack)
    }

    fun setEventListener(listener: OnEventListener<List<String>>?) {
        grid_content?.setEventListener(listener)
    }

    fun setDeleteList(listData: List<AIPhotoViewModelData>) {
        grid_content!!.setDeleteList(listData as MutableList<AIPhotoViewModelData>)
    }

    fun setAiDetectCount(aiDetectCount: AiDetectCount) {
        grid_content!!.setAiDetectCountValue(aiDetectCount)
    }

    /**
     * This acts only for a required field that has an error view. The title is read now, and the
     * update is posted to run later on the view's message queue. An empty field shows the title
     * followed by the required-field message. Otherwise the view becomes INVISIBLE, which keeps
     * its layout space.
     */
    fun setErrorTip(isEmptyData: Boolean) {
        if (require && errorTextView != null) {
            val title = titleText
            errorTextView.post {
                val isRequired = require && isEmptyData
                errorTextView.visibility = if (isRequired) VISIBLE else INVISIBLE
                errorTextView.text = if (isRequired) "$title 是必填项" else ""
            }
        }
    }

    /**
     * The field counts as empty when the grid has no value or every group is empty. For example,
     * [[],[]] is empty but [[],[p]] is not. The error shows only when validation failed and the
     * field is empty, and a non-empty msg takes the place of the default required-field text.
     */
    override fun refreshViewAfterValidate(isValid: Boolean, msg: String?) {
        if (require && errorTextView != null) {
            var isEmptyData = true
            if (grid_content?.getData()?.value != null) {
                val list = grid_content?.getData()!!.value
                isEmptyData = list.all { it.isEmpty() }
            }
            val title = titleText
            val finalIsEmptyData = isEmptyData
            errorTextView.post {
                val isRequired = !isValid && finalIsEmptyData
                errorTextView.visibility = if (isRequired) VISIBLE else INVISIBLE
                errorTextView.text = if (isRequired) {
                    if (!msg.isNullOrEmpty()) msg else "$title 是必填项"
                } else ""
            }
        }
    }

    /**
     * Each callback loops over the current onPhotoListeners in order and passes the same arguments
     * to each listener.
     */
    var onWrapperPhotoListener: OnPhotoListener = object : OnPhotoListener {
        override fun onCamera(imageUri: ImageUri) {
            for (listener in onPhotoListeners) {
                listener.onCamera(imageUri)
            }
        }

        override fun onAlbum(imageUris: List<ImageUri>) {
            for (listener in onPhotoListeners) {
                listener.onAlbum(imageUris)
            }
        }

        override fun onDelete(imageUri: ImageUri?, position: Int) {
            for (listener in onPhotoListeners) {
                listener.onDelete(imageUri, position)
            }
        }
    }

    // Placed last so every property, including the wrapper listener, is initialized first
    init {
        init(mode)
    }

}
