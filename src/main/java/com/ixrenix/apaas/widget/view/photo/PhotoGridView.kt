/*
 * Shows a form field's photos as square tiles in a wrapping FlexboxLayout. The photo tiles are
 * followed by a camera add tile, an optional reduce tile, or, for an empty read-only group, a
 * placeholder tile. refresh stamps watermark, thumbnail and storage settings onto incoming
 * PhotoValue items. It then compares per-item and container string keys with those cached at the
 * last render, and either does nothing, appends or trims tiles, replaces changed tiles, or
 * rebuilds everything through refreshView. photoItemViews, lastItemKeys and viewModelData are kept
 * index-aligned with photoData, and each tile carries its index in view tags that are renumbered
 * after inserts and removals. Clicks go through itemClickListener, which edits photoData or hands
 * capture and preview requests to captureDelegate, and value changes reach viewObservable and
 * callBack as merged view-model data.
 */
package com.ixrenix.apaas.widget.view.photo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.photolib.UpLoadInstantlyListener
import com.ixrenix.apaas.photolib.WaterMarkStoreListener
import com.ixrenix.apaas.photolib.core.ImageLoader
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.core.WaterMark
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.bean.PhotoTagsData
import com.ixrenix.apaas.widget.bean.PhotoViewModelData
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.service.WaterMarkTransformation
import com.ixrenix.apaas.widget.util.WidgetUtil
import com.ixrenix.apaas.widget.view.DrawableTextView
import com.ixrenix.apaas.widget.view.SafeClickListener
import com.ixrenix.apaas.widget.view.gridview.GridViewBaseAdapter
import com.ixrenix.apaas.widget.view.shortvideo.view.LoadingView

import java.io.File
import java.lang.ref.WeakReference

/**
 * Implements FormViewBehavior, so the form reads and writes the value through getData and refresh
 * and drives the required and read-only state through setRequired and setReadonly.
 */
class PhotoGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), FormViewBehavior<Any?> {

    companion object {
        /**
         * Until setFlycodeMaxPhotoCount or a count policy raises it, canAddPhoto allows only one
         * photo.
         */
        private const val DEFAULT_MAX_COUNT = 1
    }

    /**
     * Assigned in init, so it is set before any tile exists; the delete icon and tile click
     * handlers call into it.
     */
    lateinit var itemClickListener: GridViewBaseAdapter.OnGridItemClickListener<PhotoValue>

    /**
     * Upper bound checked by canAddPhoto; refreshView and applyCountPolicy raise it to
     * flucodeNUmber while fewer photos than that are held.
     */
    var maxPhotoCount: Int = DEFAULT_MAX_COUNT
    /**
     * Source of truth for tile order: index i here matches photoItemViews[i], lastItemKeys[i] and,
     * after getUpdateVMData, viewModelData[i].
     */
    var photoData: MutableList<PhotoValue> = mutableListOf()
    /**
     * Copied by refresh into each ImageUri whose own stroges is empty.
     */
    private var stroges: String? = null
    private var isUploading: Boolean = false
    /**
     * Gates canAddPhoto and is passed to preview requests; setReadonly sets it together with
     * readOnly.
     */
    var _readonly: Boolean = false
    /**
     * Tag definitions; a tile shows one only where its key equals a tag string in that photo's
     * view-model entry.
     */
    var photoTags: MutableList<PhotoTagsData> = mutableListOf()
    /**
     * Read by index when drawing tags and AI overlays, so it must stay aligned with photoData;
     * getUpdateVMData realigns it.
     */
    private var viewModelData: MutableList<PhotoViewModelData> = mutableListOf()
    private var callBack: PhotoViewCallBack? = null
    private var isSingleMode: Boolean = false
    private var isGroup: Boolean = false
    var require = false
    /**
     * Controls delete icon visibility, the read-only click path and the empty placeholder.
     */
    private var readOnly = false
    private var waterMarkStyle: String = PhotoWaterMarkStyle.CLEAR.value
    private var waterMarkComposite: String = "blended"
    private var displayMode: PhotoDisplayMode = PhotoDisplayMode.NORMAL
    private var waterMarkPosition: String = PhotoWaterMarkPosition.BOTTOM.value
    /**
     * "1" asks for a fixed 72dp tile in single mode; any other value uses the width-based single
     * size.
     */
    private var fixedThumbnail: String = "0"
    /**
     * Zero means no single-mode size has been computed, and tiles fall back to an itemSizeDp
     * square.
     */
    internal var singleItemWidth = 0
    internal var singleItemHeight = 0
    /**
     * Whether an add tile should be present; syncAddButton adds or removes addItemView to match
     * it.
     */
    private var operatorAdd = true
    private var operatorReduce = false
    /**
     * Zero means no extra limit; otherwise canAddPhoto also requires the photo count to stay below
     * it.
     */
    private var flucodeNUmber = 0
    private var ignoreMaxForDisplay: Boolean = false
    /**
     * Tile edge in dp: 72 normally, 40 in compact mode, set by applyViewResource.
     */
    private var itemSizeDp: Int = 72
    private var buttonText: String = ""
    private var viewObservable: ViewObservable? = null
    private var waterMarkStoreListener: WaterMarkStoreListener? = null
    private var upLoadInstantlyListener: UpLoadInstantlyListener? = null
    private var captureDelegate: PhotoCaptureDelegate? = null

    /**
     * Photo tile views in photoData order, excluding the add, reduce and placeholder tiles.
     */
    private val photoItemViews = mutableListOf<View>()
    /**
     * Per-photo render keys from the last render, compared by refresh to find appended, removed or
     * changed tiles.
     */
    private val lastItemKeys = mutableListOf<String>()
    private var lastChromeKey: String? = null
    /**
     * Null until the first render, which makes the first refresh always take the full rebuild
     * path.
     */
    private var lastContainerKey: String? = null
    private var lastPlaceholderShown: Boolean? = null

    var isOnClickEvent: Boolean = false
    var thumbnailSize: String? = null

    private lateinit var flexContainer: FlexboxLayout
    private var addItemView: View? = null
    private var reduceItemView: View? = null
    private var deleteIconBitmap: Bitmap? = null

    /**
     * Compact when used as a table photo or when the display mode asks for compact size; it picks
     * 40dp tiles and hides the add text.
     */
    private fun isCompactMode(): Boolean = isTablePhoto || displayMode.isCompactSize

    private var isTablePhoto: Boolean = false

