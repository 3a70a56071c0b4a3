/*
 * Shows a form field as a tappable row whose text and count sum up the current data tree choice,
 * and opens the data tree activity when tapped. A nested Builder collects the settings; the
 * constructor copies them in with build and then inflates the row, while viewReuse copies a new
 * Builder's settings into an existing view and rebinds the same layout without inflating. The
 * setters store the node list and choice and update the row text at once. A tap passes those
 * lists, three flags and the select listener to ActivityInnerService.startDataTreeActivity.
 */
package com.ixrenix.quarora.datatree.form;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ThemeColor;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.ActivityInnerService;
import com.ixrenix.quarora.datatree.bean.Node;
import com.ixrenix.quarora.datatree.listener.OnMultiDelListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单-数据树控件过滤模式
 *
 */
public class FormDataTreeFilterStyleView extends LinearLayout implements FormViewBehavior {

    /**
     * Taken from the Builder and used for inflating, loading the icon and launching the activity;
     * create passes the same context to the LinearLayout constructor.
     */
    private Context mContext;
    /**
     * 控件内的view，通过inflate实现（R.layout.layout_datatree_filter_item_view）
     */
    private ImageView mIvArrow;
    private TextView mIvText;
    private TextView mIvCount;

    /**
     * Result of the inflate call; with attachToRoot true the inflater returns the parent, so this
     * holds this view, and reuse finds its children here instead of inflating again.
     */
    private View mConentView;

    private boolean multiselectable;
    private boolean searchable;
    private String placeholder;
    private String intermediateselectmode;
    private boolean require;
    private boolean isReadOnly = false;
    private boolean autofillvalue;
    private String datasource;

    /**
     * 多选模式下单独删除数据后的回调
     */
    private OnMultiDelListener onMultiDelListener;

    /**
     * 选择回调
     */
    private ActivityInnerService.DataTreeSelectListener selectListener;

    private int count = 0;

    /**
     * Full tree handed to the data tree activity; setNodes replaces the reference rather than
     * copying the list.
     */
    private List<Node> nodes = new ArrayList<>();
    /**
     * Null means nothing is chosen, and setSingleSelectNode then shows the translated prompt.
     */
    private Node singleSelectNode;
    private List<Node> multiSelectNodes = new ArrayList<>();


    /**
     * Order matters: build must run first, because initView and setView read mContext,
     * multiselectable and isReadOnly.
     */
    public FormDataTreeFilterStyleView(Context context,Builder builder) {
        super(context);
        build(builder);
        initView(false);
    }


    private void build(Builder builder){
        mContext = builder.context;
        multiselectable = builder.multiselectable;
        searchable = builder.searchable;
        placeholder = builder.placeholder;
        intermediateselectmode = builder.intermediateselectmode;
        require = builder.require;
        isReadOnly = builder.readonly;
        autofillvalue = builder.autofillvalue;
        datasource = builder.datasource;
        selectListener  = builder.selectListener;
        onMultiDelListener = builder.onMultiDelListener;
    }

