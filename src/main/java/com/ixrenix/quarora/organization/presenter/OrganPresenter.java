/*
 * Drives a two-column organization browser. The left column shows the nodes of one level and the
 * right column shows the children of the chosen node. mPreviousList keeps one node per page: a
 * right click on a node with children appends it, and a left click on such a node replaces the
 * last entry. setRootNode, and setSelectNodes if needed, must come before loadRegionDatas.
 * setGotoOnClickListener must come before any click on a leaf, because leaf clicks call the
 * listener without a null check. loadRegionDatas marks selected nodes on a background thread, then
 * on the main thread shows the top level and the first top node's children.
 */
package com.ixrenix.quarora.organization.presenter;

import android.app.Activity;
import android.content.Context;

import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog;
import com.ixrenix.quarora.organization.bean.OrganAreaNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 类描述：组织控制层
 */
public class OrganPresenter implements OrganContact.Presenter {

    private Context mContext;
    private OrganContact.View mView;
    /**
     * The presenter never changes this value itself; it only passes it to the view callbacks, and
     * the caller sets it.
     */
    private int mCurrentPage = 0;
    /**
     * The index is the page number, as getPreviousAreaNode(currentPage) and
     * reMovePreviousStatus(currentPage) read it.
     */
    private List<OrganAreaNode> mPreviousList = new ArrayList<>();
    private OrganAreaNode mRootNode;
    private ArrayList<String> mSelectNodeIds;
    private List<OrganAreaNode> mSelectNodes;

    GotoOnClickListener gotoOnClickListener;

    public void setGotoOnClickListener(GotoOnClickListener listener) {
        this.gotoOnClickListener = listener;
    }

    public void setRootNode(OrganAreaNode mRootNode) {
        this.mRootNode = mRootNode;
    }

    public void setSelectNodes(ArrayList<String> selectNodes) {
        mSelectNodeIds = selectNodes;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
    }

    /**
     * Record elective area information
     */
    private void savePreviousStatus(OrganAreaNode node) {
        mPreviousList.add(node);
    }

    /**
     * Replace the last record when switching elective regions
     *
     * @param node
     */
    private void updatePreviousStatus(OrganAreaNode node) {
        // The list must not be empty: on an empty list, remove(-1) throws. loadRegionDatas records
        // the first entry when the root has children.
        mPreviousList.remove(mPreviousList.size() - 1);
        mPreviousList.add(node);
    }

    public OrganAreaNode getPreviousAreaNode(int currentPage) {
        return mPreviousList.get(currentPage);
    }

    public List<OrganAreaNode> getPreviousList() {
        return mPreviousList;
    }

    public OrganPresenter(OrganContact.View view, Context context) {
        mView = view;
        mContext = context;
    }

    /**
     * 删除下级列表
     *
     * @param currentPage
     */
    public void reMovePreviousStatus(int currentPage) {
        // This removes by index, so later pages shift down by one.
        mPreviousList.remove(currentPage);
    }

    @Override
    public void loadRegionDatas() {
        // mContext must be an Activity for this cast. The dialog is closed on the main thread once
        // the background tree walk finishes.
        ProgressDialog progressDialog = new ProgressDialog((Activity) mContext, "数据加载中，请稍候！");
        Dispatcher.Companion.thread(() -> {
            initSelectNodes(mSelectNodeIds);
            // The view updates are posted back to the main thread because Android views may only
            // be touched there.
            Dispatcher.Companion.main(() -> {
                progressDialog.closeProgress();
                // The dialog is closed before the null check so that it never stays open on the
                // early return.
                if (mRootNode == null)
                    return null;
                List<OrganAreaNode> previous = mRootNode.children.getChildrenNodes();
                List<OrganAreaNode> children = new ArrayList<>();

                // Example: the root has [A, B], and A has [A1, A2]. The left column shows A and B,
                // the right column shows A1 and A2, and mPreviousList becomes [A]. With no
                // top-level nodes, both columns are empty and nothing is recorded.
                if (previous.size() > 0) {
                    savePreviousStatus(previous.get(0));
                    children = previous.get(0).children.getChildrenNodes();
                }


                mView.updateAllView(previous, children, mCurrentPage);
                return null;
            });

            return null;
        });
    }

