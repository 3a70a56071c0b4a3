/*
 * Keeps two ordered lists of items, selected and unselected, built from list data that the form
 * engine pushes in, and shows both in one view. updateValue reads from the setter which data field
 * names hold the "key", "text" and "isselected" components, rebuilds both lists and reloads the
 * view. The view then asks for counts and texts through the callback and reports moves, deletions
 * and additions back through it, which reorder items or shift them between the lists. fetchValue
 * returns only the selected items, in their current order. The callback has to be attached in
 * viewDidLoad before the view can read any data.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.text.TextUtils
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.quarora.form.model.WorkMomentsSettingBean
import com.ixrenix.quarora.form.view.WorkMomentsSettingView

class WorkMomentsSettingViewModel : FormControlViewModel(), ComplexValueProtocol {

    /**
     * Items whose selection field was "1", or that were added from the unselected list, kept in
     * display order; only these are returned by fetchValue.
     */
    private val selectedItems = mutableListOf<WorkMomentsSettingItem>()
    private val unSelectedItems = mutableListOf<WorkMomentsSettingItem>()

    private val theModel
        get() = model as WorkMomentsSettingBean

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return WorkMomentsSettingView(context)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        val view = formViewBehavior as? WorkMomentsSettingView
        view?.setCallBack(this.callBack)
    }

    /**
     * The load event runs only while isViewDisplay is false, so once the view counts as displayed,
     * later calls do nothing.
     */
    override fun viewWillDisplay() {
        if(isViewDisplay){
            return
        }
        execEvent2(theModel.onloadEvent)
    }


    /**
     * Maps each property's component name to its keyName. For example, a property with component
     * "text" and keyName "title" sets text to "title". Unknown or empty components are ignored, a
     * later duplicate overwrites an earlier one, and missing components stay null.
     */
    private fun getProperty(mixture: SetterMixture?): Triple<String?, String?, String?>{
        var key: String? = null
        var text: String? = null
        var selected: String? = null
        mixture?.properties?.forEach {
            if(!TextUtils.isEmpty(it.component)){
                when(it.component){
                    "key" -> {
                        key = it.keyName
                    }
                    "text" -> {
                        text = it.keyName
                    }
                    "isselected" -> {
                        selected = it.keyName
                    }
                }
            }
        }
        return Triple(key, text, selected)
    }

    override fun updateValue(value: UpdateValue, setterMixture: SetterMixture?) {
        // The raw value is read under the setter's keyName and then treated as a list of row maps.
        val currentValue = value.fetchMetaValue<Any>(setterMixture?.keyName ?: "")
        updateView(getProperty(setterMixture), UpdateValue(currentValue).convertToList())
    }

    override fun fetchValue(getterMixture: GetterMixture?): FetchedValue {
        return fetchResultMap(getterMixture?.keyName ?: "", getterMixture)
    }

    private fun fetchResultMap(key: String, getterMixture: GetterMixture?): FetchedValue{
        val result: MutableMap<String, Any?> = mutableMapOf()
        val list = mutableListOf<Map<String, Any?>>()
        selectedItems.forEach {
                item ->
            val map: MutableMap<String, Any?> = mutableMapOf()
            getterMixture?.properties?.forEach {
                p->
                map[p.keyName] = if(p.component == "isselected"){item.getValue("isselected")}else{item.getValue(p.keyName)}
            }
            list.add(map)
        }
        // With no selected items, the getter's key maps to an empty list.
        result.put(key, list)
        return FetchedValue(result as Map<String, Any>)
    }

    private fun updateView(property: Triple<String?, String?, String?>, data: List<Map<String, Any?>>?){
        // Without both the key and text field names nothing is rebuilt, so the old lists and the
        // view stay as they were.
        if(property.first == null || property.second == null){//key,text两个字段确保有值
            return
        }
        selectedItems.clear()
        unSelectedItems.clear()
        data?.forEach { map ->
            val item = WorkMomentsSettingItem()
            item.rawDataMap = map
            // A missing field becomes "", and a field present with a null value becomes "null"
            // through toString. An item is selected only when its selection field prints as "1".
            // For example, the string "1" or the number 1 is selected, while "0" or "true" is not.
            // With no selection field name, the key "" is looked up.
            item.key = if(map.containsKey(property.first!!)){map[property.first!!].toString()} else{""}
            item.text = if(map.containsKey(property.second!!)){map[property.second!!].toString()} else{""}
            item.isSelected = if(map.containsKey(property.third ?: "")){map[property.third ?: ""].toString() == "1"} else{false}
            if(item.isSelected){
                selectedItems.add(item)
            }else{
                unSelectedItems.add(item)
            }
        }
        reloadView()
    }

    private fun reloadView(){
        // Does nothing until the view has been created.
        val view = this.behavior ?: return
        (view as WorkMomentsSettingView).notifyDataSetChanged(true)
        view.notifyDataSetChanged(false)
    }

    private val callBack: WorkMomentsSettingView.WorkMomentsSettingViewCallBack = object : WorkMomentsSettingView.WorkMomentsSettingViewCallBack {
        // isSorted true means the selected list and false means the unselected list.
        override fun getCount(isSorted: Boolean): Int {
            return if(isSorted){selectedItems}else{unSelectedItems}.size
        }

        override fun getItem(position: Int, isSorted: Boolean): String {
            val list = if(isSorted){selectedItems}else{unSelectedItems}
            // A position past the end gives "". Text is never null for items built in updateView,
            // because that method always assigns it.
            return if(position < list.size){list[position].text!!}else{""}
        }

        override fun onItemMoved(from: Int, to: Int, isSorted: Boolean) {
            val list = if(isSorted){selectedItems}else{unSelectedItems}
            // Removes the item first, then inserts it into the shortened list. For example, moving
            // from 0 to 2 in [A,B,C] gives [B,C,A]. No reload happens here, so the view is
            // expected to show the move itself.
            list.add(to, list.removeAt(from))
        }

        override fun onDeleteItem(position: Int) {
            // Moves the item to the end of the unselected list. A position past the end is
            // ignored.
            if(position < selectedItems.size){
                val item = selectedItems.removeAt(position)
                unSelectedItems.add(item)
                reloadView()
            }
        }

        override fun onAddItem(position: Int) {
            // Moves the item to the end of the selected list, where fetchValue will include it.
            if(position < unSelectedItems.size){
                val item = unSelectedItems.removeAt(position)
                selectedItems.add(item)
                reloadView()
            }
        }
    }

    /**
     * One row: the raw data map plus the key, text and flag extracted from it.
     */
    class WorkMomentsSettingItem{
        var rawDataMap: Map<String, Any?> ? = null
        var key: String? = null
        var text: String? = null
        var isSelected: Boolean = false

        /**
         * rawDataMap must be set first, or the !! throws. The literal names "key", "text" and
         * "isselected" return the item's own fields, any other name reads the raw map, and null
         * becomes "".
         */
        fun getValue(key: String?): String{
            val dataMap = rawDataMap!!
            val rawValue = if(key != null){dataMap[key]}else{null}
            return when(key){
                "key" -> {this.key}
                "text" ->{this.text}
                "isselected" -> {
                    if(isSelected){
                        "1"
                    }else{
                        "0"
                    }
                }
                else -> {
                    rawValue
                }
            }?.toString() ?: ""
        }
    }

}
