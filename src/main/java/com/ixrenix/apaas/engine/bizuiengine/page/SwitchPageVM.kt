/*
 * Builds the page links shown by a page-switch view. getRefItems filters the bean's page refs once
 * and caches the survivors in _refItems. A ref is dropped if its hidden value is "true" or "1", if
 * it is a logic expression that evaluates true, or if the signed-in account lacks its function
 * code. updateMenuValue appends navigation models to the same list, so anything added before the
 * first getRefItems call stops the bean refs from ever being loaded.
 */
package com.ixrenix.apaas.engine.bizuiengine.page

import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.engine.bizuiengine.bean.switchpage.PageSwitchBean
import com.ixrenix.apaas.engine.bizuiengine.protocol.NavigationMenuProtocol
import com.ixrenix.apaas.engine.js.flyuicode.EngineUIFlyCodeOperation2
import com.ixrenix.apaas.engine.js.logicexpression.LogicExpressionParser
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel
import com.ixrenix.apaas.servicese.loginmodule.UserInfo

class SwitchPageVM(val pageSwitchBeans: PageSwitchBean) :
    ViewVM,
    NavigationMenuProtocol {
    class RefItem(val title: String, val pageCode: String)

    private val _refItems = arrayListOf<RefItem>()

    override val code: String
        get() = pageSwitchBeans.code

    override val name: String
        get() = ""

    fun getRefItems(engine: EngineUIFlyCodeOperation2): Array<RefItem> {
        // The list is filled only while it is empty, so later calls return the stored items
        // without re-evaluating conditions, even for a different engine.
        if (_refItems.isEmpty() && pageSwitchBeans.pageRefs.isNotEmpty()) {
            _refItems.addAll(
                pageSwitchBeans.pageRefs.filter {
                    // A ref is kept only if its hidden condition does not evaluate to true, hidden is
                    // neither "true" nor "1", and its function code passes.
                    !(it.hidden.isNotEmpty() && LogicExpressionParser.isLogicExpression(it.hidden) && checkCondition(engine, it.hidden)) && it.hidden != "true" && it.hidden != "1" && checkFunctionCode(it.functionCode)
                }
                    .map {
                        RefItem(it.title, it.pageCode)
                    },
            )
        }
        return _refItems.toTypedArray()
    }

    override fun updateMenuValue(menuData: List<Any>) {
        // Each element must be a PageNavigationModel or the cast throws; entries are appended
        // without de-duplication, so repeated calls add them again.
        menuData.forEach { any ->
            val model = any as PageNavigationModel
            _refItems.add(RefItem(title = model.title, pageCode = model.pagecode))
        }
    }

    private fun checkCondition(engine: EngineUIFlyCodeOperation2, condition: String): Boolean {
        if (condition.isNotEmpty() && LogicExpressionParser.isLogicExpression(condition)) {
            return LogicExpressionParser.executeConditionExpression2(engine, condition)
        }
        // An empty or non-expression condition counts as true, which would mean hidden; the filter
        // only calls this after its own checks for those cases.
        return true
    }

    private fun checkFunctionCode(code: String): Boolean {
        if (code.isEmpty()) {
            return true
        }
        // With no account info or no function code list the ref is allowed; only a present list
        // that lacks the code rejects it.
        UserInfo.accountInfo?.functionCodes?.let {
            return it.contains(code)
        }
        return true
    }
}
