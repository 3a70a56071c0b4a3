/*
 * Supplies the title text that each function grid cell displays.
 */
package com.ixrenix.apaas.widget.view.functionmenu;

public interface FunctionGridItemModel {
    String getTitle();
}
