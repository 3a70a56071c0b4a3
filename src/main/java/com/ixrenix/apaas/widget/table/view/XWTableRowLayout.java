/*
 * Lays out one table row as a horizontal line of cells, one per column, each wrapping a value view
 * supplied by the caller. addColumnViews builds the cells and a column-to-view map. onMeasure then
 * gives every value view the same height, either the tallest measured value or expectRowHeight, so
 * the cells line up, and sizes each cell to its column width. Every touch that reaches the row is
 * reported to the optional callback before normal dispatch. tableStyle is read while cells are
 * built, so it must be set before addColumnViews.
 */
package com.ixrenix.apaas.widget.table.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.table.callback.XWRowViewTouchCallback;
import com.ixrenix.apaas.widget.table.model.XWTableColumn;
import com.ixrenix.apaas.widget.table.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XWTableRowLayout extends LinearLayout {


    /**
     * Kept from the last non-empty addColumnViews call; onMeasure reads column widths by child
     * index, so its order must match the children.
     */
    private List<XWTableColumn> columns;
    /**
     * Lower bound for a measured row, read from a dimension resource at construction; it does not
     * apply when expectRowHeight is set.
     */
    private int minRowHeight = 0;
    private int cellPadding = 0;
    private int expectRowHeight;
    private Map<XWTableColumn, View> columnViewMap = new HashMap<>();
    private XWRowViewTouchCallback xwRowViewTouchCallback;
    private boolean indexable;
    /**
     * Only compact, basic and simplicity change a cell's background; any other value keeps the
     * background of the inflated cell.
     */
    private String tableStyle = "default";


    public XWTableRowLayout(Context context) {
        super(context);
        init(context);
    }

    public XWTableRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XWTableRowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        minRowHeight = (int) getResources().getDimension(R.dimen.table_min_row_height);
        cellPadding = (int) getResources().getDimension(R.dimen.table_cell_padding);
    }

    public void addColumnViews(List<XWTableColumn> columns, List<View> views, boolean indexable) {

        this.indexable = indexable;
        // A null or empty column list leaves the existing cells, columns and map unchanged, though
        // indexable is still updated.
        if (null != columns && columns.size() > 0) {
            this.columns = columns;
            removeAllViews();
            columnViewMap.clear();
            for (int i = 0; i < columns.size(); i++) {

                // Inflated against this row without being attached, so the cell gets this
                // LinearLayout's layout params before addView.
                XWTableCellLayout cellLayout = (XWTableCellLayout) LayoutInflater.from(getContext()).inflate(R.layout.table_cell_view, this, false);

                if ("compact".equals(tableStyle)) {
                    cellLayout.setBackgroundColor(Color.WHITE);
                } else if ("basic".equals(tableStyle)) {
                    cellLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.cell_content_basic_bg));
                } else if ("simplicity".equals(tableStyle)) {
                    cellLayout.setBackgroundColor(Color.WHITE);
                }
                // views is indexed by column position and needs at least as many entries as there
                // are columns.
                if (null != views.get(i)) {
                    // A view can have only one parent, so a view already placed in another layout
                    // is detached from it first.
                    if (null != views.get(i).getParent()) {
                        ((ViewGroup) views.get(i).getParent()).removeView(views.get(i));
                    }
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    // With indexable set, the first column gets no horizontal margin; every other
                    // cell gets marginH on both sides.
                    int margin = indexable && i == 0 ? 0 : Utils.marginH;
                    params.setMargins(margin, Utils.marginV, margin, Utils.marginV);

                    cellLayout.addView(views.get(i), params);
                }

                addView(cellLayout);
                // A null view still gets an empty cell and a null map value. The map is cleared
                // above, so it holds only the columns of this call.
                columnViewMap.put(columns.get(i), views.get(i));
            }


        }

    }

    public Map<XWTableColumn, View> getColumnViewMap() {
        return columnViewMap;
    }

    public void setXwRowViewTouchCallback(XWRowViewTouchCallback xwRowViewTouchCallback) {
        this.xwRowViewTouchCallback = xwRowViewTouchCallback;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (null != xwRowViewTouchCallback)
            xwRowViewTouchCallback.onRowTouchEvent();
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default pass measures the cells first; the passes below measure them again with
        // fixed sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = minRowHeight;

        if (expectRowHeight <= 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View cellView = getChildAt(i);

                // A height of UNSPECIFIED lets each value view report its natural height at its
                // column's content width.
                int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

                if (cellView instanceof ViewGroup && ((ViewGroup) cellView).getChildAt(0) != null) {
                    View valueView = ((ViewGroup) cellView).getChildAt(0);

                    if (null == valueView) {
                        continue;
                    }
                    // Layout params are rebuilt on every measure with MATCH_PARENT width and the
                    // same margins that addColumnViews used.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    int margin = indexable && i == 0 ? 0 : Utils.marginH;
                    params.setMargins(margin, Utils.marginV, margin, Utils.marginV);

                    valueView.setLayoutParams(params);

                    // The content width is the column width minus both margins; e.g. a 200 px
                    // column with marginH 12 gives 176.
                    valueView.measure(
                            MeasureSpec.makeMeasureSpec(columns.get(i).getWidth() - 2 * margin, MeasureSpec.EXACTLY),

                            heightSpec);
                    // e.g. minRowHeight 40 and value heights 30 and 56 give 56; with marginV 8 the
                    // margins added below make the row 72.
                    maxHeight = Math.max(valueView.getMeasuredHeight(), maxHeight);
                }
            }
        } else {
            // expectRowHeight replaces both the measuring and the minRowHeight floor.
            maxHeight = expectRowHeight;
        }
        maxHeight += 2 * Utils.marginV;

        for (int i = 0; i < getChildCount(); i++) {
            View cellView = getChildAt(i);

            if (cellView instanceof ViewGroup && ((ViewGroup) cellView).getChildAt(0) != null) {
                View valueView = ((ViewGroup) cellView).getChildAt(0);

                int margin = indexable && i == 0 ? 0 : Utils.marginH;

                valueView.getLayoutParams().width = columns.get(i).getWidth() - 2 * margin;
                // Every value view's params height is set to the same final row height that its
                // cell is measured at.
                valueView.getLayoutParams().height = maxHeight;

                // Cells without a value view are skipped here and keep the size from the default
                // pass.
                cellView.measure(MeasureSpec.makeMeasureSpec(columns.get(i).getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));

            }
        }
        // The width is the spec size whatever its mode; the height is the shared row height.
        setMeasuredDimension(widthSize, maxHeight);


    }

    public void setTableStyle(String tableStyle) {
        this.tableStyle = tableStyle;
    }

    public void setExpectRowHeight(int rowHeight) {
        this.expectRowHeight = rowHeight;
    }
}
