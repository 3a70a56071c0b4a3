/*
 * Drives the second step of an approval action: it reads a view-model id and an action type from
 * the intent, shows only the sections that action needs, loads the candidate people, and on
 * confirm sends the chosen people, the comment and the copy-to recipients to the view model.
 * People are picked in an ObjPickerBottomSheetFragment bottom sheet whose listeners write the
 * result back into the activity's lists and chip adapters. Candidates, selections and search
 * results live in mutable lists shared by the loaders, the dialog and the confirm handler, and
 * several flows read ApprovalCache, which is cleared when the screen is destroyed. onCreate must
 * obtain the view model before any init step, and initPersonSelectView must run before
 * showViewWithConfig because later steps reuse or replace personAdapter.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.engine.newapproval.cache.ApprovalCache
import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.newapproval.model.person.MemberTree
import com.ixrenix.apaas.engine.newapproval.model.person.Person
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.model.rollback.RollbackNode
import com.ixrenix.apaas.engine.newapproval.step.ApprovalOptions
import com.ixrenix.apaas.engine.newapproval.step.NewPersonHandler
import com.ixrenix.apaas.engine.newapproval.ui.todo.RefreshTodoList
import com.ixrenix.apaas.photolib.util.setOnSafeClickListener
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.showToast
import com.ixrenix.apaas.widget.view.objpicker.ObjPickerBottomSheetFragment
import com.ixrenix.apaas.widget.view.objpicker.OnLoadMoreListener
import com.ixrenix.apaas.widget.view.objpicker.OnPullRefreshListener
import com.ixrenix.apaas.widget.view.objpicker.bean.ExtraProperty
import com.ixrenix.apaas.widget.view.objpicker.bean.Node

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * One screen serves every action type; which flow runs is fixed once, from the TYPE_TAG extra.
 */
class DetailSupportActivity : NavigationActivity() {
    /**
     * Intent extra keys and the action type values callers pass under TYPE_TAG;
     * TYPE_AGREE_WITHOUT_SELECTION's string value is "TYPE_AGREE_FINAL", so callers must send that
     * value, not the constant's name.
     */
    companion object {
        val ID_TAG = "id"
        val TYPE_TAG = "stepType"
        val SELECT_TAG = "selectType"
        val TYPE_SUBMIT = "TYPE_SUBMIT"
        val TYPE_AGREE = "TYPE_AGREE"
        const val TYPE_AGREE_WITHOUT_SELECTION = "TYPE_AGREE_FINAL"
        const val TYPE_ADD = "TYPE_ADD" // 加签
        const val TYPE_REJECT = "TYPE_REJECT"
        const val TYPE_ABORT = "TYPE_ABORT"
        const val TYPE_TRANSFORM = "TYPE_TRANSFORM"
        const val TYPE_ROLLBACK = "TYPE_ROLLBACK"
        const val TYPE_SHARE = "TYPE_SHARE"
        const val TYPE_UNKNOWN = "UNKNOWN"
        const val SUBMIT_SUCCESS = 0x101
        const val SUBMIT_FAILED = 0x110
        const val SUPPORT_REQUEST = 0x100F
        /**
         * Adapter modes: the deletable mode shows a delete icon on each chip and its click
         * callback removes the person, while the confirm mode shows a check icon and has a no-op
         * click.
         */
        const val ADAPTER_TYPE_DELETABLE = 0
        const val ADAPTER_TYPE_CONFIRM = 1
    }

    private lateinit var editContainer: LinearLayout
    private lateinit var vm: DetailViewModel
    private lateinit var commentsEditText: EditText
    private var selectBtn: ImageView? = null
    private lateinit var selectedPersonList: RecyclerView
    private lateinit var addSwitch: Switch
    private lateinit var titleSelectPerson: TextView
    private lateinit var targetPicker: View
    private lateinit var rejectPersonLayout: View

    // 方式二 人员选择 view
    private lateinit var rejectPersonList: RecyclerView

    private lateinit var confirmBtn: Button
    /**
     * Set from the intent in onCreate and read by the confirm button handler; it stays
     * TYPE_UNKNOWN when the extra is missing.
     */
    private var actionType = TYPE_UNKNOWN
    /**
     * Passed to the approver picker as its tree mode; initAgreePersons resets it to flat-list
     * mode.
     */
    internal var isTree = false

    // 回退类型 顺序回退 / 跳过回退
    private lateinit var trb: RadioGroup

    // 驳回
    private lateinit var rollbackLayout: LinearLayout
    private lateinit var rollbackTypeLayout: LinearLayout
    private lateinit var rb: RadioGroup
    /**
     * Empty until a rollback node radio button is checked; the reject branch refuses to submit
     * while it is blank.
     */
    private var selectedNodeKey = "" // 所选节点的Key
    /**
     * True in countersign mode, which forces the approver picker into multi-select.
     */
    private var addMode = false
    /**
     * personList holds the candidates shown in the picker, selectedPersons the current choice
     * shown as chips, and searchDataSourceList the picker's search results.
     */
    internal val personList: MutableList<Node> = mutableListOf() // 所有可选的数据
    private val selectedPersons: MutableList<Node> = mutableListOf() // 选择列表中的数据
    private val searchDataSourceList: MutableList<Node> = mutableListOf() // 搜索数据

