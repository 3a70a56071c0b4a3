package ixrenix.quarora.workreports.recipient.interfaces;

import java.util.List;

import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

/**
 * 获取选择的收件人信息
 */
public interface RecipientSelectListener {
    /** 选择的收件人回调 */
    public void onRecipientSelect(List<Node<RecipientBean>> selectdList);
}
