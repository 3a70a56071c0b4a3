/*
 * Hosts the form for starting a new approval application and drives it from loading through
 * submission to the choice of the next handler. On the first resume, it reads the process key and
 * optional link parameters from the intent, fetches a NewUiInfo through the view model, and builds
 * a FormPage2 from the page code it names. The submit and draft buttons call view-model operations
 * on that page. A successful submit either opens PersonSelectActivity, with request and result
 * code 666, or confirms the process directly. After confirmation, the page's matching "return"
 * actions run and the activity finishes. The `page` field is shared by every callback and is set
 * to null in onDestroy.
 */
package com.ixrenix.apaas.engine.newapproval.ui.newdo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import com.ixrenix.apaas.base.component.bizuiengine.bean.EventBean
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.engine.bizuiengine.FormPageLoader
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.ReturnBean
import com.ixrenix.apaas.engine.bizuiengine.exception.PageNotFoundException
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.engine.newapproval.cache.ApprovalCache
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.model.startupinfo.NewUiInfo
import com.ixrenix.apaas.engine.newapproval.setViewModel
import com.ixrenix.apaas.engine.newapproval.step.HandlePersonStep
import com.ixrenix.apaas.engine.newapproval.step.NewPersonHandler
import com.ixrenix.apaas.engine.newapproval.ui.selectperson.PersonSelectActivity
import com.ixrenix.apaas.engine.persistence.ServiceID
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

