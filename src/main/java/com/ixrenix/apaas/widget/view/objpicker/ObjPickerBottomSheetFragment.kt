/*
 * Shows a bottom-sheet picker that lets the user check nodes from a flat list or a tree, search
 * them, review the current picks and submit them. The fragment reads its setters during view
 * creation, so callers set mode, data, title and default picks before the view is built. Checks
 * from either list go through one listener into an ordered key-to-node map plus a matching map of
 * chip views in the flow layout. A second page lists the picks, collects unchecks and applies or
 * rolls them back. Paging and search requests are handed to caller listeners, and the caller
 * pushes results back through the setter and completion methods.
 */
package com.ixrenix.apaas.widget.view.objpicker

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.ixrenix.apaas.photolib.util.setOnSafeClickListener
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.view.objpicker.bean.DirNode
import com.ixrenix.apaas.widget.view.objpicker.bean.LeafNode
import com.ixrenix.apaas.widget.view.objpicker.bean.Node
import com.ixrenix.apaas.widget.view.objpicker.treeview.DirNodeBinder
import com.ixrenix.apaas.widget.view.objpicker.treeview.LeafNodeBinder
import com.ixrenix.apaas.widget.view.objpicker.treeview.TreeNode
import com.ixrenix.apaas.widget.view.objpicker.treeview.TreeViewAdapter

/**
 * Holds the whole picker state. The two layouts, firstLayout (list, search and chips) and
 * secondLayout (review of picks), are switched by animation. Both first-page lists share
 * nodeCheckListener, so a check made in search results also shows up in the main list.
 */
class ObjPickerBottomSheetFragment : BottomSheetDialogFragment() {
    /**
     * 树模式打开
     */
    var treeViewMode: Boolean = false

    /**
     * 选择内容中的值是否额外显示
     */
    var showExtraInPreSelect: Boolean = true

    /**
     * 重置按钮是否可用
     */
    private var isfirstPageBtnRestEnable = true

    /**
     * 是否是查询结果
     */
    private var isShowSearchRv: Boolean = false

    private var firstLayout: View? = null
    private var secondLayout: View? = null
    private var firstPageRv: XRecyclerView? = null
    private var searchRv: XRecyclerView? = null
    private var secondPageRv: RecyclerView? = null

    /**
     * The current picks, keyed by keyValue. Insertion order sets both chip order and the order of
     * the list passed to onSubmit; putting the same key again replaces the node without moving it.
     */
    private var selectNodeMap = LinkedHashMap<String, Node>()
    /**
     * Chip views in selectLayout under the same keys as selectNodeMap. It can hold fewer entries
     * when initDefaultSelectViews caps how many chips it builds.
     */
    private var selectViewMap = LinkedHashMap<String, View>()
    private var bottomSheetLayout: View? = null
    private var firstPageTitleTextView: TextView? = null
    private var firstPageSubmit: TextView? = null
    private var firstPageBtnRest: TextView? = null
    private var firstPageEtSearch: EditText? = null
    private var firstPageBtnCancel: ImageView? = null
    private var secondPageSubmit: TextView? = null
    private var secondPageBtnCancel: TextView? = null
    private var backToFirstView: View? = null
    private var firstPageIvClear: ImageView? = null
    private var selectLayout: XWFlowLayout? = null
    /**
     * Replaced on the first layout pass by initMaxSelectCount; until then 15 is used.
     */
    private var maxSelectCount = 15
    private var title: String = ""

    /**
     * Read once by initViews to build the first adapter, so data given before view creation
     * decides the first content.
     */
    private var dataSourceList: List<Node>? = null
    private var searchDataSourceList: List<Node>? = null

    private var firstPageAdapter: RecyclerView.Adapter<*>? = null

    var multiSelectable = false


    var onDSLoadMoreListener: OnLoadMoreListener? = null
    var onDSPullRefreshListener: OnPullRefreshListener? = null
    var onSearchLoadMoreListener: OnLoadMoreListener? = null
    var onSearchPullRefreshListener: OnPullRefreshListener? = null

    var bizSearchRequestListener: BizSearchRequestListener? = null


    /**
     * Caller's default picks. A single-select check drops this reference and unchecks these nodes.
     */
    private var defaultSelectNodes: List<Node>? = null
    /**
     * Keys of the default picks, rebuilt by initDefaultSelectViews; cancelDialog keeps these
     * entries in selectNodeMap.
     */
    private var defaultSelectNodeMap: MutableMap<String, Node> = LinkedHashMap()
    /**
     * When false, nodes in defaultSelectNodes report disabled through isEnable and their chips get
     * no delete icon.
     */
    private var isDefaultSelectCancelable = true

    /**
     * 最大可选数量 -1为无限制
     */
    var maxSelectLimit: Int = -1


    var nodeSubmitListener: NodeSubmitListener? = null

