/*
 * Turns a flat list of Node objects into a linked tree and into flat display lists, and filters or
 * searches them by text. getSortedNodes links parents and children, then walks each root
 * depth-first so every node follows its parent. The filterVisibleNode variants collect matching
 * nodes plus their ancestors and descendants into one shared list, setting each collected node's
 * icon, then rebuild tree order from the collected roots. Visibility comes from isRoot and
 * isParentExpand unless the default-expand flag lifts that check; searchNodeByName is a looser
 * search that adds only direct parents.
 */
package com.ixrenix.quarora.datatree;

import android.text.TextUtils;

import com.ixrenix.quarora.datatree.bean.Node;

import java.util.ArrayList;
import java.util.List;

public class TreeHelper {

    /**
     * 将完整的树，展开为单向列表
     *
     * @param datas 所有的节点
     * @return 单向列表
     */
    public static List<Node> getSortedNodes(List<Node> datas, int defaultExpandLevel) {

        List<Node> result = new ArrayList<>();

        // Linking changes the passed nodes and returns the same list; the result keeps every node,
        // expanded or not, in depth-first order. Example: roots A and B, with A holding child C,
        // gives A, C, B. Roots start at depth 1, so a defaultExpandLevel of 1 marks only new roots
        // expanded.
        List<Node> nodes = convetData2Node(datas);
        // 拿到根节点
        List<Node> rootNodes = getRootNodes(nodes);
        for (Node node : rootNodes) {

            addNode(result, node, defaultExpandLevel, 1);
        }
        return result;
    }

    /**
     * 往选中节点的父节点拓展所有的父节点，如果父节点展开，则将父节点拓展，如果父节点不展开则不拓展
     *
     * @param currentNode
     * @param result
     * @param <T>
     * @return
     */
    private static <T> List<Node> getNodeParents(Node currentNode, List<Node> result, List<Node> filterResult) {

        // Climbs the ancestor chain one parent per call, adding each parent to both lists; it
        // stops at the first parent that is already collected or not shown (neither a root nor
        // under an expanded parent), so ancestors above that point are never reached.
        Node parent = null;
        //初始化父节点数据
        if (currentNode != null && currentNode.getParent() != null) {
            parent = currentNode.getParent();
        } else {
            return result;
        }
        //判断父节点有没有被重复添加并且在已添加的列表中
        if (!filterResult.contains(parent) && (parent.isRoot() || parent.isParentExpand())) {
            //添加父节点
            setNodeIcon(parent);
            filterResult.add(parent);
            result.add(parent);

            getNodeParents(parent, result, filterResult);
        }
        return result;
    }

    private static List<Node> getNodeParents(Node currentNode, List<Node> result, List<Node> filterResult, boolean isDefaultExpand) {

        // With isDefaultExpand every uncollected ancestor is added regardless of expansion;
        // without it the call drops to the three-argument walk, which keeps the visibility check.
        Node parent = null;
        //初始化父节点数据
        if (currentNode != null && currentNode.getParent() != null) {
            parent = currentNode.getParent();
        } else {
            return result;
        }
        //判断父节点有没有被重复添加并且在已添加的列表中
        if (!filterResult.contains(parent)) {
            if (isDefaultExpand) {
                //添加父节点
                setNodeIcon(parent);
                filterResult.add(parent);
                result.add(parent);

                getNodeParents(parent, result, filterResult, isDefaultExpand);
            } else if (parent.isRoot() || parent.isParentExpand()) {
                //添加父节点
                setNodeIcon(parent);
                filterResult.add(parent);
                result.add(parent);

                getNodeParents(parent, result, filterResult);
            }

        }
        return result;
    }