class NewApplyActivity : NavigationActivity(), FormPage2Callback {
    /**
     * The form page built by loadForm. It stays null until the page resources load and is cleared
     * again in onDestroy.
     */
    var page: FormPage2? = null
    var rootView: FormDynamicView? = null
    private lateinit var submitBtn: Button
    private lateinit var draftBtn: Button
    /**
     * Parameters passed in the intent; getInitValue reads only their "__linkparam" entry.
     */
    private var params: HashMap<String, Map<Any, Any>>? = null
    /**
     * Decides from a PersonDescri which kind of next-handler selection is needed.
     */
    private val handlePersonStep: HandlePersonStep = HandlePersonStep()
    private lateinit var vm: ApplyViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.newapproval_activity_new_do)
        // The view model survives configuration changes, so a request in flight is not tied to one
        // instance of the activity; onDestroy cancels it.
        vm = ViewModelProvider(this).get(ApplyViewModel::class.java)
        rootView = findViewById<FormDynamicView>(R.id.new_approval_page)
        // Both buttons stay hidden until the form page has loaded; the draft button is shown later
        // only if the draft actions are configured.
        submitBtn = findViewById<Button>(R.id.next).apply { visibility = View.GONE }
        draftBtn = findViewById<Button>(R.id.btn_draft).apply { visibility = View.GONE }
    }

    override fun finish() {
        super.finish()
        // Unregisters the page from FormPageNavigation's page stack whenever this activity
        // finishes, whether through the back key, a failed load or a completed submission.
        page?.let { FormPageNavigation.removeAPage(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending view-model work and unbinds the page, so late callbacks do not touch a
        // dead activity.
        vm.cancel()
        page?.unbinding()
        page = null
    }

    override fun onResumeLoadData(isFirst: Boolean) {
        // Loads only on the first resume, so returning from PersonSelectActivity does not rebuild
        // the form.
        if (!isFirst) {
            return
        }
        initGetMobileUi()
    }

    /**
     * 展示uiinfo样式和内容
     */
    private fun initGetMobileUi() {
        val processDefineKey = intent.getStringExtra(PROCESS_DEFINE_KEY)
        intent.extras?.let {
            // The extra is cast to the map type the form expects without checking; a missing extra
            // leaves `params` null.
            intent.getSerializableExtra(PROCESS_DEFINE_PARAM)?.let {
                params = it as HashMap<String, Map<Any, Any>>
            }
        }
        ProgressDialog.Continue.open(this, translate("正在加载数据"))
        // A null process key is sent as an empty string rather than skipping the request.
        vm.preApplyStep.preAddFlow(processDefineKey ?: "", object : CompletionCallback<NewUiInfo> {
            override fun successHandler(result: NewUiInfo) {
                ProgressDialog.Continue.close(500)
                initUIFromProtocol(result)
            }

            override fun failHandler(e: Exception) {
                ProgressDialog.Continue.close()
                this@NewApplyActivity.showExceptionAlert(e)
                // On failure, the form area is filled with a centred load-failure image after the
                // error alert.
                val img = ImageView(this@NewApplyActivity)
                img.setImageResource(R.drawable.approval_page_loadfail)
                img.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                img.scaleType = ImageView.ScaleType.CENTER
                rootView!!.addView(img)
            }
        })
    }

    private fun initUIFromProtocol(uiInfo: NewUiInfo?) {
        //添加非空判断，减少非空判断量
        if (uiInfo?.uiConfig == null) {
            val img = ImageView(this@NewApplyActivity)
            img.setImageResource(R.drawable.approval_page_loadfail)
            img.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            img.scaleType = ImageView.ScaleType.CENTER
            rootView!!.addView(img)
            showError(translate(resources.getString(R.string.error_get_progress)))
            return
        }
        // mobileUi and its pagecode must be non-null. This dereference happens outside the try
        // block below, so a missing value is not turned into the error_load_formpage message.
        val pageCode = uiInfo.mobileUi!!.pagecode!!
        FormPageLoader.load(this, pageCode) { status ->
            if (status != FormPageLoader.Status.Success) {
                // Any status other than Success closes the activity without showing a message
                // here.
                finish()
                return@load
            }
            try {
                page = loadForm(uiInfo)
                navigationBar.setTitle(uiInfo.defineName)
                val submitButtonViewCode = uiInfo.uiConfig!!.mobileui.submitbuttoncode
                // The form's own submit control, named by submitbuttoncode, gets the model value
                // "hidden" = "1" before the native submit button is made visible.
                setViewModel(page!!, submitButtonViewCode!!, "hidden", "1")
                submitBtn.visibility = View.VISIBLE
                submitBtn.setOnClickListener(object : OnSafeClickListener() {
                    override fun onSafeClick(v: View) {
                        ProgressDialog.Continue.open(this@NewApplyActivity, translate(resources.getString(R.string.uploading_data)))
                        // A successful submit returns a PersonDescri in `value`, and a failed one
                        // returns an Exception. The button text then switches to the next-step
                        // label, so a later press reads as continuing the flow.
                        vm.submitOnNewApply(page!!) { result, value ->
                            if (result) {
                                submitBtn.setText(translate(resources.getString(R.string.submit_next_step)))
                                ProgressDialog.Continue.close(500)
                                value?.let {
                                    handleOnPerson(it as PersonDescri)
                                }
                            } else {
                                ProgressDialog.Continue.close()
                                val error = (value as Exception).message
                                // Falls back to a fixed failure text when the exception message is
                                // null or empty.
                                showError(if (TextUtils.isEmpty(error)) "提交失败" else error!!)
                            }
                        }
                    }
                })

                val tempsavelogiccode: String? = uiInfo.actions.tempsavelogiccode
                val tempsavemodelcode: String? = uiInfo.actions.tempsavemodelcode
                // The draft button is shown only when both the draft logic code and the draft
                // model code are non-null and non-blank. Its listener is attached either way.
                if (tempsavelogiccode != null && !tempsavelogiccode.isBlank() && tempsavemodelcode != null && !tempsavemodelcode.isBlank()) {
                    draftBtn.visibility = View.VISIBLE
                } else {
                    draftBtn.visibility = View.GONE
                }
                draftBtn.setOnClickListener(object : OnSafeClickListener() {
                    override fun onSafeClick(v: View) {
                        ProgressDialog.Continue.open(this@NewApplyActivity, translate(resources.getString(R.string.caching_data)))
                        // Saving a draft keeps the user on the form and shows a long toast on
                        // success, but it also relabels the submit button as the next step.
                        vm.performDraftBtnClick(page!!) { result, value ->
                            if (result) {
                                ProgressDialog.Continue.close(500)
                                Toast.makeText(this@NewApplyActivity, translate(resources.getString(R.string.cached_tip)), Toast.LENGTH_LONG).show()
                                submitBtn.setText(translate(resources.getString(R.string.submit_next_step)))
                            } else {
                                ProgressDialog.Continue.close()
                                val error = (value as Exception).message
                                showError(if (TextUtils.isEmpty(error)) "提交失败" else error!!)
                            }
                        }
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                showError(translate(resources.getString(R.string.error_load_formpage)))
            }
        }
    }

    @Throws(PageNotFoundException::class)
    private fun loadForm(uiInfo: NewUiInfo): FormPage2 {
        val pageCode = uiInfo.mobileUi!!.pagecode!!
        val page = FormPageNavigation.startAPage(pageCode) ?: throw PageNotFoundException(pageCode)
        page.navigationParams = getInitValue(uiInfo)
        page.binding(this)
        return page
    }

    /**
     * 获取uiinfo定义的页面需要传入的参数
     */
    protected fun getInitValue(uiInfo: NewUiInfo): Map<String, Map<Any, Any>> {
        var map: MutableMap<Any, Any>? = null
        params?.let {
            map = it["__linkparam"]?.toMutableMap()
        }
        //如果是页面跳转的带过来的参数，并且有值,就拿出来
        if (map?.isNotEmpty() == true) {
            val p: MutableMap<Any, Any> = map!!
            p[uiInfo.mobileUi!!.businessobjpropertyname] = ServiceID.getID()
            p["__pagestatus"] = "1" //新建页面的pagestatus固定为1
            return mutableMapOf("__linkparam" to p)
        }
        // 生成modelid放入页面传参中
        // 设置 __pagestatus 为1表示新建页面
        return mutableMapOf(
            "__linkparam" to mutableMapOf(
                uiInfo.mobileUi!!.businessobjpropertyname to ServiceID.getID(),
                "__pagestatus" to "1"
            )
        )
    }

    /**
     * 处理人员信息的选择
     */
    fun handleOnPerson(personDescri: PersonDescri) {
        // The first element of the returned pair picks the branch. The second is the handler
        // string passed straight to applyProcessConfirm when no selection screen is needed.
        val selectType = handlePersonStep.handlePersonSelect(personDescri)
        val error = resources.getString(R.string.error_get_nextperson)
        when (selectType.first) {
            // SINGLE, MULTI and SELECTED need the user to choose people, so the flow continues in
            // onActivityResult.
            NewPersonHandler.SINGLE, NewPersonHandler.MULTI, NewPersonHandler.SELECTED -> startSelectActivity(personDescri, selectType.first)
            NewPersonHandler.END, NewPersonHandler.NULL -> {
                // END and NULL confirm at once with the handler string chosen by HandlePersonStep.
                vm.applyProcessConfirm(page!!, selectType.second) { result, value ->
                    ProgressDialog.Continue.close()
                    if (result) {
                        val count = execReturnEvent(value as String)
                        // Like the selection path, this finishes one activity only when
                        // "ApprovalTodoListActivity" cannot be reached and no return action closed
                        // a page.
                        if (!this@NewApplyActivity.finishToActivity("ApprovalTodoListActivity") && count < 1) {
                            this@NewApplyActivity.finishActivityCount(1)
                        }
                    } else {
                        this@NewApplyActivity.showExceptionAlert(value as Exception)
                    }
                }
            }
            // ERROR shows the error_get_nextperson message and leaves the form open for another
            // try.
            NewPersonHandler.ERROR -> showError(translate(error))
        }
    }

    private fun startSelectActivity(personDescri: PersonDescri, selectedType: NewPersonHandler) {
        val intent = Intent(this@NewApplyActivity, PersonSelectActivity::class.java)
        // The descriptor and selection type are handed over through ApprovalCache rather than
        // through intent extras.
        ApprovalCache.personDescri = personDescri
        ApprovalCache.selectedType = selectedType
        startActivityForResult(intent, 666)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Continues only when the result code is 666 and an intent came back. A null
        // "person_selected" extra is sent as an empty string.
        if (666 == resultCode && data != null) {
            val person: String? = data.getStringExtra("person_selected")
            ProgressDialog.Continue.open(this, translate(resources.getString(R.string.uploading_data)))
            val form2Page = page
            // The page can be gone when the result arrives, for example after onDestroy cleared
            // it. In that case, the user is told to start over and the activity closes.
            if (form2Page == null) {
                Toast.makeText(this, "流程提交失败,请重新发起申请", Toast.LENGTH_LONG).show()
                finish()
                return
            }
            form2Page.let {
                vm.applyProcessConfirm(it, person ?: "") { result, value ->
                    ProgressDialog.Continue.close()
                    if (result) {
                        val count = execReturnEvent(value as String)
                        // Returns to ApprovalTodoListActivity if it can be reached. Otherwise,
                        // this activity is finished only when no return action already closed
                        // pages (count < 1).
                        if (!this@NewApplyActivity.finishToActivity("ApprovalTodoListActivity") && count < 1) {
                            this@NewApplyActivity.finishActivityCount(1)
                        }
                    } else {
                        this@NewApplyActivity.showExceptionAlert(value as Exception)
                    }
                }
            }
        }
    }

    /**
     * Runs the "return" actions of every page handler whose code equals interactioncode. It gives
     * back the page count from the last return action that ran, or 0 when there is no page or no
     * match. For example, actions with pageCount "2" and then an empty pageCount call
     * finishPageCount(2) and then finishPage(), and return 1.
     */
    private fun execReturnEvent(interactioncode: String): Int {
        if (page == null) {
            return 0
        }
        val handlers: Array<EventBean>? = page!!.eventHandler.pageBean.handlers
        var count = 0
        if (!handlers.isNullOrEmpty()) {
            ArrayList<EventBean>().apply {
                handlers.forEach {
                    if (it.code == interactioncode) {
                        add(it)
                    }
                }
            }.forEach {
                it.actions.forEach { action ->
                    if ("return" == action.type) {
                        // An empty pageCode means closing pages by count; a non-empty one closes
                        // pages up to that page and uses the count that finishToPage reports.
                        val code = (action as ReturnBean).pageCode
                        if (TextUtils.isEmpty(code)) {
                            //跳转页面次数
                            val pagecount = action.pageCount
                            if (TextUtils.isEmpty(pagecount)) {
                                // A missing pageCount means closing exactly one page.
                                count = 1
                                FormPageNavigation.finishPage()
                            } else {
                                count = SafeParser.safeToInt(pagecount)
                                FormPageNavigation.finishPageCount(count)
                            }
                        } else {
                            count = FormPageNavigation.finishToPage(code)
                        }
                    }
                }
            }
        }
        return count
    }

    override fun onBackPressed() {
        if (page != null) {
            // The page decides whether it may close, for example to confirm discarding input. The
            // activity finishes only when the page's callback reports true.
            page?.tryToClosePage { result ->
                if (result) {
                    finishActivity()
                }
            }
        } else {
            finishActivity()
        }
    }

    override fun getActivity(): Activity? {
        // Returns null once the activity is destroyed or finishing, so page callbacks can tell
        // that there is no usable activity.
        return if (isDestroyed || isFinishing) {
            null
        } else this@NewApplyActivity
    }

    override fun renderBodyToView(): View {
        // Requires onCreate to have run, because rootView is set there.
        return rootView!!
    }

    override fun renderPageTitle(anyElement: Any) {}
    override fun renderPageMenu(anyElement: View?) {
        // Page menus are placed in the right slot of the navigation bar. Page titles are ignored,
        // because the title comes from defineName.
        navigationBar.setRightMenuView(anyElement)
    }

    companion object {
        const val PROCESS_DEFINE_KEY = "process_define_key"
        const val PROCESS_DEFINE_PARAM = "process_define_param"
    }
}
