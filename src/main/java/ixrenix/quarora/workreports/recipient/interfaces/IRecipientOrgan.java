/*
 * Contract pair for the organisation-structure picker: the presenter loads the company structure,
 * the children of a clicked left or right node, or preselected data, and the view receives the
 * results as left and right node lists plus the row to mark as selected.
 */
package ixrenix.quarora.workreports.recipient.interfaces;

import java.util.List;

import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

public interface IRecipientOrgan {
    /**
     * Display side; each update call carries the node lists and the sizes or position it needs to
     * redraw.
     */
    public interface view{
        //界面初始化
        void createView();
        //更新界面显示数据
        void updateAllView(List<Node<RecipientBean>> leftdatalist, List<Node<RecipientBean>> rightdatalist, int selectposition);
        //左侧更新
        void updateLeftView(List<Node<RecipientBean>> leftdatalist, int selectposition, int leftlistsize);
        //左边选项变化时更新对应的右边listview内容
        void updateLeftSelectItem(int selectposition, int rightlistsize);
        //右侧更新
        void updateRightView(List<Node<RecipientBean>> rightdatalist, int rightlistsize);
        //用于刷新全选、返回等按钮点击事件
        void updateSelectViewStatus(List<Node<RecipientBean>> leftdatalist);
    }

    /**
     * Loading side; its calls are driven by taps on the left and right lists.
     */
    public interface presenter{
        //获取公司组织结构
        void initContactData();
        //获取点击到的左边的条目的子条目
        void leftContactClick(Node<RecipientBean> clickNode);
        //获取回复收件人状态请诶但的组织结构数据
        void loadPreData(Node<RecipientBean> PreClickNode);
        //右键点击获取第二层子条目数据
        void rightContactClick(int position, Node<RecipientBean> secondNode);
    }
}
