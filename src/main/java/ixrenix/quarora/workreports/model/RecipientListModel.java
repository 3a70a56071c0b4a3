/*
 * Holds the result of RecipientConvertModel.getRootNodeAndNodeList: all recipient nodes, the tree
 * root, and the person and org subsets, each stored by reference without copying. The producer
 * fills the subsets with the same Node instances as the full list.
 */
package ixrenix.quarora.workreports.model;

import java.util.List;

import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

public class RecipientListModel {
    private List<Node<RecipientBean>> allNodeList;
    /**
     * May be null when no node qualified as root.
     */
    private Node<RecipientBean> rootNode;
    private List<Node<RecipientBean>> personNodelist;
    private List<Node<RecipientBean>> orgNodelist;

    public List<Node<RecipientBean>> getAllNodeList() {
        return allNodeList;
    }

    public void setAllNodeList(List<Node<RecipientBean>> allNodeList) {
        this.allNodeList = allNodeList;
    }

    public List<Node<RecipientBean>> getPersonNodelist() {
        return personNodelist;
    }

    public void setPersonNodelist(List<Node<RecipientBean>> personNodelist) {
        this.personNodelist = personNodelist;
    }

    public List<Node<RecipientBean>> getOrgNodelist() {
        return orgNodelist;
    }

    public void setOrgNodelist(List<Node<RecipientBean>> orgNodelist) {
        this.orgNodelist = orgNodelist;
    }

    public Node<RecipientBean> getRootNode() {
        return rootNode;
    }

    public void setRootNode(Node<RecipientBean> rootNode) {
        this.rootNode = rootNode;
    }
}
