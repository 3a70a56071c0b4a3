/*
 * Shows an organization tree as a stack of two-list pages inside a ViewFlipper, with an
 * OrganPresenter loading the data and calling back here with a page index to refresh that page.
 * Building the view inflates the layout, adds the first page and starts the presenter. A left item
 * with children asks the presenter to fill the right list. A leaf item hands its raw data to the
 * goto listener. createView pushes a deeper page and raises the presenter's currentPage. A
 * rightward fling pops the last page and lowers it again, so the flipper's page count and
 * currentPage move together.
 */
package com.ixrenix.quarora.organization.from

import android.content.Context
import android.text.TextUtils
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ViewFlipper

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.organization.bean.OrganAreaNode
import com.ixrenix.quarora.organization.presenter.OrganContact
import com.ixrenix.quarora.organization.presenter.OrganPresenter
import com.ixrenix.quarora.organization.view.OrganStructCustomFrame

/**
 * Serves as the form component (getView returns itself), as the presenter's view callback and as
 * its own gesture listener.
 */
class OrganizationView(private val mContext: Context) : RelativeLayout(mContext), FormViewBehavior<Any>, OrganContact.View, GestureDetector.OnGestureListener {

    private var mContextView: View? = null
    /**
     * Last list given to updateAreasView; getData returns it.
     */
    private var mAreaLists: ArrayList<OrganAreaNode> = arrayListOf()
    /**
     * Ids of mAreaLists, kept in the same order.
     */
    private var mAreaIdLists: ArrayList<String> = arrayListOf()
    private var mViewFlipper: ViewFlipper? = null
    /**
     * Created in initView, which init runs, so it exists before any touch reaches
     * dispatchTouchEvent.
     */
    private lateinit var mDetector: GestureDetector
    private lateinit var mOrganPresenter: OrganPresenter
    private var mRootNode: OrganAreaNode? = null
    private var mSelectIdLists: ArrayList<String>? = null
    /**
     * Shown when a deeper page is pushed and hidden when a fling returns to the root page.
     */
    private var mLeftMarker: ImageView? = null
    private var gotoOnClickListener: OrganPresenter.GotoOnClickListener? = null

    init {
        initView()
    }

    fun initView() {
        // Attaching to this lets the findViewById calls below find the inflated children.
        mContextView = LayoutInflater.from(mContext).inflate(R.layout.layout_organization_view, this, true)
        mAreaLists = arrayListOf()
        mAreaIdLists = arrayListOf()
        mDetector = GestureDetector(mContext, this)
        mViewFlipper = findViewById(R.id.viewFlipper) as ViewFlipper?
        var organStructCustomFrame = OrganStructCustomFrame(mContext)
        organStructCustomFrame.setLeftOnItemClickListener(OrgStructLtItemClickListener())
        organStructCustomFrame.setRightOnItemClickListener(OrgStructRtItemClickListener())
        mViewFlipper?.addView(organStructCustomFrame)
        mLeftMarker = findViewById(R.id.iv_marker) as ImageView?
        setMarkerVisible(View.GONE)
        // Must come after the first page is added, since initData casts child 0.
        initData()
    }

