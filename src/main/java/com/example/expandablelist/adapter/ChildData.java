/*
 * Wraps a string-to-string map as the data for one child row, returned unchanged by getValue.
 */
package com.example.expandablelist.adapter;

import java.util.HashMap;

public class ChildData {

    private HashMap<String, String> hashMap;

    public ChildData(HashMap hashMap) {
        this.hashMap = hashMap;
    }

    public HashMap<String, String> getValue() {
        return hashMap;
    }
}
