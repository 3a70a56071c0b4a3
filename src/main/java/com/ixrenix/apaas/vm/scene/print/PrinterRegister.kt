/*
 * Keeps a process-wide map from printer model key to settings, filled with five preset models when
 * the companion is first used. register adds an entry under a key or replaces the existing one.
 * findPrinter returns null for any key never registered.
 */
package com.ixrenix.apaas.vm.scene.print

import com.google.gson.JsonObject

class PrinterRegister {
    companion object {
        private val printers = mutableMapOf<String, PrinterInfoBean>()

        init {
            registerDefaultPrinter()
        }

        private fun registerDefaultPrinter() {
            // Each preset is built with an empty JSON object, since its model key alone sets every
            // value.
            register("PP_76D", PrinterInfoBean(JsonObject(), "PP_76D"))
            register("GP_58MBIII", PrinterInfoBean(JsonObject(), "GP_58MBIII"))
            register("START", PrinterInfoBean(JsonObject(), "START"))
            register("EXP342", PrinterInfoBean(JsonObject(), "EXP342"))
            register("MPT-III", PrinterInfoBean(JsonObject(), "MPT-III"))
        }

        fun register(printerType: String, printerInfo: PrinterInfoBean) {
            printers[printerType] = printerInfo
        }

        fun findPrinter(printerType: String): PrinterInfoBean? {
            return printers[printerType]
        }
    }
}
