/*
 * Shows a tree of CascadeNode items that the user can search and select from, and reports the
 * choice back. The nodes, the preselected nodes and the result listener come from static holders
 * in ActivityInnerService, while display options come from string intent extras. The
 * CascadeRecyclerAdapter owns the selection state. Confirming collects the nodes marked
 * isselected, hands them to the listener and closes the screen. Resetting clears every node's
 * mark.
 */
package com.ixrenix.quarora.cascade.activity

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.widget.activity.BaseSelectionActivity
import com.ixrenix.quarora.ActivityInnerService
import com.ixrenix.quarora.cascade.OnCascadeCBClickListener
import com.ixrenix.quarora.cascade.adapter.CascadeRecyclerAdapter
import com.ixrenix.quarora.cascade.bean.CascadeNode
import com.ixrenix.quarora.widget_master.R

/**
 * 级联选择界面
 */
class CascadeSelectActivity : BaseSelectionActivity(), OnCascadeCBClickListener {

    private var mTitle: String = ""

    private lateinit var recycleView: RecyclerView

    /**
     * 存储选择框是否展示
     */
    private var multiSelectAble: String? = "0"

    /**
     * 中间节点选择模式
     */
    private var interMediateSelectMode: String = "disable"

    /**
     * 是否可搜索
     */
    private var searchAble: String? = "1"

    /**
     * 是否隐藏清空按钮
     */
    private var hiddenClearBtn: String? = "0"

    /**
     * 已选内容
     */
    private var selectedNodes: List<CascadeNode> = ArrayList()

    /**
     * 需要展示的节点列表
     */
    private var cascadeNodes: List<CascadeNode> = ArrayList()

    private var mAdapter: CascadeRecyclerAdapter? = null

    private lateinit var hideRoot: String

    /**
     * getIntentData must run before initView and initData, because both read the fields it fills.
     * The clear button is shown only when hiddenClearBtn is "0", which is also the value used when
     * the extra is missing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideNavigationBar()
        setContentView(R.layout.activity_cascade_struct)
        getIntentData()
        initView()
        initData()
        if ("0" == hiddenClearBtn) {
            resetBtn.visibility = View.VISIBLE
        } else {
            resetBtn.visibility = View.GONE
        }
    }

    /**
     * These flags hide the navigation bar in immersive mode and ask for dark status-bar icons.
     */
    private fun hideNavigationBar() {
        val decorView: View = window.decorView
        val option: Int = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        decorView.systemUiVisibility = option
    }

    /**
     * A missing multiSelectAble or searchAble extra becomes "", not the field's initial value.
     * Since only "1" turns on multi-select and the search box, both are off when the extra is
     * absent.
     */
    private fun getIntentData() {
        val bundle = intent.extras
        mTitle = bundle?.getString("title") ?: ""
        multiSelectAble = bundle?.getString("multiSelectAble") ?: ""
        searchAble = bundle?.getString("searchAble") ?: ""
        interMediateSelectMode = bundle?.getString("interMediateSelectMode") ?: "disable"
        hideRoot = bundle?.getString("hideRoot") ?: ""
        hiddenClearBtn = bundle?.getString("hiddenClearBtn") ?: "0"

        // Each holder is read once and then set to null, so a later read finds nothing and the
        // field stays an empty list.
        if (ActivityInnerService.allNodes != null && ActivityInnerService.allNodes.get() != null) {
            cascadeNodes = ActivityInnerService.allNodes.get() as List<CascadeNode>
            ActivityInnerService.allNodes = null
        }
        if (ActivityInnerService.selectNodes != null && ActivityInnerService.selectNodes.get() != null) {
            selectedNodes = ActivityInnerService.selectNodes.get() as List<CascadeNode>
            ActivityInnerService.selectNodes = null
        }
    }

    private fun initView() {
        navigationBar.title = mTitle
        recycleView = findViewById(R.id.cascade_recyclerview)
        searchContainer.visibility = if ("1" == searchAble) View.VISIBLE else View.GONE
        recycleView.addItemDecoration(lightDivider())
        recycleView.layoutManager = LinearLayoutManager(this)
        // Every edit sends the full current text to the adapter, both as the highlight term and as
        // the filter; a null text becomes "".
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val searchContent=s?.toString()?:""
                mAdapter?.setSearchContent(searchContent)
                mAdapter?.searchNodeByName(searchContent)
            }
        })
    }

    private fun initData() {
        mAdapter = CascadeRecyclerAdapter(recycleView,
            this,
            cascadeNodes,
            1,
            R.drawable.tree_ex,
            R.drawable.tree_ec,
            hideRoot
        )
        mAdapter!!.setMultiSelectAble(multiSelectAble == "1")
        // Only the first preselected node is passed on, and an empty list passes null.
        mAdapter!!.setSingleSelectNode(if (selectedNodes.isEmpty()) null else selectedNodes[0])
        mAdapter!!.setInterMediateSelectMode(interMediateSelectMode)
        mAdapter!!.setOnCascadeCBClickListener(this)
        // The adapter receives the same shared listener that pressedRightButton later calls.
        mAdapter!!.setCascadeSelectListener(ActivityInnerService.cascadeSelectListener)
        recycleView.adapter = mAdapter
    }

    override fun onSelectionConfirm() {
        pressedRightButton()
    }

    override fun onSelectionReset() {
        // The button stays disabled until the adapter reports a new selection through onClick.
        resetBtn.isEnabled = false
        pressedLeftButton()
    }

    private fun pressedLeftButton() {
        // 清空选中效果
        for (node in mAdapter!!.getAllNodes()) {
            node.isselected = false
        }
        mAdapter!!.notifyDataSetChanged()
    }

    private fun pressedRightButton() {
        val selectedCascade: MutableList<CascadeNode> = ArrayList()
        // Selected nodes are collected in the order getAllNodes returns them.
        for (node in mAdapter!!.getAllNodes()) {
            if (node.isselected) {
                selectedCascade.add(node)
            }
        }
        // With no listener, the method returns early and the screen stays open.
        if (ActivityInnerService.cascadeSelectListener == null) {
            return
        }
        ActivityInnerService.cascadeSelectListener!!.onSelect(selectedCascade)
        finish()
        // The listener is cleared after it has been called, so a later confirm would take the
        // early return above.
        ActivityInnerService.cascadeSelectListener = null
    }

    /**
     * The adapter calls this whenever the cascade selection changes.
     */
    override fun onClick(isClickEnable: Boolean) {
        resetBtn.isEnabled = isClickEnable
    }

    override fun onDestroy() {
        super.onDestroy()
        // This also clears the shared listener when the screen closes without a confirm.
        ActivityInnerService.cascadeSelectListener = null
    }

    /**
     * Intentionally empty override of the base class hook.
     */
    override fun closeDialog() {}

    /**
     * The divider is 1 dp high and inset 12 dp on each side, with the rounding done by adding 0.5.
     * At density 2.0 the inset is 24 px and the height 2 px; at density 1.5 the inset is 18 px
     * (from 18.5) and the height 2 px.
     */
    private fun lightDivider(): DividerItemDecoration {
        val density = super.getResources().displayMetrics.density
        val inset = (12 * density + 0.5f).toInt()
        val base =
            GradientDrawable().apply {
                setColor(Color.parseColor("#EEEEEE"))
                setSize(0, (1 * density + 0.5f).toInt())
            }
        return DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
            setDrawable(InsetDrawable(base, inset, 0, inset, 0))
        }
    }
}
