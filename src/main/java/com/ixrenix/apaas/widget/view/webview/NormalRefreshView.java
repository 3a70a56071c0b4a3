package com.ixrenix.apaas.widget.view.webview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Pull to refresh: the first child is the refresh head (shown only while refreshing), the second the
 * content. Pulling down while the content is at its top and refreshing is on calls the listener;
 * refreshFinish hides the head again.
 */
public class NormalRefreshView extends LinearLayout {
    private boolean refreshable;
    private boolean refreshing;
    private float downY;
    private OnRefreshWebViewListener listener;
    private final int pullDistance;

    public NormalRefreshView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 8;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (getChildCount() == 1) child.setVisibility(GONE);
    }

    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }

    public void setOnRefreshListener(OnRefreshWebViewListener listener) {
        this.listener = listener;
    }

    /** Ends the refresh after delayMillis. */
    public void refreshFinish(int delayMillis) {
        postDelayed(() -> {
            refreshing = false;
            if (getChildCount() > 0) getChildAt(0).setVisibility(GONE);
        }, delayMillis);
    }

    private boolean contentAtTop() {
        if (getChildCount() < 2) return true;
        View content = getChildAt(1);
        if (content instanceof android.view.ViewGroup && ((android.view.ViewGroup) content).getChildCount() > 0) {
            content = ((android.view.ViewGroup) content).getChildAt(0);
        }
        return !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!refreshable || refreshing) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return ev.getY() - downY > pullDistance && contentAtTop();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && refreshable && !refreshing) {
            refreshing = true;
            if (getChildCount() > 0) getChildAt(0).setVisibility(VISIBLE);
            if (listener != null) listener.onRefresh();
        }
        return true;
    }
}