    // 选择抄送人
    private lateinit var copyToPersonList: RecyclerView
    private lateinit var copyToAdapter: SimplePopMenuAdapter

    /**
     * Copy-to counterparts of the approver lists; an empty copyToList means the tree has not been
     * loaded yet, so initCopyToUsersList fetches it on first use.
     */
    internal val copyToList: MutableList<Node> = mutableListOf()
    private val copyToselections: MutableList<Node> = mutableListOf()
    private val copyTosearchDsList: MutableList<Node> = mutableListOf()
    private var copyToSelectionBtn: ImageView? = null
    internal var originCopyToList: MemberTree? = null

    /**
     * Combined with selectedPersons by the view model to build the share payload.
     */
    internal var originPersonData: MemberTree? = null // 分享人员数据
    /**
     * Both picker dialogs use this title; the share flow replaces it before loading people.
     */
    private var objPickDialogTitle = "选择审批人"
    private val completionCallback = object : CompletionCallback<ApplyProcessInstance> {
        override fun successHandler(result: ApplyProcessInstance) {
            closeProgress()
            GlobalObservable.postUpdate(RefreshTodoList.observerKey)
            if (!finishToActivity("ApprovalTodoListActivity")) {
                setResult(Activity.RESULT_OK)
                finishActivity()
            }
        }

        override fun failHandler(e: Exception) {
            closeProgress()
            this@DetailSupportActivity.showExceptionAlert(e)
        }
    }

