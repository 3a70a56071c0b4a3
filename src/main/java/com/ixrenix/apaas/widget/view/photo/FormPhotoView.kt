/*
 * Form photo control that builds its settings either from XML attributes (title, readonly,
 * required, max count) or from a mode string passed in code, then hands rendering and data to the
 * inner PhotoGridView found in the inflated layout. gridView is a lateinit field assigned in init,
 * so any setter that reaches it before init runs throws. Once set up, almost every call is
 * forwarded to gridView, and a few values are kept locally so they can be applied again later: the
 * viewObservable, the required flag and the readonly flag. setMaxCount chooses between
 * single-photo and grid behaviour. Validation errors show or hide the error text and ask the
 * observable to recompute the height.
 */
package com.ixrenix.apaas.widget.view.photo

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.photolib.UpLoadInstantlyListener
import com.ixrenix.apaas.photolib.WaterMarkStoreListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.bean.PhotoTagsData
import com.ixrenix.apaas.widget.bean.PhotoViewModelData
import com.ixrenix.apaas.widget.view.FormBaseConstraintLayout
import com.ixrenix.apaas.widget.view.gridview.GridViewBaseAdapter

/**
 * 照片表单控件（拍照）。
 *
 * 职责：
 * - 对外：FormViewBehavior 契约（getData / refresh / getView）+ setter 集合
 * - 委托：渲染交给内部 [PhotoGridView]，能力通过 setter 转发
 *
 * 显示模式见 [PhotoDisplayMode]。
 */
open class FormPhotoView : FormBaseConstraintLayout, FormViewBehavior<Any?> {

    /** 内部渲染容器 */
    private lateinit var gridView: PhotoGridView

    /** 是否单图模式（maxCount == 1） */
    private var isSinglePhoto: Boolean = false

    /** ViewObservable 引用，用于通知容器高度变化 */
    private var viewObservable: ViewObservable? = null

    /** 显示模式，从 [getMode] 解析并缓存 */
    private var displayMode: PhotoDisplayMode = PhotoDisplayMode.NORMAL

    /** 每份资料照片最大数量（1=单图，>1=网格） */
    private var _maxCount: Int = 999

    /** 标题 */
    private var _title: String = ""

    /** 是否只读 */
    private var _readonly: Boolean = false

    /** 是否必填 */
    private var _require: Boolean = false

    // ==================== 构造函数 ====================

    /**
     * XML 构造（声明式布局使用，读取 [R.styleable.FormPhotoView]）
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // The typed array must be recycled after reading; PhotoMax falls back to the current
        // _maxCount, so an absent attribute keeps 999.
        val ta: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.FormPhotoView)
        _title = ta.getString(R.styleable.FormPhotoView_PhotoTitle) ?: ""
        _readonly = ta.getBoolean(R.styleable.FormPhotoView_PhotoReadonly, false)
        _require = ta.getBoolean(R.styleable.FormPhotoView_PhotoRequire, false)
        _maxCount = ta.getInteger(R.styleable.FormPhotoView_PhotoMax, _maxCount)
        ta.recycle()
        // Title text is applied only after init, and only on the XML path; the code constructor
        // leaves _title empty.
        init(getMode())
        setTitleText(_title)
    }

    /**
     * 代码构造
     */
    constructor(
        context: Context,
        mode: String,
        viewBean: ViewBean,
        showBorder: Boolean
    ) : super(context, mode, 1, viewBean, showBorder) {
        // Fields keep their defaults on this path, so init applies max count 999, not readonly and
        // not required until setters change them.
        init(mode)
    }

    // ==================== 初始化 ====================

    /**
     * 初始化 FormPhotoView 内部组件。
     */
    private fun init(mode: String) {
        // Example: "grid" and "basic" both resolve to BASIC, while null or an unrecognised string
        // resolves to NORMAL.
        displayMode = PhotoDisplayMode.from(mode)
        gridView = findViewById(R.id.formview_photo_grid)
        gridView.setUiMode(mode)
        gridView.setRequired(_require)
        gridView.setReadonly(_readonly)
        // Must run after gridView is assigned, because it reads the grid's current item click
        // listener and wraps it.
        setupDeleteConfirmation()
        // 触发 configureForMode + setMaxPhotoCount
        setMaxCount(_maxCount)
    }

