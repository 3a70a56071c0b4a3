/*
 * Shows an organisation tree as two side-by-side lists inside one LinearLayout, built from a
 * single inflated layout. Each list has a data list and a selected list that are created once and
 * handed to its adapter. Every reload therefore clears and refills those same list objects and
 * then calls notifyDataSetChanged to redraw. Reloads copy the caller's nodes, rebuild each
 * selected list from the nodes' select flags, and hide the right panel when it has nothing to
 * show. The caller wires item clicks, the left selection position and the right-side animation
 * through the public setters.
 */
package com.ixrenix.quarora.organization.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.cascade.utils.Rotate3dAnimation;
import com.ixrenix.quarora.organization.adapter.AOrganStructLeftAdapter;
import com.ixrenix.quarora.organization.adapter.AOrganStructRightAdapter;
import com.ixrenix.quarora.organization.bean.OrganAreaNode;

import java.util.ArrayList;
import java.util.List;

/*
 * 此类实现自定义组织结构树展示
 *
 */
public class OrganStructCustomFrame extends LinearLayout {

    /**
     * Kept from the constructor; initView uses it for the inflater and for both adapters.
     */
    private Context mContext;

    private LinearLayout mParentLayout;

    private ListView mLtvLeft, mLtvRight;//模拟左边、右边两个ListView

    private View mLRightContent;//包含右侧ListView的布局

    /**
     * These lists are shared by reference with the adapters, so they must be changed in place with
     * clear and addAll, never reassigned, or the adapters would keep showing the old objects.
     */
    private List<OrganAreaNode> mDataListLeft, mDataListRight;//左边右边两个ListView需要显示的数据源

    private List<OrganAreaNode> mLeftSelectedList, mRightSelectedList;//左边和右边选中的数据

    private AOrganStructLeftAdapter mAdapterLeft;

    private AOrganStructRightAdapter mAdapterRight;

    public OrganStructCustomFrame(Context context) {

        super(context);
        mContext = context;
        initView();
    }

    /**
     * Both constructors build the child views at once, so the frame is ready right after
     * construction, including when it is inflated from XML with attributes.
     */
    public OrganStructCustomFrame(Context context,
                                  AttributeSet attrs) {

        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {

        // Inflated with a null root, so the layout's own root layout attributes are not applied;
        // the view gets default LinearLayout params when it is added at the end.
        mParentLayout = (LinearLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_organ_organstruct_view, null);
        mLtvLeft = mParentLayout.findViewById(R.id.lv_left);
        mLtvRight = mParentLayout.findViewById(R.id.lv_right);
        mLRightContent = mParentLayout.findViewById(R.id.ll_right_content);

        mDataListLeft = new ArrayList<>();
        mLeftSelectedList = new ArrayList<>();
        // The adapter receives the very list objects that the set methods later fill, which is how
        // a reload reaches the screen.
        mAdapterLeft = new AOrganStructLeftAdapter(mContext,
                                                mDataListLeft,
                                                mLeftSelectedList);
        mLtvLeft.setAdapter(mAdapterLeft);

        mDataListRight = new ArrayList<>();
        mRightSelectedList = new ArrayList<>();
        mAdapterRight = new AOrganStructRightAdapter(mContext,
                                                mDataListRight,
                                                mRightSelectedList);
        mLtvRight.setAdapter(mAdapterRight);

        // The inflated tree becomes the only child of this frame.
        addView(mParentLayout);
    }

    /**
     * 设置左侧listview的item点击事件
     *
     * @param itemClickListener
     */
    public void setLeftOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        mLtvLeft.setOnItemClickListener(itemClickListener);
    }

