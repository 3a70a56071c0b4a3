/*
 * Backs an image form control: it keeps the control's value string, turns it into ImageModel
 * entries and hands them to a FormImageView for display. The view calls back through a listener to
 * load each bitmap, either through ImageMerchant by source, datetime and storage, or through Glide
 * for plain http URLs, and each loaded bitmap is pushed back into the view. initView and
 * viewDidLoad both read the click flag that setModel sets, so setModel has to run before either of
 * them. Values set from outside go through updateValue and are read back by fetchValue.
 * fetchShareFile blocks its caller until a worker thread has produced the file.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Size
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.base.component.layout.YogaLayoutS.LayoutParams.YogaNodeKey
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.core.imagermerchant.UniqDownload
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.storageservice.ImageURI
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.utils.reachable.Reachable
import com.ixrenix.apaas.vm.model.widget.FormImageBean
import com.ixrenix.apaas.vm.protocol.ShareImgFileProtocol
import com.ixrenix.apaas.vm.scene.share.ShareFileHelper
import com.ixrenix.apaas.widget.service.ImageMerchant
import com.ixrenix.apaas.widget.view.image.FormImageView
import com.ixrenix.apaas.widget.view.image.FormImageView.ImageViewBuilder
import com.ixrenix.apaas.widget.view.image.FormImageView.ImageViewOnClickedListener
import com.ixrenix.apaas.widget.view.image.ImageModel
import java.io.File
import java.util.UUID
import java.util.concurrent.CountDownLatch

class FormImageViewModel : FormControlViewModel(), SimpleValueProtocol, ShareImgFileProtocol {
    /**
     * Casts on every read, so a model that is not a FormImageBean fails with ClassCastException at
     * the first access, not in setModel.
     */
    private val theModel get() = model as FormImageBean

    /**
     * Raw value string, the single source for both the displayed models and the share file; each
     * updateView replaces it.
     */
    private var imageUrls: String? = null

    private var isExeOnClickEvent = false //是否执行点击自定义事件
    private var onClickedEvent: EventTriggerBean? = null  //自定义点击事件

    /**
     * Written on the worker thread in fetchShareFile and read by the caller only after the latch
     * is released, so the caller sees the worker's result.
     */
    private var shareImgFile: File? = null

    override fun clone(): Any {
        return super.clone()
    }

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        // The value is captured here, before any view exists, so that viewDidLoad can render it
        // once the view is attached.
        imageUrls = theModel.value

        onClickedEvent = getEvent("onclicked")
        // True only when the model defines an "onclicked" event; both builders pass this flag to
        // the view.
        isExeOnClickEvent = onClickedEvent  != null
    }

    /**
     * Creates a fresh view from the bean's settings only; the observable and click listener are
     * attached later in viewDidLoad, through viewReuse.
     */
    override fun initView(context: Context): FormViewBehavior<*> {
        return ImageViewBuilder()
                .setContext(context,mode)
                .setTitle(theModel.title)
                .setArrangeStyle(theModel.arrangeStyle)
                .setOverFlowMod(theModel.overFlowMode)
                .setHideTitle(theModel.hideTitle)
                .setShowImageTitle(theModel.showImageTitle)
                .setDisplayMode(theModel.displayMode)
                .setEnlargeable(theModel.enlargeable)
                .setMaskType(theModel.maskType)
                .setThumbEnable(theModel.thumbEnable)
                .setIsOnClickEvent(isExeOnClickEvent)
                .setAspectRatio(theModel.aspectRatio)
                .create()
    }

    override fun layoutParamConfig(context: Context): YogaLayoutS.LayoutParams {
        val layoutParams = super.layoutParamConfig(context)
        // An empty aspectRatio leaves the layout untouched; otherwise a text value such as "1.5"
        // is parsed to a float and set on the Yoga node.
        if (theModel.aspectRatio.isNotEmpty()) {
            layoutParams.setParam(YogaNodeKey.aspectRatio, SafeParser.safeToFloat(theModel.aspectRatio))
        }
        return layoutParams
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        // Repeats initView's configuration, adds the observable and listener, and applies it to
        // the existing view through viewReuse instead of creating a new one; the cast throws if
        // the behavior is not a FormImageView.
        ImageViewBuilder()
                .setContext(context,mode)
                .setVewObservable(this)
                .setTitle(theModel.title)
                .setArrangeStyle(theModel.arrangeStyle)
                .setOverFlowMod(theModel.overFlowMode)
                .setHideTitle(theModel.hideTitle)
                .setShowImageTitle(theModel.showImageTitle)
                .setDisplayMode(theModel.displayMode)
                .setEnlargeable(theModel.enlargeable)
                .setMaskType(theModel.maskType)
                .setThumbEnable(theModel.thumbEnable)
                .setAspectRatio(theModel.aspectRatio)
                .setIsOnClickEvent(isExeOnClickEvent)
                .setOnClickedListener(object : ImageViewOnClickedListener {
                    override fun onClick() {
                        // Without an "onclicked" event a tap runs nothing here.
                        onClickedEvent?.let{
                            val bean = it
                            execEvent2(bean)
                        }
                    }

                    override fun downLoadImageAndRefreshView(imageModel: ImageModel, options: RequestOptions) {
                        // OSS pictures, a missing path and any path not starting with "http"
                        // (which also covers "https") go through ImageMerchant; only non-OSS
                        // images with an http(s) path go to Glide.
                        if ( imageModel.isOSSPicture || imageModel.httpPath.isNullOrBlank() || !imageModel.httpPath!!.startsWith("http")) { //waring：可能没有 httpPath
                            val source = if(imageModel.source == null) "" else imageModel.source!!
                            val datetime = if(imageModel.datetime == null) "" else imageModel.datetime!!
                            val storage = if(imageModel.storage == null) "" else imageModel.storage!!
                            // Thumbnails request 100x100 only when thumbEnable is "1"; otherwise
                            // no size is passed.
                            val imgSize = if (shouldShowThumb()) Size(100,100 ) else null
                            val uri = ImageURI.from(  source,datetime, storage, imgSize )
                            ImageMerchant.downloadImage(uri,options, object : CompletionCallback<Bitmap>{
                                override fun successHandler(result: Bitmap) {
                                    refreshView(result)
                                }
                                override fun failHandler(e: Exception) {
                                    e.printStackTraceAndLog()
                                    // Null is ignored by refreshView(Bitmap?), so after a failure
                                    // the view keeps whatever it showed before.
                                    refreshView(null)
                                }
                            })
                        } else {
                            // Glide is bound to the current activity; when there is none, nothing
                            // is loaded and the view is left as it is.
                            ApplicationContext.currentActivity?.let {
                                Glide.with(it).asBitmap().load(imageModel.httpPath).apply(options).into(object: CustomTarget<Bitmap>(){
                                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                        refreshView(resource)
                                    }
                                    override fun onLoadFailed(errorDrawable: Drawable?) {
                                        refreshView(null)
                                    }
                                    override fun onLoadCleared(placeholder: Drawable?) {
                                        // Clearing maps to null as well, which is ignored, so a
                                        // cleared load does not blank the image.
                                        refreshView(null)
                                    }
                                })
                            }
                        }
                    }
                    override fun clickShowBigPicture(imageModel: ImageModel) {
                        clickToShowBigPicture(imageModel)
                    }
                })
                .viewReuse(formViewBehavior as FormImageView)

        // Renders the value captured in setModel.
        updateView(imageUrls)
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // A null value is stored as "", so fetchValue then returns "" rather than null.
        this.updateView(value?.toString() ?: "")
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        // Returns the raw string last stored, not the parsed models.
        return this.imageUrls
    }

    /**
     * Sets the stored value even when no view is attached yet; the refresh at the end is then
     * skipped because behavior is null.
     */
    private fun updateView(value: String?) {
        this.imageUrls = value
            var imgModels: List<ImageModel> = ShareFileHelper.buildModel(this.imageUrls)
            // One UUID per call, so every model from the same refresh shares it.
            val uuid = UUID.randomUUID().toString()
            for (imageModel in imgModels) {
                imageModel.uuid = uuid
                // Null bean properties are stored as "" on each model.
                imageModel.viewWidth = theModel.width ?: ""
                imageModel.viewHeight = theModel.height ?: ""
                imageModel.imageWidth = theModel.imageWidth ?: ""
                imageModel.displayMode = theModel.displayMode ?: ""
                imageModel.aspectRatio = theModel.aspectRatio ?: ""
                imageModel.maskType = theModel.maskType ?: ""
                imageModel.showImageTitle = theModel.showImageTitle ?: ""
            }
            // When parsing yields no models, a single placeholder built from an empty ImageModel
            // with the same UUID and bean properties is sent, so the view still gets one entry.
            if (imgModels.isEmpty()) {
                val defImageModel = ImageModel("")
                defImageModel.uuid = uuid
                defImageModel.viewWidth = theModel.width ?: ""
                defImageModel.viewHeight = theModel.height ?: ""
                defImageModel.imageWidth = theModel.imageWidth ?: ""
                defImageModel.displayMode = theModel.displayMode ?: ""
                defImageModel.aspectRatio = theModel.aspectRatio ?: ""
                defImageModel.maskType = theModel.maskType ?: ""
                defImageModel.showImageTitle = theModel.showImageTitle ?: ""
                imgModels = listOf(defImageModel)

            }
        behavior?.refresh(FormViewData(imgModels))
    }

    // 获取分享文件
    override fun fetchShareFile(): File? {
        // The caller waits in await until the worker counts down; countDown sits after the
        // try/catch so it runs on both success and a caught exception.
        val latch = CountDownLatch(1)
        Dispatcher.thread {
            try {
                shareImgFile = ShareFileHelper.fetchShareFile(imageUrls)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                shareImgFile = null
            }
            latch.countDown()
        }
        // On interruption the caller gets null while the worker keeps running and may still set
        // shareImgFile later.
        return try {
            latch.await()
            shareImgFile
        } catch (e: InterruptedException) {
            e.printStackTraceAndLog()
            null
        }
    }

    private fun shouldShowThumb(): Boolean {
        // Only the exact string "1" enables thumbnails.
        return theModel.thumbEnable == "1"
    }

    /**
     * Downloads the full image again through the ImageURI constructor, with no thumbnail size;
     * failures are only logged and leave the view unchanged.
     */
    private fun refreshView(imageModel: ImageModel) {
        // Without a view yet the default RequestOptions are used; with a behavior that is not a
        // FormImageView the cast throws.
        val options = if (behavior == null) RequestOptions()
        else (behavior as FormImageView).buildBitmapRequestOptions() // waring：这里同样不做崩溃处理

        val source = imageModel.source
        val datetime = imageModel.datetime
        val storage = imageModel.storage

        val safeSource = if (source == null) "" else source
        val safeDatetime = if (datetime == null) "" else datetime
        // Blank storage is normalised to "", in the same way as null.
        val safeStorage = if (storage == null || storage.isBlank()) "" else storage
        val uri = ImageURI(safeSource, safeDatetime, safeStorage)
        ImageMerchant.downloadImage(uri, options, object : CompletionCallback<Bitmap> {
            override fun successHandler(result: Bitmap) {
                refreshView(result)
            }

            override fun failHandler(e: Exception) {
                e.printStackTraceAndLog()
            }
        })
    }

    /**
     * A null bitmap returns early, and a behavior that is not a FormImageView is ignored.
     */
    private fun refreshView(bitmap: Bitmap?) {
        if (behavior is FormImageView){
            val f = behavior as FormImageView
            f.loadImage(bitmap ?: return)
        }
    }

    /**
     * A local file name takes precedence over the http path; any exception, including the two
     * thrown below, is caught and only logged.
     */
    private fun clickToShowBigPicture(imageModel: ImageModel) {
        try {
            val uiKey = imageModel.storage ?: ""
            val datetime = imageModel.datetime ?: ""
            var fileName = imageModel.source ?: ""
            val httpPath = imageModel.httpPath ?: ""
            if (!fileName.isBlank()) {
                // The file name is resolved under PathConstant.IMAGEPATH, e.g. a source "a.jpg"
                // becomes that directory plus "a.jpg".
                fileName = appendPathComponet(PathConstant.IMAGEPATH, fileName)
                if (!File(fileName).exists()) { //不存在
                    if (!Reachable.isNetworkAvailable()) {
                        // Throwing skips both the refresh and the big picture, so with no network
                        // a missing local file shows nothing.
                        throw Exception("网络不可用")
                    }
                    Dispatcher.thread {
                        // The download and the refresh below run on separate threads with no
                        // ordering between them, and the big picture opens without waiting for
                        // either.
                        UniqDownload.downloadFile(this.hashCode().toString(), uiKey, datetime, fileName, null)
                    }
                }
                // 在异步线程刷新一次imageview
                Dispatcher.thread {
                    refreshView(imageModel)
                }
                if (behavior is FormImageView){
                    val f = behavior as FormImageView
                    f.showBigPicture(f,imageModel.toPhotoValue())
                }
            } else if (!httpPath.isBlank()) {
                if (behavior is FormImageView){
                    val f = behavior as FormImageView
                    f.showBigPicture(f,imageModel.toPhotoValue())
                }
            } else {
                // Neither a file name nor an http path: the error is logged and no picture is
                // shown.
                throw Exception("图片路径或文件名不可用")
            }
        } catch (e: Exception) {
            e.printStackTraceAndLog()
        }
    }
}
