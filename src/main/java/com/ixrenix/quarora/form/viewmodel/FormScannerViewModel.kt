/*
 * A form control view model that takes scanned codes, keeps them as display strings, and reports
 * them to the form engine as a JSON array of option keys or texts. initView picks either an
 * embedded scanner view or a list view, and viewDidLoad wires the list view's click listener and
 * change callback. Each scan goes through a handleScanResult delegate, which sends URLs to
 * doAutoLinkUrl and everything else to doResult. doResult updates scanResult and scanMemory
 * between valueWillChange and valueDidChange, and returns a key, text and message list. fetchValue
 * maps scanMemory back through options, and updateOption2 rebuilds options from engine data.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.zxing.extra.ScanCaptureResultDelegate
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.vm.FormViewType
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.view.FormOpenScannerView
import com.ixrenix.scancode.ScanCode
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.form.model.FormScannerBean
import com.ixrenix.quarora.form.model.scanner.ScannerOptionValue
import com.ixrenix.quarora.form.view.FormScannerView
import com.ixrenix.quarora.form.view.FormScannerView.FormScannerBuilder
import com.ixrenix.quarora.form.view.FormScannerView.FormScannerClickListener
import com.ixrenix.quarora.form.view.FormScannerView.ScannerCallBack
import com.ixrenix.quarora.http.HttpRequest
import com.ixrenix.quarora.http.HttpRequestCallBack
import com.ixrenix.quarora.util.ApaasUtils
import com.ixrenix.quarora.webview.activity.WebViewerActivity

import java.util.concurrent.CountDownLatch

class FormScannerViewModel : FormControlViewModel(), SimpleValueProtocol, PickerProtocol, ConstraintCheckProtocol,
    FormScannerClickListener {

    /**
     * Casts on every access, so a model that is not a FormScannerBean throws ClassCastException
     * here.
     */
    private val theModel: FormScannerBean
        get() = model as FormScannerBean

    /**
     * Entries are either the raw code or "text code" when an option matched; packUpValue and
     * uniqueCheck rely on the last space separating the code. It is a var because doResult may
     * point it at scanResult.
     */
    private var scanMemory = mutableListOf<String>() // Shows the scanned content
    /**
     * Raw scanned codes in scan order; used for duplicate checks when results are hidden and for
     * tips when there are no options.
     */
    private val scanResult = mutableListOf<String>()
    /**
     * Null when the model has no options; callers test isNotEmpty, so null and empty mostly act
     * alike.
     */
    private var options: List<ScannerOptionValue>? = null // The scanned options
    /**
     * Written by getOptionTipsList: true after a repeat or unmatched scan, false after an accepted
     * one; doAutoLinkUrl reads it to decide whether to open the URL.
     */
    private var isFlag = false

    public override fun clone(): Any {
        return super.clone()
    }

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        val m = model as FormScannerBean
        // An empty option list is stored as null.
        options = if (m.options.isNotEmpty()) m.options else null
    }

    /**
     * Display mode "scan" builds an embedded FormOpenScannerView and keeps it in formScannerView
     * so lifecycle calls reach it; any other mode builds a FormScannerView list, with the
     * placeholder blanked when read-only.
     */
    override fun initView(context: Context): FormViewBehavior<*>? {
        return if (theModel.displaymode == "scan") {
            formScannerView =
                FormOpenScannerView(context, object : ScanCaptureResultDelegate {
                    // Same routing as the delegate in scanClick, but without its null check on
                    // behavior; a null or empty result gives an empty list.
                    override fun handleScanResult(tempResult: String?): List<String> {
                        val resultList = mutableListOf<String>()
                        if (TextUtils.isEmpty(tempResult)) return resultList
                        return if (isHttpUrl(tempResult!!)) {
                            doAutoLinkUrl(tempResult)
                        } else {
                            doResult(tempResult)
                        }
                    }

                    override fun isContinueScan(): Boolean {
                        // The embedded scanner stops after each result.
                        return false
                    }
                    override fun onScanComplete() {}
                })
            formScannerView as FormViewBehavior<*>
        } else {
            FormScannerBuilder()
                .setContext(context)
                .setTitle(title)
                .setTips(tips)
                .setReadonly(isReadonly)
                .setRequire(isRequired)
                .setViewStyle(viewStyle)
                .setUIMode(mode)
                .setPlaceholder(if (isReadonly) "" else placeholder)
                .create(theModel) as FormViewBehavior<*>
        }
    }

    override fun getFormViewType(): FormViewType {
        return FormViewType.Picker
    }
    /**
     * Only a FormScannerView is rewired: viewReuse returns the configured view (or null), which
     * then gets this model as click listener and observable and is refreshed with the current
     * scanMemory.
     */
    override fun viewDidLoad(behavior: FormViewBehavior<*>?) {
        super.viewDidLoad(behavior)
        if (behavior is FormScannerView) {
            FormScannerBuilder()
                .setTitle(title)
                .setTips(tips)
                .setReadonly(isReadonly)
                .setRequire(isRequired)
                .setViewStyle(viewStyle)
                .setUIMode(mode)
                .setPlaceholder(if (isReadonly) "" else placeholder)
                .setScannerCallBack(scannerCallBack)
                .viewReuse(behavior)?.apply {
                    setScannerClickListener(this@FormScannerViewModel)
                    setViewObservable(this@FormScannerViewModel)
                    refresh(FormViewData(scanMemory))
                }
        }
    }


    override fun viewWillDisplay() {
        // execOnLoad2 runs only while the view is not yet displayed.
        if (isViewDisplay) return
        execOnLoad2()
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // Null becomes an empty string, which updateView ignores, so null leaves the list
        // unchanged.
        val value = value?.toString() ?: ""
        updateView(value)
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        // The component picks which side of each option to return; a missing mixture acts like "",
        // which returns keys.
        val component = propertyMixture?.component ?: ""
        return packUpValue(component)
    }

    override fun updateOption2(setterMixture: SetterMixture?, value: UpdateValue?) {
        // convertOption turns the setter data into row maps, and updateData rebuilds options from
        // them.
        updateData(setterMixture?.properties, convertOption(setterMixture, value))
    }

    /**
     * 更新下面的列表展示
     *
     * @param value
     */
    fun updateView(value: String) {
        var value = value
        if (TextUtils.isEmpty(value)) return
        // Turns a JSON array string into plain text: ["A","B"] becomes A,B and then splits into A
        // and B. Spaces after commas stay, so ["A", "B"] gives "A" and " B".
        value = value.replace("[", "").replace("]", "").replace("\"", "") // 先把数组符号去掉

        if (value.contains(",")) {
            val values = value.split(",").toList()
            scanMemory.clear()
            scanMemory.addAll(values)
        } else { // Only single data
            val allValue = value.replace("[", "").replace("]", "").replace("\"", "")
            scanMemory.clear()
            scanMemory.add(allValue)
        }
        // Before a view exists behavior is null and only scanMemory changes.
        behavior?.refresh(FormViewData(scanMemory))
    }

    /**
     * 组装所需的——content
     *
     * @return
     */
    private fun packUpValue(component: String): String {
        // Example: scanMemory ["Apple 001"] and options [001 to Apple] give code "001"; component
        // "key" yields ["001"], "text" yields ["Apple"].
        val resultList = mutableListOf<String>()
        for (i in 0 until scanMemory.size) {
            var allValue = scanMemory[i]
            // With no space lastIndexOf returns -1, so the whole entry is the code.
            val code = allValue.substring(allValue.lastIndexOf(" ") + 1, allValue.length) //将扫码的内容分离出来
            when (component) {
                "key", "", "value" -> { // Trigger a reference for value
                    // With options, entries whose code matches no option are dropped, and an
                    // option key listed twice is added twice.
                    if (options?.isNotEmpty() == true) {
                        for (j in 0 until options!!.size) {
                            val key = options!![j].key
                            if (code == options!![j].key) {
                                resultList.add(key!!)
                            }
                        }
                    } else {
                        // Without options the full display string is returned as is.
                        resultList.add(allValue)
                    }
                }

                "text" -> { // Trigger reference to text
                    // Without options nothing is added, so "text" gives "[]"; any other component
                    // name adds nothing either.
                    if (options?.isNotEmpty() == true) {
                        for (j in 0 until options!!.size) {
                            val text = options!![j].text
                            if (code == options!![j].key) {
                                resultList.add(text ?: "")
                            }
                        }
                    }
                }
            }
        }
        // Both branches yield a JSON array string; an empty list serializes as "[]".
        var result = ""
        if (resultList.size > 0) {
            val ja = JsonArray()
            for (res in resultList) {
                ja.add(res)
            }
            if (ja.size() > 0) {
                result = ja.toString()
            }
        } else {
            result = Gson().toJson(resultList)
        }
        return result
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        // Hands the validation result to the view so it can show or clear the message.
        behavior?.refreshViewAfterValidate(isLegal, msg)
    }

    override fun scanClick(v: View) {
        // Does nothing when no activity is attached; scanType and forbidalbumscan are passed
        // straight to ScanCode.open.
        activity?.also { activity ->
            ScanCode.open(
                activity,
                theModel.scanType,
                theModel.forbidalbumscan,
                object : ScanCaptureResultDelegate {
                    override fun handleScanResult(tempResult: String?): List<String> {
                        val resultList = mutableListOf<String>()
                        // With no view attached, scans are ignored and nothing is stored.
                        if (behavior == null) return emptyList()
                        if (TextUtils.isEmpty(tempResult)) return resultList
                        return if (isHttpUrl(tempResult!!)) {
                            doAutoLinkUrl(tempResult)
                        } else {
                            doResult(tempResult)
                        }
                    }

                    override fun isContinueScan(): Boolean {
                        // continuous "1" keeps the scanner open for further codes.
                        return "1" == theModel.continuous
                    }
                    override fun onScanComplete() {}
                })
        }
    }

    //判断是否有地址扫码
    private fun doAutoLinkUrl(tempResult: String): List<String> {
        val autoLinkUrl = theModel.autoLinkUrl
        // autoLinkUrl "1" records the URL as a normal scan, then opens it unless getOptionTipsList
        // set isFlag (repeat or no matching option). "2" stores the GET response body instead of
        // the URL. Any other value stores the URL as plain data.
        return when (autoLinkUrl) {
            "1" -> {
                val resultList = doResult(tempResult)
                if (!isFlag) {
                    startSkipActivity(context, tempResult)
                }
                resultList
            }
            "2" -> {
                var dataResult = tempResult
                // The latch holds the calling thread until either callback counts down, so
                // doResult sees the final dataResult; on failure dataResult is still the URL.
                val downLatch = CountDownLatch(1)
                HttpRequest.getRequest(null, tempResult, object : HttpRequestCallBack {
                    override fun onResponse(dataString: String) {
                        dataResult = dataString
                        downLatch.countDown()
                    }

                    override fun onFailure(exception: Exception) {
                        downLatch.countDown()
                    }
                })
                downLatch.await()
                doResult(dataResult)
            }
            else -> {
                doResult(tempResult)
            }
        }
    }

    /**
     * 获取属性值统一调用接口
     *
     * @param propertyName 属性名
     */
    override fun getProperty(propertyName: String): String? {
        // Title comes from the list view's title view; it is null when that view is absent, and
        // other names go to the base class.
        if (propertyName == "title") {
            val titleView = (behavior as? FormScannerView)?.titleView
            return if (titleView != null) {
                titleView.title
            } else null
        }
        return super.getProperty(propertyName)
    }

    /**
     * 更新属性统一调用接口
     *
     * @param key   属性名
     * @param value 属性值
     */
    override fun setProperty(key: String, value: String?) {
        // The base class stores the value first; title and titlecolor are then mirrored onto the
        // list view.
        super.setProperty(key, value)
        if (key == "titlecolor") {
            setTitlecolor(value)
        } else if (key == "title") {
            setTitle(value)
        }
    }

    /**
     * Set name to setTitle
     *
     * @param title
     */
    private fun setTitle(title: String?) {
        (behavior as? FormScannerView)?.apply { setTitle(title ?: "") }
    }

    /**
     * Set name to setTitlecolor
     *
     * @param titlecolor
     */
    private fun setTitlecolor(titlecolor: String?) {
        (behavior as? FormScannerView)?.apply { setTitlecolor(titlecolor) }
    }


    /**
     * 判断链接 是否正确来源
     *
     * @param scanResult
     * @return Boolean
     */
    private fun isHttpUrl(scanResult: String): Boolean {
        // Checks the prefix only; "https" already starts with "http", and blank input is never a
        // URL.
        return if (scanResult.isBlank()) false else (scanResult.startsWith("http") || scanResult.startsWith("https"))
    }

    /**
     * 跳转界面
     *
     * @param context
     * @param scanResult
     */
    private fun startSkipActivity(context: Context, scanResult: String?) {
        // Blank input opens nothing.
        if (scanResult.isNullOrBlank()) return
        try {
            val intent = Intent(context, WebViewerActivity::class.java)
            val bundle = Bundle()
            // WebViewerActivity receives the URL under "value" and an empty "title", wrapped in a
            // bundle under "params".
            bundle.putString("value", scanResult)
            bundle.putString("title", "")
            intent.putExtra("params", bundle)
            context.startActivity(intent)
        } catch (e: Exception) {
            // A failed launch is logged and a toast asks the user to scan again.
            e.printStackTraceAndLog()
            TipDialog.showToast(translate("页面跳转失败，请重新扫码！"), context)
        }
    }

    /**
     * 处理扫码后的数据回调
     *     扫码中按照多选的逻辑来处理
     * @param tempResult
     * @return
     */
    private fun doResult(tempResult: String): List<String> {
        val tipsList = mutableListOf<String>()
        // The repeat paths below return before valueDidChange is reached.
        valueWillChange()
        // showresult "1": duplicates are checked against scanMemory display strings, and the list
        // view is refreshed after storing.
        if ("1" == theModel.showresult) { //展示扫码的结果！！
            if ("1" == theModel.uniquecheck) { //是否唯一性校验！
                val isScan = uniqueCheck(tempResult)
                if (isScan) { //表示已经扫描过了，为重复扫描！
                    // A repeat returns tips with the repeat message and stores nothing.
                    return getOptionTipsList(tempResult, 1)
                }
                // momentary "1" clears both lists first, so only the latest scan is kept.
                if ("1" == theModel.momentary) { //是否是瞬时清空条件！
                    scanResult.clear()
                    scanMemory.clear()
                }
                // With options, an unmatched code goes into scanResult but not scanMemory.
                // Example: options [001 to Apple], scan "002" leaves scanMemory unchanged, sets
                // scanResult to ["002"] and returns tips ["002", "", unable_scan text].
                addScanResult2ScanMemory(tempResult)
                scanResult.add(tempResult)
            } else {
                if ("1" == theModel.momentary) { //是否是瞬时清空条件！
                    scanResult.clear()
                    scanMemory.clear()
                }
                addScanResult2ScanMemory(tempResult)
                scanResult.add(tempResult)
            }
            tipsList.addAll(getOptionTipsList(tempResult, 0))

            behavior.refresh(FormViewData(scanMemory))
        } else { //不展示扫码的结果！！
            if ("1" == theModel.uniquecheck) { //是否唯一性校验！
                val isScan = uniqueCheckInScanResult(tempResult)
                if (isScan) { //表示已经扫描过了，为重复扫描！
                    tipsList.addAll(getOptionTipsList(tempResult, 1))
                    // From here both fields point to the same list, so packUpValue reads raw codes
                    // and clearing one clears the other.
                    scanMemory = scanResult
                    return tipsList
                }
                if ("1" == theModel.momentary) { //是否是瞬时清空条件！
                    scanResult.clear()
                }
                scanResult.add(tempResult)
            } else {
                if ("1" == theModel.momentary) { //是否是瞬时清空条件！
                    scanResult.clear()
                }
                scanResult.add(tempResult)
            }
            tipsList.addAll(getOptionTipsList(tempResult, 0))
            // Same sharing as on the repeat path, made after the new code is stored.
            scanMemory = scanResult
        }
        valueDidChange()
        return tipsList
    }

    /**
     * 验证该次扫描是否为重复扫描
     *
     * @param key
     * @return
     */
    private fun uniqueCheck(key: String): Boolean {
        var isScan = false
        for (s in scanMemory) {
            // Matches both stored forms: "001" matches "001" and "Apple 001".
            isScan = s == key || s.endsWith(" $key")
            if (isScan) break
        }
        return isScan
    }

    private fun uniqueCheckInScanResult(key: String): Boolean {
        var isScan = false
        for (s in scanResult) {
            // Exact matches only, since scanResult holds raw codes.
            isScan = s == key
            if (isScan) break
        }
        return isScan
    }

    /**
     * 整合数据格式
     *
     * @param code
     */
    private fun addScanResult2ScanMemory(code: String) {
        // With options, a code is stored only when its matched option has a non-empty text, as
        // "text code"; without options the raw code is stored.
        val text = getMatchOptionText(code) //判断扫描出来的值是否有text
        if (options?.isNotEmpty() == true) {
            if (text.isNotEmpty()) { //key=value>//text=content
                scanMemory.add("$text $code")
            }
        } else {
            scanMemory.add(code)
        }
    }

    /**
     * 验证是否有展示的数据
     *
     * @param code 二维码扫码的值
     * @return 返回展示的值
     */
    private fun getMatchOptionText(code: String): String {
        // If several options share the key, the last one's text wins.
        var text = ""
        if (options?.isNotEmpty() == true) {
            for (option in options!!) {
                if (option.key != null && option.key == code) {
                    text = option.text ?: ""
                }
            }
        }
        return text
    }

    /**
     * Returns [key, text, message]; position 0 is an accepted scan with an empty message, 1 a
     * repeat with the scan_repeat message. Another position yields only key and text.
     */
    private fun getOptionTipsList(key: String, position: Int): List<String> {
        val tipsList = mutableListOf<String>()
        if (options != null) {
            // The first option with a matching key decides the result.
            for (opt in options!!) {
                if (opt.key != null && opt.key == key) {
                    val theKey = opt.key!!
                    tipsList.add(0, theKey)
                    val theText = opt.text ?: ""
                    tipsList.add(1, theText)
                    when (position) {
                        0 -> {
                            tipsList.add(2, "")
                            isFlag = false
                        }
                        1 -> {
                            tipsList.add(
                                2,
                                translate(ApaasUtils.getResourcesString(R.string.scan_repeat))
                            )
                            isFlag = true
                        }
                        else -> {}
                    }
                    return tipsList
                }
            }
            //扫码失败
            tipsList.add(0, key)
            tipsList.add(1, "")
            tipsList.add(2, translate(ApaasUtils.getResourcesString(R.string.unable_scan)))
            isFlag = true
        } else {
            // No options. doResult adds the code to scanResult before the fresh call, so the code
            // is normally found and the message is empty.
            if (scanResult.isNotEmpty()) {
                for (scannerCode in scanResult) {
                    if (key == scannerCode) {
                        tipsList.add(0, key)
                        tipsList.add(1, "")
                        when (position) {
                            0 -> {
                                tipsList.add(2, "")
                                isFlag = false
                            }
                            1 -> {
                                tipsList.add(
                                    2,
                                    translate(ApaasUtils.getResourcesString(R.string.scan_repeat))
                                )
                                isFlag = true
                            }
                            else -> {}
                        }
                        return tipsList
                    }
                }
                tipsList.add(0, key)
                tipsList.add(1, "")
                tipsList.add(2, "")
                isFlag = false
            } else {
                // With scanResult empty the list stays empty.
                isFlag = false
            }
        }
        return tipsList
    }

    /**
     * 更新选项值
     *
     * @param fields property配置列表
     * @param values UpdateValue中实际的数据values
     */
    private fun updateData(fields: List<SetterPropertyMixture>?, values: List<Map<String, Any?>>) {
        val optionValuelist = mutableListOf<ScannerOptionValue>()
        // A null field list leaves options unchanged, and a property with a null component aborts
        // the whole update.
        if (fields == null) return
        var keyField = ""
        var textField = ""
        for (property in fields) {
            if (property?.component == null) {
                return
            }
            // Finds the map keys holding option keys and texts, stopping once both are known.
            when (property.component) {
                "key" -> keyField = property.keyName
                "text" -> textField = property.keyName
            }
            if (keyField.isNotBlank() && textField.isNotBlank()) {
                break
            }
        }
        for (map in values) {
            // Values that are not strings become null in the option.
            val key = map[keyField] as? String
            val text = map[textField] as? String
            val scannerOptionValue = ScannerOptionValue(key, text)
            optionValuelist.add(scannerOptionValue)
        }
        // Replaces options wholly, even with an empty list.
        options = optionValuelist
    }

    /**
     * 实现扫码的回调来更新数据！
     */
    private val scannerCallBack: ScannerCallBack
        get() = object : ScannerCallBack {
            override fun ScannerChange(allScannerResult: List<String>?) {
                valueWillChange()
                scanMemory.clear()
                scanMemory.addAll(allScannerResult ?: emptyList())
                valueDidChange()
            }

        }

    /**
     * Set only in "scan" display mode; null otherwise, so the lifecycle forwards below do nothing
     * for the list view.
     */
    private var formScannerView: FormOpenScannerView? = null

    override fun onPause() {
        // The embedded scanner pauses before the base class and resumes after it, mirroring the
        // order.
        formScannerView?.notifyOnPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        formScannerView?.notifyOnResume()
    }

    override fun release() {
        // Frees the embedded scanner before the base class releases.
        formScannerView?.let {
            it.release()
        }
        super.release()
    }

}
