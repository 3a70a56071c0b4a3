/*
 * Concrete BaseViewHolder that supplies the widget module's layout ids. A group holder takes
 * header_layout as its container, a child header holder takes child_pro_layout, and a row holder
 * takes child_row_layout.
 */
package com.ixrenix.apaas.sectionlist.holder;

import android.content.Context;
import android.view.View;

import com.ixrenix.apaas.widget.R;

public class SectionContentViewHolder extends BaseViewHolder {


    public SectionContentViewHolder(Context context, View itemView, int viewType) {
        super(context, itemView, viewType);
    }

    @Override
    public int getGroupViewResId() {
        return R.id.header_layout;
    }

    @Override
    public int getChildProViewResId() {
        return R.id.child_pro_layout;
    }

    @Override
    public int getChildRowViewResId() {
        return R.id.child_row_layout;
    }
}
