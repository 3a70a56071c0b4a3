/*
 * Shows approval process types as a tree and opens a new application form for the chosen process.
 * On the first onResumeLoadData call it fetches flow categories through ApprovalManager;
 * convert2Tree turns them into category nodes with process leaves, nests categories by parent
 * code, and the TreeList is refreshed with the result. A selected node's key is passed to
 * NewApplyActivity as process_define_key, and the manager is cancelled in onDestroy. stream2String
 * and getStreamByCode read JSON files from the app's assets.
 */
package com.ixrenix.apaas.engine.newapproval.ui.processtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.ixrenix.apaas.engine.newapproval.R;
import com.ixrenix.apaas.engine.newapproval.network.ApprovalManager;
import com.ixrenix.apaas.engine.newapproval.ui.newdo.NewApplyActivity;
import com.ixrenix.apaas.lib.treelist.TreeList;
import com.ixrenix.apaas.lib.treelist.TreeListCallback;
import com.ixrenix.apaas.lib.treelist.main.Type;
import com.ixrenix.apaas.lib.treelist.model.Node;
import com.ixrenix.apaas.lib.treelist.model.Tree;
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlertKt;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.activity.NavigationActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FlowTypeActivity extends NavigationActivity {
    private static final String TAG = "FlowTypeActivity";

    private TreeList treeList;
    private ViewGroup container;
    /**
     * Filled by convert2Tree and keyed by category code and process key; both maps are replaced on
     * each call.
     */
    private HashMap<String,CategoryType> categories;
    private HashMap<String,LeafType> leafs;
    private ApprovalManager approvalManager = new ApprovalManager();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newapproval_activity_treelist);

        container = findViewById(R.id.treelist_container);
        getNavigationBar().setTitle(MultiLanguageKt.translate("流程选择"));

        // 初始化树
        treeList = new TreeList();
        View treeListView = treeList.getView(this);

        treeList.setCallback(new TreeListCallback() {
            @Override
            public void OnNodeSelected(boolean isSelected, String id,String name) {
                onNodeSelected(isSelected,id,name);
            }
        });

        this.container.addView(treeListView);

        // Zero specs mean MeasureSpec.UNSPECIFIED with size 0.
        this.container.measure(0, 0);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the manager when the activity is destroyed.
        approvalManager.cancel();
    }

    @Override
    public void onResumeLoadData(boolean isFirst) {
        // Categories are fetched only once; later resumes keep the current tree.
        if(!isFirst){
            return;
        }
        openProgress(MultiLanguageKt.translate("正在加载数据"));
        approvalManager.getFlowCategoryDetail(false, new CompletionCallback<CategoryType[]>() {
            @Override
            public void successHandler(CategoryType[] body) {
                closeProgress();
                refreshUi(body);
            }

            @Override
            public void failHandler(Exception error) {
                closeProgress();
                ExceptionAlertKt.showExceptionAlert(FlowTypeActivity.this,error);
            }
        });
    }

    private void refreshUi(CategoryType[] body){
        Tree<String> tree = convert2Tree(body);
        treeList.refresh(tree);
    }

    /**
     * Deselection does nothing; the id is whatever key TreeList reports for the node.
     */
    private void onNodeSelected(boolean isSelected,String id,String name){
        if(isSelected){
            startNewDoActivity(id);
        }
    }

    private void startNewDoActivity(String processDefineKey){

        Intent intent = new Intent(this, NewApplyActivity.class);
        intent.putExtra("process_define_key",processDefineKey);
        startActivity(intent);

    }

    /**
     * Two passes: the first creates a node for each category and each process and attaches
     * processes to their category; the second puts categories whose parentCode is null or "0"
     * under the root and attaches the rest to their parent. Example: A (parent "0"), B (parent
     * "A") with process p1 gives root→A→B→p1.
     */
    public Tree<String> convert2Tree(CategoryType[] body) {

        categories = new HashMap<>();
        leafs = new HashMap<>();
        // Category codes and process keys share this map, so a later entry with the same key
        // replaces the earlier one.
        Map<String, Node> itemMap = new HashMap<>();

        for (CategoryType bean : body) {

            String categoryCode = bean.getCategoryCode();
            String categoryName = bean.getCategoryName();

            categories.put(categoryCode,bean);
            Node<String> categoryNode = new Node<>(Type.CATEGORY, categoryCode, categoryName);
            itemMap.put(categoryCode, categoryNode);

            ArrayList<LeafType> processList = bean.getProcessList();

            // A null or empty process list yields a category with no leaves.
            if(null != processList && processList.size() > 0 ){

                for(LeafType process : processList){
                    String processKey = process.getProcessKey();
                    leafs.put(processKey,process);

                    String processName = process.getProcessName();
                    Node<String> processNode = new Node<>(Type.LEAF,processKey,processName);
                    itemMap.put(processKey,processNode);

                    processNode.setParent(categoryNode);
                    categoryNode.addChild(processNode);
                }
            }
        }

        Tree<String> tree = new Tree<>("root");

        // HashMap order is unspecified, so the order in which categories are added to their
        // parents follows hash order, not the response order.
        for (Node node : itemMap.values()) {

            if(node.getType() == Type.CATEGORY){
                CategoryType category = categories.get(node.getKey());

                String parentCode = category.getParentCode();

                if (parentCode == null || parentCode.equals("0")) {
                    tree.addChild(node);
                } else {
                    // The parent is looked up among all nodes; a parent code with no matching
                    // entry gives null here.
                    Node parent = itemMap.get(parentCode);
                    node.setParent(parent);
                    parent.addChild(node);
                }
            }
        }
        return tree;
    }

    /**
     * Reads UTF-8 line by line and appends "\n" after every line, including the last, then closes
     * both the reader and the stream.
     */
    public String stream2String(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        StringBuffer out = new StringBuffer();
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line).append("\n");
        }
        reader.close();
        in.close();
        return out.toString();
    }

    /**
     * Opens "json/<code>.json" from the assets; on an IOException the trace is printed and null is
     * returned.
     */
    public InputStream getStreamByCode(Context context, String code) {
        InputStream is = null;
        try {
            is = context.getAssets().open("json/" + code + ".json");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }

}
