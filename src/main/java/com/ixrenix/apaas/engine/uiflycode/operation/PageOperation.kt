package com.ixrenix.apaas.engine.uiflycode.operation

import com.ixrenix.apaas.engine.uiflycode.uiflycode.AlertCallback

interface PageOperation {
    /**
     * mode1 and mode2 are free strings. param may be null, but getLinkParams returns a non-null
     * map.
     */
    fun linkToPageCode(pageCode: String?, params: Map<*, *>?, mode1: String, mode2: String)
    fun linkToPage(name: String, params: Map<*, *>?, mode1: String, mode2: String)
    fun returnToPage(pageName: String?)
    fun returnToPageCode(pageCode: String?)
    fun returnToPageCount(count: Int)
    fun getLinkParams(): Map<*, *>
    fun canReturnToPageCode(pageCode: String?): Boolean
    fun setPageData(key: String, value: Any?)
    /**
     * This overload sets several keys from one map. The single-key form accepts a null value.
     */
    fun setPageData(values: Map<*, *>?)
    fun getPageData(key: String): Any?
    fun openProgress(msg: String?)
    fun closeProgress()
    fun toast(msg: String?, type: String?, title: String?, duration: Any?, position: String?)
    /**
     * titles is an array of strings, and the choice is reported through callback.
     */
    fun alert(type: String?, msg: String?, titles: Array<String?>?, callback: AlertCallback?)
    fun popsubview(viewCode: String, viewWidth: String, viewHeight: String, viewTitle: String)
    fun getTitle(): String
    fun setTitle(title: String?)
    fun applyLayout()
    fun clearPageCache(pageCode: String?)
    fun constraintCheck(scopeType: String?): Boolean
    /**
     * This is the nullable detailed form of constraintCheck, which returns only a Boolean.
     */
    fun constraintCheckResult(scopeType: String?): Map<String, Any>
    fun callEvent(eventKey: String?, params: Map<*, *>?)
    fun runEvent(eventName: String?, params: Map<*, *>?)
}