    private var secondPageAdapter: ObjPickerPage2Adapter? = null
    /**
     * Used only on the second page: unchecks there are recorded, not applied, until submit or back
     * applies them or cancel rolls them back.
     */
    private val showMoreNodeCheckListener = object : NodeCheckListener {

        // Nodes unchecked on the second page since the last reset; re-checking a node removes it
        // again.
        private val delNode = mutableListOf<Node>()

        fun reset() {
            delNode.clear()
        }

        fun getUnCheckedNodes(): List<Node> {
            return delNode
        }

        override fun onChecked(isChecked: Boolean, node: Node): Boolean {
            if (isChecked) {
                if (delNode.contains(node)) {
                    delNode.remove(node)
                }
            } else {
                delNode.add(node)
            }
            // The label counts picks that will survive, for example 5 picks with 2 unchecked shows
            // 3.
            secondPageSubmit?.setText(translate("确定(\\(var))",(selectNodeMap.size - delNode.size).toString()))
            return true
        }

        override fun isEnable(node: Node): Boolean {
            return true
        }
    }


    private var sheetCallback: BottomSheetBehavior.BottomSheetCallback? = null

    /**
     * The dialog needs a non-null context, so this runs only while the fragment is attached.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(context!!)
    }


    /**
     * Runs on each start: clears the sheet's own background, sizes the sheet to peekHeight and
     * opens it fully expanded.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog as BottomSheetDialog?
        val window = dialog!!.window
        window!!.findViewById<View>(R.id.design_bottom_sheet)
                .setBackground(ColorDrawable(Color.TRANSPARENT))
        val bottomSheet = dialog.delegate.findViewById(R.id.design_bottom_sheet) as FrameLayout?
        if (bottomSheet != null) {
            val params = bottomSheet.layoutParams as CoordinatorLayout.LayoutParams
            // Height and peek height match, so the expanded and collapsed sheet have the same
            // size.
            params.height = peekHeight
            bottomSheet.layoutParams = params
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.peekHeight = peekHeight
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // Removes the callback from an earlier onStart first, so callbacks do not pile up on
            // the same behavior.
            sheetCallback?.let { behavior.removeBottomSheetCallback(it) }
            sheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Any drag is turned into the collapsed state right away.
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            }
            behavior.addBottomSheetCallback(sheetCallback!!)
        }
    }

    /**
     * Nine tenths of screen height in pixels, for example 2000 gives 2000 - 200 = 1800.
     */
    private val peekHeight: Int
        private get() {
            val height = resources.displayMetrics.heightPixels
            return height - height / 10
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with attachToRoot false; the dialog attaches the returned view.
        bottomSheetLayout = inflater.inflate(R.layout.layout_objpicker_bottomsheet, container, false)
        initViews(bottomSheetLayout!!)
        return bottomSheetLayout
    }


