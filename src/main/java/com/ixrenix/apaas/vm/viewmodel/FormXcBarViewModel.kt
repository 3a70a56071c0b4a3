/*
 * Backs a bar chart control. setModel copies the bean's display settings and data into one
 * XcBarOption, and initView hands that same object to the XcBarView it creates. viewDidLoad pushes
 * the option to the view and then runs the onload event, if setModel found one. Values from
 * updateValue or updateControlValue replace only option.data before the view is refreshed.
 * fetchValue returns the current data as JSON.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter
import com.ixrenix.apaas.vm.model.widget.FormXcBarBean
import com.ixrenix.apaas.widget.view.chart.XcBarView
import com.ixrenix.apaas.widget.xchart.bar.BarChartData
import com.ixrenix.apaas.widget.xchart.bar.XcBarOption

class FormXcBarViewModel : FormControlViewModel(), SimpleValueProtocol {
    private var onLoadEvent : EventTriggerBean? = null

    /**
     * There is one instance, changed in place and shared with the view, so changes to it only show
     * after a refresh.
     */
    private val option = XcBarOption()

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * 视图展示
     *
     * @param context 上下文
     *
     * @return 自定义视图
     */
    override fun initView(context: Context): FormViewBehavior<*> {
        val xcBarView = XcBarView(context, option)

        return xcBarView
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)

        (formViewBehavior as XcBarView).refresh(FormViewData(option))

        // This runs only if setModel found an "onload" event, so setModel must come before
        // viewDidLoad.
        onLoadEvent?.let { execEvent2(it) }
    }

    /**
     * 设置model数据
     *
     * @param model 数据model
     */
    override fun setModel(model: ControlBean) {
        super.setModel(model)
        val _model = model as FormXcBarBean

        // Every display setting comes from the bean only here; later value updates change data
        // alone.
        option.title = _model.title
        option.color = _model.color
        option.style = _model.style
        option.direction = _model.direction
        option.showxaxis = _model.showxaxis
        option.showyaxis = _model.showyaxis

        option.showvalue = _model.showvalue
        option.marktitle = _model.marktitle
        option.markvalue = _model.markvalue

        option.datatitle = _model.datatitle
        option.data = _model.data

        // 事件
        onLoadEvent = getEvent("onload")
    }

    /**
     * 获取当前属性值
     *
     * @param propertyMixture 属性
     *
     * @return 字符串值
     */
    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        // The property argument is ignored; the result is always the full data set.
        return fetchData("")
    }


    /**
     * 更新属性值
     *
     * @param value 值
     * @param propertyMixture 属性，取其component
     */
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        if (null == value) return
        val component = propertyMixture?.component ?: ""
        handleData(component, value)
    }

    /**
     * 更新属性值
     *
     * @param value 值
     */
    override fun updateControlValue(value: Any?, setter: FCSetter?) {
        if (null == value) return
        handleData("", value)
    }

    /**
     * 数据处理
     *
     * @param component  属性名称
     * @param value 数组或JSON数据
     */
    private fun handleData(component: String, value: Any?){
        try {
            // Each Map element becomes one bar, with xaxis as its name and series0 as its value,
            // and non-map elements are skipped. For example, [{xaxis: "Mon", series0: 3}] gives
            // one bar named "Mon" with value "3", and a missing key gives "".
            if (value is Array<*>) {
                val xcBarData: MutableList<BarChartData> = ArrayList()
                value.forEach {
                    if (it is Map<*, *>) {
                        val barData = BarChartData()
                        barData.name = it["xaxis"]?.toString() ?: ""
                        barData.value = it["series0"]?.toString() ?: ""
                        xcBarData.add(barData)
                    }
                }
                option.data = xcBarData
            } else {
                // Any other value is parsed from its toString() as a JSON list. A parse failure is
                // caught and printed, and option.data stays unchanged.
                val dataList: List<BarChartData> = Gson().fromJson(value.toString(), object :  TypeToken<List<BarChartData>>(){}.type)
                // Gson builds an ArrayList for a List type, so this cast holds for parsed input.
                option.data = dataList as MutableList<BarChartData>
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        // The refresh runs whether parsing succeeded or not.
        updateView()
    }

    /**
     * 获取当前属性值
     *
     * @param component 属性名称
     *
     * @return 数据的JSON字符串，无数据时为空字符串
     */
    private fun fetchData(component: String?): String {
        // Null or empty data gives "", and otherwise the result is a JSON array of the
        // BarChartData items.
        if (null != option.data && option.data!!.size != 0) {
            return Gson().toJson(option.data)
        }
        return ""
    }

    /**
     * 更新视图
     */
    private fun updateView() {
        // Does nothing before initView has created the view.
        behavior?.refresh(FormViewData(option))
    }
}
