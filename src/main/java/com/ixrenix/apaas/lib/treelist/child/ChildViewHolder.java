package com.ixrenix.apaas.lib.treelist.child;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.widget.R;

/**
 * One row of a column: its text and the mark that it has children.
 */
public class ChildViewHolder extends RecyclerView.ViewHolder {
    TextView textView;
    ImageView imageView;

    public ChildViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.child_text);
        imageView = itemView.findViewById(R.id.child_image);
    }
}
