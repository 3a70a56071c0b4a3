/*
 * Row view model for a fragment editor container; it adds nothing to the superclass setup of the
 * container view model.
 */
package com.ixrenix.apaas.vm.model;

import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM;

public class FragmentEditorRow extends ArrayContainerRowVM {

    public FragmentEditorRow(FormViewModel containerVM) {
        super(containerVM);
    }
}
