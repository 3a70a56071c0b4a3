/*
 * Backs a form signature control that holds at most one signed image as PhotoViewModelData. It
 * reads that image from the model's JSON array value, shows it in a FormSignView, and turns it
 * back into JSON for getters, upload lists and printed output. setModel parses the stored value,
 * initView builds the view, and viewDidLoad rebinds it with a callback that wraps each user change
 * in valueWillChange/valueDidChange. The callback and updateValue both overwrite the shared photo
 * field and then call refreshView. The readers of that field return empty results when it is null.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckOccasion
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.FileTakerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.vm.protocol.BluePrintContent
import com.ixrenix.apaas.vm.protocol.BluePrintContentProtocol
import com.ixrenix.apaas.vm.protocol.BluePrintImageContent
import com.ixrenix.apaas.vm.protocol.BluePrintNextLine
import com.ixrenix.apaas.vm.protocol.BluePrintTextContent
import com.ixrenix.apaas.widget.bean.PhotoViewModelData
import com.ixrenix.apaas.widget.view.sign.FormSignView
import com.ixrenix.apaas.widget.view.sign.SignViewCallBack

class FormSignViewModel : FormControlViewModel(), SimpleValueProtocol, FileTakerProtocol, ConstraintCheckProtocol,
    BluePrintContentProtocol {

    /**
     * The current signature, where null means no signature.
     */
    private var photo: PhotoViewModelData? = null

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun setModel(model: ControlBean?) {
        super.setModel(model)
        model?.value?.let {
            // Only a successful parse replaces photo, so an unreadable value leaves the field as
            // it was.
            parseJsonPhotos(it)?.let {photo: PhotoViewModelData ->
                this.photo = photo
            }
        }
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        val view = FormSignView.Builder(context)
            .setTitle(title)
            .setRequire("1" == required)
            .setReadonly("1" == readonly)
            .create()
        return view
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        val view = formViewBehavior as FormSignView
        // viewReuse applies the title, the required and readonly flags, and the callback to the
        // existing view. context must be non-null here or the !! throws.
        FormSignView.Builder(context!!)
            .setTitle(title)
            .setRequire("1" == required)
            .setReadonly("1" == readonly)
            .viewReuse(view)
            .setCallBack(object : SignViewCallBack {
                override fun onPhotoValueChange(photo: PhotoViewModelData) {
                    valueWillChange()
                    photo.let {data ->
                        if (data.source.isNullOrEmpty()) {
                            this@FormSignViewModel.photo = null
                        } else {
                            this@FormSignViewModel.photo = data
                        }
                        valueDidChange(true)
                    }
                }
            })
        // Shows any photo parsed earlier in setModel or updateValue in the newly bound view.
        refreshView()
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        updateView(propertyMixture?.component, value as? String)
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        return packUpValue(propertyMixture?.component)
    }

    private fun updateView(component: String?, value: String?) {
        // Both branches do the same work, so any component name, null included, replaces photo. A
        // value that is not a String arrives as null and clears the signature.
        when (component?: "") {
            "value" -> {
                photo = parseJsonPhotos(value)
                refreshView()
            }
            else -> {
                photo = parseJsonPhotos(value)
                refreshView()
            }
        }
    }

    private fun refreshView() {
        // Before a view is attached, updates change only photo, and viewDidLoad shows it later.
        behavior ?: return
        behavior!!.let {
            it.refresh(FormViewData(photo))
        }
    }

    private fun parseJsonPhotos(json: String?): PhotoViewModelData? {
        return try {
            // Gson gives null for null or empty input, which returns null here. Malformed JSON or
            // a non-array throws and is caught below, also giving null.
            val array = Gson().fromJson(json, JsonArray::class.java)?: return null
            // Only the first JSON object is used. For example, [1, {"source":"a"}, {"source":"b"}]
            // yields the photo built from {"source":"a"}, and an array with no objects yields
            // null.
            for (element in array) {
                if (element is JsonObject) {
                    return PhotoViewModelData(element)
                }
            }
            null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun packUpValue(component: String?): String {
        return photo?.let {
            // "fileInfo" yields a one-element array with filePath, datetime and source taken from
            // the photo. Any other component yields a one-element array of photo.toMap(true). Both
            // give "" when there is no photo.
            when (component?: "") {
                "fileInfo" -> {
                    val jsonPhotos = JsonArray()
                    val json = JsonObject()
                    json.addProperty("filePath", photo!!.sourcePath)
                    json.addProperty("datetime", photo!!.createTime)
                    json.addProperty("source", photo!!.source)
                    jsonPhotos.add(json)
                    if (jsonPhotos.size() > 0) {
                        jsonPhotos.toString()
                    } else ""
                }
                else -> {
                    val jsonPhotos = mutableListOf<Map<String, String?>>()
                    jsonPhotos.add(photo!!.toMap(true))
                    if (jsonPhotos.size > 0) {
                        Gson().toJson(jsonPhotos)
                    } else ""
                }
            }
        } ?: ""
    }

    override fun fetchUploadFileInfo(): MutableList<UploadFileInfo> {
        val fileList = mutableListOf<UploadFileInfo>()
        photo?.let {
            // The single entry pairs createTime with source appended to the image directory path,
            // so the list holds zero or one file.
            fileList.add(UploadFileInfo(it.createTime, PathConstant.IMAGEPATH.appendPathComponet(it.source)))
        }
        return fileList
    }

    override fun constraintCheckOccasion(): ConstraintCheckOccasion {
        // The constraint check runs when the value changes.
        return ConstraintCheckOccasion.VALUE_CHANGE
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        behavior?.let {
            it.refreshViewAfterValidate(isLegal, msg)
            // This runs only when a view is attached, and in that case the view is refreshed
            // before markYogaDirty is called.
            this.markYogaDirty()
        }
    }

    override fun printContent(limitCharNumber: Int): List<BluePrintContent> {
        // The title is always printed. The signature image is added only when both a FormSignView
        // and a photo exist.
        val printContents = mutableListOf<BluePrintContent>(BluePrintTextContent(model.title))
        val signView = behavior?.view as? FormSignView
        if (signView != null && photo != null) {
            printContents.add(BluePrintNextLine())
            signView.contentView?.let {
                // The bitmap uses the content view's last measured size. If that width or height
                // is zero, Bitmap.createBitmap throws.
                val bitmap = Bitmap.createBitmap(it.measuredWidth, it.measuredHeight, Bitmap.Config.ARGB_8888)
                it.draw(Canvas(bitmap))
                printContents.add(BluePrintImageContent(bitmap))
            }
        }
        return printContents
    }

}
