/*
 * Collects page codes for a navigation menu: the folder key comes first, followed by each
 * non-empty string value from the resolved business properties. It then loads the navigation nodes
 * for those codes and pushes them into the page's menu control whose code equals the bean's
 * `ctrlCode`.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.PageListRequestBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.protocol.NavigationMenuProtocol
import com.ixrenix.apaas.engine.persistence.PageNavigation

internal class PageListRequestHandler : ActionHandler() {
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        actionBean as PageListRequestBean
        val pageCodeList = mutableListOf<String>()
        pageCodeList.add(actionBean.folderKey)
        // Each configured business property is wrapped as a getter and resolved against the page's
        // view models.
        val bizProperties = formPage.dataVMSet.readVM {
            ValueFetcher.fetchPropertiesValue(formPage.uiFlyCodePage, it,
                actionBean.bizProperties
                .map {
                    GetterPropertyMixture(it)
                }
            ).bizData
        }
        // Non-string and empty values are skipped; for example, folderKey "A" with properties
        // {x:"B", y:"", z:3} yields ["A","B"].
        bizProperties.values.forEach {
            (it as? String)?.let { pageCode ->
                if (pageCode.isNotEmpty()) {
                    pageCodeList.add(pageCode)
                }
            }
        }
        val pageNavigationList = PageNavigation.getNavigationNode(pageCodeList.toTypedArray())
        formPage.dataVMSet.readVM {
            // A matching view model must be both a navigation menu and a view with the bean's
            // `ctrlCode`; if none matches, nothing is updated and the action still reports YES.
            val navigationMenuProtocol = it.firstOrNull { vm ->
                vm is NavigationMenuProtocol && vm is ViewVM && vm.code == actionBean.ctrlCode
            } as NavigationMenuProtocol?
            navigationMenuProtocol?.updateMenuValue(pageNavigationList)
        }
        return ActionResult(ActionResult.Type.YES)
    }
}
