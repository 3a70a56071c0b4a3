// Stand-in for bignerdranch expandablerecyclerview 3.0 (ParentViewHolder), on AndroidX's RecyclerView:
// a click on the item toggles its parent's expansion.
package com.bignerdranch.expandablerecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ParentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private boolean expanded;
    ExpandableRecyclerAdapter<?, ?, ?, ?> adapter;

    public ParentViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void onExpansionToggled(boolean expanded) {
    }

    @Override
    public void onClick(View v) {
        int flatPosition = getAdapterPosition();
        if (adapter == null || flatPosition == RecyclerView.NO_POSITION) return;
        boolean wasExpanded = expanded;
        setExpanded(!wasExpanded);
        onExpansionToggled(wasExpanded);
        if (wasExpanded) {
            adapter.parentCollapsedFromViewHolder(flatPosition);
        } else {
            adapter.parentExpandedFromViewHolder(flatPosition);
        }
    }
}
