/*
 * Callback pair through which a view reports that its height or its form data has changed.
 */
package com.ixrenix.apaas.base.component;

import com.ixrenix.apaas.base.component.view.FormViewData;

public interface ViewObservable {

    void onViewHeightChange();

    void onViewDataChange(FormViewData formViewData);
}