    /**
     * Views are bound first, then the view model is looked up by id; the remaining init steps all
     * touch vm, so a missing id finishes the screen before they run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "support detail has been called")
        setContentView(R.layout.nu_activity_detail_support)
        editContainer = findViewById(R.id.approval_edit_container)
        commentsEditText = findViewById<EditText>(R.id.comment)
        val textView2 = findViewById<TextView>(R.id.textView2)
        textView2.text = translate(resources.getString(R.string.approval_advice))
        commentsEditText.setHint(translate(resources.getString(R.string.nu_enter_approval_advice)))

        addSwitch = findViewById(R.id.layout_add_switch)
        rollbackLayout = findViewById(R.id.rollback_node_layout)
        rb = findViewById(R.id.rollback_radio_group)
        rollbackTypeLayout = findViewById(R.id.rollback_type_layout)
        trb = findViewById(R.id.rollback_type_radio_group)
        // 人员选择组件
        titleSelectPerson = findViewById(R.id.select_person_title)
        targetPicker = findViewById(R.id.select_layout)
        // 方式二
        rejectPersonLayout = findViewById(R.id.reject_layout)
        confirmBtn = findViewById(R.id.sure_button)
        // The view model is shared through DetailViewModel.getVM by id string, so this screen sees
        // the state set up by the detail screen that opened it.
        if (intent.getStringExtra(ID_TAG) != null) {
            vm = DetailViewModel.getVM(intent.getStringExtra(ID_TAG)!!)
        } else {
            finish()
            return
        }
        val bar = getNavigationBar()
        bar.setTitle(vm.getChoiceTitle())
        // Creates personAdapter, which showViewWithConfig refreshes or replaces depending on the
        // action.
        initPersonSelectView()
        initMakeCopyLayouts()
        actionType = intent.getStringExtra(TYPE_TAG) ?: TYPE_UNKNOWN
        // A missing type arrives as "", which falls into showViewWithConfig's else branch and
        // finishes the screen.
        showViewWithConfig(intent.getStringExtra(TYPE_TAG) ?: "")
        initAction()
    }

    /**
     * Each confirm branch starts with progress already open, so every early return closes it; a
     * branch that calls the view model leaves progress open for the completion callback to close.
     */
    private fun initAction() {
        confirmBtn.setOnClickListener {
            openProgress(translate("正在加载数据"))
            var selection: String
            val comment = commentsEditText.text.toString()
            when (actionType) {
                TYPE_ROLLBACK -> {
                    // -1 is RadioGroup's value for no checked button.
                    if (rb.checkedRadioButtonId == -1) {
                        showError(
                            getString(R.string.empty_rollback_node)
                        )
                        closeProgress()
                        return@setOnClickListener
                    }

                    // With needTip true, an empty selection also shows a prompt naming the missing
                    // role.
                    selection = getSelections(true, actionType)
                    val rollbackType: String
                    if (selection.isNotEmpty()) {
                        // Only the step-by-step button yields "fallback"; any other checked
                        // button, or none, yields "sendback".
                        rollbackType = if (trb.checkedRadioButtonId != R.id.rb_by_step) {
                            "sendback"
                        } else {
                            "fallback"
                        }
                    } else {
                        closeProgress()
                        return@setOnClickListener
                    }

                    // Uses the overload that takes a node key and rollback type; an empty string
                    // is passed in the node-key position here.
                    vm.applyProcess(
                        selection, comment, "", rollbackType,
                        vm.getSelectionsForShareAndCopy(copyToselections, originCopyToList),
                        completionCallback
                    )
                    return@setOnClickListener
                }
                // These actions only need a non-empty approver list and use the shorter
                // applyProcess overload, without node key or rollback type.
                TYPE_SUBMIT, TYPE_AGREE, TYPE_TRANSFORM, TYPE_ADD -> {
                    selection = getSelections(true, actionType)
                    if (selection.isNotEmpty()) {
                        vm.applyProcess(
                            selection, comment,
                            vm.getSelectionsForShareAndCopy(copyToselections, originCopyToList),
                            completionCallback
                        )
                    } else {
                        closeProgress()
                        return@setOnClickListener
                    }
                }
                // A null selectedType means the previous step did not record how the next approver
                // is chosen, so the user is sent back.
                TYPE_REJECT -> {
                    if (ApprovalCache.selectedType == null) {
                        showError(translate("节点提交错误,请退回上一步骤"))
                        closeProgress()
                        return@setOnClickListener
                    } else if (
                        ApprovalCache.selectedType != NewPersonHandler.END
                        && ApprovalCache.selectedType != NewPersonHandler.NULL) {
                        // Only when a next approver exists must someone be picked; for END and
                        // NULL the selection stays empty.
                        selection = getSelections(true, actionType)
                        if (TextUtils.isEmpty(selection)) {
                            closeProgress()
                            return@setOnClickListener
                        }
                    } else {
                        selection = ""
                    }

                    // A rollback type is sent only when the view model says the return mode is
                    // choosable; otherwise null is passed.
                    var rollbackType: String? = null
                    if (vm.getTurnbackChiceable()) {
                        rollbackType = if (trb.checkedRadioButtonId != R.id.rb_by_step) {
                            "sendback"
                        } else {
                            "fallback"
                        }
                    }
                    // Checked after the person check, so an empty person list is reported before a
                    // missing node.
                    if (selectedNodeKey.isBlank()) {
                        showError(translate("请选择退回节点"))
                        closeProgress()
                        return@setOnClickListener
                    }
                    vm.applyProcess(
                        selection, comment, selectedNodeKey, rollbackType,
                        vm.getSelectionsForShareAndCopy(copyToselections, originCopyToList),
                        completionCallback
                    )
                    return@setOnClickListener
                }
                // The approvers were already chosen on the previous screen and come straight from
                // ApprovalCache; null becomes an empty string.
                TYPE_AGREE_WITHOUT_SELECTION -> {
                    val approvals = ApprovalCache.selectedMember ?: ""
                    vm.applyProcess(
                        approvals, comment,
                        vm.getSelectionsForShareAndCopy(copyToselections, originCopyToList),
                        completionCallback
                    )
                    return@setOnClickListener
                }
                // Aborting requires a reason; the comment is passed to startNextStep with
                // ApprovalOptions.ABORT instead of applyProcess.
                TYPE_ABORT -> {
                    if (comment.isBlank()) {
                        showToast(this, "请填写终止原因")
                        closeProgress()
                        return@setOnClickListener
                    } else {
                        vm.startNextStep(ApprovalOptions.ABORT, completionCallback, comment)
                        return@setOnClickListener
                    }
                }
                TYPE_SHARE -> {
                    selection = vm.getSelectionsForShareAndCopy(
                        selectedPersons, originPersonData
                    )
                    // The share payload counts as empty either as an empty string or as the text
                    // "[]".
                    if (selection.isEmpty() || selection == "[]") {
                        showTip(
                            "提示",
                            translate(
                                resources.getString(R.string.please_select_persons) + "分享人"
                            )
                        )
                        closeProgress()
                        return@setOnClickListener
                    } else {
                        // Sharing reports through its own callback rather than completionCallback.
                        vm.applyShare(selection, ShareSupportCompletionCallback(this))
                        return@setOnClickListener
                    }
                }
                TYPE_UNKNOWN -> {
                    closeProgress()
                }
            }
        }

        // The switch toggles between countersign and normal agree: it tells the view model first,
        // then reloads candidates. The agree loader closes the progress opened here; the
        // countersign loader opens its own progress and closes it on failure.
        addSwitch.setOnCheckedChangeListener { _, isChecked ->
            openProgress(translate(""))
            vm.switchAddAndAgree(isChecked)
            addMode = isChecked
            if (isChecked) {
                titleSelectPerson.text = "加签给(多选):"
                initProcessAddedPersons()
            } else {
                titleSelectPerson.text = "选择下一步审批人:"
                initAgreePersons()
            }
        }
    }


