/*
 * Holds a row's position and a map from column key to background style; the map is created eagerly
 * with no setter, so callers fill it through the getter.
 */
package com.ixrenix.apaas.widget.table.model;

import java.util.HashMap;
import java.util.Map;

public class XWTableRowStyle {
    private Map<String, String> columnViewBgStyleMap = new HashMap<>();
    private int rowPosition;

    public int getRowPosition() {
        return rowPosition;
    }

    public void setRowPosition(int rowPosition) {
        this.rowPosition = rowPosition;
    }

    public Map<String, String> getColumnViewBgStyleMap() {
        return columnViewBgStyleMap;
    }
}
