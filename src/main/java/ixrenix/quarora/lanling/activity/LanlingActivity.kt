/*
 * Shows one approval process in two tabs: a native LanlingFragment and a web view that holds the
 * process's audit form. onResumeLoadData loads the form page once. On success it runs initView,
 * which builds the tabs, the pager and the submit button; on any other status it closes the
 * screen. Every web address comes from getLbpmBaseUrl. The right-button menu opens other audit
 * pages of the same process in LanLingMenuActivity.
 */
package ixrenix.quarora.lanling.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.tencent.smtt.sdk.WebView
import com.ixrenix.apaas.engine.bizuiengine.FormPageLoader
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.utils.SPHelper
import com.ixrenix.apaas.utils.StringUtil
import com.ixrenix.apaas.widget.activity.NavigationActivity
import org.json.JSONObject
import ixrenix.quarora.lanling.LanlingPageAdapter
import ixrenix.quarora.lanling.R
import ixrenix.quarora.lanling.fragment.LanlingFragment
import ixrenix.quarora.lanling.fragment.LanlingWebViewFragment

class LanlingActivity: NavigationActivity(), TabLayout.OnTabSelectedListener
{
    // initView sets this, and a non-null value tells onResumeLoadData that the screen is already
    // built.
    var formPage:FormPage2? = null
    private var vp_pager: ViewPager? = null
    private var tab_title: TabLayout? = null
    private var tabtitles =  ArrayList<String>()
    lateinit var summitbtn: Button
    private var fragments = ArrayList<Fragment>()
    lateinit var processID:String
    private val mtitle = "蓝凌审批"
    lateinit var baseurl:String
    val USER_SYS_CONFIG = "USER_SYS_CONFIG"
    // Gates the submit button: clicks do nothing until this is true.
    var pagefinished = false
    var pageCode = ""
    // These six values are path segments placed after lbpmIntegrate/integrate/ to build the menu
    // page addresses.
    val auditNotes = "auditNotes"
    val processStatus = "processStatus"
    val auditChart = "auditChart"
    val auditLogs = "auditLogs"
    val basicInfo = "basicInfo"
    val auditcirculated = "auditcirculated"
    val lanlingFragment = LanlingFragment()
    val lanlingWebViewFragment = LanlingWebViewFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lanling_main)
        pageCode = intent.getStringExtra("pagecode").toString()
    }

    override fun onResumeLoadData(isFirst: Boolean) {
        // 表单已初始化则不重新执行构造
        if (formPage != null) {
            return
        }
        FormPageLoader.load(this, pageCode){
            when (it) {
                FormPageLoader.Status.Success -> {
                    initView()
                }
                else -> {
                    finish()
                }
            }
        }

    }
   // The titles must be added before initTabLayout reads indices 0 and 1. processID must be read
   // before initTabViewpager puts it into the form address.
   fun initView(){
       summitbtn = findViewById(R.id.summit)
       vp_pager = findViewById(R.id.vp_pager)
       tab_title = findViewById(R.id.tab_title)
       formPage = FormPageNavigation.startAPage(pageCode)
       tabtitles.add("审批流程")
       tabtitles.add("审批信息")
       getNavigationBar().setTitle(mtitle)
       getNavigationBar().setHiddenRightButton(false)
       processID = intent.getStringExtra("processId").toString()
       initTabLayout()
       initTabViewpager()
       summitbtn.setOnClickListener({
          if (pagefinished)
              {
                  // Blurs the element with id comment when the page has one, which ends its
                  // editing before the form values are requested.
                  lanlingWebViewFragment.mWebView.evaluateJavascript(
                      "\n" +
                              "    javascript: \n" +
                              "    var ele = document.getElementById('comment')\n" +
                              "    if(ele != null) { \n" +
                              "        ele.blur() \n" +
                              "    }\n"
                  ) {}
                  // Registers a message listener, then posts a getFormValues message. When a reply
                  // of that type carries formValues, they go to lanling.getSubmitData and the
                  // listener removes itself, so it handles only one reply.
                  lanlingWebViewFragment.mWebView.evaluateJavascript("javascript:function messageListener(event){const postMessageData=event&&event.data;if(postMessageData.type==='getFormValues'){const formValues=postMessageData.formValues;if(formValues){lanling.getSubmitData(formValues);window.removeEventListener('message',messageListener)}}}window.addEventListener('message',messageListener);window.postMessage({type: 'getFormValues'}, '*')")
                  {}
              }
      })
   }

    private fun initTabViewpager(){
        // Example: loginUrl L and token T give
        // L?wxtoken=T&wxredirect=/web/sys-lbpm/desktop/#/lbpmIntegrate/integrate/auditForm?fdProcessId=P.
        // With no stored config, the address starts at /web.
        lanlingWebViewFragment.url = getLbpmBaseUrl()+"/web/sys-lbpm/desktop/#/lbpmIntegrate/integrate/auditForm?fdProcessId="+processID
        // The fragment order must match tabtitles: index 0 is the native page and index 1 is the
        // web form.
        fragments.add(lanlingFragment)
        fragments.add(lanlingWebViewFragment)
        var  supportFragmentManager = getSupportFragmentManager()
        var adapter = LanlingPageAdapter(supportFragmentManager,tabtitles, fragments)
        vp_pager?.setAdapter(adapter)
        vp_pager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Swiping selects the matching tab, and onTabSelected moves the pager, so the two stay
            // in step.
            override fun onPageSelected(position: Int) {
                tab_title!!.getTabAt(position)!!.select()
            }
        })
    }

    private fun initTabLayout(){
        tab_title?.apply {
            addTab(tab_title!!.newTab().setText(tabtitles[0]));
        }
        tab_title?.apply {
            addTab(tab_title!!.newTab().setText(tabtitles[1]));
        }
        // The listener is added after the tabs, so TabLayout's automatic selection of the first
        // tab is not delivered to onTabSelected.
        tab_title?.addOnTabSelectedListener(this)

    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        vp_pager!!.setCurrentItem(tab.getPosition())
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onClickRightButton(v: View) {
        val menu1 = PopupMenu(this, v)
       menu1.menuInflater.inflate(R.menu.menu_optionmenu, menu1.menu)
        // Items are matched by their displayed title. A title that matches none of them does
        // nothing, and returning true consumes the click either way.
        menu1.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener { item ->
            if(item.title.equals("审批记录")){
                GotoLanlingWebActivity("审批记录",auditNotes, processID!!)
            }else if(item.title.equals("审批状态"))
            {
                GotoLanlingWebActivity("审批状态",processStatus, processID!!)
            }else if(item.title.equals("流程基本信息"))
            {
                GotoLanlingWebActivity("流程基本信息",basicInfo, processID!!)
            }else if(item.title.equals("流程图"))
            {
                GotoLanlingWebActivity("流程图",auditChart, processID!!)
            }else if(item.title.equals("操作日志"))
            {
                GotoLanlingWebActivity("操作日志",auditLogs, processID!!)
            }else if(item.title.equals("传阅记录"))
            {
                GotoLanlingWebActivity("传阅记录",auditcirculated, processID!!)
            }
            true
        })
        menu1.show()
    }
    override fun onDestroy() {
        super.onDestroy()
        removeWebview(lanlingWebViewFragment.mWebView)
    }
    // Loads an empty page and clears the history, then detaches the view from its parent before
    // destroying it; a null view is ignored.
    fun removeWebview(view: WebView?) {
        view?.let {
            view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            view.clearHistory()
            (view.parent as ViewGroup).removeView(view)
            view.destroy()
        }
    }
    fun GotoLanlingWebActivity(applaytitle:String,applayname:String,processID:String){
        var url = ""
        // Uses the same address pattern as the tab form, with applayname in place of auditForm;
        // for example, auditLogs opens .../integrate/auditLogs?fdProcessId=P.
        url = getLbpmBaseUrl()+"/web/sys-lbpm/desktop/#/lbpmIntegrate/integrate/"+applayname+"?fdProcessId="+processID
        var intent = Intent(this, LanLingMenuActivity::class.java)
        var bundle = Bundle()
        bundle.putString("url",url)
        bundle.putString("title",applaytitle)
        intent.putExtras(bundle)
        startActivity(intent)
    }
    fun getLbpmBaseUrl():String{
        // Reads the lbpm entry of the USER_SYS_CONFIG store as a JSON string; a blank value means
        // there is no base address.
        val currentLbpm = SPHelper.getString(USER_SYS_CONFIG, "lbpm", "")
        if (StringUtil.isNotBlank(currentLbpm)) {
            var lbpmconfig = JSONObject(
                currentLbpm
            )
            // Also stores loginUrl in baseurl. JSONObject.get throws if loginUrl is absent, and a
            // malformed string throws while parsing.
            baseurl = lbpmconfig.get("loginUrl").toString()
            // The address ends with an empty wxredirect value, so callers append the form path as
            // that parameter's value.
            return baseurl+"?wxtoken="+ TokenStore.token + "&wxredirect="
        }
        return ""
    }
}
