/*
 * Turns a tree of string nodes into one flat list of levels for a list-style picker. showingList
 * holds one selected child index per level, and getFlatModel follows that path down from the root.
 * Each level it passes becomes a FlatModel that carries the selected index plus the keys, data and
 * types of that node's children. The three private helpers each read one of those parallel child
 * lists, in child order.
 */
package com.ixrenix.apaas.lib.treelist.model;

import com.ixrenix.apaas.lib.treelist.main.FlatModel;
import com.ixrenix.apaas.lib.treelist.main.Type;

import java.util.ArrayList;
import java.util.List;

public class DataManager {
    private Node<String> root;
    /**
     * Selected child index per level, from the root down; it starts as [0], so the root's first
     * child is selected.
     */
    private ArrayList<Integer> showingList;
    /**
     * Built once in the constructor from showingList; later changes to showingList do not rebuild
     * it.
     */
    public ArrayList<FlatModel> showingModel;

    public DataManager(Node<String> root) {
        this.root = root;
        showingList = new ArrayList<>();
        showingList.add(0);
        showingModel = getFlatModel(showingList);
    }


    /**
     * For [0] on a root whose first child has children, the loop emits FlatModel(0, root's
     * children) and moves into child 0. The tail check then adds FlatModel(-1, child 0's
     * children), an unselected level below the path. An index of -1 or out of range emits its
     * level but stays on the same node.
     */
    public ArrayList<FlatModel> getFlatModel(ArrayList<Integer> index) {

        ArrayList<FlatModel> flatModels = new ArrayList<>();

        Node<String> tree = root;
        for (Integer integer : index) {
            // A node with no children emits no level, and any later indices are still matched
            // against that same childless node, so they add nothing.
            if (tree.getChildren().size() > 0) {
                ArrayList<String> childListStringKeys = getChildListStringKeys(tree);
                ArrayList<String> childListStringData = getChildListStringData(tree);
                ArrayList<Type> childListType = getChildListType(tree);
                FlatModel flatModel = new FlatModel(integer, childListStringKeys, childListStringData, childListType);
                flatModels.add(flatModel);
                // -1 marks "no child selected", so only descend on a valid index
                if (!tree.getChildren().isEmpty() && integer >= 0 && integer < tree.getChildren().size()) {
                    tree = tree.getChildren().get(integer);
                }
            }
        }

        // Reads the last element, so an empty index list throws IndexOutOfBoundsException; a
        // trailing -1 means the path ends unselected and no extra level is added.
        if (index.get(index.size() - 1) != -1) {
            if (tree.getChildren().size() > 0) {
                ArrayList<String> childListStringKeys = getChildListStringKeys(tree);
                ArrayList<String> childListStringData = getChildListStringData(tree);
                ArrayList<Type> childListType = getChildListType(tree);
                FlatModel flatModel1 = new FlatModel(-1, childListStringKeys, childListStringData, childListType);

                flatModels.add(flatModel1);
            }
        }
        return flatModels;

    }

    private ArrayList<String> getChildListStringData(Node<String> node) {
        List<Node<String>> nodeList = node.getChildren();
        ArrayList<String> StringList = new ArrayList<>();
        for (Node node2 : nodeList) {
            StringList.add((String) node2.getData());
        }
        return StringList;

    }

    private ArrayList<String> getChildListStringKeys(Node<String> node) {
        List<Node<String>> nodeList = node.getChildren();
        ArrayList<String> StringList = new ArrayList<>();
        for (Node<String> node2 : nodeList) {
            StringList.add(node2.getKey());
        }
        return StringList;

    }

    private ArrayList<Type> getChildListType(Node<String> node) {
        List<Node<String>> nodeList = node.getChildren();
        ArrayList<Type> StringList = new ArrayList<>();
        for (Node<String> node2 : nodeList) {
            StringList.add(node2.getType());
        }
        return StringList;

    }


}
