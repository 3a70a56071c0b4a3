/*
 * Shows a form field's images in a RecyclerView, picking a grid, horizontal strip, truncated strip
 * or single full-width image from the arrangement, overflow and mode settings. ImageViewBuilder
 * gathers the settings, create() makes a bare view, and viewReuse() copies the settings in through
 * build() and then calls init(). init() builds the Glide options and the adapter, sets the title,
 * and starts refreshView(). refresh() stores new data and calls refreshView(), which after a short
 * delay sets the layout manager, widths and spacing, writes display fields into each model, hands
 * the list to the adapter and reports a height change. build() must run before init(), and
 * refreshView() returns early until init() has made the adapter.
 */
package com.ixrenix.apaas.widget.view.image

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ThemeColor
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.display.OnPhotoEditListener
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.photo.FormImageViewActivity

/**
 * The string flags use "1" to mean on, as for thumbEnable, enlargeable and hideTitle; the defaults
 * below are replaced by the builder's values once build() runs.
 */
class FormImageView : LinearLayout, FormViewBehavior<Any?> {
    private var mode = ""
    private var title = ""
    private var viewWidth = ""
    private var viewHeight = ""
    private var thumbEnable = "1"
    private var enlargeable = "1"
    private var maskType = "round"
    private var displayMode: String = "aspectfill"
    private var root: LinearLayout? = null
    private var tvTitle: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var mAdapter: MultipleImageAdapter? = null
    /**
     * Models from the last refresh(); refreshView() writes display fields into these same objects.
     */
    private var value: MutableList<ImageModel>? = null
    private var viewObservable: ViewObservable? = null
    private var onClickedListener: ImageViewOnClickedListener? = null

    private var hideTitle: String = "1"
    private var arrangeStyle = "auto"
    private var overFlowMod = "wrap"
    private var imageOverFlowState: ImageOverFlowState = ImageOverFlowState.WRAP
    private var showImageTitle: String = "1"
    private var mContext: Context? = null
    private var aspectRatio: String = ""
    private var isOnClickEvent = false

    companion object {
        /**
         * 100 * 1024 * 1024 equals 104,857,600 bytes.
         */
        private const val MAX_BITMAP_SIZE = 100 * 1024 * 1024
    }

    /**
     * Copies every builder setting except context; init() reads displayMode, maskType,
     * thumbEnable, hideTitle and title, so this has to come first.
     */
    private fun build(imageViewBuilder: ImageViewBuilder) {
        mode = imageViewBuilder.mode
        viewObservable = imageViewBuilder.viewObservable
        this.onClickedListener = imageViewBuilder.onClickedListener
        this.thumbEnable = imageViewBuilder.thumbEnable
        this.enlargeable = imageViewBuilder.enlargeable
        this.maskType = imageViewBuilder.maskType
        this.displayMode = imageViewBuilder.displayMode
        this.aspectRatio = imageViewBuilder.aspectRatio
        this.isOnClickEvent = imageViewBuilder.isOnClickEvent
        this.viewWidth = imageViewBuilder.viewWidth
        this.viewHeight = imageViewBuilder.viewHeight
        this.title = imageViewBuilder.title
        this.hideTitle = imageViewBuilder.hideTitle
        this.showImageTitle = imageViewBuilder.showImageTitle
        this.arrangeStyle = imageViewBuilder.arrangeStyle
        this.overFlowMod = imageViewBuilder.overFlowMod
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        initView(context)
    }

    /**
     * Inflates the layout into this view and keeps its child views; both constructors call it, but
     * no adapter exists until init() runs.
     */
    fun initView(context: Context) {
        mContext = context
        LayoutInflater.from(context).inflate(R.layout.layout_image_view, this, true)
        root = findViewById(R.id.image_root)
        tvTitle = findViewById(R.id.tv_image_title)
        tvTitle?.setTextColor(ThemeColor.flatLightBlack())
        recyclerView = findViewById(R.id.rv_image_view)
    }

