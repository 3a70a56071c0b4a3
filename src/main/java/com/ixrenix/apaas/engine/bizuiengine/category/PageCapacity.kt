/*
 * Extension functions that evaluate an expression against the page's uiFlyCodePage, either as a
 * boolean condition or as a raw string result.
 */
package com.ixrenix.apaas.engine.bizuiengine.category

import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.js.logicexpression.LogicExpressionParser

fun FormPage2.executeConditionExpression(expression: String):Boolean{
    try {
        val exec = LogicExpressionParser.parser2(this.uiFlyCodePage, expression)
        // Only "true" or "1" counts as true. Any other result, or an exception, gives false.
        if (exec == "true" || exec == "1") {
            return true
        }
        return false
    } catch (e:Exception) {
        e.printStackTrace()
        return false
    }
}

fun FormPage2.executeExpression(expression: String):String{
    try {
        val exec = LogicExpressionParser.parser2(this.uiFlyCodePage, expression)
        // A null result throws here and, like any other exception, yields an empty string.
        return exec!!
    } catch (e:Exception) {
        e.printStackTrace()
        return ""
    }
}
