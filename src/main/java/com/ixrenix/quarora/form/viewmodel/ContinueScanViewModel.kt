/*
 * Backs a scan form control: a button in ContinueScanView opens ScanCode, and each non-empty scan
 * result is written into curValue and shown in the view. The model's autoReturn flag chooses the
 * mode. In single-scan mode each result replaces the value; in continuous mode results pile up.
 * The view can also set the value through continueCallBack, and the form engine reads and writes
 * it through fetchValue and updateValue.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.view.View
import android.widget.Toast
import com.google.zxing.extra.ScanCaptureResultDelegate
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.OnValueChangeListener
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.scancode.ScanCode
import com.ixrenix.quarora.form.model.ContinueScanBean
import com.ixrenix.quarora.form.view.ContinueScanView

/**
 * In continuous mode curValue holds the scans each followed by a comma, and fetchValue drops the
 * last comma. In auto-return mode it holds the last scan only.
 */
class ContinueScanViewModel : FormControlViewModel(), SimpleValueProtocol, ConstraintCheckProtocol,
    ContinueScanView.ContinueScanClickListener {

    private var curValue = ""
    var watcher: OnValueChangeListener? = null

    private val theModel: ContinueScanBean
        get() = model as ContinueScanBean

    /**
     * Builds the view with this object as observable, click listener and source of
     * continueCallBack; readonly and required count as set only when they equal "1".
     */
    override fun initView(context: Context): FormViewBehavior<*> {
        return ContinueScanView.ContinueScanBuilder(context)
            .setTitle(title)
            .setReadonly("1" == readonly)
            .setRequire("1" == required)
            .setViewObservable(this)
            .setContinueScanClickListener(this)
            .setContinueCallBack(continueCallBack)
            .setViewStyle(viewStyle).create() as FormViewBehavior<*>
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        // The listener runs the control's onvaluechange event when one is defined; here it is only
        // stored in watcher.
        watcher = OnValueChangeListener { _, _ ->
            this.getEvent("onvaluechange")?.let {
                execEvent2(it)
            }
        }
        // Applies the same settings as initView to a reused view instead of creating a new one.
        ContinueScanView.ContinueScanBuilder(context)
            .setTitle(title)
            .setReadonly("1" == readonly)
            .setRequire("1" == required)
            .setViewObservable(this)
            .setContinueScanClickListener(this)
            .setContinueCallBack(continueCallBack)
            .setViewStyle(viewStyle)
            .viewReuse(formViewBehavior as ContinueScanView)
    }

    override fun continueScanClick(v: View) {
        if ("1" == theModel.autoReturn) {
            // Single-scan mode: isContinueScan returns false, and the returned list carries the
            // one accepted result.
            ScanCode.open(context, theModel.scanType, object : ScanCaptureResultDelegate {
                override fun handleScanResult(value: String?): List<String> {
                    val listData: MutableList<String> = ArrayList()
                    if (value.isNullOrEmpty()) {
                        Toast.makeText(context, "未能识别到结果", Toast.LENGTH_SHORT).show()
                    } else {
                        // A scan of "12,34" is stored as "1234".
                        var rlt = value
                        //去掉扫描结果说所有逗号
                        if (rlt.contains(",")) {
                            rlt = rlt.replace(",", "")
                        }
                        // The will/did pair wraps both the assignment and refreshView, which here
                        // assigns the same value again.
                        valueWillChange()
                        curValue = rlt
                        listData.add(rlt)
                        refreshView(curValue)
                        valueDidChange()
                    }
                    return listData
                }

                override fun isContinueScan(): Boolean {
                    return false
                }
                override fun onScanComplete() {}
            })
        } else {
            // Continuous mode: isContinueScan returns true, each result is shown in a toast and
            // appended, and the returned list stays empty.
            ScanCode.open(context, theModel.scanType, object : ScanCaptureResultDelegate {
                override fun handleScanResult(value: String?): List<String> {
                    val listData: MutableList<String> = ArrayList()
                    if (value.isNullOrEmpty()) {
                        Toast.makeText(context, "未能识别到结果", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(
                            context,
                            "扫描结果： $value",
                            Toast.LENGTH_SHORT
                        ).show()
                        valueWillChange()
                        // The value plus a trailing comma is appended; fetchValue drops the last
                        // comma.
                        curValue += "$value,"
                        // In this mode refreshView leaves curValue as it is and only shows it, so
                        // scans of A and then B display "A,B,".
                        refreshView(curValue)
                        valueDidChange()
                    }
                    return listData
                }

                override fun isContinueScan(): Boolean {
                    return true
                }
                override fun onScanComplete() {}
            })
        }
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // Null becomes "". This sets curValue without the valueWillChange/valueDidChange pair.
        // In continuous mode a non-empty value gets the trailing comma that fetchValue drops.
        val text = value?.toString() ?: ""
        // For "A,B" in continuous mode the stored value becomes "A,B,", and fetchValue gives back
        // "A,B".
        updateView(if ("1" != theModel.autoReturn && text.isNotEmpty()) "$text," else text)
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        return if ("1" == theModel.autoReturn) {
            curValue
        } else {
            // Cuts the last character, so "123,456," gives "123,456"; an empty value stays empty.
            if (curValue.isEmpty()) "" else curValue.substring(0, curValue.length - 1)
        }
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        behavior?.refreshViewAfterValidate(isLegal, msg)
    }

    /**
     * 更新表单原始值
     */
    fun updateView(value: String) {
        // Sets curValue and refreshes the view without raising the will/did notifications.
        curValue = value
        behavior?.refresh(FormViewData(value))
    }

    /**
     * 单次扫描结束回调方法刷新value数据
     */
    fun refreshView(value: String) {
        // Only in single-scan mode does the argument replace curValue; in continuous mode the
        // caller has already appended to curValue. Either way the view shows the argument.
        curValue = if ("1" == theModel.autoReturn) {
            value
        } else {
            curValue
        }
        behavior?.refresh(FormViewData(value))
    }

    /**
     * 视图回调时更改当前数据
     */
    val continueCallBack: ContinueScanView.ContinueCallBack
        get() = ContinueScanView.ContinueCallBack { value ->
            valueWillChange()
            // The getter makes a new callback on each read. A value from the view is stored as
            // given, with null stored as empty. In continuous mode fetchValue still drops its last
            // character.
            curValue = value ?: ""
            valueDidChange()
        }
}
