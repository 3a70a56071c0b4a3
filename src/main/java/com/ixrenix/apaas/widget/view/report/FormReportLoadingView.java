/*
 * A LinearLayout that inflates layout_loading_view into itself; the chart view lays it over the
 * page as the loading overlay.
 */
package com.ixrenix.apaas.widget.view.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ixrenix.apaas.widget.R;

public class FormReportLoadingView extends LinearLayout {
    public FormReportLoadingView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_loading_view, this, true);

    }
}
