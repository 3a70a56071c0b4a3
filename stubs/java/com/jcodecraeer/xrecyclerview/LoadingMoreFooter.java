// Stand-in for XRecyclerView com.jcodecraeer.xrecyclerview.LoadingMoreFooter: a text line showing
// the load-more state.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class LoadingMoreFooter extends TextView {
    public static final int STATE_LOADING = 0;
    public static final int STATE_COMPLETE = 1;
    public static final int STATE_NOMORE = 2;
    private String loadingHint = "正在加载...";
    private String noMoreHint = "没有了";

    public LoadingMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setNoMoreHint(String hint) { noMoreHint = hint; }

    public void setState(int state) {
        setText(state == STATE_LOADING ? loadingHint : state == STATE_NOMORE ? noMoreHint : "");
    }
}