    /**
     * For each action type this hides or shows the comment box, add switch, rollback node list,
     * rollback type choice, the tap-to-pick chip area (targetPicker) and the fixed confirmed list
     * (rejectPersonLayout), then starts the matching loader. Any other value finishes the screen.
     */
    private fun showViewWithConfig(actionType: String) {
        when (actionType) {
            TYPE_SUBMIT -> {
                findViewById<View>(R.id.approval_edit_container).visibility = View.GONE
                addSwitch.visibility = View.GONE
                rollbackLayout.visibility = View.GONE
                rollbackTypeLayout.visibility = View.GONE
                // In direct-send mode the approvers come fixed from the cache and are shown
                // read-only instead of through the picker.
                if (vm.getTurnbackIsDirectsend()) {
                    targetPicker.visibility = View.GONE
                    rejectPersonLayout.visibility = View.VISIBLE
                    initAgreeSelectAll()
                } else {
                    targetPicker.visibility = View.VISIBLE
                    rejectPersonLayout.visibility = View.GONE
                    initAgreePersons()
                }
            }
            TYPE_AGREE -> {
                commentsEditText.visibility = View.VISIBLE
                addSwitch.visibility = View.GONE
                rollbackLayout.visibility = View.GONE
                rollbackTypeLayout.visibility = View.GONE
                // SELECTED means the approvers were set on the previous step, so they are shown
                // read-only.
                if (ApprovalCache.selectedType == NewPersonHandler.SELECTED) {
                    targetPicker.visibility = View.GONE
                    rejectPersonLayout.visibility = View.VISIBLE
                    initAgreeSelectAll()
                } else {
                    targetPicker.visibility = View.VISIBLE
                    rejectPersonLayout.visibility = View.GONE
                    initAgreePersons()
                }
            }
            // No picker here; confirm reads the approvers from ApprovalCache.selectedMember.
            TYPE_AGREE_WITHOUT_SELECTION -> {
                commentsEditText.visibility = View.VISIBLE
                addSwitch.visibility = View.GONE
                rollbackLayout.visibility = View.GONE
                targetPicker.visibility = View.GONE
                rejectPersonLayout.visibility = View.GONE
            }
            // Countersign is forced on here: the view model is switched to add mode and addMode
            // enables multi-select.
            TYPE_ADD -> {
                commentsEditText.visibility = View.VISIBLE
                addSwitch.visibility = View.GONE
                rollbackLayout.visibility = View.GONE
                targetPicker.visibility = View.VISIBLE
                rejectPersonLayout.visibility = View.GONE
                titleSelectPerson.text = "加签给(多选):"
                addMode = true
                vm.switchAddAndAgree(true)
                getNavigationBar().setTitle("加签")
                initProcessAddedPersons()
            }

            TYPE_REJECT -> {
                commentsEditText.visibility = View.VISIBLE
                addSwitch.visibility = View.GONE
                // The node list is hidden when the return goes forward or is a no-pass.
                rollbackLayout.visibility = if (vm.getTurnbackIsForward() || vm.getTurnbackIsNoPass()) View.GONE else View.VISIBLE
                if (vm.getTurnbackChiceable()) {
                    rollbackTypeLayout.visibility = View.VISIBLE
                } else {
                    rollbackTypeLayout.visibility = View.GONE
                }
                // The person UI depends on how the next approver is chosen: picker for
                // SINGLE/MULTI, read-only list for SELECTED, nothing for NULL/END, a toast for
                // anything else.
                when (ApprovalCache.selectedType) {
                    NewPersonHandler.SINGLE, NewPersonHandler.MULTI -> {
                        targetPicker.visibility = View.VISIBLE
                        rejectPersonLayout.visibility = View.GONE
                    }
                    NewPersonHandler.SELECTED -> {
                        targetPicker.visibility = View.GONE
                        rejectPersonLayout.visibility = View.VISIBLE
                        initRejectPersonView()
                    }
                    NewPersonHandler.NULL, NewPersonHandler.END -> {
                        targetPicker.visibility = View.GONE
                        rejectPersonLayout.visibility = View.GONE
                    }
                    else -> {
                        Toast.makeText(this, "暂不支持", Toast.LENGTH_SHORT).show()
                    }
                }
                // Runs after the person views are set up because checking the first node
                // immediately refreshes personAdapter; it may finish the screen when no nodes
                // exist.
                initRollbackAndRejectList()
            }
            // The rollback node list starts with the layout's own visibility and is shown only
            // once the asynchronous fetch returns at least one node.
            TYPE_ROLLBACK -> {
                commentsEditText.visibility = View.VISIBLE
                addSwitch.visibility = View.GONE
                targetPicker.visibility = View.GONE
                rejectPersonLayout.visibility = View.VISIBLE
                initRejectPersonView()
                initRollbackListOld()
            }
            TYPE_TRANSFORM -> {
                titleSelectPerson.text = "转交人"
                commentsEditText.visibility = View.VISIBLE
                addSwitch.visibility = View.GONE
                rollbackLayout.visibility = View.GONE
                rollbackTypeLayout.visibility = View.GONE
                targetPicker.visibility = View.VISIBLE
                rejectPersonLayout.visibility = View.GONE
                initTransPersons()
            }
            // Abort only needs the reason text.
            TYPE_ABORT -> {
                commentsEditText.visibility = View.VISIBLE
                commentsEditText.setHint("请输入")
                addSwitch.visibility = View.GONE
                targetPicker.visibility = View.GONE
                rejectPersonLayout.visibility = View.GONE
                rollbackLayout.visibility = View.GONE
                rollbackTypeLayout.visibility = View.GONE
            }
            // Share reuses the member-tree loader used for transfer, with its own picker title.
            TYPE_SHARE -> {
                titleSelectPerson.text = "分享给"
                editContainer.visibility = View.GONE
                addSwitch.visibility = View.GONE
                rollbackLayout.visibility = View.GONE
                rollbackTypeLayout.visibility = View.GONE
                targetPicker.visibility = View.VISIBLE
                rejectPersonLayout.visibility = View.GONE
                objPickDialogTitle = "选择分享人"
                initTransPersons()
            }
            else -> {
                finish()
            }
        }
    }

