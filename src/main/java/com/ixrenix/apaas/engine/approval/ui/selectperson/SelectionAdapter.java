/*
 * Base RecyclerView adapter that binds persons to rows and routes checkbox toggles through one
 * path. A row calls onPersonSelected, which sets the person's checked flag, lets the subclass
 * update its position-keyed result array, notifies the outer listener, and then redraws all rows.
 * The checked state shown in each row comes from that subclass array, not from the person object.
 */
package com.ixrenix.apaas.engine.approval.ui.selectperson;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.engine.approval.R;
import com.ixrenix.apaas.engine.approval.model.person.Person;

import java.util.List;

public abstract class SelectionAdapter extends RecyclerView.Adapter<PersonViewHolder> implements OnPersonSelected {

    /**
     * Persons shown in the list.
     */
    protected List<Person> feedList;

    private Context context;
    private LayoutInflater layoutInflater;
    private PersonSelectListener personSelectListener;

    public SelectionAdapter(List<Person> feedList) {
        this.feedList = feedList;
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();

        layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.approval_item_selection, parent, false);
        PersonViewHolder viewHolder = new PersonViewHolder(view, viewType);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PersonViewHolder holder, int position) {
        Person person = feedList.get(position);
        holder.who.setText(person.getMemberName());
        holder.what.setText(person.getPostName());
        holder.org.setText(person.getOrgName());
        holder.setPosition(position);
        holder.setOnPersonSelected(this);

        // A position missing from the array reads as false.
        if (getHandleResultArray().get(position)) {
            holder.select.setChecked(true);
        } else {
            holder.select.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return feedList != null ? feedList.size() : 0;
    }

    @Override
    public void onPersonSelected(int position, boolean isSelected) {
        Person membrtBeen = feedList.get(position);
        membrtBeen.setChecked(isSelected);
        // Runs after the person's flag is set; the single-select subclass then clears every other
        // person's flag.
        handleOnPersonSelected(position, isSelected);
        if (personSelectListener != null) {
            personSelectListener.onPersonSelected(membrtBeen, isSelected);
        }
        // A full refresh is needed so that rows unchecked by single-select mode redraw.
        notifyDataSetChanged();
    }


    public void setPersonSelectListener(PersonSelectListener personSelectListener) {
        this.personSelectListener = personSelectListener;
    }

    abstract void handleOnPersonSelected(int position, boolean isSelected);

    /**
     * Position-to-checked array, read while binding and by the activity when it collects the
     * result.
     */
    abstract SparseBooleanArray getHandleResultArray();

    public interface PersonSelectListener {
        void onPersonSelected(Person person, boolean isSelected);
    }
}
