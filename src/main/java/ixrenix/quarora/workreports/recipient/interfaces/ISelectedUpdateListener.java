package ixrenix.quarora.workreports.recipient.interfaces;

import java.util.List;

import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

/**
 * 实时监听标签页选择回调接口
 */
public interface ISelectedUpdateListener {
    /**
     * 联系人页内选择人员更新
     * @param selectSet
     */
    void notifyContactSelect(List<Node<RecipientBean>> selectSet);

    /**
     * 多选点击更新
     */
    void notifyUpdateMultiSelect();
}
