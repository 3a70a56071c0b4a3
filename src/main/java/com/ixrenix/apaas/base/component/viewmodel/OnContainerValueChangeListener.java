package com.ixrenix.apaas.base.component.viewmodel;

/**
 * Told when a control inside a container row changes its value, by the control's code.
 */
public interface OnContainerValueChangeListener {
    void onCtrlValueChange(String code, Object value);
}
