package com.ixrenix.apaas.widget.view.objpicker.treeview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the expanded part of a tree as a flat list; each row is bound by the binder whose layout id
 * matches the node's content. A tap on a node with children expands or collapses it. With hasHeader
 * the list sits behind one header row (XRecyclerView), so change notices are shifted by one.
 */
public class TreeViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<? extends TreeViewBinder> viewBinders;
    private final List<TreeNode> displayNodes = new ArrayList<>();
    public boolean hasHeader;

    @SuppressWarnings("unchecked")
    public TreeViewAdapter(List<TreeNode> nodes, List<?> viewBinders) {
        this.viewBinders = (List<? extends TreeViewBinder>) viewBinders;
        refresh(nodes);
    }


    public void refresh(List<TreeNode> treeNodes) {
        displayNodes.clear();
        if (treeNodes != null) {
            for (TreeNode node : treeNodes) addShown(node, displayNodes);
        }
    }

    private static void addShown(TreeNode node, List<TreeNode> out) {
        out.add(node);
        if (node.isExpand()) {
            for (Object child : node.getChildList()) addShown((TreeNode) child, out);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return displayNodes.get(position).getContent().getLayoutId();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        for (TreeViewBinder binder : viewBinders) {
            if (binder.getLayoutId() == viewType) return binder.provideViewHolder(v);
        }
        return viewBinders.get(0).provideViewHolder(v);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TreeNode node = displayNodes.get(position);
        for (TreeViewBinder binder : viewBinders) {
            if (binder.getLayoutId() == node.getContent().getLayoutId()) binder.bindView(holder, position, node);
        }
        if (!node.isLeaf()) {
            holder.itemView.setOnClickListener(v -> toggle(holder.getBindingAdapterPosition() < 0 ? position : holder.getBindingAdapterPosition() - (hasHeader ? 1 : 0)));
        }
    }

    private void toggle(int position) {
        TreeNode node = displayNodes.get(position);
        int offset = hasHeader ? 1 : 0;
        List<TreeNode> below = new ArrayList<>();
        for (Object child : node.getChildList()) addShown((TreeNode) child, below);
        if (node.isExpand()) {
            node.collapse();
            displayNodes.subList(position + 1, position + 1 + below.size()).clear();
            notifyItemRangeRemoved(position + 1 + offset, below.size());
        } else {
            node.expand();
            displayNodes.addAll(position + 1, below);
            notifyItemRangeInserted(position + 1 + offset, below.size());
        }
        notifyItemChanged(position + offset);
    }

    @Override
    public int getItemCount() {
        return displayNodes.size();
    }
}
