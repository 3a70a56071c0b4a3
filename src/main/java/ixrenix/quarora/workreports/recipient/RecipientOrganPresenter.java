/*
 * Drives a two-column organization browser. The left column shows one level of the recipient tree,
 * and the right column shows the children of the chosen node. Each update goes to the view through
 * updateAllView, updateLeftView or updateRightView. mPreviousList records the nodes the user has
 * descended into, in order, so the view can step back by position. initContactData must run after
 * setRootNode, because it seeds that list before any left click replaces its last entry. Lists
 * sent through updateAllView are reordered by sortNodeList first.
 */
package ixrenix.quarora.workreports.recipient;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ixrenix.quarora.workreports.recipient.interfaces.IRecipientOrgan;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

public class RecipientOrganPresenter implements IRecipientOrgan.presenter{

    private Context mContext;
    private IRecipientOrgan.view mView;
    private Node<RecipientBean> mRootNode;
    private int m_nCurrentPage = 0;
    /**
     * Breadcrumb of visited nodes, oldest first. initContactData adds the root, rightContactClick
     * appends each node opened, and leftContactClick overwrites the last entry.
     */
    private List<Node<RecipientBean>> mPreviousList = new ArrayList<>();//存储页面状态 以及下一页数据

    public RecipientOrganPresenter(IRecipientOrgan.view view, Context context){
        this.mView = view;
        this.mContext = context;
    }

    public void setRootNode(Node<RecipientBean> rootNode){
        this.mRootNode = rootNode;
    }

    public int getCurrentPage(){
        return m_nCurrentPage;
    }

    public void setCurrentPage(int nCurrentPage){
        // Negative page numbers are ignored and the previous page is kept.
        if(nCurrentPage >= 0){
            m_nCurrentPage = nCurrentPage;
        }
    }

    private void savePreviousStatus(Node<RecipientBean> node){
        mPreviousList.add(node);
    }

    private void updatePreviousStatus(Node<RecipientBean> node){
        // Requires at least one saved entry, normally the root from initContactData. On an empty
        // list, remove(-1) throws IndexOutOfBoundsException.
        mPreviousList.remove(mPreviousList.size()-1);
        mPreviousList.add(node);
    }

    public Node<RecipientBean> getPreviousAreaNode(int position){
        // A negative position yields null instead of an index error. Positions at or beyond the
        // list size still throw.
        if(position < 0){
            return null;
        }
        return mPreviousList.get(position);
    }

    public List<Node<RecipientBean>>  getPreviousList(){
        return mPreviousList;
    }

    public void remvoePreviousStatus(int position){
        mPreviousList.remove(position);
    }

    @Override
    public void initContactData(){
        if(mRootNode != null){
            List<Node<RecipientBean>> leftNodes = new ArrayList<>();
            leftNodes.add(mRootNode);
            List<Node<RecipientBean>> rightNodes = new ArrayList<>();
            if(leftNodes.size() > 0){
                // The root is both the first breadcrumb and the only left-column entry, and its
                // children fill the right column.
                savePreviousStatus(leftNodes.get(0));
                rightNodes = leftNodes.get(0).getChildren();
            }
            mView.updateAllView(sortNodeList(leftNodes), sortNodeList(rightNodes),m_nCurrentPage);
        }
    }

    @Override
    public void loadPreData(Node<RecipientBean> node){
        if(node != null){
            List<Node<RecipientBean>> leftNodes = new ArrayList<>();
            // A node without a parent is shown alone in the left column. Otherwise the left column
            // shows the node together with its siblings.
            if(node.getParent() == null) {
                leftNodes.add(node);
            }
            else {
                leftNodes = node.getParent().getChildren();
            }
            List<Node<RecipientBean>> rightNodes = node.getChildren();
            mView.updateAllView(sortNodeList(leftNodes), sortNodeList(rightNodes),m_nCurrentPage);
        }
    }

    @Override
    public void leftContactClick(Node<RecipientBean> node){
        if(node != null){
            // Switching within the same left column replaces the last breadcrumb instead of adding
            // one, so the breadcrumb depth stays the same.
            updatePreviousStatus(node);
            List<Node<RecipientBean>> rightNodes = node.getChildren();
            mView.updateRightView(rightNodes,m_nCurrentPage);//只更新右侧的
        }
    }

    @Override
    public void rightContactClick(int position, Node<RecipientBean> node){
        if(node != null){

            List<Node<RecipientBean>> rightNodes = node.getChildren();

            // A leaf node does nothing here. Only a node with children opens a new level: its
            // siblings fill the left column, its children fill the right column, and the node is
            // appended to the breadcrumb.
            if(rightNodes.size() > 0){

                mView.createView();
                mView.updateRightView(rightNodes,m_nCurrentPage);

                List<Node<RecipientBean>> leftNodes = node.getParent().getChildren();
                mView.updateLeftSelectItem(position,m_nCurrentPage);
                mView.updateLeftView(leftNodes,position,m_nCurrentPage);
                savePreviousStatus(node);

            }

        }
    }

    /**
     * Keeps nodes of type "2" followed by nodes of type "1", each group in input order; any other
     * type is dropped. Example: [A:1, B:2, C:1, D:3] becomes [B, A, C].
     */
    public List<Node<RecipientBean>> sortNodeList(List<Node<RecipientBean>> list){
        List<Node<RecipientBean>> list_new = new ArrayList<>();

        for(int i=0;i<list.size();i++){
            if(list.get(i).getData().getType().equals("2")){
                list_new.add(list.get(i));
            }
        }
        for(int i=0;i<list.size();i++){
            if(list.get(i).getData().getType().equals("1")){
                list_new.add(list.get(i));
            }
        }
        return list_new;
    }
}
