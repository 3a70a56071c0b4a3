/*
 * Backs a form control that holds a list of short videos and connects the engine's value calls,
 * the video view and the upload step. The engine writes a JSON array through updateValue. It is
 * parsed into videoVMData, pushed to the view by refreshView and validated at once. User edits
 * arrive through the view callback, which replaces the list between valueWillChange and
 * valueDidChange. fetchValue serialises the list either as video/cover file-info pairs or as item
 * maps, and fetchUploadFileInfo makes two upload entries per video. refreshView and setCheckResult
 * only take effect once a behavior exists, so values set earlier are shown by the refreshView at
 * the end of viewDidLoad.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.vm.FormViewType
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.FileTakerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.vm.model.widget.FormShortVideoBean
import com.ixrenix.apaas.widget.bean.FileStorage
import com.ixrenix.apaas.widget.view.photo.PhotoSource
import com.ixrenix.apaas.widget.view.shortvideo.ShortVideoViewCallBack
import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoVMData
import com.ixrenix.apaas.widget.view.shortvideo.view.FormShortVideoView

class FormShortVideoViewModel : FormControlViewModel(), SimpleValueProtocol, FileTakerProtocol, ConstraintCheckProtocol{

    private fun getTheModel() = model as FormShortVideoBean

    /**
     * The current videos, read by both fetch methods and by fetchUploadFileInfo. resetVideoVMData
     * refills this list in place rather than reassigning it.
     */
    private var videoVMData = mutableListOf<ShortVideoVMData>()

    /**
     * Bytes per megabyte, used to turn the model's maxvideosize into a byte limit for the view.
     */
    private val MB = 1024 * 1024
    /**
     * Upper bound, in megabytes, that maxvideosize may have before the default is used instead.
     */
    private val maxSize = 100
    //视频格式限制
    private val typeArray = arrayListOf(".mp4")

    public override fun clone(): Any {
        val copy = super.clone() as FormShortVideoViewModel
        // Gives the copy its own list, so an in-place clear and refill on one instance does not
        // change the other.
        copy.videoVMData = videoVMData.toMutableList()
        return copy
    }

    override fun setModel(model: ControlBean?) {
        super.setModel(model)
        model as FormShortVideoBean

    }



    override fun initView(context: Context): FormViewBehavior<*> {
        val mode = getTheModel().mode
        return FormShortVideoView(context, mode, 1, model = model as ViewBean)
    }

    override fun getFormViewType(): FormViewType {
        return FormViewType.Input
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        val behavior = formViewBehavior as FormShortVideoView
        behavior.setRequired(isRequired)
        behavior.setReadonly(isReadonly)
        behavior.setTitle(getTheModel().title)
        // An empty source falls back to the camera. Otherwise the string is parsed to an int and
        // matched, and the !! throws if no PhotoSource matches that code.
        behavior.setSource(if (TextUtils.isEmpty(getTheModel().source)) {
            PhotoSource.Camera
        } else {
            PhotoSource.match(SafeParser.safeToInt(getTheModel().source))!!
        })
        // Only 1 to 100 MB is accepted. For example, 20 gives 20 * 1048576 = 20971520 bytes, while
        // 0 or 150 fall back to 50 MB, which is 52428800 bytes.
        behavior.setSizeLimit(if (1 <= getTheModel().maxvideosize.toInt() && getTheModel().maxvideosize.toInt() <= maxSize) {
            getTheModel().maxvideosize.toInt() * MB
        } else {
            50 * MB
        })
        behavior.setTypeArray(typeArray)
        // The model's count is clamped to 1..5 by getMaxNumber before it reaches the view.
        behavior.setMaxNumber(getMaxNumber(SafeParser.safeToInt(getTheModel().maxNumber)))
        behavior.setMaxDuration(SafeParser.safeToInt(getTheModel().maxDuration))
        behavior.setViewObservable(this)
        // Each user edit replaces the whole list with what the view reports, bracketed by
        // valueWillChange and valueDidChange in that order.
        behavior.setCallBack(object : ShortVideoViewCallBack {
            override fun callBack(videoVMData: List<ShortVideoVMData>) {
                valueWillChange()
                resetVideoVMData(videoVMData)
                valueDidChange()
            }
        })
        // Shows any value that was set through updateValue before the view existed.
        refreshView()
    }

    override fun viewWillDisplay() {
        // execOnLoad2 runs only the first time the view is displayed.
        if (isViewDisplay) {
            return
        }
        execOnLoad2()
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // A null mixture or value becomes an empty string. Gson returns null for empty input, so
        // the parse yields an empty list and a null value clears all videos.
        updateView(propertyMixture?.component ?: "", value?.toString() ?: "")
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        return fetchValue(propertyMixture?.component ?: "")
    }

    /**
     * Each video yields two entries, the video first and then its cover image. For example, source
     * "a.mp4" gives VIDEOPATH/a.mp4 and IMAGEPATH/a.png, both with the model's storage value and
     * the video's datetime.
     */
    override fun fetchUploadFileInfo(): MutableList<UploadFileInfo> {
        val list = mutableListOf<UploadFileInfo>()
        if (videoVMData.isEmpty()) {
            return list
        }
        videoVMData.forEach {
            val videoFileInfo = UploadFileInfo(
                FileStorage.match(getTheModel().storage).value,
                it.datetime,
                PathConstant.VIDEOPATH.appendPathComponet(it.source.toString())
            )
            // replace removes every ".mp4" in the name, not only a trailing one.
            val imageName = it.source.replace(".mp4", "")
            val imageFileInfo = UploadFileInfo(
                FileStorage.match(getTheModel().storage).value,
                it.datetime,
                PathConstant.IMAGEPATH.appendPathComponet("$imageName.png")
            )
            list.add(videoFileInfo)
            list.add(imageFileInfo)
        }
        return list
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        // Does nothing while no behavior exists.
        behavior?.refreshViewAfterValidate(isLegal, msg)
    }

    override fun setProperty(key: String?, value: String?) {
        super.setProperty(key, value)
        when (key) {
            "titlecolor" -> setTitlecolor(value)
            "title" -> setTitle(value ?: "")
        }
    }

    override fun getProperty(propertyName: String): String? {
        if (propertyName == "title") {
            // The title is read back from the view, so this returns null until the view has been
            // created.
            return (behavior as? FormShortVideoView)?.titleView?.title
        }
        return super.getProperty(propertyName)
    }

    private fun setTitle(title: String) {
        (behavior as? FormShortVideoView)?.setTitle(title)
    }

    private fun setTitlecolor(titlecolor: String?) {
        (behavior as? FormShortVideoView)?.setTitlecolor(titlecolor)
    }

    private fun updateView(component: String, value: String?) {
        // Both branches parse the value the same way, so any component name replaces the whole
        // list.
        when (component ?: "") {
            "value" -> {
                resetVideoVMData(parseJsonStrToVideoData(value))
            }
            else -> {
                resetVideoVMData(parseJsonStrToVideoData(value))
            }
        }
        refreshView()
        // Each engine-driven update is validated immediately and the result is shown on the view.
        val result = ctrlConstraintCheck(null)
        setCheckResult(result.isTrue, result.message)
    }

    private fun fetchValue(component: String): String {
        // With no videos, every component returns "" rather than an empty JSON array.
        if (videoVMData.size == 0) {
            return ""
        }
        when (component) {
            "fileInfo" -> {
                val jsonArray = JsonArray()
                videoVMData.forEach {
                    val jsonObject = JsonObject()
                    jsonObject.addProperty("filePath", PathConstant.VIDEOPATH+"/"+it.source)
                    jsonObject.addProperty("datetime", it.datetime)
                    jsonObject.addProperty("source", it.source)
                    jsonObject.addProperty("storage", FileStorage.match(getTheModel().storage).value)
                    jsonArray.add(jsonObject)

                    val jsonObject2 = JsonObject()
                    val source = it.source.replace(".mp4", "")
                    jsonObject2.addProperty("filePath",
                        PathConstant.IMAGEPATH.appendPathComponet(source + ".png"))
                    jsonObject2.addProperty("datetime", it.datetime)
                    jsonObject2.addProperty("source", "$source.png")
                    jsonObject2.addProperty("storage",
                        FileStorage.match(getTheModel().storage).value)
                    jsonArray.add(jsonObject2)
                }
                return if (jsonArray.size() == 0) {
                    ""
                } else jsonArray.toString()
            }
            else -> {
                val list = arrayListOf<Map<String, Any?>>()
                videoVMData.forEach {
                    // Writes the model's storage value into each stored item before it is
                    // converted to a map, so videoVMData itself is changed by this read.
                    it.storage = FileStorage.match(getTheModel().storage).value
                    list.add(it.toMap())
                }

                return if (list.size == 0) {
                    ""
                } else Gson().toJson(list)
            }
        }
    }

    private fun refreshView() {
        behavior?.refresh(FormViewData(videoVMData))
    }

    private fun parseJsonStrToVideoData(jsonStr: String?): MutableList<ShortVideoVMData> {
        val list = mutableListOf<ShortVideoVMData>()
        try {
            // Gson returns null for null or empty input, which gives an empty list. Elements that
            // are not objects are skipped. If an exception is thrown, it is logged and the items
            // added so far are returned.
            val array = Gson().fromJson(jsonStr, JsonArray::class.java) ?: return list
            for (element in array) {
                if (element !is JsonObject) continue
                list.add(ShortVideoVMData(element))
            }
        } catch (e: Exception) {
            e.printStackTraceAndLog()
        }
        return list
    }

    private fun resetVideoVMData(videoVMData: List<ShortVideoVMData>) {
        // Clears and refills this list in place, so its identity stays the same after clone has
        // separated the copies.
        this.videoVMData.clear()
        this.videoVMData.addAll(videoVMData)
    }

    private fun getMaxNumber(maxNumber: Int): Int {
        // For example, 8 gives 5, 0 or -3 give 1, and 3 stays 3.
        return if (maxNumber > 5) 5 else if (maxNumber <= 0) 1 else maxNumber
    }


}
