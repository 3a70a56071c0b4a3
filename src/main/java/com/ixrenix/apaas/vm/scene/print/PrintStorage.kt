/*
 * Holds, in companion fields shared across the process, the page, control code, print mode,
 * printer settings and render flag that PrintHandler writes before starting the preview. clear
 * resets them to null, Image and false.
 */
package com.ixrenix.apaas.vm.scene.print

import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

class PrintStorage {
    companion object {
        var page: FormPage2? = null
        var ctrlCode: String? = null
        var printMode: PrintBean.PrintMode = PrintBean.PrintMode.Image

        var printerInfo: PrinterInfoBean? = null

        var isNeedRender: Boolean = false

        @JvmStatic
        fun clear() {
            page = null
            ctrlCode = null
            printMode = PrintBean.PrintMode.Image
            printerInfo = null
            isNeedRender = false
        }
    }
}
