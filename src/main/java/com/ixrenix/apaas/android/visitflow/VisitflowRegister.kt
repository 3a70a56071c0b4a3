/*
 * Registers the visit flow module with the platform engines. It adds the flycode implementation
 * and its script, three page types, one widget and one action. Each page registration ties one
 * VisitWorkConst page type to its bean, page and activity classes. The widget and action are
 * registered by string ids that map to class names taken from ::class.java.name, so renaming those
 * classes keeps the registrations in step.
 */
package com.ixrenix.apaas.android.visitflow

import com.ixrenix.apaas.android.visitflow.action.VisitWorkDataSubmitHandler
import com.ixrenix.apaas.android.visitflow.activity.VisitFormPageActivity
import com.ixrenix.apaas.android.visitflow.activity.VisitStepPageActivity
import com.ixrenix.apaas.android.visitflow.activity.VisitStoreDetailPageActivity
import com.ixrenix.apaas.android.visitflow.bean.VisitFormPageBean
import com.ixrenix.apaas.android.visitflow.bean.VisitStepPageBean
import com.ixrenix.apaas.android.visitflow.bean.VisitStoreDetailPageBean
import com.ixrenix.apaas.android.visitflow.bean.VisitWorkDataSubmitBean
import com.ixrenix.apaas.android.visitflow.bean.VisitWorkStepListBean
import com.ixrenix.apaas.android.visitflow.flycode.VisitWorkImp
import com.ixrenix.apaas.android.visitflow.vm.VisitStepListViewModel
import com.ixrenix.apaas.base.component.bizuiengine.ActionRegister
import com.ixrenix.apaas.base.component.service.WidgetRegister
import com.ixrenix.apaas.engine.bizuiengine.PageTypeFactory
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation

object VisitflowRegister {
    fun register() {
        // 注册飞code业务接口实现
        //注册flycode接口
        UIFlyCodeBizOperation.registerUIFlyCodeImp(VisitWorkImp::class.java.name)
        // The script text from VisitWorkImp.script is registered under the name "VisitWorkScript".
        UIFlyCodeBizOperation.registerUIFlyCodeScript(
            "VisitWorkScript",
            VisitWorkImp.script
        )
        //注册页面
        PageTypeFactory.register(
            VisitWorkConst.storeDetailPageType,
            VisitStoreDetailPageBean::class.java,
            VisitStoreDetailPage::class.java,
            VisitStoreDetailPageActivity::class.java
        )
        // Page type for the visit step list.
        PageTypeFactory.register(
            VisitWorkConst.visitListPageType,
            VisitStepPageBean::class.java,
            VisitStepPage::class.java,
            VisitStepPageActivity::class.java
        )
        // Page type for the visit submit form.
        PageTypeFactory.register(
            VisitWorkConst.submitFormPageType,
            VisitFormPageBean::class.java,
            VisitFormPage::class.java,
            VisitFormPageActivity::class.java
        )
        // 注册组件
        WidgetRegister.register(
            "visitworksteplist",
            VisitWorkStepListBean::class.java.name,
            VisitStepListViewModel::class.java.name
        )
        // Links the "visitworkdatasubmit" action id to its bean and to VisitWorkDataSubmitHandler.
        ActionRegister.register(
            "visitworkdatasubmit",
            VisitWorkDataSubmitBean::class.java.name,
            VisitWorkDataSubmitHandler::class.java.name
        )
    }
}
