package com.ixrenix.quarora.apaas.ui

import android.content.Intent
import android.os.Bundle
import com.ixrenix.Constant
import com.ixrenix.apaas.app.enceladus.service.location.LocationTaskAlarms
import com.ixrenix.apaas.app.enceladus.service.location.record.LocationConfigGenerator
import com.ixrenix.apaas.android.login.entlogin.EnterpriseLoginActivity
import com.ixrenix.apaas.android.login.userlogin2.LoginActivity
import com.ixrenix.apaas.engine.bizuiengine.action.kickout.LoginNavigatorHolder
import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.engine.persistence.PageNavigation
import com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.offlinetaskui.OfflineTaskPanel
import com.ixrenix.apaas.engine.service.EngineTaskManager
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation
import com.ixrenix.apaas.servicese.loginmodule.LoginOperationConst
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.widget.lazytabview.LazyTabViewPagerFragment2
import com.ixrenix.apaas.widget.lazytabview.LazyViewPager
import com.ixrenix.apaas.widget.lazytabview.LazyViewPagerCallBack
import com.ixrenix.apaas.widget.lazytabview.LazyViewPagerFragmentAdapter
import com.ixrenix.apaas.widget.lazytabview.TabItem
import com.ixrenix.apaas.widget.lazytabview.TabView
import com.ixrenix.apaas.widget.lazytabview.TabViewCallback
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.ai.AIAuth
import com.ixrenix.quarora.apaas.agent.SmartAgentManager
import com.ixrenix.quarora.apaas.ui.activity.AboutActivity
import com.ixrenix.quarora.apaas.ui.activity.AdvancedSettingActivity
import com.ixrenix.quarora.apaas.ui.activity.NetworkDetectionActivity
import com.ixrenix.quarora.apaas.ui.activity.ScanLoginActivity
import com.ixrenix.quarora.apaas.ui.activity.SettingActivity
import com.ixrenix.quarora.apaas.ui.adapter.NavListAdapter
import com.ixrenix.quarora.apaas.ui.base.SherlockStructActivity
import com.ixrenix.quarora.apaas.ui.fragment.ApplicationFragment2
import com.ixrenix.quarora.apaas.ui.fragment.BusinessHomeFragment2
import com.ixrenix.quarora.apaas.ui.fragment.FormFragment2
import com.ixrenix.quarora.apaas.ui.fragment.MessageFragment
import com.ixrenix.quarora.apaas.ui.fragment.NavigationBarBackListen
import com.ixrenix.quarora.apaas.ui.fragment.SpuFragment
import com.ixrenix.quarora.attendance.SignRemindsDataGenerator
import com.ixrenix.quarora.attendance.service.AttendanceTimerTask
import com.ixrenix.quarora.attendance.service.OfflineUpdateInBgTask
import com.ixrenix.quarora.util.SPUtils

/**
 * The home screen. Its tabs are the pages that the server's page navigation lists under the home
 * key for the current position (the first one is the home page, "1001" entries are SPU portals),
 * then the app grid and the messages. The side drawer opens the settings screens and logs out.
 */
class ViewPagerIndicatorActivity : SherlockStructActivity(), LazyViewPagerCallBack, TabViewCallback {

