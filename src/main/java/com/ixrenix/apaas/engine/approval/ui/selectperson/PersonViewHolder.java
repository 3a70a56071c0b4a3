/*
 * Holds one person row's name, post and org text views and its checkbox, and passes user-made
 * checkbox changes to a listener along with the row position stored during binding. The adapter
 * must call setPosition and setOnPersonSelected before the user can tap, because the change
 * listener reads both fields.
 */
package com.ixrenix.apaas.engine.approval.ui.selectperson;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.engine.approval.R;

public class PersonViewHolder extends RecyclerView.ViewHolder {
    TextView who;
    TextView org;
    TextView what;
    CheckBox select;

    private int position;

    private OnPersonSelected onPersonSelected;

    public PersonViewHolder(View itemView, int viewType) {
        super(itemView);

        who = (TextView) itemView.findViewById(R.id.who);
        what = (TextView) itemView.findViewById(R.id.what);
        org = (TextView) itemView.findViewById(R.id.org_name);
        select = (CheckBox) itemView.findViewById(R.id.checkBox2);

        select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a pressed button counts, so setChecked calls made while binding a recycled
                // row are not reported as selections.
                if (buttonView.isPressed()) {
                    onPersonSelected.onPersonSelected(position, isChecked);
                }
            }
        });
    }

    /**
     * Set the position in the recyclerview.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Set the listener for check changes made by the user.
     */
    public void setOnPersonSelected(OnPersonSelected onPersonSelected) {
        this.onPersonSelected = onPersonSelected;
    }
}
