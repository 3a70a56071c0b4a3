/*
 * Screen listing the approval history of one process as a vertical timeline. onCreate sets up the
 * list and its title. On the first resume, initView reads the process detail as JSON from the
 * intent, groups its traces into steps with dataConvert, and hands the steps and the process's end
 * flag to TimeLineAdapter.
 */
package com.ixrenix.apaas.engine.approval.ui.history;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixrenix.apaas.engine.approval.R;
import com.ixrenix.apaas.engine.approval.model.detail.ProcessDetail;
import com.ixrenix.apaas.engine.approval.model.detail.ProcessTraces;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.activity.NavigationActivity;

import java.util.ArrayList;
import java.util.Collections;

public class TimeLineActivity extends NavigationActivity {
    /**
     * Intent extra key under which the caller passes the ProcessDetail serialised as JSON.
     */
    public static String HISTORY_PROCESSDETAIL = "HISTORY_PROCESSDETAIL";

    private RecyclerView mRecyclerView;
    private TimeLineAdapter mTimeLineAdapter;
    private boolean mWithLinePadding;
    private ArrayList<ArrayList<ProcessTraces>> mDataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_activity_history);

        //支持VectorDrawable
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        mWithLinePadding = false;

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView2);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        getNavigationBar().setTitle(MultiLanguageKt.translate("审批历史"));
    }

    @Override
    public void onResumeLoadData(boolean isFirstIn) {
        // Loads only on the first resume. Any exception from parsing or grouping, such as one from
        // an empty trace list, is printed and no adapter is set.
        if (!isFirstIn) return;
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        String stringExtra = getIntent().getStringExtra(HISTORY_PROCESSDETAIL);

        ProcessDetail processDetail = new Gson().fromJson(stringExtra, ProcessDetail.class);
        mDataList = dataConvert(processDetail.getProcessTraces());

        // Passed on so that the adapter knows whether the newest step is still pending.
        boolean hasEnd = processDetail.getHasEnd();

        mTimeLineAdapter = new TimeLineAdapter(mDataList, mWithLinePadding, hasEnd);

        mRecyclerView.setAdapter(mTimeLineAdapter);
    }

    /**
     * Splits the traces, taken as oldest first, into runs of consecutive traces with equal actId,
     * except that each af_initiatetask trace starts its own run. Example: A1, A2, B,
     * af_initiatetask, af_initiatetask gives [A1,A2],[B],[af],[af]. The list of runs and each run
     * are then reversed, giving [af],[af],[B],[A2,A1].
     */
    private ArrayList<ArrayList<ProcessTraces>> dataConvert(ArrayList<ProcessTraces> processTraces) {

        ArrayList<ArrayList<ProcessTraces>> dividedList = new ArrayList<>();
        String actId = processTraces.get(0).getActId();
        ProcessTraces processTraces1 = null;
        ArrayList<ProcessTraces> arrayList = new ArrayList<>();
        arrayList.add(processTraces.get(0));
        dividedList.add(arrayList);
        for (int i = 1; i < processTraces.size(); i++) {
            processTraces1 = processTraces.get(i);
            String actId1 = processTraces1.getActId();
            if (actId1.equals(actId)  && !"af_initiatetask".equals(actId1) ) {//连续相同的actId
                arrayList.add(processTraces1);
            } else {
                actId = actId1;
                arrayList = new ArrayList<>();
                arrayList.add(processTraces.get(i));
                dividedList.add(arrayList);
            }
        }
        Collections.reverse(dividedList);
        for (ArrayList oneActivity : dividedList) {
            Collections.reverse(oneActivity);
        }//最新步骤在最上面
        return dividedList;

    }
}