    /**
     * Fetches rollback nodes and adds one radio button per node whose id is the array index, so
     * the checked id indexes result directly; for three nodes the ids are 0, 1 and 2, and checking
     * 1 reads result[1].nodeKey. Checking 0 at the end fires the listener, which loads the people
     * for the first node.
     */
    private fun initRollbackListOld() {
        val completion = object : CompletionCallback<Array<RollbackNode>> {
            override fun successHandler(result: Array<RollbackNode>) {
                closeProgress()
                if (result.isNotEmpty()) {
                    rollbackLayout.visibility = View.VISIBLE
                    for (i in result.indices) {
                        val node = result[i]
                        val rb = RadioButton(this@DetailSupportActivity)
                        rb.layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        rb.text = node.nodeName
                        rb.id = i
                        this@DetailSupportActivity.rb.addView(rb)
                    }

                    this@DetailSupportActivity.rb.setOnCheckedChangeListener { _, checkedId ->
                        selectedNodeKey = result[checkedId].nodeKey
                        refreshRollbackPersonChoices(selectedNodeKey)
                    }
                    this@DetailSupportActivity.rb.check(0)
                }
            }

            override fun failHandler(e: Exception) {
                closeProgress()
                this@DetailSupportActivity.showExceptionAlert(e)
            }
        }
        vm.rollbackOld(completion)
    }

    /**
     * Replaces the candidates with the people allowed for the chosen node and clears the current
     * choice; when exactly one candidate exists it is selected automatically, so a single-person
     * node needs no picking.
     */
    private fun refreshRollbackPersonChoices(nodeKey: String) {
        openProgress("正在替换人员选择列表")
        vm.rollbackChoicePersion(nodeKey, object : CompletionCallback<PersonDescri> {
            override fun successHandler(result: PersonDescri) {
                // An unchecked cast from the callback's persons list to List<Person>.
                val listData: List<Person> = result.persons as List<Person>
                convertAndInitData(listData)
                selectedPersons.clear()
                if (personList.size == 1) {
                    selectedPersons.addAll(personList)
                }
                personAdapter.refreshData(selectedPersons)
                closeProgress()
            }

            override fun failHandler(e: Exception) {
                closeProgress()
                this@DetailSupportActivity.showExceptionAlert(e)
            }
        })
    }

    // 驳回给谁
    private lateinit var personAdapter: SimplePopMenuAdapter
    /**
     * Replaces the shared personAdapter with a confirm-mode adapter on reject_person_list, so
     * later refreshData calls on personAdapter update this list rather than the chip area set up
     * in initPersonSelectView.
     */
    private fun initRejectPersonView() {
        rejectPersonList = findViewById(R.id.reject_person_list)
        val manager = com.google.android.flexbox.FlexboxLayoutManager(
            this,
            FlexDirection.ROW
        )
        rejectPersonList.layoutManager = manager
        personAdapter = SimplePopMenuAdapter(ADAPTER_TYPE_CONFIRM) {
        }

        rejectPersonList.adapter = personAdapter
    }

