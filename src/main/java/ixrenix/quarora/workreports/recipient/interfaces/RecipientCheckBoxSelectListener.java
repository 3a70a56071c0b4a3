/*
 * Checkbox callbacks from the two organisation lists; the owning view keeps the left and right
 * selections consistent when they arrive.
 */
package ixrenix.quarora.workreports.recipient.interfaces;

import java.util.List;

import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

/**
 * recipient_organ组织结构选择联系人回调接口
 */

public interface RecipientCheckBoxSelectListener {
    void multiSelectEventLeft(Node<RecipientBean> conditionNode, int position);
    void multiSelectEventRight(Node<RecipientBean> contactNode, int position);
    void multiSelectEvent(List<Node<RecipientBean>> ltOrganDataList, int position);
}
