/*
 * Backs a form control that renders a string as a graphic code, with curValue as the single value
 * state. setModel seeds curValue from the bean, and initView resolves a size. viewDidLoad
 * reapplies the same settings to the reused view, wires the change callback and shows curValue.
 * Engine values pass through updateView, which also refreshes the view, while view edits write
 * curValue directly, and fetchValue returns it.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.text.TextUtils

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.photolib.util.PhotoUtils
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.quarora.form.model.GraphicCodeBean
import com.ixrenix.quarora.form.view.GraphicCodeView

class GraphicCodeViewModel : FormControlViewModel(),SimpleValueProtocol{
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
    /**
     * Empty string rather than null when the bean has no value.
     */
    private var defaultValues: String? = null
    /**
     * The default sizes are set only in initView; viewDidLoad reads them again when it rebuilds
     * the view settings.
     */
    private var defaultWidth: String? = null
    private var defaultHeight: String? = null
    var curValue:String? = null

    private fun getModel(): GraphicCodeBean {
        // Throws ClassCastException if the model is not a GraphicCodeBean.
        return model as GraphicCodeBean
    }

    override fun setModel(model: ControlBean?) {
        super.setModel(model)
        defaultValues = if (!TextUtils.isEmpty(getModel().value)) getModel().value else ""
        curValue = defaultValues
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        val windowWidth = PhotoUtils.getScreenWidth(ApplicationContext.getContext())
        // Size precedence is control width/height, then bean width/height, then the type default.
        // For example, for "qr_code" with bean width "200" and empty control width, the width is
        // "200"; with control width "300" it is "300".
        if ("qr_code" == getModel().objectType) {
            defaultWidth = "160"
            defaultHeight = "160"
        } else {
            defaultWidth = windowWidth.toString()
            defaultHeight = "90"
        }
        if (!TextUtils.isEmpty(getModel().width)) defaultWidth = getModel().width
        if (!TextUtils.isEmpty(getModel().height)) defaultHeight = getModel().height

        return GraphicCodeView.Builder()
                .setContext(context)
                .setReadonly(isReadonly)
                .setRequired(isRequired)
                .setTitle(title)
                .setHeight(if (TextUtils.isEmpty(height)) defaultHeight else height)
                .setWidth(if (TextUtils.isEmpty(width)) defaultWidth else width)
                .setFontSize(getModel().fontSize)
                .setObjectType(getModel().objectType)
                .setViewStyle(viewStyle)
                .create()
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        // viewReuse applies the settings to the existing view instead of creating one, so no
        // context is set; its result is treated as nullable.
        val view = GraphicCodeView.Builder()
                .setReadonly(isReadonly)
                .setRequired(isRequired)
                .setTitle(title)
                .setHeight(if (TextUtils.isEmpty(height)) defaultHeight else height)
                .setWidth(if (TextUtils.isEmpty(width)) defaultWidth else width)
                .setFontSize(getModel().fontSize)
                .setObjectType(getModel().objectType)
                .setViewStyle(viewStyle).viewReuse(formViewBehavior as GraphicCodeView)
        view?.setViewObservable(this)
        view?.setGraphicCodeCallBack(graphicCodeCallBack)
        // Uses the base-class behavior rather than the reused view to show the current value.
        behavior.refresh(FormViewData(curValue))
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // A null value becomes "", which clears the shown code.
        updateView(value?.toString()?: "")
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        return curValue
    }

    fun updateView(value: String) {
        // curValue is stored before the null check so fetchValue reflects it even before a view
        // exists.
        curValue = value
        if (behavior == null) return
        behavior.refresh(FormViewData(curValue))
    }
    override fun onViewHeightChange() {
        super.onViewHeightChange()
        // Marks the Yoga layout node dirty so the new height is measured again.
        markYogaDirty()
    }

    /**
     * Each read creates a new callback object. It only stores the value, with no refresh and no
     * event.
     */
    private val graphicCodeCallBack: GraphicCodeView.GraphicCodeCallBack
        get() = object : GraphicCodeView.GraphicCodeCallBack {
            override fun valueChange(value: String?) {
                curValue = value
            }
        }

}
