/*
 * Shows a tree of organization and member nodes and lets the user check one node or several,
 * depending on intent extras. Node maps, the tree and any earlier selection are read from
 * MemberPickerService references, and the service is handed this activity so its asynchronous
 * member loads and searches can call back into setAllNodes, addNodes, setSearchNodes and
 * refreshUI. Both adapters report checks through one shared listener, which keeps the live
 * selection. Confirming passes that selection to the service's select listener. Back restores the
 * checked flags the picker opened with, and reset clears them.
 */
package com.ixrenix.apaas.widget.view.memberpicker.activity

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.activity.BaseSelectionActivity
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import com.ixrenix.apaas.widget.view.memberpicker.MemberPickerService
import com.ixrenix.apaas.widget.view.memberpicker.adapter.TreeRecyclerAdapter
import com.ixrenix.apaas.widget.view.memberpicker.adapter.TreeSearchAdapter
import com.ixrenix.apaas.widget.view.memberpicker.bean.Node
import com.ixrenix.apaas.widget.view.memberpicker.listener.NodeCheckListener

class MemberPickerActivity : BaseSelectionActivity() {

    private lateinit var nodesRv: RecyclerView
    private lateinit var searchRv: RecyclerView

    /**
     * Filled from intent extras in getIntentData before any view or adapter reads them; a missing
     * displaySetting becomes an empty string.
     */
    private var title: String? = null
    private var scene: String? = null
    private var multiSelectAble = false
    private var searchAble = false
    private var displaySetting = ""

    //仅在多选中生效,单选预设值无意义
    private var multiSelectNodes: List<Node> = mutableListOf()
    /**
     * Selection the picker opened with, kept unchanged so the back button can restore it;
     * realSingleSelectNode holds the live choice.
     */
    private var singleSelectNode: Node? = null

    /**
     * Replaced by the service's values in getIntentData only when both the reference and its
     * target are non-null; otherwise they stay empty.
     */
    private var allNodes: List<Node> = mutableListOf()
    private var orgNodeMap = mapOf<String, Node>()
    private var memberNodeMap = mapOf<String, Node>()

    private var nodesAdapter: TreeRecyclerAdapter? = null
    private var searchAdapter: TreeSearchAdapter? = null

    /**
     * Used as a set: every stored value is true and only the keys are read, so Node equality
     * decides duplicates, and confirm returns nodes in insertion order.
     */
    private val realMultiSelectNodesMap = mutableMapOf<Node, Boolean>()//多选,选中所有节点

    private var realSingleSelectNode: Node? = null//单选

    //控制不同列表显示的变量
    private var isShowSearchRv = false

    /**
     * In multi-select a check adds the node and an uncheck removes it. In single-select the
     * previous node's checked flag is cleared before it is replaced, so one node shows checked; an
     * uncheck leaves nothing selected. Every call then refreshes the reset button.
     */
    private val nodeCheckListener = object : NodeCheckListener {
        override fun check(node: Node?, checked: Boolean) {
            node ?: return
            if (multiSelectAble) {
                if (checked) {
                    if (!realMultiSelectNodesMap.containsKey(node)) {
                        realMultiSelectNodesMap[node] = true
                    }
                } else {
                    if (realMultiSelectNodesMap.containsKey(node)) {
                        realMultiSelectNodesMap.remove(node)
                    }
                }

            } else {
                realSingleSelectNode?.checked = false
                realSingleSelectNode = if (checked) node else null
            }

            setResetButtonColor()
        }
    }

