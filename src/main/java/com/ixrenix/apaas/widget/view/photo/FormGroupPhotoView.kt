/*
 * Shows a growing list of photo groups inside a root LinearLayout. Each group is inflated from its
 * own layout and has a title, a delete icon and a FlexboxLayout that holds the child views.
 * addGroupItem creates any missing groups through ensureGroup before placing a child. Five
 * parallel lists keep each group's views at the same index, and removeGroup and clearAllGroups
 * change all of them together. Add and delete clicks only call the onAddGroup and onDeleteGroup
 * callbacks. setGroupTitleLeft and setFreeMode should be called before groups or items are added,
 * because their values are read only when a group or item is created.
 */
package com.ixrenix.apaas.widget.view.photo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ThemeColor
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.view.FormBaseConstraintLayout

open class FormGroupPhotoView : FormBaseConstraintLayout, FormViewBehavior<Any?> {

    private lateinit var root: LinearLayout
    private var addButton: LinearLayout? = null
    private var addIv: TextView? = null
    private var addTv: TextView? = null
    private var freeMode: Boolean = false

    var onAddGroup: (() -> Unit)? = null
    var onDeleteGroup: ((Int) -> Unit)? = null

    /**
     * These lists are indexed alike: entry i in each list belongs to group i, and they must always
     * have the same length.
     */
    private val groupTitles = mutableListOf<TextView>()
    private val flexGroups = mutableListOf<FlexboxLayout>()
    private val groupViews = mutableListOf<View>()
    /**
     * Holds the divider shown above each group, or null for the first group, which never has one.
     */
    private val dividerViews = mutableListOf<View?>()
    private val groupDeleteIcons = mutableListOf<ImageView>()
    /**
     * Read only in ensureGroup, so changing it does not re-lay out groups that already exist.
     */
    private var titlePositionLeft = false

    private var _require = false

    private var groupEditable = true
    private var addAllowed = true

    private lateinit var viewBean: ViewBean

    private var viewObservable: ViewObservable? = null

    var renderedOwnerKey: String? = null

    constructor(context: Context, mode: String, viewBean: ViewBean, showBorder: Boolean) : super(context, mode, 1, viewBean, showBorder) {
        this.viewBean = viewBean
        init(mode)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(mode)
    }

    /**
     * The add button only reports the click through onAddGroup; any new group appears only when
     * the caller then calls addGroupItem.
     */
    private fun init(mode: String) {
        root = findViewById(R.id.layout_group_photo_root)
        addButton = findViewById(R.id.bt_group_add)
        addIv = findViewById(R.id.iv_add)
        addTv = findViewById(R.id.tv_add)
        addButton?.setOnClickListener {
            onAddGroup?.invoke()
        }
        fullContentView()
        cancelBgPadding()
        cancelBg()
    }

    override fun getView(): View {
        return this
    }

    override fun initContentView(context: Context): View {
        return LayoutInflater.from(context).inflate(R.layout.layout_group_photo_view, this, false)
    }

    override fun refresh(data: FormViewData<Any?>) {
    }

    fun setTitle(title: String) {
        setTitleText(title)
    }

    fun setRequire(require: Boolean) {
        _require = require
        setViewRequire(require)
    }

    // 临时清空标题位置以标题居上方式渲染，渲染后恢复原标题位置
    fun forceTitleTop() {
        val old = viewBean.getTitlePosition()
        viewBean.setTitlePosition("")
        updateView(mode, 1, viewBean)
        viewBean.setTitlePosition(old)
    }

    fun setGroupTitleLeft(left: Boolean) {
        titlePositionLeft = left
    }

    fun setFreeMode(freeMode: Boolean) {
        this.freeMode = freeMode
    }

    fun setGroupEditable(editable: Boolean) {
        groupEditable = editable
        refreshEditVisibility()
    }

    fun setAddAllowed(allowed: Boolean) {
        addAllowed = allowed
        refreshEditVisibility()
    }

