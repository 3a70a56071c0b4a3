/*
 * Row holder for the rollback list: it finds the rollback_content TextView once per inflated row,
 * so binding only sets its text.
 */
package com.ixrenix.apaas.engine.approval.ui.rollback;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.engine.approval.R;

public class RollbackViewHolder extends RecyclerView.ViewHolder {

    TextView content;

    public RollbackViewHolder(View itemView, int viewType) {
        super(itemView);
        content = (TextView) itemView.findViewById(R.id.rollback_content);
    }
}
