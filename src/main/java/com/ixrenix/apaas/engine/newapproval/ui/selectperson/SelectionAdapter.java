/*
 * Binds a list of Person rows to PersonViewHolder items and keeps the selection in step across the
 * rows, the Person models, a subclass-held SparseBooleanArray and an optional listener. On bind,
 * the checkbox state comes from getHandleResultArray, not from Person. When a holder reports a
 * tap, onPersonSelected updates the model, lets the subclass record the change, tells the
 * listener, and then redraws the whole list.
 */
package com.ixrenix.apaas.engine.newapproval.ui.selectperson;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.engine.newapproval.R;
import com.ixrenix.apaas.engine.newapproval.model.person.Person;

import java.util.List;

public abstract class SelectionAdapter extends RecyclerView.Adapter<PersonViewHolder> implements OnPersonSelected{
    protected List<Person> feedList;
    private LayoutInflater layoutInflater;
    private Context context;
    private PersonSelectListener personSelectListener;

    public SelectionAdapter(List<Person> feedList){
        this.feedList =feedList;
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        this.layoutInflater = LayoutInflater.from(context);
        View vv = layoutInflater.inflate(R.layout.newapproval_item_selection, parent, false);
        PersonViewHolder feedViewHolder = new PersonViewHolder(vv,viewType);
        return feedViewHolder;
    }

    @Override
    public void onBindViewHolder(PersonViewHolder holder, int position) {
        Person feed = feedList.get(position);
        holder.who.setText(feed.getMemberName());
        holder.setPosition(position);
        holder.setOnPersonSelected(this);
        // Positions missing from the array read as false, so rows never recorded show unchecked.
        // Both branches set the state because holders are reused.
        if (getHandleResultArray().get(position)) {
            holder.select.setChecked(true);
        }else {
            holder.select.setChecked(false);
        }

    }

    @Override
    public int getItemCount() {
        return feedList != null ? feedList.size() : 0;
    }
    /**
     * The subclass records the new state before notifyDataSetChanged, so the rebind that follows
     * reads the updated value from getHandleResultArray.
     */
    @Override
    public void onPersonSelected(int position, boolean isSelected) {
        Person model = feedList.get(position);
        model.setChecked(isSelected);
        handleOnPersonSelected(position,isSelected);
        if (personSelectListener!= null) {
            personSelectListener.onPersonSelected(model,isSelected);
        }
        notifyDataSetChanged();
    }
    public void setPersonSelectListener(PersonSelectListener personSelectListener) {
        this.personSelectListener = personSelectListener;
    }
    /**
     * Subclasses supply the position-to-checked map that binding reads, and the hook that updates
     * it on each reported tap.
     */
    abstract  SparseBooleanArray getHandleResultArray();
    abstract  void handleOnPersonSelected(int position, boolean isSelected );
    public interface PersonSelectListener {
        void onPersonSelected(Person person,boolean isSelected);
    }
}
