/*
 * Lists the item looks, each tied to the layout resource that SelectItemView.init inflates for it.
 */
package com.ixrenix.apaas.widget.view.selectbox;

import com.ixrenix.apaas.widget.R;

public enum SelectStyle{
    Normal(R.layout.item_select_normal_view),
    NormalRadio(R.layout.item_select_normalradio_view),
    Box(R.layout.item_select_box_view),
    ButtonGroup(R.layout.item_select_buttongroup_view);

    int resource;

    SelectStyle(int resource) {
        this.resource = resource;
    }
}
