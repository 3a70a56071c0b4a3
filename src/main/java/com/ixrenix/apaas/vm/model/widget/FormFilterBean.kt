/*
 * Turns a filter control's JSON into the beans a filter bar uses: a binding target, the search
 * condition lists, an optional sort bean, an optional scan bean, a float position and a generated
 * scrolling layout for advanced search. The constructor reads "display" before the search
 * conditions because typeConvert depends on it, and typeConvert is applied to the basic and main
 * entries. All building from "searchcondition" onward shares one try block, so a failure in one
 * step leaves every later field at its default. The query methods then combine these fields; for
 * example, isAdvanceMode checks basic, advanced, sort and scan together.
 */
package com.ixrenix.apaas.vm.model.widget

import android.text.TextUtils
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.ViewBean

class FormFilterBean(params: JsonObject): ControlBean(params) {

    var display = "flex"                    //flex 或 grid
    var bindingCtrl: BindingCtrl? = null    //绑定控件
    var searchCondition: SearchCondition? = null
    var sortBean: FormFilterSortBean? = null//筛选控件中的排序控件
    var scanBean: ViewBean? = null          //筛选控件中的扫一扫控件
    var floatPosition: FloatPosition? = null//筛选控件浮动位置
    var layoutAdvancedSearchBean: ViewBean? = null //高级搜索使用的根布局，带滚动属性
    var advanceSearchBean: ViewBean? = null //高级搜索筛选控件

    /**
     * Raw string from "bindcallbtn", and "0" when the key is absent.
     */
    var bindCallBtn = "0"

