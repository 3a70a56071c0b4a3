/*
 * Wraps an XWTableView as a form component. The nested Builder collects the table settings, and
 * the constructor copies them into fields and then builds the view from those fields. After that,
 * callers push data through refresh and the notify methods. refresh takes a TableModelData, passes
 * its row count and optional statistics row to the view, sets the empty-data placeholder and ends
 * any pull-to-refresh. getView hands the table to the form layout, while getData and setReadonly
 * carry no table state.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.view.View;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.bean.TableModelData;
import com.ixrenix.apaas.widget.table.callback.XWTableRefreshCallback;
import com.ixrenix.apaas.widget.table.callback.XWTableViewCallback;
import com.ixrenix.apaas.widget.table.model.Statisticsrow;
import com.ixrenix.apaas.widget.table.model.XWTableColumn;
import com.ixrenix.apaas.widget.table.view.XWTableView;

import java.util.List;

public class FormTable implements FormViewBehavior<TableModelData> {

    private Context context;
    /**
     * The only view this component exposes. It is created once in the constructor and reused by
     * every later call.
     */
    private XWTableView xwTableView;

    private int expectRowHeight; //单位dp
    private int expectTableWidth;//单位dp
    private int freezeColumns; //向左冻结前面n列
    /**
     * Kept in sync with the view by setXwTableColumns, so it holds the last column list passed in.
     * It is null when the builder never set one.
     */
    private List<XWTableColumn> xwTableColumns; //单元格数据集合
    private XWTableViewCallback xwTableViewCallback;  // 触发view中的点击
    private XWTableRefreshCallback xwTableRefreshCallback; //触发view中的刷新
    private boolean hasStatisticsrows; // 表格是否有统计行
    private boolean refreshable; // 是否可以下拉刷新
    private int flex;  // 数据占比
    private String tableStyle;//按钮样式
    private boolean indexable; //是否显示序号
    private boolean checkable;//是否显示复选按钮
    private String mergeablecol;//执行合并列
    private boolean hiddenheader;//隐藏表头

    /**
     * The fields must be filled before initTableView runs, because the view builder reads them
     * from here. Any builder setter left uncalled arrives as 0, false or null.
     */
    public FormTable(Context context, Builder builder) {
        this.context = context;
        this.expectRowHeight = builder.expectRowHeight;
        this.expectTableWidth = builder.expectTableWidth;
        this.freezeColumns = builder.freezeColumns;
        this.xwTableColumns = builder.xwTableColumns;
        this.xwTableViewCallback = builder.xwTableViewCallback;
        this.xwTableRefreshCallback = builder.xwTableRefreshCallback;
        this.hasStatisticsrows = builder.hasStatisticsrows;
        this.refreshable = builder.refreshable;
        this.flex = builder.flex;
        this.tableStyle = builder.tableStyle;
        this.indexable = builder.indexable;
        this.checkable = builder.checkable;
        this.mergeablecol = builder.mergeablecol;
        this.hiddenheader = builder.hiddenheader;
        initTableView();
    }

    /**
     * Forwards every stored setting to XWTableView.Builder and keeps the created view. It is
     * called only from the constructor, so the view is configured once; of these settings, only
     * the column list can change afterwards, through setXwTableColumns.
     */
    private void initTableView() {
        xwTableView = new XWTableView.Builder(context)
                .setExpectRowHeight(expectRowHeight)  //期望行高
                .setExpectTableWidth(expectTableWidth) //表格宽度
                .setFreezeColumns(freezeColumns)  //向左冻结前面n列
                .setXwTableColumns(xwTableColumns) //单元格数据集合
                .setXwTableViewCallback(xwTableViewCallback) // 触发View中的点击事件
                .setXwTableRefreshCallback(xwTableRefreshCallback) // 触发View中的刷新
                .setHasStatisticsrows(hasStatisticsrows) // 表格是否有统计行
                .setRefreshable(refreshable) //是否支持下拉刷新
                .setFlex(flex)//数据行的占比
                .setTableStyle(tableStyle)//按钮样式
                .setIndexable(indexable)//显示序号
                .setCheckable(checkable)//可复选
                .setMergeablecol(mergeablecol)//可合并的列
                .setHiddenheader(hiddenheader)//隐藏表头
                .create();
    }

    /**
     * Updates both the stored list and the live view so the two do not drift apart.
     */
    public void setXwTableColumns(List<XWTableColumn> xwTableColumns) {
        this.xwTableColumns = xwTableColumns;
        xwTableView.setXwTableColumns(xwTableColumns);
    }

    /**
     * Lets a caller clear the placeholder without supplying data, unlike refresh, which also
     * decides whether the placeholder is visible.
     */
    public void emptyData() {
        xwTableView.emptyPlaceholder(); // 清空占位View
    }

    @Override
    public void refresh(FormViewData<TableModelData> data) {
        // A null wrapper or a null value skips every data update; only the pull-to-refresh
        // indicator is stopped below.
        if (data != null && data.getValue() != null) {
            TableModelData tableModelData = data.getValue();
            // 设置表格数据实际行数
            xwTableView.setTableDataCount(tableModelData.getDataCount());

            // A missing statistics row leaves the previously shown one in place rather than
            // clearing it.
            if (tableModelData.getStatisticsrow() != null) {
                Statisticsrow statisticsrow = tableModelData.getStatisticsrow();
                xwTableView.updateStaticsData(statisticsrow);
            }

            //判断页面是否需要占位，如果数据条数大于0的话，不需要这个占位了
            xwTableView.emptyPlaceholder(); // 清空占位View
            // The placeholder shows only when the count is zero or negative. A count of 3 hides
            // it; a count of 0 shows it.
            xwTableView.setPlaceholderVisible(tableModelData.getDataCount() > 0 ? false : true);
        }
        // Runs on every refresh, including a null one, so a pull-to-refresh is always ended once
        // the caller answers.
        xwTableView.cancelRefresh(); // 隐藏下拉刷新 UI
    }

    /**
     * 刷新表格的统计行
     *
     * @param statisticsrow 统计行数据
     */
    public void refreshStaticsData(Statisticsrow statisticsrow) {
        // Null statistics are ignored, so this method cannot clear the statistics row.
        if (xwTableView != null && statisticsrow != null) {
            xwTableView.updateStaticsData(statisticsrow);
        }
    }

    //通知主表数据 数据改变
    public void notifyMainDataChanged() {
        if(xwTableView!=null){
            xwTableView.notifyMainDataChanged();
        }
    }

    //通知主表数据 某条数据改变
    public void notifyMainDataItemChanged(int position) {
        if(xwTableView!=null){
            // The position is passed to the view unchecked.
            xwTableView.notifyMainDataItemChanged(position);
        }
    }

    @Override
    public View getView() {
        return xwTableView;
    }

    @Override
    public FormViewData<TableModelData> getData() {
        // Always null, so the table's contents are not read back through the form interface.
        return null;
    }

    @Override
    public void setReadonly(boolean isReadonly) {
    }

    /**
     * Fluent builder: each setter returns the same instance, and create passes it to the FormTable
     * constructor. Numbers and flags are copied there, but the column list and the callbacks are
     * shared by reference, so a builder reused for a second table hands it the same objects.
     */
    public static class Builder {
        private Context context;

        private int expectRowHeight; //单位dp
        private int expectTableWidth;//单位dp
        private int freezeColumns; //向左冻结前面n列
        private List<XWTableColumn> xwTableColumns; //单元格数据集合
        private XWTableViewCallback xwTableViewCallback;  // 触发view中的点击
        private XWTableRefreshCallback xwTableRefreshCallback; //触发view中的刷新
        private boolean hasStatisticsrows; // 表格是否有统计行
        private boolean refreshable; // 是否可以下拉刷新
        private int flex;  // 数据占比
        private String tableStyle;//按钮样式
        private boolean indexable; //是否显示序号
        private boolean checkable;//是否显示复选按钮
        private String mergeablecol;//执行合并列
        private boolean hiddenheader;//隐藏表头

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setExpectRowHeight(int expectRowHeight) {
            this.expectRowHeight = expectRowHeight;
            return this;
        }

        public Builder setExpectTableWidth(int expectTableWidth) {
            this.expectTableWidth = expectTableWidth;
            return this;
        }

        public Builder setFreezeColumns(int freezeColumns) {
            this.freezeColumns = freezeColumns;
            return this;
        }

        public Builder setXwTableColumns(List<XWTableColumn> xwTableColumns) {
            this.xwTableColumns = xwTableColumns;
            return this;
        }

        public Builder setXwTableViewCallback(XWTableViewCallback xwTableViewCallback) {
            this.xwTableViewCallback = xwTableViewCallback;
            return this;
        }

        public Builder setXwTableRefreshCallback(XWTableRefreshCallback xwTableRefreshCallback) {
            this.xwTableRefreshCallback = xwTableRefreshCallback;
            return this;
        }

        public Builder setHasStatisticsrows(boolean hasStatisticsrows) {
            this.hasStatisticsrows = hasStatisticsrows;
            return this;
        }

        public Builder setRefreshable(boolean refreshable) {
            this.refreshable = refreshable;
            return this;
        }

        public Builder setFlex(int flex) {
            this.flex = flex;
            return this;
        }

        public Builder setTableStyle(String tableStyle) {
            this.tableStyle = tableStyle;
            return this;
        }

        public Builder setIndexable(boolean indexable) {
            this.indexable = indexable;
            return this;
        }

        public Builder setCheckable(boolean checkable) {
            this.checkable = checkable;
            return this;
        }

        public Builder setMergeablecol(String mergeablecol) {
            this.mergeablecol = mergeablecol;
            return this;
        }

        public Builder setHiddenheader(boolean hiddenheader) {
            this.hiddenheader = hiddenheader;
            return this;
        }

        /**
         * Each call creates a new FormTable, and with it a new XWTableView.
         */
        public FormTable create() {
            return new FormTable(context, this);
        }
    }
}
