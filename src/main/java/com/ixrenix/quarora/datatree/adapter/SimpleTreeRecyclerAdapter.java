/*
 * Shows tree nodes as selectable rows. Each row has a label, a chevron for non-leaf nodes, extra
 * left indentation for leaves, and a checkbox. A checkbox click goes to multi or single checking
 * according to the inherited multiselectable flag. When the inherited intermediateselectmode is
 * "disable", checkboxes are hidden on nodes that have children, so only childless nodes can be
 * picked.
 */
package com.ixrenix.quarora.datatree.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.apaas.widget.manager.SelectionIconHelper;
import com.ixrenix.quarora.datatree.bean.Node;
import com.ixrenix.quarora.widget_master.R;

import java.util.List;

public class SimpleTreeRecyclerAdapter extends TreeRecyclerAdapter {
    public SimpleTreeRecyclerAdapter(RecyclerView mTree, Context context, List<Node> datas, int defaultExpandLevel, int icon_Expand, int icon_Collapse) {
        super(mTree, context, datas, defaultExpandLevel, icon_Expand, icon_Collapse);
    }

    public SimpleTreeRecyclerAdapter(RecyclerView mTree, Context context, List<Node> datas, int defaultExpandLevel) {
        super(mTree, context, datas, defaultExpandLevel);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHoder(View.inflate(mContext, R.layout.item_selection_item,null));
    }

    @Override
    public void onBindViewHolder(Node node, RecyclerView.ViewHolder holder, int position) {
        MyHoder hoder = (MyHoder) holder;
        hoder.label.setText(node.getText());
        if (node.isLeaf())
        {
            hoder.icon.setVisibility(View.GONE);
            // leaves have no expand icon, so shift them by its 24dp width
            int startman = (int) (hoder.itemView.getContext().getResources().getDisplayMetrics().density * 24.0F);
            // Example: at density 2.0, startman is 48px, which is added to the row's current left
            // padding. The top, right and bottom padding are set to 0.
            hoder.itemView.setPadding(hoder.itemView.getPaddingLeft() + startman,
                    0,
                    0,
                    0);
        }else{
            // Reset to VISIBLE because a recycled holder may have had its icon hidden as a leaf.
            hoder.icon.setVisibility(View.VISIBLE);
            String iconName = node.isExpand()?"chevron-down":"chevron-right";
            Bitmap bitmap = IconDataManager.INSTANCE.getIcon(hoder.icon.getContext(), iconName, 0xFF969799, 16);
            if (bitmap != null) {
                hoder.icon.setImageBitmap(bitmap);
            }
        }

        // Runs on every bind with the current multiselectable flag.
        SelectionIconHelper.applyTo(hoder.cb, multiselectable);
        // Visibility is reset first so a row hidden by the disable rule shows again when it is
        // reused for a childless node.
        hoder.cb.setVisibility(View.VISIBLE);
        if ("disable".equals(intermediateselectmode)) {
            // A null or empty child list counts as childless, so the checkbox stays visible.
            hoder.cb.setVisibility(node.getChildren() != null && node.getChildren().size() > 0 ? View.GONE : View.VISIBLE);
        }
        // Restores the node's stored state; a recycled checkbox would otherwise keep its previous
        // row's tick.
        hoder.cb.setChecked(node.isChecked());
        hoder.cb.setClickable(true);
        // CheckBox toggles itself before onClick runs, so isChecked() here is already the new
        // state the user chose.
        hoder.cb.setOnClickListener(v -> {
            if(multiselectable){
                setMultiChecked(node,hoder.cb.isChecked());
            }else{
                setSingleChecked(node,hoder.cb.isChecked());
            }
        });
    }

    /**
     * Caches the checkbox, label and expand icon from the selection item layout.
     */
    class MyHoder extends RecyclerView.ViewHolder {

        public CheckBox cb;
        public TextView label;
        public ImageView icon;

        public MyHoder(View itemView) {
            super(itemView);
            cb = (CheckBox) itemView.findViewById(R.id.cb_item_select);
            label = (TextView) itemView.findViewById(R.id.tv_item_name);
            icon=(ImageView)itemView.findViewById(R.id.iv_item_expand);
        }
    }
}