    init {

        // Replaces whatever the base constructor assigned to mode with an empty string.
        mode = ""

        if(params.has("bindingctrl")){
            // This runs before the try block, so an exception raised here is not caught by this
            // constructor.
            val binding = params.get("bindingctrl").asJsonObject
            bindingCtrl = BindingCtrl()
            bindingCtrl?.code = getJsonStr(binding, "code")
            bindingCtrl?.trigger = getJsonStr(binding, "trigger")
        }

        if(params.has("display")){
            // Must be set before the search condition loops run, because typeConvert reads it; the
            // value "grid" turns off the textinput conversion.
            display = params.get("display").asString
        }

        if(params.has("bindcallbtn")){
            bindCallBtn = params.get("bindcallbtn").asString
        }

        try {
            if (params.has("searchcondition")) {
                //筛选向导
                val searchConditionObj = params.get("searchcondition").asJsonObject
                searchCondition = SearchCondition()
                // Each list is built only when its key holds an array; otherwise the matching
                // SearchCondition field stays null.
                if (searchConditionObj.has("basic") && searchConditionObj.get("basic").isJsonArray) {
                    val basicArray = searchConditionObj.get("basic").asJsonArray
                    val basicList: MutableList<ViewBean> = ArrayList()
                    for (i in 0 until basicArray.size()) {
                        val `object` = basicArray[i].asJsonObject
                        // Rewrites the entry's type in place before creation. Only basic and main
                        // entries get this; advanced and button entries keep their original types.
                        typeConvert(`object`)
                        val viewModel: ViewBean =
                            createViewBean(`object`, this) ?: continue
                        if (viewModel.mode.isNullOrEmpty()) viewModel.mode = "free_basic"
                        basicList.add(viewModel)
                    }
                    searchCondition?.basic = basicList
                }

                if (searchConditionObj.has("advanced") && searchConditionObj.get("advanced").isJsonArray) {
                    val advancedArray = searchConditionObj.get("advanced").asJsonArray
                    val advancedList: MutableList<ViewBean> = ArrayList()
                    for (i in 0 until advancedArray.size()) {
                        val `object` = advancedArray[i].asJsonObject
                        val viewModel: ViewBean =
                                createViewBean(`object`, this) ?: continue
                        if (viewModel.mode.isNullOrEmpty()) viewModel.mode = "free"
                        // Advanced entries default to mode "free" with titles on top, the same
                        // values the generated advanced-search layout uses.
                        if (viewModel.titlePosition.isNullOrEmpty()) viewModel.titlePosition = "top"
                        advancedList.add(viewModel)
                    }
                    searchCondition?.advanced = advancedList
                }

                if (searchConditionObj.has("main") && searchConditionObj.get("main").isJsonArray) {
                    val mainArray = searchConditionObj.get("main").asJsonArray
                    val mainList: MutableList<ViewBean> = ArrayList()
                    for (i in 0 until mainArray.size()) {
                        val `object` = mainArray[i].asJsonObject
                        typeConvert(`object`)
                        val viewModel: ViewBean =
                            createViewBean(`object`, this) ?: continue
                        if (viewModel.mode.isNullOrEmpty()) viewModel.mode = "free_basic"
                        mainList.add(viewModel)
                    }
                    searchCondition?.main = mainList
                }

                if (searchConditionObj.has("buttons") && searchConditionObj.get("buttons").isJsonArray) {
                    val btnArray = searchConditionObj.get("buttons").asJsonArray
                    val buttonList: MutableList<ViewBean> = ArrayList()
                    for (i in 0 until btnArray.size()) {
                        val `object` = btnArray[i].asJsonObject
                        val viewModel: ViewBean =
                                createViewBean(`object`, this) ?: continue
                        if (viewModel.mode.isNullOrEmpty()) viewModel.mode = "free_basic"
                        buttonList.add(viewModel)
                    }
                    searchCondition?.buttons = buttonList
                }

                if (searchConditionObj.has("basiccolumns") && searchConditionObj.get("basiccolumns").isJsonPrimitive) {
                    val basicColumns = searchConditionObj.get("basiccolumns").asString
                    // A value that is present but empty falls back to "3". A missing or
                    // non-primitive key keeps the class default, which is also "3".
                    searchCondition?.basicColumns = if (basicColumns.isNullOrEmpty()) "3" else basicColumns
                }
            }
            if (params.has("sortcondition") && params.get("sortcondition").isJsonObject) {
                // 排序按钮
                val `object` = params.get("sortcondition").asJsonObject
                // Overwrites the entry's type with "filtersort". If the created bean is not a
                // FormFilterSortBean, the safe cast leaves sortBean null.
                `object`.addProperty("type", "filtersort")
                val viewModel: ViewBean? =
                    createViewBean(`object`, this)
                sortBean = viewModel as? FormFilterSortBean
            }

            if(params.has("scan") && params.get("scan").isJsonObject) {
                // 扫一扫按钮
                val `object` = params.get("scan").asJsonObject
                val viewModel: ViewBean? =
                    createViewBean(`object`, this)
                scanBean = viewModel
            }

            if(params.has("floatposition")){
                // A non-object value throws here, and because this is inside the try, the layout
                // and advanced search beans are then skipped.
                val floatposition = params.get("floatposition").asJsonObject
                val floatPosition = FloatPosition()
                this.floatPosition = floatPosition
                // A missing bottom defaults to "30", the same fallback that marginBottomInFloat
                // uses.
                floatPosition.bottom = getJsonStr(floatposition, "bottom", "30")
            }

            // The layout bean is created for every filter that gets this far, whether or not
            // advanced conditions exist.
            run {
                // 创建高级搜索使用的根布局
                val layoutObject = JsonObject()
                layoutObject.addProperty("type", "layout")
                layoutObject.addProperty("code", "layout_advanced_search")
                layoutObject.addProperty("flex", "1")
                layoutObject.addProperty("flexdirection", "vertical")
                layoutObject.addProperty("overflow", "scroll")//上下滚动
                layoutObject.addProperty("mode", "free")
                layoutObject.addProperty("titleposition", "top")
                layoutAdvancedSearchBean = createViewBean(layoutObject, this)
            }

            //有高级搜索条件时才创建高级搜索组件
            val advancedSize = if(searchCondition?.advanced != null) searchCondition!!.advanced!!.size else 0
            if(advancedSize > 0){
                val advanceObj = JsonObject()
                advanceObj.addProperty("type", "filteradvancesearch")
                advanceSearchBean = createViewBean(advanceObj, this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun scanVisible() : Boolean {
        // True whenever a scan bean was created, no matter what it contains.
        return scanBean != null
    }

    private fun sortVisible() : Boolean {
        // A sort bean with no children counts as not visible.
        if(sortBean != null && sortBean!!.subViewModels.isNotEmpty()){
            return true
        }
        return false
    }

    /**
     * Changes input types in the entry's JSON in place, before createViewBean reads it.
     */
    private fun typeConvert(jsonObject: JsonObject) {
        // grid 模式不转换类型
        if("grid" == display) return

        jsonObject["type"]?.let {
            // Only "textinput" is mapped, to "filtertextinput"; all other types are left
            // unchanged.
            when (it.asString) {
                "textinput" -> {
                    jsonObject.addProperty("type", "filtertextinput")
                }
            }
        }
    }

    /**
     * Holds the target control's code and trigger from "bindingctrl". When that key is absent,
     * bindingCtrl itself stays null.
     */
    inner class BindingCtrl {
        var code: String? = null
        var trigger: String? = null
    }

    /**
     * Each list stays null unless the matching key held an array. basicColumns keeps "3" unless a
     * non-empty string was given.
     */
    inner class SearchCondition {
        var main: List<ViewBean>? = null
        var basic: List<ViewBean>? = null
        var advanced: List<ViewBean>? = null
        var buttons: List<ViewBean>? = null
        var basicColumns = "3"
    }

    inner class FloatPosition {
        var bottom: String? = null
    }

    fun marginBottomInFloat() :String {
        // Returns "30" when floatPosition is null or its bottom is empty; otherwise it returns the
        // configured bottom string.
        return if(TextUtils.isEmpty(floatPosition?.bottom)) "30" else floatPosition!!.bottom!!
    }

    fun hasFoldedSortButton(): Boolean {
        // A null sortBean or folded value makes equals("1") false, so the method returns false.
        // Only folded set to exactly "1" reaches the size check.
        return if(!sortBean?.folded.equals("1")) {
            false
        } else {
            val size: Int = sortBean?.subViewModels?.size ?: 0
            size > 0
        }
    }
    fun isAdvanceMode(): Boolean {
        // Any basic condition turns advanced mode off.
        return if (searchCondition?.basic?.isNotEmpty() == true) {
            false
        } else  {
            (searchCondition?.advanced?.isNotEmpty() == true) && sortVisible().not() && scanVisible().not()//无排序或扫码组件
        }
    }

}
