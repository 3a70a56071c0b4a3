package com.ixrenix.apaas.widget.table.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The cell that holds one column's view in a header, row or bottom line (root of the table_cell_* layouts). */
public class XWTableCellLayout extends RelativeLayout {
    public XWTableCellLayout(Context context) {
        super(context);
    }

    public XWTableCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
