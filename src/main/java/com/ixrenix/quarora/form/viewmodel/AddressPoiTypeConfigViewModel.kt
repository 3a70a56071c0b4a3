/*
 * Provides a form control for picking POI types. It shows the options from
 * LocationUtil.getPoiTypeSelected and exchanges the checked items as a JSON array of keys, texts
 * or key/text pairs, depending on the component. poiData is shared state: the view callback
 * replaces it, updateView reloads it and re-applies the checks, and fetchValue reads the checked
 * items from it. Each change ends in onViewHeightChange, so the layout is marked dirty again.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import com.google.gson.Gson
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.lbs.LocationUtil
import com.ixrenix.apaas.lbs.PoiTypeBean
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.apaas.vm.viewmodel.FormFilterViewModel
import com.ixrenix.quarora.form.model.AddressPoiTypeConfigBean
import com.ixrenix.quarora.form.view.AddressPoiTypeConfigView

class AddressPoiTypeConfigViewModel : FormControlViewModel(), SimpleValueProtocol,
    ConstraintCheckProtocol, ComplexValueProtocol {

    /**
     * Stays null until refreshView or updateView loads it from LocationUtil, or until the view
     * callback supplies it.
     */
    private var poiData: PoiTypeBean? = null
    /**
     * The component and value from the last property update are kept here so that the complex
     * updateValue can apply them again after new option data arrives.
     */
    private var component: String = ""
    private var value: String = ""

    private val theModel: AddressPoiTypeConfigBean
        get() {
            return model as AddressPoiTypeConfigBean
        }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return AddressPoiTypeConfigView(context)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        val view = formViewBehavior as? AddressPoiTypeConfigView
        view?.run {
            setCallBack(object : AddressPoiTypeConfigView.AddressPoiTypeConfigCallBack {
                override fun onDataCallBack(value: PoiTypeBean?) {
                    // A selection made in the view replaces poiData directly, and the layout is
                    // then remeasured.
                    poiData = value
                    onViewHeightChange()
                }
            })
            // 设置只读状态
            setReadonly(isReadonly)
            setTitle(model.title)
            setOptionsTitle(theModel.optionstitle)
        }
        refreshView()

        // An onload event with a handler is fired; otherwise LocationUtil.DiData is cleared to "".
        val event = getEvent("onload")
        if (event != null && event.handler.isNotEmpty()) {
            execEvent2(event)
        } else {
            LocationUtil.DiData = ""
        }
    }

    override fun viewWillDisplay() {
        if (isViewDisplay) {
            return
        }

        // Runs the model's onload event only when the view is not already displayed.
        execEvent2(theModel.onloadEvent)
    }

    /**
     * 视图高度发生改变时 需要刷新视图
     */
    override fun onViewHeightChange() {
        // Inside a filter view model, only the parent is marked dirty and this control is not.
        if (parentModel is FormFilterViewModel) {
            (parentModel as FormFilterViewModel).markYogaDirty()
            return
        }
        markYogaDirty()
    }

    override fun updateValue(values: UpdateValue, setterMixture: SetterMixture?) {
        setterMixture ?: return
        if (!values.dataIsMap()) {
            return
        }
        // The list under the setter's key is stored as JSON in LocationUtil.DiData, and a null
        // list is stored as "null".
        val valueList = values.fetchMetaValue(setterMixture.keyName) as MutableList<*>?
        LocationUtil.DiData = Gson().toJson(valueList)
        // The last component and value are applied again, so earlier selections are checked once
        // more in the newly loaded options.
        updateView(component, value)
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // Without a mixture the component is "", and a null value becomes "".
        val component = propertyMixture?.component ?: ""
        updateView(component, value?.toString() ?: "")
    }

    override fun setProperty(property: String?, value: String?) {
        super<FormControlViewModel>.setProperty(property, value)
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        val component = propertyMixture?.component ?: ""
        return fetchValue(component)
    }

    /**
     * 当数据有变化时 需要更新视图
     */
    private fun updateView(component: String, value: String) {
        this.component = component
        this.value = value
        // poiData is always reloaded here, which drops checks held only in memory. For "text" or
        // "key", each item's checked flag is then set from whether it appears in the JSON array.
        // For example, ["a","c"] with "key" checks the items keyed a and c and unchecks all the
        // others. An empty value parses to null, which unchecks every item, and any other
        // component leaves the checks as they were loaded.
        poiData = LocationUtil.getPoiTypeSelected(context)
        if (component == "text") {
            val selected = Gson().fromJson(value, Array<String>::class.java)?.toList() ?: emptyList()
            poiData!!.options!!.forEach { poiOptionListBean ->
                poiOptionListBean.items.forEach {
                    // value is the JSON array fetchValue writes; an item is checked only when its
                    // text is one of its entries.
                    it.checked = selected.contains(it.text)
                }
            }
        } else if (component == "key") {
            val selected = Gson().fromJson(value, Array<String>::class.java)?.toList() ?: emptyList()
            poiData!!.options!!.forEach { poiOptionListBean ->
                poiOptionListBean.items.forEach {
                    it.checked = selected.contains(it.key!!)
                }
            }
        }
        refreshView()
    }

    /**
     * 刷新视图
     */
    private fun refreshView() {
        // Loads poiData only if nothing has been loaded yet, so an existing selection is kept.
        if (poiData == null) {
            poiData = LocationUtil.getPoiTypeSelected(context)
        }
        @Suppress("UNCHECKED_CAST")
        val view = behavior as FormViewBehavior<PoiTypeBean?>?
        view?.refresh(FormViewData(poiData))
        onViewHeightChange()
    }

    /**
     * 获取选值
     */
    private fun fetchValue(component: String): String {
        poiData?.options?.run {
            val htypeList = mutableListOf<PoiValue>()
            val hkeyList = mutableListOf<String>()
            val htextList = mutableListOf<String>()
            forEach { poiOptionListBean ->
                poiOptionListBean.items.forEach {
                    if (it.checked) {
                        hkeyList.add(it.key!!)
                        htextList.add(it.text)
                        htypeList.add(PoiValue(it.key!!, it.text))
                    }
                }
            }

            // With no checked item the result is "", whatever the component.
            if (hkeyList.isEmpty()) {
                return ""
            }
            // For example, checked items k1/A and k2/B give ["k1","k2"] for "key" and ["A","B"]
            // for "text"; any other component gives an array of PoiValue objects built from each
            // key and text.
            if (component == "key") {
                return Gson().toJson(hkeyList.toTypedArray())
            } else if (component == "text") {
                return Gson().toJson(htextList.toTypedArray())
            } else {
                return Gson().toJson(htypeList.toTypedArray())
            }
        }
        // Reached when poiData or its options are null.
        return ""
    }
}
