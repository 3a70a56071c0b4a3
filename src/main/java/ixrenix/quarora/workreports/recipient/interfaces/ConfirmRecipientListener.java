/*
 * Callback that receives the final list of recipient nodes once the choice of recipients is
 * confirmed.
 */
package ixrenix.quarora.workreports.recipient.interfaces;

import java.util.List;

import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

/**
 * 确认收件人选择回调接口
 */
public interface ConfirmRecipientListener {
    public void onRecipientSelect(List<Node<RecipientBean>> selectdList);
}
