/*
 * Provides a scan-code control whose value is the text from the last scan, and which can be used
 * as a filter item. A click on the view opens the scanner once. The result, with commas removed,
 * becomes curValue between valueWillChange and valueDidChange. updateValue and fetchValue simply
 * write and read the same string.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.util.Log
import android.view.View
import com.google.zxing.extra.ScanCaptureResultDelegate
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.view.FormScanView
import com.ixrenix.scancode.ScanCode

/**
 * 扫码控件
 */
class FormScanViewModel : FormControlViewModel(), SimpleValueProtocol, FilterContentCtrl {

    private var curValue = ""
    /**
     * Reports this control's item type to the filter protocol.
     */
    override var filterItemType =
        FilterItemType.FIXED_LESS_THAN_NORMAL

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormScanView(context)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        val scanView = formViewBehavior as FormScanView
        // Each click on the scan view opens a new scan through onClick.
        scanView.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                onClick()
            }
        })
    }

    override fun updateValue(
        `object`: Any?,
        setterPropertyMixture: SetterPropertyMixture?
    ) {
        // A null value is stored as an empty string, so fetchValue never returns null.
        curValue = `object`?.toString() ?: ""
    }

    override fun fetchValue(getterPropertyMixture: GetterPropertyMixture?): String {
        return curValue
    }

    fun onClick() {
        // isContinueScan returns false, so each open of the scanner handles a single result.
        ScanCode.openOrigin(context, object : ScanCaptureResultDelegate {
            override fun handleScanResult(result: String?): List<String> {
                valueWillChange()
                val data = ArrayList<String>()
                Log.d("FormScanViewModel---", "scan result:$result")
                if (result == null) {
                    return data
                }
                var res = result
                // For example, "12,345" becomes "12345". The returned list holds just that one
                // value.
                if (result.contains(",")) {
                    //去掉扫码结果中的英文逗号
                    res = result.replace(",", "")
                }
                curValue = res
                data.add(res)
                valueDidChange()
                return data
            }

            override fun isContinueScan(): Boolean {
                return false
            }

            override fun onScanComplete() {
            }
        })
    }

}
