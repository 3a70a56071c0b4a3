/*
 * Shows a form field that holds one signature image as a PhotoValue. A Builder collects the title,
 * readonly and required flags and stroke settings; create runs build and then initView, and
 * viewReuse repeats both on an existing view, passing viewReuse true so the child views are not
 * looked up again. Tapping an empty field opens the signature service, whose result goes through
 * OnSign, watermark handling and refreshView. Tapping a filled field previews it, and a long press
 * shows a delete button. refreshView draws the value, reports changes to the SignatureViewCallBack
 * and resets the tint, while new signatures are rotated 90 degrees and written back to their file
 * before display.
 */
package com.ixrenix.apaas.widget.view.signature

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.core.ImageLoader
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.util.PhotoUtils
import com.ixrenix.apaas.photolib.util.WaterMarkHandler
import com.ixrenix.apaas.servicese.storageservice.ImageURI
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.bean.PhotoViewModelData
import com.ixrenix.apaas.widget.service.HandlePhotoService
import com.ixrenix.apaas.widget.service.OnSignListener
import com.ixrenix.apaas.widget.service.QuaroraSignService
import com.ixrenix.apaas.widget.view.FormBaseConstraintLayout
import com.ixrenix.apaas.widget.view.photo.PhotoQuality
import com.ixrenix.apaas.widget.view.photo.PhotoValue

class FormSignatureView  : FormBaseConstraintLayout, FormViewBehavior<PhotoValue> {
    interface OnAddressListener {
        fun onResult(location: LocationValue)
    }

    companion object{
        var callback: OnAddressListener? = null
    }

    /**
     * Current signature. Null means empty: getData returns it as is, and refreshView shows the add
     * placeholder.
     */
    private var value: PhotoValue? = null
    private lateinit var imageView: ImageView
    /**
     * Delete button for the current signature, made visible only by a long press on a writable,
     * filled field.
     */
    private var itemSingleDel: ImageView? = null
    private var require = false
    private var waterMarkHandler: WaterMarkHandler? = null
    private val quality: PhotoQuality = PhotoQuality.Compress_No
    /**
     * Set by a long press and cleared by the next tap or by the delete button, so that tap hides
     * the delete overlay instead of opening a preview.
     */
    private var islongclick //控制是否是长按
            = false
    /**
     * Keyed by image file name; refresh stores each non-null value it receives here.
     */
    private val originalValue: MutableMap<String, PhotoValue> = hashMapOf()
    private var title: String? = null
    private var signcolor: String? =null
    private var signwidth: String? =null
    /**
     * Notified by refreshView only when isValueChange is true.
     */
    private  var  callBack: SignatureViewCallBack? = null
    private var isOnSign = false
    private var readonly = false

    @SuppressLint("ClickableViewAccessibility")
    private constructor(
        context: Context,
        builder: Builder,
        mode: String,
        orientation: Int,
        model: ViewBean
    ) : super(context, mode, orientation, model) {
        // build must run before initView, because initView reads title, require and readonly.
        build(builder)
        initView(false)
    }

