package com.ixrenix.quarora.apaas.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.smartsfa.R;

/**
 * A horizontal layout that inflates its title layout into itself and keeps the inner TextView so
 * callers can set the text.
 */
public class ApplicationtitleView extends LinearLayout {
    private Context mContext;
    private TextView mainTitle;

    public ApplicationtitleView(Context context) {
        super(context);
        this.mContext = context;
        // Attaching to this view means findViewById on the next line searches the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.title_tilestyle_application, this, true);
        mainTitle = (TextView) findViewById(R.id.itemtitle);
    }

    public void setTitle(String title) {
        mainTitle.setText(title);
    }


}
