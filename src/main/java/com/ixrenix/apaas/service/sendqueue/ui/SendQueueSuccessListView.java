/*
 * Lists items that were sent successfully, loaded from SendQueueService.querySuccessList, with one
 * row per item showing its title and success time. Each constructor leads to the three-argument
 * one. That constructor calls init, which adds a centered tip header, creates the adapter over the
 * shared models list and loads the data. refresh clears and refills that same list and then
 * notifies the adapter.
 */
package com.ixrenix.apaas.service.sendqueue.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrenix.apaas.sendqueue.SendQueueBean;
import com.ixrenix.apaas.service.R;
import com.ixrenix.apaas.service.sendqueue.SendQueueService;
import com.ixrenix.apaas.utils.DateFormat;
import com.ixrenix.apaas.utils.DateUtilKt;

import java.util.ArrayList;
import java.util.List;

public class SendQueueSuccessListView extends ListView {

    SendQueueAdapter adapter;
    List<SendQueueBean> models=new ArrayList<>();

    public SendQueueSuccessListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        init(context);
    }

    public SendQueueSuccessListView(Context context) {
        // Chains to the two-argument constructor and then the three-argument one, so init runs
        // exactly once for any constructor used.
        this(context,null);

    }

    public SendQueueSuccessListView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }


    private void init(Context context) {
        // The header is added before setAdapter. ListView then wraps the adapter so the tip
        // scrolls as the first row, above the data.
        addHeader();
        adapter=new SendQueueAdapter(context, models);
        setAdapter(adapter);
        refresh();
    }

    public void refresh(){
        models.clear();
        // Uses the same clear-then-fill step as SendQueueListView, so the reference the adapter
        // holds to models stays valid.
        models.addAll(SendQueueService.INSTANCE.querySuccessList());
        adapter.notifyDataSetChanged();
    }

    private  void addFoot(){
        TextView textView=new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setText("温馨提示：已发送的只保存最近两周的数据");
        addFooterView(textView,null,true);
    }

    private  void addHeader(){
        TextView textView=new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setText("温馨提示：已发送的只保存最近两周的数据");
        // The last argument makes the header row selectable, and it carries no data object.
        addHeaderView(textView,null,true);
    }


    class SendQueueAdapter extends BaseAdapter {

        Context context;
        List<SendQueueBean> models;

        public SendQueueAdapter(Context mContext, List<SendQueueBean> models) {
            this.context = mContext;
            this.models=models;
        }

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public SendQueueBean getItem(int i) {
            // Indexes count data rows only. ListView's header wrapper subtracts the header before
            // calling this adapter, so index 0 is the first item, not the tip.
            return models.get(i);
        }


        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View contentView, ViewGroup viewGroup) {
            SendQueueAdapter.ViewHolder viewHolder;
            // Same row recycling as the sending list: views are looked up once and the holder is
            // kept in the row's tag.
            if (contentView == null) {
                contentView = LayoutInflater.from(context).inflate(R.layout.item_sendqueue_success, null);
                viewHolder=new ViewHolder();
                viewHolder.init(contentView);
                contentView.setTag(viewHolder);
            }else{
                viewHolder=(ViewHolder)contentView.getTag();
            }
            viewHolder.setValue(contentView,getItem(i),i);
            return contentView;
        }

        class ViewHolder{
            TextView tv_label;
            TextView tv_sendtime;

            public void init(View view){
                tv_label=view.findViewById(R.id.sendqueue_success_label);
                tv_sendtime=view.findViewById(R.id.sendqueue_success_sendtime);
            }

            public void setValue(View view,SendQueueBean model,int index){
                tv_label.setText(model.getTitle());
                // Shows the success time rather than the send time that the sending list uses; the
                // number is turned into a string before formatting.
                tv_sendtime.setText(DateUtilKt.formatTimestamp(model.getSendSuccessTime()+"", DateFormat.yMdHms));
            }

        }
    }

}
