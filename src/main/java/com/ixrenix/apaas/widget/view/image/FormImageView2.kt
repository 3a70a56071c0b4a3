/*
 * Shows one image from an ImageModel and reacts to taps. It is configured either from XML
 * attributes or through ImageViewBuilder, whose settings build copies into fields before init
 * wires the click handler and derives the scale type and the Glide transformation. refresh stores
 * the model, tags the view with its source and asks the listener to download the image, using
 * options from buildBitmapRequestOptions. The listener hands the result back through loadImage,
 * which shows it only when isSetImageBitmap agrees and falls back to a local file for very large
 * bitmaps. viewReuse repeats build and init on an existing view, so it can be rebound without
 * creating a new one.
 */
package com.ixrenix.apaas.widget.view.image

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.photo.FormImageViewActivity
import com.ixrenix.apaas.widget.view.photo.FormImageViewPopWindow

import java.io.File

/**
 * 图片控件
 */
class FormImageView2 : AppCompatImageView, FormViewBehavior<ImageModel> {

    /**
     * Receives downloads, big-picture requests and plain taps. When it is null those calls are
     * skipped, so such a view never starts an image download.
     */
    private var onClickedListener: ImageViewOnClickedListener? = null

    private var mContext: Context? = null

    //图片原始数据
    private var value:ImageModel? = null

    //是否可放大浏览或下载
    private var thumbEnable = "1"
    //是否是控件点击事件，会触发监听：onClickedListener.onClick();
    private var isOnClickEvent = false
    //用途：控制是否可以点击预览、下载等大图
    private var enlargeable = "1"
    //用途：控制剪裁图形类型
    private var maskType: String? = "round"
    //用途：控制按宽度还是高度适应
    private var displayMode: String? = "aspectfill"
    //用途：控制缩放比例，比例为空时默认FitCenter
    private var aspectRatio:String? = ""

    /**
     * Assigned on every init by initIImageViewScaleType, in both of its branches. It is therefore
     * non-null by the time buildBitmapRequestOptions dereferences it.
     */
    private var btf: BitmapTransformation? = null

    //控件创建时的缩放类型，重新初始化时先恢复
    private val initialScaleType: ScaleType = scaleType

    private var formImageViewPopWindow: FormImageViewPopWindow? = null


