/*
 * Closes a page through FormPageNavigation: the page with pageCode, or the no-argument
 * finishPage() when pageCode is null or empty.
 */
package com.ixrenix.apaas.engine.bizuiengine.action

import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation

class FinishPage(val pageCode: String? = null) : FinishAction() {

    override fun exit() {
        if (pageCode != null && pageCode.isNotEmpty()) {
            FormPageNavigation.finishPage(pageCode)
        } else {
            FormPageNavigation.finishPage()
        }
    }
}
