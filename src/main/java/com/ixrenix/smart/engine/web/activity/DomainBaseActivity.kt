/*
 * Provides a base activity that hosts a full-screen DomainWebView beneath a navigation bar. The
 * title and right-menu text come from intent extras, and a FlyEye probe spans the activity's
 * lifetime. Subclasses supply the string for the web view through loadWebView. They can react to
 * the right-menu tap by overriding navBarRightMenuClick.
 */
package com.ixrenix.smart.engine.web.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.beginProbe
import com.ixrenix.apaas.servicese.flyeye.extension.endProbe
import com.ixrenix.apaas.servicese.flyeye.extension.radomId
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.smart.engine.web.view.DomainWebView

abstract class DomainBaseActivity : NavigationActivity() {
    private var navRightText: String = ""
    /**
     * Generated once per activity instance and passed to DomainWebView, so probes from one screen
     * share an id.
     */
    val groupId = radomId(FlyEye)
    var isVisitWork:Boolean = false
    var controlReturnByJs = false
    var currentPageNeedRefresh = false
    var isShowSkipBtn = false
    lateinit var domainWebView: DomainWebView
    /**
     * Called once during onCreate, before setContentView, so subclass state it depends on must
     * already exist.
     */
    abstract fun loadWebView(): String
    var modulekeyList: List<String> = mutableListOf()
    companion object {
        const val TITLE = "title"
        const val IS_VISIT_WORK = "IS_VISIT_WORK"
        const val NAV_RIGHT_TEXT = "NAV_RIGHT_TEXT"
    }

    /**
     * The title is set from the extra first, because the navigation bar title is copied from it
     * and later used to name the probe.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navRightText = intent.getStringExtra(NAV_RIGHT_TEXT) ?: ""
        isVisitWork = intent.getBooleanExtra(IS_VISIT_WORK, false)
        setTitle(intent.getStringExtra(TITLE))
        navigationBar.setTitle((title ?: "").toString())
        val navRightTV = TextView(this)
        // A missing NAV_RIGHT_TEXT extra becomes "", which is what gets translated and shown.
        navRightTV.text = translate(navRightText)
        navRightTV.setTextColor(Color.WHITE)
        navRightTV.textSize = 16f
        navRightTV.setOnClickListener(OnNavRightTextSafeClickImp())
        navigationBar.setRightMenuView(navRightTV)
        isShowSkipBtn = true
        domainWebView = DomainWebView(
        this, loadWebView(), groupId
        )
        domainWebView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        setContentView(domainWebView)
        beginProbe(navigationBar.title)
    }

    /**
     * endProbe closes the probe opened in onCreate. release assumes domainWebView was initialised,
     * otherwise lateinit access throws.
     */
    override fun onDestroy() {
        super.onDestroy()
        endProbe()
        domainWebView.release()
    }

    /**
     * Does nothing by default. Subclasses override it to handle the right-menu tap.
     */
    open fun navBarRightMenuClick() {

    }

    inner class OnNavRightTextSafeClickImp : OnSafeClickListener() {
        override fun onSafeClick(v: View?) {
            navBarRightMenuClick()
        }
    }
}
