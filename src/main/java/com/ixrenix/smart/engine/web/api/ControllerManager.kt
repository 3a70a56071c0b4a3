/*
 * Keeps a stack of started controller callbacks and exposes the top one as the current callback,
 * falling back to the one below or to null as callbacks end.
 */
package com.ixrenix.smart.engine.web.api

import java.util.Stack

object ControllerManager {
    var controllerCallback: ControllerCallback? = null
    var controllerStack: Stack<ControllerCallback> = Stack()

    fun start(
        controllerCallback: ControllerCallback,
    ) {
        controllerStack.push(controllerCallback)
        this.controllerCallback = controllerCallback
    }

    fun end(
        callback: ControllerCallback,
    ) {
        // Removes by equality from any position, so ending a callback below the top leaves the
        // current one unchanged.
        controllerStack.remove(callback)
        if (controllerStack.size > 0) {
            this.controllerCallback = controllerStack.peek()
        } else {
            this.controllerCallback = null
        }
    }
}
