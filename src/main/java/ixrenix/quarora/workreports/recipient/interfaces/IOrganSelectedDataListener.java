/*
 * Callback that hands over the recipient nodes selected on the organisation-structure tab to
 * whoever tracks the selection.
 */
package ixrenix.quarora.workreports.recipient.interfaces;

import java.util.List;

import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

/**
 * 组织结构标签页选择回调传值接口
 */
public interface IOrganSelectedDataListener {
    public void notifyOrgDataSelect(List<Node<RecipientBean>> selectSet);
}
