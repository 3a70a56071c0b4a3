/*
 * Gives the form-page scaffold its own layout and returns the skip reason entered on
 * VisitSkipActivity to the page. configScaffold sets the layout and looks up the body view, button
 * container and submit button once. The getter overrides then hand back those saved views. The
 * lateinit fields are only set in configScaffold, so any getter called before it throws.
 */
package com.ixrenix.apaas.vm.scene.visitflow.activity

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2
import com.ixrenix.apaas.vm.R
import com.ixrenix.apaas.vm.scene.visitflow.VisitFormPage

class VisitFormPageActivity: FormPageActivity2(), VisitFormPage.Callback {
    private lateinit var rootView: View
    private lateinit var btnContainer: ViewGroup
    private lateinit var submitBtn: Button
    override fun configScaffold() {
        super.configScaffold()
        setContentView(R.layout.activity_visit_form)

        rootView = this.findViewById<View>(R.id.paasform)
        btnContainer = this.findViewById<ViewGroup>(R.id.button_container)
        submitBtn = this.findViewById<Button>(R.id.button_submit)
    }

    override fun renderBodyToView(): View {
        return rootView
    }

    override fun getSubmitButtonContainer(): ViewGroup {
        return btnContainer
    }

    override fun getSubmitButton(): Button {
        return submitBtn
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results tagged with VisitSkipActivity's request code are handled, and the result
        // code plays no part. A null intent or a missing reason extra is ignored. The reason
        // reaches the page only when formPage is a VisitFormPage.
        if (requestCode == VisitSkipActivity.requestCode) {
            if (data == null) return
            if (data.hasExtra(VisitSkipActivity.reasonKey)) {
                val skipReason = data.getStringExtra(VisitSkipActivity.reasonKey)
                (formPage as? VisitFormPage)?.recvSkipReason(skipReason!!)
            }
        }
    }
}
