/*
 * Generic tree node holding a type, a string key, a data value, its child list and a parent link.
 * Tree sets the package-private fields directly.
 */
package com.ixrenix.apaas.lib.treelist.model;

import com.ixrenix.apaas.lib.treelist.main.Type;

import java.util.ArrayList;
import java.util.List;

public class Node<T> {
    T data;
    Type type;
    String key;
    List<Node<T>> children;

    Node<T> parent;

    /**
     * Leaves children null, so addChild and getChildren need a list to be set first, as Tree's
     * constructor does.
     */
    public Node(Type type) {
        this.type = type;
    }

    public Node(Type type, String key, T data) {

        this.data = data;
        this.key =key;
        this.type = type;
        this.children = new ArrayList();
    }

    public void setParent(Node<T> parent) {
        this.parent = parent;
    }

    /**
     * Only appends to the list; the child's parent link must be set separately through setParent.
     */
    public void addChild(Node<T> child) {
        this.children.add(child);
    }

    public Node<T> getParent() {
        return parent;
    }

    public String getKey() {
        return key;
    }

    public Type getType() {
        return type;
    }

    public T getData() {
        return data;
    }

    public List<Node<T>> getChildren() {
        return children;
    }
}
