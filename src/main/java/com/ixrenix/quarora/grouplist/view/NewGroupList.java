/*
 * Sets up a vertical XRecyclerView, when inflated from XML, with pull-to-refresh and load-more
 * both enabled and a fixed refresh progress style.
 */
package com.ixrenix.quarora.grouplist.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class NewGroupList extends XRecyclerView {


    public NewGroupList(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        setLayoutManager(layoutManager);
        setRefreshProgressStyle(22);
        setPullRefreshEnabled(true);
        setLoadingMoreEnabled(true);

    }
}
