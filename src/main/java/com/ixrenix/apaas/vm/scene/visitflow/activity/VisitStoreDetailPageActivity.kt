/*
 * Hosts the store-detail page on a layout with two actions, begin visit and miss visit.
 * configScaffold inflates the layout and stores the body, button container and both buttons. The
 * Callback getters then return these stored views, so the page can wire its own handlers. Each
 * lateinit field is only assigned in configScaffold, which must run before any getter.
 */
package com.ixrenix.apaas.vm.scene.visitflow.activity

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageBaseActivity2
import com.ixrenix.apaas.vm.R
import com.ixrenix.apaas.vm.scene.visitflow.VisitStoreDetailPage

class VisitStoreDetailPageActivity: FormPageBaseActivity2(), VisitStoreDetailPage.Callback {
    private lateinit var rootView: View
    private lateinit var btnContainer: ViewGroup
    private lateinit var visitBtn: Button
    private lateinit var missBtn: Button
    override fun configScaffold() {
        super.configScaffold()
        setContentView(R.layout.activity_visit_store_detail)

        rootView = this.findViewById<View>(R.id.paasform)
        btnContainer = this.findViewById<ViewGroup>(R.id.button_container)
        visitBtn = this.findViewById<Button>(R.id.button_visit_begin)
        missBtn = this.findViewById<Button>(R.id.button_visit_miss)
    }

    override fun renderBodyToView(): View {
        return rootView
    }

    override fun getVisitButtonContainer(): ViewGroup {
        return btnContainer
    }

    override fun getVisitButton(): Button {
        return visitBtn
    }

    override fun getMissButton(): Button {
        return missBtn
    }
}
