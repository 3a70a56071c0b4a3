package com.ixrenix.apaas.widget.view.objpicker.treeview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One row of the picker tree: its content, children, expand state and display extras (such as "highlight"). */
public class TreeNode<T extends LayoutItemType> {
    private final T content;
    private TreeNode parent;
    private final List<TreeNode> childList = new ArrayList<>();
    private boolean isExpand;
    private final Map<String, Object> uiExtra = new HashMap<>();

    public TreeNode(T content) {
        this.content = content;
    }

    public T getContent() { return content; }
    public TreeNode getParent() { return parent; }
    public List<TreeNode> getChildList() { return childList; }
    public boolean isRoot() { return parent == null; }
    public boolean isLeaf() { return childList.isEmpty(); }
    public boolean isExpand() { return isExpand; }

    public void setIsRoot() { parent = null; }

    public TreeNode<T> addChild(TreeNode node) {
        node.parent = this;
        childList.add(node);
        return this;
    }

    public void expand() { isExpand = true; }
    public void collapse() { isExpand = false; }

    public int getHeight() {
        return parent == null ? 0 : parent.getHeight() + 1;
    }

    public void addUiExtra(String key, Object value) { uiExtra.put(key, value); }

    @SuppressWarnings("unchecked")
    public <V> V getUiExtra(String key) { return (V) uiExtra.get(key); }
}