    /**
     * The read-only flag is set first because refreshEditVisibility and refreshViewAfterValidate
     * both read isReadOnly(). Passing true with an empty message clears any shown error.
     */
    override fun setReadonly(readonly: Boolean) {
        setReadOnly(readonly)
        refreshEditVisibility()
        refreshViewAfterValidate(true, "")
        viewObservable?.onViewHeightChange()
    }

    fun setViewObservable(observable: ViewObservable) {
        this.viewObservable = observable
    }

    /**
     * The error is shown only when the value is invalid and the view is editable. The text is
     * updated even when hidden, and listeners are told the height may have changed because the
     * error line's visibility changed.
     */
    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String) {
        if (!isLegal && !isReadOnly()) {
            errorTextView.visibility = View.VISIBLE
        } else {
            errorTextView.visibility = View.GONE
        }
        errorTextView.text = msg
        viewObservable?.onViewHeightChange()
    }

    /**
     * Editability decides visibility, while addAllowed decides only enabled state, text and
     * colour. For example, if the view is editable but addAllowed is false, the button stays
     * visible but disabled, with grey limit text.
     */
    private fun refreshEditVisibility() {
        val readOnly = isReadOnly()
        val editable = !readOnly && groupEditable
        groupDeleteIcons.forEach { it.visibility = if (editable) View.VISIBLE else View.GONE }
        addButton?.visibility = if (editable) View.VISIBLE else View.GONE
        addButton?.isEnabled = addAllowed
        if (addAllowed) {
            addTv?.text = "添加组"
            addTv?.setTextColor(Color.parseColor("#1A85FF"))
            addIv?.setTextColor(Color.parseColor("#1A85FF"))
        } else {
            addTv?.text = "已达分组上限"
            addTv?.setTextColor(Color.parseColor("#969799"))
            addIv?.setTextColor(Color.parseColor("#969799"))
        }
    }

    /**
     * The child is detached from any old parent first, because Android's addView throws
     * IllegalStateException for a view that already has a parent. In free mode, items get width 0
     * with grow 1 and share the row; otherwise each item is a fixed 72dp wide.
     */
    fun addGroupItem(groupIndex: Int, child: View) {
        val flex = ensureGroup(groupIndex)
        val parent = child.parent
        if (parent is ViewGroup) {
            parent.removeView(child)
        }
        val lp: FlexboxLayout.LayoutParams
        if (freeMode) {
            lp = FlexboxLayout.LayoutParams(0, FlexboxLayout.LayoutParams.WRAP_CONTENT)
            lp.flexGrow = 1f
        } else {
            val dp72 = DisplayUtil.dp2px(72f)
            lp = FlexboxLayout.LayoutParams(dp72, FlexboxLayout.LayoutParams.WRAP_CONTENT)
        }
        lp.rightMargin = DisplayUtil.dp2px(8f)
        child.layoutParams = lp
        flex.addView(child)
    }

    fun groupCount(): Int = groupViews.size

    /**
     * Each group's divider and root view are removed from root, then every list is cleared so the
     * indexes stay aligned.
     */
    fun clearAllGroups() {
        if (groupViews.isEmpty()) return
        for (i in groupViews.indices) {
            dividerViews.getOrNull(i)?.let { root.removeView(it) }
            root.removeView(groupViews[i])
        }
        groupViews.clear()
        flexGroups.clear()
        groupTitles.clear()
        groupDeleteIcons.clear()
        dividerViews.clear()
    }

    /**
     * An out-of-range index is ignored. A custom title is replaced by the default numbering
     * whenever removeGroup runs.
     */
    fun setGroupTitle(groupIndex: Int, text: String) {
        groupTitles.getOrNull(groupIndex)?.text = text
    }

    /**
     * Returns false for an out-of-range index and does not call onDeleteGroup. Each divider sits
     * above its group, so both are removed.
     */
    fun removeGroup(groupIndex: Int): Boolean {
        if (groupIndex < 0 || groupIndex >= groupViews.size) return false
        dividerViews[groupIndex]?.let { root.removeView(it) }
        root.removeView(groupViews[groupIndex])
        dividerViews.removeAt(groupIndex)
        groupViews.removeAt(groupIndex)
        groupTitles.removeAt(groupIndex)
        groupDeleteIcons.removeAt(groupIndex)
        flexGroups.removeAt(groupIndex)
        // 确保首组无分隔线
        if (groupViews.isNotEmpty() && dividerViews.isNotEmpty() && dividerViews[0] != null) {
            dividerViews[0]?.let { root.removeView(it) }
            dividerViews[0] = null
        }
        refreshGroupTitles()
        return true
    }

    /**
     * Renumbers every title from 1 in list order, so numbers stay in sequence after a removal.
     */
    private fun refreshGroupTitles() {
        groupTitles.forEachIndexed { idx, tv ->
            tv.text = "第 ${idx + 1} 组"
        }
        refreshGroupTitleVisibility()
    }

    /**
     * Titles are hidden only when the groups are not editable and there is at most one group.
     * Read-only state is not considered here.
     */
    private fun refreshGroupTitleVisibility() {
        val subCountMoreThanOne = groupTitles.size > 1
        val show = groupEditable || subCountMoreThanOne
        groupTitles.forEach { it.visibility = if (show) View.VISIBLE else View.GONE }
    }

    /**
     * Creates groups until the index exists. For example, index 2 with no groups creates three
     * groups and two dividers. A negative index creates nothing, and flexGroups[groupIndex] throws
     * IndexOutOfBoundsException.
     */
    private fun ensureGroup(groupIndex: Int): FlexboxLayout {
        while (flexGroups.size <= groupIndex) {
            val needDivider = flexGroups.isNotEmpty()
            if (needDivider) {
                val divider = View(context).apply {
                    setBackgroundColor(0xFFE0E0E0.toInt())
                }
                // The divider is 1px tall with 8dp margins above and below.
                val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
                lp.topMargin = DisplayUtil.dp2px(8f)
                lp.bottomMargin = DisplayUtil.dp2px(8f)
                root.addView(divider, lp)
                dividerViews.add(divider)
            } else {
                dividerViews.add(null)
            }
            val groupRoot = LayoutInflater.from(context).inflate(R.layout.layout_group_photo_group, root, false)
            val groupContentLayout: LinearLayout = groupRoot.findViewById(R.id.group_photo_group_content)
            val title: TextView = groupRoot.findViewById(R.id.group_photo_group_title)
            val flex: FlexboxLayout = groupRoot.findViewById(R.id.group_photo_group_flex)
            val deleteIcon: ImageView = groupRoot.findViewById(R.id.group_photo_group_delete)
            // The number is taken before the new group is added to the lists, so the first group
            // is numbered 1.
            title.text = "第 ${flexGroups.size + 1} 组"

            // 如果配置了标题左侧模式，调整布局参数
            if (titlePositionLeft) {
                groupContentLayout.orientation = LinearLayout.HORIZONTAL
                val titleLp = LinearLayout.LayoutParams(DisplayUtil.dp2px(110f), ViewGroup.LayoutParams.WRAP_CONTENT)
                title.layoutParams = titleLp
                val flexLp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                flex.layoutParams = flexLp
            }

            // If no icon bitmap is returned, the layout's own image stays.
            val icon: Bitmap? = IconDataManager.getIcon(context, "del", ThemeColor.xpeClickableIconColor(), 14)
            if (icon != null) {
                deleteIcon.setImageBitmap(icon)
            }
            deleteIcon.setOnClickListener {
                // The index is looked up at click time instead of being captured, because
                // removeGroup shifts the positions of later groups.
                val idx = groupDeleteIcons.indexOf(deleteIcon)
                if (idx >= 0) {
                    onDeleteGroup?.invoke(idx)
                }
            }
            root.addView(groupRoot)
            groupViews.add(groupRoot)
            groupTitles.add(title)
            groupDeleteIcons.add(deleteIcon)
            flexGroups.add(flex)
        }
        // Newly created titles, delete icons and the add button follow the current editable and
        // group-count state.
        refreshGroupTitleVisibility()
        refreshEditVisibility()
        return flexGroups[groupIndex]
    }
}
