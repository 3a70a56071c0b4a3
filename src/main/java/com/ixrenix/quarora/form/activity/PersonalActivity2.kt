/*
 * Hosts one configured form page inside a plain activity. After the layout is set, the resume hook
 * asks FormPageLoader to prepare the page for pageCode, then FormPageNavigation creates the
 * FormPage2, which gets any navigation parameters and binds to this activity as its
 * FormPage2Callback. A failed load closes the activity, while a failed bind discards the page so a
 * later resume can try again.
 */
package com.ixrenix.quarora.form.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.ixrenix.apaas.engine.bizuiengine.FormPageLoader
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavHelper
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.widget.activity.NoNavigationActivity
import com.ixrenix.smartsfa.R

class PersonalActivity2 : NoNavigationActivity(),FormPage2Callback {

    /**
     * The form renders into this container, so it exists only after onCreate has set
     * fragment_form.
     */
    override fun renderBodyToView(): View {
        return findViewById(R.id.content_form_root)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_form)
    }

    var pageCode = "902816413838872675"
        private set
    override fun onResumeLoadData(isFirst: Boolean) {
        // A non-null formPage marks a completed load, so later resumes skip loading again.
        if (formPage != null){
            return
        }
        FormPageLoader.load(this,pageCode,{
            if (it == FormPageLoader.Status.Success){
                loadPage()
            }else{
                finish()
            }

        })
    }

    var formPage : FormPage2? = null
        private set

    var navParam: FormPageNavHelper.NavParam? = null
        private set

    private fun loadPage(){
        try {
            formPage = FormPageNavigation.startAPage(pageCode)
            if (formPage == null) return
            formPage!!.navigationParams = navParam?.param
            formPage!!.binding(this)
        }catch (e:Exception){
            // Removing the half-built page from FormPageNavigation and nulling it lets the next
            // onResumeLoadData start over.
            formPage?.let { FormPageNavigation.removeAPage(it) }
            formPage = null
            e.printStackTraceAndLog()
        }
    }

    override fun renderPageTitle(anyElement: Any) {

    }

    override fun renderPageMenu(menu: View?) {

    }

    /**
     * Returns null once the activity is finishing or destroyed, so the page stops using it.
     */
    override fun getActivity(): Activity? {
        return if (isFinishing || isDestroyed)  null else this
    }
}
