/*
 * Lists queued items from SendQueueService.querySendQueueList, one row per SendQueueBean, showing
 * its title, status text and send time. The view owns the models list and hands the same instance
 * to its adapter, so refresh only clears it, refills it and notifies the adapter. A row's controls
 * and colours follow the item's status: failed rows offer resend and a confirmed delete that call
 * back into the service, and sending rows show a progress bar.
 */
package com.ixrenix.apaas.service.sendqueue.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrenix.apaas.sendqueue.ISendQueueModel;
import com.ixrenix.apaas.sendqueue.SendQueueBean;
import com.ixrenix.apaas.service.R;
import com.ixrenix.apaas.service.sendqueue.SendQueueService;
import com.ixrenix.apaas.utils.DateFormat;
import com.ixrenix.apaas.utils.DateUtilKt;

import java.util.ArrayList;
import java.util.List;

public class SendQueueListView extends ListView {

    SendQueueAdapter adapter;
    /**
     * The adapter holds this same list by reference. Change its contents rather than assigning a
     * new list to the field, or the adapter keeps showing the old one.
     */
    List<SendQueueBean> models=new ArrayList<>();

    public SendQueueListView(Context context) {
        super(context);
        adapter =new SendQueueAdapter(context, models);
        setAdapter(adapter);
        // Loads the data during construction, so the list is already filled when the fragment's
        // layout inflates it.
        refresh();
    }
    public SendQueueListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter=new SendQueueAdapter(context, models);
        setAdapter(adapter);
        refresh();
    }

    public void refresh(){
        models.clear();
        // The query runs on the calling thread. That is the constructor, or the activity's
        // broadcast receiver through the fragment.
        models.addAll(SendQueueService.INSTANCE.querySendQueueList());
        setDivider(null);
        // Makes the ListView read getCount again and rebind its visible rows from the refilled
        // list.
        adapter.notifyDataSetChanged();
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
            return models.get(i);
        }


        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View contentView, ViewGroup viewGroup) {
            SendQueueAdapter.ViewHolder viewHolder;
            // Rows are recycled: the views of a new row are looked up once and the holder is
            // stored in its tag, so a reused row skips findViewById.
            if (contentView == null) {
                // With a null parent, the layout root's XML layout parameters are not applied to
                // the row.
                contentView = LayoutInflater.from(context).inflate(R.layout.item_sendqueue_sending, null);
                viewHolder=new ViewHolder();
                viewHolder.init(contentView);
                contentView.setTag(viewHolder);
            }else{
                viewHolder=(ViewHolder)contentView.getTag();
            }
            // Runs on every bind, whether the row is new or recycled, so setValue has to reset
            // each view it touches.
            viewHolder.setValue(contentView,getItem(i),i);
            return contentView;
        }

        class ViewHolder{
            TextView tv_label;
            TextView tv_resent;
            TextView tv_delete;
            TextView tv_status;
            TextView tv_sendtime;
            ProgressBar pb_loading;

            public void init(View view){
                tv_label=view.findViewById(R.id.sendqueue_sending_label);
                tv_resent=view.findViewById(R.id.sendqueue_sending_resent);
                tv_delete=view.findViewById(R.id.sendqueue_sending_delete);
                tv_status=view.findViewById(R.id.sendqueue_sending_status);
                tv_sendtime=view.findViewById(R.id.sendqueue_sending_sendtime);
                pb_loading=view.findViewById(R.id.sendqueue_sending_loading);
            }

            public void setValue(View view,SendQueueBean model,int index){
                final SendQueueBean model1=model;
                // Maps the stored status code to the enum, which supplies both the label text and
                // the choice of controls below.
                ISendQueueModel.Status status= ISendQueueModel.Status.match(model.getStatus());
                tv_label.setText(model.getTitle());
                tv_status.setText(status.message);
                tv_sendtime.setText(DateUtilKt.formatTimestamp(model.getSendtime()+"", DateFormat.yMdHms));

                //装饰
                if(status==ISendQueueModel.Status.Failed){
                    tv_resent.setVisibility(VISIBLE);
                    tv_delete.setVisibility(VISIBLE);
                    pb_loading.setVisibility(GONE);
                    tv_status.setTextColor(Color.RED);
                }else if(status==ISendQueueModel.Status.Sending){
                    tv_resent.setVisibility(GONE);
                    tv_delete.setVisibility(GONE);
                    pb_loading.setVisibility(VISIBLE);
                    tv_status.setTextColor(Color.GRAY);
                }else if(status==ISendQueueModel.Status.Success){
                    tv_resent.setVisibility(GONE);
                    tv_delete.setVisibility(GONE);
                    pb_loading.setVisibility(GONE);
                    tv_status.setTextColor(Color.GRAY);
                }else if(status==ISendQueueModel.Status.Waiting){
                    tv_resent.setVisibility(GONE);
                    tv_delete.setVisibility(GONE);
                    pb_loading.setVisibility(GONE);
                    tv_status.setTextColor(Color.GRAY);
                }

                // Listeners are set again on each bind, so a recycled row acts on the item it now
                // shows, held in model1 rather than the reused holder.
                tv_resent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SendQueueService.INSTANCE.resendTask(model1);
                    }
                });
                tv_delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Delete asks for confirmation first; only the positive button calls
                        // deleteTask, and the negative button just lets the dialog close.
                        new AlertDialog.Builder(context)
                                .setTitle(R.string.sendqueue_tip_title)
                                .setMessage(R.string.sendqueue_tip_message)
                                .setPositiveButton(R.string.sendqueue_tip_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SendQueueService.INSTANCE.deleteTask(model1);
                                    }
                                })
                                .setNegativeButton(R.string.sendqueue_tip_canel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //不做处理，直接关闭对话框
                                    }
                                })
                                .show();
                    }
                });
            }

        }
    }

}