    /**
     * 初始化退回节点选项
     */
    private fun initRollbackAndRejectList() {
        // Each entry is a triple used as (radio id, node key, node name). An empty list shows a
        // toast and finishes, so the later block only runs with at least one node.
        val nodeList = vm.getRollbackNodeList()
        if (nodeList.isEmpty()) {
            Toast.makeText(this, "无法执行操作", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        if (nodeList.isNotEmpty()) {

            for (node in nodeList) {
                val rb = RadioButton(this)
                rb.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                rb.text = node.third // nodeName
                rb.id = node.first // index
                this@DetailSupportActivity.rb.addView(rb)
            }

            // Checking a node records its key and rebuilds the people for it; the first node is
            // checked at the end, so this runs once during setup.
            this@DetailSupportActivity.rb.setOnCheckedChangeListener { _, checkedId ->
                val selectedNode = nodeList.filter { it.first == checkedId }[0]
                selectedNodeKey = selectedNode.second
                when (ApprovalCache.selectedType) {
                    NewPersonHandler.SINGLE, NewPersonHandler.MULTI -> {
                        // 替换回退方式一的可选人员列表
                        val personList = initDisAgreePersons(selectedNode.second, nodeList.size)
                        this@DetailSupportActivity.selectedPersons.clear()
                        this@DetailSupportActivity.personAdapter.refreshData(this@DetailSupportActivity.selectedPersons)
                        this@DetailSupportActivity.personList.clear()
                        this@DetailSupportActivity.personList.addAll(personList)
                    }
                    NewPersonHandler.SELECTED -> {
                        // 替换回退方式二 所选的人员
                        this@DetailSupportActivity.selectedPersons.clear()
                        this@DetailSupportActivity.selectedPersons.addAll(
                            initDisAgreePersons(
                                selectedNode.second,
                                nodeList.size
                            )
                        )
                        this@DetailSupportActivity.personAdapter.refreshData(this@DetailSupportActivity.selectedPersons)
                    }
                    // With no next approver both lists are emptied, matching the empty selection
                    // the reject branch sends for NULL/END.
                    NewPersonHandler.NULL, NewPersonHandler.END -> {
                        this@DetailSupportActivity.selectedPersons.clear()
                        this@DetailSupportActivity.personList.clear()
                    }
                    else -> {
                        Toast.makeText(this, "暂不支持", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            this@DetailSupportActivity.rb.check(nodeList[0].first)
        }
    }

    /**
     * Joins each selected person's keyValue with commas and drops the trailing comma; keys "a" and
     * "b" give "a,b," and then "a,b". The actionType parameter shadows the field and only picks
     * the role named in the prompt.
     */
    private fun getSelections(
        needTip: Boolean,
        actionType: String
    ): String {
        var selectedMiui = ""

        for (node in selectedPersons) {
            selectedMiui += node.keyValue + ","
        }

        if (selectedMiui.isNotEmpty()) {
            selectedMiui = selectedMiui.substring(0, selectedMiui.length - 1)
        }

        if (TextUtils.isEmpty(selectedMiui) && needTip) {
            val selectsName = when (actionType) {
                TYPE_ADD -> {
                    "被加签人员"
                }
                TYPE_TRANSFORM -> {
                    "被转办人员"
                }
                else -> {
                    "审批人"
                }
            }
            showTip(
                "提示",
                translate(resources.getString(R.string.please_select_persons) + selectsName)
            )
        }

        return selectedMiui
    }

    // 自定义多选
    private fun initPersonSelectView() {
        val listView = findViewById<RecyclerView>(R.id.selected_list)
        selectedPersonList = listView
        val manager = FlexboxLayoutManager(this, FlexDirection.ROW)
        listView.layoutManager = manager
        personAdapter = SimplePopMenuAdapter(ADAPTER_TYPE_DELETABLE) {
            selectedPersons.remove(it)
            personAdapter.refreshData(selectedPersons)
        }
        listView.adapter = personAdapter

        // A tap opens the picker only when no ACTION_MOVE happened since the last UP; after a drag
        // the next UP just re-arms the flag. Returning false leaves scrolling to the RecyclerView.
        var enableClick = true
        listView.setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                if (enableClick) {
                    showDialog()
                } else {
                    enableClick = true
                }
            }
            if (motionEvent.action == MotionEvent.ACTION_MOVE) {
                enableClick = false
            }
            false
        }

        selectBtn = findViewById(R.id.ic_selection)
        // The chevron icon is set only when IconDataManager returns a bitmap; the click listener
        // is attached either way.
        IconDataManager.getIcon(
            this,
            "chevron-down",
            getColor(R.color.text2),
            60
        )?.let { selectBtn?.setImageDrawable(BitmapDrawable(it)) }
        selectBtn!!.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                showDialog()
            }
        })
    }

    /**
     * Copy-to recipients are set up only when the view model says notification is needed;
     * otherwise the section is hidden and copyToAdapter stays uninitialized, and only this
     * section's listeners lead to code that uses it.
     */
    private fun initMakeCopyLayouts() {
        if (vm.isNeedNotify()) {
            val listView = findViewById<RecyclerView>(R.id.copy_to_selected_list)
            copyToPersonList = listView
            val manager = FlexboxLayoutManager(this, FlexDirection.ROW)
            listView.layoutManager = manager
            copyToAdapter = SimplePopMenuAdapter(ADAPTER_TYPE_DELETABLE) {
                copyToselections.remove(it)
                copyToAdapter.refreshData(copyToselections)
            }
            listView.adapter = copyToAdapter

            // Same tap-versus-drag detection as the approver chip area, opening the copy-to picker
            // instead.
            var enableClick = true
            listView.setOnTouchListener { _, motionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_UP) {
                    if (enableClick) {
                        initCopyToUsersList()
                    } else {
                        enableClick = true
                    }
                }
                if (motionEvent.action == MotionEvent.ACTION_MOVE) {
                    enableClick = false
                }
                false
            }

            copyToSelectionBtn = findViewById(R.id.ic_copy_to_selection)
            IconDataManager.getIcon(
                this,
                "chevron-down",
                getColor(R.color.text2),
                60
            )?.let { copyToSelectionBtn?.setImageDrawable(BitmapDrawable(it)) }

            copyToSelectionBtn!!.setOnSafeClickListener {
                initCopyToUsersList()
            }
        } else {
            findViewById<ConstraintLayout>(R.id.copy_to_layout).visibility = View.GONE
        }
    }

