/*
 * Basic form page screen: after the base class sets the title, it inflates a single-body layout
 * and returns its form container as the page body, which must not be requested before
 * configScaffold runs.
 */
package com.ixrenix.apaas.engine.bizuiengine.activity

import android.view.View
import androidx.annotation.CallSuper
import com.ixrenix.apaas.engine.R

open class FormPageActivity2 : FormPageBaseActivity2() {

    private lateinit var rootView: View

    @CallSuper
    override fun configScaffold() {
        super.configScaffold()
        setContentView(R.layout.activity_page_basic2)
        rootView = findViewById(R.id.paasform)
    }

    override fun renderBodyToView(): View {
        return rootView
    }
}
