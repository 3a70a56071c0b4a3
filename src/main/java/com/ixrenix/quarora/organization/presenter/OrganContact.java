package com.ixrenix.quarora.organization.presenter;

import com.ixrenix.quarora.organization.bean.OrganAreaNode;

import java.util.List;

/**
 * 类描述：组织控制类
 */
public interface OrganContact {

    /**
     * currentPage is the index of the page being shown and is passed through to every update.
     */
    interface View {
        /**
         * Replaces both columns at once: the left holds one level, the right the children of the
         * node chosen in it.
         */
        void updateAllView(List<OrganAreaNode> leftList, List<OrganAreaNode> rightList, int currentPage);

        /**
         * Update the right area
         *
         * @param rightList
         * @param currentPage
         */
        public void updateRightView(List<OrganAreaNode> rightList, int currentPage);

        /**
         * Update the left area
         *
         * @param leftList
         * @param currentPage
         */
        public void updateLeftView(List<OrganAreaNode> leftList, int currentPage);

        /**
         * Update the selected item of the left area
         *
         * @param position
         * @param currentPage
         */
        public void updateLeftSelectItem(int position, int currentPage);

        /**
         * Recreate the page view
         */
        void createView();
    }

    interface Presenter {
        /**
         * Load data
         */
        public void loadRegionDatas();

        /**
         * Show the level of the given node
         */
        public void loadPreRegionDatas(OrganAreaNode organAreaNode);

        /**
         * Handle a click on the left area
         *
         * @param item
         */
        public void leftRegionClick(OrganAreaNode item);

        /**
         * rightClick
         *
         * @param position
         * @param item
         */
        public void rightRegionClick(int position, OrganAreaNode item);

    }

}