    /**
     * Passing true skips inflation and only rebinds the children of the existing mConentView; it
     * is only valid on a view that was inflated once, since otherwise mConentView is still null.
     */
    private void initView(boolean isViewReuse){
        if(!isViewReuse){
            // attachToRoot true adds the inflated row as a child of this view.
            mConentView = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_datatree_filter_item_view, this,true);
        }
        setView(mConentView);
    }


    /**
     * Finds the arrow, text and count children, sets a chevron icon of size 20 on the arrow, and
     * shows the count only in multi-select mode.
     */
    private void setView(View view){
        mIvArrow = view.findViewById(com.ixrenix.apaas.vm.R.id.iv_arrow);
        mIvCount = view.findViewById(R.id.iv_count);
        mIvText = view.findViewById(com.ixrenix.apaas.vm.R.id.iv_text);

        Bitmap chevronDown =  IconDataManager.INSTANCE.getIcon(mContext,"chevron-down", ThemeColor.flatLightBlack(), 20);
        mIvArrow.setImageBitmap(chevronDown);
        if(multiselectable){
            mIvCount.setVisibility(VISIBLE);
        }else{
            mIvCount.setVisibility(GONE);
        }

        // Listeners are attached only when editable; if a reused view becomes read-only, listeners
        // set earlier stay attached, which is why gotoDataTreeActivity checks isReadOnly again.
        if(!isReadOnly){
            mIvArrow.setOnClickListener(new OnSafeClickListener() {

                @Override
                public void onSafeClick(View view) {
                    gotoDataTreeActivity();
                }

            });

            mIvText.setOnClickListener(new OnSafeClickListener() {

                @Override
                public void onSafeClick(View view) {
                    gotoDataTreeActivity();
                }

            });
        }
    }

    /**
     * Packs multiselectable, searchable and intermediateselectmode into a Bundle under those same
     * keys and hands it, with the node list, both choices and selectListener, to the launcher;
     * nothing happens while read-only.
     */
    private void gotoDataTreeActivity(){
        if(!isReadOnly){
            Bundle bundle = new Bundle();
            bundle.putBoolean("multiselectable",multiselectable);
            bundle.putBoolean("searchable",searchable);
            bundle.putString("intermediateselectmode",intermediateselectmode);
            ActivityInnerService.startDataTreeActivity(mContext,nodes,singleSelectNode,multiSelectNodes,bundle,selectListener);
        }
    }

    public void setNodes(List<Node> nodes) {
        this.nodes = nodes;
    }

    /**
     * Stores the choice and updates the row at once, so mIvText must already be bound, which the
     * constructor ensures.
     */
    public void setSingleSelectNode(Node singleSelectNode) {
        this.singleSelectNode = singleSelectNode;
        if(singleSelectNode != null){
            mIvText.setText(singleSelectNode.getText());
        }else{
            mIvText.setText(MultiLanguageKt.translate("请选择"));
        }
    }

    /**
     * Shows the first chosen node's text and the size in brackets; for example three chosen nodes
     * whose first reads "A" show "A" and "(3)". A null or empty list shows the prompt and clears
     * the count.
     */
    public void setMultiSelectNodes(List<Node> multiSelectNodes) {
        this.multiSelectNodes = multiSelectNodes;
        if(null != multiSelectNodes && multiSelectNodes.size() > 0){
            mIvText.setText(multiSelectNodes.get(0).getText());
            mIvCount.setText(("("+multiSelectNodes.size()+")"));
        }else{
            mIvText.setText(MultiLanguageKt.translate("请选择"));
            mIvCount.setText("");
        }
    }

    @Override
    public void setReadonly(boolean isReadOnly) {

    }

    @Override
    public FormViewData<List<Node>> getData() {
        return null;
    }

    @Override
    public void refresh(FormViewData formViewData) {

    }

    @Override
    public View getView() {
        // Returns this view itself, since the inflated row was added as its own children.
        return (View)this;
    }

    /**
     * Collects settings through chained setters that return the builder; flags stay false and
     * strings and listeners null until set.
     */
    public static class Builder {

        private Context context;
        private boolean multiselectable;
        private boolean searchable;
        private String placeholder;
        private String intermediateselectmode;
        private boolean require;
        private boolean autofillvalue;
        private String datasource;
        private boolean readonly;

        private OnMultiDelListener onMultiDelListener;
        /**
         * 选择回调
         */
        private ActivityInnerService.DataTreeSelectListener selectListener;

        public Builder(Context context){
            this.context = context;
        }

        public Builder setMultiselectable(boolean multiselectable) {
            this.multiselectable = multiselectable;
            return this;
        }

        public Builder setSearchable(boolean searchable) {
            this.searchable = searchable;
            return this;
        }

        public Builder setPlaceholder(String placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public Builder setIntermediateselectmode(String intermediateselectmode) {
            this.intermediateselectmode = intermediateselectmode;
            return this;
        }

        public Builder setRequire(boolean require) {
            this.require = require;
            return  this;
        }

        public Builder setReadonly(boolean readonly) {
            this.readonly = readonly;
            return this;
        }

        public Builder setAutofillvalue(boolean autofillvalue) {
            this.autofillvalue = autofillvalue;
            return this;
        }

        public Builder setDatasource(String datasource){
            this.datasource = datasource;
            return this;
        }

        public Builder setOnMultiDelListener(OnMultiDelListener onMultiDelListener){
            this.onMultiDelListener = onMultiDelListener;
            return this;
        }

        public Builder setOnDataTreeSelectListener(ActivityInnerService.DataTreeSelectListener selectListener){
            this.selectListener = selectListener;
            return this;
        }

        /**
         * Builds a new view with this builder's context, which then serves both the LinearLayout
         * and the inflater.
         */
        public FormDataTreeFilterStyleView create(){
            FormDataTreeFilterStyleView filterStyleView = new FormDataTreeFilterStyleView(context,this);
            return filterStyleView;
        }

        /**
         * Copies this builder's settings into an existing view and rebinds its row without
         * inflating; a null argument is returned unchanged. Stored nodes, choices and the row text
         * are not reset, so callers set them again.
         */
        public FormDataTreeFilterStyleView viewReuse(FormDataTreeFilterStyleView filterStyleView){
            if(filterStyleView != null) {
                filterStyleView.build(this);
                filterStyleView.initView(true);
            }
            return filterStyleView;
        }
    }
}