    /**
     * The service gets this instance first so its callbacks can reach the activity. Intent and
     * service data are read before initView and initData, which depend on the flags and node
     * lists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        MemberPickerService.memberPickerActivityInstance = this

        hideNavigationBar()
        setContentView(R.layout.activity_memberpicker)
        getIntentData()
        initResetButton()
        initView()
        initData()
        setResetButtonColor()
    }


    private fun getIntentData() {
        val bundle = intent.getExtras()
        // The activity expects extras; starting it without any makes this line throw.
        title = bundle!!.getString("title")
        scene = bundle.getString("scene")
        displaySetting = bundle.getString("displaySetting") ?: ""
        multiSelectAble = bundle.getBoolean("multiSelectAble")
        searchAble = bundle.getBoolean("searchAble")
        singleSelectNode = bundle.getSerializable("singleSelectNode") as Node?
        MemberPickerService.orgNodeMapReference?.get()?.let {
            orgNodeMap = it
        }
        MemberPickerService.memberNodeMapReference?.get()?.let {
            memberNodeMap = it
        }
        MemberPickerService.dataTreeNodes?.get()?.let {
            allNodes = it
        }

        // A node from the service overrides the serialized extra and also becomes the live
        // selection, so confirming without changes returns it.
        MemberPickerService.singleSelectNode?.get()?.let { selectedNode ->
            singleSelectNode = selectedNode
            realSingleSelectNode = singleSelectNode
        }
        // Preselected nodes seed the live map, so an untouched confirm returns them and the reset
        // button starts enabled.
        MemberPickerService.multiSelectNodes?.get()?.let { selectedNodes ->
            multiSelectNodes = selectedNodes.toMutableList()
            //多选,初始化列表选中态
            if (selectedNodes.isNotEmpty()) {
                selectedNodes.forEach {
                    realMultiSelectNodesMap[it] = true
                }
            }
        }
    }

    private fun initResetButton() {
        setResetButtonColor()
    }

    private fun initView() {
        // Back undoes this session's changes through the nodes' checked flags: live selections are
        // cleared first, then entry selections are set again, so a node in both ends up checked.
        // Example: entry {A, B}, live {B, C}: B and C are cleared, then A and B are set, leaving A
        // and B checked.
        navigationBar.leftItem.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                if (multiSelectAble) {
                    if (multiSelectNodes.isEmpty() && realMultiSelectNodesMap.isNotEmpty()) {
                        realMultiSelectNodesMap.keys.forEach {
                            it.checked = false
                        }
                    }
                    if (multiSelectNodes.isNotEmpty() && realMultiSelectNodesMap.isEmpty()) {
                        multiSelectNodes.forEach {
                            it.checked = true
                        }
                    }
                    if (multiSelectNodes.isNotEmpty() && realMultiSelectNodesMap.isNotEmpty()) {
                        realMultiSelectNodesMap.keys.forEach {
                            it.checked = false
                        }
                        multiSelectNodes.forEach {
                            it.checked = true
                        }
                    }
                } else {
                    // Single select restores the same way: the current node is cleared and the
                    // entry node is checked again.
                    if (singleSelectNode == null && realSingleSelectNode != null) {
                        realSingleSelectNode?.checked = false
                    }
                    if (singleSelectNode != null && realSingleSelectNode == null) {
                        singleSelectNode?.checked = true
                    }
                    if (singleSelectNode != null && realSingleSelectNode != null) {
                        realSingleSelectNode?.checked = false
                        singleSelectNode?.checked = true
                    }

                }
                finish()
            }
        })

        // Title is translated, or left empty when the extra was missing.
        navigationBar.title = title?.let { translate(it) } ?: ""

        if (searchAble) {
            searchContainer.visibility = View.VISIBLE
        } else {
            searchContainer.visibility = View.GONE
        }

        nodesRv = findViewById(R.id.recyclerview)
        nodesRv.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
        nodesRv.layoutManager = LinearLayoutManager(this)

        searchRv = findViewById(R.id.searchRv)
        searchRv.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
        searchRv.layoutManager = LinearLayoutManager(this)

        //绑定搜索框监听
        searchEditText.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Clearing the text returns to the tree; the search list is only shown after Enter.
            override fun afterTextChanged(s: Editable?) {
                //搜索框为空时恢复节点列表并隐藏清除按钮
                if(TextUtils.isEmpty(s?.toString())){
                    setSearchRvVisible(false)
                    searchClearButton.visibility = View.GONE
                }else{
                    searchClearButton.visibility = View.VISIBLE
                }
            }
        })
        // On Enter key-down the keyboard is hidden, the search list is shown and a progress dialog
        // blocks input until setSearchNodes closes it. Returning true consumes the key; every
        // other key falls through.
        searchEditText.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                val string = searchEditText.text.toString()
                //隐藏软键盘
                val inputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager
                    .hideSoftInputFromWindow(searchEditText.windowToken, 0)
                setSearchRvVisible(true)
                //使界面不能操作,显示加载动画
                ProgressDialog.Continue.open(this, translate("正在加载数据，请稍候..."))
                MemberPickerService.searchMembers(string)

                return@setOnKeyListener true
            }
            false
        }
        searchClearButton.setOnClickListener {
            searchEditText.setText("")
            setSearchRvVisible(false)
        }
    }


    /**
     * Builds the tree adapter from the data gathered in getIntentData; only single-select passes
     * the entry node to it.
     */
    private fun initData() {
        nodesAdapter =
            TreeRecyclerAdapter(this, orgNodeMap, allNodes, displaySetting)
        nodesAdapter?.setMultiSelectAble(multiSelectAble)
        //单选判断
        if (!multiSelectAble) {
            nodesAdapter?.setSingleSelectNode(singleSelectNode)
        }
        val activity = this

        // Rows with a non-empty memberid are members and ignore clicks. Organization rows start a
        // member request unless the service reports a repeat for that orgstructid; results come
        // back through addNodes or refreshUI.
        nodesAdapter?.setOnTreeNodeClickListener { holder, value, position ->
            if (!TextUtils.isEmpty(value.memberid)) return@setOnTreeNodeClickListener
            if (MemberPickerService.isRepeatRequest(value.orgstructid)) return@setOnTreeNodeClickListener
            //拉加载动画
            activity.setProgressBarVisibility(holder!!, View.VISIBLE)
            MemberPickerService.requestMembers(value.orgstructid)
        }

        nodesAdapter?.setNodeCheckListener(nodeCheckListener)

        nodesRv.adapter = nodesAdapter


        // The search adapter shares the same check listener, so checks made in search results
        // change the same live selection as the tree.
        searchAdapter = TreeSearchAdapter(displaySetting)

        searchRv.adapter = searchAdapter

        searchAdapter?.setMultiSelectAble(multiSelectAble)

        searchAdapter?.setNodeCheckListener(nodeCheckListener)

    }

