/*
 * Handles one task of an approval workflow instance. It takes the task's process detail from a
 * JSON extra, or fetches it through the view model. It then loads and binds the form page named by
 * the task's mobile UI config. The form's own submit button is hidden; this activity's buttons for
 * submit, save draft and abandon, plus a delete action in the navigation bar, each call the view
 * model with the bound page. A submit result passes through handleOnPerson, which either confirms
 * at once or opens the person picker; the picker's answer comes back through onActivityResult with
 * code 666. A successful confirm, delete or abandon ends in returnAndCallEvent, which runs the
 * submit button's handler, refreshes the to-do list, clears the page cache and pops pages or
 * activities.
 */
package com.ixrenix.apaas.engine.newapproval.ui.newdo

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.engine.approvalservice.ProcessDetailInterface
import com.ixrenix.apaas.engine.bizuiengine.FormPageLoader
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.ReturnBean
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.engine.newapproval.cache.ApprovalCache
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.model.startupinfo.UiConfig
import com.ixrenix.apaas.engine.newapproval.step.ApprovalOptions
import com.ixrenix.apaas.engine.newapproval.step.HandlePersonStep
import com.ixrenix.apaas.engine.newapproval.step.NewPersonHandler
import com.ixrenix.apaas.engine.newapproval.ui.history.TimeLineActivity
import com.ixrenix.apaas.engine.newapproval.ui.selectperson.PersonSelectActivity
import com.ixrenix.apaas.engine.newapproval.ui.todo.RefreshTodoList
import com.ixrenix.apaas.engine.newapproval.setViewModel
import com.ixrenix.apaas.engine.newapproval.findButtonHandlerEventCode
import com.ixrenix.apaas.engine.newapproval.executeEventExceptLogicCode
import com.ixrenix.apaas.engine.pagecache.PageCacheManager
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

import org.json.JSONObject

/**
 * 新审批的核心页面，流程处理，
 * 包括 保存草稿
 * 提交审批节点
 * 删除
 * 终止
 */
class ProcessingActivity : NavigationActivity(), FormPage2Callback, ProcessDetailInterface {

    /**
     * 处理负责人选择结果的步骤类
     */
    private val handlePersonStep: HandlePersonStep = HandlePersonStep()

    /**
     * Abandon reason typed in the terminate dialog. It is filled only when the positive button is
     * pressed with non-empty text, and is then passed to applyAbandonProcess.
     */
    var abandonComments: String = ""

    private lateinit var confirmBtn: Button

    private lateinit var draftBtn: Button

    /**
     * Nullable, but renderBodyToView dereferences it with !!, so the layout must contain
     * new_approval_page.
     */
    var rootView: FormDynamicView? = null

    /**
     * Info card with title, process code and status; initPage hides it for the draft status.
     */
    private lateinit var card: View

    private lateinit var titleTv: TextView

    private lateinit var codeTv: TextView

    private lateinit var statusTv: TextView

    private lateinit var statusIcon: ImageView

    private var delBtn: Button? = null

    private lateinit var abandonBtn: Button

    private lateinit var vm: ProcessingViewModel

    /**
     * Bound form page. It is null until FormPageLoader reports success and loadForm returns, and
     * is set to null again in onDestroy. Button handlers, the person-picker result and performDel
     * all use page!!, so they rely on a loaded form.
     */
    var page: FormPage2? = null

    /**
     * Login user's code. It is compared with applyUserCode so that delete and abandon are offered
     * only to the applicant.
     */
    private var mbcode: String? = null

    private var applyUserCode: String? = null

    private var processInstanceName: String? = null

    /**
     * Status from the intent, or from the detail when the intent gives none. Its value picks the
     * card layout and decides which of delete or abandon can appear.
     */
    private var statusName: String? = null

    /**
     * Set from the task UI config in initPage before showBtnAbandon reads it; an empty value keeps
     * the abandon button hidden.
     */
    private var abandonlogiccode: String = ""

