/*
 * Shows one approval process instance and lets the user act on it. The detail comes either from a
 * "detail_raw" JSON extra or from the view model's request. initPageUi then fills the header and
 * status badge, loads the form page, and turns the detail's choices into bottom buttons. Each
 * button hands an ApprovalOptions value and a callback bound to this activity to DetailViewModel;
 * person results come back through handleOnPerson, which opens DetailSupportActivity with the
 * view-model key and puts the rest in ApprovalCache. When that screen returns OK, or the abort
 * dialog succeeds, returnAndCallEvent runs the page's submit events, refreshes the to-do list,
 * clears page cache and closes screens.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.PopupWindowCompat

import com.google.gson.Gson
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.bean.EventBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.engine.approvalservice.ProcessDetailInterface
import com.ixrenix.apaas.engine.bizuiengine.FormPageLoader
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.ReturnBean
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback
import com.ixrenix.apaas.engine.newapproval.executeEventExceptLogicCode
import com.ixrenix.apaas.engine.newapproval.findButtonHandlerEventCode
import com.ixrenix.apaas.engine.newapproval.setViewModel
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.engine.newapproval.cache.ApprovalCache
import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.newapproval.model.detail.Choice
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.step.ApprovalOptions
import com.ixrenix.apaas.engine.newapproval.step.NewPersonHandler
import com.ixrenix.apaas.engine.newapproval.ui.history.TimeLineActivity
import com.ixrenix.apaas.engine.newapproval.ui.todo.RefreshTodoList
import com.ixrenix.apaas.engine.pagecache.PageCacheManager
import com.ixrenix.apaas.photolib.util.setOnSafeClickListener
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

import java.util.ArrayList
import java.util.UUID

/**
 * Hosts the form page as its FormPage2Callback, and serves ProcessDetailInterface through the
 * methods in the region at the end, which expose this activity, the form root view and the raw
 * detail map.
 */
class DetailActivity : NavigationActivity(), FormPage2Callback, ProcessDetailInterface {

    companion object {
        private const val TAG = "DetailActivity"
        const val TO_DO: String = "0"
        const val HAD_DO: String = "1"
    }

    /**
     * Account code of the signed-in user, read once in onCreate. It is compared with
     * vm.applyUserCode to decide whether the user is the applicant, which gates the abort reason
     * dialog and the special withdraw button.
     */
    private var mbcode: String? = null

    /**
     * Taken from the DetailViewModel cache by viewModelKey rather than built here, so a screen
     * that is given the key reaches this same instance.
     */
    lateinit var vm: DetailViewModel

    /**
     * Container the form is rendered into; renderBodyToView dereferences it with !!, so it must
     * not be asked for before onCreate has assigned it.
     */
    var rootView: FormDynamicView? = null

    private lateinit var stepLayout: ConstraintLayout

    private lateinit var btnSubmit: Button
    private lateinit var btnApproval: Button
    private lateinit var btnReject: Button
    private lateinit var btnAbort: Button
    private lateinit var btnRollBack: Button
    private lateinit var btnTurnOver: Button
    private lateinit var btnComm: Button
    private lateinit var btnMore: TextView
    private lateinit var btnAdd: Button
    private lateinit var btnWithdraw: Button
    private lateinit var btnShare: Button
    private lateinit var btnHasten: Button

    /**
     * containerConfig moves the Comment button behind the More popup only when this counter is
     * above 4.
     */
    private var btnCounter = 0

    /**
     * Filled in initPageUi before showBtnWithDraw reads it; an empty value means the
     * applicant-only withdraw path is never offered.
     */
    private var withdrawlogiccode: String = ""
    private lateinit var titleTv: TextView
    private lateinit var codeTv: TextView
    private lateinit var statusTv: TextView
    private lateinit var statusIcon: ImageView

    /**
     * Text of the reason given when withdrawing.
     */
    var withDrawComments: String = "" //撤回的操作意见

    /**
     * A fresh random key per activity instance, so two detail screens open at the same time each
     * get their own cached view model. The same key is sent to DetailSupportActivity as ID_TAG.
     */
    internal var viewModelKey: String = UUID.randomUUID().toString()//ID主要作为缓存vm的key

    /**
     * Label for the Comment button taken from the COMMENT choice; initBtnCommTitle appends the
     * count in parentheses.
     */
    private var commTitle = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mbcode = UserInfo.accountInfo?.mbCode

