/*
 * Shows the tags picked in a form as chips in a TagFlowLayout, and lets the user change them
 * through a selection dialog. refresh() receives the saved tags, stores them in
 * serverSelectNodeList and draws them as chips. The settings icon opens TagSelectDialogFragment
 * with rootNode and selectedTagIds. A confirmed choice replaces selectedTagIds, then goes to the
 * ViewObservable and then to the OnTagSelectedListener. The show-more button switches between one
 * line and all lines, then rebuilds the chips on a background coroutine from the tree's select
 * flags. setRootNode must be called before the settings icon can open anything, because a null
 * root makes the click do nothing.
 */
package com.ixrenix.quarora.form.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.tagselect.bean.TagSelectNode
import com.ixrenix.quarora.tagselect.fragment.TagSelectDialogFragment
import com.ixrenix.quarora.tagselect.view.FlowLayout
import com.ixrenix.quarora.tagselect.view.TagAdapter
import com.ixrenix.quarora.tagselect.view.TagFlowLayout
import com.ixrenix.quarora.tagselect.view.popupwindow.SmartPopupWindow
import com.ixrenix.quarora.tagselect.view.popupwindow.TagPopupWindow
import com.ixrenix.quarora.util.TagBgUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Form field that shows tags in a flow layout and reports changes to its ViewObservable; it is
 * built through Builder, since every constructor needs one.
 */
class FormTagselectView : LinearLayout, FormViewBehavior<Any> {

    private var tvTtitle: TextView? = null
    private var ivSetting: ImageView? = null
    /**
     * Tag tree: the root's children are groups and each group's children are selectable tags.
     * While it is null, the dialog does not open and getSelectNodes falls back to
     * serverSelectNodeList.
     */
    private var rootNode: TagSelectNode? = null
    private var selectedLayout: TagFlowLayout? = null
    private var btnShowMore: ImageView? = null
    private var mInflater: LayoutInflater? = null
    /**
     * Last list passed to refresh; also the source of keys in resetDefaultSelect.
     */
    private var serverSelectNodeList: List<TagSelectNode>? = null
    private var viewObservable: ViewObservable? = null
    /**
     * True when the flow layout shows all its lines; the show-more click reads it to decide
     * whether to collapse or expand.
     */
    private var isLoadALL = false
    private var titleLayout: LinearLayout? = null
    /**
     * Nodes returned by the last confirmed dialog; stays null until the user confirms once.
     */
    private var manualSelectedNodes: List<TagSelectNode>? = null
    /**
     * IDs handed to the dialog as the preselection and used by cancelSelectData to restore select
     * flags; created in init, so it is non-null after construction.
     */
    private var selectedTagIds: ArrayList<String>? = null
    private var onTagSelectedListener: OnTagSelectedListener? = null
    /**
     * fold, readonly, title and showpopup are copied from the Builder once and never change
     * afterwards.
     */
    private val fold: Boolean
    private val readonly: Boolean
    private val title: String?
    private val showpopup: Boolean
    private var displaytype: String? = null

    /**
     * Collects construction options; each setter returns the same Builder so calls can be chained.
     */
    class Builder(private val context: Context) {

        var title: String? = null
        var readonly: Boolean = false
        var fold: Boolean = false
        var showpopup: Boolean = false

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun setReadonly(readonly: Boolean): Builder {
            this.readonly = readonly
            return this
        }

        fun setFold(fold: Boolean): Builder {
            this.fold = fold
            return this
        }

        fun setShowpopup(showpopup: Boolean): Builder {
            this.showpopup = showpopup
            return this
        }

        /**
         * Passes no AttributeSet and style 0, so the view takes nothing from XML attributes.
         */
        fun create(): FormTagselectView {
            return FormTagselectView(context, builder = this)
        }
    }

