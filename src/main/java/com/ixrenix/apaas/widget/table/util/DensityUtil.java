package com.ixrenix.apaas.widget.table.util;

import android.content.Context;

/** dp to px for the table's configured sizes. */
public class DensityUtil {
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