    private fun build(builder: Builder) {
        this.title = builder.title
        this.readonly = builder.readonly
        this.require = builder.require
        this.signcolor = builder.signcolor
        this.signwidth = builder.signwidth
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initView(viewReuse: Boolean) {
        // On reuse the image and delete views are already found, so only the layout params, tint
        // and listeners are set again.
        if (!viewReuse) {
            // Width MATCH_PARENT (-1), height WRAP_CONTENT (-2).
            layoutParams = ViewGroup.LayoutParams(-1, -2)
            this.imageView = this.findViewById(R.id.image_sign)
            this.itemSingleDel = findViewById(R.id.item_single_delete_table)

        }
        setViewRequire(require)
        setTitleText(title?:"")
        setBackgroundColor(Color.TRANSPARENT)
        if(readonly) {
            imageView.setColorFilter(Color.parseColor("#cceeeeee"))
        } else {
            imageView.setColorFilter(Color.parseColor("#00ffffff"))
        }
        // Tap order: a pending long press is cancelled first. Otherwise a filled field opens the
        // preview, whose callback clears the value and reports it as a change, and an empty
        // writable field starts a new signature.
        imageView.setOnClickListener{
            if (islongclick) {
                islongclick = false
                updateImageViewShadowLayer(imageView, false)
                itemSingleDel!!.visibility = GONE
            } else {
                if(value != null) {
                    QuaroraPhotoService.show(context, value!!.imageUri, readonly,0) { _, _ ->
                        value = null
                        refreshView(true, false)
                    }
                } else {
                    if(!readonly) {
                        // The result comes back through OnSign, drawn with the configured stroke
                        // color and width.
                        QuaroraSignService.signature(context,"","",signcolor,signwidth,OnSign())
                    }
                }
            }
        }

        // Returning true consumes the press, so the tap listener does not also fire for it. In
        // readonly mode a long press only resets the overlay.
        imageView.setOnLongClickListener{
            if (value != null) {
                if (!readonly) {
                    islongclick = true
                    updateImageViewShadowLayer(imageView, true)
                    itemSingleDel!!.visibility = VISIBLE
                } else {
                    updateImageViewShadowLayer(imageView, false)
                    itemSingleDel!!.visibility = GONE
                }
            }
            true
        }


        // Clearing here counts as a change, so the callback receives null.
        itemSingleDel!!.setOnClickListener(object : OnSafeClickListener(){
            override fun onSafeClick(v: View?) {
                value = null
                itemSingleDel!!.visibility = GONE
                islongclick = false
                refreshView(true,false)
            }
        })
    }


    /**
     * True darkens the image to mark it selected for deletion; false restores the readonly tint,
     * or no tint when writable.
     */
    private fun updateImageViewShadowLayer(imageView: ImageView, isDelShow: Boolean) {
        if (isDelShow) {
                imageView.setColorFilter(Color.parseColor("#66000000"))
        } else {
                imageView.setColorFilter(if (readonly) Color.parseColor("#cceeeeee") else Color.TRANSPARENT)
        }
    }

    override fun getData(): FormViewData<PhotoValue> {
        return FormViewData(value)
    }


    /**
     * Values set from outside are not user changes. refreshView gets isValueChange false, so the
     * callback stays silent, and isSign false, so nothing is rotated.
     */
    override fun refresh(viewData: FormViewData<PhotoValue>?) {
        if (viewData == null || viewData.value == null) {
            this.value = null
            refreshView(false,false)
        } else {
            // The incoming value must be a PhotoViewModelData; any other type makes this cast
            // throw.
            val photoValue = (viewData.value as PhotoViewModelData).toPhotoValue()
            this.value = photoValue
            if(photoValue != null) {
                originalValue[photoValue.imageUri.fileName] = photoValue
            }
            refreshView(false,false)
        }
    }

    /**
     * Handles the signature service result. A URI with an empty file name is stored without
     * processing, so refreshView shows the placeholder. Otherwise the image passes through
     * HandlePhotoService with the watermark handler and quality, and the returned URI is shown
     * with isSign true so it gets rotated.
     */
    inner class OnSign : OnSignListener {
        override fun onSign(imageUri: ImageUri?) {
            if(imageUri == null || TextUtils.isEmpty(imageUri.fileName)){
                value = PhotoValue(imageUri)
                refreshView(true,false)
                return
            }
            HandlePhotoService.handlePhoto(imageUri,context, waterMarkHandler, "", "", "",quality, false, false) { uri: ImageUri? ->
                value = PhotoValue(uri)
                refreshView(true,true)
            }
        }
    }

    /**
     * 刷新图片状态
     *
     * @param isValueChange
     */
    fun refreshView(isValueChange: Boolean,isSign: Boolean) {
        if (value == null || TextUtils.isEmpty(value!!.imageUri.fileName)) {
            imageView.setImageResource(R.drawable.img_add_enable)
        } else {
            loadImage(value!!, imageView,isSign)
        }
        // A cleared signature is reported as null.
        if (isValueChange && callBack != null) {
            val data = value?.let { PhotoViewModelData(it) }
                callBack!!.onPhotoValueChange(data)
        }
        // Runs after every refresh, so the darkened selection look is always dropped.
        updateImageViewShadowLayer(imageView,false)
    }

    /**
     * Both branches skip the memory and disk caches, so a file rewritten under the same path is
     * read fresh.
     */
    private fun loadImage(photoValue: PhotoValue, target: ImageView, isSign: Boolean) {
        val options = RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
        // Stored or refreshed values load through ImageLoader unchanged; only new signatures take
        // the Glide path that rotates and saves.
        if (!isSign) {
            ImageLoader.setImageIntoView(photoValue.imageUri, target, options, context.getDrawable(R.drawable.form_image_pictures_failed))
        } else {
            val uri: ImageURI
            var filePath: String
            val imageUri = photoValue.imageUri
            // A local path is preferred, and that same string is where the rotated bitmap is
            // saved. For example, with an empty localPath and a set fileName, the image loads via
            // ImageURI.from(fileName) and is saved to fileName.
            if (!TextUtils.isEmpty(imageUri.localPath)) {
                filePath = imageUri.localPath
                uri = ImageURI(
                    imageUri.localPath,
                    imageUri.createtime ?: "",
                    "",
                    null
                )
            } else {
                filePath = imageUri.fileName
                uri = ImageURI.from(
                    imageUri.fileName,
                    imageUri.createtime ?: "",
                    "",
                    null
                )
            }
            val errorReplacer = context.getDrawable(R.drawable.form_image_pictures_failed)
            val finalFilePath = filePath
            Glide.with(context)
                .asBitmap()
                .load(uri)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(options)
                .into(object : CustomTarget<Bitmap>() {
                    // Rotates by 90 degrees and writes the result to the file before showing it,
                    // so the saved file matches the display.
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        var result = resource
                            result = rotateImage(result, finalFilePath, 90)

                        target.setImageBitmap(result)
                        isOnSign = true
                    }

                    // A cleared load is handled like a failure: the error image is shown and the
                    // event is logged.
                    override fun onLoadCleared(placeholder: Drawable?) {
                        target.setImageDrawable(errorReplacer)
                        addLog("SignatureView生成图片失败: $placeholder")
                        isOnSign = false
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        target.setImageDrawable(errorReplacer)
                        addLog("SignatureView生成图片失败: $errorDrawable")
                        isOnSign = false
                    }
                })
        }
    }

