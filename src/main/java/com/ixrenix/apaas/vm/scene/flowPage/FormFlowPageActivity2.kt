package com.ixrenix.apaas.vm.scene.flowPage

import android.view.View
import androidx.annotation.CallSuper
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageBaseActivity2
import com.ixrenix.apaas.vm.R

/**
 * Host of the flow page (page type "3"): the tabs and their sub-pages render into one body view;
 * the menu comes from the selected sub-page through FormFlowPage.
 */
class FormFlowPageActivity2 : FormPageBaseActivity2() {

    @CallSuper
    override fun configScaffold() {
        super.configScaffold()
        setContentView(R.layout.activity_page_switch2)
    }

    override fun renderBodyToView(): View {
        return findViewById(R.id.passform)
    }
}
