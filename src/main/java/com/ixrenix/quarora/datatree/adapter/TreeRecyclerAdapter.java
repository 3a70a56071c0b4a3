package com.ixrenix.quarora.datatree.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.quarora.datatree.OnTreeNodeClickListener;
import com.ixrenix.quarora.datatree.TreeHelper;
import com.ixrenix.quarora.datatree.bean.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表适配器：mAllNodes 为排好序的全部节点，mNodes 为当前可见节点
 */
public abstract class TreeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<Node> mNodes = new ArrayList<>();
    protected List<Node> mAllNodes = new ArrayList<>();
    protected boolean multiselectable;
    protected String intermediateselectmode;
    protected String searchContent = "";
    private OnTreeNodeClickListener onTreeNodeClickListener;

    public TreeRecyclerAdapter(RecyclerView mTree, Context context, List<Node> datas, int defaultExpandLevel, int iconExpand, int iconNoExpand) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        if (datas == null) datas = new ArrayList<>();
        for (Node node : datas) {
            node.getChildren().clear();
            node.iconExpand = iconExpand;
            node.iconNoExpand = iconNoExpand;
        }
        mAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel);
        mNodes = TreeHelper.filterVisibleNode("", mAllNodes);
    }

    public TreeRecyclerAdapter(RecyclerView mTree, Context context, List<Node> datas, int defaultExpandLevel) {
        this(mTree, context, datas, defaultExpandLevel, -1, -1);
    }

    public abstract void onBindViewHolder(Node node, RecyclerView.ViewHolder holder, int position);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Node node = mNodes.get(position);
        holder.itemView.setPadding(node.getLevel() * 30, 3, 3, 3);
        holder.itemView.setOnClickListener(v -> {
            expandOrCollapse(position);
            if (onTreeNodeClickListener != null) {
                onTreeNodeClickListener.onClick(node, position);
            }
        });
        onBindViewHolder(node, holder, position);
    }

    @Override
    public int getItemCount() {
        return mNodes.size();
    }

    public void expandOrCollapse(int position) {
        Node n = mNodes.get(position);
        if (n != null && !n.isLeaf()) {
            n.setExpand(!n.isExpand());
            mNodes = TreeHelper.filterVisibleNode(searchContent, mAllNodes);
            notifyDataSetChanged();
        }
    }

    public List<Node> getAllNodes() {
        return mAllNodes;
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    public void setMultiselectable(boolean multiselectable) {
        this.multiselectable = multiselectable;
    }

    public void setIntermediateselectmode(String intermediateselectmode) {
        this.intermediateselectmode = intermediateselectmode;
    }

    public void setSearchContent(String content) {
        searchContent = content == null ? "" : content;
    }

    public void searchNodeByName(String content) {
        setSearchContent(content);
        mNodes = TreeHelper.filterVisibleNode(content, mAllNodes);
        notifyDataSetChanged();
    }

    public void setSingleSelectNode(Node selectNode) {
        if (selectNode == null) return;
        for (Node node : mAllNodes) {
            node.setChecked(selectNode == node || (selectNode.getKey() != null && selectNode.getKey().equals(node.getKey())));
        }
    }

    protected void setMultiChecked(Node node, boolean checked) {
        node.setChecked(checked);
        notifyDataSetChanged();
    }

    protected void setSingleChecked(Node node, boolean checked) {
        for (Node n : mAllNodes) {
            n.setChecked(false);
        }
        node.setChecked(checked);
        notifyDataSetChanged();
    }
}
