/*
 * Page for items that finished sending. It inflates a layout that holds a SendQueueSuccessListView
 * and a two-line empty-state panel, and refresh passes the request on to the list view.
 * setEmptyTips must be called before the view is created for the tips to show.
 */
package com.ixrenix.apaas.service.sendqueue.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrenix.apaas.service.R;

public class SendQueueSuccessListFragment extends SendQueueBaseFragment<SendQueueSuccessListFragment> {

    SendQueueSuccessListView listView;
    RelativeLayout emptyView;

    /**
     * Two entries by default, so both indexes read in initContentView exist.
     */
    String[] emptyTips={"",""};
    public void setEmptyTips(String[] emptyTips){
        this.emptyTips=emptyTips;
    }

    @Override
    protected View initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sendqueue_success, container, false);
        listView=view.findViewById(R.id.listview);
        emptyView=view.findViewById(R.id.emptyView);
        TextView t1 = (TextView) view.findViewById(R.id.empty_tips1);
        // The entries appear in reverse order: with {"A","B"}, empty_tips1 shows B and empty_tips2
        // shows A.
        t1.setText(emptyTips[1]);

        TextView t2 =  (TextView) view.findViewById(R.id.empty_tips2);
        t2.setText(emptyTips[0]);

        // The ListView shows this panel in its place while the list has no items.
        listView.setEmptyView(emptyView);
        return view;
    }

    @Override
    public void refresh() {
        if(listView!=null)listView.refresh();
    }
}
