/*
 * Hosts a visit form inside the FormPageActivity2 scaffold and supplies the body view, submit
 * container and submit button from its own layout. It also passes a skip reason returned by
 * VisitSkipActivity on to the VisitFormPage. configScaffold must run before the three getters,
 * because they read lateinit fields that it fills.
 */
package com.ixrenix.apaas.android.visitflow.activity

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.ixrenix.apaas.android.visitflow.R
import com.ixrenix.apaas.android.visitflow.VisitFormPage
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2

class VisitFormPageActivity: FormPageActivity2(), VisitFormPage.Callback {

    private lateinit var rootView: View
    private lateinit var btnContainer: ViewGroup
    private lateinit var submitBtn: Button

    override fun configScaffold() {
        super.configScaffold()

        // The layout has to be set before the findViewById lookups below, or they find nothing to
        // assign.
        setContentView(R.layout.activity_visit_form)

        rootView = findViewById(R.id.paasform)
        btnContainer = findViewById(R.id.button_container)
        submitBtn = findViewById(R.id.button_submit)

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
        // Only results from the skip screen are handled. A missing Intent is ignored, and
        // resultCode is not checked, so the reason is taken whenever the extra is present.
        if (requestCode == VisitSkipActivity.requestCode) {
            if (data == null) {
                return
            }
            // A null string extra becomes an empty string. The safe cast makes this a no-op when
            // the form page is not a VisitFormPage.
            if (data.hasExtra(VisitSkipActivity.reasonKey)) {
                val reasonValue = data.getStringExtra(VisitSkipActivity.reasonKey)
                (getFormPage() as? VisitFormPage)?.recvSkipReason(reasonValue ?: "")
            }
        }
    }

}