    /**
     * Only finds views and creates the view model here; data loading waits for the first resume.
     * The submit button starts hidden, and initPage shows it only for tasks that are not yet
     * handled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.newapproval_activity_no_apply)
        rootView = findViewById(R.id.new_approval_page)
        confirmBtn = findViewById(R.id.next)
        confirmBtn.text = resources.getString(R.string.submit).translate()
        confirmBtn.visibility = View.GONE

        draftBtn = findViewById(R.id.btn_draft)
        card = findViewById(R.id.card_layout)
        titleTv = findViewById(R.id.process_title)
        codeTv = findViewById(R.id.process_code)
        statusTv = findViewById(R.id.txt_status)
        statusIcon = findViewById(R.id.ic_status)

        // View model scoped to this activity, so onDestroy can cancel its pending work.
        vm = ViewModelProvider(this).get(ProcessingViewModel::class.java)
    }

    /**
     * Cancels the view model's work first, then unbinds the form from this activity and drops the
     * reference.
     */
    override fun onDestroy() {
        super.onDestroy()
        vm.cancel()
        page?.let {
            it.unbinding()
        }
        page = null
    }

    override fun renderBodyToView(): View {
        return rootView!!
    }

    /**
     * Returns null once the activity is destroyed or finishing, so page callbacks can tell the
     * host is no longer usable.
     */
    override fun getActivity(): Activity? {
        if (!isDestroyed && !isFinishing) {
            return this
        }
        return null
    }

    override fun renderPageTitle(anyElement: Any) {
    }

    override fun renderPageMenu(menu: View?) {
    }

    /**
     * Loads the detail and form only on the first resume. Later resumes, such as returning from
     * the person picker, keep the existing page and do not fetch again.
     */
    override fun onResumeLoadData(isFirstResume: Boolean) {
        if (!isFirstResume) {
            return
        }
        initGetMobileUi()
    }

    /**
     * With a bound form, the page decides through tryToClosePage, and the activity finishes only
     * if the page reports true. The return skips the direct finish below, which applies only while
     * no form is loaded.
     */
    override fun onBackPressed() {
        page?.let {
            it.tryToClosePage { isBack ->
                if (isBack as Boolean) {
                    finishActivity()
                }
            }
            return
        }
        finishActivity()
    }

    /**
     * Also removes the bound page from the FormPageNavigation stack. After a failed form load page
     * is null, so nothing is removed.
     */
    override fun finish() {
        super.finish()
        page?.let {
            FormPageNavigation.removeAPage(it)
        }
    }

    /**
     * 选择负责人之后，继续提交节点
     */
    @SuppressLint("SetTextI18n")
    internal fun handleOnPerson(result: PersonDescri) {
        // handlePersonSelect returns a status and a message. For END or NULL the message becomes
        // the handler argument of confirmProcessFromDraft. Statuses not listed do nothing.
        val (status, msg) = handlePersonStep.handlePersonSelect(result)
        when (status) {
            NewPersonHandler.ERROR -> {
                showError(resources.getString(R.string.error_get_nextperson).translate())
            }
            //直接提交即可
            NewPersonHandler.END, NewPersonHandler.NULL -> {
                // No choice is needed here, so the step is confirmed at once. Success leads to
                // returnAndCallEvent; failure expects an Exception in e.
                vm.confirmProcessFromDraft(page!!, msg) { b, e ->
                    ProgressDialog.Continue.close()
                    if (b as Boolean) {
                        returnAndCallEvent()
                    } else {
                        this@ProcessingActivity.showExceptionAlert(e as Exception)
                    }
                }
            }
            //多人，选人
            NewPersonHandler.SINGLE, NewPersonHandler.MULTI -> {
                // A choice is needed: the picker opens, and its answer is handled in
                // onActivityResult.
                startSelectActivity(result, status)
            }
            else -> {}
        }
    }