    private fun init() {
        // Stops here if initView() has not set the context.
        val context = this.mContext ?: return

        // Sets btf, the lateinit field that buildBitmapRequestOptions() reads, so the order of
        // these two calls matters.
        initIImageViewScaleType(displayMode)
        val transFormRequestOptions = buildBitmapRequestOptions()
        mAdapter = MultipleImageAdapter(context, transFormRequestOptions, thumbEnable == "1").apply {
            setOnItemCallBack(object : MultipleImageAdapter.OnItemCallBack {
                override fun onItemImgErrorCallBack(view: View, position: Int) {
                    val dataList = value
                    // The bounds check ignores positions that no longer match the current list;
                    // the flag is later passed to the viewer as isDamage.
                    if (dataList != null && dataList.size > position && position >= 0) {
                        dataList[position].isDamage = true
                    }
                }

                override fun onItemDownCallBack(view: View, position: Int) {
                    // A finished load can change the item height, so the parent is asked to
                    // measure again.
                    viewObservable?.onViewHeightChange()
                }

                override fun onItemClickCallBack(view: View, position: Int) {
                    // Opens the viewer only when enlargeable is "1", data exists and
                    // isOnClickEvent is false; the models are turned into ImageUri values,
                    // carrying watermark text with composite "attached" and the damage flag, and
                    // the viewer opens at the tapped position. In every other case the click goes
                    // to the listener.
                    if (enlargeable != null && enlargeable == "1" && value != null && !isOnClickEvent) {
                        val tmpImageValueList = mutableListOf<ImageUri>()
                        value?.forEach {
                            val imageValue = it.toPhotoValue()
                            if (!TextUtils.isEmpty(it.watermark)) {
                                imageValue.waterMark.waterMarkDes = it.watermark
                                imageValue.waterMark.waterMarkComposite = "attached"
                            }
                            imageValue.isDamage = it.isDamage
                            tmpImageValueList.add(imageValue)
                        }
                        QuaroraPhotoService.showMultipleImage(this@FormImageView.context, tmpImageValueList, true, position, object : OnPhotoEditListener {
                            override fun onDelete(imageUri: ImageUri, position: Int) {}
                        })
                    } else {
                        onClickedListener?.onClick()
                    }
                }
            })
        }

        recyclerView?.adapter = mAdapter

        // The title shows only when hideTitle is not "1" and the title is non-empty.
        if (hideTitle == "1" || TextUtils.isEmpty(title)) {
            tvTitle?.visibility = View.GONE
        } else {
            tvTitle?.visibility = View.VISIBLE
            tvTitle?.text = title
        }

        val vto = viewTreeObserver
        // While the view still has zero width, each layout pass queues another refreshView() 800
        // ms later; the first pass that sees a non-zero width removes the listener.
        vto?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (width == 0) {
                    refreshView(800)
                } else {
                    viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            }
        })

        refreshView()
    }

    enum class ImageOverFlowState {
        SINGLE, WRAP, SCROLL, ELLIPSIS,
    }

    /**
     * Keeps the first width seen in ELLIPSIS state, so later passes measure against it rather than
     * against the narrowed RecyclerView.
     */
    private var ellipsisWidth: Int = 0

    /**
     * The layout work is posted with a delay so that widths read inside the task come from a
     * measured view; repeated calls each queue their own pass.
     */
    fun refreshView(delayTime: Int = 10) {
        mAdapter ?: return

        // The order of the checks matters: one image with "auto" gives SINGLE and one image with
        // "list" gives SCROLL, and only then does overFlowMod decide. For example, "auto" with
        // three images and "wrap" gives WRAP.
        imageOverFlowState = when {
            arrangeStyle == "auto" && value?.size == 1 -> ImageOverFlowState.SINGLE
            arrangeStyle == "list" && value?.size == 1 -> ImageOverFlowState.SCROLL
            overFlowMod == "scroll" -> ImageOverFlowState.SCROLL
            overFlowMod == "ellipsis" -> ImageOverFlowState.ELLIPSIS
            else -> ImageOverFlowState.WRAP
        }

        // Grid mode always uses the truncated strip, whatever the other settings are.
        if (mode == "grid") {
            imageOverFlowState = ImageOverFlowState.ELLIPSIS
        }

        recyclerView?.setHasFixedSize(true)
        // With no item animator, the repeated setData() passes do not animate item changes.
        recyclerView?.itemAnimator = null

        recyclerView?.postDelayed({
            var itemCount = value?.size ?: 0
            // The item width is a dp string taken from the first model, with "80" if it is empty;
            // grid mode uses 48 instead.
            var itemWidth = value?.getOrNull(0)?.imageWidth.takeIf { !it.isNullOrEmpty() } ?: "80"
            if (mode == "grid") {
                itemWidth = "48"
            }
            // Items are spaced 4 dp apart only when there is more than one image.
            val offset = if (value?.size!! > 1) 4 else 0
            when (imageOverFlowState) {
                ImageOverFlowState.ELLIPSIS -> {
                    val recyclerView = this.recyclerView
                    if (recyclerView != null) {
                        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                        if (ellipsisWidth == 0) ellipsisWidth = width
                        // Only as many items as fit into the available width are shown
                        itemCount = ellipsisWidth / (DisplayUtil.dp2px(itemWidth.toFloat()) + DisplayUtil.dp2px(offset.toFloat()))
                        // Example: an available width of 1080 px, with dp2px(80)=240 and
                        // dp2px(4)=12, gives 1080/252 = 4 items and a width of dp2px(320) plus
                        // 12*3, which is 960 + 36 = 996 px.
                        recyclerView.layoutParams.width = DisplayUtil.dp2px(itemCount * SafeParser.safeToFloat(itemWidth)) + DisplayUtil.dp2px(offset.toFloat()) * (itemCount - 1).coerceAtLeast(0)

                        if (mode == "grid") {
                            // The height is fixed to match the 48 dp grid item.
                            recyclerView.layoutParams.height = DisplayUtil.dp2px(48f)
                        }
                    }
                }

                ImageOverFlowState.WRAP -> {
                    val width = recyclerView?.width!!
                    // The column count is how many item widths fit, at least one; gaps are left
                    // out here. Example: 1000 px / 240 px = 4 columns, and the width below becomes
                    // 960 + 12*3 = 996 px.
                    var count = width / DisplayUtil.dp2px(itemWidth.toFloat())
                    if (count == 0) count = 1
                    val recyclerView = this.recyclerView
                    if (recyclerView != null) {
                        recyclerView.layoutParams.width = DisplayUtil.dp2px(count * SafeParser.safeToFloat(itemWidth)) + DisplayUtil.dp2px(offset.toFloat()) * (count - 1)

                        recyclerView.layoutManager = GridLayoutManager(context, count, RecyclerView.VERTICAL, false)
                        recyclerView.isVerticalScrollBarEnabled = true
                        recyclerView.isNestedScrollingEnabled = true

                        // Old decorations are removed first, because each refresh adds one and the
                        // gaps would otherwise add up.
                        while (recyclerView.itemDecorationCount > 0) recyclerView.removeItemDecorationAt(0)
                        // The column count lets the decoration leave out the top gap on the first
                        // row and the right gap on the last column.
                        recyclerView.addItemDecoration(SpaceItemDecoration(offset, offset, count))
                    }
                }

                ImageOverFlowState.SCROLL -> {
                    // Shows one horizontal row with a right gap only; a top gap of 0 means no rows
                    // are stacked.
                    recyclerView?.isVerticalScrollBarEnabled = (false)
                    recyclerView?.isHorizontalScrollBarEnabled = (true)
                    recyclerView?.isNestedScrollingEnabled = false
                    recyclerView?.layoutManager = LinearLayoutManager(recyclerView?.context, RecyclerView.HORIZONTAL, false)
                    while ((recyclerView?.itemDecorationCount ?: 0) > 0) recyclerView?.removeItemDecorationAt(0)
                    // Passing itemCount as the run length leaves out the right gap after the last
                    // item.
                    recyclerView?.addItemDecoration(SpaceItemDecoration(0, offset, itemCount))
                }

                else -> {}
            }

            // SINGLE is handled after the when, whose else branch does nothing; the one image
            // fills the width and cannot scroll. With no viewWidth on the model, the item width
            // becomes the RecyclerView width in dp, and "50" if that comes out as "0" because the
            // view is not measured yet.
            if (imageOverFlowState == ImageOverFlowState.SINGLE) {
                recyclerView?.isHorizontalScrollBarEnabled = (false)
                recyclerView?.layoutManager = NonScrollHorizontalLayoutManager(context)
                recyclerView?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
                if (TextUtils.isEmpty(value!![0].viewWidth)) {
                    itemWidth = DisplayUtil.px2dp(recyclerView?.width?.toFloat() ?: 0f).toString()
                    if (itemWidth == "0") itemWidth = "50"
                }
            }

            value?.forEach {
                // A model's hideTitle is cleared only when this view shows its title; otherwise it
                // is "1".
                if (hideTitle != "1" && !TextUtils.isEmpty(title)) {
                    it.hideTitle = ""
                } else {
                    it.hideTitle = "1"
                }
                it.mode = mode
                it.maskType = maskType
                it.imageWidth = itemWidth
                it.imageOverFlowState = imageOverFlowState
                // These are this view's own size in dp, not the RecyclerView's.
                it.viewWidth = DisplayUtil.px2dp(width.toFloat()).toString()
                it.viewHeight = DisplayUtil.px2dp(height.toFloat()).toString()
            }
            // In ELLIPSIS state, itemCount is the number of items that fit, not the list size.
            mAdapter?.setData(value!!, itemCount)
            viewObservable?.onViewHeightChange()
        }, delayTime.toLong())
    }

    override fun getView(): View {
        return this
    }

    /**
     * The form value is cast, not copied, so refreshView() changes the caller's models in place.
     */
    override fun refresh(data: FormViewData<Any?>) {
        @Suppress("UNCHECKED_CAST") value = data.value as MutableList<ImageModel>?
        refreshView()
    }

    fun loadImage(bitmap: Bitmap) {

    }

    /**
     * Maps displayMode to a Glide transformation: "aspectfill" uses CenterCrop, "aspectfit" uses
     * FitCenter, and any other value uses CenterInside.
     */
    private fun initIImageViewScaleType(displayMode: String) {
        btf = when (displayMode) {
            "aspectfill" -> CenterCrop()
            "aspectfit" -> FitCenter()
            else -> CenterInside()
        }
    }

    /**
     * create() returns a view with no settings applied; the settings reach a view only when it is
     * passed to viewReuse().
     */
    class ImageViewBuilder {
        var context: Context? = null
        var mode = ""
        var title = ""
        var thumbEnable = "0"
        var enlargeable = "0"
        var isOnClickEvent = false
        var maskType = "round"
        var displayMode = "aspectfill"
        var aspectRatio = ""
        var viewObservable: ViewObservable? = null
        var onClickedListener: ImageViewOnClickedListener? = null
        var arrangeStyle = "auto"
        var viewWidth = ""
        var viewHeight = ""
        var hideTitle = "1"
        var overFlowMod = "wrap"
        var showImageTitle = ""

        /**
         * setArrangeStyle, setOverFlowMod and setHideTitle check mode, so this should be called
         * before them.
         */
        fun setContext(context: Context?, mode: String): ImageViewBuilder {
            this.context = context
            this.mode = mode
            return this
        }

        fun setVewObservable(viewObservable: ViewObservable): ImageViewBuilder {
            this.viewObservable = viewObservable
            return this
        }

        fun setTitle(title: String): ImageViewBuilder {
            this.title = title
            return this
        }

        fun setArrangeStyle(arrangeStyle: String): ImageViewBuilder {
            // Grid mode forces "list" whatever value is passed in.
            if (mode == "grid") {
                this.arrangeStyle = "list"
            } else {
                this.arrangeStyle = arrangeStyle
            }
            return this
        }

        fun setOverFlowMod(overFlowMod: String): ImageViewBuilder {
            if (mode == "grid") this.overFlowMod = "ellipsis" else this.overFlowMod = overFlowMod
            return this
        }

        fun setHideTitle(hideTitle: String): ImageViewBuilder {
            // An empty value becomes "1" (hidden), and grid mode always hides the title.
            val hideTitle1 = if (TextUtils.isEmpty(hideTitle)) "1" else hideTitle
            if (mode == "grid") this.hideTitle = "1" else this.hideTitle = hideTitle1
            return this
        }

        fun setShowImageTitle(showImageTitle: String): ImageViewBuilder {
            this.showImageTitle = showImageTitle
            return this
        }

        fun setThumbEnable(thumbEnable: String): ImageViewBuilder {
            this.thumbEnable = thumbEnable
            return this
        }

        fun setIsOnClickEvent(isOnClickEvent: Boolean): ImageViewBuilder {
            this.isOnClickEvent = isOnClickEvent
            return this
        }

        fun setEnlargeable(enlargeable: String): ImageViewBuilder {
            this.enlargeable = enlargeable
            return this
        }

        fun setMaskType(maskType: String): ImageViewBuilder {
            this.maskType = maskType
            return this
        }

        fun setAspectRatio(aspectRatio: String): ImageViewBuilder {
            this.aspectRatio = aspectRatio
            return this
        }

        fun setDisplayMode(displayMode: String): ImageViewBuilder {
            this.displayMode = displayMode
            return this
        }

        fun setOnClickedListener(onClickedListener: ImageViewOnClickedListener?): ImageViewBuilder {
            this.onClickedListener = onClickedListener
            return this
        }

        fun create(): FormImageView {
            // Needs setContext() to have given a non-null context, or the !! throws.
            return FormImageView(context!!)
        }

        /**
         * A null view is returned as it is, with nothing applied.
         */
        fun viewReuse(view: FormImageView?): FormImageView? {
            if (view != null) {
                view.build(this)
                view.init()
            }
            return view
        }
    }

    /**
     * Used for SINGLE so that the lone image cannot be scrolled sideways.
     */
    class NonScrollHorizontalLayoutManager(context: Context) : LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
        override fun canScrollHorizontally(): Boolean {
            return false
        }
    }

    /**
     * The space values are in dp; count is the number of items per row or run.
     */
    class SpaceItemDecoration(private val mSpaceT: Int, private val mSpaceR: Int, val count: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildLayoutPosition(view)
            // Every item except the last of each run of `count` items gets a right gap.
            if (count > 0 && (position + 1) % count != 0) {
                outRect.right = DisplayUtil.dp2px(mSpaceR.toFloat())
            }
            // Example with count 3: positions 0 and 1 get a right gap and 2 does not; positions 3
            // and up also get a top gap.
            if (position < count) {
                return
            }
            outRect.top = DisplayUtil.dp2px(mSpaceT.toFloat())
        }

    }

    private lateinit var btf: BitmapTransformation
    /**
     * Glide options with no animation and no disk cache. A blank maskType adds no transform;
     * "round" adds 8 dp rounded corners after btf; "circle" uses CircleCrop alone, ignoring
     * displayMode; any other mask applies only btf.
     */
    fun buildBitmapRequestOptions(): RequestOptions {
        var requestOptions = RequestOptions()
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.NONE)

        if (maskType.isBlank()) return requestOptions

        requestOptions = if (maskType == "round") {
            requestOptions.transform(btf, RoundedCorners(DisplayUtil.dp2px(8f)))
        } else if (maskType == "circle") {
            requestOptions.transform(CircleCrop())
        } else {
            requestOptions.transform(btf)
        }
        return requestOptions
    }

    fun showBigPicture(view: View, value: ImageUri) {
        showBigPicture2(value)
    }

    private fun showBigPicture2(value: ImageUri) {
        val intent = Intent(context, FormImageViewActivity::class.java)
        // The ImageUri goes across as a Gson JSON string under the "imageUri" extra.
        intent.putExtra("imageUri", Gson().toJson(value))
        context.startActivity(intent)
    }

    /**
     * The adapter click calls onClick() when the built-in viewer is not opened.
     */
    interface ImageViewOnClickedListener {
        fun onClick()
        fun clickShowBigPicture(value: ImageModel)
        fun downLoadImageAndRefreshView(value: ImageModel, requestOptions: RequestOptions)
    }
}
