/*
 * Row of header cells for the table that also turns drags on itself into movement offsets.
 * addColumnViews inflates a cell container per column, styled by the current table style, places
 * each column's view in it at the column's width and full height, and records which view belongs
 * to which column. onTouchEvent keeps the last raw pointer position and hands each move's change
 * to the registered listener.
 */
package com.ixrenix.apaas.widget.table.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.table.model.XWTableColumn;
import com.ixrenix.apaas.widget.table.model.XWTableStyle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XWTableHeaderLayout extends LinearLayout {
    List<XWTableColumn> columns;
    private int compactLineHeight = 0;
    private Map<XWTableColumn,View> columnViewMap = new HashMap<>();
    //表格默认展示样式
    private String tableStyle = XWTableStyle.STYLE_DEFAULT;
    /**
     * Optional; while it is null, moves are still tracked but not reported.
     */
    private HeaderTouchListener headerTouchListener;

    /**
     * Receives the pointer change since the previous event in raw screen pixels, not a total since
     * the touch began.
     */
    public interface HeaderTouchListener{
        void touch(int moveX, int moveY);
    }

    public void setHeaderTouchListener(HeaderTouchListener listener){
        headerTouchListener = listener;
    }

    public XWTableHeaderLayout(Context context) {
        super(context);
        init(context);
    }

    public XWTableHeaderLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XWTableHeaderLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        compactLineHeight = (int) getResources().getDimension(R.dimen.table_row_compact_line_height);
    }

    public void addColumnViews(@NonNull List<XWTableColumn> columns, List<View> columnViews) {
        // Returns early when either list is empty; views are fetched by column index, so
        // columnViews must be at least as long as columns.
        if(columnViews==null||columnViews.size()==0) return;
        if (columns == null || columns.size() <= 0) {
            return;
        }
        this.columns = columns;
        //移除所有子view
        removeAllViews();
        columnViewMap.clear();
        for (int i = 0; i < columns.size(); i++) {
            //cellLayout是一个单元格容器，字容器中有一个或多个字view
            XWTableCellLayout cellLayout = (XWTableCellLayout) LayoutInflater.from(getContext()).inflate(R.layout.table_cell_header_view, this, false);
            // The style is read here, so setTableStyle must come before this call to take effect;
            // the default style keeps the inflated background.
            if (XWTableStyle.STYLE_COMPACT.equals(tableStyle)) {
                cellLayout.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.cell_header_compact_bg));
            }else if(XWTableStyle.STYLE_BASIC.equals(tableStyle)){
                cellLayout.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.cell_header_basic_bg));
            }else if(XWTableStyle.STYLE_SIMPLICITY.equals(tableStyle)){
                cellLayout.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.cell_header_simplicity_bg));
            }
            if (columnViews!=null && columnViews.size() > 0) {
                if (columnViews.get(i) != null) {
                    // Detached first because a view can have only one parent.
                    if (columnViews.get(i).getParent() != null) {
                        ((ViewGroup) columnViews.get(i).getParent()).removeView(columnViews.get(i));
                    }
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(columns.get(i).getWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
                    //将组件的view添加到单元格layout
                    cellLayout.addView(columnViews.get(i), layoutParams);
                }
            }
            // Both the content view and its cell get the column width here; this class has no
            // measure override, so these widths stay as set until the views are added again.
            LinearLayout.LayoutParams layoutParams = new LayoutParams(columns.get(i).getWidth(), LayoutParams.MATCH_PARENT);
            addView(cellLayout, layoutParams);
            columnViewMap.put(columns.get(i), columnViews.get(i));
        }
    }

    public Map<XWTableColumn, View> getColumnViewMap() {
        return columnViewMap;
    }

    public void setTableStyle(String style){
        tableStyle = style;
    }

    /**
     * Last raw pointer position, reset on each down and updated after each move so every reported
     * offset is incremental.
     */
    private int lastX;
    private int lastY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a down at x 100, then moves to 130 and 125, report offsets of 30 and
                // then -5.
                int offsetX = x-lastX;
                int offsetY = y-lastY;
                if(headerTouchListener != null){
                    headerTouchListener.touch(offsetX,offsetY);
                }
                lastX = x;
                lastY = y;
                break;
            default:
                break;
        }
        // Consuming every event, including ACTION_DOWN, keeps the following move events coming to
        // this view.
        return true;
    }
}