    /**
     * Mark the nodes whose ids are in the selection
     *
     * @param selectNodeIds
     */
    private void initSelectNodes(ArrayList<String> selectNodeIds) {
        if (selectNodeIds == null || mRootNode == null || selectNodeIds.isEmpty() || mRootNode.children.getChildrenNodes().size() <= 0)
            return;


        // 使用DFS算法深度搜索设置当前元素的选中状态
        Stack<OrganAreaNode> stack = new Stack<>();

        // Each top-level subtree is walked depth-first with an explicit stack. Each node is
        // visited once because every node has a single parent. A matched node gets select set to
        // true and is appended to mSelectNodes, which is created on the first match.
        for (OrganAreaNode child : mRootNode.children.getChildrenNodes()) {
            stack.push(child);
            while (!stack.isEmpty()) {
                OrganAreaNode value = stack.pop();
                if (isContains(selectNodeIds, value)) {
                    value.select = true;
                    if (mSelectNodes == null) {
                        mSelectNodes = new ArrayList<>();
                    }
                    mSelectNodes.add(value);
                }
                List<OrganAreaNode> children = value.children.getChildrenNodes();
                if (children.size() > 0) {
                    for (OrganAreaNode item : children) {
                        stack.push(item);
                    }
                }

            }
            stack.clear();
        }
    }

    /**
     * This is a linear scan over the ids for every node visited, so the walk costs nodes times
     * selected ids. value.id must be non-null.
     */
    private boolean isContains(List<String> selectNodeIds, OrganAreaNode value) {
        for (String id : selectNodeIds) {
            if (value.id.equals(id))
                return true;
        }
        return false;
    }

    @Override
    public void loadPreRegionDatas(OrganAreaNode organAreaNode) {
        if (organAreaNode == null) {
            return;
        }

        // organAreaNode must have a parent. Nodes built by OrganAreaTree always do, but the
        // synthetic root has none.
        List<OrganAreaNode> leftList = organAreaNode.parentNode.children.getChildrenNodes();

        List<OrganAreaNode> rightList = organAreaNode.children.getChildrenNodes();

        mView.updateAllView(leftList, rightList, mCurrentPage);
    }

    @Override
    public void leftRegionClick(OrganAreaNode item) {
        if (item == null) {
            return;
        }
        // A node with children replaces the current page's record and fills the right column with
        // its children. A leaf sends its raw data to the listener instead.
        List<OrganAreaNode> parentList = item.children.getChildrenNodes();
        if (parentList.size() > 0) {
            updatePreviousStatus(item);
            mView.updateRightView(item.children.getChildrenNodes(), mCurrentPage);
        } else {
            gotoOnClickListener.exeEvent(item.getRawData());
        }
    }

    @Override
    public void rightRegionClick(int position, OrganAreaNode item) {
        if (item == null) {
            return;
        }
        List<OrganAreaNode> children = item.children.getChildrenNodes();
        if (children.size() > 0) {
            // The page view is recreated before the new lists are pushed into it.
            mView.createView();

            //Show the children on the right
            mView.updateRightView(children, mCurrentPage);

            //Get the data of the previous area and update
            List<OrganAreaNode> parentList = item.parentNode.children.getChildrenNodes();

            //Select the clicked item in the left list
            mView.updateLeftSelectItem(position, mCurrentPage);
            mView.updateLeftView(parentList, mCurrentPage);

            //Record
            savePreviousStatus(item);

        } else {
            gotoOnClickListener.exeEvent(item.getRawData());
        }
    }

    /**
     * Receives the getRawData map of a leaf node clicked in either column.
     */
    public interface GotoOnClickListener {
        void exeEvent(Map<String, Object> map);
    }
}
