/*
 * Wraps a single ROOT-typed node. It fills that node's data and child list itself because the
 * one-argument Node constructor leaves both unset.
 */
package com.ixrenix.apaas.lib.treelist.model;

import com.ixrenix.apaas.lib.treelist.main.Type;

import java.util.ArrayList;

public class Tree<T> {
    private Node<T> root ;
    public Tree(T rootData) {
        root = new Node<>(Type.ROOT);
        root.data = rootData;
        root.children = new ArrayList<>();

    }

    public void addChild(Node<T> node) {
        this.root.children.add(node);
    }

    public Node<T> getRoot() {
        return root;
    }
}
