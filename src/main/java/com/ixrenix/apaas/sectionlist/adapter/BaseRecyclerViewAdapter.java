package com.ixrenix.apaas.sectionlist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.sectionlist.bean.RecyclerViewData;
import com.ixrenix.apaas.sectionlist.holder.BaseViewHolder;
import com.ixrenix.apaas.sectionlist.listener.OnRecyclerViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each group as its group row, then its children: the first child in the section-header
 * view, the others in row views.
 */
public abstract class BaseRecyclerViewAdapter<T, S, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context mContext;
    protected List<RecyclerViewData> allDatas;
    protected OnRecyclerViewListener itemClickListener;
    /** Per adapter position: {group position, child position or -1}. */
    private final List<int[]> positions = new ArrayList<>();

    public BaseRecyclerViewAdapter(Context mContext, List<RecyclerViewData> allDatas) {
        this.mContext = mContext;
        this.allDatas = allDatas == null ? new ArrayList<>() : allDatas;
        flatten();
    }

    public abstract View getGroupView(ViewGroup parent);

    public abstract View getChildProView(ViewGroup parent);

    public abstract View getChildRowView(ViewGroup parent);

    public abstract VH createRealViewHolder(Context mContext, View view, int viewType);

    public abstract void onBindGroupHolder(VH holder, int groupPos, int position, T groupData);

    public abstract void onBindChildHolder(VH holder, int groupPos, int childPos, int position, S childData);

    public void setOnItemClickListener(OnRecyclerViewListener listener) {
        this.itemClickListener = listener;
    }

    public void setAllDatas(List<RecyclerViewData> datas) {
        allDatas = datas == null ? new ArrayList<>() : datas;
        notifyRecyclerViewData();
    }

    public void addShowingDatas(List<RecyclerViewData> datas) {
        if (datas != null) allDatas.addAll(datas);
        notifyRecyclerViewData();
    }

    public void notifyRecyclerViewData() {
        flatten();
        notifyDataSetChanged();
    }

    private void flatten() {
        positions.clear();
        for (int g = 0; g < allDatas.size(); g++) {
            positions.add(new int[]{g, -1});
            List<?> childs = allDatas.get(g).getGroupItem().getChildDatas();
            for (int c = 0; c < childs.size(); c++) positions.add(new int[]{g, c});
        }
    }

    @Override
    public int getItemCount() {
        return positions.size();
    }

    @Override
    public int getItemViewType(int position) {
        int child = positions.get(position)[1];
        return child < 0 ? BaseViewHolder.VIEW_TYPE_PARENT
                : child == 0 ? BaseViewHolder.VIEW_TYPE_CHILD_PRODUCT : BaseViewHolder.VIEW_TYPE_CHILD_ROW;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = viewType == BaseViewHolder.VIEW_TYPE_PARENT ? getGroupView(parent)
                : viewType == BaseViewHolder.VIEW_TYPE_CHILD_PRODUCT ? getChildProView(parent) : getChildRowView(parent);
        return createRealViewHolder(mContext, view, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        int[] p = positions.get(position);
        RecyclerViewData data = allDatas.get(p[0]);
        if (p[1] < 0) {
            onBindGroupHolder(holder, p[0], position, (T) data.getGroupData());
            holder.itemView.setOnClickListener(v -> {
                if (itemClickListener != null) itemClickListener.onGroupItemClick(p[0], position, v, "");
            });
        } else {
            onBindChildHolder(holder, p[0], p[1], position, (S) data.getChild(p[1]));
            holder.itemView.setOnClickListener(v -> {
                if (itemClickListener != null) itemClickListener.onChildItemClick(p[0], position, p[1], v, "");
            });
        }
    }
}
