/*
 * Callback fired with the sender and the tab's new string value.
 */
package com.ixrenix.apaas.base.component.view;

public interface OnTabValueChangeListener {
    void onTabValueChange(Object sender, String newVal);
}