    /**
     * 子节点的添加规则：（1）子节点为根节点或父节点展开的情况下才添加 （2）如果子节点没有被重复添加
     *
     * @param currentNode
     * @param result
     * @return
     */
    private static List<Node> getNodeChildren(Node currentNode, List<Node> result, List<Node> filterResult) {

        List<Node> children;
        // A null node or one with no children returns result untouched, which ends the recursion.
        if (currentNode != null && currentNode.getChildren() != null && currentNode.getChildren().size() > 0) {
            children = currentNode.getChildren();
        } else {
            return result;
        }
        Node node;
        // Descends depth-first in child order; a hidden or already collected child is skipped
        // together with its whole subtree, since the recursion only continues through children
        // that were added.
        for (int i = 0; i < children.size(); i++) {
            node = children.get(i);

            //每个父节点下的所有子节点，是否已经存在于已添加的列表中，如果存在，不执行下面操作,不存在则添加
            if (!filterResult.contains(node) && (node.isRoot() || node.isParentExpand())) {
                //添加孩子结点
                setNodeIcon(node);
                filterResult.add(node);
                result.add(node);
                //递归，参数node的父节点 一定在filterResult中
                getNodeChildren(node, result, filterResult);
            }
        }
        return result;
    }

    private static List<Node> getNodeChildren(Node currentNode, List<Node> result, List<Node> filterResult, boolean isDefaultExpand) {

        List<Node> children;
        if (currentNode != null && currentNode.getChildren() != null && currentNode.getChildren().size() > 0) {
            children = currentNode.getChildren();
        } else {
            return result;
        }
        Node node;
        for (int i = 0; i < children.size(); i++) {
            node = children.get(i);

            //每个父节点下的所有子节点，是否已经存在于已添加的列表中，如果存在，不执行下面操作,不存在则添加
            if (!filterResult.contains(node)) {
                // The flag takes every uncollected descendant; without it each child falls back to
                // the visibility test and the three-argument recursion.
                if (isDefaultExpand) {
                    //添加孩子结点
                    setNodeIcon(node);
                    filterResult.add(node);
                    result.add(node);
                    //递归，参数node的父节点 一定在filterResult中
                    getNodeChildren(node, result, filterResult, isDefaultExpand);
                } else if (node.isRoot() || node.isParentExpand()) {
                    //添加孩子结点
                    setNodeIcon(node);
                    filterResult.add(node);
                    result.add(node);
                    //递归，参数node的父节点 一定在filterResult中
                    getNodeChildren(node, result, filterResult);
                }
            }
        }
        return result;
    }

    /**
     * 此方法适用于树形下的搜索功能，需要搜索的是当前可见的节点，故UI上展示的树形的数据，需要跟此处的过滤结果一致，故使用<h>TreeHelper.filterVisibleNode(content, datas)</h> 过滤的节点需要满足以下条件：
     * <p>
     * 目标节点：（1）自己模糊匹配到关键字时，自身为根节点或者父节点展开,则当前node需要获取到
     * <p>
     * 目标节点路径的关联节点：（2）父节点，为根节点或者父节点展开时才获取 （3）子节点，需要是展开的状态，才获取
     *
     * @param content 要搜索的关键字
     * @param result  要搜索的整个树形的集合
     */
    public static List<Node> filterVisibleNode(String content, List<Node> result) {
        //过滤后的集合
        List<Node> filterResult = new ArrayList<>();
        //过滤绑定的某一层的父节点
        if (!TextUtils.isEmpty(content)) {
            // Each match gets fresh scratch lists for its ancestors and descendants, which are
            // dropped afterwards; filterResult is the real accumulator and, checked with contains,
            // holds each node once however many matches reach it. result must not be null here,
            // and the keyword match with contains is case-sensitive.
            List<Node> parent;
            //存放每一个父节点的子节点
            List<Node> children;
            //遍历所有数据，获取搜索指定名称id满足结果的ID
            for (Node node : result) {
                //父节点
                parent = new ArrayList<>();
                //子节点
                children = new ArrayList<>();
                //判断是否模糊匹配到关键字
                if (node.getText().contains(content)) {
                    //该node需要获取
                    if (node.isRoot() || node.isParentExpand()) {
                        setNodeIcon(node);
                        filterResult.add(node);
                    }

                    //获取某一层的父节点
                    getNodeParents(node, parent, filterResult);
                    //获取某一层所有可见子节点
                    getNodeChildren(node, children, filterResult);
                }
            }
            //原始树中没有关键字的节点，过滤得到的集合就为空
            if (!filterResult.isEmpty()) {
                //通过排序算法排序
                //存放排序后的数据
                List<Node> sortNode = new ArrayList<>();
                // Collection order follows match order, not tree order, so the collected roots are
                // walked depth-first again, and a collected node whose root was not collected is
                // left out. Example: root A, expanded, with matching child B: A is collected as
                // parent, B as match, and the rebuilt list is A, B.
                for (Node rootNode : getRootNodes(filterResult)) {
                    // Passing level 1 at depth 1 expands only roots flagged isNewAdd.
                    addFilterNode(filterResult, sortNode, rootNode, 1, 1);
                }
                return sortNode;
            }
        } else {
            // With an empty keyword the result is the shown nodes in input order; a null list
            // gives an empty one.
            if (result == null)
                return filterResult;
            for (Node node : result) {
                //根节点或者展开的父节点需要获取得到
                if (node.isRoot() || node.isParentExpand()) {
                    setNodeIcon(node);
                    filterResult.add(node);
                }
            }
        }

        return filterResult;
    }

