// Stand-in for bignerdranch expandablerecyclerview 3.0 (ExpandableRecyclerAdapter), on AndroidX's
// RecyclerView: parents and the children of expanded parents in one flat list.
package com.bignerdranch.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpandableRecyclerAdapter<P extends Parent<C>, C, PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ExpandCollapseListener {
        void onParentExpanded(int parentPosition);

        void onParentCollapsed(int parentPosition);
    }

    /** One row: a parent (childPosition -1) or one of its children. */
    protected static class Row {
        final int parentPosition;
        final int childPosition;

        Row(int parentPosition, int childPosition) {
            this.parentPosition = parentPosition;
            this.childPosition = childPosition;
        }
    }

    private static final int TYPE_CHILD_FLAG = 1 << 30;

    protected List<Row> mFlatItemList = new ArrayList<>();
    private final List<P> parentList;
    private final List<Boolean> expanded = new ArrayList<>();
    private ExpandCollapseListener listener;

    public ExpandableRecyclerAdapter(List<P> parentList) {
        this.parentList = parentList;
        resetExpansion(false);
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup, int viewType);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int parentPosition, P parent);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int parentPosition, int childPosition, C child);

    public int getParentViewType(int parentPosition) {
        return 0;
    }

    public int getChildViewType(int parentPosition, int childPosition) {
        return 1;
    }

    public void setExpandCollapseListener(ExpandCollapseListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return mFlatItemList.size();
    }

    @Override
    public int getItemViewType(int flatPosition) {
        Row row = mFlatItemList.get(flatPosition);
        return row.childPosition < 0 ? getParentViewType(row.parentPosition)
                : getChildViewType(row.parentPosition, row.childPosition) | TYPE_CHILD_FLAG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if ((viewType & TYPE_CHILD_FLAG) != 0) {
            return onCreateChildViewHolder(viewGroup, viewType & ~TYPE_CHILD_FLAG);
        }
        PVH holder = onCreateParentViewHolder(viewGroup, viewType);
        holder.adapter = this;
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int flatPosition) {
        Row row = mFlatItemList.get(flatPosition);
        P parent = parentList.get(row.parentPosition);
        if (row.childPosition < 0) {
            PVH parentHolder = (PVH) holder;
            parentHolder.setExpanded(expanded.get(row.parentPosition));
            onBindParentViewHolder(parentHolder, row.parentPosition, parent);
        } else {
            onBindChildViewHolder((CVH) holder, row.parentPosition, row.childPosition, parent.getChildList().get(row.childPosition));
        }
    }

    public void expandParent(int parentPosition) {
        if (parentPosition < 0 || parentPosition >= parentList.size() || expanded.get(parentPosition)) return;
        setExpandedAndNotify(parentPosition, true);
    }

    public void collapseParent(int parentPosition) {
        if (parentPosition < 0 || parentPosition >= parentList.size() || !expanded.get(parentPosition)) return;
        setExpandedAndNotify(parentPosition, false);
    }

    /** Called when the user clicks a collapsed parent's row. */
    protected void parentExpandedFromViewHolder(int flatParentPosition) {
        int parentPosition = mFlatItemList.get(flatParentPosition).parentPosition;
        setExpandedAndNotify(parentPosition, true);
    }

    protected void parentCollapsedFromViewHolder(int flatParentPosition) {
        int parentPosition = mFlatItemList.get(flatParentPosition).parentPosition;
        setExpandedAndNotify(parentPosition, false);
    }

    public void notifyParentDataSetChanged(boolean preserveExpansionState) {
        resetExpansion(preserveExpansionState);
        notifyDataSetChanged();
    }

    private void setExpandedAndNotify(int parentPosition, boolean expand) {
        expanded.set(parentPosition, expand);
        buildFlatList();
        notifyDataSetChanged();
        if (listener != null) {
            if (expand) {
                listener.onParentExpanded(parentPosition);
            } else {
                listener.onParentCollapsed(parentPosition);
            }
        }
    }

    private void resetExpansion(boolean preserve) {
        List<Boolean> old = new ArrayList<>(expanded);
        expanded.clear();
        for (int i = 0; i < parentList.size(); i++) {
            expanded.add(preserve && i < old.size() ? old.get(i) : parentList.get(i).isInitiallyExpanded());
        }
        buildFlatList();
    }

    private void buildFlatList() {
        mFlatItemList.clear();
        for (int i = 0; i < parentList.size(); i++) {
            mFlatItemList.add(new Row(i, -1));
            if (expanded.get(i) && parentList.get(i).getChildList() != null) {
                for (int j = 0; j < parentList.get(i).getChildList().size(); j++) {
                    mFlatItemList.add(new Row(i, j));
                }
            }
        }
    }
}
