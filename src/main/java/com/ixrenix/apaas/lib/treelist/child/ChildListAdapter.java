/*
 * Fills one column with the rows of a single FlatModel. Each row shows the entry from getData and
 * the selected row gets the selected color. The row's icon is visible only for CATEGORY entries.
 */
package com.ixrenix.apaas.lib.treelist.child;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.lib.treelist.main.FlatModel;
import com.ixrenix.apaas.lib.treelist.main.Type;
import com.ixrenix.apaas.widget.R;

import java.util.ArrayList;

public class ChildListAdapter extends RecyclerView.Adapter<ChildViewHolder> {
    private FlatModel flatModel;
    private LayoutInflater layoutInflater;
    private Context context;

    public ChildListAdapter(FlatModel flatModel) {
        this.flatModel = flatModel;
    }

    @Override
    public ChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The context and inflater are refreshed on each create, taken from the parent
        // RecyclerView.
        this.context = parent.getContext();
        this.layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_childlist, parent, false);
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChildViewHolder holder, int position)
    {
        Context context = holder.itemView.getContext();
        ArrayList<String> strings = flatModel.getData();
        ArrayList<Type> types = flatModel.getTypes();
        int selectedPosition = flatModel.getSelectedPos();
        // Only the row at selectedPos is highlighted, and a selectedPos outside 0..size-1
        // highlights nothing.
        if (selectedPosition == position) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.selected));
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        holder.textView.setText(strings.get(position));
        // types is indexed by the same position as data, so it must be at least as long as data.
        Type type = types.get(position);
        if (type == Type.CATEGORY) {
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount()
    {
        // The row count comes from data alone; keys and types are expected to run parallel to it.
        return flatModel.getData().size();
    }
}