    private val tabs = mutableListOf<Pair<String, LazyTabViewPagerFragment2>>()
    private lateinit var viewPager: LazyViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_pager_indicator)
        val homePages = PageNavigation.getNavigationNode(arrayOf(PageNavigation.getHomeKey(), UserInfo.position?.positionID ?: ""))
        for ((index, model) in homePages.withIndex()) {
            val fragment = when {
                model.category == "1001" -> SpuFragment().apply { // pagecode "modulekey:indextag", datacode a query value, as the grid opens a portal
                    val code = (model.pagecode ?: "").split(":")
                    moduleKey = code[0]; indexTag = code.getOrElse(1) { "" }; query = mapOf("datacode" to (model.datacode ?: "")); barTitle = model.title ?: ""
                }
                index == 0 -> BusinessHomeFragment2().apply { pageCode = model.pagecode ?: "" }
                else -> FormFragment2().apply { pageCode = model.pagecode ?: "" }
            }
            tabs.add((model.title ?: "") to fragment)
        }
        tabs.add(getString(R.string.start_tab_apps) to ApplicationFragment2())
        tabs.add(getString(R.string.start_tab_message) to MessageFragment())
        for ((index, tab) in tabs.withIndex()) tab.second.fTag = index

        viewPager = findViewById(R.id.home_view_pager)
        viewPager.callback = this
        viewPager.refresh()
        findViewById<TabView>(R.id.home_tab_view).setupWithViewPager(viewPager, this)
        navigationBar.setTitle(tabs[0].first)
        initDrawer()
        if (OfflineTaskPanel.isNeedUpdate()) OfflineTaskPanel.show(this) // the tables that a background-loading tenant's login left pending
        if (OfflineData.checkOfflineDataNeedIntevalUpdate()) EngineTaskManager.addSingletonETask("OfflineUpdateInBgTask", OfflineUpdateInBgTask::class.java)
        if (SignRemindsDataGenerator.isExistSignData()) EngineTaskManager.addSingletonETask("AttendanceTimerTask", AttendanceTimerTask::class.java)
        if (LocationConfigGenerator.needPersistentLocation(this)) LocationTaskAlarms.restartMainTaskAlarm(LocationConfigGenerator.getLocationConfig(UserInfo.accountInfo!!.mbCode)!!)
        EngineTaskManager.startEngineService(this, null)
        GlobalObservable.addObserver(this, "reloadSideNavList") { initDrawer() }
        AIAuth.login()

        GlobalObservable.addObserver(this, "relogin") { LoginOperation(this).logout { LoginNavigatorHolder.get()?.navigateToLogin(this) } } // a changed password, the reminders' restart
        GlobalObservable.addObserver(this, "positionRelogin") { positionID ->
            LoginOperation.makeLoginPositionInfo(positionID.toString()) // the session that the position login goes on from
            val intent = Intent(this, LoginActivity::class.java)
            intent.putExtra(LoginOperationConst.positionLogin, positionID.toString())
            startActivity(intent)
            finish()
        }
        SmartAgentManager.showIfNeeded(this) // the smart agent's floating entry, where the tenant switches it on
    }

    private fun initDrawer() {
        val items = mutableListOf(
            NavListAdapter.ItemContent(NavListAdapter.ITEM_SYTLE, getString(R.string.start_nav_setting), R.drawable.start_ic_nav),
            NavListAdapter.ItemContent(NavListAdapter.ITEM_SYTLE, getString(R.string.start_nav_advanced), R.drawable.start_ic_nav),
            NavListAdapter.ItemContent(NavListAdapter.ITEM_SYTLE, getString(R.string.start_nav_network), R.drawable.start_ic_nav),
            NavListAdapter.ItemContent(NavListAdapter.ITEM_SYTLE, getString(R.string.start_nav_about), R.drawable.start_ic_nav)
        )
        val targets = mutableListOf<Class<*>>(SettingActivity::class.java, AdvancedSettingActivity::class.java,
            NetworkDetectionActivity::class.java, AboutActivity::class.java)
        if (UserInfoDB.getLastLoginEntInfo()?.supportqrcodelogin == "1") { // the tenant's settings offer the QR-code login
            items.add(NavListAdapter.ItemContent(NavListAdapter.ITEM_SYTLE, resources.getStringArray(R.array.nav_items)[15], R.drawable.start_ic_nav))
            targets.add(ScanLoginActivity::class.java)
        }
        if (SPUtils.getBoolean(this, "default", Constant.USER_ENABLE_ALLOW_SWITCH_ENT, false)) { // the advanced settings' switch
            items.add(NavListAdapter.ItemContent(NavListAdapter.ITEM_SYTLE, resources.getStringArray(R.array.nav_items)[9], R.drawable.start_ic_nav))
            targets.add(EnterpriseLoginActivity::class.java)
        }
        items.add(NavListAdapter.ItemContent(NavListAdapter.ITEM_SYTLE, getString(R.string.start_nav_logout), R.drawable.start_ic_nav))
        navigationBody.adapter = NavListAdapter(items, this)
        navigationBody.setOnItemClickListener { _, _, position, _ ->
            if (position < targets.size) {
                if (targets[position] == EnterpriseLoginActivity::class.java) { LoginOperationConst.clearAutoLogin(); UserInfoDB.deleteAll() } // as the login screen's own switch
                startActivity(Intent(this, targets[position]))
            } else {
                GlobalObservable.postUpdate("exitXt") // the logout: the smart agent's entry goes, its check starts again at the next login
                LoginOperation(this).logout { LoginNavigatorHolder.get()?.navigateToLogin(this) }
            }
        }
    }

    override fun viewPagerTitle(position: Int): String = tabs[position].first

    override fun viewPagerFragment(position: Int): LazyViewPagerFragmentAdapter = tabs[position].second

    override fun viewPagerFragmentCount(): Int = tabs.size

    override fun viewPagerFragmentSelected(position: Int) {
        navigationBar.setTitle(tabs[position].first)
        tabs[position].second.onResumeUpdateNavigationBar() // the tab's own bar: the messages tab's segments, a page's title and menu
    }

    override fun setupTabViewItem(position: Int): TabItem = TabItem(tabs[position].first, null, tabs[position].second.fTag!!)

    override fun onBackPressed() {
        if (onBackPressedDispatcher.hasEnabledCallbacks()) return super.onBackPressed() // a panel's own back key (the smart agent's)
        val current = tabs[viewPager.currentItem].second
        if (current is NavigationBarBackListen) current.onPressBack() else moveTaskToBack(true)
    }

    override fun onRestart() {
        super.onRestart()
        SmartAgentManager.onHostForeground()
    }

    override fun onDestroy() {
        super.onDestroy()
        GlobalObservable.deleteObserverWithObserver(this)
        SmartAgentManager.onHostDestroyed()
    }
}
