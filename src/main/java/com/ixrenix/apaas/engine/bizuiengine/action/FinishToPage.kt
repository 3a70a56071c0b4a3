/*
 * exit() hands pageCode to FormPageNavigation.finishToPage.
 */
package com.ixrenix.apaas.engine.bizuiengine.action

import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation

class FinishToPage(val pageCode: String) : FinishAction() {

    override fun exit() {
        FormPageNavigation.finishToPage(pageCode)
    }
}
