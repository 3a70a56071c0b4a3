/*
 * Three sort states, each with a string name and an index from 1 to 3. getName(int) scans every
 * value and returns an empty string for an index with no match, such as 0.
 */
package com.ixrenix.apaas.base.component.view;

public enum SortValue {

    nil("nil", 1), desc("desc", 2), asc("asc", 3);

    private String name;
    private int index;

    SortValue(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public static String getName(int index) {
        for (SortValue c : SortValue.values()) {
            if (c.getIndex() == index) {
                return c.name;
            }
        }
        return "";
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }
}