    /**
     * 初始化 页面UI
     */
    protected fun initGetMobileUi() {
        // These values feed showBtnDelete, showBtnAbandon and the dialog texts, so they must be
        // read before initPage runs.
        mbcode = getMbcode()
        applyUserCode = intent.getStringExtra("af_applyusercode")
        processInstanceName = intent.getStringExtra("af_processinstancename")
        statusName = intent.getStringExtra("af_statusname")

        val instanceId = intent.getStringExtra("af_processinstanceid") //当前实例id
        val taskId = intent.getStringExtra("af_taskid") //当前任务的id
        val taskKey = intent.getStringExtra("af_taskkey") //节点定义的key
        val processDefineId = intent.getStringExtra("af_processdefineid") //processdefined对象的id

        // When present, this is a serialized ProcessDetail, and no request is made.
        val rawJson = intent.getStringExtra("detail_raw")

        // Missing ids are sent as empty strings. On success the dialog is closed with 500 and the
        // page is built; on failure an alert is shown and the activity stays open with no form.
        if (rawJson == null) {
            //没有传入详情，需要先获取详情
            ProgressDialog.Continue.open(this, "正在加载数据".translate())
            //获取本节点详情
            vm.reviewApplyStep.getFlowStepDetail(
                instanceId ?: "", taskId ?: "", taskKey ?: "", processDefineId
                ?: "", object : CompletionCallback<ProcessDetail> {
                    override fun successHandler(result: ProcessDetail) {
                        ProgressDialog.Continue.close(500)
                        initPage(result)
                    }

                    override fun failHandler(e: Exception) {
                        ProgressDialog.Continue.close()
                        this@ProcessingActivity.showExceptionAlert(e)
                    }
                })
        } else {
            // The detail is kept both as the typed object and as a generic map, made by writing
            // the object back to JSON and parsing it as a Map. getProcessDetail returns this map;
            // the as? cast yields null if the parse is not a map.
            val result = Gson().fromJson(rawJson, ProcessDetail::class.java)
            vm.reviewApplyStep.processDetail = result
            vm.reviewApplyStep.processDetailRaw =
                Gson().fromJson(Gson().toJson(result), Map::class.java) as? Map<String, Any>
            initPage(result)
        }
    }

