/*
 * Base activity that hosts one FormPage2. onCreate resolves navigation parameters from saved
 * state, a hand-over id or intent extras, then starts a probe and calls configScaffold.
 * onResumeLoadData loads the page definition, and on success creates the page, runs the offline
 * gate check and binds it; otherwise it finishes. Back presses go first to the body view models,
 * then to the page's close check. finish unregisters the page from FormPageNavigation, and
 * onDestroy dismisses any gate dialog, unbinds the page and ends the probe.
 */
package com.ixrenix.apaas.engine.bizuiengine.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.FormPageLoader
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavHelper
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation
import com.ixrenix.apaas.engine.bizuiengine.debug.DebugPageHelper
import com.ixrenix.apaas.engine.bizuiengine.offlinegate.OfflineGateCoordinator
import com.ixrenix.apaas.engine.bizuiengine.offlinegate.OfflineGateDialog
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.beginProbe
import com.ixrenix.apaas.servicese.flyeye.extension.endProbe
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.flyeye.extension.radomId
import com.ixrenix.apaas.servicese.flyeye.probe.IActivityProbe
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.widget.activity.NavigationActivity

abstract class FormPageBaseActivity2 : NavigationActivity(), FormPage2Callback,
    DebugPageHelper, IActivityProbe {

    /**
     * A random id per activity instance, passed to the page when it binds.
     */
    override val groupId: String = FlyEye.radomId()

    //ui需要记录的页面
    private var formPage: FormPage2? = null

    fun getFormPage() = formPage

    /**
     * True only when navigation parameters came back from saved state; the value is passed to
     * FormPage2.binding.
     */
    private var isRestore = false

    fun isRestore() = isRestore

    private var navParam: FormPageNavHelper.NavParam? = null

    fun getNavParam(): FormPageNavHelper.NavParam? = navParam

    /**
     * This stays empty until onCreate finds navigation parameters; after that it is the page code
     * that loadPage and FormPageLoader use.
     */
    private var _pageCode: String = ""

    fun getPageCode(): String {
        return _pageCode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Removing the support-library fragments key before super.onCreate stops old fragments
        // from being restored; the page is rebuilt from navParam instead.
        savedInstanceState?.remove("android:support:fragments")
        super.onCreate(savedInstanceState)
        // Without a complete user and a last enterprise login, onCreate returns before setting
        // navParam or calling configScaffold, so no content view is set.
        if (UserInfo.isIncomplete() ||
            UserInfoDB.getLastLoginEntInfo() == null
        ) {
            return
        }

        var param: FormPageNavHelper.NavParam? = null

        if (savedInstanceState != null) {
            param = savedInstanceState.getParcelable(FormPageNavHelper.navParam)
            if (param != null) isRestore = true
        } else {
            // 优先通过 FormPageActivityEntry 获取参数
            val handOverId = intent.getStringExtra(FormPageNavHelper.navParamCode)
            if (!handOverId.isNullOrEmpty()) {
                param = FormPageActivityEntry.getAndClearParam(handOverId)
            }

            // 回退到 Bundle 方式
            if (param == null) {
                val bundle = intent.extras
                param = bundle?.getParcelable(FormPageNavHelper.navParam)
            }
        }

        // With no parameters from any source, configScaffold is skipped and the page code stays
        // empty.
        if (param == null) return

        navParam = param
        _pageCode = param.pageCode
        beginProbe(param)

        configScaffold()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // On recreation, onCreate reads this back and sets isRestore. The value is null if
        // onCreate returned early.
        outState.putParcelable(FormPageNavHelper.navParam, navParam)
    }

    @CallSuper
    open fun configScaffold() {
        // An empty title here lets renderPageTitle fill it in later from the page.
        val pageTitle = navParam?.title ?: ""
        navigationBar.setTitle(pageTitle)
    }

    override fun onResumeLoadData(isFirst: Boolean) {
        // The page loads only once, so later resumes do nothing while a page exists.
        if (formPage != null) return
        // Any status other than Success finishes the activity.
        FormPageLoader.load(this, _pageCode) {
            when (it) {
                FormPageLoader.Status.Success -> {
                    loadPage()
                }

                else -> finish()
            }
        }
    }

    fun loadPage() {
        try {
            // The previous page is unbound before it is replaced, for example when
            // loadPage(navParams) reloads.
            formPage?.unbinding()
            formPage = FormPageNavigation.startAPage(_pageCode)
            // If no page is created, nothing binds and formPage stays null, so the next
            // onResumeLoadData tries again.
            val targetPage = formPage ?: return
            targetPage.navigationParams = navParam?.param
            // A null result binds the page at once; otherwise the dialog lets the user continue,
            // which binds the page, or leave, which finishes the activity.
            OfflineGateCoordinator.evaluate(_pageCode, targetPage.pageBean) { specialPages ->
                if (specialPages == null) {
                    bindingTargetPage(targetPage)
                } else {
                    OfflineGateDialog.show(
                        this,
                        specialPages,
                        { bindingTargetPage(targetPage) },
                        { finish() },
                    )
                }
            }
        } catch (e: Exception) {
            // Errors from page creation or the gate check are only logged, and the activity stays
            // open.
            e.printStackTraceAndLog()
        }
    }

    private fun bindingTargetPage(targetPage: FormPage2) {
        // The gate callback or dialog can complete after the activity has closed; in that case
        // binding is skipped.
        if (!isFinishing && !isDestroyed) {
            targetPage.binding(isRestore, this, groupId)
        }
    }

    /**
     * Only navParam changes here; _pageCode keeps its value from onCreate, and the new param's
     * navigation params reach the page in loadPage.
     */
    fun loadPage(navParams: FormPageNavHelper.NavParam) {
        this.navParam = navParams
        this.loadPage()
    }

    abstract override fun renderBodyToView(): View

    override fun onClickLeftButton() {
        this.onBackPressed()
    }

    override fun onBackPressed() {
        val targetPage = formPage
        if (targetPage != null) {
            // A web control on the page goes back in its own history first.
            if (targetPage.uiSet.allBodyViewModels.any { it.onVMBackPressed() }) return
            // tryToClosePage answers through the callback, and the activity finishes only when it
            // passes true.
            targetPage.tryToClosePage {
                if (it) {
                    finish()
                }
            }
            return
        }
        finish()
    }

    override fun getActivity(): Activity? {
        // This returns null once the activity is finishing or destroyed, so callers get no
        // activity that is shutting down.
        if (isFinishing || isDestroyed) return null
        return this
    }

    override fun renderPageMenu(menu: View?) {
        navigationBar.setRightMenuView(menu)
    }

    override fun renderPageTitle(anyElement: Any) {
        if (anyElement is String) {
            val currentTitle = navigationBar.getTitle()
            // The title is set only while it is still empty. A non-empty navParam title wins over
            // the page's string; for example, a navParam title of "" with a page string of
            // "Orders" shows "Orders".
            if (currentTitle.isNullOrEmpty()) {
                val titleForNavParam = navParam?.title?.takeIf { it.isNotEmpty() }
                val finalTitle = titleForNavParam
                    ?: anyElement.takeIf { it.isNotEmpty() }
                    ?: ""
                navigationBar.setTitle(finalTitle)
            }
        } else if (anyElement is View) {
            navigationBar.setNavCenterView(anyElement)
        }
    }

    override fun debugCurrentPage(): FormPage2? {
        return formPage
    }

    override fun finish() {
        super.finish()
        // The page is unregistered after super.finish; if no page was created, there is nothing to
        // remove.
        val targetPage = formPage ?: return
        FormPageNavigation.removeAPage(targetPage)

    }

    override fun onDestroy() {
        super.onDestroy()
        // The gate dialog is dismissed so it cannot outlive the activity. The page is then unbound
        // and dropped before the probe ends.
        OfflineGateDialog.dismissCurrent()
        formPage?.unbinding()
        formPage = null
        endProbe()
    }

    private fun beginProbe(navParams: FormPageNavHelper.NavParam) {

        val title = navParams.title
        var fromGroupId: String? = null
        // fromgroupid is read from the intent extras; it is null when the key or the extras are
        // missing.
        val bd = intent.extras
        if (bd != null) {
            fromGroupId = bd.getString("fromgroupid")
        }
        beginProbe(
            title,
            fromGroupId
        )
    }

}
