/*
 * Shows a titled list whose rows can be reordered by long-press drag, with FormReorderListAdapter
 * drawing the rows and a FormReorderListDelegate supplying the item count, row index labels and
 * the handling of each move. A sort button switches between a sort mode and a confirm mode, held
 * in flag, isSortState and isItemCanClick. Each switch pushes those flags to the adapter through
 * notifyDataSetChanged. When switching back to sort mode with isExeReorderClickEvent set, it also
 * fires the delegate's onReorderedEvent. The nested builder collects settings, which are copied
 * into fields before any view is inflated.
 */
package com.ixrenix.apaas.widget.view.reorderlist

import android.content.Context
import android.graphics.Color
import android.os.Vibrator
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.ArrayPlaceholderView
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.PlaceholderType
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R

class FormReorderListView(context: Context, builder: ReorderListBuilder) :
        FrameLayout(context),
        FormViewBehavior<Any> {

    private lateinit var reorderTitle: TextView
    private lateinit var reorderSortBtn: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: FormReorderListAdapter
    private lateinit var mItemTouchHelper: ItemTouchHelper
    private lateinit var mItemTouchHelperCallback: ItemTouchHelper.Callback

    private var indexAble = true
    /**
     * Parity of sort button clicks: 0 means the next click enters confirm mode, 1 means it returns
     * to sort mode.
     */
    private var flag: Int = 0
    private var isSortState: Boolean = false
    private var isDefaultBtn: Boolean = false
    private var delegate: FormReorderListDelegate? = null

    private var viewObservable: ViewObservable? = null
    private lateinit var placeholder: ArrayPlaceholderView
    private lateinit var mContext: Context
    private lateinit var bgColor: String//背景颜色
    private lateinit var mTitle: String//标题
    private var isDisplaySortBtn = false//是否显示排序按钮
    private var isExeReorderClickEvent = false//是否执行重排点击事件
    /**
     * Read by the long-press handler, where dragging starts only while this is false, and passed
     * to the adapter with isSortState.
     */
    private var isItemCanClick = true //item事件是否可点击

    /**
     * Snapshot of isExeReorderClickEvent taken in initView; viewReuse updates
     * isExeReorderClickEvent but not this copy.
     */
    private var isReorderClick = true

    companion object {
        //默认排序或确定颜色
        private const val COLORS = "#4A90E2"
    }

    /**
     * Order matters: initView reads the fields builder fills, and initData needs the recyclerView
     * that initView finds.
     */
    init {
        builder(builder)
        initView(context)
        initData()
    }

    private fun builder(builder: ReorderListBuilder) {
        mContext = builder.mContext
        indexAble = builder.indexAble
        builder.bgColor.also { bgColor = it }
        // The title is translated once here, so it is already translated when initView shows it.
        mTitle = builder.mTitle.translate()
        isDisplaySortBtn = builder.isDisplaySortBtn
        isExeReorderClickEvent = builder.isExeReorderClickEvent
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.layout_form_reorderlist_view, this, true)
        reorderTitle = findViewById(R.id.form_reorderlist_title)
        reorderSortBtn = findViewById(R.id.form_reorderlist_sortbtn)
        recyclerView = findViewById(R.id.reorderlist_recyclerview)

        placeholder = ArrayPlaceholderView(context)
        // Added after the inflated layout so it sits on top of it; -1 is MATCH_PARENT for both
        // width and height.
        addView(placeholder, -1, -1)

        if (!TextUtils.isEmpty(mTitle)) {
            reorderTitle.text = mTitle
        }

        // An empty bgColor falls back to the fixed light grey below.
        var color: Int
        if (!TextUtils.isEmpty(bgColor)) {
            color = ColorUtil.parseColor(bgColor)
        } else {
            color = ColorUtil.parseColor("#EFF1F5")
        }
        recyclerView.setBackgroundColor(color)

        val reorderSortVisibility = if (isDisplaySortBtn) {
            View.VISIBLE
        } else {
            View.GONE
        }

        reorderSortBtn.visibility = reorderSortVisibility

        // With the button hidden, isItemCanClick stays false, so long-press drag is always
        // available. With it shown, the list starts in sort mode with dragging off until the
        // button is tapped.
        if (reorderSortVisibility == View.GONE) {
            isSortState = false
            isItemCanClick = false
        } else {
            isSortState = true
        }

        isReorderClick = isExeReorderEventClick()

        //默认排序按钮显示
        if (!isDefaultBtn) {
            reorderSortBtn.text = "排序".translate()
            reorderSortBtn.setTextColor(ColorUtil.parseColor(COLORS))
            reorderSortBtn.setBackgroundResource(R.drawable.reorderlist_sortbtn_up)
        }

        reorderSortBtn.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                // Example: flag 0 switches to the confirm label and allows dragging, then flag
                // becomes 1. The next tap restores the sort label, may fire onReorderedEvent, and
                // flag returns to 0.
                when (flag % 2) {
                    //切换为确定按钮
                    0 -> {
                        isSortState = false
                        isDefaultBtn = true
                        isItemCanClick = false
                        reorderSortBtn.text = "确定".translate()
                        reorderSortBtn.setTextColor(Color.WHITE)
                        reorderSortBtn.setBackgroundResource(R.drawable.reorderlist_sortbtn_dowm)
                    }
                    //切换回排序按钮
                    1 -> {
                        isSortState = true
                        isDefaultBtn = false
                        isItemCanClick = true
                        reorderSortBtn.text = "排序".translate()
                        reorderSortBtn.setTextColor(ColorUtil.parseColor(COLORS))
                        reorderSortBtn.setBackgroundResource(R.drawable.reorderlist_sortbtn_up)
                        if (isReorderClick) {
                            delegate?.apply {
                                this.onReorderedEvent()
                            }
                        }
                    }
                }
                flag = (flag + 1) % 2
                //刷新Item
                notifyDataSetChanged()
            }
        })

        initAction(recyclerView)

        //recyclerView的OnItemClick监听器
        recyclerView.addOnItemTouchListener(object : OnRecyclerItemClickListener(recyclerView) {
            override fun onItemLongClick(vh: RecyclerView.ViewHolder) {
                // Dragging starts only when items are not clickable, that is in confirm mode or
                // when the sort button is hidden; the phone then vibrates for 70 ms.
                if (!isExeItemEventClick()) {
                    /*
                     * 表示开始拖动
                     * 参数表示要拖动的ViewHolder
                     */
                    mItemTouchHelper.startDrag(vh)
                    //长按震动反馈
                    (context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(70)
                }
            }

            override fun onItemClick(vh: RecyclerView.ViewHolder) {

            }
        })
    }

    /**
     * 更新数据占位
     */
    fun updatePlaceholder() {
        // Only sets the placeholder type; whether it is shown is decided in notifyDataSetChanged.
        placeholder.placeholderType = PlaceholderType.Empty
    }

    private fun initData() {
        // The adapter exists only from here on, and setFormReorderListDelegate passes the delegate
        // into it.
        adapter = FormReorderListAdapter(recyclerView, mContext, indexAble)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView.adapter = adapter
    }

    private fun initAction(recyclerView: RecyclerView) {

        mItemTouchHelperCallback = object : ItemTouchHelper.Callback() {
            // Vertical drag is allowed; END is also declared as a swipe direction, but
            // isItemViewSwipeEnabled turns swiping off.
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                /*
                 * 返回监听的方向：拖动为上下，侧滑为END
                 */
                return makeMovementFlags(ItemTouchHelper.DOWN or ItemTouchHelper.UP, ItemTouchHelper.END)
            }

            // Without a delegate this returns false and nothing moves. With a delegate, the data
            // move is reported first, then the adapter animates it, then both rows get new index
            // labels. Example: dragging position 3 onto 2 labels the dragged row with
            // getRowAutoIndex(it, 2) and the target with getRowAutoIndex(target, 3).
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                /*
                 * viewHolder表示的是起始位置的ViewHolder
                 * target表示拖动到目标位置的ViewHolder
                 */
                val moveFromPosition = viewHolder.adapterPosition
                val moveToPosition = target.adapterPosition
                if (null != delegate) {
                    delegate?.onMoveData(moveFromPosition, moveToPosition)

                    /*
                     * 通知itemView 移动到指定位置
                     */
                    adapter.notifyItemMoved(moveFromPosition, moveToPosition)

                    // This check comes after the data has already been moved and notified, so
                    // returning false here only skips the relabeling.
                    if (viewHolder !is FormReorderListViewHolder) {
                        return false
                    }
                    val from = delegate?.getRowAutoIndex((viewHolder as FormReorderListViewHolder), moveToPosition)
                    (viewHolder as? FormReorderListViewHolder)?.mCount?.text = from
                    val to = delegate?.getRowAutoIndex((target as FormReorderListViewHolder), moveFromPosition)
                    (target as? FormReorderListViewHolder)?.mCount?.text = to
                } else {
                    return false
                }
                return true
            }

            override fun isItemViewSwipeEnabled(): Boolean {
                /*
                 * 不支持Item侧滑
                 */
                return false
            }

            // Drag starts only through startDrag in the long-press listener, so the isItemCanClick
            // check there controls it.
            override fun isLongPressDragEnabled(): Boolean {
                /*
                 * 不开启系统长按拖动，由长按监听中手动调用startDrag
                 */
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
            }
        }
        mItemTouchHelper = ItemTouchHelper(mItemTouchHelperCallback)
        // Attaching binds the callback above to this RecyclerView.
        mItemTouchHelper.attachToRecyclerView(recyclerView)
    }

    override fun getView(): View {
        return this
    }

    /**
     * 刷新数据
     */
    fun notifyDataSetChanged() {
        /*
         * 刷新整体数据
         */
        adapter.notifyDataSetChanged()
        //更新状态
        adapter.updateStatus(isSortState, isItemCanClick)

        // The placeholder is shown when there is no delegate or the delegate reports zero or fewer
        // items.
        placeholder.isVisible = (delegate?.getItemCount() ?: 0) <= 0
        // Lets the observer react, since the list height can change after a refresh or a mode
        // switch.
        viewObservable?.onViewHeightChange()
    }

    private fun isExeReorderEventClick(): Boolean {
        return isExeReorderClickEvent
    }

    private fun isExeItemEventClick(): Boolean {
        return isItemCanClick
    }

    fun setViewObservable(viewObservable: ViewObservable) {
        this.viewObservable = viewObservable
    }

    fun setFormReorderListDelegate(delegate: FormReorderListDelegate?) {
        this.delegate = delegate
        // The delegate is forwarded to the adapter, so the list and its rows share one data
        // source.
        adapter.setFormReorderListDelegate(delegate)
    }

    /**
     * Does nothing, so the content reaches the list only through the delegate.
     */
    override fun refresh(data: FormViewData<Any>) {
    }

    /**
     * Overridden to do nothing, so the list background comes only from the builder's bgColor
     * applied in initView.
     */
    override fun setBackgroundColor(backgroundColor: Int) {
    }

    /**
     * bgColor and mTitle are lateinit, so both must be set before create or viewReuse, or reading
     * them in builder() throws UninitializedPropertyAccessException.
     */
    class ReorderListBuilder(val context: Context) {

        lateinit var bgColor: String//背景颜色
        val mContext: Context = context
        var indexAble = false
        lateinit var mTitle: String//标题
        var isDisplaySortBtn = false//是否显示排序按钮
        var isExeReorderClickEvent = false//是否执行重排点击事件

        fun setIndexAble(indexAble: Boolean): ReorderListBuilder = apply { this.indexAble = indexAble }
        fun setBackgroundColor(bgColor: String): ReorderListBuilder = apply { this.bgColor = bgColor }
        fun setTitle(title: String): ReorderListBuilder = apply { this.mTitle = title }
        fun setDisplaySortBtn(displaySortBtn: Boolean): ReorderListBuilder = apply { this.isDisplaySortBtn = displaySortBtn }
        fun setExeReorderClickEvent(excReorderClickEvent: Boolean): ReorderListBuilder = apply { this.isExeReorderClickEvent = excReorderClickEvent }

        fun create(): FormReorderListView {
            return FormReorderListView(mContext, this)
        }

        /**
         * Only copies the builder's fields into the existing view. Title, background and button
         * visibility set in initView are not reapplied.
         */
        fun viewReuse(view: FormReorderListView): FormReorderListView {
            return view.apply { this.builder(this@ReorderListBuilder) }
        }
    }
}
