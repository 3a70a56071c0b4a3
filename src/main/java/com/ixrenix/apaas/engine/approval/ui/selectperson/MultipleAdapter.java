/*
 * Multi-select variant of the selection adapter: the constructor seeds a position-to-checked array
 * from each person's checked flag. After that, every toggle is recorded on its own, so any number
 * of positions can be true at once.
 */
package com.ixrenix.apaas.engine.approval.ui.selectperson;

import android.util.SparseBooleanArray;

import com.ixrenix.apaas.engine.approval.model.person.Person;

import java.util.List;

public class MultipleAdapter extends SelectionAdapter {

    private SparseBooleanArray multiResultArray = new SparseBooleanArray();

    public MultipleAdapter(List<Person> feedList) {
        super(feedList);
        for (int i = 0; i < feedList.size(); i++) {
            Person person = feedList.get(i);
            multiResultArray.put(i, person.isChecked());
        }
    }

    @Override
    void handleOnPersonSelected(int position, boolean isSelected) {
        multiResultArray.put(position, isSelected);
    }

    @Override
    SparseBooleanArray getHandleResultArray() {
        return multiResultArray;
    }
}
