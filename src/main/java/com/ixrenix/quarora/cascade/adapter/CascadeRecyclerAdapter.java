/*
 * Binds each visible node into an item_selection_item row: the label, a gray chevron for branches,
 * extra indent for leaves, and a checkbox whose visibility depends on interMediateSelectMode and
 * multiSelectAble. Checkbox clicks go to setMultiSelected or setSingleSelected in the base
 * adapter. Row clicks either click the checkbox of a leaf or toggle a branch.
 */
package com.ixrenix.quarora.cascade.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.apaas.widget.manager.SelectionIconHelper;
import com.ixrenix.quarora.cascade.bean.CascadeNode;
import com.ixrenix.quarora.widget_master.R;

import java.util.List;

public class CascadeRecyclerAdapter extends BaseCascadeRecyclerAdapter {
    public CascadeRecyclerAdapter(RecyclerView mTree, Context context, List<CascadeNode> datas, int defaultExpandLevel, int iconExpand, int iconNoExpand,String hideRoot) {
        super(mTree, context, datas, defaultExpandLevel, iconExpand, iconNoExpand,hideRoot);
    }

    public CascadeRecyclerAdapter(RecyclerView mTree, Context context, List<CascadeNode> datas, int defaultExpandLevel) {
        super(mTree, context, datas, defaultExpandLevel);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(mInflater.inflate(R.layout.item_selection_item,parent,false));
    }

    @Override
    public void onBindViewHolder(CascadeNode node, RecyclerView.ViewHolder holder, int position) {
        MyHolder myHolder= (MyHolder) holder;
        //设置节点名称
        myHolder.label.setText(node.getText());
        //获取图标
        if(node.isLeaf()){
            myHolder.icon.setVisibility(View.GONE);
            DisplayMetrics dm=holder.itemView.getContext().getResources().getDisplayMetrics();
            float density = dm.density;
            int marginLeft = (int) (24*density);
            // Adds 24 dp on top of the level indent the base bind has just set, so a level 1 leaf
            // at density 2.0 ends at 48 + 48 = 96 px; the base resets padding on each bind, so
            // this does not accumulate.
            myHolder.itemView.setPadding(myHolder.itemView.getPaddingLeft()+marginLeft,0,0,0);
        }
        else{
            myHolder.icon.setVisibility(View.VISIBLE);
            // The chevron follows the expand state; if IconDataManager returns null, the view
            // keeps its previous image.
            String iconName = node.isExpand()?"chevron-down":"chevron-right";
            Bitmap bitmap = IconDataManager.INSTANCE.getIcon(myHolder.icon.getContext(),iconName,
                    ColorUtil.parseColor("#969799"),16);
            if (bitmap != null) {
                myHolder.icon.setImageBitmap(bitmap);
            }
        }

        //是否多选
        SelectionIconHelper.applyTo(myHolder.cb, multiSelectAble);
        // Made visible first so that a recycled row hidden for another node shows again, unless a
        // rule below hides it.
        myHolder.cb.setVisibility(View.VISIBLE);

        //禁用中间级：有子节点的节点不显示勾选框
        if("disable".equals(interMediateSelectMode)){
            myHolder.cb.setVisibility((node.getChildren()!=null&&node.getChildren().size()>0)?View.GONE:View.VISIBLE);
        }
        if(("shortcut".equals(interMediateSelectMode)||"gather".equals(interMediateSelectMode))&&multiSelectAble==false){
            //单选时有子节点的节点不显示勾选框
            if((node.getParent()==null&&node.getChildren().size()>0)||node.getParent()!=null&&node.getChildren().size()>0){
                myHolder.cb.setVisibility(View.GONE);
            }else {
                myHolder.cb.setVisibility(View.VISIBLE);
            }
        }
        //选中效果
        myHolder.cb.setChecked(node.getIsselected());
        myHolder.cb.setClickable(true);

        myHolder.cb.setOnClickListener(v->{
            // The checkbox has already toggled when this runs, so isChecked is the new state.
            if(multiSelectAble){
                setMultiSelected(node,myHolder.cb.isChecked());
            }else {
                setSingleSelected(node,myHolder.cb.isChecked());
            }
        });
        //如果是叶子节点，则设置点击选中效果
        myHolder.itemView.setOnClickListener(v->{
            if(node.isLeaf()){
                myHolder.cb.performClick();
            }else {
                expandOrCollapse(position);
            }
        });

    }

    /**
     * Looks up the checkbox, label and expand icon once per inflated row.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        public CheckBox cb;
        public TextView label;
        public ImageView icon;
        public MyHolder(View itemView) {
            super(itemView);
            cb = (CheckBox) itemView.findViewById(R.id.cb_item_select);
            label= (TextView) itemView.findViewById(R.id.tv_item_name);
            icon= (ImageView) itemView.findViewById(R.id.iv_item_expand);
        }
    }
}
