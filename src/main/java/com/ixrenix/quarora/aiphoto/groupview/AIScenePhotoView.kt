/*
 * Provides a photo form field: a LinearLayout that inflates a title row, a required marker, an
 * error text and an AIScenePhotoGridView, and passes most settings on to that grid. Values come in
 * through refresh, which turns nested AIPhotoViewModelData lists into AIPhotoValue lists, records
 * each one in originalValue and hands them to the grid; getData reads back the grid's current
 * value. Photo events from the grid reach onWrapperPhotoListener, which forwards each one to every
 * entry of onPhotoListeners. Both constructors end in init, which sets grid_content, so the
 * setters that use grid_content!! depend on init having run.
 */
package com.ixrenix.quarora.aiphoto.groupview

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.aiphotolib.R
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.util.WaterMarkHandler
import com.ixrenix.apaas.widget.table.util.DensityUtil
import com.ixrenix.apaas.widget.view.layout.NotRebuildViewProtocol
import com.ixrenix.apaas.widget.view.photo.OnPhotoListener
import com.ixrenix.apaas.widget.view.photo.PhotoQuality
import com.ixrenix.apaas.widget.view.photo.PhotoSource
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkPosition
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkStyle
import com.ixrenix.quarora.aiphoto.AISplicePhotoViewCallBack
import com.ixrenix.quarora.aiphoto.view.AIScenePhotoGridView
import com.ixrenix.quarora.bean.AIPhotoValue
import com.ixrenix.quarora.bean.AIPhotoViewModelData
import com.ixrenix.quarora.bean.AiDetectCount
import com.ixrenix.quarora.form.model.AISplicePhotoBean
import com.ixrenix.quarora.interfaces.OnEventListener
import org.json.JSONException
import org.json.JSONObject

/**
 * 拍照图片字段
 * @description photo widget
 *
 * **/