    /**
     * 在原始 OnGridItemClickListener 基础上包装：在 onReduceClick 时
     * 弹出确认框，用户确认后再执行原始 onReduceClick。
     */
    private fun setupDeleteConfirmation() {
        // The captured listener is whatever the grid holds now; running this method a second time
        // would wrap the wrapper and stack two confirmation dialogs.
        val originalListener = gridView.itemClickListener
        gridView.itemClickListener = (object : GridViewBaseAdapter.OnGridItemClickListener<PhotoValue> {
            override fun onAddClick(view: View) {
                originalListener.onAddClick(view)
            }

            override fun onReduceClick(position: Int, value: PhotoValue) {
                // The view's context must be an Activity, since the cast fails for any other
                // Context.
                TipDialog.showTip(
                    this@FormPhotoView.context as android.app.Activity,
                    "提示",
                    "确认删除照片？",
                    "确定",
                    "取消",
                    null
                ) { val buttonType = this
                    // Only the positive button forwards the removal; cancelling the dialog leaves
                    // the photo in place.
                    if (buttonType == TipDialog.ButtonType.POSITIVE) {
                        originalListener.onReduceClick(position, value)
                    }
                }
            }

            override fun onItemClick(position: Int, value: PhotoValue) {
                originalListener.onItemClick(position, value)
            }

            override fun onItemClickAliYun(position: Int, data: PhotoValue) {
                originalListener.onItemClickAliYun(position, data)
            }

            // Long clicks stop here and are never passed on to the original listener.
            override fun onItemLongClick(position: Int, data: PhotoValue) {
                // 默认不处理
            }
        })
    }

    // ==================== FormViewBehavior ====================

    /**
     * 填充 FormPhotoView 布局资源。
     */
    override fun initContentView(context: Context): View {
        displayMode = PhotoDisplayMode.from(getMode())
        // The same layout is inflated for every display mode; mode-specific sizing is applied
        // later through configureForMode.
        val layoutId = R.layout.layout_photo_view_v2
        return LayoutInflater.from(context).inflate(layoutId, this, false)
    }

    /** 标题位配置 */
    fun setTitlePosition(position: String) {
        // Every call expands the content, drops the background padding and removes the background.
        fullContentView()
        cancelBgPadding()
        cancelBg()
    }

    /** 设置标题 */
    fun setTitle(title: String) {
        this._title = title
        setTitleText(title)
    }

    fun getTitle(): String = _title

    /** 设置必填 */
    fun setRequire(isRequire: Boolean) {
        this._require = isRequire
        setViewRequire(_require)
        gridView.setRequired(_require)
    }

    /**
     * 设置照片最大数量。
     *
     * @param maxCount 最大数量（1=单图，大于 1=网格模式）
     */
    fun setMaxCount(maxCount: Int) {
        this._maxCount = maxCount
        // Example: maxCount 1 gives single-photo mode, while 0, 2 or 999 all give grid mode.
        isSinglePhoto = maxCount == 1
        // The mode is configured before the count is assigned, and the stored observable is handed
        // over again afterwards.
        gridView.configureForMode(isSinglePhoto)
        gridView.maxPhotoCount = maxCount
        // viewObservable 已设置时补注入给 gridView
        viewObservable?.let { gridView.setViewObservable(it) }
    }

    /**
     * 设置 flycode 最大照片数量。
     * 单图模式（maxCount=1）下忽略。
     */
    fun setFlycodeMaxCount(flycodeMaxCount: Int) {
        // isSinglePhoto comes from the last setMaxCount call, so this method only applies after
        // max count is above or below 1.
        if (isSinglePhoto) return
        gridView.setFlycodeMaxPhotoCount(flycodeMaxCount)
        // Overwrites the stored limit, so getMaxCount then reports the flycode value;
        // isSinglePhoto is not recomputed, even for a value of 1.
        _maxCount = flycodeMaxCount
    }

    /**
     * 设置显示时是否忽略最大数量限制。
     */
    fun setIgnoreMaxForDisplay(ignore: Boolean) {
        gridView.setIgnoreMaxForDisplay(ignore)
    }

    /** 获取最大数量 */
    fun getMaxCount(): String = _maxCount.toString()

    // ==================== 数据交互 ====================

    /**
     * 获取当前表单数据，委托给 [PhotoGridView]。
     */
    override fun getData(): FormViewData<Any?> {
        return gridView.getData()
    }

    /**
     * 刷新表单数据，委托给 [PhotoGridView]。
     *
     * 支持：
     * - [FormViewData] 包含 [PhotoViewModelData] 列表
     * - 数据自动过滤空值后传递给 [PhotoGridView.refresh]
     *
     * @param viewData 表单数据（可能包含 PhotoViewModelData 列表）
     */
    override fun refresh(viewData: FormViewData<Any?>) {
        // A value that is not a List throws ClassCastException here; null elements are dropped
        // only from the converted PhotoValue list.
        @Suppress("UNCHECKED_CAST")
        val photos = viewData.getValue() as List<PhotoViewModelData>?
        if (photos != null) {
            // 原始数据交给 PhotoGridView 保存
            val photoValues = photos.filterNotNull().map { it.toPhotoValue() }
            // The grid receives the unfiltered list, nulls included, before refresh is called with
            // the converted values.
            gridView.setPhotoViewModelData(photos)
            gridView.refresh(com.ixrenix.apaas.base.component.view.FormViewData(photoValues))
        } else {
            // A null value is still passed on as a FormViewData wrapping null, rather than
            // skipping the refresh.
            gridView.refresh(com.ixrenix.apaas.base.component.view.FormViewData<Any?>(null))
        }
    }

    override fun getView(): View = this

