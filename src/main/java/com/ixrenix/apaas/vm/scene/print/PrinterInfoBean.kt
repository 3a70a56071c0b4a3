/*
 * Describes a printer's output settings: name, instruction type, service and write ids, paper
 * width in millimetres, dpi and a buffering flag. The model key given to the second constructor
 * selects a fixed preset for five known keys. Any other key reads every setting from the JSON
 * object instead. paperPoints and charCountPerRow turn width and dpi into dots and characters per
 * row, and isValidatePrinter requires both to be positive.
 */
package com.ixrenix.apaas.vm.scene.print

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean
import com.ixrenix.apaas.utils.safeToFloat
import com.ixrenix.apaas.utils.safeToInt
import kotlin.math.floor

class PrinterInfoBean : BaseBean {

    var name: String

    var instruction: Instruction

    var servicesId: String
    var writeId: String
    var printWidth: Float // 可打印的纸宽度(mm)
    var dpi: Int // dpi 分辨率
    var isBufferingPrint: Boolean // 是否缓冲打印

    // 默认打印机
    constructor() : super(JsonObject()) {
        // Width and dpi stay 0, so this default fails isValidatePrinter and yields zero points per
        // row.
        name = ""
        instruction = Instruction.CPCL
        servicesId = ""
        writeId = ""
        printWidth = 0f
        dpi = 0
        isBufferingPrint = false
    }

    constructor(param: JsonObject, printerMode: String) : super(param) {
        // Preset keys ignore the JSON object entirely; only the else branch reads it.
        when (printerMode) {
            "PP_76D" -> {
                name = "PP-76D"
                instruction = Instruction.ESC
                printWidth = 63.5f
                dpi = 180
                servicesId = "FF00"
                writeId = "FF02"
                isBufferingPrint = false
            }

            "GP_58MBIII" -> {
                name = "Printer_C07A"
                instruction = Instruction.ESC
                printWidth = 48f
                dpi = 203
                servicesId = "49535343-FE7D-4AE5-8FA9-9FAFD205E455"
                writeId = "49535343-8841-43F4-A8D4-ECBE34729BB3"
                isBufferingPrint = false
            }

            "START" -> {
                name = "START"
                instruction = Instruction.CPCL
                printWidth = 72f
                dpi = 203
                servicesId = "FF00"
                writeId = "FF02"
                isBufferingPrint = false
            }

            "MPT-III" -> {
                name = "MPT-III"
                instruction = Instruction.ESC
                printWidth = 72f
                dpi = 203
                servicesId = ""
                writeId = ""
                isBufferingPrint = false
            }

            "EXP342" -> {
                name = "EXP342"
                instruction = Instruction.ESC
                printWidth = 72f
                dpi = 203
                servicesId = "49535343-FE7D-4AE5-8FA9-9FAFD205E455"
                writeId = "49535343-8841-43F4-A8D4-ECBE34729BB3"
                isBufferingPrint = true
            }

            else -> {
                name = getAsString(param, "name")
                val asString = getAsString(param, "instruction")
                instruction = Instruction.match(asString)

                val asString1 = getAsString(param, "dpi")
                dpi = asString1.safeToInt()

                val asString2 = getAsString(param, "printwidth")
                printWidth = asString2.safeToFloat()

                servicesId = getAsString(param, "servicesid")
                writeId = getAsString(param, "writeid")

                val asString3 = getAsString(param, "buffering")
                // Only the exact string "1" turns buffering on; anything else, including an empty
                // value, leaves it off.
                isBufferingPrint = asString3 == "1"
            }
        }
    }

    enum class Instruction {
        CPCL, ESC;

        companion object {
            /**
             * Unknown or empty keys fall back to ESC, unlike the default constructor, which sets
             * CPCL.
             */
            fun match(key: String): Instruction {
                return when (key) {
                    "CPCL" -> CPCL
                    "ESC" -> ESC
                    else -> ESC
                }
            }
        }
    }

    // 纸宽(mm)换算为英寸(1mm=0.03937inch)后乘以dpi，得到每行可打印的点数
    val paperPoints: Int get() = floor(printWidth * 0.03937 * dpi).toInt()

    // 每个字符按12个点计算每行可打印的字符数
    val charCountPerRow: Int get() {
        // Example: 48 mm at 203 dpi gives floor(383.62) = 383 points, so 383 / 12 = 31 characters.
        // 72 mm at 203 dpi gives 575 points and 47 characters. Integer division drops the
        // remainder.
        return paperPoints / 12
    }

    val isValidatePrinter: Boolean get() {
        // The default constructor's zero width and dpi fail this check, as would any else-branch
        // values that are not positive.
        return printWidth > 0f && dpi > 0
    }
}
