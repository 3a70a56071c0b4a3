/*
 * ListView that measures tall enough to show all of its rows instead of scrolling, so it can sit
 * inside another scrolling container.
 */
package ixrenix.quarora.workreports.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class WorkReportCommentListView extends ListView {

    public WorkReportCommentListView(Context context) {
        super(context);
    }

    public WorkReportCommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkReportCommentListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, because its top two
        // bits hold the mode. With AT_MOST the ListView adds up the heights of all rows, and this
        // second measurement replaces the first one.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
