/*
 * Builds a tree of Node objects from a flat list of recipient beans and tracks which person
 * recipients are selected. getRootNodeAndNodeList links the tree and returns it with flat lists,
 * the update methods mark beans as selected by user id, and getSelectNodes walks the tree to
 * collect the selected persons. Selection lives on each RecipientBean, so marks made through any
 * list show up in the tree walk.
 */
package ixrenix.quarora.workreports.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Stack;

import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

public class RecipientConvertModel {

    /**
     * Type "1" beans are keyed by user id and all others by organ id; getType must not be null. A
     * repeated key replaces the earlier node in the map, so only the last node per key gets linked
     * into the tree, though every node still enters allNodeList and its person or org list in
     * input order.
     */
    public static RecipientListModel getRootNodeAndNodeList(final List<RecipientBean> list) {
        final List<Node<RecipientBean>> allNodeList = new ArrayList<>();
        final List<Node<RecipientBean>> personNodelist = new ArrayList<>();
        final List<Node<RecipientBean>> orgNodelist = new ArrayList<>();
        // persons are keyed by user id, organizations by organ id
        final LinkedHashMap<String, Node> dataMap = new LinkedHashMap<>();
        for (RecipientBean recipientBean : list) {
            Node<RecipientBean> node = new Node<>(recipientBean);
            if (recipientBean.getType().equals("1")) {
                dataMap.put(recipientBean.getUserid(), node);
                personNodelist.add(node);
            } else {
                dataMap.put(recipientBean.getOrganId(), node);
                orgNodelist.add(node);
            }
            allNodeList.add(node);
        }
        // A node whose parent id is not a key stays unlinked. The last node in map order with an
        // empty parent id and a non-empty organ id becomes root; if none qualifies, the root
        // lookup below uses a null key.
        String rootKey = null;
        for (Node<RecipientBean> node : dataMap.values()) {
            Node parrentNode = dataMap.get(node.getData().getParentOrganId());
            if (parrentNode != null) {
                node.setParent(parrentNode);
                parrentNode.addChild(node);
            } else {
                if (TextUtils.isEmpty(node.getData().getParentOrganId()) && !TextUtils.isEmpty(node.getData().getOrganId())) {
                    rootKey = node.getData().getOrganId();
                }
            }
        }

        Node rootNode = dataMap.get(rootKey);
        RecipientListModel recipientListModel = new RecipientListModel();
        recipientListModel.setAllNodeList(allNodeList);
        recipientListModel.setOrgNodelist(orgNodelist);
        recipientListModel.setPersonNodelist(personNodelist);
        recipientListModel.setRootNode(rootNode);
        return recipientListModel;
    }


    /**
     * Returns null if the root is null or has no children, else a list, possibly empty, of
     * selected type "1" nodes below the root. Each top-level child is walked with a stack and
     * children pop last first, so selected siblings [p1, p2] come out as [p2, p1]. Child lists
     * below the root must not be null.
     */
    public static List<Node<RecipientBean>> getSelectNodes(Node<RecipientBean> rootNode) {
        List<Node<RecipientBean>> result = null;
        if (rootNode != null && rootNode.getChildren() != null && rootNode.getChildren().size() > 0) {
            result = new ArrayList<>();
            List<Node<RecipientBean>> selectNodes = result;
            Stack<Node<RecipientBean>> stack = new Stack<>();
            for (Node<RecipientBean> node : rootNode.getChildren()) {
                stack.push(node);
                while (!stack.isEmpty()) {
                    Node<RecipientBean> newNode = stack.pop();
                    if (newNode.getData().isSelectStatus() && "1".equals(newNode.getData().getType())) {
                        selectNodes.add(newNode);
                    }
                    List<Node<RecipientBean>> children = newNode.getChildren();
                    if (children.size() > 0) {
                        for (Node<RecipientBean> childNode : children) {
                            stack.push(childNode);
                        }
                    }
                }
                stack.clear();
            }
        }
        return result;
    }

    /**
     * Marks every node whose bean user id equals any entry's user id; nothing is cleared, and
     * entries with a null user id are skipped. A NullPointerException, such as from a null
     * element, is printed and ends the pass early.
     */
    public static void updateSelectNodesByLastSelect(List<WriteReportModel.RecipientList> lastUserId, List<Node<RecipientBean>> allNodeList) {
        if (lastUserId != null && lastUserId.size() > 0) {
            try {
                for (Node<RecipientBean> node : allNodeList) {
                    for (int i = 0; i < lastUserId.size(); i++) {
                        if (lastUserId.get(i).getUserid() != null && node.getData() != null && lastUserId.get(i).getUserid().equals(node.getData().getUserid())) {
                            node.getData().setSelectStatus(true);
                        }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies selection by user id from selectNodes onto matching toNodes beans and never clears
     * any. A NullPointerException, such as from a null toNodes, is printed and ends the pass.
     */
    public static void updateSelectNodes(final List<Node<RecipientBean>> selectNodes, List<Node<RecipientBean>> toNodes) {
        if (selectNodes != null && selectNodes.size() > 0) {
            try {
                for (Node<RecipientBean> node : selectNodes) {
                    for (Node<RecipientBean> toNode : toNodes) {
                        if (node.getData() != null && node.getData().getUserid() != null && toNode.getData() != null && node.getData().getUserid().equals(toNode.getData().getUserid())) {
                            toNode.getData().setSelectStatus(true);
                        }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Orders nodes by the entries, matching each nameStation against name + "-" + station, e.g.
     * "Li" and "PM" give "Li-PM". Each match is added once per entry, so repeated entries repeat
     * nodes and unmatched entries add nothing. Returns null for a null or empty tempNodes or on a
     * NullPointerException.
     */
    public static List<Node<RecipientBean>> updateSelectNodesOrder(List<Node<RecipientBean>> tempNodes, List<WriteReportModel.RecipientList> nodes) {
        List<Node<RecipientBean>> result = new ArrayList<>();
        if (tempNodes != null && tempNodes.size() > 0) {
            try {
                for (WriteReportModel.RecipientList str : nodes) {
                    List<Node<RecipientBean>> cacheNodes = tempNodes;
                    for (Node<RecipientBean> node : cacheNodes) {
                        if ((node.getData().getName() + "-" + node.getData().getStation()).equals(str.getNameStation())) {
                            result.add(node);
                        }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
        return result;
    }
}
