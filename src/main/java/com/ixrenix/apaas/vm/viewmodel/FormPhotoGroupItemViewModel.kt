/*
 * Specializes the form photo view model for a single slot inside a photo group. Validation never
 * fails and the slot is never required. Photo-data, detection and association events go to lambdas
 * set by the holder instead of the inherited handling. When the value is read without a component,
 * the stored JSON value is enriched with per-photo isblur/isfake flags. Continuous-shooting data
 * and settings come from the parent FormPhotoGroupViewModel unless the slot's own continuous-photo
 * config is on.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.ValidateResult
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.view.photo.FormPhotoGroupItemView
import com.ixrenix.apaas.widget.view.photo.FormPhotoView

class FormPhotoGroupItemViewModel : FormPhotoViewModel() {

    /**
     * Invoked from onPhotoDataChanged, for example when CaptureResultHandler finishes a batch. If
     * left null, the event is dropped.
     */
    var onSlotValueChange: (() -> Unit)? = null
    var onSlotDetectionComplete: (() -> Unit)? = null
    var onAssociationRequest: (() -> Unit)? = null

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    public override fun initView(context: Context): FormViewBehavior<*> {
        return FormPhotoGroupItemView(context, getMode(), getModel() as ViewBean, false)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        if (formViewBehavior is FormPhotoGroupItemView) {
            formViewBehavior.apply { }
        }
    }

    override fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {
        val originResult = super.ctrlConstraintCheck(context)
        // Keeps the inherited message but always reports success, so a slot never blocks form
        // validation.
        return ValidateResult(true, originResult.message)
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        // A request naming a component gets the inherited value unchanged. Only the slot's own
        // value is enriched.
        val component = propertyMixture?.component ?: ""
        if (component.isNotEmpty()) {
            return super.fetchValue(propertyMixture)
        }
        val originValue = super.fetchValue(propertyMixture)
        if (originValue == null) {
            return null
        }
        // isBlur/isFake 可能作为单张照片的子属性保存在 value 中，value 中缺少时用照片数据补齐
        val valueArr = kotlin.runCatching {
            Gson().fromJson(originValue, JsonArray::class.java)
        }.getOrNull() ?: return originValue
        // Entries are matched to photos by index, so a count mismatch or a value that is not a
        // JSON array returns the original string.
        if (valueArr.size() != photos.size) return originValue
        for (i in 0 until valueArr.size()) {
            val photoInfo = valueArr[i]
            if (!photoInfo.isJsonObject) continue
            val photoData = photos.getOrNull(i) ?: continue
            val info = photoInfo.asJsonObject
            val isBlur = photoData.isBlur
            val isFake = photoData.isFake
            // Flags already in an entry take priority. For example, {"isblur":"0"} keeps "0" even
            // if the photo's isBlur is "1", while a missing isfake is filled in from the photo.
            if (isBlur.isNotEmpty() && !info.has("isblur")) {
                info.addProperty("isblur", isBlur)
            }
            if (isFake.isNotEmpty() && !info.has("isfake")) {
                info.addProperty("isfake", isFake)
            }
        }
        return Gson().toJson(valueArr)
    }

    override fun setProperty(property: String, value: String?) {
        if (property.equals("maxnumber", true)) {
            val max = SafeParser.safeToInt(value, 0)
            // A value that parses to 0, such as "0" or text that falls back to the default 0,
            // leaves the limit unchanged.
            if (max == 0) return
            getModel().maxNumber = max.toString()
            maxNumber = value
            (behavior as? FormPhotoView)?.setMaxCount(max)
        } else if (property.equals("scenes", true)) {
            // An empty scenes value is ignored rather than clearing the inherited setting.
            if (TextUtils.isEmpty(value)) return
            super.setProperty(property, value)
        } else {
            super.setProperty(property, value)
        }
    }

    override fun onPhotoDataChanged() {
        onSlotValueChange?.invoke()
    }

    override fun dispatchPhotoDetectionComplete() {
        onSlotDetectionComplete?.invoke()
    }

    override fun onPhotoAssociationTriggered() {
        onAssociationRequest?.invoke()
    }

    override fun isRequiredControl(): Boolean {
        return false
    }

    override fun setBehavior(behavior: FormViewBehavior<*>?) {
        super.setBehavior(behavior)
        (behavior as? FormPhotoGroupItemView)?.apply {
            // The top title is blanked, and the model's title and required flag are shown as the
            // bottom title instead.
            setTitle("")
            setBottomTitle(model.getTitle() ?: "", model.getRequired() ?: "")
        }
    }

    /**
     * 连拍助手数据采集：未启用单个照片连拍配置时使用组级数据
     */
    override fun getConsecutiveData(): String {
        // A slot without a group parent behaves like a plain photo field.
        val groupVm = parentModel as? FormPhotoGroupViewModel ?: return super.getConsecutiveData()

        // 如果启用了单个照片连拍，使用原有逻辑
        if (isContinuePhotoConfigOn()) {
            return super.getConsecutiveData()
        }

        // 返回组级数据
        return groupVm.collectGroupConsecutiveData()
    }

    override fun getContinuePhotoSetting(): String {
        val groupVm = parentModel as? FormPhotoGroupViewModel ?: return super.getContinuePhotoSetting()

        // 如果启用了单个照片连拍，使用原有逻辑
        if (isContinuePhotoConfigOn()) {
            return super.getContinuePhotoSetting()
        }

        // 返回组级标题设置
        return Gson().toJson(
            mapOf("title" to (groupVm.getTitle() ?: ""))
        )
    }

    /**
     * viewCode is ignored, so every slot counts as continuous.
     */
    override fun isContinuePhoto(viewCode: String): Boolean {
        // 组内照片始终按连拍处理
        return true
    }
}
