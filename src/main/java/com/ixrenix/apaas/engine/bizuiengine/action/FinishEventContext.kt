/*
 * An event context tagged with handler ID "finishEvent" that carries the FinishAction to run.
 */
package com.ixrenix.apaas.engine.bizuiengine.action

import com.ixrenix.apaas.base.component.context.EventContext

class FinishEventContext(
    val finish: FinishAction
) : EventContext() {
    init {
        setHandlerID("finishEvent")
    }
}
