/*
 * Inflates a layout holding a RecyclerView, attaches a fresh ListAdapter built from the shared
 * ParentData list and a caller's callback, and keeps only one parent open when the mode is single.
 * create does the work; the into forms attach to a parent group and drop the returned view. Expand
 * and collapse events go to the callback first, then update lastExpandedParent, which refresh
 * clears through resetExpansionState.
 */
package com.example.expandablelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.example.expandablelist.adapter.ListAdapter;
import com.example.expandablelist.adapter.ParentData;
import com.ixrenix.apaas.widget.R;

import java.util.ArrayList;

public class ViewCreator {

    private final ExpandableList list;
    private RecyclerView recyclerView;

    private ArrayList<ParentData> data;
    /**
     * Index of the parent kept open in single mode; -1 means none is tracked.
     */
    private int lastExpandedParent = -1;
    private ListAdapter listAdapter;
    private ExpandableList.SpreadMode spreadMode = ExpandableList.SpreadMode.single;

    public ViewCreator(ExpandableList expandableList, ArrayList<ParentData> entities, ExpandableList.SpreadMode mode) {
        list = expandableList;
        data = entities;
        spreadMode = mode;
    }

    /**
     * With no parent group the layout is inflated unattached, so the caller must add the returned
     * view itself.
     */
    public View create(ExpandableListCallback expandableListCallback) {
        return create(null, expandableListCallback);
    }

    public ListAdapter getListAdapter(){
      return   listAdapter;
    }

    public void into(ViewGroup groupView, ExpandableListCallback expandableListCallback) {
        create(groupView, expandableListCallback);
    }

    /**
     * Passes a null callback; the listener below checks for null before calling it.
     */
    public void into(ViewGroup groupView) {
        into(groupView, null);
    }

    public View create(ViewGroup groupView, ExpandableListCallback expandableListCallback) {
        LayoutInflater layoutInflater = (LayoutInflater) list.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView;
        if (groupView != null) {
            // With a non-null root, inflate attaches the layout and returns groupView itself, so
            // the RecyclerView is later found inside it.
            rootView = layoutInflater.inflate(R.layout.recycler_view_sample, groupView);
        } else {
            rootView = layoutInflater.inflate(R.layout.recycler_view_sample, null, false);
        }
        // Each call builds a new adapter and replaces the one getListAdapter returns.
        listAdapter = new ListAdapter(list.context, data, expandableListCallback);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        // The cast relies on the default animator being a SimpleItemAnimator; right after, the
        // item and layout animations are set to null.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);

        // Keeps up to 12 scrapped views of view type 0 in the recycled pool.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 12);
        listAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {

            @Override
            public void onParentExpanded(int position) {
                if (position >= 0 && position < data.size()) {
                    ParentData entity = data.get(position);
                    if (expandableListCallback != null) {
                        expandableListCallback.onParentViewExpanded(position);
                    }
                    // Example: with parent 1 open, expanding 3 sets lastExpandedParent to 3 first,
                    // then collapses 1; if that collapse reports back, onParentCollapsed sees 3,
                    // not 1, and keeps the tracking.
                    if (spreadMode == ExpandableList.SpreadMode.single) {
                        //Reset the position of last expanded view
                        int previousExpanded = lastExpandedParent;
                        lastExpandedParent = position;

                        //Collapsed previous view when current view has expanded
                        if (previousExpanded >= 0 && previousExpanded != position) {
                            listAdapter.collapseParent(previousExpanded);
                        }

                        //Expand the current view
                        listAdapter.expandParent(position);
                    }
                }
            }

            @Override
            public void onParentCollapsed(int position) {
                if (position >= 0 && position < data.size()) {
                    ParentData entity = data.get(position);
                    if (expandableListCallback != null) {
                        expandableListCallback.onParentViewCollapsed(position);
                    }
                    // The tracking clears only when the collapsed parent is the tracked one, so
                    // collapsing any other parent leaves it intact.
                    if (spreadMode == ExpandableList.SpreadMode.single) {
                        //Forget the tracked expanded position once that view is collapsed
                        if (lastExpandedParent == position) {
                            lastExpandedParent = -1;
                        }
                    }
                }
            }
        });
        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(list.context));
        return rootView;
    }

    /**
     * Called by refresh before the data list is rebuilt, so a stale index is not collapsed against
     * the new rows.
     */
    public void resetExpansionState(){
        lastExpandedParent = -1;

    }

}
