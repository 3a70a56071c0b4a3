/*
 * Turns a page code into a PageBean. It reads that page's JSON file from the UI form store and
 * takes pageinfo.type to pick the bean class from PageTypeFactory. It then builds the bean by
 * reflection from the parsed object and the raw text. A missing file raises PageNotFoundException.
 */
package com.ixrenix.apaas.engine.bizuiengine

import com.google.gson.JsonParser
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.engine.bizuiengine.exception.PageNotFoundException
import com.ixrenix.apaas.engine.persistence.uiform.uiFormStorePath
import com.ixrenix.apaas.utils.appendFileExt
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.utils.FileUtil

import java.io.File

object FormJsonParser2 {
    fun parse(pageCode: String): PageBean {
        val data = readFormJsonFile(pageCode)
        val dict = JsonParser.parseString(data).asJsonObject
        val type = dict.get("pageinfo").asJsonObject.get("type").asString
        val creates = PageTypeFactory.formPageBean(type).constructors
        // Reflection gives constructors in no set order, so this relies on the bean class having
        // one public constructor that accepts the JsonObject and the raw string.
        val creation = creates.first()
        return creation.newInstance(dict, data) as PageBean
    }

    private fun readFormJsonFile(pageCode: String): String {
        val filename = uiFormStorePath().appendPathComponet(pageCode).appendFileExt("json")
        if (!File(filename).exists()) {
            throw PageNotFoundException(pageCode)
        }
        return FileUtil.readFile(filename)!!
    }
}
