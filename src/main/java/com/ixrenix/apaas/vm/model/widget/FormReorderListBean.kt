/*
 * Builds the model for a reorderable list control from its JSON config. The "rows" object is
 * forced to a layout and gets a hidden auto-index text column appended. It is then turned into a
 * single row-template bean. Event and child lookups are answered from that row template instead of
 * the list itself, and the list's own events stay reachable through getReorderEventWithTrigger.
 */
package com.ixrenix.apaas.vm.model.widget

import android.text.TextUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.bean.ViewBean
import java.util.UUID

class FormReorderListBean(params: JsonObject) : FormArrayControlBean(params) {

    /**
     * Defaults to "1" when the config has no "indexable" key.
     */
    var indexAble: String = getJsonStr(params, "indexable", "1")

    var rowBean:ControlBean?=null
    init {
        defaultMinHeight = "80"
        try {
            if (params.has("rows")){
                var jsonObject = params["rows"].asJsonObject
                // Writes into the caller's JSON, so the row template is built as a layout whatever
                // type it declared.
                jsonObject.addProperty("type","layout")
                (jsonObject["content"] as? JsonArray)?.run {
                    //增加隐藏的自动序号列
                    "text-${UUID.randomUUID()}_autoindex".run {
                        // A fresh UUID is drawn per construction, so each list instance gets its
                        // own hidden index column code.
                        val row = JsonObject().apply {
                            addProperty("hidden","1")
                            addProperty("type", "text")
                            addProperty("code", this@run)
                            addProperty("name", "__autoindex")
                            addProperty("value", "")
                            addProperty("width","30")
                        }
                        add(row)
                    }

                    // Runs only when "rows" holds a "content" array; otherwise rowBean stays null
                    // and every lookup below returns null.
                    rowBean = createViewBean(jsonObject, this@FormReorderListBean) as? ControlBean
                    if (TextUtils.isEmpty(rowBean?.mode)) {
                        rowBean?.mode = "basic"
                    }
                }
            }
        } catch (e: Exception) {
            // Parse failures are only printed, and the bean is still built, possibly with rowBean
            // null.
            e.printStackTrace()
        }
    }

    /**
     * Returns the first row-template event whose trigger matches, or null.
     */
    override fun getEventWithTrigger(trigger:String?): EventTriggerBean? {
        rowBean?.apply {
            eventList.forEach {
                if (it.trigger == trigger) {
                    return it
                }
            }
        }
        return null
    }
    fun getReorderEventWithTrigger(trigger:String?): EventTriggerBean? {
        return super.getEventWithTrigger(trigger)
    }

    override fun findModelWithCode(ctrlCode: String?): ViewBean? {
        return rowBean?.findModelWithCode(ctrlCode)
    }

    override fun findModelWithName(ctrlName: String?): ViewBean? {
        return rowBean?.findModelWithName(ctrlName)
    }
}
