/*
 * Fetches three kinds of tree data (sales areas, regions and organization structure) through
 * business-logic requests and hands each one to OnDataTreeRequestListener.onComplete as a list of
 * maps. Sales areas are requested with a JSON filter on a Dispatcher background thread, converted
 * by parseSales and delivered on the main thread. Regions and organization each build a parameter
 * map from their logic's declared inputs and pass it to BusinessModelActor.execBizRequest2, whose
 * success callback pulls a fixed-key array out of the result. The object keeps no state between
 * calls.
 */
package com.ixrenix.quarora.datatree

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.modelactor.BusinessModelActor
import com.ixrenix.apaas.engine.bizuiengine.modelactor.RequestMethod
import com.ixrenix.apaas.engine.persistence.BizLogic
import com.ixrenix.apaas.service.business.DyBizAPIRequest
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.quarora.datatree.listener.OnDataTreeRequestListener

object DataTreeRequestHelper {

    /**
     * Loads the active sales areas in the background and reports them on the main thread.
     */
    fun requestSalesAreaData(onDataTreeRequestListener: OnDataTreeRequestListener) {
        // The filter is nested under the entity key, giving the body
        // {"kx_salearea":{"status":"1"}}.
        val param = JsonObject()
        val params = JsonObject()
        params.addProperty("status", "1")
        param.add("kx_salearea", params)
        val bizLogicModel = BizLogic.getBizLogicModelByLogicCode("1107949922751221847")
        // If no logic model is found for the code, an empty model code is sent and the request
        // still goes out.
        val modelCode = bizLogicModel?.modelCode ?: ""
        // The request and the parsing run off the calling thread, and only the listener call is
        // posted back to main.
        Dispatcher.thread {
            try {
                val resultData = DyBizAPIRequest.dyBizOperation(
                    BizTaskGroup(),
                    modelCode, "1107949922751221847",
                    param
                ).dataAsJson()
                // parseSales returns an empty list instead of throwing when the response is not an
                // object or lacks the key.
                val parseSales = parseSales(resultData)
                Dispatcher.main {
                    onDataTreeRequestListener.onComplete(parseSales)
                }
            } catch (exception: Exception) {
                // On failure the error is printed and the listener receives an empty list.
                exception.printStackTrace()
                Dispatcher.main {
                    onDataTreeRequestListener.onComplete(emptyList<Map<String, Any>>())
                }
            }
        }
    }

    /**
     * Same flow as requestOrganizationData, but with a different logic code and the result key
     * "pl_region".
     */
    fun requestRegionData(onDataTreeRequestListener: OnDataTreeRequestListener) {
        val pararmas = LinkedHashMap<String, Any>()
        val logic = BizLogic.getBizLogicModelByLogicCode("111000000001100001")
        // Each named input becomes a key whose value maps every named property to "". For example,
        // input "a" with properties "x" and "y" gives {"a":{"x":"","y":""}}.
        logic?.input?.forEach {
            val currentRequestParams = mutableMapOf<String, Any>()
            // return@forEach only moves on to the next input or property, so unnamed entries are
            // skipped and the loop goes on.
            if (it.name == null) {
                return@forEach
            }
            // The inner map is stored before it is filled, and because it is the same reference,
            // the properties added below still appear in pararmas.
            pararmas[it.name!!] = currentRequestParams
            it.properties.forEach { item ->
                if (item.name == null) {
                    return@forEach
                }
                currentRequestParams[item.name!!] = ""
            }
        }
        val paramData = FetchedValue()
        paramData.appendBizData(pararmas)
        BusinessModelActor.execBizRequest2(
            null,
            "", "111000000001100001",
            paramData, RequestMethod("2"),
            object : CompletionCallback<Map<String, Any>> {
                override fun successHandler(resultData: Map<String, Any>) {
                    // An empty result returns without calling the listener.
                    if (resultData.isEmpty()) {
                        return
                    }
                    // Each element of the array under this key is cast to a map and copied into
                    // listData.
                    val orgstruct =
                        resultData["pl_region"] as Array<Any>
                    val listData =
                        mutableListOf<Map<String, Any>>()
                    // The listener is notified only when the array has at least one entry.
                    if (orgstruct.isNotEmpty()) {
                        orgstruct.forEach {
                            listData.add(it as Map<String, Any>)
                        }
                        onDataTreeRequestListener.onComplete(listData)
                    }
                }
            })
    }

    fun requestOrganizationData(onDataTreeRequestListener: OnDataTreeRequestListener) {
        val pararmas = LinkedHashMap<String, Any>()
        val logic = BizLogic.getBizLogicModelByLogicCode("110000000000000000")
        logic?.input?.forEach {
            val currentRequestParams = mutableMapOf<String, Any>()
            if (it.name == null) {
                return@forEach
            }
            pararmas[it.name!!] = currentRequestParams
            it.properties.forEach { item ->
                if (item.name == null) {
                    return@forEach
                }
                currentRequestParams[item.name!!] = ""
            }
        }
        val paramData = FetchedValue()
        paramData.appendBizData(pararmas)
        BusinessModelActor.execBizRequest2(
            null,
            "", "110000000000000000",
            paramData, RequestMethod("2"),
            object : CompletionCallback<Map<String, Any>> {
                override fun successHandler(resultData: Map<String, Any>) {
                    if (resultData.isEmpty()) {
                        return
                    }
                    // The organization tree is read from "pl_orgstruct".
                    val orgstruct =
                        resultData["pl_orgstruct"] as Array<Any>
                    val listData =
                        mutableListOf<Map<String, Any>>()
                    if (orgstruct.isNotEmpty()) {
                        orgstruct.forEach {
                            listData.add(it as Map<String, Any>)
                        }
                        onDataTreeRequestListener.onComplete(listData)
                    }
                }
            })
    }

    /**
     * Accepts either an array or a single object under "kx_salearea". For example,
     * {"kx_salearea":{"id":1}} yields one map, and Gson's default Map conversion turns the number
     * into 1.0. An array of three objects yields three maps.
     */
    private fun parseSales(jsonElement: JsonElement): List<Map<String, Any>> {
        val list = mutableListOf<Map<String, Any>>()
        if (!jsonElement.isJsonObject) {
            return list
        }

        val jsonObject = jsonElement.asJsonObject
        if (!jsonObject.has("kx_salearea")) {
            return list
        }

        if (jsonObject.get("kx_salearea").isJsonArray) {
            val jsonArray = jsonObject.get("kx_salearea").asJsonArray
            for (jsonElement in jsonArray) {
                // Each array element is converted with a new Gson instance into an untyped map.
                val map =
                    Gson().fromJson(jsonElement as? JsonObject, Map::class.java) as Map<String, Any>
                list.add(map)
            }
        } else if (jsonObject.get("kx_salearea").isJsonObject) {
            val salesAreaObject = jsonObject.get("kx_salearea").asJsonObject
            val map = Gson().fromJson(salesAreaObject, Map::class.java) as Map<String, Any>
            list.add(map)
        }
        // The list stays empty when the key holds neither an array nor an object, such as a JSON
        // null or a primitive.
        return list
    }
}
