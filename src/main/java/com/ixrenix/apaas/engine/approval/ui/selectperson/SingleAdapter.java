/*
 * Single-select variant: each toggle first clears every entry of the result array and every
 * person's checked flag, then applies the new state to the tapped position only. At most one entry
 * stays true, and unchecking the selected row leaves none selected.
 */
package com.ixrenix.apaas.engine.approval.ui.selectperson;

import android.util.SparseBooleanArray;

import com.ixrenix.apaas.engine.approval.model.person.Person;

import java.util.List;

public class SingleAdapter extends SelectionAdapter {

    SparseBooleanArray singleResultArray = new SparseBooleanArray();

    public SingleAdapter(List<Person> feedList) {
        super(feedList);
        for (int i = 0; i < feedList.size(); i++) {
            Person person = feedList.get(i);
            singleResultArray.put(i, person.isChecked());
        }
    }

    @Override
    void handleOnPersonSelected(int position, boolean isSelected) {

        for (int i = 0; i < singleResultArray.size(); i++) {
            singleResultArray.put(i, false);
        }

        singleResultArray.put(position, isSelected);

        // Also clears the flags on the shared person objects, so a later adapter built from them
        // starts with at most one choice.
        for (int i = 0; i < feedList.size(); i++) {
            Person person = feedList.get(i);
            person.setChecked(false);
        }

        Person person = feedList.get(position);
        person.setChecked(isSelected);
    }

    @Override
    SparseBooleanArray getHandleResultArray() {
        return singleResultArray;
    }
}
