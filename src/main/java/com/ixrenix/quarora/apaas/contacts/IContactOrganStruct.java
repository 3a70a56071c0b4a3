package com.ixrenix.quarora.apaas.contacts;

import com.ixrenix.quarora.apaas.contacts.model.ContactBean;

import java.util.List;

/**
 * Contract between the organization screen and its presenter. currentPage is the index of the page
 * in the page stack.
 */
public interface IContactOrganStruct {

    /**
     * Implemented by the screen; every update targets the page at currentPage.
     */
    interface view {

        /**
         * 第一次加载数据后更新视图
         * @param leftNodeList
         * @param rightNodeList
         * @param currentPage
         */
        void updateAllView(List<Node<ContactBean>> leftNodeList,List<Node<ContactBean>> rightNodeList,int currentPage);

        /**
         * 更新右侧视图
         * @param rightNodeList
         * @param currentPage
         */
        void updateRightView(List<Node<ContactBean>> rightNodeList,int currentPage);

        /**
         * 更新左侧视图
         * @param leftNodeList
         * @param position
         * @param currentPage
         */
        void updateLeftView(List<Node<ContactBean>> leftNodeList,int position,int currentPage);

        /**
         * 左侧更新选中层级
         * @param position
         * @param currentPage
         */
        void updateLeftSelectItem(int position,int currentPage);


        /**
         * 创建一个组织结构视图
         */
        void createView();
    }

    /**
     * Implemented by the presenter; loadPreContactData reloads a parent level after going back.
     */
    interface presenter {
        void initContactData();
        void leftContactClick(Node<ContactBean> node);
        void rightContactClick(int position,Node<ContactBean> node);
        void loadPreContactData(Node<ContactBean> node);
    }
}