    private fun onBackEvent() {
        // With only the root page left there is nothing to pop.
        if (mViewFlipper?.childCount != 1) {
            mViewFlipper?.inAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_right_in)
            mViewFlipper?.outAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_right_out)
            // Showing the previous page before removing the current one keeps the removed child
            // off screen; with pages 0..2 and currentPage 2 it shows 1, removes 2 and currentPage
            // becomes 1.
            mViewFlipper?.showPrevious()
            mViewFlipper?.removeViewAt(mOrganPresenter.currentPage)
            mOrganPresenter.currentPage--
            val index = mOrganPresenter.previousList!!.size - 1
            mOrganPresenter.reMovePreviousStatus(index)
            val i = mOrganPresenter.previousList.size - 1
            val node = mOrganPresenter.getPreviousAreaNode(i)
            mOrganPresenter.loadPreRegionDatas(node)
        }
    }


    fun initData() {
        mOrganPresenter = OrganPresenter(this, mContext)
        // The presenter gets the root node and selected ids as they stand at this call.
        mOrganPresenter.setRootNode(mRootNode)
        mOrganPresenter.setSelectNodes(mSelectIdLists)
        // Non-null cast: needs the page that initView added.
        val orgStructCustomFrame = mViewFlipper?.getChildAt(0) as OrganStructCustomFrame
        orgStructCustomFrame.setLtSelectPosition(0)
        mOrganPresenter.currentPage = 0
        mOrganPresenter.loadRegionDatas()
        // Passes whatever the field holds now; the left-click handler reads the field itself, so a
        // listener set later still takes effect there.
        mOrganPresenter.setGotoOnClickListener(gotoOnClickListener)
    }

    fun setGotoOnClickListener(listener: OrganPresenter.GotoOnClickListener?) {
        gotoOnClickListener = listener
    }

    fun updateAreasView(areaBeanList: List<OrganAreaNode>?) {
        // Null and empty input both leave the two lists empty.
        if (areaBeanList == null || areaBeanList.isEmpty()) {
            mAreaLists.clear()
            mAreaIdLists.clear()
        } else {
            mAreaLists.clear()
            mAreaLists.addAll(areaBeanList)
            mAreaIdLists.clear()
            for (areaBean in areaBeanList) {
                mAreaIdLists.add(areaBean.id)
            }
        }
    }

    fun setRootNode(node: OrganAreaNode?) {
        mRootNode = node
    }

    override fun refresh(formViewData: FormViewData<Any>?) {

    }

    /**
     * Empty until updateAreasView stores a list.
     */
    override fun getData(): FormViewData<Any> {
        return FormViewData(mAreaLists)
    }

    override fun setBackgroundColor(backgroundColor: Int) {

    }

    override fun setReadonly(b: Boolean) {

    }

    override fun getView(): View {
        return this
    }

    override fun updateAllView(leftNodes: List<OrganAreaNode>, rightNodes: List<OrganAreaNode>, page: Int) {
        if (mViewFlipper != null) {
            val childCount = mViewFlipper?.childCount
            // The cast holds because only initView and createView add children, and both add an
            // OrganStructCustomFrame; page must be below the child count.
            var orgStructCustomFrame = mViewFlipper!!.getChildAt(page) as OrganStructCustomFrame
            orgStructCustomFrame.reloadOrganStruct(leftNodes, rightNodes)
        }
    }

    override fun updateRightView(nodes: List<OrganAreaNode>, page: Int) {
        if (mViewFlipper != null) {
            val childCount = mViewFlipper?.childCount
            var orgStructCustomFrame = mViewFlipper!!.getChildAt(page) as OrganStructCustomFrame
            orgStructCustomFrame.reloadRtOrganStruct(nodes)
        }
    }

    override fun updateLeftView(nodes: List<OrganAreaNode>, page: Int) {
        if (mViewFlipper != null) {
            val childCount = mViewFlipper?.childCount
            var orgStructCustomFrame = mViewFlipper!!.getChildAt(page) as OrganStructCustomFrame
            orgStructCustomFrame.reloadLtOrganStruct(nodes)
        }
    }

    override fun updateLeftSelectItem(position: Int, page: Int) {
        if (mViewFlipper != null) {
            val childCount = mViewFlipper?.childCount
            var orgStructCustomFrame = mViewFlipper!!.getChildAt(page) as OrganStructCustomFrame
            orgStructCustomFrame.setLtSelectPosition(position)
        }
    }

    /**
     * 类说明 ：行政机构Item点击事件
     */
    inner class OrgStructLtItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(lv: AdapterView<*>, view: View, position: Int, arg3: Long) {
            val itemAtPosition = lv.adapter.getItem(position)
            val leftAdapterNode = itemAtPosition as OrganAreaNode
            // The click is taken to come from the page at currentPage, which is the page on
            // screen.
            var organStructCustomFrame = mViewFlipper?.getChildAt(mOrganPresenter.currentPage) as OrganStructCustomFrame
            //有子节点则加载右列表，否则执行跳转事件
            if (leftAdapterNode.children.getChildrenNodes().size > 0) {
                organStructCustomFrame.setLtSelectPosition(position)
                organStructCustomFrame.setRightViewAnim()
                mOrganPresenter.leftRegionClick(leftAdapterNode)
            } else {
                //跳转到指定界面
                var gotoValue = leftAdapterNode.getRawData() as Map<String?, Any?>
                gotoOnClickListener?.exeEvent(gotoValue)
            }
        }
    }

    /**
     * 类说明 ：区域Item点击事件
     */
    inner class OrgStructRtItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(lv: AdapterView<*>, view: View, position: Int, arg3: Long) {
            val itemAtPosition = lv.adapter.getItem(position)
            val itemData = itemAtPosition as OrganAreaNode
            val id = itemData.id
            // TextUtils.isEmpty is true for null as well, so items without an id are ignored.
            if (!TextUtils.isEmpty(id)) {
                mOrganPresenter.rightRegionClick(position, itemData)
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The detector sees every event, even those the child lists consume, so a fling over the
        // lists still goes back; the super result lets the children handle the event as usual.
        mDetector.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return mDetector.onTouchEvent(event)
    }

    override fun onDown(e: MotionEvent): Boolean {
        return false;
    }

    override fun onShowPress(e: MotionEvent) {

    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false;
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return false;
    }

    override fun onLongPress(e: MotionEvent) {

    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        //手势右划退回
        when {
            // A rightward move of more than 100: e1.x 50 and e2.x 200 give -150, which is below
            // -100.
            e1 != null && e1.x - e2.x < -FLING_MIN_DISTANCE -> {
                if (mViewFlipper?.displayedChild != 0) {
                    // Leaving page 1 lands on the root page, so the marker is hidden.
                    if (mViewFlipper?.displayedChild == 1) {
                        mLeftMarker?.visibility = View.GONE
                    }
                    onBackEvent()
                    return true
                }
            }
        }
        // Other flings, and rightward flings on the root page, are not consumed.
        return false
    }

    override fun createView() {
        // Each deeper page gets its own click listeners, which look up their frame through
        // currentPage.
        val orgStructCustomFrame1 = OrganStructCustomFrame(mContext)
        orgStructCustomFrame1.setLeftOnItemClickListener(OrgStructLtItemClickListener())
        orgStructCustomFrame1.setRightOnItemClickListener(OrgStructRtItemClickListener())
        mViewFlipper?.addView(orgStructCustomFrame1)
        // Left-push animations slide the new page in, the opposite of onBackEvent's right-push
        // pair.
        mViewFlipper?.inAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in)
        mViewFlipper?.outAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_left_out)
        // Raised before showNext, so the presenter's page index already points at the new child
        // when it is displayed.
        mOrganPresenter.currentPage++
        mViewFlipper?.showNext()
        setMarkerVisible(View.VISIBLE)
    }

    private fun setMarkerVisible(visible: Int) {
        mLeftMarker?.visibility = visible
        // The marker animation is reapplied on every call, including when hiding.
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.proxy_anim_in)
        mLeftMarker?.animation = animation
    }

    companion object {
        /**
         * Minimum horizontal distance for a back fling, in MotionEvent coordinate units.
         */
        private val FLING_MIN_DISTANCE = 100
    }

}
