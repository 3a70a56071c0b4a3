/*
 * Pairs a list name with an untyped map. It holds the map reference it is given, and both fields
 * can be replaced after construction.
 */
package com.ixrenix.apaas.engine.uiflycode;

import java.util.Map;

public class ListSetter {
    private String listName;
    private Map setter;

    public ListSetter(String name, Map setter) {
        this.listName = name;
        this.setter = setter;
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public Map getSetter() {
        return setter;
    }

    public void setSetter(Map setter) {
        this.setter = setter;
    }
}