class AIScenePhotoView : LinearLayout, FormViewBehavior<List<List<AIPhotoValue>>>,
    NotRebuildViewProtocol {

    /**
     * Holds the photos and does most of the work; nearly every setter below passes its value on to
     * this grid.
     */
    var grid_content: AIScenePhotoGridView? = null
    private var view_require: View? = null
    var tv_title: TextView? = null
    private var tv_error: TextView? = null

    private var title: String? = null
    private var readonly = false
    private var require = false

    /**
     * Stays 999 unless the XML attribute PhotoMax or setMaxCount changes it.
     */
    private var maxCount = 999
    private val isDelPhoto = true
    private var crop = false
    private var source = PhotoSource.Camera

    /**
     * Keyed by fileName, so two photos with the same file name keep only the last one; refresh
     * adds entries and never clears the map.
     */
    var originalValue: MutableMap<String, AIPhotoValue> = HashMap()
    /**
     * Read at event time by onWrapperPhotoListener, so a list assigned after init still receives
     * later events.
     */
    var onPhotoListeners: List<OnPhotoListener> = ArrayList()

    var imageDel: ImageView? = null
    var imageDel_table: ImageView? = null
    var layout_singlecontent: View? = null
    var layout_singlecontent_table: View? = null


    var hasValidate: Boolean = false
    private var isTablePhoto = false
    private var isSinglePhoto = false
    private var ivSheetPhotoLogo: ImageView? = null
    private var consecutive = false
    var quality = PhotoQuality.Compress_No
    var titleContainer: LinearLayout? = null
    private var tenantCode: String? = null
    private var token: String? = null
    private var storage: String? = null


    private var waterMarkStyle = PhotoWaterMarkStyle.CLEAR
    private var watermarkcomposite: String? = null
    private var waterMarkPosition = PhotoWaterMarkPosition.BOTTOM
    /**
     * Fills token and tenantCode only for keys that are present; on malformed JSON the error is
     * printed and earlier values stay. A number such as 12 is stored as the text "12".
     */
    fun setAliyun(data: String) {
        try {
            val userInfo = JSONObject(data)
            if (userInfo.has("token")) {
                token = userInfo["token"].toString()
            }
            if (userInfo.has("tenantCode")) {
                tenantCode = userInfo["tenantCode"].toString()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the grid's live value, not originalValue.
     */
    override fun getData(): FormViewData<List<List<AIPhotoValue>>> {
        return FormViewData(grid_content!!.data.value)
    }


    /**
     * A null value clears the grid with an empty list. For example, [[a, b], [c]] gives two groups
     * of 2 and 1 photos and adds three originalValue entries.
     */
    override fun refresh(viewData: FormViewData<List<List<AIPhotoValue>>>) {
        if (viewData.value != null) {
            // The rows are treated as view-model data and each one is converted with toPhotoValue;
            // a null inner list fails at datas!!.
            val list = viewData.value as List<List<AIPhotoViewModelData>?>
            val value: MutableList<List<AIPhotoValue>> = ArrayList()
            for (datas in list) {
                val data = ArrayList<AIPhotoValue>()
                for (photoDateItem in datas!!) {
                    val photoValue: AIPhotoValue = photoDateItem.toPhotoValue()
                    originalValue[photoValue.fileName] = photoValue
                    data.add(photoValue)
                }
                value.add(data)
            }
            grid_content?.refresh(FormViewData(value))
        } else {
            grid_content?.refresh(FormViewData(ArrayList()))
        }
    }


    /**
     * 代码创建时使用，mode 为 "basic" 或 "grid" 时按固定列宽排列
     *  */
    constructor(context: Context, listener: OnEventListener<List<String>>?, mode: String) : super(
        context
    ) {
        // Used when the view is built in code: no XML attributes are read, so the fields keep
        // their defaults and only mode changes the column layout.
        this.init(context, listener, mode)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        @SuppressLint("CustomViewStyleable") val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.FormPhotoView)
        this.title = typedArray.getString(R.styleable.FormPhotoView_PhotoTitle)
        this.readonly = typedArray.getBoolean(R.styleable.FormPhotoView_PhotoReadonly, false)
        this.require = typedArray.getBoolean(R.styleable.FormPhotoView_PhotoRequire, false)
        this.maxCount = typedArray.getInteger(R.styleable.FormPhotoView_PhotoMax, this.maxCount)
        this.crop = typedArray.getBoolean(R.styleable.FormPhotoView_PhotoCrop, false)

        // PhotoSource is read from the raw attribute value and skipped in edit mode: 1 selects
        // Album, 2 selects All, any other number selects Camera.
        if (!this.isInEditMode) {
            for (i in 0 until attrs.getAttributeCount()) {
                val attrName = attrs.getAttributeName(i)
                val attrVal = attrs.getAttributeValue(i)
                if ("PhotoSource" == attrName && attrVal != null) {
                    when (attrVal.toInt()) {
                        1 -> this.source = PhotoSource.Album
                        2 -> this.source = PhotoSource.All
                        else -> this.source = PhotoSource.Camera
                    }
                }
            }
        }

        // The array is recycled before init, and init then applies the XML values read above
        // through the setters.
        typedArray.recycle()
        this.init(context, null, null)
    }

    private fun init(context: Context, listener: OnEventListener<List<String>>?, mode: String?) {
        // Inflation must come first because the lookups below search the inflated children; the
        // setter calls that follow copy the stored field values onto the grid.
        LayoutInflater.from(context).inflate(R.layout.layout_ai_scene_photo_view, this)
        this.grid_content =
            this.findViewById<View>(R.id.formview_photo_content) as AIScenePhotoGridView
        this.view_require = this.findViewById(R.id.formview_photo_require)
        this.tv_title = this.findViewById(R.id.formview_photo_title)
        this.tv_error = this.findViewById(R.id.formview_photo_errormsg)
        titleContainer = findViewById(R.id.titleContainer)
        this.setRequire(this.require)
        this.setReadonly(this.readonly)
        this.setMaxCount(this.maxCount)
        this.setSource(this.source)
        this.setCrop(this.crop)
        // Because && binds tighter than ||, this is true for "basic" or "grid"; either one
        // switches the grid to a fixed column width of 45dp.
        if (!TextUtils.isEmpty(mode) && "basic" == mode || "grid" == mode) {
            this.grid_content!!.setNumColumns(-1)
            this.grid_content!!.setColumnWidth(
                DensityUtil.dip2px(
                    this.context, 45.0f
                )
            )
        }

        // Only the wrapper is registered with the grid, so changing onPhotoListeners later needs
        // no new registration.
        grid_content?.setOnPhotoListener(onWrapperPhotoListener)
        grid_content?.setEventListener(listener)
    }

    var onWrapperPhotoListener: OnPhotoListener = object : OnPhotoListener {
        override fun onCamera(imageUri: ImageUri?) {
            onPhotoListeners.forEach { it.onCamera(imageUri) }
        }

        override fun onDelete(imageUri: ImageUri?, index: Int) {
            onPhotoListeners.forEach { it.onDelete(imageUri, index) }
        }

        override fun onAlbum(imageUris: MutableList<out ImageUri>?) {
            onPhotoListeners.forEach { it.onAlbum(imageUris) }
        }

    }

    fun setTitle(title: String?) {
        this.title = title
        // A null or empty title shows as empty text.
        this.tv_title!!.text = if (TextUtils.isEmpty(title)) "" else title
    }


    fun setRule(rule: String?) {
        grid_content?.rule = rule
    }

    fun setTitleVisible(titleVisible: Boolean) {
        titleContainer!!.visibility = if (titleVisible) VISIBLE else GONE
    }

    fun setRequire(require: Boolean) {
        this.require = require
        // Before the views are found only the field changes. INVISIBLE keeps the marker's space,
        // so the title does not shift when the marker hides.
        if (this.view_require != null && this.tv_error != null && this.tv_title != null) {
            if (require) {
                this.view_require!!.visibility = View.VISIBLE
            } else {
                this.view_require!!.visibility = View.INVISIBLE
            }
        }
    }

    fun setTablePhoto(tablePhoto: Boolean) {
        isTablePhoto = tablePhoto
        grid_content!!.setTablePhoto(isTablePhoto)
    }

    fun setMaxCount(maxCount: Int) {
        // Besides setting the cap on the grid, this always makes the grid visible.
        grid_content?.maxPhotoCount = maxCount
        this.maxCount = maxCount
        grid_content!!.visibility = VISIBLE
    }

    fun setCompressQuality(quality: PhotoQuality) {
        this.quality = quality
        grid_content!!.setQuality(quality)
    }

    fun setWaterMarkStyle(waterMarkStyle: PhotoWaterMarkStyle) {
        this.waterMarkStyle = waterMarkStyle
        grid_content?.waterMarkStyle = waterMarkStyle.value
    }

    fun setWaterMarkComposite(watermarkcomposite: String) {
        this.watermarkcomposite = watermarkcomposite
        grid_content?.watermarkcomposite = watermarkcomposite
    }

    fun setWaterMarkPosition(waterMarkPosition: PhotoWaterMarkPosition) {
        this.waterMarkPosition = waterMarkPosition
        grid_content?.watermarkposition = waterMarkPosition.value
    }

    fun setControlBean(aiSplicePhotoBean: AISplicePhotoBean) {
        grid_content?.setControlBean(aiSplicePhotoBean)
    }

    override fun getView(): View {
        return this

    }

    fun setWaterMarkHandler(waterMarkHandler: WaterMarkHandler?) {
        grid_content!!.setWaterMarkHandler(waterMarkHandler)
    }


    override fun setReadonly(readonly: Boolean) {
        this.readonly = readonly
        grid_content?.setReadonly(readonly)
    }

    fun setSource(source: PhotoSource) {
        grid_content!!.setSource(source)
    }

    fun setGuideURL(url: String) {

        grid_content?.setGuideURL(if (url.startsWith("http") || url.startsWith("HTTP")) url else "")

    }

    fun setCrop(crop: Boolean) {
        this.crop = crop
        grid_content!!.setCrop(crop)
    }

    fun setStorage(storage: String?) {
        this.storage = storage
    }

    fun setViewObservable(viewObservable: ViewObservable?) {
        grid_content!!.setViewObservable(viewObservable)
    }

    /**
     * Goes through the same path as setRequire, so the marker follows the new value.
     */
    override fun setRequired(isRequired: Boolean) {
        this.require = isRequired
        setRequire(isRequired)
    }


    fun setCallBack(callBack: AISplicePhotoViewCallBack?) {
        grid_content!!.setCallBack(callBack)

    }

    fun setDeleteList(deletePhotos: List<AIPhotoViewModelData>) {
        // Passes the same list on as a MutableList.
        grid_content!!.setDeleteList(deletePhotos as MutableList<AIPhotoViewModelData>)
    }

    fun setAiDetectCount(aiDetectCount: AiDetectCount) {
        grid_content!!.setAiDetectCount(aiDetectCount)
    }

    /**
     * 设置错误提示
     * @param isEmptyData true数据为空，代表必填项不填写，显示提示
     */
    fun setErrorTip(isEmptyData: Boolean) {
        // Returns early when the field is not required or the views are missing, so the error text
        // keeps whatever visibility it had before.
        if (!this.require || this.tv_error == null || this.tv_title == null) {
            return
        }
        this.tv_error!!.visibility = if (this.require && isEmptyData) VISIBLE else INVISIBLE
        // The message is the title text with characters up to space trimmed, followed by the
        // suffix; for example, " Photos " gives "Photos 是必填项".
        this.tv_error!!.text = this.tv_title!!.text.toString().trim { it <= ' ' } + " 是必填项"
    }
}
