/*
 * Row view model for a list container; during construction it switches the row's view models to
 * the List view style.
 */
package com.ixrenix.apaas.vm.model;

import android.text.TextUtils;

import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM;

public class ListRow extends ArrayContainerRowVM {

    public ListRow(FormViewModel containerVM) {
        super(containerVM);
        for (FormViewModel vm : this.formViewModels) {
            // Only view models whose mode is null or empty are restyled; those with a mode keep
            // the style they already have.
            if (TextUtils.isEmpty(vm.getMode())) {
                vm.setViewStyle(ViewStyle.List);
            }
        }
    }

}