    init {
        flexContainer = FlexboxLayout(context).apply {
            flexDirection = FlexDirection.ROW
            flexWrap = FlexWrap.WRAP
            justifyContent = JustifyContent.FLEX_START
            alignItems = AlignItems.FLEX_START
        }
        addView(flexContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // The container's right margin cancels the right margin each tile carries (see
        // applyItemMargin), so the last column ends flush with this view's edge.
        applyFlexContainerNegativeMargin()

        // Rendered once and shared by every photo tile's delete button.
        deleteIconBitmap = IconDataManager.getIcon(
            context, "close", context.resources.getColor(R.color.text1), 16
        )

        // With the defaults (not read-only, no photos, maxPhotoCount 1, flucodeNUmber 0) this
        // holds, so a fresh view starts with an add tile.
        if (canAddPhoto()) {
            addItemView = buildAddItemView()
            flexContainer.addView(addItemView)
            operatorAdd = true
        }

        itemClickListener = object : GridViewBaseAdapter.OnGridItemClickListener<PhotoValue> {
            override fun onReduceClick(position: Int, value: PhotoValue) {
                // Bounds are checked because the position comes from a view tag that may trail a
                // list changed elsewhere.
                if (photoData.isNotEmpty() && position < photoData.size) {
                    // photoData is shortened before removePhotoViewAt so its syncAddButton call
                    // sees the new count and can bring back the add tile.
                    photoData.removeAt(position)
                    removePhotoViewAt(position)
                    notifyValueChange(getUpdateVMData())
                    viewObservable?.onViewHeightChange()
                }
            }

            override fun onAddClick(view: View) {
                // Ignored while uploading, so no new capture starts until setUploading(false).
                if (isUploading) return
                waterMarkStoreListener?.onStoreWaterMark()
                // Copies every current ImageUri with copyImageUri, so the delegate gets separate
                // objects whose empty localPath is filled in.
                val urls = ArrayList<ImageUri>().also { list ->
                    if (photoData.isNotEmpty()) {
                        photoData.forEach { list.add(copyImageUri(it.imageUri)) }
                    }
                }
                // The tile view is passed along as the anchor, together with maxPhotoCount as the
                // limit.
                captureDelegate?.onCaptureRequest(urls, maxPhotoCount, view)
            }

            // Tile clicks use this path; it forwards the same preview request as onItemClick.
            override fun onItemClickAliYun(position: Int, data: PhotoValue) {
                val urls: MutableList<ImageUri> = photoData.map { it.imageUri }.toMutableList()
                captureDelegate?.onPreviewRequest(position, ArrayList(urls), _readonly)
            }

            override fun onItemClick(position: Int, value: PhotoValue) {
                val urls: MutableList<ImageUri> = photoData.map { it.imageUri }.toMutableList()
                captureDelegate?.onPreviewRequest(position, ArrayList(urls), _readonly)
            }

            override fun onItemLongClick(position: Int, data: PhotoValue) {}
        }
    }

    /**
     * Builds one photo tile from the shared item layout. The size is the single-mode size when
     * both single dimensions are positive, otherwise an itemSizeDp square, e.g. 72dp.
     */
    private fun buildPhotoItemView(index: Int): View {
        val root = LayoutInflater.from(context)
            .inflate(R.layout.item_formview_gridview_v2, flexContainer, false) as LinearLayout
        val data = photoData[index]

        val itemWidth: Int
        val itemHeight: Int
        if (singleItemWidth > 0 && singleItemHeight > 0) {
            itemWidth = singleItemWidth
            itemHeight = singleItemHeight
        } else {
            itemWidth = DisplayUtil.dp2px(itemSizeDp)
            itemHeight = itemWidth
        }

        val cardPhoto = root.findViewById<CardView>(R.id.item_card_photo)
        val imageView = root.findViewById<ImageView>(R.id.item_grid_icon)
        val loadingView = root.findViewById<LoadingView>(R.id.item_grid_loading_view)
        val deleteImg = root.findViewById<ImageView>(R.id.item_grid_delete)
        val addContainer = root.findViewById<LinearLayout>(R.id.item_add_container)
        val tagFlexboxLayout = root.findViewById<FlexboxLayout>(R.id.item_grid_flexboxLayout)
        val blurView = root.findViewById<TextView>(R.id.item_grid_blur)
        val fakeView = root.findViewById<TextView>(R.id.item_grid_fake)
        val statusView = root.findViewById<TextView>(R.id.item_photo_status)
        val itemContainer = root.findViewById<View>(R.id.item_container)

        applySize(root, cardPhoto, itemContainer, imageView, itemWidth, itemHeight)

        // The same layout also serves the add tile, so its add section is hidden here.
        addContainer?.visibility = View.GONE
        imageView.visibility = View.VISIBLE

        val imageUri = data.imageUri
        loadPhotoImage(imageUri, imageView, itemWidth, itemHeight)

        deleteImg.visibility = if (readOnly) View.GONE else View.VISIBLE
        deleteIconBitmap?.let { deleteImg.setImageBitmap(it) }
        deleteImg.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(whichView: View?) {
                // The index is read from the tag at click time, not captured, so it stays right
                // after addPhotoViewAt or removePhotoViewAt renumber the tags.
                val pos = whichView?.tag as? Int ?: return
                if (pos < photoData.size) {
                    itemClickListener.onReduceClick(pos, photoData[pos])
                }
            }
        })

        // Reflects isUploading when the tile is built; setUploading updates tiles that already
        // exist.
        if (isUploading) {
            loadingView.visibility = View.VISIBLE
            loadingView.setLoadingViewColor(Color.BLACK)
            loadingView.startLoading(index)
        } else {
            loadingView.visibility = View.GONE
            loadingView.stopLoading(true)
        }

        showTagViews(tagFlexboxLayout, blurView, fakeView, statusView, index)