    /**
     * 加载页面
     */
    @SuppressLint("SetTextI18n")
    private fun initPage(processDetail: ProcessDetail) {
        //页面ui，请求表单需要用到
        val mobileUI = processDetail.taskUiConfig.mobileui
        //流程定义名称
        navigationBar.setTitle(processDetail.processDefineName)
        //流程状态名称
        if (statusName.isNullOrBlank()) {
            // The intent's status wins; the detail's status is used only when the intent gave a
            // blank one.
            statusName = processDetail.statusName ?: ""
        }
        // For the draft status the whole card is hidden; any other status fills the title and code
        // and picks a status icon.
        when (statusName) {
            "草稿" -> {
                card.visibility = View.GONE
            }
            else -> {
                //流程名称
                titleTv.text = processDetail.processInstanceName
                // 流程编号
                codeTv.text = "流程编号:${processDetail.processInstanceId}"
                //状态
                if (statusName.isNullOrBlank()) {
                    statusTv.visibility = View.GONE
                    statusIcon.visibility = View.GONE
                } else {
                    // The status text stays hidden in every branch. Only the terminated, failed
                    // and passed statuses show an icon; any other status only sets the text on the
                    // hidden view.
                    statusTv.visibility = View.GONE
                    when (statusName) {
                        "已终止" -> {
                            statusIcon.visibility = View.VISIBLE
                            statusIcon.setImageResource(R.drawable.ic_stop)
                        }
                        "不通过" -> {
                            statusIcon.visibility = View.VISIBLE
                            statusIcon.setImageResource(R.drawable.ic_fail)
                        }
                        "通过" -> {
                            statusIcon.visibility = View.VISIBLE
                            statusIcon.setImageResource(R.drawable.ic_success)
                        }
                        else -> {
                            statusIcon.visibility = View.GONE
                            statusTv.visibility = View.GONE
                            statusTv.text = statusName
                        }
                    }
                }
            }
        }

        // A null pagecode throws here, before the loader is called.
        val pagecode = processDetail.taskUiConfig.mobileui.pagecode
        //加载页面
        FormPageLoader.load(this, pagecode!!) {
            // Any loader status other than Success closes the activity.
            if (it != FormPageLoader.Status.Success) {
                //表单加载失败，关闭页面
                this.finish()
            } else {
                // All setup runs inside this try. An exception, for example from a null
                // submitbuttoncode, shows an error instead, and any listener not yet set stays
                // unset.
                try {
                    this.page = loadForm(processDetail)
                    //将 展示的按钮隐藏掉，使用现在的
                    setViewModel(this.page!!, mobileUI.submitbuttoncode!!, "hidden", "1")
                    // A handled task is read-only, so submit and draft stay hidden. Otherwise
                    // draft is shown only when one of the choices has the DRAFT option id as its
                    // choiceId string.
                    if (processDetail.hasHandle) {
                        confirmBtn.visibility = View.GONE
                        draftBtn.visibility = View.GONE
                    } else {
                        confirmBtn.visibility = View.VISIBLE
                        //选项
                        val choices = processDetail.choices
                        //寻找  本轮次下 是否含有草稿
                        val findDraft =
                            choices?.find { it.choiceId == ApprovalOptions.DRAFT.i.toString() }
                        if (findDraft != null) {
                            draftBtn.visibility = View.VISIBLE
                        } else {
                            draftBtn.visibility = View.GONE
                        }
                    }
                    // On success the callback carries a PersonDescri that goes to handleOnPerson.
                    // On failure it carries an Exception, whose message is shown, or a default
                    // text when the message is empty.
                    confirmBtn.setOnClickListener(object : OnSafeClickListener() {
                        override fun onSafeClick(v: View) {
                            //提交审批步骤
                            ProgressDialog.Continue.open(
                                this@ProcessingActivity, resources.getString(R.string.uploading_data).translate()
                            )
                            vm.submitOnReviewApply(
                                this@ProcessingActivity.page!!
                            ) { b, t ->
                                if (b as Boolean) {
                                    //提交成功后，实时  处理负责人
                                    //结束loading
                                    ProgressDialog.Continue.close(500)
                                    this@ProcessingActivity.handleOnPerson(t as PersonDescri)
                                } else {
                                    ProgressDialog.Continue.close()
                                    //进行报错
                                    val msg = (t as Exception).let {
                                        if (TextUtils.isEmpty(t.message)) {
                                            "提交失败"
                                        } else {
                                            t.message!!
                                        }
                                    }
                                    this@ProcessingActivity.showError(msg)
                                }
                            }
                        }
                    })
                    draftBtn.setOnClickListener(object : OnSafeClickListener() {
                        override fun onSafeClick(v: View?) {
                            //提交草稿步骤
                            ProgressDialog.Continue.open(
                                this@ProcessingActivity, resources.getString(R.string.caching_data).translate()
                            )
                            // A saved draft keeps the activity open: a toast confirms it and the
                            // submit button is relabelled as submit-next-step.
                            vm.performDraftBtnClick(
                                this@ProcessingActivity.page!!
                            ) { b, t ->
                                if (b as Boolean) {
                                    ProgressDialog.Continue.close(500)
                                    Toast.makeText(
                                        this@ProcessingActivity, resources.getString(R.string.cached_tip).translate(), Toast.LENGTH_LONG
                                    ).show()
                                    confirmBtn.text = resources.getString(R.string.submit_next_step).translate()
                                } else {
                                    ProgressDialog.Continue.close()
                                    //进行报错
                                    val msg = (t as Exception).let {
                                        if (TextUtils.isEmpty(t.message)) {
                                            "提交失败"
                                        } else {
                                            t.message!!
                                        }
                                    }
                                    this@ProcessingActivity.showError(msg)
                                }
                            }
                        }
                    })

                    //1.草稿删除
                    //2.终止流程
                    //两者在此增加图标
                    if (showBtnDelete(processDetail)) {
                        //草稿件增加删除按钮
                        navigationBar.setHiddenRightButton(false)
                        // The delete icon comes from IconDataManager; when no icon is returned the
                        // button keeps its click handler without the image.
                        val icon = IconDataManager.getIcon(this, "del", -1, 65)
                        if (icon != null) {
                            val bitmap = BitmapDrawable(icon)
                            navigationBar.setRightButton(bitmap)
                        }
                        navigationBar.setRightButton(object : OnSafeClickListener() {
                            override fun onSafeClick(v: View) {
                                performDel()
                            }
                        })
                    }

                    // The terminate dialog view is inflated once per form load and reused for
                    // every press of the abandon button, so typed text stays between openings.
                    val inflate =
                        LayoutInflater.from(this).inflate(R.layout.nu_dialog_abandon_submit, null)
                    val etExpanded: EditText = inflate.findViewById(R.id.et_comment)
                    val due: TextView = inflate.findViewById(R.id.tv_description)
                    val shezhishijian: TextView = inflate.findViewById(R.id.tv_title)
                    val show: TextView = inflate.findViewById(R.id.tv_error)
                    etExpanded.hint = "请输入终止原因"
                    due.text = "您确定要终止\"${processInstanceName}\"的事项吗？"
                    shezhishijian.text = "终止原因"
                    show.text = "请填写终止原因"
                    etExpanded.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }

                        // Hides the error label once text is present; only a positive click with
                        // empty text shows it again.
                        override fun afterTextChanged(s: Editable) {
                            if (!TextUtils.isEmpty(s.toString())) {
                                show.visibility = View.GONE
                            }
                        }
                    })
                    // abandonlogiccode must be assigned before showBtnAbandon, which needs it
                    // non-empty.
                    abandonBtn = findViewById(R.id.button_abandon)
                    abandonlogiccode = getAbandonLogicCode(processDetail)
                    abandonBtn.visibility =
                        if (showBtnAbandon(processDetail)) View.VISIBLE else View.GONE
                    abandonBtn.setOnClickListener(object : OnSafeClickListener() {
                        override fun onSafeClick(v: View) {
                            // Clears any earlier error label each time the dialog opens.
                            show.visibility = View.GONE
                            TipDialog.showAsk(this@ProcessingActivity, "请确认", inflate, clickedHandler = { tipType, myDialog ->
                                if (tipType == TipDialog.ButtonType.POSITIVE) {
                                    // With an empty reason the dialog stays open and shows the
                                    // label; return@showAsk leaves only this handler.
                                    abandonComments = etExpanded.text.toString()
                                    if (TextUtils.isEmpty(abandonComments)) {
                                        show.visibility = View.VISIBLE
                                        return@showAsk
                                    }
                                    myDialog.dismiss()
                                    // The result goes to the shared completionCallback, the same
                                    // as for delete.
                                    vm.applyAbandonProcess(
                                        this@ProcessingActivity.page!!, abandonComments, completionCallback
                                    )
                                }
                                if (tipType == TipDialog.ButtonType.NEGATIVE) {
                                    myDialog.dismiss()
                                }
                            })
                        }
                    })

                } catch (e: Exception) {
                    // Any setup failure leaves the activity open and shows a generic load error.
                    e.printStackTrace()
                    //加载表单失败，弹窗提示一下
                    showError("加载表单失败".translate())
                }
            }
        }
    }

    //del
    internal fun performDel() {
        // The handler's receiver is the pressed button type, and only the positive button starts
        // the delete request.
        val message = "您确定要删除\"${processInstanceName}\"的待办事项吗？"
        TipDialog.showTip(this, "提示", message, "确定", "取消", clickedHandler = { val type = this
            when (type) {
                TipDialog.ButtonType.POSITIVE -> {
                    ProgressDialog.Continue.open(this@ProcessingActivity, "正在提交数据".translate())
                    vm.applyDeleteProcess(page!!, completionCallback)
                }
                else -> {}
            }
        })
    }

    /**
     * Shared by delete and abandon. It closes the progress dialog; true leads to
     * returnAndCallEvent, and false expects t to be an Exception for the alert.
     */
    private val completionCallback: (Boolean, Any?) -> Any =
        { result: Boolean, t: Any? ->
            ProgressDialog.Continue.close()
            if (result) {
                returnAndCallEvent()
            } else {
                this@ProcessingActivity.showExceptionAlert(t as Exception)
            }
        }

    /**
     * 加载对应pagecode的页面
     */
    @Throws(Exception::class)
    private fun loadForm(processDetail: ProcessDetail): FormPage2 {
        // Pushes a new page for pagecode onto FormPageNavigation, sets its navigation params and
        // only then binds it to this activity. A null pagecode throws, and initPage's try catches
        // it.
        val pagecode = processDetail.taskUiConfig.mobileui.pagecode
        val store = FormPageNavigation.run {
            startAPage(pagecode!!)
        }
        //获取初始化值
        val data = getInitValue(processDetail)
        store.navigationParams = data
        //然后执行挂载
        store.binding(this)
        return store
    }

    /**
     * 获取初始化的值（businesskey）
     */
    private fun getInitValue(processDetail: ProcessDetail): Map<String, Map<*, *>> {
        // Example: with property name id, businessKey B1 and an unhandled task, the result is
        // {__linkparam: {id: B1, __pagestatus: 2}}. The linked map keeps the business key before
        // the status.
        val postdata = linkedMapOf<Any?, Any?>()

        postdata[processDetail.taskUiConfig.mobileui.businessobjpropertyname] =
            processDetail.businessKey

        //页面状态值：2 表示编辑状态，已处理则为3
        if (processDetail.hasHandle) {
            postdata["__pagestatus"] = "3"
        } else {
            postdata["__pagestatus"] = "2"
        }

        //封装到 __linkparam 下
        return hashMapOf("__linkparam" to postdata)
    }


    /**
     * Branches on resultCode 666, not requestCode. Any other result, including a cancelled picker,
     * submits nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            666 -> {
                //返回了负责人信息，进行数据的提交
                if (data != null) {
                    ProgressDialog.Continue.open(
                        this@ProcessingActivity, resources.getString(R.string.uploading_data).translate()
                    )
                    //负责人
                    val stringExtra = data.getStringExtra("person_selected")
                    // A missing selection is sent as an empty string.
                    vm.confirmProcessFromDraft(page!!, stringExtra ?: "") { b, e ->
                        ProgressDialog.Continue.close()
                        if (b as Boolean) {
                            returnAndCallEvent()
                        } else {
                            this@ProcessingActivity.showExceptionAlert(e as Exception)
                        }
                    }
                }
            }
        }
    }

    /**
     * 审批详情的原始数据
     */
    override fun getProcessDetail(): Map<String, Any>? {
        // Filled when the detail came through the intent; in the fetch path it holds whatever
        // reviewApplyStep stored.
        return vm.reviewApplyStep.processDetailRaw
    }

    /**
     * 进入详情
     */
    private fun startHistoryActivity() {
        // The map is written back to JSON for TimeLineActivity; without it an error is shown
        // instead.
        val rawJson = vm.reviewApplyStep.processDetailRaw
        if (rawJson == null) {
            showError("参数错误，审批详情参数异常")
        } else {
            val intent = Intent(this, TimeLineActivity::class.java)
            //封装对象传递
            val detailString = Gson().toJson(rawJson)
            intent.putExtra(TimeLineActivity.HISTORY_PROCESSDETAIL, detailString)
            startActivity(intent)
        }
    }

    /**
     * 进入 负责人选择页面，单选多选由外部决定
     */
    private fun startSelectActivity(personDescri: PersonDescri, select: NewPersonHandler) {
        // The person list and single or multiple mode go through static ApprovalCache fields
        // rather than the intent. Request code 666 matches the result code that onActivityResult
        // checks.
        val intent = Intent(this, PersonSelectActivity::class.java)
        ApprovalCache.personDescri = personDescri
        ApprovalCache.selectedType = select
        startActivityForResult(intent, 666)
    }

    /**
     * 执行出口
     */
    internal fun returnAndCallEvent() {
        // The handler is found from the submit button code, even though the variable is named
        // pagecode. With no page, no events run and the activity is not closed here.
        val processDetail = vm.reviewApplyStep.processDetail
        //执行事件
        val pagecode = processDetail?.taskUiConfig?.mobileui?.submitbuttoncode ?: ""
        //寻找出口动作
        val handlerID = page?.let { findButtonHandlerEventCode(it, pagecode) } ?: ""
        val context = EventContext(handlerID)
        page?.let { executeEventExceptLogicCode(it,
            context, object : EventCompletionCallback {
                // Once the events finish, it posts a to-do refresh, deletes this page's cache keys
                // and runs the return actions. It then tries to go back to
                // ApprovalTodoListActivity.
                override fun handler(actionBeanReturn: Boolean) {
                    //刷新待办列表
                    val observerKey = RefreshTodoList.observerKey
                    GlobalObservable.postUpdate(observerKey)
                    //删除缓存
                    page?.pageCacheKey?.run {
                        PageCacheManager.deleteCache(this.toTypedArray())
                    }
                    //如果配置了出口就执行配置的出口代码，如果没有配置就按照默认出口执行
                    val countOfPopup = execReturnEvent(handlerID)
                    //优先关闭指定的activity
                    val b = finishToActivity("ApprovalTodoListActivity")
                    // Example: with no return action, countOfPopup is 0; if the to-do activity was
                    // not found, this activity closes with RESULT_OK.
                    if (!b && countOfPopup < 1) {
                        //关闭审批详情activity
                        setResult(Activity.RESULT_OK)
                        finishActivityCount(1)
                    }
                }
            }
        ) }
    }

    /**
     * 执行return动作
     * @return 返回当前出口弹窗个数
     */
    private fun execReturnEvent(code: String): Int {
        //获取handlers
        var callPopCount = 0
        // Scans every handler whose code matches for return actions. A blank pageCode with a blank
        // pageCount pops 1 page; a pageCount such as 2 pops 2. A pageCode pops back to that page
        // and uses the count it returns. A later return action overwrites the count.
        val handlers = page?.eventHandler?.pageBean?.handlers
        if (!handlers.isNullOrEmpty()) {
            //寻找出口动作
            handlers.filter {
                (it.code == code)
            }.forEach {
                it.actions.forEach { action ->
                    if ("return" == action.type) {
                        val returnData = action as ReturnBean
                        when {
                            //如果 跳转参数只存在pagecount
                            TextUtils.isEmpty(returnData.pageCode) -> {
                                if (TextUtils.isEmpty(returnData.pageCount)) {
                                    callPopCount = 1
                                    FormPageNavigation.finishPage()
                                } else {
                                    val pageCount = SafeParser.safeToInt(returnData.pageCount)
                                    callPopCount = pageCount
                                    FormPageNavigation.finishPageCount(pageCount)
                                }
                            }
                            else -> {
                                callPopCount = FormPageNavigation.finishToPage(returnData.pageCode!!)
                            }
                        }
                    }
                }
            }
        }

        return callPopCount
    }

    /**
     * 获取当前登录用户的mbcode
     */
    private fun getMbcode(): String {
        // Reads the last login record. A parse error or a null result gives an empty string, which
        // cannot equal a non-empty applicant code.
        val accountInfo: AccountInfo?
        try {
            accountInfo = AccountInfo.fromJSON(JSONObject(UserInfoDB.getLastLoginInfo().accountInfoStr))
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
        if (null == accountInfo) {
            return ""
        }
        return accountInfo.mbCode ?: ""
    }

    /**
     * True only for the applicant's own initiate task when it is not a draft, not handled, not
     * ended and has an abandon logic code.
     */
    private fun showBtnAbandon(processDetail: ProcessDetail): Boolean=
        "af_initiatetask" == processDetail.taskKey &&
                TextUtils.equals(mbcode, applyUserCode) &&
                "草稿" != statusName &&
                !processDetail.hasHandle &&
                !processDetail.hasEnd &&
                !TextUtils.isEmpty(abandonlogiccode)


    /**
     * 当 节点为 申请件 && 草稿 && 且不是审核节点
     */
    private fun showBtnDelete(processDetail: ProcessDetail): Boolean {
        // Same checks as abandon, but it needs the draft status and the view model's draft-delete
        // flag. The status tests are opposite, so delete and abandon are never offered together.
        return "af_initiatetask" == processDetail.taskKey &&
                TextUtils.equals(mbcode, applyUserCode) &&
                "草稿" == statusName &&
                !processDetail.hasHandle &&
                !processDetail.hasEnd && vm.isDraftDelEnable()
    }

    /***
     * @return 获取abandonlogiccode
     */
    private fun getAbandonLogicCode(processDetail: ProcessDetail): String {
        // A missing UI config or actions block yields an empty string, which hides the abandon
        // button.
        val uiConfig: UiConfig? = processDetail.taskUiConfig
        return uiConfig?.actions?.abandonlogiccode ?: ""
    }
}
