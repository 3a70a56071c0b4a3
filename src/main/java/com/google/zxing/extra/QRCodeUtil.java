// dp/sp size helpers of the code generator (written from its callers).
package com.google.zxing.extra;

import android.content.Context;

/** Size helpers of the code generator. */
public class QRCodeUtil {
    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