    /**
     * 设置右侧listview的item点击事件
     *
     * @param itemClickListener
     */
    public void setRightOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        mLtvRight.setOnItemClickListener(itemClickListener);
    }

    /**
     * 更新组织结构展示
     */
    public void updateOrganStruct() {
        // Both adapters redraw from the lists as they now stand; nothing is copied here.
        mAdapterLeft.notifyDataSetChanged();
        mAdapterRight.notifyDataSetChanged();
    }

    /**
     *
     * @param ltOriginList
     * @param rtOriginList  初始化组织结构数据
     */
    public void reloadOrganStruct(List<OrganAreaNode> ltOriginList,
                                  List<OrganAreaNode> rtOriginList) {
        // Data lists are filled first, then the selection lists are rebuilt from the same nodes,
        // then both sides are redrawn once.
        setLeftLViewData(ltOriginList);
        setLeftSelectedStatusData(ltOriginList);
        setRightViewData(rtOriginList);
        setRightSelectedStatusData(rtOriginList);
        updateOrganStruct();
    }

    /**
     * 在已有的左右两侧组织结构基础上更新左侧
     * @param ltOriginList
     */
    public void reloadLtOrganStruct(List<OrganAreaNode> ltOriginList) {
        // Only the left side is refilled and redrawn; the right lists and their selection stay as
        // they were.
        setLeftLViewData(ltOriginList);
        setLeftSelectedStatusData(ltOriginList);
        mAdapterLeft.notifyDataSetChanged();
    }

    /**
     * 在已有的左右两侧组织结构基础上更新右侧
     * @param rtOriginList
     */
    public void reloadRtOrganStruct(List<OrganAreaNode> rtOriginList) {
        // Only the right side is refilled, shown or hidden, and redrawn; the left side is
        // untouched.
        setRightViewData(rtOriginList);
        setRightSelectedStatusData(rtOriginList);
        mAdapterRight.notifyDataSetChanged();
    }

    /**
     * 初始化左侧要展示的组织结构数据
     *
     * @param originDatas
     */
    public void setLeftLViewData(List<OrganAreaNode> originDatas) {
        // The old content is dropped and the caller's node objects are added to the shared list;
        // originDatas must be non-null here.
        if (mDataListLeft.size() > 0) {
            mDataListLeft.clear();
        }
        mDataListLeft.addAll(originDatas);
    }

    /**
     * 初始化左侧选中状态数据
     *
     * @param originDatas
     */
    public void setLeftSelectedStatusData(List<OrganAreaNode> originDatas) {
        //先清理数据
        if (mLeftSelectedList.size() > 0) {
            mLeftSelectedList.clear();
        }
        // Only nodes whose select flag is true are kept, in input order; for example nodes A
        // (selected), B, C (selected) give [A, C]. originDatas must be non-null.
        for (OrganAreaNode areaNode : originDatas) {
            if (areaNode.select) {
                mLeftSelectedList.add(areaNode);
            }
        }
    }

    /**
     * 初始化右侧要展示的组织结构数据
     *
     * @param originDatas
     */
    public void setRightViewData(List<OrganAreaNode> originDatas) {
        // A null or empty list hides the right panel; INVISIBLE, unlike GONE, keeps the space the
        // panel takes in the layout.
        if (originDatas != null && originDatas.size() > 0) {
            mLRightContent.setVisibility(VISIBLE);
        } else {
            mLRightContent.setVisibility(INVISIBLE);
        }

        if (mDataListRight.size() > 0) {
            mDataListRight.clear();
        }
        // A null list is treated as empty, so the right list stays cleared.
        if (originDatas != null) {
            mDataListRight.addAll(originDatas);
        }
    }

    /**
     * 初始化右侧选中状态数据
     *
     * @param originDatas
     */
    public void setRightSelectedStatusData(List<OrganAreaNode> originDatas) {
        //先清理数据
        if (mRightSelectedList.size() > 0) {
            mRightSelectedList.clear();
        }
        // A null input leaves the right selection empty instead of failing.
        if (originDatas == null) {
            return;
        }
        for (OrganAreaNode areaNode : originDatas) {
            if (areaNode.select) {
                mRightSelectedList.add(areaNode);
            }
        }
    }

    /**
     * 设置左侧组织选中条目
     *
     * @param position
     */
    public void setLtSelectPosition(int position) {
        // Only the left adapter gets the position and is redrawn; the right side is untouched.
        mAdapterLeft.setSelectedPosition(position);
        mAdapterLeft.notifyDataSetChanged();
    }

    /**
     * 给右侧组织结构展示添加一个3D展开动画效果
     */
    public void setRightViewAnim() {
        Animation animation_r = new Rotate3dAnimation(90, 0,
                0.5f, 0.5f, 0.5f, false);
        // Each row animates for 200 ms; the 0.1f delay below is a fraction of that duration, so
        // row n starts about n × 20 ms after the first.
        animation_r.setDuration(200);
        LayoutAnimationController lac = new LayoutAnimationController(animation_r, 0.1f);
        // ORDER_NORMAL staggers the rows from the first child to the last.
        lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
        // This only installs the controller on the right list; the list plays it when it runs its
        // layout animation.
        mLtvRight.setLayoutAnimation(lac);
    }

}