    //region 控件设置

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Attribute path: build is not called, so the field defaults apply, including "1" for
        // thumbEnable and enlargeable.
        init(context)
    }

    /**
     * 图片控件 build模式
     *
     * @param imageViewBuilder 构建参数，包括：
     * thumbEnable "1"：由onClickedListener查看大图，否则直接打开大图浏览；
     * maskType 剪裁，circle：圆形，round：带弧形的矩形，其他：普通矩形；
     * displayMode 控制宽高适应，aspectfill：CenterCrop，aspectfit：FitCenter，fill：铺满；
     * aspectRatio 宽高比例，为空时使用FitCenter；
     * enlargeable 是否可放大浏览；
     * onClickedListener 事件监听；
     * isOnClickEvent 是否是控件点击事件，会触发监听：onClickedListener.onClick();
     */
     constructor(context: Context, imageViewBuilder: ImageViewBuilder) : super(context) {
        // build must run before init, because init reads displayMode, aspectRatio and maskType to
        // choose the scale type.
        build(imageViewBuilder)
        init(context)
    }

    /**
     * Only copies settings into fields; nothing is applied to the view until init runs.
     */
    private fun build(builder: ImageViewBuilder) {
        this.onClickedListener = builder.onClickedListener
        //用途：控制是否可以点击预览、下载等大图
        this.thumbEnable = builder.thumbEnable
        //用途：控制是否可以点击预览、下载等大图
        this.enlargeable = builder.enlargeable
        //用途：控制剪裁图形类型
        this.maskType = builder.maskType
        //用途：控制按宽度还是高度适应
        this.displayMode = builder.displayMode
        //用途：控制缩放比例，比例为空时默认FitCenter
        this.aspectRatio = builder.aspectRatio
        //用途：是否是控件点击事件，会触发监听：onClickedListener.onClick();
        this.isOnClickEvent = builder.isOnClickEvent
    }

    /**
     * 控件初始化
     */
    private fun init(context: Context?) {
        mContext = context
        // 点击事件，可放大时查看大图，否则交由onClickedListener处理
        setOnClickListener(object : OnSafeClickListener() {
            // Example: with enlargeable "1", a value set and isOnClickEvent false, thumbEnable "1"
            // hands the model to clickShowBigPicture, while any other thumbEnable opens the viewer
            // activity directly. Every other combination, including a tap before any value has
            // arrived, goes to onClick.
            override fun onSafeClick(v: View) {
                if (enlargeable == "1" && value != null && !isOnClickEvent) {
                    if (thumbEnable == "1"){
                        onClickedListener?.clickShowBigPicture(value!!)
                    }else{
                        showBigPicture(this@FormImageView2,value!!.toPhotoValue())
                    }
                } else {
                    onClickedListener?.onClick()
                }
            }
        })
        // 初始化相关变量
        initIImageViewScaleType(displayMode)
    }


    /**
     * 初始化剪裁类型，图片宽高填充模式
     *
     * @param displayMode 控件宽高模式
     */
    private fun initIImageViewScaleType(displayMode: String?) {
        // Resetting first matters on reuse: without it, a FIT_XY left by an earlier configuration
        // would carry over into one that should keep the original scale type.
        scaleType = initialScaleType
        //如果宽高比例为空，使用FitCenter，非圆形时铺满
        if (aspectRatio?.isEmpty() == true) {
            // Only an empty string reaches this branch; a null aspectRatio goes by displayMode
            // below. Example: aspectRatio "" with maskType "round" gives FitCenter plus FIT_XY,
            // while "circle" keeps the initial scale type.
            btf = FitCenter()

            if (maskType != "circle")
                scaleType = ScaleType.FIT_XY
           return
        }

        // 根据displayMode选择裁切模式
        btf = when (displayMode) {
            "aspectfill" -> CenterCrop()
            "aspectfit" -> FitCenter()
            else -> CenterInside()
        }
        // 按图片属性铺满
        if (("fill" == displayMode || "" == displayMode) && maskType != "circle")
            // "fill", "" and any unknown displayMode use CenterInside. "fill" and "" also stretch
            // to the bounds, except for circles. scaleType is restored to its initial value first.
            scaleType = ScaleType.FIT_XY
    }

    //endregion


    //region 控件展示和数据处理

    /**
     * 显示ImageView的内容
     * @param data 图片数据
     */
    override fun refresh(data: FormViewData<ImageModel>) {
        // The model is replaced even when data.value is null, and in that case the failure
        // drawable is shown.
        value = data.value
        refreshView()
    }


    /**
     * 更新ImageView控件
     */
    private fun refreshView() {

        // Cancels any Glide load still aimed at this view, so an earlier request cannot overwrite
        // what is set next.
        Glide.with(this.context.applicationContext).clear(this)

        if (value != null) { // 刷新控件的时候交由监听下载图片
            val requestOptions = buildBitmapRequestOptions()
            //在从网络中加载前首先给图片贴上标签。如果在从网络中加载图片的时候，value被其他图片覆盖了，就不用加载以前的图片了
            tag = value!!.source
            // Loading is left entirely to the listener. The view only supplies the options and
            // later receives the bitmap through loadImage.
            onClickedListener?.downLoadImageAndRefreshView(value!!, requestOptions)
        } else {
            //如果value为null，设置总是失败图片
            this.setImageResource(R.drawable.form_image_pictures_failed)
        }
    }

    /**
     * 加载图片
     *
     * @param bitmap : 需要设置到控件中的资源图片
     */
    fun loadImage(bitmap: Bitmap?) {
        // A null bitmap always shows the failure drawable, whichever value is current.
        if (bitmap == null) {
            // 图片加载不成功，设置总是失败图片
            this.setImageResource(R.drawable.form_image_pictures_failed)
            return
        }
        // When the check fails, the view keeps whatever it was showing before.
        if (isSetImageBitmap()) {
            setImageBitmapToView(bitmap)
        }
    }

    /**
     * 将bitmap资源设置到ImageView控件中，过大时改为从本地文件加载
     *
     * @param bitmap
     */
    private fun setImageBitmapToView(bitmap: Bitmap) {
        // Oversized bitmaps are not set directly. Instead, the same source is looked up under
        // PathConstant.IMAGEPATH and, if that file exists, Glide loads it into the view. With a
        // blank source or no file, the view is left unchanged.
        if (isTooBigBitmapThrowException(bitmap)) {
            if (value != null && value?.source != null && !(value?.source!!.isBlank())) {
                val image = PathConstant.IMAGEPATH.appendPathComponet(value!!.source!!)
                val imageFile = File(image)
                if (imageFile.exists()) {
                    Glide.with(this.context.applicationContext).load(image).into(this)
                }
            }
            return
        }
        this.setImageBitmap(bitmap)
    }


    /**
     * 判断是否是过大型bitmap资源
     *
     * @param bitmap
     * @return
     */
    private fun isTooBigBitmapThrowException(bitmap: Bitmap): Boolean {
        // byteCount is width × height × bytes per pixel, and the limit is 104,857,600 bytes. A
        // 4000×3000 ARGB_8888 bitmap (48,000,000 bytes) is set directly, while a 6000×5000 one
        // (120,000,000 bytes) takes the file path.
        return if (bitmap.byteCount > FormImageView2.MAX_BITMAP_SIZE) {
            true
        } else {
            false
        }
    }

    /**
     * 判断是否可以显示图片：http网址的图片，或value的source与控件tag相同
     *
     * @return
     */
    private fun isSetImageBitmap(): Boolean {

        value?:return false   //value异常

        // A non-OSS model with a blank or non-http httpPath falls through to the tag comparison,
        // just like an OSS model.
        if (!this.value!!.isOSSPicture) {
            //是否是http网址
            val httpPath = this.value!!.httpPath
            if (!httpPath.isNullOrBlank() && httpPath.startsWith("http")) {
                return true
            }
        }
        //判断value的source中是否有值
        value!!.source?: return false

        // refreshView sets tag to the source, so this compares the current model with the source
        // last tagged on the view. A model with a null source was already rejected above.
        val isSame = value!!.source == tag
        return isSame
    }

    /**
     * 构建bitmap图片资源的RequestOptions
     *
     * @return
     */
    fun buildBitmapRequestOptions(): RequestOptions {
        val requestOptions = RequestOptions()
        // A null or blank maskType yields empty options with no transformation at all, not even
        // btf.
        if (maskType != null && maskType?.isNotBlank() == true) {
            // 10dp converted to pixels; only the "round" branch uses it.
            val roundRadius = DisplayUtil.dp2px(10.0F).toFloat()

            //radius 遮罩弧形的程度，allRoundCorner 是否支持四个角同时进行弧形
            if ("round" == maskType) {
                val roundedCornersTransform = RoundedCornersTransform(roundRadius)
                roundedCornersTransform.setAllRoundCorner(true)
                // btf runs before the corner rounding, so the image is fitted or cropped first and
                // then rounded.
                requestOptions.transform(btf!!, roundedCornersTransform)
            } else if ("circle" == maskType) {
                // 剪切为圆形
                requestOptions.transform(CircleCrop())
            } else {
                val roundedCornersTransform = RoundedCornersTransform(0f)
                roundedCornersTransform.setAllRoundCorner(false)
                // Any other non-blank maskType still applies btf, followed by a transform with
                // zero radius and allRoundCorner false.
                requestOptions.transform(btf!!, roundedCornersTransform)
            }
        }
        return requestOptions
    }

    //endregion

    //region 图片缩放查看和下载

    /**
     * 根据imageUri展示大图
     * @param view 图片控件
     * @param value ImageUri对象
     */
    fun showBigPicture(view: View, value: ImageUri) {
        // A tap reaches this only when thumbEnable is not "1"; the viewer is then opened directly,
        // with no listener involved.
        showBigPicture2(value)
    }

    private fun showBigPicture2(imageValue: ImageUri) {
        val intent = Intent(context, FormImageViewActivity::class.java)
        // The viewer receives the ImageUri as JSON under the "imageUri" extra, so it has to decode
        // the same shape.
        intent.putExtra("imageUri", Gson().toJson(imageValue))
        this.context.startActivity(intent)
    }

    //endregion


    /**
     * 实现父接口
     */
    override fun getView(): View = this

    /**
     * 实现父接口
     *
     * @param readonly
     */
    override fun setReadonly(readonly: Boolean) {
        // DO NOTHING
    }


    /**
     * Holds the byte limit that isTooBigBitmapThrowException compares against.
     */
    companion object {

        /**
         * 定义图片文件的最大尺寸
         */
        private const val MAX_BITMAP_SIZE = 1024 * 1024 * 100
    }




    //region 控件点击监听
    /**
     * 控件点击监听器
     */
    interface ImageViewOnClickedListener {
        /**
         * 缩放查看
         *
         * @param value 图片原始数据
         */
        fun clickShowBigPicture(value: ImageModel)

        /**
         * 下载
         *
         * @param value 图片原始数据
         * @param requestOptions 下载配置信息
         */
        fun downLoadImageAndRefreshView(value: ImageModel, requestOptions: RequestOptions)

        /**
         * 点击控件
         */
        fun onClick()
    }
    //endregion

    //region build模式

    /**
     * FormImageView2的build模式
     */
    class ImageViewBuilder {

        var context: Context? = null

        var onClickedListener: ImageViewOnClickedListener? = null

        /**
         * Builder defaults differ from the view's own: thumbEnable and enlargeable start at "0"
         * here. A built view therefore sends taps to onClick unless setEnlargeable("1") is called.
         */
        var thumbEnable = "0"

        //是否是控件点击事件，会触发监听：onClickedListener.onClick();
        var isOnClickEvent = false

        var enlargeable = "0"

        var maskType = "round"

        var displayMode = "aspectfill"

        /**
         * An empty default makes initIImageViewScaleType take its FitCenter branch and ignore
         * displayMode.
         */
        var aspectRatio = ""


        fun setContext(context: Context?): ImageViewBuilder {
            this.context = context
            return this
        }

        fun setThumbEnable(thumbEnable: String): ImageViewBuilder {
            this.thumbEnable = thumbEnable
            return this
        }

        fun setIsOnClickEvent(onClickEvent: Boolean): ImageViewBuilder {
            this.isOnClickEvent = onClickEvent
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

        fun create(): FormImageView2 {
            // Requires setContext with a non-null context beforehand; otherwise the !! throws.
            return FormImageView2(context!!, this)
        }

        /**
         * 重用该控件，避免频繁的创建对象。
         *
         */
        fun viewReuse(reuseView: FormImageView2?): FormImageView2? {
            // A null reuseView is returned as it is. Otherwise build overwrites every setting, and
            // init registers the click handler again and recomputes the scale type and btf. The
            // current value stays in place until the next refresh.
            reuseView?.let {
                reuseView.build(this)
                reuseView.init(context)
            }
            return reuseView
        }

    }

    //endregion



}
