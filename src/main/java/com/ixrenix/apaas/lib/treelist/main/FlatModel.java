/*
 * Holds one column as parallel lists of keys, display strings and node types, plus the index of
 * the selected row.
 */
package com.ixrenix.apaas.lib.treelist.main;

import java.util.ArrayList;

public class FlatModel {
    int selectedPos;
    ArrayList<String> data;
    ArrayList<Type> types;
    ArrayList<String> keys;

    /**
     * The lists are stored as given and the getters return the same objects, so later changes to
     * them show through.
     */
    public FlatModel(int selectedPos, ArrayList<String> keys, ArrayList<String> data, ArrayList<Type> types) {
        this.selectedPos = selectedPos;
        this.data = data;
        this.types = types;
        this.keys = keys;
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    public ArrayList<String> getKeys() {
        return keys;
    }

    public ArrayList<String> getData() {
        return data;
    }

    public ArrayList<Type> getTypes() {
        return types;
    }
}
