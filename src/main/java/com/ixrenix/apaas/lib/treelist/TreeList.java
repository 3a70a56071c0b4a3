/*
 * Shows a tree as a horizontal row of columns, with one vertical list per level, and snaps the
 * columns to the start edge. refresh(Tree) builds a DataManager and resets the selection path
 * showingList to [0]. The FlatModel columns derived from that path are copied into listData, which
 * TreeListAdapter renders. Clicking a child row appends its position to the path, then either
 * reports a LEAF through TreeListCallback or rebuilds the columns. Touching a column trims the
 * path, and the adapter's firstShowPosition, which marks the narrower main column, moves on column
 * clicks and when a drag comes to rest.
 */
package com.ixrenix.apaas.lib.treelist;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.ixrenix.apaas.lib.treelist.main.FlatModel;
import com.ixrenix.apaas.lib.treelist.main.RecyclerItemClickListener;
import com.ixrenix.apaas.lib.treelist.main.TreeListAdapter;
import com.ixrenix.apaas.lib.treelist.main.TreeListViewHolder;
import com.ixrenix.apaas.lib.treelist.main.Type;
import com.ixrenix.apaas.lib.treelist.model.DataManager;
import com.ixrenix.apaas.lib.treelist.model.Tree;
import com.ixrenix.apaas.widget.R;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

public class TreeList implements TreeListViewHolder.OnChildListItemClickListener {

    private static final String TAG = TreeList.class.getSimpleName();
    private RecyclerView mainList;
    private DataManager dataManager;
    /**
     * Backing list that the adapter also holds; refresh(List) changes its contents in place so the
     * adapter's reference stays valid.
     */
    private ArrayList<FlatModel> listData;
    private TreeListAdapter adapter;
    /**
     * Path of selected row positions, one per level and starting with 0 for the root; it is only
     * created in refresh(Tree), so that must run before any click reaches this class.
     */
    private ArrayList<Integer> showingList;
    private LinearLayoutManager linearLayoutManager;
    private Tree tree;
    private TreeListCallback callback;
    /**
     * True only between a DRAGGING state and the next IDLE, so only a scroll the user dragged
     * changes the main column.
     */
    private boolean drag = false;

    public TreeList() {
    }

    public void setCallback(TreeListCallback callback) {
        this.callback = callback;
    }

    /**
     * Must be called before refresh(Tree), because refresh fills listData and notifies the adapter
     * that are created here.
     */
    public View getView(final Context mContext) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View contentView = inflater.inflate(R.layout.recycler_view_sample, null, false);
        mainList = (RecyclerView) contentView.findViewById(R.id.recyclerview);
        linearLayoutManager = getLinearLayoutManager(mContext);
        linearLayoutManager.setStackFromEnd(false);


        mainList.setLayoutManager(getLinearLayoutManager(mContext));

        listData = new ArrayList<>();

        // Snapping to START makes each settled scroll stop with a column edge at the left of the
        // row.
        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(mainList);
        adapter = new TreeListAdapter(listData, this);
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(adapter);

        mainList.setAdapter(animationAdapter);
        mainList.addOnItemTouchListener(new RecyclerItemClickListener(mContext, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Trims the path to the columns before the touched one; for example [0,2,5] with
                // position 1 becomes [0].
                if (position < showingList.size()) {
                    showingList = new ArrayList<>(showingList.subList(0, Math.max(position, 0)));
                }

                final int firstVisibleItemPosition = ((LinearLayoutManager) mainList.getLayoutManager()).findFirstVisibleItemPosition();
                // Negative positions are clamped to 0, and the touched column is laid out as the
                // main column the next time it is bound.
                adapter.setFirstShowPosition(Math.max(position, 0));
            }
        }));

        mainList.addOnScrollListener(onScrollListener);
        return contentView;
    }

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    if (TreeList.this.drag) {
                        // first and last are adapter positions of the columns currently visible
                        // when the drag ends.
                        final int first = ((LinearLayoutManager) mainList.getLayoutManager()).findFirstVisibleItemPosition();
                        final int last = ((LinearLayoutManager) mainList.getLayoutManager()).findLastVisibleItemPosition();
                        Log.d(TAG, "idle first pos: " + first);
                        // When the last column is visible, the main column is the one before it;
                        // with 4 columns and last = 3, firstShowPosition becomes 2.
                        if (last != listData.size() - 1) {
                            adapter.setFirstShowPosition(first);
                        } else {
                            adapter.setFirstShowPosition(last - 1);
                        }

                        // A full rebind is needed because widths are only applied in
                        // onBindViewHolder.
                        adapter.notifyDataSetChanged();
                    }
                    TreeList.this.drag = false;
                    break;

                case RecyclerView.SCROLL_STATE_DRAGGING:
                    Log.d(TAG, "dragging");
                    TreeList.this.drag = true;
                    break;

                case RecyclerView.SCROLL_STATE_SETTLING:
                    Log.d(TAG, "setting");
                    break;
            }
        }
    };

    @Override
    public void onChildListItemClick(int position, Type type, String key, String data) {
        // Extends the path with the clicked row before asking DataManager for the new columns.
        showingList.add(position);
        ArrayList<FlatModel> flatModels = dataManager.getFlatModel(showingList);
        // A leaf only notifies the callback and leaves the columns unchanged, so setCallback must
        // have been called before a leaf is clicked.
        if (type == Type.LEAF) {
            callback.OnNodeSelected(type == Type.LEAF, key, data);
        } else {
            refresh(flatModels);
            // Scrolls the current main column to offset 0 so it sits at the start of the row after
            // the rebuild.
            int firstShowPosition = adapter.getFirstShowPosition();
            ((LinearLayoutManager) mainList.getLayoutManager()).scrollToPositionWithOffset(firstShowPosition, 0);
        }
    }

    private LinearLayoutManager getLinearLayoutManager(Context context) {
        // Horizontal orientation lays the columns side by side, while each column scrolls
        // vertically on its own.
        return new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
    }

    public void refresh(Tree tree) {
        this.tree = tree;
        dataManager = new DataManager(tree.getRoot());
        // A new tree discards the old path and starts again from position 0.
        showingList = new ArrayList<>();
        showingList.add(0);
        ArrayList<FlatModel> flatModels = dataManager.getFlatModel(showingList);
        refresh(flatModels);
    }

    private void refresh(List<FlatModel> flatModels) {
        // Clearing and then adding everything keeps listData as the same object the adapter was
        // given.
        listData.clear();
        listData.addAll(flatModels);
        adapter.notifyDataSetChanged();
    }
}
