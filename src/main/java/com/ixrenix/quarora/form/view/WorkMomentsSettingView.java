/*
 * Shows two tag grids, a sorted list and a second list, and turns taps and drags on them into
 * callback calls; the view itself holds no item data. Each grid has its own adapter built with a
 * flag that says which list it shows. The adapter passes that flag to the callback to get counts
 * and texts, and to report moves, adds and deletes. The owner changes its lists in response and
 * then calls notifyDataSetChanged with the matching flag so that grid redraws.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.huxq17.handygridview.HandyGridView;
import com.huxq17.handygridview.scrollrunner.OnItemMovedListener;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.smartsfa.R;

/**
 * refresh and setReadonly are empty, so form data never reaches this view; content comes only
 * through the callback.
 */
public class WorkMomentsSettingView extends LinearLayout implements FormViewBehavior {

    private Context context;

    private WorkMomentsSettingViewAdapter sortAdapter;
    private WorkMomentsSettingViewAdapter unSortAdapter;

    /**
     * Supplies all grid data and receives every edit; while it is null both grids report zero
     * items and taps and moves are dropped.
     */
    private WorkMomentsSettingViewCallBack callBack;

    public void setCallBack(WorkMomentsSettingViewCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * In every method isSorted picks the list: true for the sorted grid, false for the other.
     * Positions are indexes within that list alone.
     */
    public interface WorkMomentsSettingViewCallBack {
        public String getItem(int position, boolean isSorted);

        public int getCount(boolean isSorted);

        public void onItemMoved(int from, int to, boolean isSorted);

        public void onAddItem(int position);

        public void onDeleteItem(int position);
    }

    public WorkMomentsSettingView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.widget_work_moments_setting, WorkMomentsSettingView.this, true);

        HandyGridView sortedGridView = findViewById(R.id.work_moments_setting_sorted_grid);
        HandyGridView unSortedGridView = findViewById(R.id.work_moments_setting_not_sort_grid);

        // Only the sorted grid is put into touch mode; the other grid's mode is left as the
        // library sets it.
        sortedGridView.setMode(HandyGridView.MODE.TOUCH);

        sortAdapter = new WorkMomentsSettingViewAdapter(true);
        unSortAdapter = new WorkMomentsSettingViewAdapter(false);

        sortedGridView.setAdapter(sortAdapter);
        unSortedGridView.setAdapter(unSortAdapter);

    }

    /**
     * Only the grid matching the flag rereads getCount and getItem. An edit that changes both
     * lists, such as an add that moves an entry out of one and into the other, needs two calls.
     */
    public void notifyDataSetChanged(boolean isSorted) {
        if (isSorted) {
            sortAdapter.notifyDataSetChanged();
        } else {
            unSortAdapter.notifyDataSetChanged();
        }
    }

    private class WorkMomentsSettingViewAdapter extends BaseAdapter implements OnItemMovedListener {

        /**
         * Fixed for the adapter's lifetime; it picks the callback's list and the tag icon (delete
         * for sorted, add otherwise).
         */
        boolean isSorted = false;

        WorkMomentsSettingViewAdapter(boolean sorted) {
            isSorted = sorted;
        }

        private GridView gridView;

        @Override
        public int getCount() {
            return callBack == null ? 0 : callBack.getCount(isSorted);
        }

        @Override
        public String getItem(int position) {
            // The empty-string fallback is only reachable if the grid asks for an item while
            // getCount reports zero.
            return callBack == null ? "" : callBack.getItem(position, isSorted);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (gridView == null) {
                gridView = (GridView) parent;
            }
            WorkMomentsSettingTagView settingTagView;
            // Reused views can be cast without a check because this adapter is the only one that
            // fills the grid with tag views.
            if (convertView == null) {
                settingTagView = new WorkMomentsSettingTagView(context);
            } else {
                settingTagView = (WorkMomentsSettingTagView) convertView;
            }
            settingTagView.setText(getItem(position));
            settingTagView.setTagType(isSorted ? WorkMomentsSettingTagView.TagType.DELETE : WorkMomentsSettingTagView.TagType.ADD);
            // A new listener is set on every bind, so a recycled view reports the position it is
            // showing now and not the one it was first built for.
            settingTagView.setListener(new WorkMomentsSettingTagView.WorkMomentsSettingTagViewListener() {
                @Override
                public void onClickIcon(WorkMomentsSettingTagView view) {
                    if (callBack == null) {
                        return;
                    }
                    if (isSorted) {
                        callBack.onDeleteItem(position);
                    } else {
                        callBack.onAddItem(position);
                    }
                }
            });
            return settingTagView;
        }

        /**
         * Returning false for every position lets the user move any item.
         */
        @Override
        public boolean isFixed(int position) {
            return false;
        }

        @Override
        public void onItemMoved(int from, int to) {
            // Adds the adapter's flag so the owner knows which list to reorder, for example from 0
            // to 2 in the sorted list.
            if (callBack == null) return;
            callBack.onItemMoved(from, to, isSorted);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void refresh(FormViewData formViewData) {

    }

    @Override
    public void setReadonly(boolean isReadonly) {

    }
}
