/*
 * One holder class serves all three item types, and holderType records the type chosen at creation
 * so binding can switch on it. The adapter fills the subview fields only for row holders, so they
 * stay null in header and footer holders. getContainer gives data-source binding code access to
 * the row's content container.
 */
package com.ixrenix.apaas.widget.view.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView;
import com.ixrenix.apaas.widget.view.common.ReuseViewHolder;

public class FragmentEditorHolder extends ReuseViewHolder {
    int holderType;

    CardView layout_card;
    FormDynamicView layout_container;
    LinearLayout layout_header;
    LinearLayout layout_row;
    View row_separate_line;
    TextView header_title;

    ImageButton fragment_delete_button;
    ImageButton fragment_header_delete_button;

    public FragmentEditorHolder(View view, int holderType) {
        super(view);

        this.holderType = holderType;
    }

    public FormDynamicView getContainer() {
        return layout_container;
    }
}
