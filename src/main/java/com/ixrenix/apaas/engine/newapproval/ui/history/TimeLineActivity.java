/*
 * Displays one process's approval history as a vertical timeline. onCreate sets up the list. On
 * the first activation, onResumeLoadData reads a JSON ProcessDetail from the intent, groups its
 * traces by consecutive node and hands the groups and the hasEnd flag to TimeLineAdapter. Any
 * exception while loading is printed and leaves the list without an adapter.
 */
package com.ixrenix.apaas.engine.newapproval.ui.history;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixrenix.apaas.engine.newapproval.R;
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail;
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessTraces;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.activity.NavigationActivity;

import java.util.ArrayList;

public class TimeLineActivity extends NavigationActivity {
    /**
     * Intent extra key under which the caller passes the ProcessDetail serialized as JSON.
     */
    public static String HISTORY_PROCESSDETAIL = "HISTORY_PROCESSDETAIL";
    private RecyclerView mRecyclerView;
    private TimeLineAdapter mTimeLineAdapter;
    private ArrayList<ArrayList<ProcessTraces>> mDataList = new ArrayList<>();
    private boolean mWithLinePadding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newapproval_activity_history);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        mWithLinePadding = false;
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView2);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        getNavigationBar().setTitle(MultiLanguageKt.translate("审批历史"));
    }

    @Override
    public void onResumeLoadData(boolean isFirstActive) {
        // Loads only on the first activation, so returning to the screen does not rebuild the
        // adapter.
        if (!isFirstActive) {
            return;
        }
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initView() {
        // If the extra is missing, Gson returns null and the next call throws; onResumeLoadData
        // catches that.
        String processTraces = getIntent().getStringExtra(HISTORY_PROCESSDETAIL);
        ProcessDetail processDetail = new Gson().fromJson(processTraces, ProcessDetail.class);
        mDataList = dataConvert(processDetail.getProcessTraces());
        boolean hasEnd = processDetail.getHasEnd();
        mTimeLineAdapter = new TimeLineAdapter(mDataList, mWithLinePadding, hasEnd);

        mRecyclerView.setAdapter(mTimeLineAdapter);
    }

    // 将相邻且节点相同的审批记录归为一组，发起节点始终单独成组
    private ArrayList<ArrayList<ProcessTraces>> dataConvert(ArrayList<ProcessTraces> processTraces) {
        // For example, nodes A, A, B, A give the groups [A, A], [B], [A], and back-to-back
        // initiate-task entries each get a group of their own. The list must be non-empty, because
        // element 0 is always read, and node ids must be non-null.
        ArrayList<ArrayList<ProcessTraces>> arrayLists = new ArrayList<>();
        String previousActId = processTraces.get(0).getActId();
        ArrayList<ProcessTraces> twoLevelList = new ArrayList<>();
        twoLevelList.add(processTraces.get(0));
        arrayLists.add(twoLevelList);
        for (int i = 1; i < processTraces.size(); i++) {
            ProcessTraces index = processTraces.get(i);
            String newActId = index.getActId();
            if (!newActId.equals(previousActId) || "af_initiatetask".equals(newActId)) {
                twoLevelList = new ArrayList<>();
                twoLevelList.add(processTraces.get(i));
                arrayLists.add(twoLevelList);
                previousActId = newActId;
            } else {
                twoLevelList.add(index);
            }
        }

        return arrayLists;
    }
}
