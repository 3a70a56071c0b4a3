/*
 * Report filter item contract: options arrive as a JSON string and the selection leaves as a Gson
 * JsonArray.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

import com.google.gson.JsonArray

interface ReportFilterItemProtocol {
    fun updateReportFilterItemOption(jsonValue: String){

    }
    fun fetchReportFilterItemValue():JsonArray{
        return JsonArray()
    }
}
