/*
 * Launches the data tree activity for a form field without showing any layout of its own. A nested
 * Builder collects the settings, which build copies in; initView has no body, so the view adds no
 * children. Handing the tree to setNodes starts the activity at once, with scene and title added
 * to the flags that the filter-style row sends. viewReuse only copies a new Builder's settings, so
 * the next setNodes launches with them.
 */
package com.ixrenix.quarora.datatree.form;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.quarora.ActivityInnerService;
import com.ixrenix.quarora.datatree.bean.Node;
import com.ixrenix.quarora.datatree.listener.OnMultiDelListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单-数据树控件导航模式
 *
 */
public class FormDataTreeNavStyleView extends LinearLayout implements FormViewBehavior {

    private Context mContext;

    private boolean multiselectable;
    private boolean searchable;
    private String placeholder;
    private String intermediateselectmode;
    private boolean require;
    private boolean isReadOnly = false;
    private boolean autofillvalue;
    private String datasource;
    private String title;
    private String scene;

    /**
     * 多选模式下单独删除数据后的回调
     */
    private OnMultiDelListener onMultiDelListener;

    /**
     * 选择回调
     */
    private ActivityInnerService.DataTreeSelectListener selectListener;

    /**
     * Tree handed to the data tree activity; setNodes replaces it by reference.
     */
    private List<Node> nodes = new ArrayList<>();
    /**
     * No method in this class assigns these two, so every launch passes null and the empty list
     * created at construction.
     */
    private Node singleSelectNode;
    private List<Node> multiSelectNodes = new ArrayList<>();


    /**
     * build runs before initView, matching the filter-style row's order, though initView has
     * nothing to set up here.
     */
    public FormDataTreeNavStyleView(Context context, Builder builder) {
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
        title = builder.title;
        datasource = builder.datasource;
        scene = builder.scene;
        selectListener  = builder.selectListener;
        onMultiDelListener = builder.onMultiDelListener;
    }

    private void initView(boolean isViewReuse){

    }


    /**
     * Each call stores the list and calls the launcher straight away, so two calls launch twice;
     * while read-only it only stores the list.
     */
    public void setNodes(List<Node> nodes) {
        this.nodes = nodes;
        gotoDataTreeActivity();
    }

    /**
     * Uses the filter-style row's bundle keys plus scene and title, all read from the fields build
     * copied; scene and title are null when the Builder never set them.
     */
    private void gotoDataTreeActivity(){
        if(!isReadOnly){
            Bundle bundle = new Bundle();
            bundle.putString("scene",scene);
            bundle.putBoolean("multiselectable",multiselectable);
            bundle.putBoolean("searchable",searchable);
            bundle.putString("intermediateselectmode",intermediateselectmode);
            bundle.putString("title",title);
            ActivityInnerService.startDataTreeActivity(mContext,nodes,singleSelectNode,multiSelectNodes,bundle,selectListener);
        }
    }


    @Override
    public void setReadonly(boolean b) {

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
        // Returns this view, which has no children of its own to show.
        return (View)this;
    }

    /**
     * Chained setters as in the filter-style Builder, plus setTitle and setScene for the launch
     * bundle; unset flags stay false and strings and listeners null.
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
        private String scene;
        private String title;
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

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDatasource(String datasource){
            this.datasource = datasource;
            return this;
        }

        public Builder setScene(String scene){
            this.scene = scene;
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
         * Only builds and configures the view; the activity opens later, when setNodes is called.
         */
        public FormDataTreeNavStyleView create(){
            FormDataTreeNavStyleView navStyleView = new FormDataTreeNavStyleView(context,this);
            return navStyleView;
        }

        /**
         * Copies settings into an existing view; since initView is empty, the only effect is the
         * new settings, and stored nodes are kept. A null view is returned as is.
         */
        public FormDataTreeNavStyleView viewReuse(FormDataTreeNavStyleView navStyleView){
            if(navStyleView != null) {
                navStyleView.build(this);
                navStyleView.initView(true);
            }
            return navStyleView;
        }
    }
}
