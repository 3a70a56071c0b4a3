package com.ixrenix.quarora.form.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.smartsfa.R;

class WorkGoalsViewHolder extends RecyclerView.ViewHolder {
    ImageView ivHeader;

    TextView tvTitle;

    TextView tvSubTitle;

    TextView tvContent;

    TextView tvSubContent;

    public WorkGoalsViewHolder(View itemView) {
        super(itemView);
        ivHeader = (ImageView) itemView.findViewById(R.id.iv_header);
        // Unlike the other ids, the title id comes from the com.ixrenix.apaas.vm R class.
        // layout_work_kpi_item must give its title view that id.
        tvTitle = (TextView) itemView.findViewById(com.ixrenix.apaas.vm.R.id.tv_title);
        tvSubTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
        tvContent = (TextView) itemView.findViewById(R.id.tv_content);
        tvSubContent = (TextView) itemView.findViewById(R.id.tv_sub_content);
    }
}
