/*
 * Row of footer cells for the table: each column's view is detached from any previous parent,
 * padded and wrapped in an inflated cell container, and the row then sizes itself so every cell
 * gets its column width and one shared height. The style must be set before views are added,
 * because backgrounds are chosen only while cells are inflated. addBottomColumnViews must also run
 * before the first measure, since onMeasure reads the column list it stores and indexes it by
 * child position.
 */
package com.ixrenix.apaas.widget.table.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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
import com.ixrenix.apaas.widget.table.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XWTableBottomLayout extends LinearLayout {
    /**
     * Floor for the row's content height, read from resources in init.
     */
    private int minRowHeight = 0;
    private int cellPadding = 0;
    /**
     * Extra top space in compact style, added to the row height and given to each cell's content
     * as a top margin.
     */
    private int compactLineHeight = 0;
    List<XWTableColumn> columns;
    private Map<XWTableColumn,View> columnViewMap = new HashMap<>();

    private String tableStyle = XWTableStyle.STYLE_DEFAULT;

    public XWTableBottomLayout(Context context) {
        super(context);
        init(context);
    }

    public XWTableBottomLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XWTableBottomLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        minRowHeight = (int) getResources().getDimension(R.dimen.table_min_row_height);
        cellPadding = (int) getResources().getDimension(R.dimen.table_cell_padding);
        compactLineHeight = (int) getResources().getDimension(R.dimen.table_row_compact_line_height);
    }

    /**
     * Does nothing if either list is null or empty; columnViews is read by column index, so it
     * needs at least as many entries as columns.
     */
    public void addBottomColumnViews(@NonNull List<XWTableColumn> columns, @NonNull List<View> columnViews) {
        if (columns == null || columns.size() <= 0) {
            return;
        }
        if (columnViews == null || columnViews.size() <= 0) {
            return;
        }
        this.columns = columns;
        //移除所有子view
        removeAllViews();
        columnViewMap.clear();
        for (int i = 0; i < columns.size(); i++) {
            //cellLayout是一个单元格容器，字容器中有一个或多个字view
            XWTableCellLayout cellLayout = (XWTableCellLayout) LayoutInflater.from(getContext()).inflate(R.layout.table_cell_bottom_view, this, false);
            // Default and unknown styles keep whatever background the inflated cell layout
            // defines.
            if (XWTableStyle.STYLE_COMPACT.equals(tableStyle)) {
                cellLayout.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.cell_bottom_compact_bg));
            }else if(XWTableStyle.STYLE_BASIC.equals(tableStyle)){
                cellLayout.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.cell_bottom_basic_bg));
            }else if(XWTableStyle.STYLE_SIMPLICITY.equals(tableStyle)){
                cellLayout.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.cell_bottom_simplicity_bg));
            }
            if (columnViews.get(i) != null) {
                // A view can have only one parent, so it is taken out of its old container first;
                // adding it while still attached would throw.
                if (columnViews.get(i).getParent() != null) {
                    ((ViewGroup) columnViews.get(i).getParent()).removeView(columnViews.get(i));
                }

                // Content is inset by the same margins that row heights add, so the padding and
                // the height stay in step.
                columnViews.get(i).setPadding(Utils.marginH, Utils.marginV, Utils.marginH, Utils.marginV);
                //将组件的view添加到单元格layout
                cellLayout.addView(columnViews.get(i));
            }
            //将单元格layout添加到行layout
            addView(cellLayout);
            // Entries are added per column. The map is cleared when the cells are rebuilt.
            columnViewMap.put(columns.get(i), columnViews.get(i));
        }
    }

    /**
     * Works in two passes: first find the tallest cell content, then give every cell that height
     * at its column width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // First pass measures each cell's first child at most its column width with unbounded
        // height; the tallest, never below minRowHeight, becomes the content height. Cells that
        // are not view groups or have no child are skipped.
        int maxRowHeight = minRowHeight;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(columns.get(i).getWidth(), MeasureSpec.AT_MOST);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            if (!(child instanceof ViewGroup) || ((ViewGroup) child).getChildAt(0) == null) {
                continue;
            }
            ViewGroup cellLayout = (ViewGroup) child;
            View view = cellLayout.getChildAt(0);
            if(view==null) continue;
            // Params are replaced on every measure with match-parent width and wrap-content
            // height, so the content is measured by its own size rather than a height fixed by the
            // previous pass.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);
            view.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            int height = view.getMeasuredHeight();
            maxRowHeight = Math.max(height, maxRowHeight);
        }
        int rowHeight = maxRowHeight;
        //紧凑模式上边留空
        if (XWTableStyle.STYLE_COMPACT.equals(tableStyle)) {
            rowHeight += compactLineHeight;
        }
        // Second pass example: content heights of 40 and 60 px with a 48 px floor give 60; with an
        // 8 px compact line the row is 68, and each content view gets an 8 px top margin and 60 px
        // height, while other styles give content the full row height.
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof ViewGroup) || ((ViewGroup) child).getChildAt(0) == null) {
                continue;
            }
            ViewGroup cellLayout = (ViewGroup) child;
            View view = cellLayout.getChildAt(0);
            view.getLayoutParams().width = columns.get(i).getWidth();
            if (XWTableStyle.STYLE_COMPACT.equals(tableStyle)) {
                // The top margin is set only when the cell is a RelativeLayout, since only then do
                // the params installed in the first pass belong to it.
                if (child instanceof RelativeLayout) {
                    ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin = compactLineHeight;
                    view.getLayoutParams().height = rowHeight - compactLineHeight;
                }
            } else {
                view.getLayoutParams().height = rowHeight;
            }
            // Each cell is measured exactly at its column width and the shared row height.
            child.measure(MeasureSpec.makeMeasureSpec(columns.get(i).getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
        }
        // Width comes from the spec size whatever its mode; height adds marginV above and below
        // the row.
        setMeasuredDimension(widthSpecSize, rowHeight + 2 * Utils.marginV);
    }

    public Map<XWTableColumn, View> getColumnViewMap() {
        return columnViewMap;
    }

    public void setTableStyle(String style){
        tableStyle = style;
    }
}
