/*
 * Shows one send-queue list, chosen by the "queueType" extra. "sending" gets a
 * SendQueueListFragment and "sendSuccess" gets a SendQueueSuccessListFragment, placed in a
 * SendQueueViewPager that is tied to a TabLayout. onCreate reads the extras before initView so the
 * fragment gets its empty-state text. It also registers a receiver that, on a REFRESH_SENDQUEUE
 * broadcast, calls refresh on every fragment in the list. The receiver stays registered until
 * onDestroy.
 */
package com.ixrenix.apaas.service.sendqueue.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.material.tabs.TabLayout;
import com.ixrenix.apaas.sendqueue.SendQueueBroadcastConstants;
import com.ixrenix.apaas.service.R;
import com.ixrenix.apaas.widget.activity.NavigationActivity;

import java.util.ArrayList;
import java.util.List;

public class SendQueueListActivity extends NavigationActivity {

    List<SendQueueBaseFragment> fragments;
    TabLayout tabLayout;
    SendQueueViewPager viewPager;

    private String sendType="";
    /**
     * Starts as two empty strings, so both indexes that initView and the success fragment read
     * exist when no extra is passed.
     */
    String[] emptyTips={"",""};

    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(SendQueueBroadcastConstants.REFRESH_SENDQUEUE)){
                refreshView();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendqueue_list);
        // Must run before initView, which reads the sendType and emptyTips it fills in.
        getIntentData();
        registerReceiver();
        initView();
    }

    private void getIntentData(){
        Intent intent=getIntent();
        sendType=intent.getStringExtra("queueType");
        // When present, this replaces the default array. "sending" reads entry 0, and "sendSuccess" needs at
        // least two entries.
        String[] tips= intent.getStringArrayExtra("emptyTips");
        if(tips!=null){
            emptyTips=tips;
        }
    }


    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(SendQueueBroadcastConstants.REFRESH_SENDQUEUE);
        registerReceiver(receiver, filter);
    }


    private void initView(){
        tabLayout=findViewById(R.id.sendqueue_list_tablayout);
        viewPager=findViewById(R.id.sendqueue_list_viewpager);
        // With no queueType the pager gets no pages and fragments stays null, which refreshView
        // checks for.
        if(TextUtils.isEmpty(sendType)){
            return;
        }
        // Any value other than "sending" gets the second title, but only "sendSuccess" adds a
        // fragment. Any other value leaves the pager empty under that title.
        getNavigationBar().setTitle(sendType.equals("sending") ? "发送中" : "发送完成");
        fragments=new ArrayList<>();
        if(sendType.equals("sending")){
            SendQueueListFragment fragment1=new SendQueueListFragment();
            fragment1.setEmptyTips(emptyTips[0]);
            fragments.add(fragment1);
        }else if(sendType.equals("sendSuccess")){
            SendQueueSuccessListFragment fragment=new SendQueueSuccessListFragment();
            // The success page takes the whole array and shows two of its entries in separate text
            // views.
            fragment.setEmptyTips(emptyTips);
            fragments.add(fragment);
        }
        viewPager.refresh(fragments);
        // Runs after the pager has its pages, so the tab row is built from the adapter's count and
        // page titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void refreshView(){
        if(fragments!=null && !fragments.isEmpty()){
            for(SendQueueBaseFragment fragment:fragments){
                // A fragment whose view is not yet built ignores the call, because its refresh
                // checks the list view for null first.
                fragment.refresh();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(receiver!=null){
            unregisterReceiver(receiver);
        }
    }

}
