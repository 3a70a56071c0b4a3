/*
 * Parses a receipt action's JSON configuration. The result is string settings, the "way" and
 * "channels" string arrays, an "interfaces" object with three interface ids, and "orderinfo",
 * which is kept both as raw JSON text and as a DataGetterBean. ReceiptHandler reads these fields
 * to build the intent that launches ReceiptActivity. The list-backed getters return new arrays, so
 * callers cannot change the internal lists.
 */
package com.ixrenix.apaas.vm.scene.receipt.beanhandler

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean

class ReceiptBean : ActionBean {
    /**
     * Reads the three interface ids from the nested "interfaces" object.
     */
    class InterfaceInfoBean : BaseBean {
        val getReceiptURL: String
        val receiptWithCode: String
        val getStatus: String

        constructor(param: JsonObject) : super(param) {
            getReceiptURL = getAsString(param, "getreceipturl")
            receiptWithCode = getAsString(param, "receiptwithcode")
            getStatus = getAsString(param, "getstatus")
        }
    }

    val amount: String
    val receiptName: String
    val exceptionHandling: String
    val complationHandling: String
    val service:String
    /**
     * Private mutable lists are filled only in the constructor and exposed only as array copies.
     */
    private val _way = mutableListOf<String>()
    private val _channels = mutableListOf<String>()
    val orderInfoStr: String
    val interfaces: InterfaceInfoBean
    private val _orderinfo = mutableListOf<DataGetterBean>()

    constructor(param: JsonObject) : super(param) {
        amount = getAsString(param, "amount")
        receiptName = getAsString(param, "receiptname")
        exceptionHandling = getAsString(param, "exceptionhandling")
        complationHandling = getAsString(param, "complationhandling")
        service = getAsString(param, "service")

        val arrayWay = getAsArray(param, "way")
        for (element in arrayWay) {
            // Each array entry must be a JSON primitive, because Gson's asString throws for
            // objects and for arrays that do not hold exactly one element.
            val value = element.asString
            _way.add(value)
        }

        val arrayChannels = getAsArray(param, "channels")
        for (element in arrayChannels) {
            val value = element.asString
            _channels.add(value)
        }

        // The same orderinfo object is kept as JSON text, which travels in the intent, and is also
        // parsed below into a getter for input params.
        orderInfoStr = getAsObject(param, "orderinfo").toString()
        val objectInterfaces = getAsObject(param, "interfaces")
        interfaces = ReceiptBean.InterfaceInfoBean(objectInterfaces)
        val objectOrderinfo: JsonObject = getAsObject(param, "orderinfo")
        // This is the only place _orderinfo is added to, so getOrderinfo always returns exactly
        // one getter.
        _orderinfo.add(DataGetterBean(objectOrderinfo))
    }

    /**
     * Each call builds a new array from the list.
     */
    fun getWay(): Array<String> {
        return _way.toTypedArray();
    }

    fun getChannels(): Array<String> {
        return _channels.toTypedArray();
    }

    fun getOrderinfo(): Array<DataGetterBean> {
        return _orderinfo.toTypedArray()
    }
}
