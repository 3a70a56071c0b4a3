/*
 * Page for items still in the queue: it inflates a layout that holds a SendQueueListView and an
 * empty-state text, and refresh passes the request on to the list view, which reloads from the
 * queue service.
 */
package com.ixrenix.apaas.service.sendqueue.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrenix.apaas.service.R;

public class SendQueueListFragment extends SendQueueBaseFragment<SendQueueListFragment> {

    SendQueueListView listView;
    TextView emptyView;

    /**
     * Only read when the view is created, so setEmptyTips must be called before that. A later call
     * does not change text already shown.
     */
    String emptyTips="";

    public void setEmptyTips(String emptyTips){
        this.emptyTips=emptyTips;
    }

    @Override
    protected View initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sendqueue_sending, container, false);
        listView=view.findViewById(R.id.listview);
        emptyView=view.findViewById(R.id.emptyView);
        emptyView.setText(emptyTips);
        listView.setEmptyView(emptyView);
        return view;
    }

    @Override
    public void refresh() {
        // listView is null until initContentView has run, so a refresh broadcast that arrives
        // earlier does nothing.
        if(listView!=null)listView.refresh();
    }
}
