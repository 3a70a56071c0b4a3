package com.ixrenix.quarora.apaas.contacts;

import java.util.ArrayList;
import java.util.List;

/** A node of the contacts organization tree: its data, its parent and its children in the order they were added. */
public class Node<T> {
    private T data;
    private Node<T> parent;
    private final List<Node<T>> children = new ArrayList<>();

    public Node() {
    }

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
