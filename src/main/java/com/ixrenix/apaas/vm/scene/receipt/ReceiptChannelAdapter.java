/*
 * Lists Channel items, each showing its name and a check mark that is visible only when the item
 * is selected. Clicking a row marks that row selected and every other row unselected in the shared
 * list, refreshes the whole list, and then passes the chosen channel to the ChannelSelectListener.
 * The constructor keeps the caller's list reference, so selection changes made here are seen by
 * the caller.
 */
package com.ixrenix.apaas.vm.scene.receipt;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.vm.R;

import java.util.List;

public class ReceiptChannelAdapter extends RecyclerView.Adapter<ReceiptChannelAdapter.VH> {

    /**
     * Looks up the two child views once per holder, so binding does not call findViewById again.
     */
    public static class VH extends RecyclerView.ViewHolder {

        public final TextView channel;
        public final ImageView imgCheck;

        public VH(View view) {
            super(view);
            channel = (TextView) view.findViewById(R.id.tv_channel);
            imgCheck = (ImageView) view.findViewById(R.id.img_check);
        }
    }

    private List<Channel> mDatas;
    private ChannelSelectListener listener;
    //非用户点击，是程序赋值
    private boolean onBind;

    public ReceiptChannelAdapter(List<Channel> datas) {
        this.mDatas = datas;
    }

    public void setChannelSelectListener(ChannelSelectListener listener){
        this.listener = listener;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_receipt_channel, parent, false);
        VH vh = new VH(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        holder.channel.setText(mDatas.get(position).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the loop, exactly one item is selected, the clicked one, as long as
                // position is still within the list.
                for (int i = 0; i < mDatas.size(); i++) {
                    if (i == position) {
                        mDatas.get(i).setSelected(true);
                    } else {
                        mDatas.get(i).setSelected(false);
                    }
                }
                // notifyDataSetChanged rebinds every row, so the old check mark hides and the new
                // one shows.
                if(!onBind) {
                    notifyDataSetChanged();
                }
                if(listener != null) {
                    // Called after the list is updated, so the listener sees the new selection
                    // state.
                    listener.select(mDatas.get(position));
                }
            }
        });

        // onBind is true only while the check mark is set from data, and the click handler skips
        // the refresh while it is true.
        onBind = true;
        if (mDatas.get(position).isSelected()) {
            holder.imgCheck.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so an unselected row's check image takes no layout
            // space.
            holder.imgCheck.setVisibility(View.GONE);
        }
        onBind = false;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mDatas == null ? 0 : mDatas.size();
    }

    public interface ChannelSelectListener{
        void select(Channel currentChannel);
    }
}
