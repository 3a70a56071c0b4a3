/*
 * Layout arithmetic shared by the table views: deciding each column's pixel width from fixed
 * widths, minimum widths and flex weights, copying widths back from a computed Yoga layout,
 * measuring a row's height from its cell views, and testing whether a screen point lies inside a
 * view. The width methods write into the XWTableColumn objects, so later measuring reads the
 * widths set here.
 */
package com.ixrenix.apaas.widget.table.util;

import android.content.Context;
import android.view.View;

import com.facebook.yoga.YogaNode;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.table.model.TextRectInfo;
import com.ixrenix.apaas.widget.table.model.XWTableColumn;

import java.util.List;

public class Utils {
    /**
     * Cell padding in pixels, converted from dp once when the class loads; the bottom layout pads
     * cells with these, and row heights add marginV above and below.
     */
    public static int marginV = DisplayUtil.dp2px(4);
    public static int marginH = DisplayUtil.dp2px(8);

    /**
     * Measures each view at its column width minus both horizontal margins, with unbounded height,
     * and returns the tallest height, never below the minimum row height, plus two vertical
     * margins. columns must be at least as long as columnViews; hiddenFirst drops the horizontal
     * margin for the first column only.
     */
    public static int measureRowHeight(Context context,List<XWTableColumn> columns, List<View> columnViews, boolean hiddenFirst) {
        int minRowHeight = (int) context.getResources().getDimension(R.dimen.table_min_row_height);
        int maxHeight = minRowHeight;
        for (int i = 0; i < columnViews.size(); i++) {
            View view = columnViews.get(i);
            int currMarginH = marginH;
            if(hiddenFirst && i == 0){
                currMarginH = 0;
            }
            view.measure(View.MeasureSpec.makeMeasureSpec(columns.get(i).getWidth() - (currMarginH * 2), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int contentHeight = view.getMeasuredHeight();
            maxHeight = Math.max(contentHeight, maxHeight);
        }
        return maxHeight + 2 * marginV;
    }

    //表格单元格实际宽度计算
    public static int calTableCellActualWidth(Context context, int actualWidth, int suggestedMinimumWidth, List<XWTableColumn> columns) {
        // Starts from actualWidth, but uses suggestedMinimumWidth whenever actualWidth is zero,
        // negative or smaller than it.
        int contentWidth = actualWidth;
        if (contentWidth == 0 || actualWidth <= 0 || actualWidth < suggestedMinimumWidth) {
            contentWidth = suggestedMinimumWidth;
        }
        if(columns == null){
            return contentWidth;
        }
        //定宽总和
        int sumOfConfigWidth = 0;
        //flex总和
        int sumOfFlex = 0;
        // This pass mutates the columns: a column with only a minimum width is promoted to that
        // fixed width, and a flexible column with flex 0 is given flex 1.
        for (int i = 0; i < columns.size(); i++) {
            XWTableColumn column = columns.get(i);
            //组件属性配置的定宽
            int configWidth = column.getConfigWidth();
            //组件属性配置的最小宽
            int minWidth = column.getMinWidth();
            //如果定宽为0，且配置了最小宽，则使用最小宽
            if(minWidth > 0 && configWidth == 0){
                column.setConfigWidth(minWidth);
                configWidth = minWidth;
            }
            if (configWidth > 0) {
                sumOfConfigWidth += configWidth;
                column.setWidth(configWidth);
            } else {
                int flex = column.getFlex();
                //flex默认配置为1
                if (flex == 0) {
                    flex = 1;
                    column.setFlex(1);
                }
                sumOfFlex += flex;
            }
        }
        if(sumOfConfigWidth > contentWidth){
            //可分配的单元格宽度不满足定宽和，未定宽的列按标题宽度追加
            contentWidth = sumOfConfigWidth;
            // Every column without a fixed width is sized by its title, and each title width is
            // added on, so the returned width exceeds the available one.
            for (int i = 0; i < columns.size(); i++) {
                XWTableColumn column = columns.get(i);
                if (column.getConfigWidth() == 0) {
                    int testWidth = DensityUtil.dip2px(context,300);
                    //测量标题按单行渲染的宽度
                    TextRectInfo rectInfo = MeasureTextUtil.calculateTextRect(context,column.getTitle(),testWidth);
                    column.setWidth(rectInfo.getWidth());
                    contentWidth += rectInfo.getWidth();
                }
            }
        }else{
            //可分配的单元格宽度大于定宽和，剩余空间按flex分配
            int remainingWidth = contentWidth - sumOfConfigWidth;
            for (int i = 0; i < columns.size(); i++) {
                XWTableColumn column = columns.get(i);
                if (column.getConfigWidth() == 0) {
                    // Integer share of the leftover: with content 1000, fixed widths 200 and 150
                    // and flexes 1 and 2, remaining is 650, giving 216 and 433; the rounding
                    // remainder is left unassigned.
                    column.setWidth(column.getFlex() * remainingWidth / sumOfFlex);
                }
            }
        }
        return contentWidth;
    }

    public static void resetTableColumnWidth(YogaNode layoutNode, List<XWTableColumn> columns) {
        // Copies each Yoga child's computed width, rounded, into the column at the same index;
        // extra children are ignored and columns beyond the children keep their width.
        if (layoutNode.getChildCount() > 0) {
            for (int i = 0; i < layoutNode.getChildCount(); ++i) {
                int width = Math.round(layoutNode.getChildAt(i).getLayoutWidth());
                if (i < columns.size()) {
                    columns.get(i).setWidth(width);
                }
            }
        }
    }

    //判断点是否在view上
    public static boolean isTouchPointInView(View view, float x, float y) {
        // Compares against getLocationOnScreen with the measured size, so x and y must be raw
        // screen coordinates; points on the edges count as inside.
        if(view == null){
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        if (y >= top && y <= bottom && x >= left
                && x <= right) {
            return true;
        }
        return false;
    }

}
