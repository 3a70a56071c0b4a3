/*
 * Holds one person row's name label and checkbox, and turns user taps on the checkbox into a
 * callback with the row's position and new checked state. The adapter sets position and callback
 * on every bind, and the listener reads both fields when it fires, so it reports the latest bound
 * values.
 */
package com.ixrenix.apaas.engine.newapproval.ui.selectperson;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.engine.newapproval.R;

public class PersonViewHolder extends RecyclerView.ViewHolder{

    TextView who;
    CheckBox select;
    private int position;
    private OnPersonSelected onPersonSelected;

    public PersonViewHolder(View itemView, int viewType) {
        super(itemView);
        who = (TextView) itemView.findViewById(R.id.who);
        select = findCheckBox(itemView);
        // Only pressed changes are reported, so setChecked calls made while binding do not loop
        // back into the callback.
        select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // 按下的时候开始监听
                if (compoundButton.isPressed()) {
                    onPersonSelected.onPersonSelected(position,b);
                }
            }
        });

    }
    public void setPosition(int position) {
        this.position = position;
    }

    public void setOnPersonSelected(OnPersonSelected onPersonSelected) {
        this.onPersonSelected = onPersonSelected;
    }

    /**
     * Depth-first search: returns the view itself if it is a CheckBox, else the first CheckBox
     * among its descendants in child order, else null.
     */
    private static CheckBox findCheckBox(View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CheckBox found = findCheckBox(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }


}
