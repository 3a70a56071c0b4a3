package com.ixrenix.apaas.engine.newapproval.ui.selectperson;

/**
 * Callback from a row's check box to its adapter, keyed by adapter position.
 */
public interface OnPersonSelected {
    /**
     * 人员选择
     * @param position 当前位置
     * @param isSelected 是否已选中
     */
    void onPersonSelected(int position, boolean isSelected);
}
