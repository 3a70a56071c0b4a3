/*
 * Tabbed form page screen. It uses the switch layout, and when the hosted page is a
 * FormSwitchPage2 it routes back presses, the right menu and the title through the currently
 * selected sub-page.
 */
package com.ixrenix.apaas.engine.bizuiengine.activity

import android.view.View
import androidx.annotation.CallSuper
import com.ixrenix.apaas.engine.R
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.FormSwitchPage2

class FormSwitchPageActivity2 : FormPageBaseActivity2() {

    @CallSuper
    override fun configScaffold() {
        super.configScaffold()
        setContentView(R.layout.activity_page_switch2)
    }

    override fun renderBodyToView(): View {
        // The body container is looked up on every call rather than cached.
        return findViewById(R.id.passform)
    }

    override fun onBackPressed() {
        // A web control on the selected tab's sub-page goes back in its own history first.
        val formPage = getFormPage()
        // Only the selected tab's view models get the back press. The == true check treats a
        // missing sub-page as not handled, so the base close handling runs.
        if (formPage is FormSwitchPage2 && formPage.subPages[formPage.selectedPageCode]?.uiSet?.allBodyViewModels?.any { it.onVMBackPressed() } == true) return
        super.onBackPressed()
    }

    override fun renderPageMenu(menu: View?) {
        val formPage = getFormPage()
        // The menu argument is not used here. The menu comes from the selected sub-page's menu
        // view model, and nothing changes when the page is not a switch page or when the sub-page
        // or its activity is missing.
        if (formPage is FormSwitchPage2) {
            val subPages = formPage.subPages
            val selectedCode = formPage.selectedPageCode
            val subPage = subPages[selectedCode] as FormPage2?
            val pageCallback = subPage?.pageCallback
            val pageActivity = pageCallback?.getActivity() ?: return
            val menuViewModel = subPage?.uiSet?.menuViewModel
            val menuView = menuViewModel?.getView(pageActivity) ;
            navigationBar.setRightMenuView(menuView)
        }
    }

    override fun renderPageTitle(anyElement: Any) {
        if (anyElement is String) {
            // Unlike the base class, this always overwrites the title: a non-empty string wins,
            // otherwise the navParam title is used. For example, "" with a navParam title of
            // "Visit" shows "Visit".
            val finalTitle = if(anyElement.isNotEmpty()) anyElement else getNavParam()?.title ?: ""
            navigationBar.setTitle(finalTitle)
        } else if (anyElement is View) {
            navigationBar.setNavCenterView(anyElement)
        }
    }
}
