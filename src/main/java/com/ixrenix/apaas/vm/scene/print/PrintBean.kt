/*
 * Reads a print action's JSON parameters once, at construction: the target page, the control to
 * print, the print mode and the printer model key. It then builds the printer settings from the
 * nested printer object together with that model key.
 */
package com.ixrenix.apaas.vm.scene.print

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

class PrintBean(param: JsonObject) : ActionBean(param) {

    val pageCode: String  // 要渲染的数据页面（空时为打印当前页面）
    val ctrlCode: String  // 要打印的控件编码
    var printMode: PrintMode = PrintMode.Image // 打印模式（IMAGE-图片方式，TEXT-文本方式）
    val printerModel: String // 打印机型号

    val printerInfo: PrinterInfoBean

    enum class PrintMode {
        Image,
        Text;

        companion object {
            /**
             * Any key other than "image" or "text", including an empty one, falls back to Image.
             */
            fun match(key: String): PrintMode {
                return when (key) {
                    "image" -> Image
                    "text" -> Text
                    else -> Image
                }
            }
        }
    }

    init {
        pageCode = getAsString(param, "pagecode")
        ctrlCode = getAsString(param, "ctrlcode")
        val asString = getAsString(param, "printmode")
        printMode = PrintMode.match(asString)
        printerModel = getAsString(param, "printermodel")

        val asObject = getAsObject(param, "printerinfo")
        // The model key is passed along so that a known model's preset replaces whatever the
        // nested object holds.
        printerInfo = PrinterInfoBean(asObject, printerModel)
    }

}