    /**
     * Wires every view and listener once per view creation. It reads treeViewMode,
     * multiSelectable, title, dataSourceList and searchDataSourceList as they stand now, so later
     * changes to the mode flags do not rebuild the adapters.
     */
    private fun initViews(root: View) {
        firstLayout = root.findViewById(R.id.firstLayout)
        secondLayout = root.findViewById(R.id.secondLayout)

        firstPageIvClear = firstLayout?.findViewById(R.id.clearButton)
        firstPageEtSearch = firstLayout?.findViewById(R.id.formview_searchbar_edt)
        firstPageTitleTextView = firstLayout?.findViewById(R.id.tv_title)
        firstPageBtnCancel = firstLayout?.findViewById(R.id.btn_cancel)
        firstPageBtnCancel?.setImageBitmap(IconDataManager.getIcon(requireContext(), "close", ContextCompat.getColor(requireContext(), R.color.text2),20))
        selectLayout = firstLayout?.findViewById(R.id.selectLayout)
        firstPageRv = firstLayout?.findViewById<View>(R.id.firstPageRv) as XRecyclerView?

        firstPageSubmit = firstLayout?.findViewById(R.id.tv_submit)
        firstPageBtnRest = firstLayout?.findViewById(R.id.btn_reset)

        searchRv = firstLayout?.findViewById(R.id.searchRv)

        backToFirstView = secondLayout?.findViewById(R.id.layout_objpicker_back)

        secondPageRv = secondLayout?.findViewById(R.id.secondPageRv)
        secondPageSubmit = secondLayout?.findViewById(R.id.tv_submit)
        secondPageBtnCancel = secondLayout?.findViewById(R.id.btn_cancel)

        firstPageTitleTextView?.paint?.isFakeBoldText = true

        firstPageRv?.setNestedScrollingEnabled(false)
        searchRv?.setNestedScrollingEnabled(false)
        secondPageRv?.setNestedScrollingEnabled(false)

        // Pull refresh is off on both lists; only load-more paging is active.
        firstPageRv?.setPullRefreshEnabled(false)
        firstPageRv?.setLoadingMoreEnabled(true)
        searchRv?.setPullRefreshEnabled(false)
        searchRv?.setLoadingMoreEnabled(true)

        firstPageRv?.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        firstPageRv?.layoutManager = LinearLayoutManager(context)
        firstPageRv?.setLoadingListener(dsLoadingListener)

        searchRv?.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        searchRv?.layoutManager = LinearLayoutManager(context)
        // Tree mode uses TreeViewAdapter with shared binders for both lists; otherwise both lists
        // use ObjPickerAdapter with the same check listener and select mode.
        if (treeViewMode) {
            val binders = ArrayList<Any>()
            binders.add(DirNodeBinder())
            // The leaf binder gets the extra properties of the first leaf in the data at this
            // moment, or null when there is none.
            binders.add(LeafNodeBinder(dataSourceList?.firstOrNull { it is LeafNode }?.extraProperties, nodeCheckListener))
            firstPageAdapter = TreeViewAdapter(convertTreeToUiTree(dataSourceList ?: listOf()), binders)
            (firstPageAdapter as TreeViewAdapter).hasHeader = true
            firstPageRv?.setAdapter(firstPageAdapter)

            // An empty keyword is passed here, and String.contains("") is true, so every node in
            // the search data counts as a match.
            val searchAdapter = TreeViewAdapter(convertTreeToSearchUiTree(searchDataSourceList ?: listOf(), ""), binders)
            searchAdapter.hasHeader = true
            this.searchAdapter = searchAdapter
            searchRv?.setAdapter(searchAdapter)
        }else{
            firstPageAdapter = ObjPickerAdapter()
            (firstPageAdapter as ObjPickerAdapter).setDataSource(dataSourceList)
            firstPageRv?.setAdapter(firstPageAdapter)
            (firstPageAdapter as ObjPickerAdapter).nodeCheckListener = nodeCheckListener
            (firstPageAdapter as ObjPickerAdapter).multiSelectable = multiSelectable

            searchAdapter = ObjPickerAdapter()
            (searchAdapter as ObjPickerAdapter).setDataSource(searchDataSourceList)
            searchRv?.setAdapter(searchAdapter)
            (searchAdapter as ObjPickerAdapter).nodeCheckListener = nodeCheckListener
            (searchAdapter as ObjPickerAdapter).multiSelectable = multiSelectable
        }
        // Set in both modes, so search paging calls onSearchLoadMoreListener either way.
        searchRv?.setLoadingListener(searchLoadingListener)

        secondPageRv?.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        secondPageRv?.layoutManager = LinearLayoutManager(context)
        // The review page starts with the picks as they are now; the show-more click refills it
        // each time it opens.
        secondPageAdapter = ObjPickerPage2Adapter()
        secondPageAdapter?.setDataSource(ObjPickerDataConvert.convertMap2List(selectNodeMap))
        secondPageRv?.adapter = secondPageAdapter
        secondPageAdapter?.nodeCheckListener = showMoreNodeCheckListener

        firstPageTitleTextView?.text = title
        firstPageBtnRest?.text = translate("重置")
        setResetButtonEnable(isfirstPageBtnRestEnable)
        // Unchecks every pick, removes every chip after the first child of selectLayout, empties
        // both maps and refreshes the main list. Default picks are cleared too.
        firstPageBtnRest?.setOnSafeClickListener {
            if (selectNodeMap.isNotEmpty()){
                for (entry in selectNodeMap) {
                    entry.value.isChecked = false
                }
            }
            if (selectViewMap.isNotEmpty()){
                try {
                    // removeViews keeps index 0 and drops childCount - 1 views after it; errors
                    // are only printed.
                    selectLayout?.removeViews(1, selectLayout!!.childCount - 1)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            selectNodeMap.clear()
            selectViewMap.clear()
            updateSubmitCount()
            updateResetButton()
            firstPageAdapter?.notifyDataSetChanged()
        }

        // Opens the review page: reloads picks, clears earlier unchecks, resets the count label
        // and slides the second layout in.
        selectLayout?.showMoreView?.setOnSafeClickListener(onSafeClick = {
            secondPageAdapter?.setDataSource(ObjPickerDataConvert.convertMap2List(selectNodeMap))
            showMoreNodeCheckListener.reset()
            secondPageSubmit?.setText(translate("确定(\\(var))", (selectNodeMap.size - showMoreNodeCheckListener.getUnCheckedNodes().size).toString()))
            secondPageAdapter?.notifyDataSetChanged()
            AnimationHelper.switchViewByAnim(true, LeftInRightOutAnimProvider(), firstLayout, secondLayout)
        })

        // Submits the map as it is and closes.
        firstPageSubmit?.setOnSafeClickListener {
            nodeSubmitListener?.onSubmit(ObjPickerDataConvert.convertMap2List(selectNodeMap))
            dismiss()
        }
        // Applies the review-page unchecks to selectNodeMap before submitting. Their chips are not
        // rebuilt, as the dialog closes.
        secondPageSubmit?.setOnSafeClickListener {
            val delNodes = showMoreNodeCheckListener.getUnCheckedNodes()
            if (delNodes.isNotEmpty()){
                for (node in delNodes){
                    selectNodeMap.remove(node.keyValue)
                }
            }
            nodeSubmitListener?.onSubmit(ObjPickerDataConvert.convertMap2List(selectNodeMap))
            dismiss()
        }
        // Drops non-default picks before closing; see cancelDialog.
        firstPageBtnCancel?.setOnSafeClickListener {
            cancelDialog()
        }
        secondPageBtnCancel?.text = translate("取消")
        // Rolls back review-page unchecks by marking those nodes checked again. The map was never
        // changed, so only the flag needs restoring.
        secondPageBtnCancel?.setOnSafeClickListener {
            val delNodes = showMoreNodeCheckListener.getUnCheckedNodes()
            if (delNodes.isNotEmpty()){
                for (node in delNodes){
                    selectNodeMap[node.keyValue]?.isChecked = true
                }
            }
            AnimationHelper.switchViewByAnim(true, RightInLeftOutAnimProvider(), secondLayout, firstLayout)
        }
        // Applies the review-page unchecks, then rebuilds every chip from the remaining picks so
        // chip order follows map order again.
        backToFirstView?.setOnSafeClickListener(onSafeClick = {
            val delNodes = showMoreNodeCheckListener.getUnCheckedNodes()
            if (delNodes.isNotEmpty()){
                // Removing from selectViewMap does not take the chip off screen; the removeViews
                // call below clears all chips before rebuilding.
                for (node in delNodes){
                    selectNodeMap.remove(node.keyValue)
                    selectViewMap.remove(node.keyValue)
                }
                firstPageAdapter?.notifyDataSetChanged()
                searchAdapter?.notifyDataSetChanged()

                updateSubmitCount()

                // Recreates a chip for every remaining pick, with no cap from maxSelectCount.
                try {
                    selectLayout?.removeViews(1, selectLayout!!.childCount - 1)
                    for (entry in selectNodeMap) {
                        val newView = addSelectView(entry.value)
                        if (newView != null) {
                            selectViewMap[entry.key] = newView
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            AnimationHelper.switchViewByAnim(true, RightInLeftOutAnimProvider(), secondLayout, firstLayout)
        })
        // Only an empty field changes the list: it returns to the main list and hides the clear
        // icon. Typing alone starts no search.
        firstPageEtSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Any non-empty text shows the clear icon.
            override fun afterTextChanged(editable: Editable?) {
                if (TextUtils.isEmpty(editable?.toString())) {
                    setSearchRvVisible(false)
                    firstPageIvClear?.visibility = View.GONE
                } else {
                    firstPageIvClear?.visibility = View.VISIBLE
                }
            }
        })
        // Enter on key down hides the keyboard, shows the search list and hands the raw text to
        // bizSearchRequestListener. Returning true consumes the key; other keys pass through.
        firstPageEtSearch?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) { //点击键盘enter
                // text.toString on a null text gives "null", not an empty string.
                val value = firstPageEtSearch?.text.toString()
                val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(firstPageEtSearch?.windowToken, 0)
                setSearchRvVisible(true)
                bizSearchRequestListener?.searchRequest(value)
                return@setOnKeyListener true
            }
            false
        }
        // Setting empty text also fires afterTextChanged, which hides the search list and clear
        // icon again.
        firstPageIvClear?.setOnSafeClickListener {
            firstPageEtSearch?.setText("")
            setSearchRvVisible(false)
        }
        // Chip capacity and default chips are computed after the first layout pass, since they
        // need the measured width.
        initMaxSelectCount()
        updateSubmitCount()
        updateResetButton()

        // Asks the caller for the first page of data once the views exist.
        onDSPullRefreshListener?.onRefresh()
    }

    /**
     * Toggles between the main list and search list; only one is visible at a time.
     */
    private fun setSearchRvVisible(visible: Boolean) {
        if (visible) {
            firstPageRv?.visibility = View.GONE
            searchRv?.visibility = View.VISIBLE
            isShowSearchRv = true
        } else {
            firstPageRv?.visibility = View.VISIBLE
            // Refreshes the main list so checks made in search results appear there.
            firstPageAdapter?.notifyDataSetChanged()
            searchRv?.visibility = View.GONE
            isShowSearchRv = false
        }
    }

    /**
     * Shared by both first-page lists. Returning false tells the adapter to reject the check;
     * every other path returns true.
     */
    private val nodeCheckListener = object : NodeCheckListener {
        override fun onChecked(isChecked: Boolean, node: Node): Boolean {
            if (isChecked) {
                if (multiSelectable){
                    // A limit of -1 means no cap. With a limit of 3 and 3 picks, a fourth check is
                    // refused with a toast.
                    if (maxSelectLimit != -1 && selectNodeMap.size >= maxSelectLimit){
                        Toast.makeText(requireContext(),"超过最大选择数量,不可选中",Toast.LENGTH_SHORT).show()
                        return false
                    }
                    // Drops an existing chip for the same key before making a new one, so a
                    // repeated check leaves one chip.
                    selectViewMap[node.keyValue]?.let { selectLayout?.removeView(it) }
                    selectNodeMap[node.keyValue] = node
                    val newView = addSelectView(node)
                    if (newView != null) {
                        selectViewMap[node.keyValue] = newView
                    }
                } else {
                    // A single selection clears every previous choice, including the default
                    // selection; the caller's own list is let go, not emptied.
                    for (entry in selectNodeMap) {
                        // Clears the flag on each earlier pick so the lists stop showing them as
                        // checked.
                        entry.value.isChecked = false
                    }
                    selectNodeMap.clear()
                    if (selectViewMap.isNotEmpty()){
                        try {
                            selectLayout?.removeViews(1, selectLayout!!.childCount - 1)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    selectViewMap.clear()

                    // Unchecks the default nodes and forgets them, so cancelDialog no longer keeps
                    // them.
                    defaultSelectNodes?.forEach {
                        it.isChecked = false
                    }
                    defaultSelectNodes = null
                    defaultSelectNodeMap.clear()

                    selectNodeMap[node.keyValue] = node
                    node.isChecked = true
                    val newView = addSelectView(node)
                    if (newView != null) {
                        selectViewMap[node.keyValue] = newView
                    }
                    firstPageAdapter?.notifyDataSetChanged()
                    searchAdapter?.notifyDataSetChanged()
                }
            } else {
                // Unchecking removes the pick and its chip if one exists; both lists are refreshed
                // to match.
                selectNodeMap.remove(node.keyValue)
                val tmpView = selectViewMap[node.keyValue]
                if (tmpView != null) {
                    selectLayout?.removeView(tmpView)
                    selectViewMap.remove(node.keyValue)
                }
                firstPageAdapter?.notifyDataSetChanged()
                searchAdapter?.notifyDataSetChanged()
            }
            updateSubmitCount()
            updateResetButton()
            return true
        }

        // Every node is enabled unless default picks exist and are not cancelable; then only nodes
        // whose key is among the defaults are disabled.
        override fun isEnable(node: Node): Boolean {
            if(defaultSelectNodes.isNullOrEmpty() || isDefaultSelectCancelable){
                return true
            }else{
                return !defaultSelectNodes!!.map { it.keyValue }.contains(node.keyValue)
            }
        }
    }

    /**
     * Replaces the flat data. The adapter is used only once views exist; before that initViews
     * picks up the list.
     */
    fun setDataSource(dataSource: List<Node>?) {
        dataSourceList = dataSource
        if (firstPageAdapter != null) {
            (firstPageAdapter as ObjPickerAdapter).setDataSource(dataSourceList)
            (firstPageAdapter as ObjPickerAdapter).notifyDataSetChanged()
        }
    }

    /**
     * Rebuilds the tree from scratch on every call, so expand state comes from the check flags,
     * not from earlier taps.
     */
    fun setTreeDataSouce(dataSource: List<Node>) {
        dataSourceList = dataSource
        if (firstPageAdapter != null) {
            val treeViewAdapter = (firstPageAdapter as TreeViewAdapter)
            treeViewAdapter.refresh(convertTreeToUiTree(dataSourceList?: listOf()))
            treeViewAdapter.notifyDataSetChanged()
        }
    }

    /**
     * 原始树形结构转为显示结构
     */
    private fun convertTreeToUiTree(source: List<Node>): List<TreeNode<*>> {
        // Turns the flat list into display trees. Only parentless nodes start a tree; children are
        // reached from each DirNode's child list.
        val uiTrees = mutableListOf<TreeNode<*>>()
        val roots = mutableListOf<Node>()
        // A node with a parent is skipped here and is reached through its parent instead.
        source.forEach { node ->
            if (!((node is DirNode && node.parent != null) || (node is LeafNode && node.parent != null))){
                roots.add(node)
            }
        }
        // Each root tree is expanded, whatever its children's state.
        for (root in roots) {
            val tmp = findAndAddNodes(root)
            if (tmp != null) {
                tmp.expand()
                uiTrees.add(tmp)
            }
        }
        return uiTrees
    }

    /**
     * 根据传入节点转换
     */
    private fun findAndAddNodes(root: Node): TreeNode<*>? {
        // A directory starts collapsed and expands when any direct child is a checked leaf or a
        // child subtree came back expanded. For A > B > checked leaf c, B expands because of c,
        // then A expands because B did.
        if (root is DirNode) {
            val treeNode = TreeNode(root)
            treeNode.setIsRoot()
            treeNode.collapse()
            val dirNode = root
            val children = dirNode.child
            for (child in children) {
                if(child is LeafNode && child.isChecked){
                    //子节点有选中,展开树
                    treeNode.expand()
                }
                // Each child recurses, so the expand flag climbs up from checked leaves.
                val tmpTreeNode = findAndAddNodes(child)
                if (tmpTreeNode != null) {
                    if(tmpTreeNode.isExpand){
                        treeNode.expand()
                    }
                    treeNode.addChild(tmpTreeNode)
                }
            }
            return treeNode
        } else if (root is LeafNode) {
            // A leaf maps to a plain TreeNode. Nodes of any other type return null and are left
            // out.
            return TreeNode(root)
        }
        return null
    }
/////////////////////////搜索列表数据源构建
    fun setSearchDataSource(dataSource: List<Node>?) {
        // Stores the search result; the adapter is used only once views exist.
        searchDataSourceList = dataSource
        if (searchAdapter != null) {
            (searchAdapter as ObjPickerAdapter).setDataSource(searchDataSourceList)
            (searchAdapter as ObjPickerAdapter).notifyDataSetChanged()
        }
    }

    /**
     * Builds search trees from the result and keyword and replaces the search list content.
     */
    fun setTreeSearchDataSouce(dataSource: List<Node>, keyword: String) {
        searchDataSourceList = dataSource
        if (searchAdapter != null) {
            val list = convertTreeToSearchUiTree(dataSource, keyword)
            val treeViewAdapter = (searchAdapter as TreeViewAdapter)
            treeViewAdapter.refresh(list)
            treeViewAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Search list adapter, created in initViews with the same adapter type as the main list.
     */
    private var searchAdapter: RecyclerView.Adapter<*>? = null

    /**
     * 原始树形结构转为显示结构
     */
    private fun convertTreeToSearchUiTree(source: List<Node>, keyword: String): List<TreeNode<*>> {
        // Same root rule as convertTreeToUiTree. Roots are added whether or not they matched; the
        // match flag is only used for expanding.
        val uiTrees = mutableListOf<TreeNode<*>>()
        val roots = mutableListOf<Node>()
        source.forEach { node ->
            if (!((node is DirNode && node.parent != null) || (node is LeafNode && node.parent != null))){
                roots.add(node)
            }
        }
        // A root missing from source gives null and is skipped.
        for (root in roots) {
            val tmp = findDisplayTargetNodes(root, source, keyword)
            if (tmp != null) {
                uiTrees.add(tmp.first)
            }
        }
        return uiTrees
    }

    /**
     * 根据传入节点转换
     */
    private fun findDisplayTargetNodes(root: Node,source: List<Node>, keyword: String): Pair<TreeNode<*>, Boolean>? {
        // Returns the display node plus whether it or something below it matched; null means the
        // node is not in the result list.
        if(!source.contains(root)){
            //筛选后的数据源,不包含当前节点
            return null
        }

        var isNodeMatch = false
        // A match is the keyword in textValue or in any extra property value, case sensitive. An
        // empty keyword matches every node.
        if( root.textValue.contains(keyword)){
            //节点值匹配
            isNodeMatch = true
        }else{
            isNodeMatch = root.extraProperties.any { extra -> extra.value.contains(keyword) }
        }
        // Directories start collapsed and carry the keyword in the highlight extra so binders can
        // mark it.
        if (root is DirNode) {
            val treeNode = TreeNode(root)
            treeNode.setIsRoot()
            treeNode.collapse()
            treeNode.addUiExtra("highlight",keyword)
            val dirNode = root
            val children = dirNode.child
            for (child in children) {
                // Children outside source are dropped, so only result nodes show under each
                // directory.
                val childResult = findDisplayTargetNodes(child, source, keyword)
                if (childResult != null) {
                    // A matching child expands this directory and marks it matched, so expansion
                    // climbs to the root. A directory that matches only by its own text stays
                    // collapsed.
                    if(childResult.second){
                        //子节点包含关键词
                        treeNode.expand()
                        isNodeMatch = true
                    }
                    treeNode.addChild(childResult.first)
                }
            }
            return Pair(treeNode,isNodeMatch)
        } else if (root is LeafNode) {
            val treeNode = TreeNode(root)
            treeNode.addUiExtra("highlight",keyword)
            return Pair(treeNode,isNodeMatch)
        }
        return null
    }



    /**
     * 原始树形结构转为显示结构,树形是完全展开模式展示,只展示数据源中包含的节点
     */
    private fun findAndAddNodesWithFilter(root: Node, source: List<Node>): TreeNode<*>? {
        // Builds a fully expanded tree that keeps only children found in source, checking each
        // child before recursing.
        if (root is DirNode) {
            val treeNode = TreeNode(root)
            treeNode.setIsRoot()
            treeNode.expand()
            val dirNode = root
            val children = dirNode.child
            for (child in children) {
                // The source check runs on children only; the root itself is not tested.
                if(source.contains(child)){
                    val tmpTreeNode = findAndAddNodesWithFilter(child, source)
                    if (tmpTreeNode != null) {
                        treeNode.addChild(tmpTreeNode)
                    }
                }
            }
            return treeNode
        } else if (root is LeafNode) {
            return TreeNode(root)
        }
        return null
    }

    /**
     * Measures selectLayout once, after it first gets a width, and then shows the default picks.
     */
    private fun initMaxSelectCount() {
        selectLayout?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (selectLayout == null) {
                    return
                }
                // Each chip slot is taken as 40 dp wide.
                val width = DisplayUtil.dp2px(40f)
                val measureWidth = selectLayout!!.measuredWidth
                // Integer division, for example 1000 px width with 100 px per slot gives 10 slots
                // per line.
                val line = measureWidth / width
                val maxLine = 4
                // Four lines less one slot: 10 slots per line gives 10 * 4 - 1 = 39 chips.
                maxSelectCount = line * maxLine - 1
                //初始化已选值 显示
                initDefaultSelectViews()
                // The listener removes itself, so the cap and default chips are set up once per
                // view.
                if (selectLayout != null) {
                    selectLayout!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        })
    }

    /**
     * Inflates one chip, appends it to selectLayout and returns it. Null only when selectLayout is
     * missing.
     */
    private fun addSelectView(node: Node): View? {
        if (selectLayout == null) {
            return null
        }
        val layout = LayoutInflater.from(context).inflate(R.layout.item_layout_text_objpicker, null)
        if(showExtraInPreSelect){
            // Only the first extra property is used, and only its last space-separated token.
            val tmpExtra = node.extraProperties.firstOrNull()
            val extraValues = tmpExtra?.value?.split(" ")
            val extraText: String? = extraValues?.lastOrNull()
            if(extraText != null){
                // A token already in parentheses is appended as is: "Ann" with "dept (IT)" gives
                // "Ann(IT)", and "Ann" with "Sales" gives "Ann(Sales)".
                val showText:String = if(extraText!!.startsWith("(") && extraText!!.endsWith(")")){
                    node.textValue + extraText
                }else{
                    node.textValue + "(" + extraText + ")"
                }
                layout.findViewById<TextView>(R.id.tv_node_text).text = showText
            }else{
                layout.findViewById<TextView>(R.id.tv_node_text).text = node.textValue
            }
        }else{
            layout.findViewById<TextView>(R.id.tv_node_text).text = node.textValue
        }

        val ivDel = layout.findViewById<ImageView>(R.id.iv_node_del)
        ivDel.setImageBitmap(IconDataManager.getIcon(requireContext(), "close", ContextCompat.getColor(requireContext(), R.color.text2),14))
        // Disabled nodes get no delete icon, so non-cancelable default picks can't be removed from
        // the chips.
        if(nodeCheckListener.isEnable(node)){
            ivDel.setOnSafeClickListener {
                selectLayout?.removeView(layout)
                selectNodeMap.remove(node.keyValue)
                selectViewMap.remove(node.keyValue)
                node.isChecked = false
                firstPageAdapter?.notifyDataSetChanged()
                updateSubmitCount()
                updateResetButton()
            }
        }else{
            ivDel.visibility = View.GONE
        }


        selectLayout?.addView(layout)
        return layout
    }



    /**
     * Single select shows a plain label on the first page; the review page always shows the count.
     */
    private fun updateSubmitCount() {
        firstPageSubmit?.text = if (multiSelectable) translate("确定(\\(var))", selectNodeMap.size.toString()) else translate("确定")
        secondPageSubmit?.text = translate("确定(\\(var))", selectNodeMap.size.toString())
    }

    /**
     * Stores whether the reset button may appear at all; when false updateResetButton leaves it
     * hidden.
     */
    fun setResetButtonEnable(visible: Boolean) {
        isfirstPageBtnRestEnable = visible
        if (visible) {
            firstPageBtnRest?.setVisibility(View.VISIBLE)
        } else {
            firstPageBtnRest?.setVisibility(View.GONE)
        }
    }

    /**
     * When allowed, the reset button is shown only while there is at least one pick.
     */
    private fun updateResetButton() {
        if (!isfirstPageBtnRestEnable) {
            return
        }
        if (selectNodeMap.size == 0) {
            firstPageBtnRest?.setVisibility(View.GONE)
        } else {
            firstPageBtnRest?.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Merges the default picks into selectNodeMap, then sets the data flags to match the picks and
     * builds chips.
     */
    private fun initDefaultSelectViews() {
        defaultSelectNodeMap.clear()
        // A default is added and checked only if its key is not already picked, so an existing
        // pick keeps its node.
        if (!defaultSelectNodes.isNullOrEmpty()) {
            //初始化指定选择
            defaultSelectNodes!!.forEach{
                val node = it
                defaultSelectNodeMap[node.keyValue] = node
                // Defaults are kept in defaultSelectNodeMap even when already picked, so
                // cancelDialog keeps them.
                if (!selectNodeMap.containsKey(node.keyValue)) {
                    node.isChecked = true
                    selectNodeMap[node.keyValue] = node
                }
            }
        }
        // Clears every flag first; the loop below checks only nodes whose key is picked.
        if (dataSourceList != null) {
            //数据源全部取消选中
            dataSourceList!!.forEach { node -> node.isChecked = false }
        }

        // Views are only created while count < max, and max is capped at maxSelectCount. Entries
        // past that stay in selectNodeMap, checked in the list, and are still counted and submitted.
        var max = if(selectNodeMap.size <= maxSelectCount) selectNodeMap.size else maxSelectCount
        // With maxSelectCount 39 and 50 picks, chips are built for the first 39 in map order.
        var count = 0
        selectNodeMap.forEach { entry ->
            val node = entry.value
            if (count < max) {
                val newView = addSelectView(node)
                if(newView != null){
                    selectViewMap[node.keyValue] = newView
                }
            }
            // Every data node with a picked key is marked, including duplicates of the same key.
            dataSourceList?.filter { it.keyValue == node.keyValue }?.forEach { node -> node.isChecked = true }
            count++
        }
        updateSubmitCount()
        updateResetButton()
        firstPageAdapter?.notifyDataSetChanged()
    }

    /**
     * Only applied in initViews, so it must be set before the view is created.
     */
    fun setTitle(title: String) {
        this.title = title
    }

    /**
     * 默认选中内容是否可取消
     * @param cancelable
     */
    fun setDefaultSelectCancelable(cancelable: Boolean){
        // Read by isEnable, which also runs when chips are built.
        this.isDefaultSelectCancelable = cancelable
    }

    /**
     * Read on the first layout pass, so it must be set before the fragment is shown.
     */
    fun setDefaultSelect(nodes: List<Node>?) {
        defaultSelectNodes = nodes
    }

    /**
     * Keys are gathered first and removed after the loop, as removing from a LinkedHashMap while
     * iterating it throws ConcurrentModificationException.
     */
    private fun cancelDialog() {
        val tmpIds = mutableListOf<String>()
        for (entry in selectNodeMap) {
            val node = entry.value
            if (!defaultSelectNodeMap.containsKey(node.keyValue)) {
                node.isChecked = false
                tmpIds.add(node.keyValue)
            }
        }
        // Only non-default picks leave the map; default picks stay checked.
        tmpIds.forEach {
            selectNodeMap.remove(it)
        }
        dismiss()
    }

    /**
     * Sets the no-more state on the main list and collapses its footer to zero height.
     */
    fun setDSNoMoreData(noMore: Boolean) {
        firstPageRv?.setNoMore(noMore)
        // Every completion path sets the footer height back to 0; onLoadMore sets it to
        // WRAP_CONTENT while a page loads.
        firstPageRv?.defaultFootView?.layoutParams?.height = 0
    }

    fun setDsLoadMoreComplete() {
        firstPageRv?.loadMoreComplete()
        firstPageRv?.defaultFootView?.layoutParams?.height = 0
    }

    fun refreshDSComplete() {
        firstPageRv?.refreshComplete()
    }

    /**
     * Bridges main-list events to the caller's listeners. The caller ends loading with
     * setDsLoadMoreComplete or setDSNoMoreData.
     */
    private val dsLoadingListener = object : XRecyclerView.LoadingListener {
        override fun onRefresh() {
            onDSPullRefreshListener?.onRefresh()
        }

        override fun onLoadMore() {
            // Shows the footer while the caller loads the next page.
            firstPageRv?.defaultFootView?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            onDSLoadMoreListener?.onLoadMore()
        }
    }

    /**
     * Same footer handling as the main list, for search results.
     */
    fun setSearchNoMoreData(noMore: Boolean) {
        searchRv?.setNoMore(noMore)
        searchRv?.defaultFootView?.layoutParams?.height = 0
    }

    fun setSearchLoadMoreComplete() {
        searchRv?.loadMoreComplete()
        searchRv?.defaultFootView?.layoutParams?.height = 0
    }

    fun refreshSearchComplete() {
        searchRv?.refreshComplete()
    }

    /**
     * Bridges search-list paging to the caller's search listeners. The caller ends loading with
     * the search completion methods.
     */
    private val searchLoadingListener = object : XRecyclerView.LoadingListener {
        override fun onRefresh() {
            onSearchPullRefreshListener?.onRefresh()
        }

        override fun onLoadMore() {
            searchRv?.defaultFootView?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            onSearchLoadMoreListener?.onLoadMore()
        }
    }

    /**
     * Does nothing if the manager is destroyed. Errors from the transaction or from show are
     * printed, not thrown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        if(manager.isDestroyed){
            return
        }
        try {
            val ft = manager.beginTransaction()
            // Removes this fragment from the manager before showing it again, so repeated show
            // calls do not stack it.
            ft.remove(this).commit()
            super.show(manager, tag)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
}
