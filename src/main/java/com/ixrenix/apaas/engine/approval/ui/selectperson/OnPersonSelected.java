/*
 * Callback carrying a row position and its new checked state.
 */
package com.ixrenix.apaas.engine.approval.ui.selectperson;

public interface OnPersonSelected {

    void onPersonSelected(int position, boolean isSelected);

}
