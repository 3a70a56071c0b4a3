/*
 * Callback that hands over the recipient nodes selected on the contact tab to whoever tracks the
 * selection.
 */
package ixrenix.quarora.workreports.recipient.interfaces;

import java.util.List;

import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

/**
 * 联系人标签页选择回调接口
 */
public interface IContactSelectedDataListener {
    public void notifyContactDataSelect(List<Node<RecipientBean>> selectSet);
}
