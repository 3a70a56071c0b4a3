/*
 * Single-method callback that receives a DropdownOptionValue through onSelected.
 */
package com.ixrenix.apaas.widget.view.dropdown;

public interface OnOptionSelectListener {
    void onSelected(DropdownOptionValue dropdownOptionValue);
}
