/*
 * Drives a pie chart control whose single XcPieOption carries both settings and data. setModel
 * fills it from the bean, initView hands it to XcPieView, and viewDidLoad draws it before firing
 * the onload event. updateValue parses a JSON list into option.data and redraws, while fetchValue
 * serialises option.data back to JSON. The value read is therefore whatever setModel or the last
 * update stored.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quarora.apaas.widget.xchart.view.XcPieOption
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.utils.StringUtil
import com.ixrenix.apaas.vm.model.widget.FormXcPieBean
import com.ixrenix.apaas.widget.view.chart.XcPieView

class FormXcPieViewModel : FormControlViewModel(), SimpleValueProtocol {

    private var onLoadEvent: EventTriggerBean? = null

    private val option = XcPieOption()

    override fun clone(): Any {
        return super.clone()
    }

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        model as FormXcPieBean
        option.title = model.title
        if (StringUtil.isNotBlank(model.hollow)) {
            // hollow, showlegend and showpercentage must hold integer text when not blank,
            // otherwise toInt throws NumberFormatException.
            option.hollow = model.hollow!!.toInt()
        }
        if (StringUtil.isNotBlank(model.palette)) {
            option.palette = model.palette!!
        }
        if (StringUtil.isNotBlank(model.showlegend)) {
            option.showlegend = model.showlegend!!.toInt()
        }
        if (StringUtil.isNotBlank(model.showpercentage)) {
            option.showpercentage = model.showpercentage!!.toInt()
        }

        if (StringUtil.isNotBlank(model.legendposition)) {
            option.legendposition = model.legendposition ?: "right"
        }
        option.data = model.data
        option.height = model.height
        onLoadEvent = getEvent("onload")
    }

    override fun initView(context: Context?): FormViewBehavior<*> {
        return XcPieView(context!!, option)
    }

    override fun viewDidLoad(behavior: FormViewBehavior<*>?) {
        super.viewDidLoad(behavior)
        val view = behavior as XcPieView
        view.viewObservable = this
        // The whole option, not a separate data object, goes to the view, so settings and data
        // refresh together.
        view.refresh(FormViewData(option))
        // The onload event is skipped when it has no handler.
        if (onLoadEvent != null && !TextUtils.isEmpty(onLoadEvent!!.handler)) {
            execEvent2(onLoadEvent!!)
        }
    }

    override fun viewWillDisplay() {
        super.viewWillDisplay()
    }

    override fun updateValue(value: Any?, setter: SetterPropertyMixture?) {
        // Any non-null value is parsed as pie JSON, whatever the setter says.
        val oclExp = setter?.component
        if (value == null) return
        handleData(value)
    }


    override fun fetchValue(getter: GetterPropertyMixture?): String? {
        return fetchData()
    }

    /**
     * 解析 JSON 为饼图数据并刷新视图
     */
    private fun handleData(value: Any) {
        option.title = title

        val gson = Gson()
        // With no try block, malformed JSON propagates Gson's JsonSyntaxException to the caller
        // and leaves option.data unchanged.
        val metaValue = gson.fromJson<List<XcPieOption.DataStruct>>(
            value.toString(),
            object : TypeToken<List<XcPieOption.DataStruct>>() {}.type
        )
        option.data = metaValue
        behavior?.refresh(FormViewData(option))
    }

    private fun fetchData(): String {
        // Serialises the same list updateValue stored, so a value written and then read
        // round-trips through DataStruct's fields.
        return Gson().toJson(option.data)
    }


}
