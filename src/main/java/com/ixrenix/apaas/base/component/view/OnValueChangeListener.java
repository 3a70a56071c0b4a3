/*
 * Callback fired with the sender and its new string value.
 */
package com.ixrenix.apaas.base.component.view;

public interface OnValueChangeListener {
    void onValueChange(Object sender, String newVal);
}