        // The view model is looked up and filled from the launching intent before the layout is
        // inflated.
        vm = DetailViewModel.getVM(viewModelKey)
        vm.initDetailData(intent)

        setContentView(R.layout.newapproval_activity_detail)

        stepLayout = findViewById<View>(R.id.step_layout) as ConstraintLayout

        rootView = findViewById<View>(R.id.detail_approval_page) as FormDynamicView

        btnSubmit = findViewById(R.id.btn_submit)
        btnApproval = findViewById<View>(R.id.btn_agree) as Button
        btnReject = findViewById<View>(R.id.btn_disagree) as Button
        btnRollBack = findViewById<View>(R.id.btn_rollback) as Button
        btnAbort = findViewById<View>(R.id.btn_abort) as Button
        btnTurnOver = findViewById(R.id.btn_trans)
        btnComm = findViewById(R.id.btn_comm)
        btnMore = findViewById(R.id.btn_more)
        btnAdd = findViewById(R.id.btn_add)
        btnWithdraw = findViewById(R.id.button_withdraw)
        btnShare = findViewById(R.id.btn_share)
        btnHasten = findViewById(R.id.btn_hasten)

        // Every action button starts hidden. arrangeButton and initPageUi make visible only the
        // ones the loaded detail offers, so if the load fails no action is reachable.
        btnWithdraw.visibility = View.GONE
        btnShare.visibility = View.GONE
        btnHasten.visibility = View.GONE

        btnSubmit.visibility = View.GONE
        btnApproval.visibility = View.GONE
        btnReject.visibility = View.GONE
        btnRollBack.visibility = View.GONE
        btnAbort.visibility = View.GONE
        btnTurnOver.visibility = View.GONE
        btnComm.visibility = View.GONE
        btnMore.visibility = View.GONE
        btnAdd.visibility = View.GONE

        // Translated default labels; arrangeButton replaces them with the choice's name whenever
        // that name is not blank.
        btnSubmit.text = resources.getString(R.string.submit).translate()

        btnApproval.text = resources.getString(R.string.agree).translate()
        btnReject.text = resources.getString(R.string.disagree).translate()
        btnRollBack.text = resources.getString(R.string.roll_back).translate()
        btnAbort.text = resources.getString(R.string.abort).translate()
        btnAdd.text = resources.getString(R.string.add).translate()
        btnComm.text = resources.getString(R.string.comm).translate()
        btnTurnOver.text = resources.getString(R.string.turn_over).translate()

        titleTv = findViewById(R.id.process_title)
        codeTv = findViewById(R.id.process_code)
        statusTv = findViewById(R.id.txt_status)
        statusIcon = findViewById(R.id.ic_status)

