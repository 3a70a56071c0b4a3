/*
 * Drives a combined line and bar chart control. setModel copies the bean's display settings into
 * one XcLineBarOption, and initView hands that same instance to the view. Data arrives three ways:
 * a JSON string through updateValue with a property setter, row arrays through updateList, or an
 * UpdateValue through updateValue with a SetterMixture. Each path builds a fresh XcLineBarData,
 * placing values whose component is "xaxis" on the X axis and the rest into series keyed by
 * component. It then fills the series and bar/line lists from option and refreshes the view.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayControlFCProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.form.model.FormIndexPath
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter
import com.ixrenix.apaas.vm.model.widget.FormXcLineBarBean
import com.ixrenix.apaas.widget.view.chart.XcLineBarView
import com.ixrenix.apaas.widget.xchart.linebar.XcLineBarData
import com.ixrenix.apaas.widget.xchart.linebar.XcLineBarOption

class FormXcLineBarViewModel : FormControlViewModel(), SimpleValueProtocol, ComplexValueProtocol, ArrayControlFCProtocol {

    /**
     * Null until the first update; viewDidLoad refreshes with it even while null, and each handler
     * replaces it with a new instance rather than merging.
     */
    private var xcLineBarData: XcLineBarData? = null
    private val option = XcLineBarOption()

    private val gson = Gson()
    private var onLoadEvent: EventTriggerBean? = null

    override fun initView(context: Context): FormViewBehavior<*> {
        return XcLineBarView(context, option)
    }

    override fun viewDidLoad(behavior: FormViewBehavior<*>?) {
        super.viewDidLoad(behavior)
        (behavior as XcLineBarView).refresh(FormViewData(xcLineBarData))
        if (onLoadEvent != null) {
            execEvent2(onLoadEvent!!)
        }
    }

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        model as FormXcLineBarBean
        option.title = model.title
        option.showlegend = model.showlegend
        option.showxaxis = model.showxaxis
        option.showyaxis = model.showyaxis
        option.showreflines = model.showreflines
        option.palette = model.palette
        option.slanted = model.slanted

        option.barOption = model.barOption
        option.lineOption = model.lineOption
        onLoadEvent = getEvent("onload")
    }

    /**
     * Always yields the empty string from fetchData, so the chart's data cannot be read back as a
     * value.
     */
    override fun fetchValue(getter: GetterPropertyMixture?): String? {
        return fetchData("")
    }

    /**
     * 解析 JSON 数据，按 oclExp 取出对应字段生成图表数据
     */
    private fun handleData(oclExp: String, value: Any?) {
        if (oclExp.isEmpty() || value == null) return
        try {
            // Gson turns JSON numbers in a Map<String, Any> into Double, so a row {"sales": 3}
            // gives "3.0" below; a JSON null returns early and malformed JSON goes to the catch.
            val metaValue: List<Map<String, Any>> = gson.fromJson(
                value.toString(),
                object : TypeToken<List<Map<String, Any>>>() {}.type
            ) ?: return
            // Replaced before any row is read, so the early return on no matches still leaves an
            // empty data object in place, though the view is not refreshed.
            xcLineBarData = XcLineBarData()
            val xValues = mutableListOf<String>()
            val yValuesMap = mutableMapOf<String, MutableList<String>?>()
            // Only the oclExp column is read: with oclExp "xaxis" and rows
            // [{"xaxis":"Jan"},{"xaxis":"Feb"}], xAxisValues becomes [Jan, Feb]; any other oclExp
            // stores the list as one series under that name. Rows lacking the key are skipped.
            for (value in metaValue) {
                // 仅处理对应 oclExp 的数据
                if (value.containsKey(oclExp)) {
                    xValues.add(value[oclExp].toString())
                }
                // X 轴数据单独设置，其余作为序列
                when (oclExp) {
                    X_AXIS -> xcLineBarData!!.xAxisValues = xValues
                    else -> yValuesMap[oclExp] = xValues
                }
            }
            // 无数据时不刷新
            if (xValues.isEmpty()) return

            xcLineBarData!!.yAxisValueList = xcLineBarData!!.sortSeries(yValuesMap)
            xcLineBarData!!.generateBarAndLineList(option)
        } catch (e: Exception) {
            // Errors are only logged; updateView below still runs with whatever xcLineBarData
            // holds at that point.
            e.printStackTrace()
        }
        updateView()
    }

    // 按 key 取每行的值，component 为 xaxis 时作为 X 轴，否则作为序列
    private fun handleFCData(metaValue: FCArrayControlValueSetter, values: List<Map<String, Any?>>) {
        if (metaValue.rules == null) return
        val xValues = mutableListOf<String>()
        val seriesMap = mutableMapOf<String, String>()
        // Here xValues collects row keys, not axis values; a rule lacking a key or a component is
        // ignored, and if none qualify the current data and view stay as they are.
        metaValue.rules!!.forEach {
            if (!it.component.isNullOrEmpty() && !it.key.isNullOrEmpty()) {
                xValues.add(it.key!!)
                seriesMap[it.key!!] = it.component!!
            }
        }
        if (xValues.isEmpty()) return
        xcLineBarData = XcLineBarData()
        val yValuesMap = mutableMapOf<String, MutableList<String>?>()
        xValues.forEach {
            val yValues = mutableListOf<String>()
            // Null cells are skipped, so a series can be shorter than the X axis. Example: rules
            // month→xaxis and amt→bar1 over rows {month:"Jan",amt:"5"} and {month:"Feb",amt:null}
            // give X axis [Jan, Feb] and series bar1 [5].
            for (value in values) {
                value[it]?.toString()?.let { it1 ->
                    yValues.add(it1)
                }
            }
            // Two keys with the same non-axis component overwrite each other, the later key
            // winning.
            when (seriesMap[it]) {
                X_AXIS -> xcLineBarData!!.xAxisValues = yValues
                null -> {}
                else -> yValuesMap[seriesMap[it]!!] = yValues
            }
        }
        xcLineBarData!!.yAxisValueList = xcLineBarData!!.sortSeries(yValuesMap)
        xcLineBarData!!.generateBarAndLineList(option)
        updateView()
    }

    // 按属性名取每行的值，控件 component 为 xaxis 时作为 X 轴，否则作为序列
    private fun handleData2(metaValue: SetterMixture?, values: List<Map<String, Any?>>) {
        // Same mapping as handleFCData, but row keys are property names and each role comes from
        // the property protocol's control component.
        if (metaValue == null) return
        val xValues = mutableListOf<String>()
        val seriesMap = mutableMapOf<String, String>()
        metaValue.properties.forEach { metaValue ->
            metaValue.protocol?.let { metaProtocol ->
                val ctrl = metaProtocol.ctrl.component
                if (!ctrl.isNullOrEmpty()) {
                    xValues.add(metaProtocol.name)
                    seriesMap[metaProtocol.name] = ctrl
                }
            }
        }

        // Only an empty property list stops here; an empty values list still replaces the chart
        // with empty axis and series and refreshes it.
        if (xValues.isEmpty()) return
        xcLineBarData = XcLineBarData()
        val yValuesMap = mutableMapOf<String, MutableList<String>?>()
        xValues.forEach {
            val yValues = mutableListOf<String>()
            for (value in values) {
                value[it]?.toString()?.let { it1 ->
                    yValues.add(it1)
                }
            }
            when (seriesMap[it]) {
                X_AXIS -> xcLineBarData!!.xAxisValues = yValues
                null -> {}
                else -> yValuesMap[seriesMap[it]!!] = yValues
            }
        }
        xcLineBarData!!.yAxisValueList = xcLineBarData!!.sortSeries(yValuesMap)
        xcLineBarData!!.generateBarAndLineList(option)
        updateView()
    }


    private fun fetchData(oclExp: String): String {
        return ""
    }

    /**
     * With no behavior yet the refresh is skipped, but xcLineBarData is kept for viewDidLoad to
     * draw.
     */
    private fun updateView() {
        // update view
        behavior?.refresh(FormViewData(xcLineBarData))
    }

    override fun updateValue(value: Any?, setter: SetterPropertyMixture?) {
        value ?: return

        val oclExp = setter?.component ?: ""
        // The cast requires a String; any other type throws ClassCastException outside
        // handleData's try block.
        handleData(oclExp, value as String)
    }

    override fun updateList(rowsData: Array<Map<*, *>>?, mixture: FCArrayControlValueSetter?) {
        if (rowsData == null || mixture == null) return
        UpdateValue(rowsData).convertToList()?.let {
            handleFCData(mixture, it)
        }
    }

    /**
     * No rows are kept here, so these array protocol queries return a new empty path or a fresh
     * empty list on each call.
     */
    override fun getFocusFormIndexPath(): FormIndexPath {
        return FormIndexPath()
    }

    override fun getCurrentRowVMs(): MutableList<ArrayContainerRowVM> {
        return mutableListOf()
    }

    override fun getTotalRowVMs(): List<ArrayContainerRowVM> {
        return mutableListOf()
    }

    override fun updateValue(value: UpdateValue, setter: SetterMixture?) {
        // keyName selects which part of the value to read; with no setter it is empty and
        // handleData2 returns because setter is null.
        val oclExp = setter?.keyName ?: ""
        val metaValue = UpdateValue(value.fetchMetaValue(oclExp)).convertToList() ?: emptyList()
        handleData2(setter, metaValue)
    }

    override fun clone(): Any {
        return super.clone()
    }

    private companion object {
        // X 轴标识
        const val X_AXIS = "xaxis"
    }

}
