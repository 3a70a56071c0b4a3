/*
 * Holds one child row's view, the form_dynamicview container found inside it, and an optional
 * weakly held row view model.
 */
package com.example.expandablelist.holder;

import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.ixrenix.apaas.widget.R;

import java.lang.ref.WeakReference;

public class ConcreteChildViewHolder extends ChildViewHolder {

    private View itemView;
    private ViewGroup contentView;
    /**
     * A weak reference, so the holder does not keep a row's view model alive after everything else
     * drops it.
     */
    private WeakReference<Object> rowVM;

    public ConcreteChildViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        this.contentView =  itemView.findViewById(R.id.form_dynamicview);
    }

    public View getItemView() {
        return itemView;
    }

    public ViewGroup getContentView() {
        return contentView;
    }

    public void bind(String childText) {
        // Initialize your view holder with some data here if you'd like, or omit this method entirely.
    }

    public void setRowVM(Object vm) {
        rowVM = new WeakReference<>(vm);
    }

    public Object getRowVM() {
        // Returns null if no model was ever set or if it has already been collected.
        return rowVM != null ? rowVM.get() : null;
    }
}
