/*
 * Wraps one column view and rebuilds a vertical child RecyclerView inside it on each bind. A touch
 * on a child row is turned into its position, type, key and value, then forwarded to
 * OnChildListItemClickListener.
 */
package com.ixrenix.apaas.lib.treelist.main;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.lib.treelist.child.ChildListAdapter;
import com.ixrenix.apaas.widget.R;

public class TreeListViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = TreeListViewHolder.class.getSimpleName();
    private OnChildListItemClickListener listItemClickListener;
    private FlatModel flatModel;

    public TreeListViewHolder(View view) {
        super(view);
    }

    private LinearLayoutManager getLinearLayoutManager(Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    public void setData(FlatModel flatModel) {
        LinearLayout mainLayout = itemView.findViewById(R.id.recyclerview_container);
        // Removing the previous child list first ensures that a recycled holder shows only the
        // current column.
        mainLayout.removeAllViews();
        RecyclerView recyclerView = new RecyclerView(itemView.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(layoutParams);
        LinearLayoutManager layoutManager = getLinearLayoutManager(itemView.getContext());
        layoutManager.setStackFromEnd(false);
        recyclerView.setLayoutManager(layoutManager);
        // Stored so the click handler reads the model of the latest bind, not an earlier one.
        this.flatModel = flatModel;
        ChildListAdapter childListAdapter = new ChildListAdapter(flatModel);
        recyclerView.setAdapter(childListAdapter);
        recyclerView.setPadding(10, 10, 10, 10);
        mainLayout.addView(recyclerView);
        // A fresh touch listener goes on each new child list, which is discarded together with its
        // list on the next bind.
        handleOnClick(recyclerView);
    }

    private void handleOnClick(RecyclerView recyclerView) {
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(recyclerView.getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.d(TAG, "onClick");
                // The position indexes keys, data and types alike, so the three lists must be the
                // same length.
                String key = flatModel.getKeys().get(position);
                String data = flatModel.getData().get(position);
                Type type = flatModel.getTypes().get(position);
                // The listener is set by TreeListAdapter in onCreateViewHolder, before any bind
                // can attach this handler.
                listItemClickListener.onChildListItemClick(position, type, key, data);
            }
        }));
    }

    public void setBackgroundColor(int color) {
        itemView.setBackgroundColor(color);
    }

    public void setListItemClickListener(OnChildListItemClickListener customListItemClickListener) {
        this.listItemClickListener = customListItemClickListener;
    }

    public interface OnChildListItemClickListener {
        void onChildListItemClick(int position, Type type, String key, String value);
    }
}
