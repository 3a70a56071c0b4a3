/*
 * exit() passes count unchanged to FormPageNavigation.finishPageCount.
 */
package com.ixrenix.apaas.engine.bizuiengine.action

import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation

class FinishPageCount(val count: Int) : FinishAction() {
    override fun exit() {
        FormPageNavigation.finishPageCount(count)
    }
}