    /**
     * Loads the member tree for transfer and share and hands it to TransPersonsHandler in a
     * coroutine on the default dispatcher; the try block only covers exceptions thrown while
     * starting the request, not failures reported later through the callback.
     */
    private fun initTransPersons() {
        try {
            openProgress(translate("正在加载数据"))
            vm.getAddedSelectionList(object : CompletionCallback<MemberTree> {
                override fun successHandler(result: MemberTree) {
                    GlobalScope.launch {
                        TransPersonsHandler(this@DetailSupportActivity, result).execute()
                    }
                }

                override fun failHandler(e: Exception) {
                    closeProgress()
                    this@DetailSupportActivity.showExceptionAlert(e)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            closeProgress()
            showExceptionAlert(e)
        }
    }

    /**
     * Replaces the candidate list with nodes the view model builds from the given people.
     */
    private fun convertAndInitData(listData: List<Person>) {
        personList.clear()
        personList.addAll(vm.convertPersonListToNodes(listData))
    }

    /**
     * Returns the people allowed for the given rollback node, or an empty list when the view model
     * returns null.
     */
    private fun initDisAgreePersons(nodeKey: String, size: Int): List<Node> {
        val listData = vm.getNodeRollbackPersonList(nodeKey, size)
        return listData?.map { it -> vm.mapPersonDescToNode(it) } ?: emptyList()
    }

    /**
     * Binds a confirm-mode adapter to the read-only list and selects the people whose memberId is
     * in ApprovalCache.selectedMember; "m1,m3" against m1, m2 and m3 selects m1 and m3. A null
     * cache entry leaves the list empty, and no candidate list is loaded here.
     */
    private fun initAgreeSelectAll() {
        // 提交和同意 准备数据
        rejectPersonList = findViewById(R.id.reject_person_list)
        val manager = com.google.android.flexbox.FlexboxLayoutManager(
            this,
            FlexDirection.ROW
        )
        rejectPersonList.layoutManager = manager
        personAdapter = SimplePopMenuAdapter(ADAPTER_TYPE_CONFIRM) {
        }

        rejectPersonList.adapter = personAdapter
        selectedPersons.clear()
        ApprovalCache.selectedMember?.let { selections ->
            val keys = selections.split(",")
            ApprovalCache.personDescri?.persons?.let { personList ->
                selectedPersons.addAll(
                    personList.filter { keys.contains(it.memberId) }
                        .map { vm.mapPersonDescToNode(it) })
            }
        }
        personAdapter.refreshData(selectedPersons)
    }

    /**
     * Flat-list mode: the previous choice from ApprovalCache is preselected, then the candidates
     * are loaded from the cached person description. The !! throws when personDescri exists but
     * its persons list is null.
     */
    private fun initAgreePersons() {
        isTree = false
        selectedPersons.clear()
        ApprovalCache.selectedMember?.let { selections ->
            val keys = selections.split(",")
            ApprovalCache.personDescri?.persons?.let { persons ->
                selectedPersons.addAll(
                    persons.filter { keys.contains(it.memberId) }
                        .map { vm.mapPersonDescToNode(it) }
                )
            }
        }
        personAdapter.refreshData(selectedPersons)
        ApprovalCache.personDescri?.let { persons -> convertAndInitData(persons.persons!!) }
        closeProgress()
    }

    /**
     * Countersign candidates come from the member tree: the current choice and candidates are
     * cleared before AddedPersonsHandler runs on the IO dispatcher.
     */
    private fun initProcessAddedPersons() {
        selectedPersons.clear()
        personAdapter.refreshData(selectedPersons)
        openProgress(translate("正在加载数据"))
        vm.getAddedSelectionList(object : CompletionCallback<MemberTree> {
            override fun successHandler(result: MemberTree) {
                personList.clear()
                GlobalScope.launch(Dispatchers.IO) {
                    AddedPersonsHandler(result, this@DetailSupportActivity).execute()
                }
            }

            override fun failHandler(e: Exception) {
                super.failHandler(e)
                closeProgress()
            }
        })
    }

    /**
     * A loaded copy-to tree is reused; only the first open clears the copy-to choice and fetches
     * the tree, which CopyToUsersSuccessHandler processes on the IO dispatcher.
     */
    private fun initCopyToUsersList() {
        if (copyToList.isNotEmpty()) {
            showCopyToDialog()
            return
        } else {
            copyToselections.clear()
            copyToAdapter.refreshData(copyToselections)

            openProgress(translate("正在加载数据"))
            vm.getAddedSelectionList(object : CompletionCallback<MemberTree> {
                override fun successHandler(result: MemberTree) {
                    copyToList.clear()
                    GlobalScope.launch(Dispatchers.IO) {
                        CopyToUsersSuccessHandler(this@DetailSupportActivity, result).execute()
                    }
                }

                override fun failHandler(e: Exception) {
                    super.failHandler(e)
                    closeProgress()
                }
            })
        }
    }

    // 选人弹窗
    internal var objPickerDialog: ObjPickerBottomSheetFragment? = null

    /**
     * The picker allows several people when the next step takes MULTI approvers or when
     * countersigning.
     */
    private fun showDialog() {
        objPickerDialog = ObjPickerBottomSheetFragment()
        initDialogAttribute(
            isTree,
            personList, selectedPersons, searchDataSourceList,
            personAdapter,
            ApprovalCache.selectedType == NewPersonHandler.MULTI || addMode
        )
        objPickerDialog?.show(supportFragmentManager, "dialog")
    }

    /**
     * The copy-to picker is always a tree and always multi-select.
     */
    internal fun showCopyToDialog() {
        objPickerDialog = ObjPickerBottomSheetFragment()
        initDialogAttribute(
            true,
            copyToList, copyToselections, copyTosearchDsList,
            copyToAdapter, true
        )
        objPickerDialog?.show(supportFragmentManager, "dialog")
    }

    /**
     * Configures the latest picker: at most 100 picks, the current choice preselected, tree or
     * flat data sources. Pull-to-refresh and both load-more listeners finish at once, so the
     * picker never pages. Search results go into searchList, and the submit listener writes the
     * choice into selectedList and refreshes the given adapter.
     */
    private fun initDialogAttribute(
        isTree: Boolean,
        originList: MutableList<Node>, selectedList: MutableList<Node>,
        searchList: MutableList<Node>,
        adapter: SimplePopMenuAdapter, multipleChoosable: Boolean
    ) {
        objPickerDialog?.setTitle(objPickDialogTitle)
        objPickerDialog?.maxSelectLimit = 100
        objPickerDialog?.setDefaultSelect(selectedList)
        objPickerDialog?.treeViewMode = isTree
        if (isTree) {
            objPickerDialog?.setTreeDataSouce(originList)
            objPickerDialog?.setTreeSearchDataSouce(searchList, "")

        } else {
            objPickerDialog?.setDataSource(originList)
            objPickerDialog?.setSearchDataSource(searchList)
        }
        objPickerDialog?.onDSPullRefreshListener = object : OnPullRefreshListener {
            override fun onRefresh() {
                objPickerDialog?.setDSNoMoreData(true)
            }
        }


        objPickerDialog?.bizSearchRequestListener =
            DialogSearchListener(
                isTree,
                searchList,
                originList,
                this
            )
        
        objPickerDialog?.nodeSubmitListener =
            DialogSubmitListener(
                selectedList,
                adapter
            )
        
        objPickerDialog?.onSearchLoadMoreListener = object : OnLoadMoreListener {
            override fun onLoadMore() {
                objPickerDialog?.setSearchLoadMoreComplete()
            }
        }
        objPickerDialog?.onDSLoadMoreListener = object : OnLoadMoreListener {
            override fun onLoadMore() {
                objPickerDialog?.setDsLoadMoreComplete()
            }
        }
        objPickerDialog?.multiSelectable = multipleChoosable
    }


    /**
     * Clearing ApprovalCache here means the selection type and members chosen before this screen
     * do not outlive it.
     */
    override fun onDestroy() {
        super.onDestroy()
        ApprovalCache.clear()
    }

    /**
     * Chip adapter for selected people; it keeps its own copy of the list, so changes to the
     * caller's list show only after another refreshData call.
     */
    class SimplePopMenuAdapter(var viewType: Int, var click: (Node) -> Unit) :
        RecyclerView.Adapter<SimplePopMenuAdapter.SimpleVH>() {
        private val list: MutableList<Node> = mutableListOf()

        fun refreshData(newSelection: List<Node>) {
            list.clear()
            list.addAll(newSelection)
            notifyDataSetChanged()
        }

        class SimpleVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val layout = itemView.findViewById<ConstraintLayout>(R.id.item_layout)
            val name = itemView.findViewById<TextView>(R.id.who)
            val confirm = itemView.findViewById<ImageView>(R.id.ic_confirm)
            val del = itemView.findViewById<ImageView>(R.id.ic_del)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleVH {
            val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.newapproval_item_selection,
                parent,
                false
            )
            return SimpleVH(itemView)
        }

        /**
         * With more than one extra property the label is "name(second property value)". Otherwise
         * the last space-separated word of the first property is used: "Dept (East)" gives
         * "name(East)" and "Dept East" also gives "name(East)". With no extra properties the label
         * text is not set.
         */
        override fun onBindViewHolder(holder: SimpleVH, position: Int) {
            if (list[position].extraProperties.size > 1) {
                holder.name.text = "${list[position].textValue}(${
                    (list[position].extraProperties[1] as ExtraProperty).value
                })"
            } else {
                val depart =
                    list[position].extraProperties.firstOrNull()?.value?.split(" ")?.lastOrNull()
                depart?.let {
                    holder.name.text = if (it.startsWith("(") && it.endsWith(")")) {
                        "${list[position].textValue}${it}"
                    } else {
                        "${list[position].textValue}($it)"
                    }
                }
            }

            // viewType here is the adapter's constructor property, not the parameter of
            // onCreateViewHolder.
            if (viewType == ADAPTER_TYPE_CONFIRM) {
                holder.confirm.visibility = View.VISIBLE
                holder.del.visibility = View.GONE
            } else {
                holder.confirm.visibility = View.GONE
                holder.del.visibility = View.VISIBLE
            }
            // The click reads the node at the position captured when this row was bound.
            holder.layout.setOnClickListener { click(list[position]) }
        }

        override fun getItemCount(): Int {
            return list.size
        }
    }
}
