/*
 * Backs an organization picker whose value is either a JSON array of nodes or a single id, and
 * whose options come as a list of row maps. updateOption2 sends the rows to updateOptions, which
 * stores the flat rows, fills singleNode from them, refreshes the view, and builds a tree off the
 * main thread. updateValue goes to updateViewData, which replaces mList, and fetchValue serialises
 * mList with Gson. Clicks in the view become MemoryVM pairs that are run as the onclicked event.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.text.TextUtils
import android.util.Pair

import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.google.gson.Gson
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.vm.FormViewType
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.quarora.organization.bean.OrganAreaNode
import com.ixrenix.quarora.organization.from.OrganizationView
import com.ixrenix.quarora.organization.generator.OrganAreaDataGenerator
import com.ixrenix.quarora.organization.generator.OrganAreaTree

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONException

class OrganizationViewModel : FormControlViewModel(), SimpleValueProtocol, PickerProtocol {
    /**
     * Holds the current selection, which fetchValue returns as JSON; each value update replaces it
     * rather than appending to it.
     */
    private var mList: List<OrganAreaNode> = ArrayList()

    override fun getFormViewType(): FormViewType {
        return FormViewType.Picker
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        val view = OrganizationView(context)
        return view
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        (formViewBehavior as OrganizationView).setGotoOnClickListener { params ->
            val memoryVMs = params?.keys?.map {
                MemoryVM(it, params[it])
            }
            // Each clicked parameter becomes a MemoryVM built from its key and value; a null
            // params map passes null.
            execEvent2(getEvent("onclicked"), memoryVMs, null)
        }
    }

    override fun viewWillDisplay() {
        if (isViewDisplay) return
        execOnLoad2()
    }

    override fun updateValue(value: Any?, setPropertyMixture: SetterPropertyMixture?) {
        val component = setPropertyMixture?.component ?: ""
        val sValue = value?.toString() ?: ""
        updateViewData(component, sValue)
    }

    override fun fetchValue(getPropertyMixture: GetterPropertyMixture?): String? {
        val component = getPropertyMixture?.component ?: ""
        return packUpValue(component)
    }

    override fun updateOption2(setPropertyMixture: SetterMixture?, options: UpdateValue?) {
        options ?: return
        setPropertyMixture ?: return
        // Only map-shaped option data is used: the entry under the mixture's keyName is cast to a
        // list of row maps, and anything else returns early.
        val value = if (options.dataIsMap()) {
            options.fetchMetaValue(setPropertyMixture.keyName) as List<Map<String, Any?>>?
        } else null
        if (value == null) return
        val keymaps: MutableList<Pair<String, String>> = mutableListOf()
        setPropertyMixture.properties.forEach {
            keymaps.add(Pair(it.keyName, it.component))
        }
        updateOptions(keymaps, value)
    }

    private fun updateOptions(keymaps: List<Pair<String, String>>?, values: List<Map<String, Any?>>?) {
        // hashMapList is stored before the view check, so a later plain-id value can still be
        // looked up while no view exists.
        hashMapList = OrganAreaDataGenerator.createOrganAreaNodes(keymaps!!, values!! as List<Map<String, Any>>)
        // Re-applies the new rows to singleNode, so an id that was set earlier gets its name and
        // paths once the options arrive.
        buildAreaNode(singleNode, hashMapList)
        behavior ?: return
        (behavior as OrganizationView).updateAreasView(mList)
        // The tree is built on Dispatchers.IO in the view's lifecycle scope, and nothing is built
        // if the view has no lifecycle owner. The result is applied on Main, and that step is
        // skipped if behavior has been cleared in the meantime.
        behavior!!.view.findViewTreeLifecycleOwner()?.lifecycleScope?.launch(Dispatchers.IO) {
            println("组织架构控件树构建中...")
            val node = OrganAreaTree.createAreaTree(hashMapList)
            println("组织架构控件树创建完成...")
            withContext(Dispatchers.Main) {
                behavior ?: return@withContext
                (behavior as OrganizationView).setRootNode(node)
                (behavior as OrganizationView).initData()
            }
        }
    }

    private fun updateViewData(component: String?, value: String?) {
        val component = component ?: ""
        value ?: return
        // "id" is contained in "idpath" and "parentid", and "text" in "textpath". So a JSON array
        // containing "text", "key" or "id" is parsed as a node array, and anything else is treated
        // as a plain value.
        if (isParseJson(value)) {
            try {
                val mJsonArray = JSONArray(value)
                // An empty array returns without touching mList, so the previous selection stays.
                if (mJsonArray.length() <= 0) return
                mList = getListNodes(mJsonArray)
                behavior ?: return
                (behavior as? OrganizationView)?.apply {
                    updateAreasView(mList)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else {
            // For a plain value, only the id component changes singleNode; any other component
            // keeps the old id, but still reruns the lookup and resets mList to that single node.
            if (component == "id") {//设置id
                singleNode.id = value
            }
            buildAreaNode(singleNode, hashMapList)
            mList = ArrayList<OrganAreaNode>().apply {
                add(singleNode)
            }
            // Returns when namepath is empty and either there is no view or name is empty. For
            // example, an id that matched no option row leaves name and namepath unfilled, so
            // nothing is drawn even though mList already holds the node.
            if ((behavior == null || TextUtils.isEmpty(singleNode.name)) && TextUtils.isEmpty(singleNode.namepath)) return
            (behavior as? OrganizationView)?.apply {
                updateAreasView(mList)
            }
        }
    }

    /**
     * component is not used. An empty mList gives an empty string rather than null; otherwise the
     * result is the Gson JSON array of the nodes.
     */
    private fun packUpValue(component: String): String? {
        var value = ""
        if (mList.isNotEmpty()) {
            value = Gson().toJson(mList)
        }
        return value
    }

    /**
     * Flat option rows, each looked up by its id key; null until updateOption2 first delivers map
     * data.
     */
    var hashMapList: List<HashMap<*, *>>? = null
    private var singleNode: OrganAreaNode = OrganAreaNode()

    /**
     * Copies the recognised keys of the first row whose id string equals areaNode.id, then stops.
     * A node without an id, or no rows at all, leaves the node unchanged. A non-String value makes
     * the as? cast store null for that field, and select becomes true only for the string 1.
     */
    private fun buildAreaNode(areaNode: OrganAreaNode?, hashMapList: List<HashMap<*, *>>?) {
        //生成需要用到的数据，供组件使用
        areaNode ?: return
        if (TextUtils.isEmpty(areaNode.id) || hashMapList == null || hashMapList.isEmpty()) return
        for (item in hashMapList) {
            if (TextUtils.isEmpty(areaNode.id)) continue
            if (areaNode.id != item["id"].toString()) continue
            val keys = item.keys
            for (key in keys) {
                val sKey = key.toString()
                when (sKey) {
                    "id" -> {
                        areaNode.id = item[sKey] as? String
                    }
                    "name" -> {
                        areaNode.name = item[sKey] as? String
                    }
                    "namepath" -> {
                        areaNode.namepath = item[sKey] as? String
                    }
                    "parentid" -> {
                        areaNode.parentId = item[sKey] as? String
                    }
                    "select" -> {
                        val value = item[sKey] as? String
                        areaNode.select = !TextUtils.isEmpty(value) && value == "1"
                    }
                    "idpath" -> {
                        areaNode.idpath = item[sKey] as? String
                    }
                    "regionCode" -> {
                        areaNode.regionCode = item[sKey] as? String
                    }
                    "regionCodePath" -> {
                        areaNode.regionCodePath = item[sKey] as? String
                    }
                }
            }
            break
        }
    }

    /**
     * Maps text to name, textpath to namepath, key to regionCode, keypath to regionCodePath and
     * parentid to parentId, and copies id and idpath as they are; absent keys leave the default.
     * For example, {"text":"Sales","id":"7"} gives a node named Sales with id 7. A non-object
     * element throws JSONException, which updateViewData catches, and mList is then not replaced.
     */
    private fun getListNodes(jsonArray: JSONArray): List<OrganAreaNode> {
        val list = ArrayList<OrganAreaNode>()
        val count = jsonArray.length()
        for (i in 0 until count) {
            val jsonObject = jsonArray.getJSONObject(i) ?: return list
            val organAreaNode = OrganAreaNode()
            if (jsonObject.has("text")) {
                organAreaNode.name = jsonObject.get("text").toString().let {
                    if (TextUtils.isEmpty(it)) {
                        return@let ""
                    } else {
                        return@let it
                    }
                }
            }
            if (jsonObject.has("textpath")) {
                organAreaNode.namepath = jsonObject.get("textpath").toString()
                    .let { if (TextUtils.isEmpty(it)) "" else it }
            }
            if (jsonObject.has("id")) {
                organAreaNode.id =
                    jsonObject.get("id").toString().let { if (TextUtils.isEmpty(it)) "" else it }
            }
            if (jsonObject.has("idpath")) {
                organAreaNode.idpath = jsonObject.get("idpath").toString()
                    .let { if (TextUtils.isEmpty(it)) "" else it }
            }
            if (jsonObject.has("key")) {
                organAreaNode.regionCode = jsonObject.get("key").toString()
                    .let { if (TextUtils.isEmpty(it)) "" else it }
            }
            if (jsonObject.has("keypath")) {
                organAreaNode.regionCodePath = jsonObject.get("keypath").toString()
                    .let { if (TextUtils.isEmpty(it)) "" else it }
            }
            if (jsonObject.has("parentid")) {
                organAreaNode.parentId = jsonObject.get("parentid").toString()
                    .let { if (TextUtils.isEmpty(it)) "" else it }
            }
            list.add(organAreaNode)
        }
        return list
    }

    /**
     * These are substring checks on the raw text, so a leading [ together with any of these words
     * anywhere, even inside values, selects node parsing. For example, ["a","b"] is treated as a
     * plain value, while [{"id":"7"}] is parsed as nodes.
     */
    private fun isParseJson(json: String): Boolean {
        val code = json.contains("text") || json.contains("textpath") || json.contains(
                "key"
        ) || json.contains("keypath") || json.contains("id") || json.contains("idpath") || json.contains(
                "parentid"
        )
        return code && json.trim().startsWith("[")
    }
}
