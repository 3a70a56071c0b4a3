/*
 * Wraps an XRecyclerView list and a refresh button, forwarding pull-to-refresh, load-more and
 * button taps to a WorkMomentsListViewCallBack set by the owner. The owner does the rest: it
 * changes the adapter's data and calls the notify methods, then stopHeaderRefresh,
 * stopFooterRefresh or setNoMore when a load finishes. Until setCallBack is called, taps and pulls
 * are ignored by this class.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.form.adapter.WorkMomentsListAdapter;

public class WorkMomentsListView extends LinearLayout {

    private Context context;
    private XRecyclerView recyclerView;
    private WorkMomentsListAdapter adapter;
    private TextView refreshButton ;
    private WorkMomentsListViewCallBack callBack;

    public WorkMomentsListView(Context context,WorkMomentsListAdapter adapter) {
        super(context);
        this.context = context;
        this.adapter = adapter;
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.widget_work_moments_list , this,true);

        this.refreshButton = findViewById(R.id.tipRefreshButton);
        // Outlined background: a 1 px blue stroke with 3dp corners.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DisplayUtil.dp2px(3));
        drawable.setStroke(1 , ColorUtil.parseColor("#2F6CE2"));
        this.refreshButton.setBackground(drawable);
        this.refreshButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // The button triggers the same onHeaderRefresh as pulling the list down.
                if(callBack == null) {
                    return ;
                }
                callBack.onHeaderRefresh();
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
        // With change animations off, notifyItemChanged rebinds the row in place instead of
        // cross-fading it.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                if(callBack == null) {
                    return ;
                }
                callBack.onHeaderRefresh();
                // A fresh load clears the no-more state so load-more can fire again.
                WorkMomentsListView.this.setNoMore(false);
            }

            @Override
            public void onLoadMore() {
                if(callBack == null) {
                    return ;
                }
                callBack.onFooterRefresh();
            }
        });
    }

    /**
     * Hides the whole list when the adapter's callback reports zero items; without a callback the
     * visibility is left as it is.
     */
    public void notifyDataSetChanged(){
        adapter.notifyDataSetChanged();
        if(adapter .getCallBack()!=null) {
            recyclerView.setVisibility(adapter.getCallBack().getItemCount() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    public void notifyItemChanged(int index){
        this.recyclerView.notifyItemChanged(index);
    }

    public void deleteItem(int index){
        // Adapter positions here are one past the list index, so index 0 is notified as position
        // 1; the range update then renumbers every following item up to getItemCount.
        adapter.notifyItemRemoved(index + 1);
        adapter.notifyItemRangeChanged(index + 1, adapter.getItemCount() - (index + 1));
    }

    public void stopHeaderRefresh(){
        this.recyclerView.refreshComplete();
    }

    public void stopFooterRefresh(){
        this.recyclerView.loadMoreComplete();
    }

    /**
     * Once true, the footer stops asking for more until a pull refresh resets it.
     */
    public void setNoMore(boolean isNoMore){
        this.recyclerView.setNoMore(isNoMore);
    }

    public void setCallBack(WorkMomentsListViewCallBack callBack){
        this.callBack = callBack;
    }

    public interface WorkMomentsListViewCallBack {
        void onHeaderRefresh();
        void onFooterRefresh();
    }
}