        root.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) {
                val pos = v?.getTag(R.id.item_grid_icon) as? Int ?: return
                // In read-only mode with isOnClickEvent set, a tap goes to upLoadInstantlyListener
                // instead of opening the preview.
                if (this@PhotoGridView.readOnly && this@PhotoGridView.isOnClickEvent) {
                    upLoadInstantlyListener?.onClickEvent()
                } else if (pos < photoData.size) {
                    itemClickListener.onItemClickAliYun(pos, photoData[pos])
                }
            }
        })

        // The root keeps its index under the item_grid_icon key and the delete button under its
        // plain tag; both are renumbered by addPhotoViewAt and removePhotoViewAt.
        root.setTag(R.id.item_grid_icon, index)
        deleteImg.tag = index
        applyItemMargin(root)
        return root
    }

    /**
     * Builds the camera add tile, always as an itemSizeDp square regardless of the single-mode
     * size.
     */
    private fun buildAddItemView(): View {
        val root = LayoutInflater.from(context)
            .inflate(R.layout.item_formview_gridview_v2, flexContainer, false) as LinearLayout
        val itemSize = DisplayUtil.dp2px(itemSizeDp)

        val cardPhoto = root.findViewById<CardView>(R.id.item_card_photo)
        val imageView = root.findViewById<ImageView>(R.id.item_grid_icon)
        val deleteImg = root.findViewById<ImageView>(R.id.item_grid_delete)
        val addContainer = root.findViewById<LinearLayout>(R.id.item_add_container)
        val addIcon = root.findViewById<ImageView>(R.id.item_add_icon)
        val addText = root.findViewById<TextView>(R.id.item_add_text)
        val loadingView = root.findViewById<LoadingView>(R.id.item_grid_loading_view)
        val tagFlexboxLayout = root.findViewById<FlexboxLayout>(R.id.item_grid_flexboxLayout)
        val itemContainer = root.findViewById<View>(R.id.item_container)

        applySize(root, cardPhoto, itemContainer, imageView, itemSize, itemSize)

        imageView.visibility = View.GONE
        deleteImg.visibility = View.GONE
        loadingView.visibility = View.GONE
        tagFlexboxLayout.visibility = View.GONE

        addContainer?.visibility = View.VISIBLE
        addContainer?.layoutParams?.width = itemSize
        addContainer?.layoutParams?.height = itemSize

        addIcon?.setImageResource(R.drawable.img_camera)
        // Small tiles scale the icon to 40% of the tile, e.g. 40dp gives a 16dp icon; larger tiles
        // use a fixed 24dp.
        val iconSize = DisplayUtil.dp2px(
            if (itemSizeDp <= 48) itemSizeDp * 0.4f else 24f
        )
        addIcon?.layoutParams?.width = iconSize
        addIcon?.layoutParams?.height = iconSize

        // The label is shown only when button text is set and the view is not compact.
        if (TextUtils.isEmpty(buttonText) || isCompactMode()) {
            addText?.visibility = View.GONE
        } else {
            addText?.text = buttonText.translate()
            addText?.visibility = View.VISIBLE
        }

        root.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(whichView: View?) {
                itemClickListener.onAddClick(root)
            }
        })

        applyItemMargin(root)
        return root
    }

    /**
     * Builds a tile showing a static drawable through Glide, with an error fallback; it has no
     * click handler and no explicit size.
     */
    private fun buildReduceItemView(): View {
        val root = LayoutInflater.from(context)
            .inflate(R.layout.item_formview_gridview_v2, flexContainer, false) as LinearLayout
        val imageView = root.findViewById<ImageView>(R.id.item_grid_icon)
        val addContainer = root.findViewById<LinearLayout>(R.id.item_add_container)
        val deleteImg = root.findViewById<ImageView>(R.id.item_grid_delete)
        val tagFlexboxLayout = root.findViewById<FlexboxLayout>(R.id.item_grid_flexboxLayout)

        imageView.visibility = View.VISIBLE
        addContainer?.visibility = View.GONE
        deleteImg.visibility = View.GONE
        tagFlexboxLayout.visibility = View.GONE

        val requestOptions = RequestOptions().error(R.drawable.ic_error)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(context.applicationContext)
            .load(R.drawable.img_grid_min)
            .apply(requestOptions)
            .into(imageView)

        applyItemMargin(root)
        return root
    }

    /**
     * Builds the non-clickable tile shown instead of the add tile for an empty read-only group; it
     * shows translated text on the empty-state background.
     */
    private fun buildEmptyPlaceholderView(): View {
        val root = LayoutInflater.from(context)
            .inflate(R.layout.item_formview_gridview_v2, flexContainer, false) as LinearLayout
        val itemSize = DisplayUtil.dp2px(itemSizeDp)

        val cardPhoto = root.findViewById<CardView>(R.id.item_card_photo)
        val imageView = root.findViewById<ImageView>(R.id.item_grid_icon)
        val deleteImg = root.findViewById<ImageView>(R.id.item_grid_delete)
        val addContainer = root.findViewById<LinearLayout>(R.id.item_add_container)
        val addIcon = root.findViewById<ImageView>(R.id.item_add_icon)
        val addText = root.findViewById<TextView>(R.id.item_add_text)
        val loadingView = root.findViewById<LoadingView>(R.id.item_grid_loading_view)
        val tagFlexboxLayout = root.findViewById<FlexboxLayout>(R.id.item_grid_flexboxLayout)
        val itemContainer = root.findViewById<View>(R.id.item_container)

        applySize(root, cardPhoto, itemContainer, imageView, itemSize, itemSize)

        imageView.visibility = View.GONE
        deleteImg.visibility = View.GONE
        loadingView.visibility = View.GONE
        tagFlexboxLayout.visibility = View.GONE

        addContainer?.setBackgroundResource(R.drawable.bg_photo_empty)
        addContainer?.visibility = View.VISIBLE
        addContainer?.layoutParams?.width = itemSize
        addContainer?.layoutParams?.height = itemSize
        addIcon?.visibility = View.GONE
        addText?.text = "未拍摄".translate()
        addText?.visibility = View.VISIBLE

        applyItemMargin(root)
        return root
    }

    /**
     * Gives the root, card, inner container and image the same size so every layer of the tile
     * matches.
     */
    private fun applySize(
        root: View, card: CardView, container: View,
        imageView: ImageView, w: Int, h: Int
    ) {
        root.layoutParams.width = w
        root.layoutParams.height = h
        card.layoutParams.width = w
        card.layoutParams.height = h
        container.layoutParams.width = w
        container.layoutParams.height = h
        imageView.layoutParams.width = w
        imageView.layoutParams.height = h
    }

    private fun applyItemMargin(view: View) {
        // Single mode uses no gap; otherwise the gap comes from the display mode's grid spacing.
        val gap = if (isSingleMode) 0 else DisplayUtil.dp2px(PhotoSizeSpec.gridSpacingDp(displayMode))
        val lp = view.layoutParams as? FlexboxLayout.LayoutParams ?: return
        // Only right and bottom margins are set, so the container's negative right margin offsets
        // the trailing one.
        lp.rightMargin = gap
        lp.bottomMargin = gap
        view.layoutParams = lp
    }

    private fun applyFlexContainerNegativeMargin() {
        val gap = if (isSingleMode) 0 else DisplayUtil.dp2px(PhotoSizeSpec.gridSpacingDp(displayMode))
        val lp = flexContainer.layoutParams as? MarginLayoutParams ?: return
        // Layout params are reassigned only when the value differs, since assigning them asks for
        // a new layout.
        if (lp.rightMargin != -gap) {
            lp.rightMargin = -gap
            flexContainer.layoutParams = lp
        }
    }

    override fun getData(): FormViewData<Any?> = FormViewData(photoData)

    override fun refresh(formViewBaseValue: FormViewData<Any?>) {
        // A null value returns with nothing changed.
        val newPhotoValues = formViewBaseValue.getValue() as List<PhotoValue>? ?: return

        for (photoValue in newPhotoValues) {
            val imageUri = photoValue.imageUri
            // Mutates the incoming items so each carries this view's current watermark settings.
            imageUri.waterMark.waterMarkPosition = waterMarkPosition
            imageUri.waterMark.waterMarkStyle = waterMarkStyle
            imageUri.waterMark.waterMarkComposite = waterMarkComposite

            // Items get "200" when no thumbnail size was configured.
            val thumbSize = thumbnailSize ?: "200"
            imageUri.thumbnailSize = thumbSize

            val imgStroges = imageUri.stroges
            // An item that already names its own stroges keeps it.
            if (imgStroges.isEmpty()) {
                imageUri.stroges = stroges ?: ""
            }
        }

        photoData.clear()
        photoData.addAll(newPhotoValues)

        // Single mode needs the view width to size its tile. Before the first layout the width is
        // 0, so the work is deferred to post, followed by a full rebuild, and the key diff below
        // is skipped.
        if (isSingleMode && singleItemWidth == 0) {
            if (width <= 0) {
                post {
                    if (isSingleMode && singleItemWidth == 0) {
                        applySingleItemSize()
                    }
                    refreshView(false)
                }
                return
            }
            applySingleItemSize()
        }

        // Skip rebuilding when nothing rendered has changed; otherwise update incrementally where possible
        val addVisible = applyCountPolicy()
        // Applies the flucodeNUmber raise to maxPhotoCount and returns whether an add tile should
        // be shown, without touching operatorAdd.
        val containerKey = computeContainerKey(addVisible)
        val itemKeys = photoData.indices.map { computeItemKey(it) }
        // Nothing rendered differs from the last render, so the existing tiles stay as they are.
        if (containerKey == lastContainerKey && itemKeys == lastItemKeys) {
            return
        }

        // Without a cached render every shortcut below is false, so the first refresh falls
        // through to a full rebuild.
        val hasCache = lastContainerKey != null
        val chromeKey = computeChromeKey()
        val placeholderShown = computePlaceholderShown(addVisible)
        // Showing or hiding the placeholder changes the tile set, so it takes a full rebuild.
        val placeholderChanged = hasCache && lastPlaceholderShown != placeholderShown
        val chromeUnchanged = hasCache && chromeKey == lastChromeKey
        // Old keys form a prefix of the new ones: e.g. old [a,b] and new [a,b,c] add only the tile
        // for index 2.
        val appended = chromeUnchanged && itemKeys.size > lastItemKeys.size &&
            itemKeys.subList(0, lastItemKeys.size) == lastItemKeys
        // New keys form a prefix of the old ones: e.g. old [a,b,c] and new [a] remove index 1
        // twice, each removal shifting the next tile into that slot.
        val removed = chromeUnchanged && itemKeys.size < lastItemKeys.size &&
            lastItemKeys.subList(0, itemKeys.size) == itemKeys
        // Same count with unchanged chrome: only tiles whose key differs are rebuilt in place.
        val sameCount = chromeUnchanged && itemKeys.size == lastItemKeys.size

        when {
            placeholderChanged -> refreshView(false)
            appended -> {
                for (index in lastItemKeys.size until photoData.size) {
                    addPhotoViewAt(index)
                }
                viewObservable?.onViewHeightChange()
            }
            removed -> {
                repeat(lastItemKeys.size - itemKeys.size) {
                    removePhotoViewAt(itemKeys.size)
                }
                viewObservable?.onViewHeightChange()
            }
            sameCount -> {
                itemKeys.indices.forEach { index ->
                    if (itemKeys[index] != lastItemKeys[index]) {
                        replacePhotoViewAt(index)
                    }
                }
                // replacePhotoViewAt refreshes only item keys, so the add tile and the container
                // keys are brought up to date here.
                syncAddButton(addVisible)
                cacheRenderKeys()
                viewObservable?.onViewHeightChange()
            }
            else -> refreshView(false)
        }
    }

    /**
     * Full rebuild. getUpdateVMData runs first, so viewModelData is realigned with photoData
     * before the tiles read it for tags and AI overlays.
     */
    private fun refreshView(isValueChange: Boolean) {
        val vmData = getUpdateVMData()

        // While fewer photos than flucodeNUmber are held, the limit is raised to it, reopening the
        // add tile.
        if (photoData.size < flucodeNUmber) {
            operatorAdd = true
            maxPhotoCount = flucodeNUmber
        }
        operatorAdd = canAddPhoto()

        // Removing every child also drops the add and reduce tiles, so their references are
        // cleared and rebuilt below.
        flexContainer.removeAllViews()
        photoItemViews.clear()
        addItemView = null
        reduceItemView = null

        for (index in photoData.indices) {
            val itemView = buildPhotoItemView(index)
            flexContainer.addView(itemView)
            photoItemViews.add(itemView)
        }

        // The add tile and the placeholder never appear together, since the placeholder requires
        // the add tile to be hidden.
        if (operatorAdd) {
            addItemView = buildAddItemView()
            flexContainer.addView(addItemView)
        } else if (computePlaceholderShown()) {
            flexContainer.addView(buildEmptyPlaceholderView())
        }

        if (operatorReduce) {
            reduceItemView = buildReduceItemView()
            flexContainer.addView(reduceItemView)
        }

        // refresh passes false, so loading a value does not report a value change.
        if (isValueChange) {
            notifyValueChange(vmData)
        }

        cacheRenderKeys()
        viewObservable?.onViewHeightChange()
    }

    private fun applyCountPolicy(): Boolean {
        if (photoData.size < flucodeNUmber) {
            maxPhotoCount = flucodeNUmber
        }
        return canAddPhoto()
    }

    /**
     * Adds or removes only the add tile. A new add tile is appended after every existing child,
     * and nothing happens when the state already matches.
     */
    private fun syncAddButton(target: Boolean = canAddPhoto()) {
        if (operatorAdd == target) return
        operatorAdd = target
        if (target) {
            if (addItemView == null) {
                addItemView = buildAddItemView()
                flexContainer.addView(addItemView)
            }
        } else {
            addItemView?.let { flexContainer.removeView(it) }
            addItemView = null
        }
    }

    /**
     * Any change to these layout-wide settings forces refresh into a full rebuild, because every
     * tile may look different.
     */
    private fun computeChromeKey(): String {
        return buildString {
            append(operatorReduce).append('|')
            append(readOnly).append('|')
            append(_readonly).append('|')
            append(isUploading).append('|')
            append(itemSizeDp).append('|')
            append(singleItemWidth).append('x').append(singleItemHeight).append('|')
            append(isSingleMode).append('|')
            append(isCompactMode()).append('|')
            append(displayMode).append('|')
            append(buttonText)
        }
    }

    /**
     * Extends the chrome key with add tile and placeholder visibility, so a value that flips
     * either one is not skipped as unchanged.
     */
    private fun computeContainerKey(addVisible: Boolean = operatorAdd): String {
        return buildString {
            append(computeChromeKey()).append('|')
            append(addVisible).append('|')
            append(computePlaceholderShown(addVisible))
        }
    }

    /**
     * E.g. read-only, in a group, no photos and no add tile: the placeholder shows; any photo or
     * an add tile hides it.
     */
    private fun computePlaceholderShown(addVisible: Boolean = operatorAdd): Boolean {
        return !addVisible && readOnly && isGroup && photoData.isEmpty()
    }

    /**
     * Covers everything that changes a tile's image or overlays; a missing view-model entry
     * contributes "null" strings, and an index past the list gives "".
     */
    private fun computeItemKey(index: Int): String {
        if (index >= photoData.size) return ""
        val imageUri = photoData[index].imageUri
        val vm = viewModelData.getOrNull(index)
        return buildString {
            append(imageUri.fileName).append(',')
            append(imageUri.localPath).append(',')
            append(imageUri.httpUrl).append(',')
            append(imageUri.isDamage).append(',')
            append(imageUri.thumbnailSize).append(',')
            append(imageUri.waterMark.waterMarkDes).append(',')
            append(imageUri.waterMark.waterMarkStyle).append(',')
            append(imageUri.waterMark.waterMarkPosition).append(',')
            append(imageUri.waterMark.waterMarkComposite).append(',')
            append(vm?.tags?.joinToString("+")).append(',')
            append(vm?.aiStatus).append(',')
            append(vm?.getIsBlur()).append(',')
            append(vm?.getIsFake())
        }
    }

    /**
     * Uses operatorAdd as the add visibility, so it must run after operatorAdd reflects the
     * rendered state.
     */
    private fun cacheRenderKeys() {
        lastChromeKey = computeChromeKey()
        lastContainerKey = computeContainerKey()
        lastPlaceholderShown = computePlaceholderShown()
        lastItemKeys.clear()
        photoData.indices.forEach { lastItemKeys.add(computeItemKey(it)) }
    }

    /**
     * Updates only existing slots; inserting or removing keys is handled by addPhotoViewAt and
     * removePhotoViewAt.
     */
    private fun syncItemKeyAt(index: Int) {
        if (index in lastItemKeys.indices) {
            lastItemKeys[index] = computeItemKey(index)
        }
    }

    /**
     * Rebuilds the tile at the same child position. It does nothing when no tile is tracked for
     * the index or that tile is not in the container.
     */
    private fun replacePhotoViewAt(index: Int) {
        val oldView = photoItemViews.getOrNull(index) ?: return
        val childIndex = flexContainer.indexOfChild(oldView)
        if (childIndex < 0) return

        val newView = buildPhotoItemView(index)
        flexContainer.removeView(oldView)
        flexContainer.addView(newView, childIndex)
        photoItemViews[index] = newView
        syncItemKeyAt(index)
    }

    /**
     * Expects a tracked tile at position and photoData already shortened; the tiles after it are
     * renumbered down by one.
     */
    private fun removePhotoViewAt(position: Int) {
        val view = photoItemViews.removeAt(position)
        flexContainer.removeView(view)

        for (i in position until photoItemViews.size) {
            val itemView = photoItemViews[i]
            itemView.setTag(R.id.item_grid_icon, i)
            itemView.findViewById<ImageView>(R.id.item_grid_delete)?.tag = i
        }

        // The add tile may return now that fewer photos are held.
        syncAddButton()
        if (position in lastItemKeys.indices) {
            lastItemKeys.removeAt(position)
        }
        // Container keys are recomputed without a rebuild, so the next refresh compares against
        // the state now on screen.
        lastChromeKey = computeChromeKey()
        lastContainerKey = computeContainerKey()
        lastPlaceholderShown = computePlaceholderShown()
    }

    /**
     * Expects photoData[index] to exist. The new tile goes just before the add tile, else before
     * the reduce tile, else at the end, which matches appending.
     */
    private fun addPhotoViewAt(index: Int) {
        val itemView = buildPhotoItemView(index)
        photoItemViews.add(index, itemView)

        val insertPos = addItemView
            ?.let { flexContainer.indexOfChild(it) }
            .takeIf { it != null && it >= 0 }
            ?: reduceItemView
                ?.let { flexContainer.indexOfChild(it) }
                .takeIf { it != null && it >= 0 }
            ?: flexContainer.childCount
        flexContainer.addView(itemView, insertPos)

        // Tiles after the inserted one move up an index, so their click and delete tags are
        // shifted to match.
        for (i in index + 1 until photoItemViews.size) {
            val shiftedView = photoItemViews[i]
            shiftedView.setTag(R.id.item_grid_icon, i)
            shiftedView.findViewById<ImageView>(R.id.item_grid_delete)?.tag = i
        }

        // The add tile may disappear once the new count reaches the limit.
        syncAddButton()
        // The inclusive upper bound lets index equal the list size, which appends.
        if (index in 0..lastItemKeys.size) {
            lastItemKeys.add(index, computeItemKey(index))
        }
        lastChromeKey = computeChromeKey()
        lastContainerKey = computeContainerKey()
        lastPlaceholderShown = computePlaceholderShown()
    }

    /**
     * Both listeners receive the same merged view-model list.
     */
    private fun notifyValueChange(vmData: List<PhotoViewModelData>) {
        viewObservable?.onViewDataChange(FormViewData(vmData))
        callBack?.onPhotoValueChange(vmData)
    }

    /**
     * Null means "0". Only the single-mode size is recomputed; since it feeds the chrome key, the
     * next refresh rebuilds the tiles at the new size.
     */
    fun setFixedThumbnail(fixedThumbnail: String?) {
        val newValue = fixedThumbnail ?: "0"
        val oldValue = this.fixedThumbnail
        this.fixedThumbnail = newValue
        if (newValue != oldValue && isSingleMode) {
            applySingleItemSize()
        }
    }

    /**
     * Read when an add tile is built and part of the chrome key, so it applies at the next add
     * tile build or full refresh.
     */
    fun setButtonText(buttonText: String?) {
        this.buttonText = buttonText ?: ""
    }

    /**
     * Single mode keeps tiles on one row and computes its own size; grid mode wraps and clears the
     * single size so tiles fall back to itemSizeDp. Margins are reapplied to every child because
     * the gap depends on the mode.
     */
    fun configureForMode(isSingle: Boolean) {
        this.isSingleMode = isSingle
        if (isSingle) {
            flexContainer.flexWrap = FlexWrap.NOWRAP
            applySingleItemSize()
        } else {
            flexContainer.flexWrap = FlexWrap.WRAP
            singleItemWidth = 0
            singleItemHeight = 0
        }
        applyFlexContainerNegativeMargin()
        for (i in 0 until flexContainer.childCount) {
            applyItemMargin(flexContainer.getChildAt(i))
        }
    }

    /**
     * Single mode uses a fixed size when fixedThumbnail is "1" or the view is in a group.
     */
    private fun isFixedSizeSingle(): Boolean {
        if (!isSingleMode) return false
        return "1" == fixedThumbnail || isGroup
    }

    /**
     * Fixed mode gets a 72dp square at once; every other case needs a laid-out width and otherwise
     * leaves the size unchanged.
     */
    private fun applySingleItemSize() {
        if (isFixedSizeSingle()) {
            val compactSize = DisplayUtil.dp2px(72f)
            singleItemWidth = compactSize
            singleItemHeight = compactSize
            return
        }

        if (width <= 0) return
        if ("1" == fixedThumbnail) {
            val compactSize = DisplayUtil.dp2px(72f)
            singleItemWidth = compactSize
            singleItemHeight = compactSize
        } else {
            // Non-compact: width capped at 280dp with a 140dp height, e.g. a 200dp-wide view gives
            // 200x140dp. Compact: a 40dp square.
            val maxEditSize = DisplayUtil.dp2px(280f)
            singleItemWidth = if (isCompactMode()) {
                DisplayUtil.dp2px(40f)
            } else {
                minOf(width, maxEditSize)
            }
            singleItemHeight = if (isCompactMode()) {
                singleItemWidth
            } else {
                DisplayUtil.dp2px(140f)
            }
        }
    }

    fun setStroges(stroges: String?) {
        this.stroges = stroges
    }

    /**
     * Recomputes the single-mode size on resize; existing tiles take it at their next rebuild.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w > 0 && isSingleMode) {
            applySingleItemSize()
        }
    }

    /**
     * E.g. maxPhotoCount 3 with flucodeNUmber 0 and 2 photos allows adding; with flucodeNUmber 2
     * the same 2 photos do not.
     */
    private fun canAddPhoto(): Boolean {
        return !_readonly && photoData.size < maxPhotoCount &&
            (photoData.size < flucodeNUmber || flucodeNUmber == 0)
    }

    override fun setRequired(isRequired: Boolean) {
        require = isRequired
    }

    /**
     * Sets the group flag; a change in single mode resizes the tile, since groups use the fixed
     * size.
     */
    fun isGroupView(value: Boolean = false) {
        val changed = isGroup != value
        isGroup = value
        if (changed && isSingleMode) {
            applySingleItemSize()
        }
    }

    /**
     * The old placeholder state is read before the flags change, so a full rebuild happens only
     * when the placeholder toggles. Otherwise the add tile and delete icons are updated in place,
     * and tile clicks read readOnly at click time.
     */
    override fun setReadonly(isReadonly: Boolean) {
        val oldPlaceholderShown = computePlaceholderShown()
        _readonly = isReadonly
        readOnly = isReadonly

        syncAddButton()

        for (itemView in photoItemViews) {
            val deleteView = itemView.findViewById<ImageView>(R.id.item_grid_delete)
            deleteView.visibility = if (isReadonly) View.GONE else View.VISIBLE
        }

        if (computePlaceholderShown() != oldPlaceholderShown) {
            refreshView(false)
        }
    }

    /**
     * A higher limit reopens the add tile at once. A limit at or below the current count is stored
     * in flucodeNUmber and hides the add tile, leaving maxPhotoCount as it was. Any other limit
     * lowers maxPhotoCount. A higher or lower limit drops an earlier stored flucodeNUmber.
     */
    fun setFlycodeMaxPhotoCount(maxPhotoCount: Int) {
        if (this.maxPhotoCount < maxPhotoCount) {
            this.maxPhotoCount = maxPhotoCount
            this.flucodeNUmber = 0
            syncAddButton()
        } else if (photoData.size >= maxPhotoCount) {
            operatorAdd = false
            this.flucodeNUmber = maxPhotoCount
            addItemView?.let {
                flexContainer.removeView(it)
                addItemView = null
            }
        } else {
            this.maxPhotoCount = maxPhotoCount
            this.flucodeNUmber = 0
            syncAddButton()
        }
        // Every branch may add or drop the add tile, so a height change is reported in all of
        // them.
        viewObservable?.onViewHeightChange()
    }

    fun setIgnoreMaxForDisplay(ignore: Boolean) {
        ignoreMaxForDisplay = ignore
    }

    /**
     * Null falls back to the clear style; like the composite and position setters, it reaches
     * items only at the next refresh.
     */
    fun setWaterMarkStyle(waterMarkStyle: String?) {
        this.waterMarkStyle = waterMarkStyle ?: PhotoWaterMarkStyle.CLEAR.value
    }

    fun setWaterMarkComposite(waterMarkComposite: String?) {
        this.waterMarkComposite = waterMarkComposite ?: "blended"
    }

    fun setWaterMarkPosition(waterMarkPosition: String?) {
        this.waterMarkPosition = waterMarkPosition ?: PhotoWaterMarkPosition.BOTTOM.value
    }

    override fun getView(): View = this

    /**
     * Stores a copy. Tiles are not redrawn here, but item keys read this list, so the next refresh
     * replaces tiles whose entry changed.
     */
    fun setPhotoViewModelData(viewModelData: List<PhotoViewModelData>) {
        this.viewModelData = viewModelData.toMutableList()
    }

    fun setPhotoTagsData(photoTags: List<PhotoTagsData>) {
        this.photoTags = photoTags.toMutableList()
    }

    /**
     * Replaces the whole list, redraws only this tile's tags and AI overlays, then updates its key
     * so the next refresh does not rebuild it.
     */
    fun updateTagAtIndex(index: Int, viewModelData: List<PhotoViewModelData>) {
        this.viewModelData = viewModelData.toMutableList()
        val itemView = photoItemViews.getOrNull(index) ?: return
        val tagFlexboxLayout =
            itemView.findViewById<FlexboxLayout>(R.id.item_grid_flexboxLayout) ?: return
        val blurView = itemView.findViewById<TextView>(R.id.item_grid_blur) ?: return
        val fakeView = itemView.findViewById<TextView>(R.id.item_grid_fake) ?: return
        val statusView = itemView.findViewById<TextView>(R.id.item_photo_status) ?: return

        showTagViews(tagFlexboxLayout, blurView, fakeView, statusView, index)
        syncItemKeyAt(index)
    }

    /**
     * Redraws only the AI overlays. The tile's cached key is not updated, so a later refresh with
     * unchanged chrome compares the new entry and replaces this tile.
     */
    fun updateAiTagAtIndex(index: Int, viewModelData: List<PhotoViewModelData>) {
        this.viewModelData = viewModelData.toMutableList()
        val itemView = photoItemViews.getOrNull(index) ?: return
        val blurView = itemView.findViewById<TextView>(R.id.item_grid_blur) ?: return
        val fakeView = itemView.findViewById<TextView>(R.id.item_grid_fake) ?: return
        val statusView = itemView.findViewById<TextView>(R.id.item_photo_status) ?: return

        showAiTagViews(blurView, fakeView, statusView, index)
    }

    /**
     * Tags are emitted in photoTags order, once for each matching tag string, so a tag listed
     * twice in the entry shows twice.
     */
    private fun showTagViews(
        tagFlexboxLayout: FlexboxLayout, blurView: TextView, fakeView: TextView,
        statusView: TextView, index: Int
    ) {
        tagFlexboxLayout.removeAllViews()
        var hasTags = false
        if (index < viewModelData.size && photoTags.isNotEmpty()) {
            val tags = viewModelData[index].tags
            for (tag in photoTags) {
                for (vmTag in tags) {
                    if (tag.key == vmTag) {
                        tagFlexboxLayout.addView(createDrawableTextView(tag))
                        hasTags = true
                    }
                }
            }
        }
        tagFlexboxLayout.visibility = if (hasTags) View.VISIBLE else View.GONE
        showAiTagViews(blurView, fakeView, statusView, index)
    }

    /**
     * A missing entry hides every overlay. "detecting" shows only the status; "success" shows blur
     * and fake marks where the value is "2"; "fail" shows the status and those marks; any other
     * status hides all.
     */
    private fun showAiTagViews(
        blurView: TextView, fakeView: TextView, statusView: TextView, index: Int
    ) {
        if (index >= viewModelData.size) {
            statusView.visibility = View.GONE
            blurView.visibility = View.GONE
            fakeView.visibility = View.GONE
            return
        }
        val vm = viewModelData[index]
        when (vm.aiStatus) {
            "detecting" -> {
                statusView.text = "检测中...".translate()
                statusView.visibility = View.VISIBLE
                blurView.visibility = View.GONE
                fakeView.visibility = View.GONE
            }
            "success" -> {
                statusView.visibility = View.GONE
                blurView.visibility =
                    if (vm.getIsBlur() == "2") View.VISIBLE else View.GONE
                fakeView.visibility =
                    if (vm.getIsFake() == "2") View.VISIBLE else View.GONE
            }
            "fail" -> {
                statusView.text = "检测失败".translate()
                statusView.visibility = View.VISIBLE
                blurView.visibility =
                    if (vm.getIsBlur() == "2") View.VISIBLE else View.GONE
                fakeView.visibility =
                    if (vm.getIsFake() == "2") View.VISIBLE else View.GONE
            }
            else -> {
                statusView.visibility = View.GONE
                blurView.visibility = View.GONE
                fakeView.visibility = View.GONE
            }
        }
    }

    /**
     * Text tags use 12sp; icon tags use the icon font at 20sp. If the font or glyph is missing,
     * the view keeps no text but still gets color and padding.
     */
    private fun createDrawableTextView(tagsData: PhotoTagsData): DrawableTextView {
        val textView = DrawableTextView(context)
        textView.gravity = Gravity.CENTER
        if (TextUtils.isEmpty(tagsData.icon)) {
            textView.text = tagsData.text.translate()
            textView.setTextSize(12f)
        } else {
            val typeface = IconDataManager.getIconTypeFace(tagsData.icon, context)
            val text = IconDataManager.getIconUnicode(tagsData.icon)
            if (typeface != null && text != null) {
                textView.typeface = typeface
                textView.text = text
                textView.setTextSize(20f)
            }
        }
        textView.setTextColor(
            ColorUtil.parseColor(tagsData.color, context.resources.getColor(R.color.primary))
        )
        // 2dp on the sides and twice that, 4dp, above and below.
        val leftPadding = WidgetUtil.dpToPixel(context, 2)
        val topPadding = leftPadding * 2
        ViewCompat.setPaddingRelative(textView, leftPadding, topPadding, leftPadding, topPadding)
        return textView
    }

    /**
     * Builds one fresh entry per photo, then copies tags, AI results and location from the old
     * entry with the same source. It also replaces viewModelData, which realigns it with
     * photoData; e.g. after photo 0 is deleted, the old entry of photo 1 becomes index 0.
     */
    private fun getUpdateVMData(): List<PhotoViewModelData> {
        val newVMList = mutableListOf<PhotoViewModelData>()
        for (photoValue in photoData) {
            newVMList.add(PhotoViewModelData(photoValue))
        }
        val updateList = newVMList.toMutableList()

        if (viewModelData.isNotEmpty()) {
            val oldSourceMap = HashMap<String?, PhotoViewModelData>()
            // Old entries without a source are ignored; with a repeated source the later entry
            // wins.
            viewModelData.filter { it.source != null }
                .forEach { oldSourceMap[it.source!!] = it }

            for (newVM in updateList) {
                val oldVM = oldSourceMap[newVM.source]
                if (oldVM != null) {
                    newVM.tags = oldVM.tags
                    // Scenes are carried over only when the old entry has any, so a non-empty new
                    // value is not replaced by an empty one.
                    if (oldVM.scenes.size() > 0) newVM.scenes = oldVM.scenes
                    newVM.setIsBlur(oldVM.getIsBlur())
                    newVM.setIsFake(oldVM.getIsFake())
                    newVM.aiStatus = oldVM.aiStatus
                    // 新数据没有位置信息时沿用旧数据的位置信息
                    if (newVM.locationValue == null) {
                        newVM.locationValue = oldVM.locationValue
                    }
                }
            }
        }
        viewModelData = updateList
        return updateList
    }

    /**
     * A null file name shows the failed image and loads nothing. Otherwise the file name goes into
     * the view tag, which the ImageLoader callback checks before showing a result.
     */
    private fun loadPhotoImage(
        imageUri: ImageUri,
        imageView: ImageView,
        fallbackWidth: Int,
        fallbackHeight: Int
    ) {
        if (imageUri.fileName == null) {
            imageView.setImageDrawable(context.getDrawable(R.drawable.form_image_pictures_failed))
            return
        }
        imageView.tag = imageUri.fileName
        // The failed image stays as a placeholder until the real load finishes.
        imageView.setImageDrawable(context.getDrawable(R.drawable.form_image_pictures_failed))

        if (imageUri.isDamage) {
            imageView.setImageDrawable(context.getDrawable(R.drawable.image_damage))
            return
        }

        // The single-mode size, when set, takes precedence over the tile size passed in.
        val itemWidth = if (singleItemWidth > 0) singleItemWidth else fallbackWidth
        val itemHeight = if (singleItemHeight > 0) singleItemHeight else fallbackHeight

        if (itemWidth > 0 && itemHeight > 0) {
            loadImageWithSize(imageUri, itemWidth, itemHeight, imageView)
        } else {
            // Without a positive size, the load waits for the next layout pass; the listener
            // removes itself first, so it retries only once.
            imageView.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    imageView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val w = if (singleItemWidth > 0) singleItemWidth else fallbackWidth
                    val h = if (singleItemHeight > 0) singleItemHeight else fallbackHeight
                    if (w > 0 && h > 0) {
                        loadImageWithSize(imageUri, w, h, imageView)
                    }
                }
            })
        }
    }

    /**
     * An existing local file loads through Glide; otherwise ImageLoader fetches a bitmap cropped
     * to the tile size, with memory and disk caching off.
     */
    private fun loadImageWithSize(
        imageUri: ImageUri,
        width: Int,
        height: Int,
        imageView: ImageView
    ) {
        // The callback holds the view weakly, so a pending load does not keep a discarded tile in
        // memory.
        val reference = WeakReference(imageView)
        val requestOptions = RequestOptions()
            .override(width, height)
            .centerCrop()
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
        if (isLocalFileExist(imageUri)) {
            glideImageByFile(imageUri, width, height, imageView)
            return
        }
        ImageLoader.getImageBitmap(
            imageUri, requestOptions,
            object : CompletionCallback<Bitmap> {
                override fun failHandler(e: Exception) {
                    // A failure clears the tag and shows the failed image.
                    reference.get()?.tag = null
                    reference.get()?.setImageDrawable(context.getDrawable(R.drawable.form_image_pictures_failed))
                }

                override fun successHandler(result: Bitmap) {
                    val view = reference.get() ?: return
                    // The bitmap is applied only if the view is still tagged with this file name.
                    if (view.getTag() == imageUri.fileName) {
                        view.setImageBitmap(result)
                    }
                }
            })
    }

    /**
     * Loads a local file through Glide with a cache signature built from path, modification time,
     * size, watermark description and transform use, so a changed file or watermark does not reuse
     * a stale cached resource.
     */
    private fun glideImageByFile(
        imageUri: ImageUri,
        width: Int,
        height: Int,
        targetView: ImageView
    ) {
        val waterMark: WaterMark? = imageUri.waterMark
        val file: File = resolveLocalFile(imageUri)
        // Only the "attached" composite draws the watermark onto the preview; every other value
        // shows the plain image.
        val previewTransform: WaterMarkTransformation? =
            if (waterMark != null &&
                "attached" == waterMark.waterMarkComposite
            ) {
                buildWaterMarkTransformation(waterMark)
            } else {
                null
            }
        val signatureKey = buildString {
            append(file.absolutePath).append('#')
            append(file.lastModified()).append('#')
            append(file.length()).append('#')
            append(waterMark?.waterMarkDes).append('#')
            append(previewTransform != null)
        }
        val request = Glide.with(targetView.context)
            .load(file)
            .signature(ObjectKey(signatureKey))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .apply(RequestOptions().override(width, height).centerCrop())
            .error(Glide.with(targetView.context).load(ApplicationContext.context.getDrawable(R.drawable.image_damage)))
        if (previewTransform != null) {
            request.apply(RequestOptions.bitmapTransform(previewTransform))
        }
        request.into(targetView)
    }

    private fun buildWaterMarkTransformation(waterMark: WaterMark): WaterMarkTransformation {
        return WaterMarkTransformation.buildPreview(waterMark)
    }

    /**
     * An explicit localPath takes precedence; otherwise the file is looked up by name under the
     * image directory.
     */
    private fun resolveLocalFile(imageUri: ImageUri): File {
        val localPath = imageUri.localPath
        if (!localPath.isNullOrEmpty()) {
            return File(localPath)
        }
        return File(PathConstant.IMAGEPATH, imageUri.fileName ?: "")
    }

    private fun isLocalFileExist(imageUri: ImageUri): Boolean {
        return resolveLocalFile(imageUri).exists()
    }

    fun setWaterMarkStoreListener(listener: WaterMarkStoreListener?) {
        waterMarkStoreListener = listener
    }

    fun setUpLoadInstantlyListener(listener: UpLoadInstantlyListener?) {
        upLoadInstantlyListener = listener
    }

    fun setCaptureDelegate(delegate: PhotoCaptureDelegate?) {
        captureDelegate = delegate
    }

    /**
     * Does nothing when unchanged and updates the spinners of existing tiles. isUploading is also
     * part of the chrome key, so the next refresh that finds something changed rebuilds fully.
     */
    fun setUploading(uploading: Boolean) {
        if (isUploading == uploading) return
        isUploading = uploading
        photoItemViews.forEachIndexed { index, view ->
            val loadingView = view.findViewById<LoadingView>(R.id.item_grid_loading_view)
            loadingView?.let {
                if (uploading) {
                    it.setVisibility(View.VISIBLE)
                    it.setLoadingViewColor(Color.BLACK)
                    it.startLoading(index)
                } else {
                    it.stopLoading(true)
                    it.setVisibility(View.GONE)
                }
            }
        }
    }

    /**
     * Builds a new ImageUri whose own waterMark gets each watermark field; an empty localPath
     * becomes the image directory plus "/" and the file name.
     */
    private fun copyImageUri(src: ImageUri): ImageUri {
        val imageUri = ImageUri()
        imageUri.createtime = src.createtime
        imageUri.localPath =
            if (TextUtils.isEmpty(src.localPath)) PathConstant.IMAGEPATH + "/" + src.fileName else src.localPath
        imageUri.fileName = src.fileName
        imageUri.httpUrl = src.httpUrl
        imageUri.thumbnailSize = src.thumbnailSize
        imageUri.isDamage = src.isDamage
        imageUri.waterMark.waterMarkPosition = src.waterMark.waterMarkPosition
        imageUri.waterMark.waterMarkStyle = src.waterMark.waterMarkStyle
        imageUri.waterMark.waterMarkComposite = src.waterMark.waterMarkComposite
        imageUri.waterMark.waterMarkDes = src.waterMark.waterMarkDes
        imageUri.waterMark.waterMarkBean = src.waterMark.waterMarkBean
        imageUri.waterMark.albumFree = src.waterMark.albumFree
        return imageUri
    }

    /**
     * Parses the mode, then updates the tile size and the container margin for it.
     */
    fun setUiMode(mode: String?) {
        displayMode = PhotoDisplayMode.from(mode)
        applyViewResource()
        applyFlexContainerNegativeMargin()
    }

    /**
     * Changing the size rebuilds the add tile only while no photos exist; photo tiles take the new
     * size at their next rebuild, since itemSizeDp is in the chrome key.
     */
    private fun applyViewResource() {
        val targetSize = if (isCompactMode()) 40 else 72
        if (itemSizeDp == targetSize) return
        itemSizeDp = targetSize
        if (photoData.isEmpty() && addItemView != null) {
            flexContainer.removeView(addItemView)
            addItemView = buildAddItemView()
            flexContainer.addView(addItemView)
        }
    }

    /**
     * Receives height change notices after tiles are added or removed, and data change notices
     * from notifyValueChange.
     */
    fun setViewObservable(viewObservable: ViewObservable?) {
        this.viewObservable = viewObservable
    }

    fun setCallBack(callBack: PhotoViewCallBack?) {
        this.callBack = callBack
    }

    /**
     * Table photos count as compact, so the tile size and margin are updated at once.
     */
    fun setTablePhoto(isTablePhoto: Boolean) {
        this.isTablePhoto = isTablePhoto
        applyViewResource()
        applyFlexContainerNegativeMargin()
    }
}