    /**
     * Reset is enabled only when the current mode has something selected; otherwise it is dimmed
     * to 0.4 alpha.
     */
    private fun setResetButtonColor() {
        val multiSelectIsNotEmpty =
            multiSelectAble && realMultiSelectNodesMap.isNotEmpty()//多选列表有元素
        val singleSelectNodeNotNull =
            !multiSelectAble && realSingleSelectNode != null//单选对象不为空
        resetBtn.isEnabled = multiSelectIsNotEmpty || singleSelectNodeNotNull
        resetBtn.alpha = if (resetBtn.isEnabled) 1.0f else 0.4f
    }

    /**
     * In single-select with nothing chosen, an empty list is sent. Without a registered listener
     * nothing happens and the activity stays open. The listener is cleared after use, so a second
     * confirm does nothing.
     */
    override fun onSelectionConfirm() {
        val selectedNodes = ArrayList<Node>()
        if (multiSelectAble) {
            selectedNodes.addAll(realMultiSelectNodesMap.keys)
        } else {
            realSingleSelectNode?.let {
                selectedNodes.add(it)
            }
        }
        MemberPickerService.memberPickerSelectListener?.let {
            it.onSelect(selectedNodes)
            finish()
            MemberPickerService.memberPickerSelectListener = null
        }
    }

    /**
     * Clears the checked flag on every member node, not only the selected ones, then empties the
     * live selection. The entry selection is kept, so back can still restore it.
     */
    override fun onSelectionReset() {
        //所有成员节点取消选中,之后执行reset
        if (memberNodeMap.isNotEmpty()) {
            memberNodeMap.values.forEach {
                it.checked = false
            }
        }

        if (multiSelectAble) {
            realMultiSelectNodesMap.clear()
        } else {
            realSingleSelectNode = null
        }
        setResetButtonColor()
        nodesAdapter?.notifyDataSetChanged()
    }


    /**
     * Called from outside the activity to replace the whole tree.
     */
    fun setAllNodes(nodes: List<Node>) {
        this.allNodes = nodes
        nodesAdapter?.setNodes(nodes)
    }

    /**
     * Passes the visible item range to the adapter; if the layout manager is not a
     * LinearLayoutManager, the new nodes are not passed on.
     */
    fun addNodes(nodes: List<Node>, orgStructId: String) {
        nodesAdapter?.notifyDataSetChanged()
        //只刷新可视范围内节点
        val lm = nodesRv.layoutManager
        if (lm is LinearLayoutManager) {
            val firstPosition = lm.findFirstVisibleItemPosition()
            val lastPosition = lm.findLastVisibleItemPosition()

            nodesAdapter?.addMemberNodes(nodes, orgStructId, firstPosition, lastPosition)
        }
    }

    /**
     * Skipped once the activity is finishing or destroyed. It closes the dialog opened by the
     * Enter handler.
     */
    fun setSearchNodes(nodes: List<Node>?) {
        if (isActivityDestroy()) return
        ProgressDialog.Continue.close()
        searchAdapter?.setNodes(nodes)
        searchAdapter?.notifyDataSetChanged()
    }

    /**
     * Also closes the progress dialog, and does nothing after the activity is finishing or
     * destroyed.
     */
    fun refreshUI() {
        if (isActivityDestroy()) return
        ProgressDialog.Continue.close()
        nodesAdapter?.notifyDataSetChanged()
    }

    private fun setProgressBarVisibility(viewHolder: RecyclerView.ViewHolder, visibility: Int) {
        nodesAdapter?.setProgressBarVisibility(viewHolder, visibility)
    }

    /**
     * Shows either the tree or the search results, never both; isShowSearchRv mirrors which one is
     * visible.
     */
    private fun setSearchRvVisible(visible: Boolean) {
        if (visible) {
            nodesRv.visibility = View.GONE
            searchRv.visibility = View.VISIBLE
            isShowSearchRv = true
        } else {
            nodesRv.visibility = View.VISIBLE
            searchRv.visibility = View.GONE
            isShowSearchRv = false
        }
    }

    /**
     * Hides the navigation bar in immersive mode and asks for dark status-bar icons.
     */
    private fun hideNavigationBar() {
        val decorView = window.decorView
        val uiOptions = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        decorView.systemUiVisibility = uiOptions;
    }


    /**
     * Clears the service's references so later callbacks no longer reach this activity; pickerView
     * is cleared as well.
     */
    override fun onDestroy() {
        super.onDestroy()
        MemberPickerService.memberPickerActivityInstance = null
        MemberPickerService.pickerView = null
    }

    private fun isActivityDestroy(): Boolean {
        return (this.isFinishing || this.isDestroyed)
    }
}
