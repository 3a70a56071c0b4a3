/*
 * Shows a tree of Node objects to pick from, in single or multiple selection, with an optional
 * keyword search. Nodes and earlier selections arrive partly in Intent extras and partly in static
 * holders on ActivityInnerService, which are read once and cleared; results leave through the
 * static dataTreeSelectListener. The scene extra chooses the adapter: navigation uses
 * NavTreeRecyclerAdapter and returns as soon as a node is picked, any other scene uses
 * SimpleTreeRecyclerAdapter with confirm and reset buttons. onCreate reads the extras before
 * building views and adapters, since both depend on them.
 */
package com.ixrenix.quarora.datatree.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.activity.BaseSelectionActivity;
import com.ixrenix.quarora.ActivityInnerService;
import com.ixrenix.quarora.datatree.adapter.NavTreeRecyclerAdapter;
import com.ixrenix.quarora.datatree.adapter.SimpleTreeRecyclerAdapter;
import com.ixrenix.quarora.datatree.adapter.TreeRecyclerAdapter;
import com.ixrenix.quarora.datatree.bean.Node;
import com.ixrenix.quarora.widget_master.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形数据选择页面
 */
public class DataTreeActivity extends BaseSelectionActivity {

    private RecyclerView recyclerView;
    private TreeRecyclerAdapter mAdapter; // 递归树形控件用
    private NavTreeRecyclerAdapter navAdapter; // 多级导航树形控件用

    /**
     * Compared against navigation to choose the adapter, the search target and whether footer
     * buttons show.
     */
    private String scene;
    private List<Node> mDatas = new ArrayList<>();
    private Node singleSelectNode; // 单选选中的节点
    private List<Node> multiSelectNodes = new ArrayList<>(); // 多选选中的节点

    private String intermediateselectmode; // 中间节点的选择模式
    private boolean searchable; //是否显示搜索框
    private boolean multiselectable; // 是否多选
    private String title; // 标题

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        hideNavigationBar();
        setContentView(R.layout.activity_datatree);

        getIntentData();

        initView();

        initData();
    }

    private void getIntentData() {

        // Assumes the activity was started with extras; without any, getExtras returns null and
        // the reads below fail.
        Bundle bundle = getIntent().getExtras();
        scene = bundle.getString("scene");

        multiselectable = bundle.getBoolean("multiselectable");
        searchable = bundle.getBoolean("searchable");
        // A node held in ActivityInnerService, read below, replaces this one.
        singleSelectNode = (Node) bundle.getSerializable("singleSelectNode");
        intermediateselectmode = bundle.getString("intermediateselectmode");
        title = bundle.getString("title");
        if (title != null)
            navigationBar.setTitle(title);

        //以下数据从ActivityInnerService缓存中取得，取后清空
        if (ActivityInnerService.dataTreeNodes != null && ActivityInnerService.dataTreeNodes.get() != null) {
            mDatas = ActivityInnerService.dataTreeNodes.get();
            ActivityInnerService.dataTreeNodes = null;
        }

        if (ActivityInnerService.singleSelectNode != null && ActivityInnerService.singleSelectNode.get() != null) {
            singleSelectNode = ActivityInnerService.singleSelectNode.get();
            ActivityInnerService.singleSelectNode = null;
        }

        if (ActivityInnerService.multiSelectNodes != null && ActivityInnerService.multiSelectNodes.get() != null) {
            multiSelectNodes = ActivityInnerService.multiSelectNodes.get();
            ActivityInnerService.multiSelectNodes = null;
        }
    }

    private void initView() {

        if (searchable)
            getSearchContainer().setVisibility(View.VISIBLE);
        else
            getSearchContainer().setVisibility(View.GONE);


        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        getSearchEditText().setHint(MultiLanguageKt.translate("关键字搜索"));
        getSearchEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // A null editable is searched as an empty keyword.
                String content;
                if (editable != null)
                    content = editable.toString();
                else
                    content = "";
                // Only the adapter for the current scene exists; initData runs right after this
                // watcher is set in onCreate, so it is ready before any typing.
                TreeRecyclerAdapter adapter = "navigation".equals(scene) ? navAdapter : mAdapter;
                adapter.setSearchContent(content);

                // 在主线程中进行模糊查询
                adapter.searchNodeByName(content);
            }
        });
    }

    private void initData() {

        if ("navigation".equals(scene)) { // 多级导航选择

            navAdapter = new NavTreeRecyclerAdapter(recyclerView, this, mDatas, 1, R.drawable.tree_ex, R.drawable.tree_ec);
            navAdapter.setMultiselectable(multiselectable);
            navAdapter.setSingleSelectNode(singleSelectNode);
            navAdapter.setIntermediateselectmode(intermediateselectmode);
            navAdapter.setNavSelectListener(new NavTreeRecyclerAdapter.NavSelectListener() {
                @Override
                public void onSelect(Node selectedNode) {
                    // Wraps the one picked node in a list to fit the listener's multi-node form;
                    // the listener is cleared after use so it fires once, and the screen closes
                    // even when none is registered.
                    List<Node> results = new ArrayList<>();
                    results.add(selectedNode);
                    if (ActivityInnerService.dataTreeSelectListener != null) {
                        ActivityInnerService.dataTreeSelectListener.onSelect(results);
                        finish();
                        ActivityInnerService.dataTreeSelectListener = null;
                    }
                    finish();
                }
            });
            recyclerView.setAdapter(navAdapter);
        } else {

            mAdapter = new SimpleTreeRecyclerAdapter(recyclerView, this, mDatas, 1, R.drawable.tree_ex, R.drawable.tree_ec);
            mAdapter.setMultiselectable(multiselectable);
            mAdapter.setSingleSelectNode(singleSelectNode);
            mAdapter.setIntermediateselectmode(intermediateselectmode);
            recyclerView.setAdapter(mAdapter);
        }
    }

    // 非导航场景才展示底部的按钮
    @Override
    public boolean showFooterButtons() {

        // Confirm and reset use mAdapter, which exists only outside navigation, so the footer is
        // shown only there.
        return !"navigation".equals(scene);
    }

    @Override
    public void onSelectionConfirm() {

        // Collects checked nodes in the adapter's node order; without a registered listener
        // nothing is sent and the screen stays open.
        List<Node> checkedNodes = new ArrayList<>();
        List<Node> allNodes = mAdapter.getAllNodes();
        for (int i = 0; i < allNodes.size(); i++) {
            if (allNodes.get(i).isChecked()) {
                checkedNodes.add(allNodes.get(i));
            }
        }

        if (ActivityInnerService.dataTreeSelectListener != null) {
            ActivityInnerService.dataTreeSelectListener.onSelect(checkedNodes);
            finish();
            ActivityInnerService.dataTreeSelectListener = null;
        }
    }

    @Override
    public void onSelectionReset() {

        // Unchecks every node the adapter returns, not just the shown ones, then redraws the list.
        List<Node> allNodes = mAdapter.getAllNodes();
        for (int i = 0; i < allNodes.size(); i++) {
            allNodes.get(i).setChecked(false);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 隐藏虚拟导航栏
     */
    private void hideNavigationBar() {

        // Dark status bar icons for a light background and a hidden navigation bar; the immersive
        // flag keeps it hidden while the user interacts.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide nav bar
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Drops the static listener when the screen closes, so no callback outlives this screen
        // even if nothing was chosen.
        ActivityInnerService.dataTreeSelectListener = null;
    }
}