     /**
      * Rotates the image by degree with filtering, so at 90 degrees a 300x100 bitmap becomes
      * 100x300, and saves the result to filePath. If createBitmap throws IllegalArgumentException,
      * the unrotated input is returned and nothing is saved.
      */
     private fun rotateImage(image: Bitmap, filePath:String, degree: Int): Bitmap {
         //旋转图片
         var saveBitmap = image
         try {
             val m = Matrix()
             m.postRotate(degree.toFloat())
             val bitmap = Bitmap.createBitmap(
                 saveBitmap, 0, 0, saveBitmap.width,
                 saveBitmap.height, m, true
             )
             saveBitmap = bitmap

             PhotoUtils.saveBitmap2file(bitmap,filePath)
         } catch (ex: IllegalArgumentException) {
             addLog("旋转图片失败$ex")
         }
         return saveBitmap
     }


    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String?) {
        // Readonly fields never show the error text, whatever the validation result.
        errorTextView.visibility = if (isLegal||readonly) GONE else VISIBLE
        errorTextView.text = msg
    }

    override fun getView(): View {
        return this
    }

    val contentView: View
        get() = imageView

    /**
     * Clears the tint first. When readonly, it applies the readonly tint and hides any error.
     */
    override fun setReadonly(readonly: Boolean) {
        this.readonly = readonly
        imageView.setColorFilter(Color.parseColor("#00ffffff"))
        if(readonly) {
            imageView.setColorFilter(Color.parseColor("#cceeeeee"))
            refreshViewAfterValidate(true,"")
        }
    }

    override fun setRequired(required: Boolean) {
        this.require = required
        setViewRequire(required)
        // When the field is not required, any visible error is hidden at once.
        if(!require){
            errorTextView.visibility = View.GONE
        }
    }



    override fun initContentView(context: Context): View {
        return LayoutInflater.from(context).inflate(R.layout.layout_signature, null)
    }



    /**
     * Defaults are not required, writable, no title and no stroke settings. build copies these
     * values into the view.
     */
    class Builder(val context: Context) {


        fun withRequire(require: Boolean): Builder {
            this.require = require
            return this
        }

        fun withReadonly(readonly: Boolean): Builder {
            this.readonly = readonly
            return this
        }

        fun withTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun withSigncolor(signcolor: String?): Builder {
            this.signcolor = signcolor
            return this
        }

        fun withSignwidth(signwidth: String?): Builder {
            this.signwidth = signwidth
            return this
        }

        var title: String? = null
        var require: Boolean = false
        var readonly: Boolean = false
        var signcolor: String? =null
        var signwidth: String? =null



        fun create(mode: String, orientation: Int, model: ViewBean): FormSignatureView {
            return FormSignatureView(context, this, mode, orientation, model)
        }

        /**
         * Reapplies this builder's settings to an existing view and reruns initView without id
         * lookups. A null view is returned as null.
         */
        fun viewReuse(view: FormSignatureView?): FormSignatureView? {
            view?.let {
                it.build(this@Builder)
                view.initView(true)
            }
            return view
        }
    }

    fun setWaterMarkHandler(waterMarkHandler: WaterMarkHandler?) {
        this.waterMarkHandler = waterMarkHandler
    }

    fun setCallBack(callBack: SignatureViewCallBack?) {
        this.callBack = callBack
    }
}
