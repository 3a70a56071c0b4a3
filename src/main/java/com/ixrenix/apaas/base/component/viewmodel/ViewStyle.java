package com.ixrenix.apaas.base.component.viewmodel;

/**
 * Where a control is shown: a normal form row, a bottom sheet, a filter bar or a list row.
 */
public enum ViewStyle {
    Normal, Sheet, Filter, List
}
