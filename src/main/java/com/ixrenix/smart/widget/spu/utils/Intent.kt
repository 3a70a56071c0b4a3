/*
 * Intent extension functions that fill extras for page navigation. A page code is stored whole
 * under "PAGE_CODE" or split into "modulekey" and "indextag". Query values gather as strings in
 * one nested "query" bundle.
 */
package com.ixrenix.smart.widget.spu.utils

import android.content.Intent
import android.os.Bundle

/**
 * 拆解code码
 * eg,"RefreshPurchaseWorkList:PurchaseApplication69bd165178" ->
 * "modulekey":"RefreshPurchaseWorkList"
 * "indextag":"PurchaseApplication69bd165178"
 */
private fun Intent.parsePageCode(pageCode: String): Bundle {
    // Example: "A:B:C" gives modulekey "A" and indextag "B"; parts after the second are dropped,
    // and a missing part becomes "".
    val pageMap = pageCode.split(":")
    pageMap.let {
        var modulekey :String? = ""
        val firstValue = pageMap.getOrNull(0)?:""
        if (0 <pageMap.size) {
            modulekey = firstValue
        }
        var indextag :String? = ""
        val secondValue = pageMap.getOrNull(1)?: ""
        if (1 <pageMap.size) {
            indextag = secondValue
        }
        return Bundle().apply {
            putString("modulekey",modulekey)
            putString("indextag",indextag)
        }
    }
}
/**
 * 添加pagecode
 */
fun Intent.putPageCode(code: String) {
    // Only codes that contain a colon are split, so a plain code never sets modulekey or indextag.
    if (code.contains(":")) {
        putExtras(parsePageCode(code))
    } else {
        putExtra("PAGE_CODE", code)
    }
}
/**
 * 添加datacode
 */
fun Intent.putDataCode(code: String) {
    putQuery("datacode", code)
}
/**
 * 添加查询参数
 */
fun Intent.putQuery(key: String, value: String) {
    var queryBundle: Bundle? = this.getBundleExtra("query")

    // The new bundle is attached before it is filled, so later calls find it under "query" and add
    // keys to it.
    if (queryBundle == null) {
        queryBundle = Bundle()
        this.putExtra("query", queryBundle)
    }
    queryBundle.putString(key, value)
}
/**
 * 添加查询参数
 */
fun Intent.putQuery(map: Map<String, Any>) {
    for ((key,value) in map) {
        // Every value is stored as its toString() text; for example, the Int 5 becomes "5".
        this.putQuery(key,value.toString())
    }
}

/**
 * 添加moduleKey
 */
fun Intent.putModuleKey(value: String) {
    this.putExtra("modulekey", value)
}

/**
 * 添加指标tag
 */
fun Intent.putIndexTag(value: String) {
    this.putExtra("indextag", value)
}

/**
 * 添加标题
 */
fun Intent.putTitle(value: String) {
    this.putExtra("title", value)
}
