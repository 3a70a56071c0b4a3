package ixrenix.quarora.workreports.recipient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 接收人组织树节点
 */
public class Node<T> implements Serializable {
    private T data;
    private Node<T> parent;
    private List<Node<T>> children = new ArrayList<>();

    public Node(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public Node<T> getParent() {
        return parent;
    }

    public void setParent(Node<T> parent) {
        this.parent = parent;
    }

    public List<Node<T>> getChildren() {
        return children;
    }

    public void addChild(Node<T> child) {
        children.add(child);
    }
}
