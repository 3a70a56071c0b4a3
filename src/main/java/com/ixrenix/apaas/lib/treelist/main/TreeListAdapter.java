/*
 * Lays out each column as an item of the horizontal list. The column at firstShowPosition gets two
 * fifths of the parent width and the others get three fifths. Each bound holder receives its
 * FlatModel and shares the click listener.
 */
package com.ixrenix.apaas.lib.treelist.main;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.widget.R;

import java.util.List;

public class TreeListAdapter extends RecyclerView.Adapter<TreeListViewHolder> {
    private static final String TAG = TreeListAdapter.class.getSimpleName();
    private List<FlatModel> feedList;
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * The widths start at 720 pixels and are replaced by parent-relative values on the first
     * onCreateViewHolder.
     */
    private int mainWidth = 720;
    private int subWidth = 720;
    /**
     * Set by TreeList; takes effect only when holders are next bound.
     */
    private int firstShowPosition = 0;
    TreeListViewHolder.OnChildListItemClickListener listItemClickListener;

    public TreeListAdapter(List<FlatModel> feedList, TreeListViewHolder.OnChildListItemClickListener customListItemClickListener) {
        this.feedList = feedList;
        this.listItemClickListener = customListItemClickListener;
    }

    public void setFirstShowPosition(int firstShowPosition) {
        this.firstShowPosition = firstShowPosition;
    }

    public int getFirstShowPosition() {
        return firstShowPosition;
    }

    @Override
    public TreeListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        this.context = viewGroup.getContext();
        this.layoutInflater = LayoutInflater.from(context);
        // Integer arithmetic, for example a 1080-pixel parent gives 432 for the main column and
        // 648 for the others.
        this.mainWidth = 2 * viewGroup.getWidth() / 5;
        this.subWidth = 3 * viewGroup.getWidth() / 5;
        View view = layoutInflater.inflate(R.layout.item_treelist, viewGroup, false);
        Log.d(TAG, "create view");
        TreeListViewHolder viewHolder = new TreeListViewHolder(view);
        viewHolder.setListItemClickListener(listItemClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TreeListViewHolder featuredViewHolder, int position) {

        final int first = firstShowPosition;

        // Recycled holders are resized on every bind, so a column that stops being the main one
        // gets the other width back.
        if (position == first) {
            resetWidth(mainWidth, (LinearLayout) featuredViewHolder.itemView);
        } else {
            resetWidth(subWidth, (LinearLayout) featuredViewHolder.itemView);
        }

        featuredViewHolder.setData(feedList.get(position));
        Log.d(TAG, "bind view" + position + "first : " + first);
    }

    public void resetWidth(int width, LinearLayout view) {
        // The cast relies on the item having been inflated against the RecyclerView parent, and
        // the view passed in must be a LinearLayout.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        params.width = width;
        params.height = RecyclerView.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null != feedList ? feedList.size() : 0);
    }
}
