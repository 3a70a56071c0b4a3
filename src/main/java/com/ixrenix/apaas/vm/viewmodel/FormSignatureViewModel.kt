/*
 * Backs a form signature control that holds at most one signature image. Values arrive as a JSON
 * array through setModel or updateValue, and only the first object element is kept in photo. The
 * view callback replaces or clears photo when the user signs. packUpValue serialises photo for
 * fetchValue, fetchUploadFileInfo yields a single image upload entry, and printContent emits the
 * title plus a bitmap snapshot of the drawn signature.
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
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.vm.FormViewType
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckOccasion
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.FileTakerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.vm.model.widget.FormSignatureBean
import com.ixrenix.apaas.vm.protocol.BluePrintContent
import com.ixrenix.apaas.vm.protocol.BluePrintContentProtocol
import com.ixrenix.apaas.vm.protocol.BluePrintImageContent
import com.ixrenix.apaas.vm.protocol.BluePrintNextLine
import com.ixrenix.apaas.vm.protocol.BluePrintTextContent
import com.ixrenix.apaas.widget.bean.PhotoViewModelData
import com.ixrenix.apaas.widget.view.signature.FormSignatureView
import com.ixrenix.apaas.widget.view.signature.SignatureViewCallBack

class FormSignatureViewModel : FormControlViewModel(), SimpleValueProtocol, FileTakerProtocol, ConstraintCheckProtocol, BluePrintContentProtocol {

    /**
     * The single signature, or null when none exists. While it is null, fetchValue returns "",
     * fetchUploadFileInfo returns an empty list and printContent emits only the title.
     */
    private var photo: PhotoViewModelData? = null

    private var signcolor: String? = null
    private var signwidth: String? = null

    public override fun clone(): Any {
        return super.clone()
    }

    private fun getModel() = model as FormSignatureBean

    override fun setModel(model: ControlBean?) {
        super.setModel(model)
        model?.let {
            // Seeds photo from the model's value before any view exists. A value that does not
            // parse leaves photo as it was, because only a non-null result is assigned.
            if (model.value != null) {
                parseJsonPhotos(model.value)?.let { photo = it }
            }
        }
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormSignatureView.Builder(context)
            .withTitle(title)
            .withRequire("1" == required)
            .withReadonly("1" == readonly)
            .withSigncolor(getModel().signcolor)
            .withSignwidth(getModel().signwidth)
            .create(mode, 1, model = model as ViewBean)
    }

    override fun getFormViewType(): FormViewType {
        return FormViewType.Input
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        val view = formViewBehavior as FormSignatureView
        // Applies the same builder settings to the existing view through viewReuse. The callback
        // is attached only if viewReuse returns a view.
        FormSignatureView.Builder(context)
            .withTitle(title)
            .withRequire("1" == required)
            .withReadonly("1" == readonly)
            .withSigncolor(getModel().signcolor)
            .withSignwidth(getModel().signwidth)
            .viewReuse(view)?.setCallBack(object : SignatureViewCallBack {
            override fun onPhotoValueChange(photo: PhotoViewModelData?) {
                valueWillChange()
                // A null photo or an empty source is treated as clearing the signature.
                // valueDidChange is called with true in both cases.
                if (!photo?.source.isNullOrEmpty()) {
                    this@FormSignatureViewModel.photo = photo
                } else {
                    this@FormSignatureViewModel.photo = null
                }
                valueDidChange(true)
            }
        })
        refreshView()
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // A value that is not a String becomes null, which parses to null and clears the signature
        // before validation runs.
        updateView(propertyMixture?.component, value as? String)
        val result = ctrlConstraintCheck(null)
        setCheckResult(result.isTrue, result.message)
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?) = packUpValue(propertyMixture?.component)


    private fun updateView(component: String?, value: String?) {
        // Both branches parse the value the same way, so any component name replaces the photo.
        when (component ?: "") {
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
        behavior?.refresh(FormViewData(photo))
    }

    private fun parseJsonPhotos(json: String?): PhotoViewModelData? {
        if (json == null) return null
        try {
            // Returns the first element that is a JSON object and ignores the rest. For example,
            // [1, {a}, {b}] yields the photo built from {a}. Parse errors are printed and give
            // null.
            val array = Gson().fromJson(json, JsonArray::class.java) ?: return null
            for (element in array) {
                if (element !is JsonObject) continue
                return PhotoViewModelData(element)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun packUpValue(component: String?): String {
        val photo = photo ?: return ""
        when (component ?: "") {
            "fileInfo" -> {
                val jsonArray = JsonArray()
                val jsonObject = JsonObject()
                jsonObject.addProperty("filePath", photo.sourcePath)
                jsonObject.addProperty("datetime", photo.createTime)
                jsonObject.addProperty("source", photo.source)
                jsonArray.add(jsonObject)
                return if (jsonArray.size() > 0) {
                    jsonArray.toString()
                } else ""
            }
            else -> {
                val list = arrayListOf<Map<String, String>>()
                val data = photo.toMap(true)
                list.add(data)
                return if (list.size > 0) {
                    Gson().toJson(list)
                } else ""
            }
        }
    }

    override fun fetchUploadFileInfo(): MutableList<UploadFileInfo> {
        val photo = photo ?: return mutableListOf()
        val list = mutableListOf<UploadFileInfo>()
        // A single entry at IMAGEPATH joined with the photo's source, stamped with createTime.
        list.add(UploadFileInfo(photo.createTime, PathConstant.IMAGEPATH.appendPathComponet(photo.source)))
        return list
    }

    override fun constraintCheckOccasion(): ConstraintCheckOccasion {
        // Validation for this control is tied to value changes.
        return ConstraintCheckOccasion.VALUE_CHANGE
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        behavior?.run {
            refreshViewAfterValidate(isLegal, msg)
            markYogaDirty()
        }
    }

    override fun printContent(limitCharNumber: Int): List<BluePrintContent> {
        val title = model.title
        // The title is always emitted. A line break and an image follow only when a signature view
        // exists and a photo is set.
        val view = behavior?.view as? FormSignatureView
        val result: MutableList<BluePrintContent> = mutableListOf(BluePrintTextContent(title))
        if (view != null && photo != null) {
            result.add(BluePrintNextLine())
            val contentView = view.contentView
            if (contentView != null && contentView.measuredWidth > 0 && contentView.measuredHeight > 0) {
                // Bitmap.createBitmap throws for a zero width or height, so the image is skipped
                // while contentView has not been measured.
                val bitmap = Bitmap.createBitmap(contentView.measuredWidth, contentView.measuredHeight, Bitmap.Config.ARGB_8888)
                // Draws the content view as it currently looks into the bitmap, which is sized to
                // the view's measured width and height.
                val canvas = Canvas(bitmap)
                contentView.draw(canvas)
                result.add(BluePrintImageContent(bitmap))
            }
        }
        return result
    }
}
