/*
 * Row view model for an accordion container. Both constructors put the container view model into
 * the Normal view style after the superclass setup, and the row can also hold a separately set
 * header view model.
 */
package com.ixrenix.apaas.vm.model;

import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM;

import java.util.List;

public class AccordionRow extends ArrayContainerRowVM {
    /**
     * Null until setHeaderVM is called, because neither constructor assigns it.
     */
    private FormViewModel headerVM;

    AccordionRow(FormViewModel containerVM) {
        super(containerVM);
        containerVM.setViewStyle(ViewStyle.Normal);
    }

    AccordionRow(FormViewModel containerVM, List<FormViewModel> columns) {
        super(containerVM, columns);
        containerVM.setViewStyle(ViewStyle.Normal);
    }

    public void setHeaderVM(FormViewModel vm) {
        headerVM = vm;
    }

    public FormViewModel getHeaderVM() {
        return headerVM;
    }
}
