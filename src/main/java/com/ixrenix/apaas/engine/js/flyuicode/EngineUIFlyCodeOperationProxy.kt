package com.ixrenix.apaas.engine.js.flyuicode

import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation.BaseOperation
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeOperation
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter
import com.ixrenix.apaas.engine.uiflycode.model.FCControlValueGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCPickerControlOptionSetter
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter
import com.ixrenix.apaas.engine.uiflycode.uiflycode.AlertCallback
import com.ixrenix.apaas.engine.uiflycode.uiflycode.CurrentLocationCallback
import com.ixrenix.apaas.servicese.biztask.BizTaskRequest
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe
import com.ixrenix.apaas.servicese.flyeye.probe.TraceParam
import com.ixrenix.apaas.utils.CompletionCallback

/**
 * UIFlyCode 代理类
 *
 * @param operation 原始引擎UIFlyCode实现
 * @param traceParam 追踪参数，不为空时以其创建 SpanProbe，为空时不进行追踪。
 */
class EngineUIFlyCodeOperationProxy(
    private val operation: EngineUIFlyCodeOperation2,
    val traceParam: TraceParam? = null,
) : UIFlyCodeOperation, BaseOperation, TraceOperation {

    /**
     * The probe is built once, when the proxy is constructed, and only if traceParam is given.
     * Because it is a val, a proxy made without traceParam keeps it null for its whole life. The
     * span name is always this class name, whatever operation is wrapped.
     */
    override val spanProbe : SpanProbe? =
        traceParam?.let { SpanProbe("EngineUIFlyCodeOperationProxy", it) }

    /**
     * This ends the probe made at construction, and does nothing when traceParam was null. No
     * member of this class calls it, so whoever owns the proxy has to call end() to close the
     * span.
     */
    override fun end() {
        spanProbe?.end()
    }

    /**
     * Every member from here on passes its arguments to operation unchanged and returns its result
     * as is, nulls included. None of them uses spanProbe, so wrapping adds no per-call tracing and
     * changes no behaviour.
     */
    override fun getTrueTime(): String? {
        return operation.getTrueTime()
    }

    override fun isFirstLoginOfToday(): Boolean {
        return operation.isFirstLoginOfToday()
    }

    override fun playSound(soundName: String, completionHandler: (() -> Unit)?) {
        operation.playSound(soundName, completionHandler)
    }

    override fun speak(text: String, completionHandler: (() -> Unit)?) {
        operation.speak(text, completionHandler)
    }

    override fun stopAudio() {
        operation.stopAudio()
    }

    override fun getOssFileUrl(providerKey: String, time: String, fileName: String, completionHandler: (String) -> Unit) {
        operation.getOssFileUrl(providerKey, time, fileName, completionHandler)
    }

    override fun getUser(): Map<*, *>? {
        return operation.getUser()
    }

    override fun tenant(): Map<*, *>? {
        return operation.tenant()
    }

    override fun navinfo(key: String): List<*>? {
        return operation.navinfo(key)
    }

    override fun makePhoneCall(key: String) {
        operation.makePhoneCall(key)
    }

    override fun getUniversalUniqueId(): String? {
        return operation.getUniversalUniqueId()
    }

    override fun functionCheck(functions: List<String>): Boolean {
        return operation.functionCheck(functions)
    }

    override fun console(msg: Any) {
        operation.console(msg)
    }

    override fun getFunctionCodes(): List<*>? {
        return operation.getFunctionCodes()
    }

    override fun context(): Map<*, *>? {
        return operation.context()
    }

    override fun submitData(
        name: String,
        input: Map<String, Any?>,
        filesInfos: Array<Map<String, Any?>>?,
        callback: CompletionCallback<Map<String, Any?>>
    ) {
        // The callback is handed straight through. When it fires, on which thread, and with what
        // result are all decided by operation, not by the proxy.
        operation.submitData(name, input, filesInfos, callback)
    }

    override fun runLogicScript(
        name: String,
        inObject: Map<String, Any?>,
        callback: CompletionCallback<Any>,
    ) {
        operation.runLogicScript(name, inObject, callback)
    }

    /**
     * This is the same as submitData plus a leading title. The argument order matters: title comes
     * first, then name.
     */
    override fun submitQueueData(title: String, name: String, input: Map<String, Any?>, filesInfos: Array<Map<String, Any?>>?, callback: CompletionCallback<Map<String, Any?>>) {
        operation.submitQueueData(title, name, input, filesInfos, callback)
    }

    override fun integrateFlow(
        name: String,
        input: Map<String, Any?>,
        callback: CompletionCallback<Map<String, Any?>>
    ) {
        operation.integrateFlow(name, input, callback)
    }

    override fun requestServer(
        name: String,
        input: Map<String, Any?>,
        callback: CompletionCallback<Map<String, Any?>>,
    ) {
        operation.requestServer(name, input, callback)
    }

    override fun getCtrlCode(ctrlName: String): String? {
        return operation.getCtrlCode(ctrlName)
    }

    override fun setCtrlValue(ctrlName: String, value: Any?, setter: FCSetter?) {
        operation.setCtrlValue(ctrlName, value, setter)
    }

    /**
     * This overload names a plain control and returns nothing. The overload further down takes an
     * array control and an indexPath, and returns whatever operation returns.
     */
    override fun callControlTriggerEvent(ctrlName: String?, triggerName: String?) {
        operation.callControlTriggerEvent(ctrlName, triggerName)
    }

    override fun getCtrlValue(ctrlName: String, getter: FCGetter?): Any? {
        return operation.getCtrlValue(ctrlName, getter)
    }

    override fun setCtrlProperty(ctrlName: String, property: String, value: String) {
        operation.setCtrlProperty(ctrlName, property, value)
    }

    override fun getProperty(ctrlName: String, propertyName: String): String? {
        return operation.getProperty(ctrlName, propertyName)
    }

    override fun insertSections(
        ctrlName: String,
        rowsData: Array<MutableMap<Any?, Any?>>?,
        sectionIndex: Int,
        setter: FCArrayControlValueSetter?
    ): Boolean {
        return operation.insertSections(ctrlName, rowsData, sectionIndex, setter)
    }

    override fun reloadRows(
        ctrlName: String,
        rowsData: Array<MutableMap<Any?, Any?>>?,
        indexPath: List<Map<Any?, Any?>>?,
        setter: FCArrayControlValueSetter?
    ): Boolean {
        return operation.reloadRows(ctrlName, rowsData, indexPath, setter)
    }

    override fun getArrayRowValues(arrayCtrlName: String, indexPath: Map<*, *>?, keys: List<String>?): Map<*, *>? {
        return operation.getArrayRowValues(arrayCtrlName, indexPath, keys)
    }

    override fun getIndexInScope(arrayCtrlName: String, scope: String): Any? {
        return operation.getIndexInScope(arrayCtrlName, scope)
    }

    override fun getArrayRowInIndex(arrayCtrlName: String, indexs: List<Int>): Any? {
        return operation.getArrayRowInIndex(arrayCtrlName, indexs)
    }

    override fun getArrayRowControlValue(
        arrayCtrlName: String,
        indexPath: Map<Any?, Any?>?,
        ctrlName: String?,
        getter: FCControlValueGetter?,
    ): Any? {
        return operation.getArrayRowControlValue(arrayCtrlName, indexPath, ctrlName, getter)
    }

    /**
     * This is the array-row overload. A null indexPath, ctrlName or triggerName is passed on
     * unchanged, and the proxy does not check any of them.
     */
    override fun callControlTriggerEvent(
        arrayCtrlName: String,
        indexPath: Map<Any?, Any?>?,
        ctrlName: String?,
        triggerName: String?,
    ): Any? {
        return operation.callControlTriggerEvent(arrayCtrlName, indexPath, ctrlName, triggerName)
    }

    override fun getCheckedRowsIndexPath(ctrlName: String): Any? {
        return operation.getCheckedRowsIndexPath(ctrlName)
    }

    override fun deleteSections(arrayCtrlName: String, sectionIndexes: List<Any?>?): Boolean {
        return operation.deleteSections(arrayCtrlName, sectionIndexes)
    }

    override fun isArrayRowPickerControl(arrayCtrlName: String, indexPath: Map<Any?, Any?>?, ctrlName: String?): Boolean {
        return operation.isArrayRowPickerControl(arrayCtrlName, indexPath, ctrlName)
    }

    override fun getArrayContainerData(
        arrayCtrlName: String,
        getter: FCArrayControlValueGetter?,
        scope: String?,
        isExhaustive: Boolean,
    ): List<*>? {
        return operation.getArrayContainerData(arrayCtrlName, getter, scope, isExhaustive)
    }

    /**
     * name may be null here, and both index paths may be null. The proxy passes them through
     * without checking.
     */
    override fun moveRow(name: String?, fromIndexPath: Map<Any?, Any?>?, toIndexPath: Map<Any?, Any?>?): Boolean {
        return operation.moveRow(name, fromIndexPath, toIndexPath)
    }

    override fun appendData(
        arrayCtrlName: String,
        jsonArray: Array<MutableMap<Any?, Any?>>?,
        position: String?,
        setter: FCArrayControlValueSetter?
    ) {
        operation.appendData(arrayCtrlName, jsonArray, position, setter)
    }

    override fun getArrayRowValue(arrayCtrlName: String, indexPath: Map<Any?, Any?>?, key: String?): Any? {
        return operation.getArrayRowValue(arrayCtrlName, indexPath, key)
    }

    override fun getRowNumberInSection(arrayCtrlName: String, section: Any?): Any? {
        return operation.getRowNumberInSection(arrayCtrlName, section)
    }

    override fun updateList(
        arrayCtrlName: String,
        rowsData: Array<MutableMap<Any?, Any?>>?,
        setter: FCArrayControlValueSetter?
    ) {
        // Returning the Unit result of operation.updateList behaves the same as a plain call.
        return operation.updateList(arrayCtrlName, rowsData, setter)
    }

    override fun getAllRowsIndexPath(arrayName: String): Any? {
        return operation.getAllRowsIndexPath(arrayName)
    }

    override fun setArrayRowValue(arrayCtrlName: String, indexPath: Map<Any?, Any?>?, key: String?, value: Any?) {
        operation.setArrayRowValue(arrayCtrlName, indexPath, key, value)
    }

    override fun getRowNumber(ctrlName: String): Any? {
        return operation.getRowNumber(ctrlName)
    }

    override fun getArrayCtrlFocusRowIndexPath(arrayCtrlName: String): Map<*, *>? {
        return operation.getArrayCtrlFocusRowIndexPath(arrayCtrlName)
    }

    /**
     * This takes raw row indexes as an IntArray. deleteRows takes a list of index-path maps, and
     * deleteSections takes a list of section indexes. Mixing them up changes which rows are
     * removed.
     */
    override fun delete(arrayCtrlName: String, indexes: IntArray?): Boolean {
        return operation.delete(arrayCtrlName, indexes)
    }

    override fun sameCheck(arrayCtrlName: String, checkData: Array<MutableMap<Any?, Any?>>?, keys: List<Any?>?,
                            rule: String?): Any? {
        return operation.sameCheck(arrayCtrlName, checkData, keys, rule)
    }

    /**
     * Unlike most array methods here, arrayCtrlName may be null. The null is passed on to
     * operation as is.
     */
    override fun updateRows(
        arrayCtrlName: String?,
        rowsData: Array<MutableMap<Any?, Any?>>?,
        indexes: IntArray?,
        setter: FCArrayControlValueSetter?
    ): Boolean {
        return operation.updateRows(arrayCtrlName, rowsData, indexes, setter)
    }

    /**
     * The argument order is newValue, propertyName, ctrlName, arrayCtrlName, indexPath, with the
     * value first. This differs from setCtrlProperty, so a swapped call still compiles when the
     * arguments share a type.
     */
    override fun setProperty(newValue: String?, propertyName: String?, ctrlName: String?, arrayCtrlName: String, indexPath: Any?) {
        operation.setProperty(newValue, propertyName, ctrlName, arrayCtrlName, indexPath)
    }

    override fun getCheckedNumber(arrayCtrlName: String): Int {
        return operation.getCheckedNumber(arrayCtrlName)
    }

    override fun setArrayRowControlValue(
        arrayCtrlName: String,
        indexPath: Map<Any?, Any?>?,
        ctrlName: String?,
        newValue: Any?,
        fcSetter: FCSetter?,
    ) {
        operation.setArrayRowControlValue(arrayCtrlName, indexPath, ctrlName, newValue, fcSetter)
    }

    override fun setRequired(isRequired: Boolean?, ctrlName: String?, arrayCtrlName: String?, indexPath: Any?) {
        operation.setRequired(isRequired, ctrlName, arrayCtrlName, indexPath)
    }

    override fun getData(ctrlName: String, arrayCtrlGetter: FCArrayControlValueGetter?): Any? {
        return operation.getData(ctrlName, arrayCtrlGetter)
    }

    override fun getSectionNumber(arrayCtrlName: String): Int {
        return operation.getSectionNumber(arrayCtrlName)
    }

    override fun insertRows(
        ctrlName: String,
        rowsData: Array<MutableMap<Any?, Any?>>?,
        indexPath: Map<Any?, Any?>?,
        setter: FCArrayControlValueSetter?
    ): Boolean {
        return operation.insertRows(ctrlName, rowsData, indexPath, setter)
    }

    override fun setArrayRowIsChecked(arrayCtrlName: String, indexPath: Any?, isChecked: Boolean) {
        operation.setArrayRowIsChecked(arrayCtrlName, indexPath, isChecked)
    }

    /**
     * Index paths here are typed Map<String, Int>. Other row methods take Map<Any?, Any?>, so
     * callers need the stricter shape for this call.
     */
    override fun deleteRows(arrayCtrlName: String, indexPaths: List<Map<String, Int>>?): Boolean {
        return operation.deleteRows(arrayCtrlName, indexPaths)
    }

    override fun setArrayRowPickerControlValue(
        arrayCtrlName: String,
        indexPath: Map<Any?, Any?>?,
        ctrlName: String?,
        options: Array<MutableMap<Any?, Any?>>?,
        setter: FCPickerControlOptionSetter?,
    ) {
        operation.setArrayRowPickerControlValue(arrayCtrlName, indexPath, ctrlName, options, setter)
    }

    override fun setHidden(isHidden: Boolean?, ctrlName: String?, arrayCtrlName: String?, indexPath: Any?) {
        operation.setHidden(isHidden, ctrlName, arrayCtrlName, indexPath)
    }

    override fun getArrayRowIsChecked(arrayCtrlName: String, indexPath: Any?): Any? {
        return operation.getArrayRowIsChecked(arrayCtrlName, indexPath)
    }

    /**
     * This has the same argument order as setProperty: newValue first, then propertyName,
     * ctrlName, arrayCtrlName and indexPath.
     */
    override fun setArrayRowsCtrlProperty(newValue: String?, propertyName: String?, ctrlName: String?, arrayCtrlName: String, indexPath: Any?) {
        operation.setArrayRowsCtrlProperty(newValue, propertyName, ctrlName, arrayCtrlName, indexPath)
    }

    override fun setArrayRowCtrlReadonly(isReadonly: Boolean?, ctrlName: String?, arrayCtrlName: String, indexPath: Any?) {
        operation.setArrayRowCtrlReadonly(isReadonly, ctrlName, arrayCtrlName, indexPath)
    }

    override fun getArrayRowCtrlReadonly(ctrlName: String?, arrayCtrlName: String?, indexPath: Any?): Boolean {
        return operation.getArrayRowCtrlReadonly(ctrlName, arrayCtrlName, indexPath)
    }

    override fun setArrayRowsCtrlHidden(isHidden: Boolean?, ctrlName: String?, arrayCtrlName: String, indexPath: Any?) {
        operation.setArrayRowsCtrlHidden(isHidden, ctrlName, arrayCtrlName, indexPath)
    }

    override fun setArrayRowCtrlRequired(isRequired: Boolean?, ctrlName: String?, arrayCtrlName: String, indexPath: Any?) {
        operation.setArrayRowCtrlRequired(isRequired, ctrlName, arrayCtrlName, indexPath)
    }

    override fun getArrayRowCtrlHidden(ctrlName: String?, arrayCtrlName: String?, indexPath: Map<*, *>?): Boolean {
        return operation.getArrayRowCtrlHidden(ctrlName, arrayCtrlName, indexPath)
    }

    override fun getArrayColsCtrlHidden(ctrlName: String?, arrayCtrlName: String): Boolean {
        return operation.getArrayColsCtrlHidden(ctrlName, arrayCtrlName)
    }

    override fun getArrayColsCtrlProperty(propertyName: String?, ctrlName: String?, arrayCtrlName: String): Any? {
        return operation.getArrayColsCtrlProperty(propertyName, ctrlName, arrayCtrlName)
    }

    override fun setArrayColsCtrlProperty(newValue: String?, propertyName: String?, ctrlName: String?, arrayCtrlName: String) {
        operation.setArrayColsCtrlProperty(newValue, propertyName, ctrlName, arrayCtrlName)
    }

    override fun getArrayColsCtrlRequired(ctrlName: String?, arrayCtrlName: String): Boolean {
        return operation.getArrayColsCtrlRequired(ctrlName, arrayCtrlName)
    }

    override fun setArrayColsCtrlRequired(isRequired: Boolean?, ctrlName: String?, arrayCtrlName: String) {
        operation.setArrayColsCtrlRequired(isRequired, ctrlName, arrayCtrlName)
    }

    override fun setArrayColsCtrlHidden(isHidden: Boolean?, ctrlName: String?, arrayCtrlName: String) {
        operation.setArrayColsCtrlHidden(isHidden, ctrlName, arrayCtrlName)
    }

    override fun getArrayColsCtrlReadonly(ctrlName: String?, arrayCtrlName: String): Boolean {
        return operation.getArrayColsCtrlReadonly(ctrlName, arrayCtrlName)
    }

    override fun setArrayColsCtrlReadonly(isReadonly: Boolean?, ctrlName: String?, arrayCtrlName: String) {
        operation.setArrayColsCtrlReadonly(isReadonly, ctrlName, arrayCtrlName)
    }

    override fun setArrayColsCtrlTitle(title: String?, ctrlName: String?, arrayCtrlName: String) {
        operation.setArrayColsCtrlTitle(title, ctrlName, arrayCtrlName)
    }

    /**
     * This measures against the cached location. getDistanceWithCurrentLocation below uses the
     * current one. Both return Int, computed by operation.
     */
    override fun getDistanceWithCacheLocation(lat: Double, lon: Double): Int {
        return operation.getDistanceWithCacheLocation(lat, lon)
    }

    override fun getAddressFromCoordinate(lat: String, lon: String, callback: CurrentLocationCallback) {
        operation.getAddressFromCoordinate(lat, lon, callback)
    }

    /**
     * A null list from operation is returned unchanged. Callers must handle null, not only an
     * empty list.
     */
    override fun getPointsDistanceWithCurrentLocation(latlons: List<DoubleArray>): List<Int>? {
        return operation.getPointsDistanceWithCurrentLocation(latlons)
    }

    override fun getDistanceWithCurrentLocation(lat: Double, lon: Double): Int {
        return operation.getDistanceWithCurrentLocation(lat, lon)
    }

    override fun location(callback: CurrentLocationCallback) {
        operation.location(callback)
    }

    /**
     * expireTime is forwarded without conversion or range checks. Its unit and meaning are up to
     * operation.
     */
    override fun locationCache(expireTime: Int, callback: CurrentLocationCallback) {
        operation.locationCache(expireTime, callback)
    }

    override fun navigationToMap(lat: String, lon: String, address: String) {
        operation.navigationToMap(lat, lon, address)
    }

    override fun clearOptions(pickerCtrlName: String) {
        operation.clearOptions(pickerCtrlName)
    }

    override fun setPickerCtrlOptions(
        pickerCtrlName: String,
        options: Array<MutableMap<Any?, Any?>>?,
        setter: FCPickerControlOptionSetter?,
    ) {
        operation.setPickerCtrlOptions(pickerCtrlName, options, setter)
    }

    override fun applyLayout() {
        operation.applyLayout()
    }

    override fun linkToPageCode(
        pageCode: String?,
        `object`: Map<*, *>?,
        mode1: String,
        mode2: String,
    ) {
        // object is a Kotlin keyword, so the parameter has to be backticked. mode1 and mode2 are
        // forwarded in the same order they are received.
        operation.linkToPageCode(pageCode, `object`, mode1, mode2)
    }

    override fun returnToPage(pageName: String?) {
        operation.returnToPage(pageName)
    }

    override fun alert(
        type: String?,
        msg: String?,
        titles: Array<String>?,
        callback: AlertCallback?,
    ) {
        operation.alert(type, msg, titles, callback)
    }

    override fun toast(msg: String?, type: String?, title: String?, duration: Any?, position: String?) {
        operation.toast(msg, type, title, duration, position)
    }

    override fun callEvent(eventKey: String?, params: Map<*, *>?) {
        operation.callEvent(eventKey, params)
    }

    override fun getPageData(key: String): Any? {
        return operation.getPageData(key)
    }

    override fun returnToPageCode(pageCode: String?) {
        operation.returnToPageCode(pageCode)
    }

    override fun closeProgress() {
        operation.closeProgress()
    }

    override fun getLinkParams(): Map<*, *>? {
        return operation.getLinkParams()
    }

    override fun runEvent(eventName: String?, params: Map<*, *>?) {
        operation.runEvent(eventName, params)
    }

    /**
     * This sets one key. The overload below takes a whole map, and a null map is forwarded as is.
     */
    override fun setPageData(key: String, value: Any?) {
        operation.setPageData(key, value)
    }

    override fun setPageData(values: Map<*, *>?) {
        operation.setPageData(values)
    }

    override fun popsubview(viewCode: String, viewWidth: String, viewHeight: String, viewTitle: String) {
        operation.popsubview(viewCode, viewWidth, viewHeight, viewTitle)
    }

    override fun openProgress(msg: String?) {
        operation.openProgress(msg)
    }

    override fun linkToPage(
        name: String,
        param: Map<*, *>?,
        mode1: String,
        mode2: String,
    ) {
        operation.linkToPage(name, param, mode1, mode2)
    }

    override fun setTitle(title: String?) {
        operation.setTitle(title)
    }

    override fun getTitle(): String? {
        return operation.getTitle()
    }

    override fun constraintCheck(scopeType: String?): Boolean {
        return operation.constraintCheck(scopeType)
    }

    override fun constraintCheckResult(scopeType: String?): Map<String, Any?>? {
        return operation.constraintCheckResult(scopeType)
    }

    override fun returnToPageCount(count: Int) {
        // count is forwarded without bounds checks, so zero or negative values reach operation
        // unchanged.
        operation.returnToPageCount(count)
    }

    /**
     * index picks an item inside the combined control. getUrl and updateTag take the same kind of
     * index, and range checks are up to operation.
     */
    override fun setCombinedCtrlProperties(ctrlName: String, property: String, value: String, index: Int) {
        operation.setCombinedCtrlProperties(ctrlName, property, value, index)
    }

    override fun getUrl(ctrlName: String, index: Int): String? {
        return operation.getUrl(ctrlName, index)
    }

    override fun updateTag(ctrlName: String, index: Int, tags: List<String>) {
        operation.updateTag(ctrlName, index, tags)
    }

    override fun getCount(ctrlName: String): Int {
        return operation.getCount(ctrlName)
    }

    override fun canGoForward(ctrlName: String): Boolean {
        return operation.canGoForward(ctrlName)
    }

    override fun goForward(ctrlName: String) {
        operation.goForward(ctrlName)
    }

    override fun reload(ctrlName: String) {
        operation.reload(ctrlName)
    }

    override fun goBack(ctrlName: String) {
        operation.goBack(ctrlName)
    }

    override fun canGoBack(ctrlName: String): Boolean {
        return operation.canGoBack(ctrlName)
    }

    /**
     * This returns the page untyped. formPage2 returns it typed as FormPage2, and both come
     * straight from operation.
     */
    override fun getFormPage(): Any? {
        return operation.getFormPage()
    }

    /**
     * The page of the wrapped operation, passed through.
     */
    override val formPage2: FormPage2 get() {
        return operation.formPage2
    }

    override fun getTaskRequest(): BizTaskRequest {
        return operation.getTaskRequest()
    }

    override fun clearPageCache(pageCode: String?) {
        operation.clearPageCache(pageCode)
    }

    override fun canReturnToPageCode(pageCode: String?): Boolean {
        // This is the query form of returnToPageCode. A null pageCode is forwarded to both.
        return operation.canReturnToPageCode(pageCode)
    }
}