    /**
     * 此方法适用于树形下的搜索功能，需要搜索的是当前可见的节点，故UI上展示的树形的数据，需要跟此处的过滤结果一致，故使用<h>TreeHelper.filterVisibleNode(content, datas)</h> 过滤的节点需要满足以下条件：
     * <p>
     * 目标节点：（1）自己模糊匹配到关键字时，默认展开或者自身为根节点或者父节点展开,则当前node需要获取到
     * <p>
     * 目标节点路径的关联节点：（2）父节点，默认展开或者为根节点或者父节点展开时获取 （3）子节点，默认展开或者是展开的状态，才获取
     *
     * @param content 要搜索的关键字
     * @param result  要搜索的整个树形的集合
     */
    public static List<Node> filterVisibleNode(String content, List<Node> result, boolean isDefaultExpand) {
        //过滤后的集合
        List<Node> filterResult = new ArrayList<>();
        //过滤绑定的某一层的父节点
        if (!TextUtils.isEmpty(content)) {
            List<Node> parent;
            //存放每一个父节点的子节点
            List<Node> children;
            //遍历所有数据，获取搜索指定名称id满足结果的ID
            for (Node node : result) {
                //父节点
                parent = new ArrayList<>();
                //子节点
                children = new ArrayList<>();
                //判断是否模糊匹配到关键字
                if (node.getText().contains(content)) {
                    // With the flag a match is taken even when hidden, and its ancestors and
                    // descendants are taken without the expansion test as well.
                    if (isDefaultExpand) {
                        //该node需要获取
                        setNodeIcon(node);
                        filterResult.add(node);
                    } else {
                        //该node需要获取
                        if (node.isRoot() || node.isParentExpand()) {
                            setNodeIcon(node);
                            filterResult.add(node);
                        }
                    }

                    //获取某一层的父节点
                    getNodeParents(node, parent, filterResult, isDefaultExpand);
                    //获取某一层所有可见子节点
                    getNodeChildren(node, children, filterResult, isDefaultExpand);
                }
            }
            //原始树中没有关键字的节点，过滤得到的集合就为空
            if (!filterResult.isEmpty()) {
                //通过排序算法排序
                //存放排序后的数据
                List<Node> sortNode = new ArrayList<>();
                // Rebuilt in tree order the same way as in the variant without the flag.
                for (Node rootNode : getRootNodes(filterResult)) {
                    addFilterNode(filterResult, sortNode, rootNode, 1, 1);
                }
                return sortNode;
            }
        } else {
            if (result == null)
                return filterResult;
            for (Node node : result) {
                //根节点或者展开的父节点需要获取得到
                if (node.isRoot() || node.isParentExpand()) {
                    setNodeIcon(node);
                    filterResult.add(node);
                }
            }
        }

        return filterResult;
    }

    /**
     * 此方法为树形的通用搜索。
     *
     * @param content 搜索关键字
     * @param result  所有节点的集合
     */
    public static List<Node> searchNodeByName(String content, List<Node> result) {
        //搜索结果
        List<Node> searchResult = new ArrayList<>();
        // Adds each node whose text contains the keyword right after its direct parent, only one
        // level up, each node once. Example: parent P with child C, keyword matching only C, gives
        // P, C. An empty keyword or a null list returns the input list itself, not a copy.
        if (!TextUtils.isEmpty(content) && result != null) {
            for (Node node : result) {
                if (node.getText().contains(content)) {
                    //添加父节点
                    if (node.getParent() != null && !searchResult.contains(node.getParent())) {
                        searchResult.add(node.getParent());
                    }
                    //添加自己
                    if (!searchResult.contains(node)) {
                        searchResult.add(node);
                    }
                }
            }
            return searchResult;
        }
        return result;
    }

