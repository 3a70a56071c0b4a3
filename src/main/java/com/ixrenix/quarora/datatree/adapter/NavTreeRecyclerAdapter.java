/*
 * Shows tree nodes as rows of a navigation list. Each row has the node text, an expand or collapse
 * chevron for non-leaf nodes, and a select icon. Clicks on the select icon go to an optional
 * listener. The overridden bind hook receives each row's node and fills a holder whose views are
 * looked up once, when the row is inflated.
 */
package com.ixrenix.quarora.datatree.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.quarora.datatree.bean.Node;
import com.ixrenix.quarora.widget_master.R;

import java.util.List;

public class NavTreeRecyclerAdapter extends TreeRecyclerAdapter {
    /**
     * Optional; while it is null, taps on the select icon do nothing.
     */
    private NavSelectListener navSelectListener;
    public void setNavSelectListener(NavSelectListener l){
        this.navSelectListener = l;
    }

    public NavTreeRecyclerAdapter(RecyclerView mTree, Context context, List<Node> datas, int defaultExpandLevel, int icon_Expand, int icon_Collapse) {
        super(mTree, context, datas, defaultExpandLevel, icon_Expand, icon_Collapse);
    }

    public NavTreeRecyclerAdapter(RecyclerView mTree, Context context, List<Node> datas, int defaultExpandLevel) {
        super(mTree, context, datas, defaultExpandLevel);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHoder(View.inflate(mContext, R.layout.datatree_navlist_item,null));
    }

    @Override
    public void onBindViewHolder(Node node, RecyclerView.ViewHolder holder, int position) {
        MyHoder hoder = (MyHoder) holder;
        // A fresh listener is attached on each bind so that a recycled holder reports the node it
        // shows now, not the node it showed before.
        hoder.ivSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(navSelectListener != null){
                    navSelectListener.onSelect(node);
                }
            }
        });
        // Leaves hide the chevron. Non-leaf rows must set it VISIBLE again because a recycled
        // holder may last have shown a leaf.
        if (node.isLeaf())
        {
            hoder.icon.setVisibility(View.GONE);
        }else{
            hoder.icon.setVisibility(View.VISIBLE);
            // Chevron-down marks an expanded node and chevron-right a collapsed one.
            String iconName = node.isExpand()?"chevron-down":"chevron-right";
            Bitmap bitmap = IconDataManager.INSTANCE.getIcon(hoder.icon.getContext(), iconName, 0xFF696E7B, 16);
            // If no bitmap is returned, the ImageView keeps whatever image it last displayed.
            if (bitmap != null) {
                hoder.icon.setImageBitmap(bitmap);
            }
        }
        hoder.label.setText(node.getText());
    }

    /**
     * Caches the three row views found in the nav item layout so that binding does no lookups.
     */
    class MyHoder extends RecyclerView.ViewHolder {

        public TextView label;
        public ImageView icon;
        public ImageView ivSelect;

        public MyHoder(View itemView) {
            super(itemView);
            ivSelect  = (ImageView) itemView.findViewById(R.id.iv_select_icon);
            label = (TextView) itemView.findViewById(R.id.id_treenode_label);
            icon=(ImageView)itemView.findViewById(R.id.icon);
        }
    }

    /**
     * Callback fired with the bound node when its select icon is tapped.
     */
    public interface NavSelectListener{
        void onSelect(Node node);
    }
}
