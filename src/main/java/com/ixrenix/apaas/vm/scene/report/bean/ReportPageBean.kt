/*
 * Holds a report page's JSON and defers building its view and presenter until report fragments
 * from the server are merged in. The constructor keeps the raw JSON and reads the descriptors
 * under pageinfo.reportdesclist. modifyPage writes each fragment's filter, report settings and
 * title into the report node found by findOldReport and appends the fragments' handlers to the
 * presenter. Only then does it run the base view and presenter parsing on the edited JSON, the one
 * place this class does so.
 */
package com.ixrenix.apaas.vm.scene.report.bean

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean

class ReportPageBean(param: JsonObject, rawValue: String) : PageBean(param, rawValue) {
    val reportDescList:Array<ReportDesc>
    private val rawJson: JsonObject

    init {
        // rawJson is the same object passed in, so modifyPage edits it in place and getRawJson
        // returns it with the edits.
        this.rawJson = param
        val pageInfo = getAsObject(param, "pageinfo")
        val reportDescList = getAsArray(pageInfo, "reportdesclist")
        val reportDescs=reportDescList.map { json ->
            ReportDesc(json.asJsonObject)
        }
        this.reportDescList = reportDescs.toTypedArray()
    }


    private fun parseViewAndPresenter(param: JsonObject) {
        super.parseView(param)
        super.parsePresenter(param)
    }

    fun getRawJson(): JsonObject {
        return this.rawJson
    }

    // View parsing is deferred until modifyPage has merged the report fragments
    override fun parseView(param: JsonObject) {
    }

    // Presenter parsing is deferred until modifyPage has merged the report handlers
    override fun parsePresenter(param: JsonObject) {
    }

    @Throws(Exception::class)
    fun modifyPage(reportFragment: JsonArray) {

        val view = this.rawJson.get("view")?.asJsonObject
        val content = view?.get("body")?.asJsonObject?.get("content")?.asJsonArray
        if (content != null) {
            for (e in reportFragment) {
                val protocol = e.asJsonObject.get("protocol")
                // Each fragment's "protocol" is a JSON string parsed here. A malformed one throws
                // out of modifyPage, so the handler merge and parseViewAndPresenter are skipped.
                val protocolObj = Gson().fromJson(protocol.asString, JsonElement::class.java).asJsonObject
                val reportdesc = protocolObj?.get("reportdesc")?.asJsonObject ?: continue
                val code=reportdesc.get("code").asString
                val reportSetPair = findOldReport(code, content) ?: continue
                val elements = reportSetPair.second ?: continue
                // An existing content array is reused and appended to in place; otherwise a new
                // empty array collects the filter.
                val pairs = (elements["content"]?.asJsonArray ?: JsonArray())
                val type = elements["type"]?.asString
                // Keys from report overwrite same-named keys on the node. For example, node
                // {type:report, reportdesccode:A} with reportdesc {code:A, filter:F,
                // report:{chart:C}, title:T} becomes {type:report, reportdesccode:A, content:[F],
                // chart:C, title:T}.
                if (type == "report" && elements["reportdesccode"].asString == code) {
                    reportdesc["filter"]?.let {
                        pairs.add(it)
                    }
                    val jo = reportdesc["report"] as? JsonObject
                    if (jo != null) {
                        for (item in jo.keySet()) {
                            elements.add(item, jo.get(item))
                        }
                    }
                    reportdesc["title"]?.let {
                        elements.add("title", it)
                    }
                }
                // A node that gained no filter and had no content keeps no content key.
                if(pairs.size()>0){
                    elements.add("content",pairs)
                }
            }
        }

        // Handlers from all fragments are gathered in fragment order, parsing each protocol a
        // second time; fragments without reportdesc or handlers add none.
        val handlers = reportFragment.mapNotNull { e ->
            val protocol = e.asJsonObject.get("protocol")
            val protocolObj = Gson().fromJson(protocol.asString, JsonElement::class.java).asJsonObject
            val reportdesc = protocolObj?.get("reportdesc")?.asJsonObject
            val myHandlers = reportdesc?.get("handlers")?.asJsonArray
            myHandlers
        }.flatten()

        val presenter = rawJson.get("presenter")?.asJsonObject
        val ourHandlers =presenter?.getAsJsonArray("handlers")
        // If the presenter has no handlers array, the fetched handlers are dropped.
        if (ourHandlers != null) {
            for (handler in handlers) {
                ourHandlers.add(handler)
            }
            val myPresenter = this.rawJson.get("presenter")?.asJsonObject
            myPresenter?.add("handlers",ourHandlers)
        }
        // Base parsing runs on the merged JSON, even when content was absent and no node changed.
        parseViewAndPresenter(this.rawJson)
    }

    /**
     * One report descriptor; FormReportPage sends each descCode to the server to fetch its
     * fragment.
     */
    class ReportDesc(param: JsonObject) : BaseBean(param) {

        val reportCode: String
        val descCode: String

        init {
            this.reportCode = getAsString(param, "reportcode")
            this.descCode = getAsString(param, "desccode")
        }
    }

    /**
     * Depth-first search that returns the first report node whose reportdesccode equals
     * replaceCode, or null when none matches. It descends into "content" arrays and into the
     * "cards" of tabboard nodes.
     */
    private fun findOldReport(replaceCode: String, contents: JsonArray): Pair<Boolean, JsonObject?>? {
        for(index in 0 until contents.size()) {
            val jsonObject=contents[index].asJsonObject
            // A matching report node is returned even when it has "content"; any other node with
            // "content" is searched only through it, and every other node must carry "type", or
            // reading it throws.
            if (jsonObject["type"]?.takeIf { it.isJsonPrimitive }?.asString == "report" &&
                jsonObject["reportdesccode"]?.takeIf { it.isJsonPrimitive }?.asString == replaceCode) {
                return Pair(true, jsonObject)
            }
            if (jsonObject.has("content")) {
                contents[index]?.asJsonObject?.get("content")?.asJsonArray?.let {
                    // A null result from a child array lets the loop go on to the next sibling.
                    findOldReport(replaceCode, it)?.let { pair ->
                        if (pair.first && pair.second == null){
                            return Pair(true, contents[index].asJsonObject)
                        }else{
                            return pair
                        }
                    }
                }
            } else if (contents[index].asJsonObject["type"].asString == "tabboard") {
                contents[index]?.asJsonObject?.get("cards")?.asJsonArray?.let {
                    findOldReport(replaceCode, it)?.let { pair ->
                        if (pair.first && pair.second == null){
                            return Pair(true, contents[index].asJsonObject)
                        }else{
                            return pair
                        }
                    }
                }
            } else {
                if (contents[index].asJsonObject["type"].asString == "report") {
                    if (replaceCode == contents[index].asJsonObject["reportdesccode"].asString) {
                        return Pair(true, contents[index].asJsonObject)
                    }
                }
            }
        }
        return null
    }
}
