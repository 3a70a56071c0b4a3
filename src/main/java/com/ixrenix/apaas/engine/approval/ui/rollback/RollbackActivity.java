/*
 * Screen for choosing the node to roll a process back to. On the first load it decodes the
 * ProcessDetail JSON from the PROCESS_DETAIL_PARAM extra. It then asks ApprovalManager for the
 * rollback nodes of that task and process instance and lists their names. Choosing a node, by tap
 * or automatically when only one comes back, returns its key to the caller and closes the screen.
 */
package com.ixrenix.apaas.engine.approval.ui.rollback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixrenix.apaas.engine.approval.R;
import com.ixrenix.apaas.engine.approval.model.detail.ProcessDetail;
import com.ixrenix.apaas.engine.approval.model.rollback.RollbackNode;
import com.ixrenix.apaas.engine.approval.network.ApprovalManager;
import com.ixrenix.apaas.engine.approval.ui.InsetDecoration;
import com.ixrenix.apaas.engine.approval.ui.RecyclerItemClickListener;
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlertKt;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.activity.NavigationActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class RollbackActivity extends NavigationActivity {

    /**
     * The adapter reads this same list instance, so it is filled in place and the adapter is
     * notified rather than the list being replaced.
     */
    private ArrayList<RollbackNode> listData;
    private RecyclerView mainList;

    public static final String PROCESS_DETAIL_PARAM = "PROCESS_DETAIL_PARAM";
    /**
     * Passed to setResult as the result code itself, so the caller must compare against 1234
     * rather than the standard OK code.
     */
    public static final int SELECT_RESULT_CODE = 1234;
    public static final String SELECT_FALL_BACK_KEY_RESULT = "SELECT_FALL_BACK_KEY_RESULT";
    public static final String SELECT_PERSION_RESULT = "SELECT_PERSION_RESULT";
    ProcessDetail processDetail = null;

    private ApprovalManager approvalManager = new ApprovalManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_activity_rollback);

        getNavigationBar().setTitle(MultiLanguageKt.translate("回退节点"));
        mainList = (RecyclerView) findViewById(R.id.rollback_list);
        mainList.setLayoutManager(getLinearLayoutManager());
        mainList.setHasFixedSize(true);
        listData = new ArrayList<>();
        RollbackAdapter adapter = new RollbackAdapter(listData);
        mainList.setAdapter(adapter);
        InsetDecoration insetDecoration = new InsetDecoration(this);
        mainList.addItemDecoration(insetDecoration);
        mainList.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                handleOnItemClick(view, position);
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        approvalManager.cancel();
    }

    @Override
    public void onResumeLoadData(boolean isFirstInitial) {
        if (!isFirstInitial) {
            return;
        }

        Intent intent = getIntent();
        // The caller must supply this extra. The task key and process instance id read from it
        // choose which rollback nodes the server returns.
        String data = intent.getStringExtra(PROCESS_DETAIL_PARAM);
        Gson gson = new Gson();
        processDetail = gson.fromJson(data, ProcessDetail.class);
        String taskKey = processDetail.getTaskKey();
        String processInstanceId = processDetail.getProcessInstanceId();
        openProgress(MultiLanguageKt.translate("正在加载数据"));
        approvalManager.getFallackNodeList(taskKey, processInstanceId, new CompletionCallback<RollbackNode[]>() {
            @Override
            public void successHandler(RollbackNode[] messageList) {
                closeProgress();
                // An empty response leaves the list as it is and selects nothing. With exactly one
                // node, it is picked at once without waiting for a tap.
                if (messageList.length > 0) {
                    listData.clear();
                    listData.addAll(Arrays.asList(messageList));
                    mainList.getAdapter().notifyDataSetChanged();
                }
                if (messageList.length == 1) {
                    handleOnItemClick(null, 0);
                }
            }

            @Override
            public void failHandler(Exception error) {
                closeProgress();
                ExceptionAlertKt.showExceptionAlert(RollbackActivity.this, error);
            }
        });
    }

    private LinearLayoutManager getLinearLayoutManager() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false
        );
        return linearLayoutManager;
    }

    /**
     * position indexes listData and view is never read, which lets the auto-select path pass null.
     * The node's key is returned under SELECT_FALL_BACK_KEY_RESULT with SELECT_RESULT_CODE before
     * the screen finishes.
     */
    private void handleOnItemClick(View view, int position) {
        RollbackNode selectNode = listData.get(position);
        String nodeKey = selectNode.getNodeKey();
        Intent data = new Intent();
        data.putExtra(SELECT_FALL_BACK_KEY_RESULT, nodeKey);
        setResult(SELECT_RESULT_CODE, data);
        finishActivity();

    }
}