    /**
     * 将所有数据赋值到parent和child中去
     *
     * @param data
     */
    private static List<Node> convetData2Node(List<Node> data) {
        // Compares every pair once, i before j, and links whichever of the two is the other's
        // parent, appending to children lists without clearing them, so nodes are expected
        // unlinked on entry. A String parent id is compared with equals, anything else with
        // TextUtils.equals. Each parent's children end up in input order.
        Node node;
        for (int i = 0; i < data.size(); i++) {
            node = data.get(i);

            for (int j = i + 1; j < data.size(); j++) {
                Node item = data.get(j);
                // parentId为字符串时用equals比较，item是结点i的子节点
                if (item.getParentid() instanceof String) {
                    if (item.getParentid().equals(node.getId())) {
                        node.getChildren().add(item);
                        item.setParent(node);
                        // item是结点i的父节点
                    } else if (item.getId().equals(node.getParentid())) {
                        item.getChildren().add(node);
                        node.setParent(item);

                    }
                } else {
                    if (TextUtils.equals(node.getId(), item.getParentid())) {
                        node.getChildren().add(item);
                        item.setParent(node);
                        // item是结点i的父节点
                    } else if (TextUtils.equals(item.getId(), node.getParentid())) {
                        item.getChildren().add(node);
                        node.setParent(item);
                    }
                }

            }
        }
        return data;
    }

    /**
     * get all root node
     *
     * @param datas
     * @return
     */
    private static List<Node> getRootNodes(List<Node> datas) {

        // Keeps input order, so roots come out in the order they were supplied.
        List<Node> nodes = new ArrayList<>();
        for (Node node : datas) {
            if (node.isRoot()) {
                nodes.add(node);
            }
        }
        return nodes;
    }

    /**
     * 把一个节点上的所有的内容都挂上去 是非叶子节点而且需要默认全部展开，才将子节点加入到result,然后递归调用此方法
     *
     * @param result
     * @param node
     * @param defaultExpandedLevel 默认展开 0为不展开
     * @param <T>
     */
    private static <T> void addNode(List<Node> result, Node node, int defaultExpandedLevel, int position) {

        // Every node is added, expanded or not; only nodes flagged isNewAdd at a depth up to
        // defaultExpandedLevel are set expanded, and none are collapsed here. Example: level 2
        // expands new roots and their children, not grandchildren.
        result.add(node);
        if (node.isNewAdd && defaultExpandedLevel >= position)
            node.setExpand(true);
        if (node.isLeaf())
            return;
        for (int i = 0; i < node.getChildren().size(); i++) {
            addNode(result, node.getChildren().get(i), defaultExpandedLevel, position + 1);
        }
    }

    private static <T> void addFilterNode(List<Node> filterResult, List<Node> result, Node node,
                                          int defaultExpandedLevel, int position) {
        // Same walk as addNode, but a node outside filterResult is dropped with its whole subtree,
        // and null lists add nothing.
        if (filterResult != null && result != null && filterResult.contains(node)) {
            result.add(node);
            if (node.isNewAdd && defaultExpandedLevel >= position)
                node.setExpand(true);
            if (node.isLeaf())
                return;
            for (int i = 0; i < node.getChildren().size(); i++) {
                addFilterNode(filterResult, result, node.getChildren().get(i), defaultExpandedLevel, position + 1);
            }
        }
    }

    /**
     * 设置节点的图标。
     * 有子项的节点，在展开的时候用展开图标，不展开的时候用未展开图标。
     * 没有子项的节点，不显示图标。
     */
    private static void setNodeIcon(Node node){

        // Reads the expand state at the moment of the call, so the icon matches that state; nodes
        // without children get -1.
        if(node.getChildren().size() > 0 && node.isExpand()){
            node.setIcon(node.iconExpand);
        }else if(node.getChildren().size() > 0 && !node.isExpand()){
            node.setIcon(node.iconNoExpand);
        }else{
            node.setIcon(-1);
        }
    }
}
