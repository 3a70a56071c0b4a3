/*
 * Declares the hooks a list owner implements to build header and content views, bind parent and
 * child data maps, and hear about expansion, collapse and touches, plus a nested implementation
 * that does nothing. ViewCreator passes a callback to ListAdapter and itself calls the expand and
 * collapse hooks from its adapter listener.
 */
package com.example.expandablelist;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.example.expandablelist.holder.ConcreteChildViewHolder;
import com.example.expandablelist.holder.ConcreteParentViewHolder;

import java.util.HashMap;

public interface ExpandableListCallback {

    View createHeaderView(ViewGroup parent);

    View createContentView(ViewGroup parent);

    /**
     * Each bind hook has a holder form and a plain View form; both receive the row's data map
     * along with its position.
     */
    void onBindItemParentViewHolder(ConcreteParentViewHolder parentViewHolder, int position, HashMap<String, String> data);

    void onBindItemParentViewHolder(View parentViewHolder, int position, HashMap<String, String> data);

    void onBindItemChildViewHolder(ConcreteChildViewHolder parentViewHolder, int position, int childPosition, HashMap<String, String> data);

    void onBindItemChildViewHolder(View parentViewHolder, int position, int childPosition, HashMap<String, String> data);

    /**
     * ViewCreator calls this only for a position inside the data list, and before it applies
     * single-mode collapsing.
     */
    void onParentViewExpanded(int position);

    void onParentViewCollapsed(int position);

    /**
     * Receives the raw MotionEvent together with the group's view and index.
     */
    void onGroupTouch(int groupPosition,ViewGroup  parentView, MotionEvent event);
    void onChildTouch(int groupPosition,int childPosition);



    /**
     * No-op callback: both create methods return null and every other hook ignores its arguments.
     */
    class EmptyExpandableListCallback implements ExpandableListCallback {


        @Override
        public View createHeaderView(ViewGroup parent) {
            return null;
        }

        @Override
        public View createContentView(ViewGroup parent) {
            return null;
        }

        @Override
        public void onBindItemParentViewHolder(ConcreteParentViewHolder groupViewHolder, int position, HashMap<String, String> data) {

        }

        @Override
        public void onBindItemParentViewHolder(View groupViewHolder, int position, HashMap<String, String> data) {

        }

        @Override
        public void onBindItemChildViewHolder(ConcreteChildViewHolder childViewHolder, int groupPosition, int childPosition, HashMap<String, String> data) {

        }

        @Override
        public void onBindItemChildViewHolder(View childViewHolder, int groupPosition, int childPosition, HashMap<String, String> data) {

        }

        @Override
        public void onParentViewExpanded(int position) {

        }

        @Override
        public void onParentViewCollapsed(int position) {

        }

        @Override
        public void onGroupTouch(int position, ViewGroup parentView, MotionEvent event) {

        }

        @Override
        public void onChildTouch(int groupPosition, int childPosition) {

        }
    }
}
