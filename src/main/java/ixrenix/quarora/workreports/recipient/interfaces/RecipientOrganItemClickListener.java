package ixrenix.quarora.workreports.recipient.interfaces;

import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

/**
 * 组织结构ltitem点击回调接口
 */
public interface RecipientOrganItemClickListener {
    /**
     * 左部点击事件
     * @param node
     * @param position
     */
    void leftItemClick(Node<RecipientBean> node, int position);

    /**
     * 右部点击事件
     * @param node
     * @param position
     */
    void RightItemClick(Node<RecipientBean> node, int position);
}