        // Only attaches listeners. Which of them the user can reach is decided later by
        // visibility.
        initUI()
    }

    /**
     * Every handler sends an ApprovalOptions value to the view model together with a callback that
     * holds this activity. Submit, Agree, Reject, Rollback and Add open the progress dialog first
     * and do not close it here.
     */
    private fun initUI() {
        btnSubmit.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                openProgress("正在加载数据".translate())
                vm.startNextStep(ApprovalOptions.SUBMIT, SubmitCompletionCallback(this@DetailActivity))
            }
        })

        btnApproval.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                openProgress("正在加载数据".translate())
                vm.startNextStep(ApprovalOptions.AGREE, AgreeCompletionCallback(this@DetailActivity))
            }
        })

        btnReject.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                openProgress("正在加载数据".translate())
                vm.startNextStep(ApprovalOptions.REJECT, RejectCompletionCallback(this@DetailActivity))
            }
        })

        btnAbort.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                // Only the applicant, and only while getPageStatus() is "2", is asked for a
                // reason. Every other case falls through to startAbortPageStep.
                if (mbcode == vm.applyUserCode) {
                    if (vm.getPageStatus() == "2") {

                        val dialogView = LayoutInflater.from(this@DetailActivity)
                            .inflate(R.layout.nu_dialog_abandon_submit, null)

                        val editText = dialogView.findViewById<EditText>(R.id.et_comment)
                        val descripTv = dialogView.findViewById<TextView>(R.id.tv_description)
                        val titleTv = dialogView.findViewById<TextView>(R.id.tv_title)
                        val errorTv = dialogView.findViewById<TextView>(R.id.tv_error)

                        editText.hint = "请输入终止原因"
                        descripTv.text = "您确定要终止 " + vm.processInstanceName + "的事项吗？"
                        titleTv.text = "终止原因"
                        errorTv.text = "请填写终止原因"

                        TipDialog.showAsk(this@DetailActivity, "请确认".translate(), dialogView) { t, dialog ->

                            if (t == TipDialog.ButtonType.POSITIVE) {
                                // With an empty reason the dialog stays open and shows the error
                                // text; the return leaves the lambda before dismiss.
                                if (TextUtils.isEmpty(editText.text.toString())) {
                                    errorTv.visibility = View.VISIBLE
                                    return@showAsk
                                }
                                dialog.dismiss()
                                // The reason goes in as the third argument. The shared
                                // completionCallback then closes the progress dialog and runs
                                // returnAndCallEvent, or shows the exception.
                                vm.startNextStep(ApprovalOptions.ABORT, completionCallback, editText.text.toString())
                            }

                            if (t == TipDialog.ButtonType.NEGATIVE) {
                                dialog.dismiss()
                            }

                        }

                        // Stops here so that the dialog path does not also run startAbortPageStep
                        // below.
                        return
                    }
                }

                vm.startAbortPageStep(ApprovalOptions.ABORT, AbortCompletionCallback(this@DetailActivity))
            }
        })

        btnRollBack.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                openProgress("正在加载数据".translate())
                vm.startNextStep(ApprovalOptions.ROLLBACK, RollbackCompletionCallback(this@DetailActivity))
            }
        })

        btnAdd.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                openProgress("正在加载数据".translate())
                // Add sends the same AGREE option as the Agree button; only the callback class
                // differs.
                vm.startNextStep(ApprovalOptions.AGREE, AddCompletionCallback(this@DetailActivity))
            }
        })

        btnComm.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                vm.startNextStep(ApprovalOptions.COMMENT, ApprovalCommCompletionCallback(this@DetailActivity))
            }
        })

        btnTurnOver.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                vm.startNextStep(ApprovalOptions.CHANGE, TransformCompletionCallback(this@DetailActivity))
            }
        })

        btnHasten.setOnSafeClickListener {
            vm.startNextStep(ApprovalOptions.HASTEN, UrgeCompletionCallback(this@DetailActivity))
        }

        btnShare.setOnSafeClickListener {
            vm.startNextStep(ApprovalOptions.SHARE, ShareCompletionCallback(this@DetailActivity))
        }

    }

    /**
     * Callback used by the applicant's abort dialog. On success it closes the progress dialog and
     * runs the page's return flow; on failure it closes the dialog and shows an exception alert.
     */
    val completionCallback = object : CompletionCallback<ApplyProcessInstance> {
        override fun successHandler(result: ApplyProcessInstance) {
            ProgressDialog.Continue.close()
            returnAndCallEvent()
        }

        override fun failHandler(e: Exception) {
            ProgressDialog.Continue.close()
            this@DetailActivity.showExceptionAlert(e)
        }
    }

    override fun finish() {
        super.finish()
        // Removes this screen's form page from FormPageNavigation when the screen finishes.
        vm.page?.let {
            FormPageNavigation.removeAPage(it)
        }
        // The view model cached under viewModelKey is dropped only when the screen finishes. After this, a
        // lookup by viewModelKey no longer reaches this instance's data.
        DetailViewModel.clearVM(viewModelKey)
    }

    /**
     * The vm field still holds its instance after finish has cleared the cache, so release can run
     * here. Any exception is printed so that destruction still completes.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            vm.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null or empty list hides the whole bottom bar. Otherwise each choiceId is parsed with
     * toInt and matched against ApprovalOptions numbers. Ids with no branch here, such as
     * WITHDRAW, are ignored because initPageUi handles withdraw itself. A repeated id shows the
     * same button again, and the later name wins. A non-numeric id throws; arrangeButton is called
     * inside initPageUi's try, so that surfaces as the form-load error.
     */
    private fun arrangeButton(choices: ArrayList<Choice>?) {
        if (choices == null || choices.size == 0) {
            stepLayout.visibility = View.GONE
            return
        }

        stepLayout.visibility = View.VISIBLE
        for (choice in choices) {
            val id = choice.choiceId.toInt()
            when {
                id == ApprovalOptions.AGREE.i -> {
                    btnApproval.visibility = View.VISIBLE
                    choice.choiceName.takeIf { it.isNotBlank() }?.also { btnApproval.text = choice.choiceName }
                }
                id == ApprovalOptions.ADD.i -> {
                    btnAdd.visibility = View.VISIBLE
                    choice.choiceName.takeIf { it.isNotBlank() }?.also { btnAdd.text = choice.choiceName }
                }
                id == ApprovalOptions.REJECT.i -> {
                    btnReject.visibility = View.VISIBLE
                    choice.choiceName.takeIf { it.isNotBlank() }?.also { btnReject.text = choice.choiceName }
                }
                id == ApprovalOptions.ABORT.i -> {
                    btnAbort.visibility = View.VISIBLE
                    choice.choiceName.takeIf { it.isNotBlank() }?.also { btnAbort.text = choice.choiceName }
                }
                id == ApprovalOptions.ROLLBACK.i -> {
                    btnRollBack.visibility = View.VISIBLE
                    choice.choiceName.takeIf { it.isNotBlank() }?.also { btnRollBack.text = choice.choiceName }
                }
                id == ApprovalOptions.CHANGE.i -> {
                    btnTurnOver.visibility = View.VISIBLE
                    choice.choiceName.takeIf { it.isNotBlank() }?.also { btnTurnOver.text = choice.choiceName }
                }
                id == ApprovalOptions.COMMENT.i -> {
                    btnComm.visibility = View.VISIBLE
                    // Unlike the other buttons, Comment always gets a computed label: the choice
                    // name, or "沟通" when the name is blank, followed by the count.
                    commTitle = if (choice.choiceName.isNotBlank()) choice.choiceName else "沟通"
                    btnComm.text = initBtnCommTitle()
                }
                id == ApprovalOptions.SUBMIT.i -> {
                    btnSubmit.visibility = View.VISIBLE
                    choice.choiceName.takeIf { it.isNotBlank() }?.also { btnSubmit.text = choice.choiceName }
                }
                id == ApprovalOptions.SHARE.i -> {
                    btnShare.visibility = View.VISIBLE
                    choice.choiceName.takeIf { it.isNotBlank() }?.also { btnShare.text = choice.choiceName }
                }
                id == ApprovalOptions.HASTEN.i -> {
                    btnHasten.visibility = View.VISIBLE
                    choice.choiceName.takeIf { it.isNotBlank() }?.also { btnHasten.text = choice.choiceName }
                }
            }
        }
    }

    /**
     * Finds the group of the first trace whose taskId equals the detail's taskId, then sums the
     * reviews and attachments of every trace in that group. Example: traces A (group g1, current
     * task, 2 reviews, 1 attachment), B (g1, 1 review) and C (g2, 5 reviews) give n = 4, so the
     * label is "沟通(4)". If no trace matches, groupName stays null and only traces whose group is
     * also null are counted.
     */
    private fun initBtnCommTitle(): String {
        var n = 0

        var groupName: String? = null

        vm.processDetail.let { detail ->
            for (trace in detail.processTraces) {
                if (trace.taskId == detail.taskId) {
                    groupName = trace.group
                    break
                }
            }

            detail.processTraces.forEach { trace ->
                if (groupName == trace.group) {
                    n += trace.reviews.size
                    n += trace.attachments.size
                }
            }
        }

        return "${commTitle}(${n})"
    }

    /**
     * With more than 4 buttons and Comment visible, Comment is hidden and More is shown. Tapping
     * More opens a 60x40 dp popup labelled "沟通", anchored below More at its start edge; it closes
     * on an outside touch.
     */
    private fun containerConfig() {
        if (btnCounter > 4) {
            if (btnComm.visibility == View.VISIBLE) {
                btnComm.visibility = View.GONE
                btnMore.visibility = View.VISIBLE
                btnMore.setOnClickListener {
                    val p = PopupWindow(this)
                    val tv = TextView(it.context)
                    tv.text = "沟通"
                    tv.setTextColor(resources.getColor(R.color.primary))
                    tv.setOnClickListener { }
                    p.contentView = tv
                    p.height = DisplayUtil.dp2px(40F)
                    p.width = DisplayUtil.dp2px(60F)
                    p.isOutsideTouchable = true
                    PopupWindowCompat.showAsDropDown(p, it, 0, 0, Gravity.START)
                }
            }
        }
    }

    /**
     * Runs only on the first resume, so coming back to this screen does not reload the detail.
     */
    override fun onResumeLoadData(isFirst: Boolean) {
        if (!isFirst) {
            return
        }

        //判断本地是否有数据
        intent.getStringExtra("detail_raw")?.let { detailRaw ->
            Gson().fromJson(detailRaw, ProcessDetail::class.java).let { detail ->

                vm.initDataWithoutRequest(detail)

                initPageUi(detail)

                // A detail passed in the intent is used as is, and the network request below is
                // skipped.
                return
            }
        }

        //发起请求
        ProgressDialog.Continue.open(this, "正在加载数据".translate())
        // On success the page is built from the returned detail. On failure only the alert is
        // shown, and every action button stays hidden.
        vm.initData(object : CompletionCallback<ProcessDetail> {
            override fun successHandler(result: ProcessDetail) {
                ProgressDialog.Continue.close(500L)
                initPageUi(result)
            }

            override fun failHandler(e: Exception) {
                ProgressDialog.Continue.close()
                this@DetailActivity.showExceptionAlert(e)
            }
        })
    }

    /**
     * Fills the header, then loads the form page asynchronously. All work that needs the page
     * happens in the load callback.
     */
    private fun initPageUi(processDetail: ProcessDetail) {

        titleTv.text = processDetail.processInstanceName
        codeTv.text = "流程编号:${processDetail.processInstanceId}"

        // A non-blank vm.statusName takes precedence; otherwise the detail's statusName is used,
        // with null treated as empty.
        var statusTvText = vm.statusName

        if (statusTvText.isNotBlank()) {
            statusTvText = statusTvText
        } else {
            statusTvText = processDetail.statusName ?: ""
        }

        if (statusTvText.isNotBlank()) {
            // Three final states get an icon in place of text. For example, "通过" hides the text
            // and shows ic_success, while "草稿" shows the text on the draft background. Any name
            // not listed gets the default background.
            when (statusTvText) {
                "不通过" -> {
                    statusTv.visibility = View.INVISIBLE
                    statusIcon.visibility = View.VISIBLE
                    statusIcon.setImageResource(R.drawable.ic_fail)
                }
                "通过" -> {
                    statusTv.visibility = View.INVISIBLE
                    statusIcon.visibility = View.VISIBLE
                    statusIcon.setImageResource(R.drawable.ic_success)
                }
                "已终止" -> {
                    statusTv.visibility = View.INVISIBLE
                    statusIcon.visibility = View.VISIBLE
                    statusIcon.setImageResource(R.drawable.ic_stop)
                }
                else -> {
                    statusIcon.visibility = View.GONE
                    statusTv.visibility = View.VISIBLE
                    statusTv.text = statusTvText
                    when (statusTvText) {
                        "处理中" -> statusTv.setBackgroundResource(R.drawable.bg_approval_s_default)
                        "已结束" -> statusTv.setBackgroundResource(R.drawable.bg_approval_s_done)
                        "草稿" -> statusTv.setBackgroundResource(R.drawable.bg_approval_s_draft)
                        "退回" -> statusTv.setBackgroundResource(R.drawable.bg_approval_s_fallback)
                        "撤回" -> statusTv.setBackgroundResource(R.drawable.bg_approval_s_withdraw)
                        else -> statusTv.setBackgroundResource(R.drawable.bg_approval_s_default)
                    }
                }
            }
        } else {
            // With no status, the text is made INVISIBLE rather than GONE, so it keeps its layout
            // space while the icon is removed.
            statusTv.visibility = View.INVISIBLE
            statusIcon.visibility = View.GONE
        }

        val taskUiConfig = processDetail.taskUiConfig

        FormPageLoader.load(this, taskUiConfig.mobileui.pagecode) {
            // Any load result other than Success closes the screen.
            if (it != FormPageLoader.Status.Success) {
                finish()
                return@load
            }
            // An exception in any step below is printed and reported with "加载表单失败", and the screen
            // stays open.
            try {
                // vm.page is dereferenced with !! further down; if it is still null after
                // loadForm, the NullPointerException ends up in the catch below.
                vm.loadForm(this@DetailActivity)

                var title = processDetail.processDefineName
                if (TextUtils.isEmpty(title)) title = "审批详情"
                navigationBar.setTitle(title)
                navigationBar.setHiddenRightButton(false)
                navigationBar.setRightButton("审批历史".translate())
                // The right button is labelled "审批历史" and opens history through
                // HistoryClickListener.
                navigationBar.setRightButton(HistoryClickListener(this))


                //初始化底部布局按钮
                val submitButtonCode = taskUiConfig.mobileui.submitbuttoncode

                //隐藏提交按钮
                setViewModel(vm.page!!, submitButtonCode, "hidden", "1")

                // Runs after the form's own submit button is hidden, so the bottom bar offers the
                // actions.
                arrangeButton(processDetail.choices)

                //初始化撤回原因对话框
                val dialogView =
                    LayoutInflater.from(this@DetailActivity).inflate(R.layout.nu_dialog_withdraw_submit, null)

                // The withdraw reason dialog is built once per load and handed to
                // WithdrawClickListener, along with its field and error view.
                val editText = dialogView.findViewById<EditText>(R.id.et_comment)
                val descripTv = dialogView.findViewById<TextView>(R.id.tv_description)
                val titleTv = dialogView.findViewById<TextView>(R.id.tv_title)
                val errorTv = dialogView.findViewById<TextView>(R.id.tv_error)

                editText.hint = "请输入撤回原因"
                descripTv.text = "\"" + vm.processInstanceName + "\"的事项正在审批中，您确定要撤回吗？"
                titleTv.text = "撤回原因"
                errorTv.text = "请填写撤回原因"

                editText.addTextChangedListener(ErrorHideTextWatcher(errorTv))

                // Must be assigned before showBtnWithDraw, which reads the field rather than
                // taking the value as a parameter.
                withdrawlogiccode = getWithDrawLogicCode(processDetail)

                // Applicant-only path: the user is the applicant, the process has been handled, it
                // has not ended, and a withdraw logic code is configured.
                val showSpecialBtnWithDrawShow = showBtnWithDraw(processDetail)

                val showWithDrawShow = if (!showSpecialBtnWithDrawShow) {
                    // Checked only when the applicant-only path is off. It compares choiceId as
                    // text with the WITHDRAW number rendered by toString, unlike arrangeButton,
                    // which parses the id.
                    processDetail.choices.any { it.choiceId == ApprovalOptions.WITHDRAW.i.toString() }
                } else false

                // The applicant-only path uses WITHDRAW_OLD and the choice path uses WITHDRAW.
                // When neither holds, the type is WITHDRAW_OLD but the button is hidden.
                val withdrawButtonType =
                    if (showSpecialBtnWithDrawShow) {
                        ApprovalOptions.WITHDRAW_OLD
                    } else if (showWithDrawShow) {
                        ApprovalOptions.WITHDRAW
                    } else {
                        ApprovalOptions.WITHDRAW_OLD
                    }

                btnWithdraw.visibility =
                    if (showSpecialBtnWithDrawShow || showWithDrawShow) View.VISIBLE else View.GONE

                btnWithdraw.setOnClickListener(
                    WithdrawClickListener(
                        errorTv,
                        this@DetailActivity,
                        dialogView,
                        editText,
                        withdrawButtonType
                    )
                )

            } catch (e: Exception) {
                e.printStackTrace()
                showError("加载表单失败".translate())
            }
        }

    }

    /**
     * vm.handlePerson returns the person kind and the preselected value; ERROR stops with a
     * message. SUBMIT opens the support screen for SINGLE, SELECTED or MULTI. AGREE opens it with
     * the final type for NULL or END and with TYPE_AGREE otherwise. REJECT and CHANGE always open
     * it. Any other choice does nothing.
     */
    internal fun handleOnPerson(personDescri: PersonDescri, choiceId: ApprovalOptions) {
        // 处理下一个活动人员信息
        val (px, selected) = vm.handlePerson(personDescri)
        if (px == NewPersonHandler.ERROR) {
            val errorPerson = resources.getString(R.string.error_get_nextperson)
            showError(errorPerson.translate())
            return
        }

        if (choiceId == ApprovalOptions.SUBMIT) {
            when (px) {
                NewPersonHandler.SINGLE, NewPersonHandler.SELECTED, NewPersonHandler.MULTI -> {
                    startSupportActivity(personDescri, selected, DetailSupportActivity.TYPE_SUBMIT, px)
                }
                //提交下一步人员为空时，走提交结束流程
                NewPersonHandler.NULL -> {
                    // When there is no next person but autoNodes is set, the process is applied
                    // directly with three empty strings. Without autoNodes, and for other person
                    // kinds, only the "暂未支持" toast is shown.
                    if (personDescri.autoNodes.isNotBlank()) {
                        openProgress("正在提交数据".translate())
                        vm.applyProcess("", "", "", object : CompletionCallback<ApplyProcessInstance> {
                            override fun successHandler(result: ApplyProcessInstance) {
                                closeProgress()
                                GlobalObservable.postUpdate(RefreshTodoList.observerKey)

                                // A direct submit skips returnAndCallEvent; it refreshes the to-do
                                // list and finishes with RESULT_OK itself.
                                setResult(Activity.RESULT_OK)
                                finishActivity()
                            }

                            override fun failHandler(e: Exception) {
                                super.failHandler(e)
                                closeProgress()
                                showError("提交失败".translate())
                            }
                        })
                    } else {
                        Toast.makeText(this,"暂未支持", Toast.LENGTH_SHORT).show()
                    }
                }
                else -> {
                    Toast.makeText(this,"暂未支持", Toast.LENGTH_SHORT).show()
                }
            }

        } else if (choiceId == ApprovalOptions.AGREE) {
            when (px) {
                NewPersonHandler.NULL, NewPersonHandler.END -> {
                    // The type is passed as a literal string; it reaches DetailSupportActivity
                    // under TYPE_TAG.
                    startSupportActivity(
                        personDescri, selected, "TYPE_AGREE_FINAL", px)
                }
                else -> {
                    startSupportActivity(personDescri, selected, DetailSupportActivity.TYPE_AGREE, px)
                }
            }

        } else if (choiceId == ApprovalOptions.REJECT) {
            startSupportActivity(personDescri, selected, "TYPE_REJECT", px)
        } else if (choiceId == ApprovalOptions.CHANGE) {
            startSupportActivity(personDescri, selected, "TYPE_TRANSFORM", px)
        }
    }

    /**
     * The intent carries only the view-model key and the type. The person data, the selection and
     * the kind go through ApprovalCache's shared fields, so each call overwrites what an earlier
     * one left there. 0x100F is the request code onActivityResult matches.
     */
    internal fun startSupportActivity(
        personDescri: PersonDescri?,
        selected: String?,
        type: String,
        px: NewPersonHandler
    ) {
        val i = Intent(this@DetailActivity, DetailSupportActivity::class.java)
        i.putExtra(DetailSupportActivity.ID_TAG, viewModelKey)
        i.putExtra(DetailSupportActivity.TYPE_TAG, type)
        ApprovalCache.personDescri = personDescri
        ApprovalCache.selectedMember = selected
        ApprovalCache.selectedType = px
        startActivityForResult(i, 0x100F)
    }

    internal fun startHistoryActivity() {
        // The raw detail map is sent to the history screen serialised as JSON.
        vm.reviewApplyStep.processDetailRaw?.also {
            val intent = Intent(this, TimeLineActivity::class.java)
            intent.putExtra(TimeLineActivity.HISTORY_PROCESSDETAIL, Gson().toJson(it))
            startActivity(intent)
        } ?: {
            showError("参数异常")
        }()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            //沟通数刷新
            btnComm.text = initBtnCommTitle()

            when (requestCode) {
                // Only an OK result from DetailSupportActivity continues into the page's return
                // flow; any other result leaves this screen open.
                0x100F -> if (resultCode == Activity.RESULT_OK) {
                    returnAndCallEvent()
                }
            }

        } catch (e: Exception) {
            // Any exception while handling the result ends this screen after a long toast.
            Toast.makeText(this, "审批流执行失败,请重新进入查看结果", Toast.LENGTH_LONG).show()
            finishActivity()
        }
    }

    /**
     * Finds the event handler bound to the configured submit button; with no page the id is "".
     * With no page the whole method does nothing. Otherwise the page's events run except the logic
     * code, and the callback then closes screens.
     */
    private fun returnAndCallEvent() {
        val submitButtonCode = vm.processDetail.taskUiConfig.mobileui.submitbuttoncode

        val handlerId: String = vm.page?.let { page ->
            findButtonHandlerEventCode(page, submitButtonCode)
        } ?: ""

        val context = EventContext(handlerId)

        vm.page?.let {

            executeEventExceptLogicCode(it, context, object : EventCompletionCallback {
                // The same steps run whether result is true or false.
                override fun handler(result: Boolean) {
                    GlobalObservable.postUpdate(RefreshTodoList.observerKey)

                    //清理cacheKey
                    vm.page?.pageCacheKey?.let {
                        // Deletes every cache key the page registered, so a later open of the same
                        // page does not pick up cached values.
                        PageCacheManager.deleteCache(it.toTypedArray())
                    }

                    val backCount = execReturnEvent(handlerId)

                    val success = finishToActivity("ApprovalTodoListActivity")

                    // This screen is closed with RESULT_OK only when no to-do list screen was
                    // reached and no return action moved back. For example, a return action with
                    // pageCount "2" yields 2 here, so no extra finish happens.
                    if (!success && backCount < 1) {
                        setResult(Activity.RESULT_OK)
                        finishActivityCount(1)
                    }

                }
            })

        }
    }


    /**
     * Runs the "return" actions of the handlers whose code equals code; an empty code matches only
     * handlers whose code is empty. backCount is overwritten by each return action, so the last
     * one decides the result.
     */
    private fun execReturnEvent(code: String): Int {
        val page = vm.page ?: return 0
        val bean = page.eventHandler.pageBean
        if (bean.handlers?.isNotEmpty() != true) {
            return 0
        }

        var backCount = 0

        val filterEventBean = ArrayList<EventBean>()
        bean.handlers?.forEach {
            if (it.code == code) {
                filterEventBean.add(it)
            }
        }

        filterEventBean.forEach {

            it.actions.forEach {

                when (it.type) {
                    "return" -> {

                        // Any action of type "return" must be a ReturnBean; anything else throws
                        // ClassCastException.
                        val returnBean = it as ReturnBean

                        // Neither a page code nor a count closes one page. A count closes that
                        // many pages. A page code closes back to that page and reports how many
                        // pages finishToPage closed.
                        if (returnBean.pageCode.isNullOrEmpty()) {
                            if (returnBean.pageCount.isNullOrEmpty()) {
                                FormPageNavigation.finishPage()
                                backCount = 1
                            } else {
                                val number = SafeParser.safeToInt(returnBean.pageCount)
                                backCount = number
                                FormPageNavigation.finishPageCount(number)
                            }

                        } else {
                            backCount = FormPageNavigation.finishToPage(returnBean.pageCode!!)
                        }
                    }
                }
            }
        }

        return backCount
    }

    private fun getWithDrawLogicCode(processDetail: ProcessDetail): String {
        // A missing config or action block gives "".
        return processDetail.taskUiConfig?.actions?.withdrawlogiccode ?: ""
    }

    private fun showBtnWithDraw(processDetail: ProcessDetail): Boolean {
        val mbCode = mbcode
        // TextUtils.equals counts two nulls as equal, so a null account code and a null applicant
        // code still pass this check.
        return TextUtils.equals(mbCode, vm.applyUserCode)
                && processDetail.hasHandle
                && !processDetail.hasEnd
                && !TextUtils.isEmpty(withdrawlogiccode)
    }

    override fun onBackPressed() {
        // With a form page, the page decides: the screen closes only when the callback reports
        // true, and null counts as not closing.
        if (vm.page != null) {
            vm.page!!.tryToClosePage {
                if (it == true) {
                    finishActivity()
                }
            }
        } else {
            finishActivity()
        }

    }

    // region ProcessDetailInterface
    override fun getActivity(): Activity? {
        // Returns null once the activity is destroyed or finishing.
        return if (!isDestroyed && !isFinishing) {
            return this

        } else {
            null
        }
    }

    override fun renderBodyToView(): View {
        // Throws if called before onCreate has assigned the container.
        return rootView!!
    }

    override fun getProcessDetail(): Map<String, Any>? {
        // The same map that startHistoryActivity serialises for the history screen.
        return vm.reviewApplyStep.processDetailRaw
    }

    /**
     * No menu is rendered here; the screen uses navigationBar's right button set in initPageUi.
     */
    override fun renderPageMenu(menu: View?) {
    }

    /**
     * No-op; the title is set on navigationBar in initPageUi from the process definition name.
     */
    override fun renderPageTitle(anyElement: Any) {
    }
    // endregion
}
