package com.ixrenix.smart.engine.web.api

import java.util.HashMap

object TabControllerManager {
    /**
     * Keyed by the owner given to start. Module looks entries up by its protocol object.
     */
    var controllerStackMap = HashMap<Any?, ControllerCallback>()

    fun start(any :Any, controllerCallback : ControllerCallback) {
        controllerStackMap.put(any, controllerCallback)
    }

    fun end(callback: ControllerCallback?) {
        if (controllerStackMap.size > 0) {
            controllerStackMap.values.removeAll { it == callback } // the entry is keyed by its owner, not by the callback
        }
    }
}
