/*
 * Shows each RollbackNode's name in a single-text row. It keeps the list it is given by reference,
 * so the owner changes that list and calls notifyDataSetChanged to update the rows.
 */
package com.ixrenix.apaas.engine.approval.ui.rollback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.engine.approval.R;
import com.ixrenix.apaas.engine.approval.model.rollback.RollbackNode;

import java.util.List;

public class RollbackAdapter extends RecyclerView.Adapter<RollbackViewHolder> {

    private List<RollbackNode> feedList;
    private LayoutInflater layoutInflater;
    private Context context;

    public RollbackAdapter(List<RollbackNode> feedList) {
        this.feedList = feedList;
    }

    @Override
    public RollbackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Context and inflater are taken from the parent each time a row is created, since the
        // constructor receives no context.
        context = parent.getContext();
        layoutInflater = LayoutInflater.from(context);
        View itemView = layoutInflater.inflate(R.layout.approval_item_rollback, parent, false);
        return new RollbackViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(RollbackViewHolder holder, int position) {
        RollbackNode rollbackNode = feedList.get(position);
        String nodeName = rollbackNode.getNodeName();
        holder.content.setText(nodeName);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return (feedList != null) ? feedList.size() : 0;
    }
}
