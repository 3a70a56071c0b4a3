package com.ixrenix.apaas.widget.view.rulevalidator

/**
 * 4.0f gives "4", while 4.5f stays "4.5".
 */
fun Float.formatClean(): String {
    return if (this % 1 == 0f) this.toInt().toString() else this.toString()
}
