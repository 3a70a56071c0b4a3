/*
 * Shows table rows in a RecyclerView that, when flex is 0, sets its own height to the sum of its
 * rows instead of following the parent's spec, and that slows every fling to half speed. Touch
 * handling works in two steps. On a press, onInterceptTouchEvent records the raw start point and
 * finds the cell view under the finger. On release, onTouchEvent treats travel smaller than
 * touchSlop on both axes as a tap and passes it to that cell if the cell is a FormViewBehavior
 * that asks for nested-scroll handling. currentTouchView carries the cell from the press to the
 * release.
 */
package com.ixrenix.apaas.widget.table.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.table.adapter.XWTableRowViewAdapter;
import com.ixrenix.apaas.widget.table.layoutmanager.XWTableLayoutManager;
import com.ixrenix.apaas.widget.table.model.XWTableColumn;
import com.ixrenix.apaas.widget.table.util.Utils;

import java.util.List;

public class XWTableRecyclerview extends RecyclerView {
    /**
     * The default of -1 leaves measuring to RecyclerView; only 0 switches onMeasure to summing row
     * heights.
     */
    private int flex = -1;
    private XWTableRowLayout tableRowLayout;
    /**
     * When above 0, every row is counted at this height and no row is measured.
     */
    private int expectRowHeight;
    /**
     * Supplies the Yoga node passed to measureRowHeight; it is read during a flex-0 measure when
     * expectRowHeight is not above 0.
     */
    private XWTableHeaderYogaLayout headerYogaLayout;
    private List<XWTableColumn> columns;

    private int touchSlop;//触摸滑动的最小距离，抬手时用于判断是否为点击
    private int mLastX;
    private int mLastY;

    private View currentTouchView = null;//按下时触摸到的单元格视图

    public XWTableRecyclerview(Context context) {
        super(context);
        init(context);
    }

    public XWTableRecyclerview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XWTableRecyclerview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Both velocities are halved before the fling starts; the int compound assignment truncates
     * toward zero, so 1001 becomes 500 and -3 becomes -1.
     */
    @Override
    public boolean fling(int velocityX, int velocityY) {
        //降低速率为原来的50%
        velocityX *= 0.5;
        velocityY *= 0.5;
        return super.fling(velocityX, velocityY);
    }

    private void init(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Scaled to screen density; onTouchEvent compares the travel at release against this
        // value.
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        XWTableRowViewAdapter adapter = (XWTableRowViewAdapter) getAdapter();

        //flex为0时，累加各行高度确定自身高度
        if (flex == 0) {
            if (null == tableRowLayout) {
                // One detached row is inflated once and reused as the measuring template for every
                // row, so measuring creates no view per row.
                tableRowLayout = (XWTableRowLayout) LayoutInflater.from(getContext()).inflate(R.layout.table_row_view, null, false);
            }
            int totalHeight = 0;
            if (null != adapter) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    // Each row adds its height plus marginV above and below; e.g. 3 rows with
                    // expectRowHeight 40 and marginV 8 total 3 × (40 + 16) = 168.
                    int itemHeight = expectRowHeight > 0 ? expectRowHeight : adapter.measureRowHeight(tableRowLayout, i, headerYogaLayout.getYogaNode());
                    totalHeight += itemHeight + 2 * Utils.marginV;
                }
            }
            // The layout manager is given the same summed height that is measured here.
            if (null != getLayoutManager() && getLayoutManager() instanceof XWTableLayoutManager) {
                ((XWTableLayoutManager) getLayoutManager()).setRvLayoutHeight(totalHeight);
            }
            // The height is forced EXACTLY to the sum regardless of heightSpec, so an empty or
            // missing adapter yields height 0.
            setMeasuredDimension(widthSpec, MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY));

        } else {
            super.onMeasure(widthSpec, heightSpec);
        }


    }

    public void setColumns(List<XWTableColumn> columns) {
        this.columns = columns;
    }

    public List<XWTableColumn> getColumns() {
        return columns;
    }

    public void setFlex(int flex) {
        this.flex = flex;
    }


    public void setHeaderYogaLayout(XWTableHeaderYogaLayout headerYogaLayout) {
        this.headerYogaLayout = headerYogaLayout;
    }

    public void setExpectRowHeight(int rowHeight) {
        this.expectRowHeight = rowHeight;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int action = MotionEventCompat.getActionMasked(e);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The start point is taken here too, because a child that takes the press keeps
                // onTouchEvent from seeing it.
                mLastX = (int) e.getRawX();
                mLastY = (int) e.getRawY();
                // Looked up on every press, so a cell from an earlier gesture never reaches
                // ACTION_UP.
                currentTouchView = getTouchViewFromRowLayout(e);
                // Returning true takes the whole gesture from the children, so an editable cell
                // without focus does not get this press directly; onTouchEvent decides what
                // happens at release.
                if (currentTouchView instanceof FormViewBehavior && ((FormViewBehavior) currentTouchView).needHandleNestedScroll()
                        && !currentTouchView.hasFocus()) {
                    //如果是可编辑的视图,触摸时，先不触发选择逻辑
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;

            default:
                break;

        }
        return super.onInterceptTouchEvent(e);
    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int x = (int) e.getRawX();
        int y = (int) e.getRawY();
        int action = MotionEventCompat.getActionMasked(e);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
                //如果是可编辑的视图,触摸时，还未获取到焦点
                if (Math.abs(x - mLastX) < touchSlop && Math.abs(y - mLastY) < touchSlop) {

                    // Travel on both axes is compared with touchSlop, so only a press without
                    // drift counts as a tap.
                    if (currentTouchView instanceof FormViewBehavior && ((FormViewBehavior) currentTouchView).needHandleNestedScroll()) {
                        //触发二次点击的逻辑
                        ((FormViewBehavior) currentTouchView).handleNestedScroll();
                        // The handled tap still goes on to RecyclerView, like any other release.
                        return super.onTouchEvent(e);
                    }
                }
            // An ACTION_UP that is not such a tap falls through to here and reaches the common
            // super call below.
            case MotionEvent.ACTION_MOVE:
                break;

            default:
                break;
        }
        return super.onTouchEvent(e);
    }


    private View getTouchViewFromRowLayout(MotionEvent event) {
        // findChildViewUnder takes coordinates local to this view, while the cell test below uses
        // raw screen coordinates.
        View touchView = this.findChildViewUnder(event.getX(), event.getY());

        if (touchView instanceof XWTableRowLayout) {
            for (int i = 0; i < ((XWTableRowLayout) touchView).getChildCount(); i++) {

                if (((XWTableRowLayout) touchView).getChildAt(i) instanceof XWTableCellLayout) {

                    XWTableCellLayout cellLayout = (XWTableCellLayout) ((XWTableRowLayout) touchView).getChildAt(i);

                    // Only the cell's first child is tested, which is the value view that the row
                    // layout puts in each cell.
                    View view = cellLayout.getChildAt(0);

                    if (Utils.isTouchPointInView(view, event.getRawX(), event.getRawY())) {
                        return view;
                    }
                }
            }
        }
        // Null when the press is outside every row or outside every cell's value view; the
        // FormViewBehavior checks in both touch methods then fail.
        return null;
    }
}