    // ==================== 标签 ====================

    /**
     * 更新指定索引照片的标签数据。
     */
    fun updateTagAtIndex(index: Int, viewModelData: List<PhotoViewModelData>) {
        gridView.updateTagAtIndex(index, viewModelData)
    }

    /**
     * 更新指定索引照片的 AI 标签数据。
     */
    fun updateAiTagAtIndex(index: Int, viewModelData: List<PhotoViewModelData>) {
        gridView.updateAiTagAtIndex(index, viewModelData)
    }

    /**
     * 设置为群组视图。
     */
    open fun isGroupView() {
        gridView.isGroupView(true)
    }

    // ==================== 只读 / 校验 ====================

    /**
     * 设置只读模式。
     */
    override fun setReadonly(isReadonly: Boolean) {
        // Turning readonly on or off also clears any validation error, via
        // refreshViewAfterValidate(true, "").
        setReadOnly(isReadonly)
        _readonly = isReadonly
        gridView.setReadonly(isReadonly)
        refreshViewAfterValidate(true, "")
    }

    /**
     * 显示/隐藏校验错误提示，并通知容器调整高度。
     */
    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String) {
        // An error is shown only when the value is illegal and the view is editable; isLegal false
        // with _readonly true still gives GONE.
        getErrorTextView().visibility = if (!isLegal && !_readonly) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // The message is set even while hidden, so an empty msg clears any earlier text.
        getErrorTextView().text = msg
        // Height change is reported on every call, whether or not visibility actually changed.
        viewObservable?.onViewHeightChange()
    }

    /**
     * 设置 [FormViewBehavior] 接口要求的必填方法。
     */
    override fun setRequired(isRequired: Boolean) {
        // Like setRequire, this updates the label and passes the required flag on to gridView.
        _require = isRequired
        setViewRequire(_require)
        gridView.setRequired(_require)
    }

    // ==================== 纯 setter（委托给 gridView） ====================

    /** 显示模式切换 */
    fun setDisplayMode(mode: PhotoDisplayMode) {
        displayMode = mode
    }

    /** 表格照片 */
    fun setTablePhoto(isTablePhoto: Boolean) {
        gridView.setTablePhoto(isTablePhoto)
    }

    /** 水印样式 */
    fun setWaterMarkStyle(style: PhotoWaterMarkStyle) {
        // The grid takes the enum's raw value rather than the enum itself.
        gridView.setWaterMarkStyle(style.value)
    }

    /** 水印位置 */
    fun setWaterMarkPosition(position: PhotoWaterMarkPosition) {
        gridView.setWaterMarkPosition(position.value)
    }

    /** 水印组成元素 */
    fun setWaterMarkComposite(composite: String) {
        gridView.setWaterMarkComposite(composite)
    }

    /** 固定缩略图 */
    fun setFixedThumbnail(fixedThumbnail: String) {
        gridView.setFixedThumbnail(fixedThumbnail)
    }

    /** 照片按钮文本 */
    fun setButtonText(buttonText: String) {
        gridView.setButtonText(buttonText)
    }

    /** 照片缩略图尺寸 */
    fun setThumbnailSize(size: String) {
        gridView.thumbnailSize = size
    }

    /** 存储方式 */
    fun setStorage(storage: String) {
        // Forwarded unchanged to setStroges, whose name stays as it is.
        gridView.setStroges(storage)
    }

    /** 照片标签数据 */
    fun setPhotoTagsData(tags: List<PhotoTagsData>) {
        gridView.setPhotoTagsData(tags)
    }

    /** 是否响应点击事件 */
    fun setIsOnClickEvent(isOnClick: Boolean) {
        gridView.isOnClickEvent = isOnClick
    }

    // ==================== 拍照上传委托 setter ====================

    /** 设置拍照委托 */
    fun setCaptureDelegate(delegate: PhotoCaptureDelegate) {
        gridView.setCaptureDelegate(delegate)
    }

    /** 设置照片值变化回调 */
    fun setCallBack(callBack: PhotoViewCallBack) {
        gridView.setCallBack(callBack)
    }

    /** 设置 ViewObservable，并同步给 gridView */
    fun setViewObservable(observable: ViewObservable) {
        this.viewObservable = observable
        // Kept locally as well, so a later setMaxCount can hand the same observable to the grid
        // again.
        gridView.setViewObservable(observable)
    }

    /** 设置即时上传监听器，委托给 gridView */
    fun setUpLoadInstantlyListener(listener: UpLoadInstantlyListener) {
        gridView.setUpLoadInstantlyListener(listener)
    }

    /** 设置上传状态，委托给 gridView.uploading */
    fun setUploading(uploading: Boolean) {
        gridView.setUploading(uploading)
    }

    /** 设置储存照片水印监听器 */
    fun setWaterMarkStoreListener(listener: WaterMarkStoreListener) {
        gridView.setWaterMarkStoreListener(listener)
    }

    /** 获取内部 gridView */
    fun getGridContent(): PhotoGridView = gridView
}
