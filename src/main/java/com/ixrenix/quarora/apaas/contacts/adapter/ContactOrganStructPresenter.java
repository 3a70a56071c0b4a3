/*
 * Drives the two-column organization browser. It takes a root node, decides which node lists go to
 * the left and right columns, and keeps a stack of the nodes drilled into so far. initContactData
 * must run after setRootNode and pushes the root. rightContactClick pushes each organization
 * drilled into, while leftContactClick swaps the top entry for the clicked sibling. Every list
 * sent to the view first passes through sortNodeList, and every update carries the current page
 * index.
 */
package com.ixrenix.quarora.apaas.contacts.adapter;

import android.content.Context;

import com.ixrenix.quarora.apaas.contacts.IContactOrganStruct;
import com.ixrenix.quarora.apaas.contacts.Node;
import com.ixrenix.quarora.apaas.contacts.model.ContactBean;

import java.util.ArrayList;
import java.util.List;

public class ContactOrganStructPresenter implements IContactOrganStruct.presenter{

    private IContactOrganStruct.view mView;
    private Context mContext;
    private Node<ContactBean> mRootNode;
    private int m_nCurrentPage = 0;//当前显示的是那页
    /**
     * Navigation stack, oldest first. The last entry is the node whose children the right column
     * shows.
     */
    private List<Node<ContactBean>> mPreviousList = new ArrayList();

    public ContactOrganStructPresenter(IContactOrganStruct.view mView,Context context) {
        this.mView = mView;
        this.mContext = context;
    }

    public void setRootNode(Node<ContactBean> rootNode) {
        this.mRootNode = rootNode;
    }

    public int getCurrentPage() {
        return m_nCurrentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.m_nCurrentPage = currentPage;
    }

    private void savePreviousStatus(Node<ContactBean> node){
        mPreviousList.add(node);
    }

    private void updatePreviousStatus(Node<ContactBean> node) {
        // Expects a non-empty stack, so initContactData must have pushed the root first.
        mPreviousList.remove(mPreviousList.size()-1);
        mPreviousList.add(node);
    }

    /**
     * The argument is used as an index into the stack; for example, 0 returns the root.
     */
    public Node<ContactBean> getPreviousAreaNode(int size){
        return   mPreviousList.get(size);
    }

    public List<Node<ContactBean>> getPreviousList(){
        return mPreviousList;
    }

    public void remvoePreviousStatus(int position) {
        mPreviousList.remove(position);
    }

    @Override
    public void initContactData() {
        if(mRootNode == null) {
            return;
        }
        List<Node<ContactBean>> rootNodeList = new ArrayList();
        rootNodeList.add(mRootNode);
        List<Node<ContactBean>> childNodeList = new ArrayList();
        if(rootNodeList.size() > 0 ){
            savePreviousStatus(rootNodeList.get(0));
            childNodeList = rootNodeList.get(0).getChildren();
        }
        // The left column shows only the root and the right column shows its children. With no
        // root set, nothing happens.
        mView.updateAllView(sortNodeList(rootNodeList),sortNodeList(childNodeList),m_nCurrentPage);
    }

    @Override
    public void loadPreContactData(Node<ContactBean> node) {
        if(node == null){
            return;
        }
        List<Node<ContactBean>> previousNodeList = new ArrayList();
        // The left column shows the node's siblings, or the node alone when it is the root. The
        // stack is not changed here.
        if(node.getParent() == null){
            previousNodeList.add(node);
        }else{
            previousNodeList = node.getParent().getChildren();
        }
        List<Node<ContactBean>> nodeList = node.getChildren();
        mView.updateAllView(sortNodeList(previousNodeList),sortNodeList(nodeList),m_nCurrentPage);
    }

    @Override
    public void leftContactClick(Node<ContactBean> node) {
        if(node == null){
            return;
        }
        updatePreviousStatus(node);
        mView.updateRightView(sortNodeList(node.getChildren()),m_nCurrentPage);
    }

    @Override
    public void rightContactClick(int position, Node<ContactBean> node) {
        if(node == null){
            return;
        }
        List<Node<ContactBean>> childrenList = node.getChildren();
        if(childrenList.size()>0){
            // The view creates its new page before the right, then left, column is filled. The
            // left column shows the clicked node's siblings with position selected. The node must
            // have a parent, and childless nodes are ignored.
            mView.createView();
            mView.updateRightView(sortNodeList(childrenList),m_nCurrentPage);
            List<Node<ContactBean>> leftList = node.getParent().getChildren();
            mView.updateLeftSelectItem(position,m_nCurrentPage);
            mView.updateLeftView(sortNodeList(leftList),position,m_nCurrentPage);
            savePreviousStatus(node);
        }
    }

    /**
     * Stable partition: type "2" organizations come first, then type "1" people, each in their
     * original order, and other types are dropped. For example, [P1, O1, P2, O2] gives [O1, O2,
     * P1, P2]. A new list is returned.
     */
    public List<Node<ContactBean>> sortNodeList(List<Node<ContactBean>> nodeList){
        List<Node<ContactBean>> sortNodeList = new ArrayList();
        for(int i=0;i<nodeList.size();i++){
            if(nodeList.get(i).getData().getType().equals("2")){
                sortNodeList.add(nodeList.get(i));
            }
        }
        for(int j=0;j<nodeList.size();j++){
            if(nodeList.get(j).getData().getType().equals("1")){
                sortNodeList.add(nodeList.get(j));
            }
        }
        return sortNodeList;
    }
}