    /**
     * A null data leaves the view untouched. Otherwise data.value is taken as the tag list and
     * every chip is rebuilt from it.
     */
    override fun refresh(data: FormViewData<Any>?) {
        if (data != null) {
            serverSelectNodeList = data.value as List<TagSelectNode>?
            setSelectedLayoutDatas(serverSelectNodeList)
            // Null or empty means nothing can be expanded, so the view counts as fully shown and
            // the show-more button is hidden.
            if(serverSelectNodeList==null||serverSelectNodeList!!.size==0){
                isLoadALL = true
                btnShowMore!!.visibility = GONE
            }
            // The number of chips may have changed, so the form is told to re-measure this row.
            viewObservable?.onViewHeightChange()
        }
    }

    override fun getView(): View {
        return this
    }

    /**
     * Read-only mode is fixed by the Builder at construction; this override does not change the
     * view.
     */
    override fun setReadonly(readonly: Boolean) {

    }


    /**
     * Receives height and data change notices; every call goes through ?., so null means no
     * notices are sent.
     */
    fun setViewObservable(viewObservable: ViewObservable?) {
        this.viewObservable = viewObservable
    }

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        builder: Builder
    ) : super(context, attrs, defStyleAttr) {
        // These fields must be set before init, because init reads fold, title, readonly and
        // showpopup.
        fold = builder.fold
        readonly = builder.readonly
        title = builder.title
        showpopup = builder.showpopup
        init(context)
    }

    private fun init(context: Context) {
        selectedTagIds = ArrayList()
        mInflater = LayoutInflater.from(context)
        // Attaches the inflated layout to this LinearLayout; the children below are looked up in
        // that inflated tree.
        val contentView = mInflater?.inflate(R.layout.layout_form_tagselect, this, true) as LinearLayout
        btnShowMore = contentView.findViewById(R.id.btn_showmore)
        titleLayout = contentView.findViewById(R.id.title_layout)
        tvTtitle = contentView.findViewById(R.id.tag_title)
        ivSetting = contentView.findViewById(R.id.tag_title_setting)
        selectedLayout = contentView.findViewById(R.id.selectedLayout)
        selectedLayout?.setFold(fold)
        // The flow layout reports whether all tags fit. When they don't, the expand button
        // appears; this callback never hides it again.
        selectedLayout?.setOnShowMoreListener { isloadall: Boolean ->
            isLoadALL = isloadall
            if (!isloadall) {
                btnShowMore?.visibility = VISIBLE
            }
        }
        // isLoadALL is not flipped here. It changes through the show-more callback or refresh, and
        // the rotation of 0 or 180 degrees marks the arrow's direction.
        btnShowMore?.setOnClickListener {
            if (isLoadALL) {
                selectedLayout?.setMaxLines(1)
                btnShowMore?.rotation = 0f
            } else {
                selectedLayout?.setMaxLines(Int.MAX_VALUE)
                btnShowMore?.rotation = 180f
            }
            // The chips are rebuilt so the new line limit applies to them.
            refreshData()
        }
        // With no title, a read-only field hides the whole title row. An editable field hides only
        // the text, so the settings icon stays reachable.
        if (TextUtils.isEmpty(title)) {
            if (readonly) {
                titleLayout?.visibility = View.GONE
            } else {
                tvTtitle?.visibility = GONE
            }
        } else {
            tvTtitle?.text = title
        }
        if (!readonly) {
            ivSetting?.visibility = VISIBLE
            ivSetting?.setOnClickListener(OnClickListener { showTagSelectDialog() })
        } else {
            ivSetting?.visibility = View.GONE
        }
        // Chip taps are enabled only when popups are wanted; the tap handler itself is set in
        // setSelectedLayoutDatas.
        selectedLayout?.setEnableChildviewClick(showpopup)
    }

    /**
     * Returns at once without a root node, because the dialog needs the tree to list choices.
     */
    private fun showTagSelectDialog() {
        val rootcurrent = rootNode
        if (rootcurrent == null) {
            return
        }
        val tagSelectDialogFragment =
            TagSelectDialogFragment.newInstance(selectedTagIds, rootcurrent)
        tagSelectDialogFragment.setOnTagSelectedListener(object : TagSelectDialogFragment.OnTagSelectedListener {
            override fun onSelected(tagSelectNodes: List<TagSelectNode>) {
                // Order matters here: the stored nodes are saved first, then selectedTagIds is
                // rebuilt from their ids, and only then are the observer and listener told.
                manualSelectedNodes = tagSelectNodes
                resetDefaultSelectAfterManualSelect()
                viewObservable?.onViewDataChange(FormViewData(manualSelectedNodes))
                onTagSelectedListener?.onSelected(manualSelectedNodes)
            }
        })
        tagSelectDialogFragment.setDialogDismissListener(object : TagSelectDialogFragment.OnDialogDismissListener {
            override fun onDismiss() {
                // Closing the dialog resets every tag's select flag to match selectedTagIds. This
                // undoes toggles that were never confirmed.
                cancelSelectData()
            }

        })
        // The context must be a FragmentActivity. Any other context, including a wrapper around
        // one, makes the cast fail; the error is logged and no dialog appears.
        try {
            tagSelectDialogFragment.show(
                (context as FragmentActivity).supportFragmentManager,
                "tagSelcetDialog"
            )
        } catch (e: ClassCastException) {
            Log.e("FormTagselectView", "Can't get fragment manager")
        }
    }

    /**
     * Walks only two levels, root to groups to tags. Example: with selectedTagIds = ["a"] and tags
     * a and b, a.select becomes true and b.select becomes false; deeper nodes are not touched.
     */
    private fun cancelSelectData() {
        val childrenNodeList = rootNode?.children?.getChildrenNodes()
        if (childrenNodeList?.isNotEmpty() == true) {
            for (i in 0 until childrenNodeList.size) {
                val node = childrenNodeList[i]
                if (node.children?.getChildrenNodes() != null) {
                    for (tagnode in node.children.getChildrenNodes()) {
                        tagnode.select = isContains(selectedTagIds, tagnode)
                    }
                }
            }
        }
    }

    /**
     * Linear scan comparing node.id with each stored ID; the !! throws if the list is null.
     */
    private fun isContains(nodeList: List<String>?, node: TagSelectNode): Boolean {
        for (tag in nodeList!!) {
            if (node.id == tag) {
                return true
            }
        }
        return false
    }


    /**
     * Does nothing if the view has no view-tree LifecycleOwner, for example before it is attached.
     * The work runs on the owner's lifecycleScope, so it is cancelled when that lifecycle ends.
     */
    private fun refreshData() {
        val owner: LifecycleOwner? = findViewTreeLifecycleOwner()
        if (owner != null) {
            owner.lifecycleScope?.launch(Dispatchers.IO) {
                // Reads the tree on the IO dispatcher; the adapter is only touched after switching
                // back to Main.
                var selectedNodes = getSelectNodes()
                withContext(Dispatchers.Main) {
                    if (selectedNodes != null) {
                        setSelectedLayoutDatas(selectedNodes)
                        viewObservable?.onViewHeightChange()
                    }
                }
            }
        }
    }


    /**
     * Replaces the adapter on every call. The layout for each node is picked in a fixed order:
     * iconname first, then icon, then plain text. Example: iconname "" and icon "1" gives the
     * image-icon layout.
     */
    internal fun setSelectedLayoutDatas(selectedNodes: List<TagSelectNode>?) {
        selectedLayout!!.setAdapter(object : TagAdapter<TagSelectNode>(selectedNodes) {
            override fun getView(parent: FlowLayout, position: Int, o: TagSelectNode): View {
                var layoutview: LinearLayout
                // Font-glyph chip. The glyph and typeface are applied only when both lookups
                // succeed; otherwise the icon view keeps its inflated content.
                if (!TextUtils.isEmpty(o.iconname)) {
                    layoutview = mInflater!!.inflate(
                        R.layout.item_layout_iconname_tagselect, selectedLayout, false
                    ) as LinearLayout
                    val tvIcon = layoutview.findViewById<TextView>(R.id.tag_iconname)
                    val tvText = layoutview.findViewById<TextView>(R.id.tv_tagselect)
                    var tvLayout = layoutview.findViewById<LinearLayout>(R.id.tv_tagselect_layout)
                    val icontf =
                        IconDataManager.getIconTypeFace(o.iconname, tvIcon.context)
                    val uni = IconDataManager.getIconUnicode(o.iconname)
                    if (uni != null && icontf != null) {
                        tvIcon.text = uni
                        tvIcon.typeface = icontf
                    }
                    // A color string that fails to parse is printed, and the default stays in use.
                    var bgcolor = Color.parseColor("#79DA9F")
                    if (!TextUtils.isEmpty(o.bgcolor)) {
                        try {
                            bgcolor = Color.parseColor(o.bgcolor)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    var textcolor = Color.BLACK
                    if (!TextUtils.isEmpty(o.color)) {
                        try {
                            textcolor = Color.parseColor(o.color)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    TagBgUtil.setTagIconNameLayoutBg(
                        tvLayout,
                        textcolor,
                        bgcolor
                    )
                    tvIcon.setTextColor(textcolor)
                    tvText.setTextColor(textcolor)
                    // name wins over text whenever name is non-empty.
                    if (!TextUtils.isEmpty(o.name)) {
                        tvText.text = o.name
                    } else {
                        tvText.text = o.text
                    }
                } else if (!TextUtils.isEmpty(o.icon)) {
                    layoutview = mInflater!!.inflate(
                        R.layout.item_layout_icon_tagselect, selectedLayout, false
                    ) as LinearLayout
                    val iconLayout = layoutview.findViewById<RelativeLayout>(R.id.iconLayout)
                    var tvIcon = layoutview.findViewById<ImageView>(R.id.tag_icon)
                    var tvLayout = layoutview.findViewById<LinearLayout>(R.id.tv_tagselect_layout)
                    var tvText = layoutview.findViewById<TextView>(R.id.tv_tagselect)
                    setIconViewDrawable(o, tvIcon!!, iconLayout!!, tvLayout!!)

                    tvText.text = o.text

                    val ivCompare = layoutview.findViewById<ImageView>(R.id.iv_compare)
                    // "0" or empty hides the arrow, "1" shows rise and "-1" shows down. Any other
                    // value leaves the arrow as inflated.
                    if ("0"== o.compare || TextUtils.isEmpty(o.compare)) {
                        ivCompare.visibility = View.GONE
                    } else if("1"== o.compare){
                        ivCompare.visibility = View.VISIBLE
                        ivCompare.setImageDrawable(
                            ContextCompat.getDrawable(context, R.drawable.icon_tag_compare_rise))
                    }  else if("-1"== o.compare){
                        ivCompare.visibility = View.VISIBLE
                        ivCompare.setImageDrawable(
                            ContextCompat.getDrawable(context, R.drawable.icon_tag_compare_down))
                    }
                }  else {
                    // Plain-text chip with its own defaults for background and text color.
                    layoutview = mInflater!!.inflate(
                        R.layout.item_layout_text_tagselect, selectedLayout, false
                    ) as LinearLayout
                    val tvText = layoutview.findViewById<TextView>(R.id.tv_tagselect)
                    var bgcolor = Color.parseColor("#ffffff")
                    var textcolor = Color.parseColor("#ffd0b5")
                    if (!TextUtils.isEmpty(o.bgcolor)) {
                        try {
                            bgcolor = Color.parseColor(o.bgcolor)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    if (!TextUtils.isEmpty(o.color)) {
                        try {
                            textcolor = Color.parseColor(o.color)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // If neither color is given, the stock drawable is used. If only one is given,
                    // the other keeps its default here; for example, bgcolor "#000000" alone keeps
                    // the default text color.
                    if (TextUtils.isEmpty(o.bgcolor) && TextUtils.isEmpty(o.color)) {
                        tvText.background = resources.getDrawable(R.drawable.tag_checked_bg)
                    } else {
                        TagBgUtil.setTagTextViewBg(tvText, textcolor, bgcolor)
                    }
                    if (!TextUtils.isEmpty(o.name)) {
                        tvText.text = o.name
                    } else {
                        tvText.text = o.text
                    }
                }
                return layoutview
            }
        })
        // The listener is set only when showpopup is true. It looks up the tapped position in the
        // same list the adapter was given and shows that node's match_result. It returns false
        // every time.
        if (showpopup) {
            selectedLayout!!.setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
                override fun onTagClick(view: View, position: Int, parent: FlowLayout): Boolean {
                    if (selectedNodes != null && selectedNodes.size > 0) {
                        var node = selectedNodes?.get(position)
                        if (node != null) {
                            var content = node.match_result
                            showPopupWindow(content, view)
                        }
                    }
                    return false
                }
            })
        }
    }


    companion object {
        // WRAP_CONTENT measures unbounded, any other size is taken exactly
        private fun makeDropDownMeasureSpec(measureSpec: Int): Int {
            val mode: Int = if (measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT) {
                MeasureSpec.UNSPECIFIED
            } else {
                MeasureSpec.EXACTLY
            }
            return MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(measureSpec), mode)
        }
    }

    /**
     * The popup shown is built by SmartPopupWindow around the inflated view. It closes on an
     * outside touch and is placed against the tapped chip.
     */
    private fun showPopupWindow(content: String, anchorView: View) {

        // 加载弹出菜单的布局文件
        val contentView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.layout_tag_popup, null)
        contentView.findViewById<TextView>(R.id.tv_tip_show).text = content

        val popupWindow = TagPopupWindow(context)
        popupWindow.contentView
            .measure(
                makeDropDownMeasureSpec(popupWindow.width),
                makeDropDownMeasureSpec(popupWindow.height)
            )

        SmartPopupWindow.Builder.build(context, contentView)
            .setOutsideTouchDismiss(true)
            .createPopupWindow()
            .showAtAnchorView(anchorView, 1, 0)
    }

    /**
     * The icon code picks the category and the level ("1" to "3") picks the high, medium or low
     * drawable and color. Both the icon area and the right part get the same color. Example: icon
     * "2" with level "3" gives the low display drawable on LEVEL3_BG. Code "5" ignores level, and
     * an unmatched icon or level leaves the views as inflated.
     */
    internal fun setIconViewDrawable(
        tagNode: TagSelectNode,
        iconView: ImageView,
        iconLayout: RelativeLayout,
        layout: LinearLayout
    ) {
        // The colors are parsed again on every call; they are fixed strings, so the parse cannot
        // fail.
        val LEVEL1_BG = Color.parseColor("#FFA600")
        val LEVEL2_BG = Color.parseColor("#79AFFF")
        val LEVEL3_BG = Color.parseColor("#B0AED9")
        val NEW_BG = Color.parseColor("#47DE57")
        when (tagNode.icon) {
            "1"  //销量
            -> {
                when (tagNode.level) {
                    "1" -> {
                        iconView.setImageDrawable(
                            ContextCompat.getDrawable(context,
                                R.drawable.logo_sales_level_high))
                        TagBgUtil.setTagIconLayoutBg(iconLayout, LEVEL1_BG)
                        TagBgUtil.setTagRightLayoutBg(layout, LEVEL1_BG)
                    }
                    "2" -> {
                        iconView.setImageDrawable(
                            ContextCompat.getDrawable(context,
                                R.drawable.logo_sales_level_medium))
                        TagBgUtil.setTagIconLayoutBg(iconLayout, LEVEL2_BG)
                        TagBgUtil.setTagRightLayoutBg(layout, LEVEL2_BG)
                    }
                    "3" -> {
                        iconView.setImageDrawable(
                            ContextCompat.getDrawable(context,
                                R.drawable.logo_sales_level_low))
                        TagBgUtil.setTagIconLayoutBg(iconLayout, LEVEL3_BG)
                        TagBgUtil.setTagRightLayoutBg(layout, LEVEL3_BG)
                    }
                }
            }
            "5" -> {
                // new category
                iconView.setImageDrawable(
                    ContextCompat.getDrawable(context,
                        R.drawable.logo_new_category))
                TagBgUtil.setTagIconLayoutBg(iconLayout, NEW_BG)
                TagBgUtil.setTagRightLayoutBg(layout, NEW_BG)
            }
            "2" //陈列
            -> {
                when (tagNode.level) {
                    "1" -> {
                        iconView.setImageDrawable(
                            ContextCompat.getDrawable(context,
                                R.drawable.logo_display_level_high))
                        TagBgUtil.setTagIconLayoutBg(iconLayout, LEVEL1_BG)
                        TagBgUtil.setTagRightLayoutBg(layout, LEVEL1_BG)
                    }
                    "2" -> {
                        iconView.setImageDrawable(
                            ContextCompat.getDrawable(context,
                                R.drawable.logo_display_level_medium))
                        TagBgUtil.setTagIconLayoutBg(iconLayout, LEVEL2_BG)
                        TagBgUtil.setTagRightLayoutBg(layout, LEVEL2_BG)
                    }
                    "3" -> {
                        iconView.setImageDrawable(
                            ContextCompat.getDrawable(context,
                                R.drawable.logo_display_level_low))
                        TagBgUtil.setTagIconLayoutBg(iconLayout, LEVEL3_BG)
                        TagBgUtil.setTagRightLayoutBg(layout, LEVEL3_BG)
                    }
                }
            }
            "3" //品类
            -> {
                when (tagNode.level) {
                    "1" -> {
                        iconView.setImageDrawable(
                            ContextCompat.getDrawable(context,
                                R.drawable.logo_category_level_high))
                        TagBgUtil.setTagIconLayoutBg(iconLayout, LEVEL1_BG)
                        TagBgUtil.setTagRightLayoutBg(layout, LEVEL1_BG)
                    }
                    "2" -> {
                        iconView.setImageDrawable(
                            ContextCompat.getDrawable(context,
                                R.drawable.logo_category_level_medium))
                        TagBgUtil.setTagIconLayoutBg(iconLayout, LEVEL2_BG)
                        TagBgUtil.setTagRightLayoutBg(layout, LEVEL2_BG)
                    }
                    "3" -> {
                        iconView.setImageDrawable(
                            ContextCompat.getDrawable(context,
                                R.drawable.logo_category_level_low))
                        TagBgUtil.setTagIconLayoutBg(iconLayout, LEVEL3_BG)
                        TagBgUtil.setTagRightLayoutBg(layout, LEVEL3_BG)
                    }
                }
            }
            "4" //费用
            -> when (tagNode.level) {
                "1" -> {
                    iconView.setImageDrawable(
                        ContextCompat.getDrawable(context,
                            R.drawable.logo_costs_level_high))
                    TagBgUtil.setTagIconLayoutBg(iconLayout, LEVEL1_BG)
                    TagBgUtil.setTagRightLayoutBg(layout, LEVEL1_BG)
                }
                "2" -> {
                    iconView.setImageDrawable(
                        ContextCompat.getDrawable(context,
                            R.drawable.logo_costs_level_medium))
                    TagBgUtil.setTagIconLayoutBg(iconLayout, LEVEL2_BG)
                    TagBgUtil.setTagRightLayoutBg(layout, LEVEL2_BG)
                }
                "3" -> {
                    iconView.setImageDrawable(
                        ContextCompat.getDrawable(context,
                            R.drawable.logo_costs_level_low))
                    TagBgUtil.setTagIconLayoutBg(iconLayout, LEVEL3_BG)
                    TagBgUtil.setTagRightLayoutBg(layout, LEVEL3_BG)
                }
            }
        }
    }

    /**
     * Without a tree, returns the server list, which may be null. With a tree, returns the
     * selected tags group by group, in tree order; this list is never null and may be empty.
     */
    private fun getSelectNodes(): List<TagSelectNode>? {
        var selectedNodes = ArrayList<TagSelectNode>()
        if (rootNode == null) {
            // A null result here makes refreshData skip the redraw, while an empty list from the
            // tree clears all chips.
            return serverSelectNodeList
        } else {
            var nodeList = rootNode?.children?.getChildrenNodes()
            if (nodeList != null && nodeList.size > 0) {
                for (childnode in nodeList) {
                    // Unlike cancelSelectData, this does not check childnode.children for null.
                    val childnodes = childnode.children.getChildrenNodes()
                    if (childnodes.size > 0) {
                        for (k in childnodes.indices) {
                            val tagnode = childnodes[k]
                            if (tagnode.select) {
                                selectedNodes.add(tagnode)
                            }
                        }
                    }
                }
            }
        }
        return selectedNodes
    }

    /**
     * Only stores the tree. It neither redraws the chips nor syncs the select flags with
     * selectedTagIds.
     */
    fun setRootNode(tagSelectNode: TagSelectNode?) {
        this.rootNode = tagSelectNode
    }

    /**
     * Rebuilds selectedTagIds from the server node keys, skipping duplicates. For each server node
     * it also adds the keys of manual nodes whose id differs from that node's key, skipping empty
     * keys. Example: server keys [k1] and a manual node with id m1 and key k2 give [k1, k2]. With
     * an empty server list the IDs stay cleared.
     */
    fun resetDefaultSelect() {
        selectedTagIds!!.clear()
        if (serverSelectNodeList != null && serverSelectNodeList!!.size > 0) {
            for (node in serverSelectNodeList!!) {
                if (node != null && !selectedTagIds!!.contains(node.key)) {
                    selectedTagIds!!.add(node.key)
                }
                Log.d("FormTagselectview", "resetDefaultSelect = " + selectedTagIds!!.size)
                if (manualSelectedNodes != null && node != null) {
                    for (manualSelectNode in manualSelectedNodes!!) {
                        if (!TextUtils.isEmpty(node.key) && node.key != manualSelectNode.id
                            && !TextUtils.isEmpty(manualSelectNode.key)
                        ) {
                            if (!selectedTagIds!!.contains(manualSelectNode.key)) {
                                selectedTagIds!!.add(manualSelectNode.key)
                                Log.d(
                                    "FormTagselectview",
                                    "selectedTagIds.size" + selectedTagIds!!.size + "    manualSelectNodekey=" + manualSelectNode.key
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses node.id rather than key, and keeps duplicates. An empty or null manual list leaves the
     * IDs empty.
     */
    fun resetDefaultSelectAfterManualSelect() {
        selectedTagIds!!.clear()
        if (manualSelectedNodes != null && manualSelectedNodes!!.size > 0) {
            for (node in manualSelectedNodes!!) {
                selectedTagIds!!.add(node.id)
            }
        }
    }

    fun setOnTagSelectedListener(onTagSelectedListener: OnTagSelectedListener?) {
        this.onTagSelectedListener = onTagSelectedListener
    }

    /**
     * Called after the ViewObservable gets the data change, with the confirmed list from the
     * dialog.
     */
    interface OnTagSelectedListener {
        fun onSelected(tagSelectNodes: List<TagSelectNode>?)
    }
}
