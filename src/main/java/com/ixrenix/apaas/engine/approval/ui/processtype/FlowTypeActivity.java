package com.ixrenix.apaas.engine.approval.ui.processtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixrenix.apaas.engine.approval.R;
import com.ixrenix.apaas.engine.approval.network.ApprovalManager;
import com.ixrenix.apaas.engine.approval.ui.newdo.NewApplyActivity;
import com.ixrenix.apaas.engine.approval.ui.todo.RefreshTodoList;
import com.ixrenix.apaas.lib.treelist.TreeList;
import com.ixrenix.apaas.lib.treelist.TreeListCallback;
import com.ixrenix.apaas.lib.treelist.main.Type;
import com.ixrenix.apaas.lib.treelist.model.Node;
import com.ixrenix.apaas.lib.treelist.model.Tree;
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlertKt;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.GlobalObservable;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.activity.NavigationActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 流程新建选择页面
 */
public class FlowTypeActivity extends NavigationActivity {
    private static final String TAG = "FlowTypeActivity";
    private TreeList treeList;
    private ViewGroup container;
    /**
     * Category models by code from the last convert2Tree call. The second pass of that method
     * reads parent codes from here.
     */
    private HashMap<String, CategoryType> categories;
    private HashMap<String, LeafType> leafs;
    private ApprovalManager approvalManager = new ApprovalManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //父布局
        setContentView(R.layout.approval_activity_treelist);
        container = (LinearLayout) findViewById(R.id.treelist_container);

        getNavigationBar().setTitle(MultiLanguageKt.translate("流程选择"));

        //初始化控件，只需初始化一次
        treeList = new TreeList();

        //设置回调
        View treeListView = treeList.getView(this);
        // TreeList reports whether the tapped node is a leaf, along with its key and name. For
        // leaves, the key is the process key set in convert2Tree.
        treeList.setCallback(new TreeListCallback() {
            @Override
            public void OnNodeSelected(boolean blnIsLeafNode, String code, String name) {
                onNodeSelected(blnIsLeafNode, code, name);
            }
        });
        container.addView(treeListView);
        container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalObservable.INSTANCE.postUpdate(RefreshTodoList.observerKey, null);
        approvalManager.cancel();
    }

    @Override
    public void onResumeLoadData(boolean isFirstInitial) {
        // Loads only on the first resume of this instance, so later resumes keep the tree already
        // shown.
        if (!isFirstInitial) {
            return;
        }

        openProgress(MultiLanguageKt.translate("正在加载数据"));
        approvalManager.getFlowCategoryDetail(new CompletionCallback<CategoryType[]>() {
            @Override
            public void successHandler(CategoryType[] messageList) {
                // Both branches close the progress opened above before showing the tree or the
                // error.
                closeProgress();
                refreshUi(messageList);
            }

            @Override
            public void failHandler(Exception error) {
                closeProgress();
                ExceptionAlertKt.showExceptionAlert(FlowTypeActivity.this, error);
            }
        });
    }

    /**
     * 刷新列表
     */
    private void refreshUi(CategoryType[] types) {
        Tree<String> tree = convert2Tree(types);
        treeList.refresh(tree);
    }

    /**
     * 回调方法，点击目录
     */
    private void onNodeSelected(boolean blnLeaf, String code, String name) {
        // Category taps start nothing here. Only a leaf's code, which is a process key, opens a
        // new application.
        if (blnLeaf) {
            startNewDoActivity(code);
        }
    }

    private void startNewDoActivity(String code) {
        //跳转到新建页面
        Intent newApplyActivity = new Intent(this, NewApplyActivity.class);
        newApplyActivity.putExtra("process_define_key", code);
        startActivity(newApplyActivity);
    }


    /**
     * 转化为树
     */
    public Tree<String> convert2Tree(CategoryType[] types) {

        // Fresh maps on each call, so entries from an earlier response never linger.
        categories = new HashMap<>();
        leafs = new HashMap<>();

        //辅助变量，便于构造树
        HashMap<String, Node<String>> nodes = new HashMap<>();

        // First pass: one CATEGORY node per category and a LEAF node under it for each process.
        // Nesting of categories waits for the second pass, because a parent may come later in the
        // array.
        for (CategoryType type : types) {
            String categoryCode = type.getCategoryCode();
            String categoryName = type.getCategoryName();
            // If two categories share a code, the later one replaces the earlier in both maps, so
            // only the later node and its leaves reach the tree.
            categories.put(categoryCode, type);
            Node<String> catetagoryNode = new Node(Type.CATEGORY, categoryCode, categoryName);
            nodes.put(categoryCode, catetagoryNode);

            ArrayList<LeafType> leafList = type.getProcessList();
            if (leafList != null && leafList.size() > 0) {
                for (LeafType leaf : leafList) {
                    String processKey = leaf.getProcessKey();
                    // Categories and processes share one key map, so a process key equal to
                    // another code leaves that entry in nodes as it is. The leaf still stays
                    // attached to its category.
                    leafs.put(processKey, leaf);
                    String processName = leaf.getProcessName();
                    Node<String> leafNode = new Node(Type.LEAF, processKey, processName);
                    if (!nodes.containsKey(processKey)) {
                        nodes.put(processKey, leafNode);
                    }
                    leafNode.setParent(catetagoryNode);
                    catetagoryNode.addChild(leafNode);
                }
            }
        }

        // Second pass: only CATEGORY nodes are placed. A parent code of null or "0" puts the node
        // under the root; any other code hangs it under the node stored for that code. Example: A
        // with parent "0" and B with parent "A" give root > A > B, each keeping its leaves from
        // the first pass. Sibling order follows HashMap iteration, not array order.
        Tree<String> root = new Tree<>("root");
        for (Node<String> node : nodes.values()) {
            if (node.getType() == Type.CATEGORY) {
                String categoryCode = node.getKey();
                String parentCode = categories.get(categoryCode).getParentCode();
                if (parentCode == null || parentCode.equals("0")) {
                    root.addChild(node);
                } else {
                    Node<String> parentNode = nodes.get(parentCode);
                    node.setParent(parentNode);
                    parentNode.addChild(node);
                }
            }
        }

        return root;
    }

    /**
     * Reads the stream as UTF-8 line by line and appends "\n" after each line, so "a\r\nb" becomes
     * "a\nb\n" and an empty stream gives "". Both the reader and the stream are closed once
     * reading ends.
     */
    public String stream2String(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        StringBuffer result = new StringBuffer();
        String line;
        while ((line = reader.readLine()) != null) {
            result.append(line);
            result.append("\n");
        }
        reader.close();
        is.close();
        return result.toString();
    }

    /**
     * Opens the asset json/<code>.json, so code "A1" gives json/A1.json. If opening fails, the
     * stack trace is printed and null is returned, so callers must check for null.
     */
    public InputStream getStreamByCode(Context context, String categoryCode) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("json/" + categoryCode + ".json");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }
}
