/*
 * Shows a list of image models as thumbnails in a RecyclerView, capped at a count given with the
 * data. Each bind sets the item's clip outline, a placeholder and a first size. It then loads a
 * bitmap through Glide, either from an http path or from an ImageURI built from the model's
 * storage fields. Loads go into a CustomTarget, and setImage then sets the view's final size,
 * scale type, failure state, "+N" ellipsis overlay and title overlay. The ImageView tag holds uuid
 * plus path, and each load callback checks it so a recycled holder ignores results meant for an
 * earlier item; the OnItemCallBack listener gets click, error and load events.
 */
package com.ixrenix.apaas.widget.view.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.ixrenix.apaas.servicese.storageservice.ImageURI
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.R

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * requestOptions is used for placeholders and for loads without the "round" mask, and is cloned
 * before each size override. thumbEnable makes storage-backed loads ask ImageURI and Glide for a
 * fixed 100x100 size instead of the model's own size.
 */
class MultipleImageAdapter constructor(
    context: Context,
    var requestOptions: RequestOptions,
    var thumbEnable: Boolean
) :
    RecyclerView.Adapter<MultipleImageAdapter.MultipleImageVH>() {

    private val mContext = context
    private val mList = mutableListOf<ImageModel>()
    /**
     * Maximum number of items to show; when the list is longer, the last shown item gets the
     * ellipsis overlay with the hidden count.
     */
    private var size = 0
    /**
     * Replaces the whole list and the shown count, then rebinds every item; setImage reads both
     * mList.size and size to decide the ellipsis.
     */
    fun setData(list: List<ImageModel>, size: Int) {
        this.size = size
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultipleImageVH {
        return MultipleImageVH(
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_image_view_item,
                parent,
                false
            )
        )
    }

    /**
     * Returns the smaller of size and the list length: size 3 with 5 models gives 3, size 9 with 5
     * models gives 5, and size 0 shows nothing.
     */
    override fun getItemCount(): Int {
        if (size > mList.size) {
            return mList.size
        }
        return size
    }

    /**
     * Clips to the rectangle the drawable actually fills, not the whole view, so the rounded
     * corners sit on the image for FIT_CENTER and CENTER_INSIDE. For example, a 200x100 view with
     * a 50x50 drawable under FIT_CENTER gets scale min(4, 2) = 2, so the rect is (50, 0, 150,
     * 100). Under CENTER_INSIDE the scale is capped at 1, giving (75, 25, 125, 75). Any other
     * scale type, a missing drawable or an unmeasured view keeps the full view bounds.
     */
    private fun applyRoundOutline(view: ImageView, outline: Outline) {
        val radius = DisplayUtil.dp2px(8f).toFloat()
        val viewWidth = view.width
        val viewHeight = view.height

        val drawable = view.drawable
        var left = 0
        var top = 0
        var right = viewWidth
        var bottom = viewHeight

        if (drawable != null
            && drawable.intrinsicWidth > 0
            && drawable.intrinsicHeight > 0
            && viewWidth > 0
            && viewHeight > 0
        ) {
            val drawableWidth = drawable.intrinsicWidth
            val drawableHeight = drawable.intrinsicHeight

            if (view.scaleType == ImageView.ScaleType.FIT_CENTER ||
                view.scaleType == ImageView.ScaleType.CENTER_INSIDE
            ) {
                val widthScale = viewWidth / drawableWidth.toFloat()
                val heightScale = viewHeight / drawableHeight.toFloat()
                var scale = min(widthScale, heightScale)

                if (view.scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                    scale = min(scale, 1f)
                }

                // Each scaled side is kept at least 1 px so the centred rectangle never collapses
                // to an empty one.
                val scaledWidth = max(1, (drawableWidth * scale).toInt())
                val scaledHeight = max(1, (drawableHeight * scale).toInt())

                left = (viewWidth - scaledWidth) / 2
                top = (viewHeight - scaledHeight) / 2
                right = left + scaledWidth
                bottom = top + scaledHeight
            }
        }

        // A degenerate rectangle falls back to the view's own bounds with the same 8dp radius.
        if (right > left && bottom > top) {
            outline.setRoundRect(left, top, right, bottom, radius)
        } else {
            outline.setRoundRect(0, 0, viewWidth, viewHeight, radius)
        }
    }

    override fun onBindViewHolder(holder: MultipleImageVH, position: Int) {
        val value = mList[position]
        // The click reports the position captured at bind time, not the holder's current position.
        holder.itemView.setOnClickListener {
            onOnItemCallBack?.onItemClickCallBack(holder.itemView, position)
        }

        val isRound = value.maskType == "round"
        if (isRound) {
            // The provider is queried again whenever the outline is invalidated, and setImage
            // calls invalidateOutline after changing the drawable so the clip follows the new
            // image.
            holder.iv.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    val circleView = view as ImageView
                    applyRoundOutline(circleView, outline)
                }
            }
            holder.iv.clipToOutline = true
        } else {
            holder.iv.outlineProvider = null
            holder.iv.clipToOutline = false
        }
        // Sizes are in dp from the model's strings. In SINGLE mode with a non-zero viewWidth,
        // height comes from the aspect ratio: viewWidth 300 and aspectRatio 1.5 give 200. A zero
        // aspect ratio takes viewHeight instead. Every other case gives a square of imageWidth.
        var width = SafeParser.safeToInt(value.imageWidth)
        var height: Int
        if (value.imageOverFlowState == FormImageView.ImageOverFlowState.SINGLE && SafeParser.safeToInt(
                value.viewWidth
            ) != 0
        ) {
            width = SafeParser.safeToInt(value.viewWidth)
            height = if (SafeParser.safeToFloat(value.aspectRatio) == 0f) {
                SafeParser.safeToInt(value.viewHeight)
            } else {
                (width / SafeParser.safeToFloat(value.aspectRatio)).toInt()
            }

        } else {
            height = width
        }
        // These are interim sizes for the placeholder; setImage replaces the layout params once
        // the load finishes.
        if (value.mode == "grid") {
            holder.iv.layoutParams = RelativeLayout.LayoutParams(
                DisplayUtil.dp2px(48f),
                DisplayUtil.dp2px(48f)
            )
        } else {
            holder.iv.layoutParams = RelativeLayout.LayoutParams(
                DisplayUtil.dp2px(64f),
                DisplayUtil.dp2px(64f)
            )
        }
        // Round masks bypass Glide for the placeholder and set a rounded bitmap directly. If the
        // resource is not a BitmapDrawable, no placeholder is set here.
        if (value.maskType == "round") {
            val placeholderDrawable = ContextCompat.getDrawable(mContext, R.drawable.form_image_pictures_failed)

            // 仅在占位图为位图时才能做圆角处理
            val placeholderBitmap = (placeholderDrawable as? BitmapDrawable)?.bitmap
            if (placeholderBitmap != null) {
                val roundedDrawable = RoundedBitmapDrawableFactory.create(mContext.resources, placeholderBitmap)
                // 设置圆角半径 8dp
                roundedDrawable.cornerRadius = DisplayUtil.dp2px(8f).toFloat()
                holder.iv.setImageDrawable(roundedDrawable)
            }
        } else {
            Glide.with(mContext)
                .load(R.drawable.form_image_pictures_failed)
                .apply(requestOptions)
                .into(holder.iv)
        }

        // The http branch is taken only for non-OSS models whose httpPath is non-blank and starts
        // with "http". Everything else is loaded through ImageURI from source, datetime and
        // storage.
        if (!value.isOSSPicture && !(value.httpPath.isNullOrBlank() || !value.httpPath!!.startsWith(
                "http"
            ))
        ) {

            // The tag is the key the callbacks compare against, so a late result for a holder that
            // has since been bound to another model is dropped.
            holder.iv.tag = value.uuid + value.httpPath!!
            // Round masks use the animation-free, uncached options; both kinds are cloned so the
            // override does not change the shared instance.
            val options = if (value.maskType == "round") {
                // 圆角：不缓存、不做动画的独立配置
                plainRequestOptions.clone().override(
                    DisplayUtil.dp2px(width), DisplayUtil.dp2px(height)
                )
            } else {
                // The override is applied to a copy of requestOptions, so the shared instance
                // keeps its own size for later loads, including placeholders.
                requestOptions.clone().override(
                    DisplayUtil.dp2px(width), DisplayUtil.dp2px(height)
                )
            }
            // A CustomTarget receives the bitmap instead of the view, so Glide never sets the
            // image itself and setImage decides size and placement.
            Glide.with(holder.itemView)
                .asBitmap()
                .load(value.httpPath!!)
                .apply(options)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        result: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {

                        if (holder.iv.tag == value.uuid + value.httpPath!!) {
                            // layoutPosition is read when the result arrives, so it can differ
                            // from the position the load was started for.
                            setImage(value, result, holder.iv, holder, holder.layoutPosition)

                        }
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {

                        if (holder.iv.tag == value.uuid + value.httpPath!!) {
                            // A null bitmap is how setImage recognises a failed load.
                            setImage(value, null, holder.iv, holder, holder.layoutPosition)
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}

                })
        } else {
            // Storage-backed items key the tag on source rather than httpPath.
            holder.iv.tag = value.uuid + value.source
            // Null storage fields become empty strings, and a 100x100 thumbnail size is requested
            // only when thumbEnable is set.
            val uri = ImageURI.from(
                value.source ?: "",
                value.datetime ?: "",
                value.storage ?: "",
                if (thumbEnable) Size(100, 100) else null
            )
            // With thumbnails the override is a fixed 100x100 px, whatever the model's dp size.
            val options = if (value.maskType == "round") {
                if (thumbEnable) {
                    plainRequestOptions.clone().override(100, 100)
                } else {
                    plainRequestOptions.clone().override(
                        DisplayUtil.dp2px(width), DisplayUtil.dp2px(height)
                    )
                }
            } else {
                if (thumbEnable) {
                    requestOptions.clone().override(100, 100)
                } else {
                    requestOptions.clone().override(
                        DisplayUtil.dp2px(width), DisplayUtil.dp2px(height)
                    )
                }
            }
            Glide.with(holder.itemView)
                .asBitmap()
                .load(uri)
                .apply(options)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        result: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        if (holder.iv.tag == value.uuid + value.source) {
                            setImage(value, result, holder.iv, holder, holder.layoutPosition)
                        }
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        if (holder.iv.tag == value.uuid + value.source) {
                            setImage(value, null, holder.iv, holder, holder.layoutPosition)
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
        }


    }

    /**
     * Works in px throughout: dp values from the model are converted with dp2px before they reach
     * layout params. position feeds the ellipsis check and the callbacks.
     */
    internal fun setImage(
        value: ImageModel,
        result: Bitmap?,
        imageView: ImageView,
        holder: MultipleImageVH,
        position: Int
    ) {
        var width = value.imageWidth
        var finalWidth = DisplayUtil.dp2px(SafeParser.safeToInt(value.viewWidth))
        var finalHeight = DisplayUtil.dp2px(SafeParser.safeToInt(value.viewHeight))
        // In SINGLE mode, when viewHeight is set and is smaller than imageWidth, viewWidth becomes
        // the base width. For example, imageWidth "120", viewHeight "80" and viewWidth "100" size
        // from 100dp.
        if (finalHeight != 0 && finalHeight < DisplayUtil.dp2px(SafeParser.safeToInt(width)) && value.imageOverFlowState == FormImageView.ImageOverFlowState.SINGLE) {
            width = value.viewWidth
        }
        // This default square fits loaded images outside SINGLE mode; the failure and SINGLE
        // branches below replace it.
        var lp = RelativeLayout.LayoutParams(
            DisplayUtil.dp2px(SafeParser.safeToInt(width)),
            DisplayUtil.dp2px(SafeParser.safeToInt(width))
        )

        // A failed load shrinks the view to a fixed placeholder square, 48dp in grid mode and 64dp
        // otherwise.
        if (result == null) {
            if (value.mode == "grid") {
                lp = RelativeLayout.LayoutParams(
                    DisplayUtil.dp2px(48f),
                    DisplayUtil.dp2px(48f)
                )
            } else {
                lp = RelativeLayout.LayoutParams(
                    DisplayUtil.dp2px(64f),
                    DisplayUtil.dp2px(64f)
                )
            }
        } else if (value.imageOverFlowState == FormImageView.ImageOverFlowState.SINGLE) {
            // 单张：缺少的一边按图片宽高比推算
            if (finalWidth == 0 || finalHeight == 0) {
                // With neither view dimension given, width comes from the model and height is -1,
                // which RelativeLayout.LayoutParams reads as MATCH_PARENT.
                if (finalWidth == 0 && finalHeight == 0) {
                    finalWidth = DisplayUtil.dp2px(SafeParser.safeToInt(width))
                    finalHeight = -1
                } else {
                    // The missing side is derived from the bitmap's proportions in integer
                    // arithmetic, multiplying first: finalWidth 300 with an 800x400 bitmap gives
                    // 400 * 300 / 800 = 150.
                    if (finalHeight == 0) {
                        finalHeight = result.height * finalWidth / result.width
                    }
                    if (finalWidth == 0) {
                        finalWidth = result.width * finalHeight / result.height
                    }
                }
            }
            lp = RelativeLayout.LayoutParams(finalWidth, finalHeight)
        }

        imageView.layoutParams = lp
        // A "circle" mask is always FIT_CENTER. Otherwise aspectfill crops, aspectfit letterboxes,
        // and any other display mode stretches with FIT_XY.
        if (value.maskType == "circle") {
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        } else {
            val displayMode = value.displayMode
            if (displayMode == "aspectfill") {
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            } else if (displayMode == "aspectfit") {
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            } else {
                imageView.scaleType = ImageView.ScaleType.FIT_XY
            }
        }
        // The item's RecyclerView params are changed in place and set on root; the failure path
        // makes them MATCH_PARENT tall and the success path resets them to WRAP_CONTENT.
        val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
        if (result == null) {
            if (value.maskType == "round") {
                val placeholderDrawable = ContextCompat.getDrawable(mContext, R.drawable.form_image_pictures_failed)

                // 仅在占位图为位图时才能做圆角处理
                val placeholderBitmap = (placeholderDrawable as? BitmapDrawable)?.bitmap
                if (placeholderBitmap != null) {
                    val roundedDrawable = RoundedBitmapDrawableFactory.create(mContext.resources, placeholderBitmap)
                    // 设置圆角半径 8dp
                    roundedDrawable.cornerRadius = DisplayUtil.dp2px(8f).toFloat()
                    imageView.setImageDrawable(roundedDrawable)
                }
            } else {
                // The non-round failure image is loaded with the shared options at a fixed 60dp.
                Glide.with(mContext)
                    .load(R.drawable.form_image_pictures_failed)
                    .apply(requestOptions)
                    .override(DisplayUtil.dp2px(60f), DisplayUtil.dp2px(60f))
                    .into(imageView)
            }


            // A failed single image becomes a full-width strip 64dp high, centred vertically, with
            // the icon shown unscaled inside it.
            if (value.imageOverFlowState == FormImageView.ImageOverFlowState.SINGLE) {
                lp = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dp2px(64f)
                )
                imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT
                holder.root.layoutParams = params
                lp.addRule(RelativeLayout.CENTER_VERTICAL)
            }
            imageView.layoutParams = lp
            if (value.maskType == "round") {
                imageView.invalidateOutline()
            }
            // The error callback fires only after the failure placeholder and layout are in place.
            onOnItemCallBack?.onItemImgErrorCallBack(imageView, position)

        } else {
            // Success undoes what a failure may have left on a recycled holder: the height returns
            // to WRAP_CONTENT and the centring rule is removed.
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT
            holder.root.layoutParams = params
            lp.removeRule(RelativeLayout.CENTER_VERTICAL)
            // Clearing Glide's requests on the view stops a pending placeholder load from
            // overwriting the bitmap set just below.
            Glide.with(mContext).clear(holder.iv)

            imageView.layoutParams = lp
            imageView.setImageBitmap(result)
            if (value.maskType == "round") {
                imageView.invalidateOutline()
            }
        }
        // 省略显示
        if (value.imageOverFlowState == FormImageView.ImageOverFlowState.ELLIPSIS && size < mList.size && (position + 1) == size) {
            // Only the last shown item, and only when the list is longer than size, gets the
            // overlay. With 7 models and size 3, position 2 shows "4" over a half-transparent
            // black layer.
            Glide.with(mContext)
                .load(ColorDrawable(Color.parseColor("#80000000"))) // 纯色 Drawable
                .apply(requestOptions)
                .into(holder.ivEllipsis)
            holder.layoutEllipsis.visibility = View.VISIBLE
            holder.tvEllipsis.text = (mList.size - size).toString()
            holder.layoutEllipsis.gravity = Gravity.CENTER
            holder.layoutEllipsis.layoutParams = lp
            // Text sizes are in sp and scale with the dp width: width "60" gives 24sp for the
            // count and 18sp for the plus text.
            holder.tvEllipsis.textSize = SafeParser.safeToFloat(width) * 0.4f
            holder.tvEllipsisAdd.textSize = SafeParser.safeToFloat(width) * 0.3f
            val params = holder.tvEllipsis.layoutParams
            holder.tvEllipsisAdd.layoutParams = params
        } else {
            // Hiding the overlay in every other case stops a recycled holder from keeping an old
            // count.
            holder.layoutEllipsis.visibility = View.GONE
        }

        // 图片标题
        if (result == null || TextUtils.isEmpty(value.showImageTitle) || value.showImageTitle == "0" || TextUtils.isEmpty(
                value.title
            )
        ) {
            // The title is hidden after a failed load, when showImageTitle is empty or "0", or
            // when the title is empty.
            holder.tvTitle.visibility = View.GONE
        } else {
            holder.tvTitle.visibility = View.VISIBLE
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            // 图片宽高比
            val ratio = result.width / result.height.toFloat()
            // In aspectfit mode, the margins and width below place the title over the visible
            // image rather than over the letterbox bands. For example, ratio 0.5 in a 200 px wide
            // view gives leftMargin 50 and titleWidth 100. Ratio 2 in a 200x200 view gives
            // topMargin 50, leftMargin 0 and titleWidth 200.
            var titleWidth = lp.width * ratio

            var leftMargin = 0
            var topMargin = 0
            var rightMargin = 0
            var bottomMargin = 0
            if (value.displayMode == "aspectfit") {
                leftMargin = ((1 - ratio) * lp.width / 2).toInt()
                if (ratio >= 1) {
                    topMargin = ((1 - 1 / ratio) * lp.height / 2).toInt()
                    titleWidth = lp.width.toFloat()
                    leftMargin = 0
                }
                // In SINGLE mode the image ratio is compared with the box ratio. For a wider
                // image, a 300x200 box holding a 900x300 bitmap scales it to 100 px high, so
                // topMargin is 50. For a taller image, the width is taken from the height minus a
                // 24dp strip, which is dropped when hideTitle is "1".
                if (value.imageOverFlowState == FormImageView.ImageOverFlowState.SINGLE) {
                    if (ratio > lp.width.toFloat() / lp.height) {
                        topMargin =
                            (abs(lp.height - (result.height * (lp.width.toFloat() / result.width))) / 2).toInt()

                        leftMargin = 0
                    } else {
                        val bottomOverFlow = if (value.hideTitle == "1") 0f else 24f
                        leftMargin =
                            (abs(lp.width - (lp.height - DisplayUtil.dp2px(bottomOverFlow)) * ratio) / 2).toInt()
                        titleWidth = (lp.height - DisplayUtil.dp2px(bottomOverFlow)) * ratio
                        topMargin = 0

                    }
                }
            } else {
                // Outside aspectfit the image fills the view, so the title may span the whole
                // width.
                titleWidth = lp.width.toFloat()
            }

            params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin)
            holder.tvTitle.layoutParams = params
            // A non-positive computed width leaves the TextView's existing maxWidth unchanged.
            if (titleWidth.toInt() > 0) {
                holder.tvTitle.maxWidth = titleWidth.toInt()
            }
            if (value.maskType == "round") {
                val radiusPx = DisplayUtil.dp2px(4f).toFloat()
                // The paint's size is synced with the TextView's size so measureText matches the
                // drawn title width.
                holder.tvTitle.paint!!.textSize = holder.tvTitle.textSize
                // targetWidth is where the title's right edge lands: text plus 8dp padding, capped
                // at titleWidth and shifted by leftMargin. If that edge comes within 8dp of the
                // image's right edge, the top-right corner takes the image's 8dp radius instead of
                // 4dp. At 2 px per dp, a 200 px titleWidth with 190 px of text hits the cap,
                // leaving a gap of 0 and so using 8dp.
                var targetWidth = min(
                    holder.tvTitle.paint!!.measureText(value.title).toInt() + DisplayUtil.dp2px(8f),
                    titleWidth.toInt()
                )
                targetWidth += leftMargin
                val realRadiusPx = DisplayUtil.dp2px(8f).toFloat()
                val targetRadius = if (leftMargin + titleWidth - targetWidth < realRadiusPx) {
                    realRadiusPx
                } else {
                    radiusPx
                }
                val titleGradient = GradientDrawable().apply {
                    // 四角半径：左上、右上、右下、左下，每角两个值
                    cornerRadii = floatArrayOf(
                        realRadiusPx, realRadiusPx, targetRadius, targetRadius,
                        radiusPx, radiusPx, radiusPx, radiusPx
                    )
                    setColor(Color.parseColor("#80000000")) // 50%透明度的黑色
                }
                holder.tvTitle.background = titleGradient
            } else {
                // Non-round items use a fixed background resource instead of the computed corner
                // shape.
                holder.tvTitle.setBackgroundResource(R.drawable.bg_round4_gray)
            }
            holder.tvTitle.text = value.title
        }

        // Adds a 4dp end gap between items when more than one is shown.
        if (size > 1) {
            val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
            params.marginEnd = DisplayUtil.dp2px(4f)
            holder.root.layoutParams = params
        }

        // Fires at the end of every setImage call, after both successful and failed loads.
        onOnItemCallBack?.onItemDownCallBack(imageView, position)
    }

    override fun onViewRecycled(holder: MultipleImageVH) {
        super.onViewRecycled(holder)
    }

    /**
     * Used for round-mask loads: no crossfade and no disk cache. It is built on first use and only
     * ever cloned before an override, so the stored instance keeps no size.
     */
    private val plainRequestOptions: RequestOptions by lazy {
        RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE)
    }

    /**
     * Holds the views looked up by id from layout_image_view_item so binds do not search the view
     * tree again.
     */
    class MultipleImageVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var root: RelativeLayout = itemView.findViewById(R.id.layout_image_item_root)
        var iv: ImageView = itemView.findViewById(R.id.iv_item_multiple)
        var ivEllipsis: ImageView = itemView.findViewById(R.id.iv_image_item_ellipsis)
        var tvTitle: TextView = itemView.findViewById(R.id.tv_image_item_title)
        var layoutEllipsis: RelativeLayout = itemView.findViewById(R.id.layout_ellipsis)
        var tvEllipsisAdd: TextView = itemView.findViewById(R.id.tv_image_item_ellipsis_add)
        var tvEllipsis: TextView = itemView.findViewById(R.id.tv_image_item_ellipsis)
    }

    /**
     * A single listener; while it is null, every callback is skipped through the safe call.
     */
    private var onOnItemCallBack: OnItemCallBack? = null

    /**
     * onItemImgErrorCallBack fires after a failed load, onItemDownCallBack after every setImage
     * call, and onItemClickCallBack on an item tap.
     */
    interface OnItemCallBack {
        fun onItemImgErrorCallBack(view: View, position: Int)
        fun onItemDownCallBack(view: View, position: Int)
        fun onItemClickCallBack(view: View, position: Int)
    }

    /**
     * Replaces any earlier listener; passing null turns off all three callbacks.
     */
    fun setOnItemCallBack(onItemClick: OnItemCallBack?) {
        this@MultipleImageAdapter.onOnItemCallBack = onItemClick
    }

}
