/*
 * A RecyclerView adapter that builds table rows: each holder inflates a row layout, the callback's
 * onCreateView supplies that row's column views, and onBindView fills them for a position. The row
 * count comes only from setDataCount. When the merge setting is non-empty, binding also applies
 * each cell's background style and hides text in continuation cells. measureRowHeight binds one
 * reused model into a given row layout to compute a row's height. Style, indexable and expected
 * height are read when a holder is created, so set them before rows are built.
 */
package com.ixrenix.apaas.widget.table.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.yoga.YogaNode;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.table.callback.XWTableViewCallback;
import com.ixrenix.apaas.widget.table.model.XWRowModel;
import com.ixrenix.apaas.widget.table.model.XWTableCellBgStyle;
import com.ixrenix.apaas.widget.table.model.XWTableColumn;
import com.ixrenix.apaas.widget.table.util.Utils;
import com.ixrenix.apaas.widget.table.view.XWTableCellLayout;
import com.ixrenix.apaas.widget.table.view.XWTableRecyclerview;
import com.ixrenix.apaas.widget.table.view.XWTableRowLayout;

import java.util.List;
import java.util.Map;

public class XWTableRowViewAdapter extends RecyclerView.Adapter<XWTableRowViewAdapter.XWTableRowViewHolder> {

    private List<XWTableColumn> columns;
    private XWTableRecyclerview recyclerView;
    private int dataCount;
    private boolean indexable;
    private int expectRowHeight;
    private Context mContext;
    private int minRowHeight;
    private String mergeablecol;
    /** xwRowModel作为测量高度使用 */
    private XWRowModel measureRowModel;

    private XWTableViewCallback xwTableViewCallback;

    private String tableStyle = "default";


    public XWTableRowViewAdapter(XWTableRecyclerview tableRecyclerview, XWTableViewCallback tableViewCallback) {
        this.columns = tableRecyclerview.getColumns();
        this.recyclerView = tableRecyclerview;
        this.mContext = tableRecyclerview.getContext();
        this.xwTableViewCallback = tableViewCallback;

        minRowHeight = (int) mContext.getResources().getDimension(R.dimen.table_min_row_height);
    }

    public void setIndexable(boolean indexable) {
        this.indexable = indexable;
    }

    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    public void setTableStyle(String tableStyle) {
        this.tableStyle = tableStyle;
    }

    @NonNull
    @Override
    public XWTableRowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cast requires the inflated layout's root to be an XWTableRowLayout, or creation
        // throws ClassCastException.
        XWTableRowLayout xwTableRowLayout = (XWTableRowLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.table_row_view, parent, false);
        // The empty model is kept only when no callback is set; otherwise the callback's returned
        // model replaces it.
        XWRowModel xwRowModel = new XWRowModel();
        if (xwTableViewCallback != null) {
            xwRowModel = xwTableViewCallback.onCreateView(xwTableRowLayout);
        }
        List<View> columnViews = xwRowModel.getColumnViews();

        // Read once per holder, so a later setExpectRowHeight reaches only holders created
        // afterwards.
        xwTableRowLayout.setExpectRowHeight(expectRowHeight);

        xwTableRowLayout.setTableStyle(tableStyle);
        xwTableRowLayout.addColumnViews(columns, columnViews, indexable);

        return new XWTableRowViewHolder(xwTableRowLayout, xwRowModel);
    }


    @Override
    public void onBindViewHolder(@NonNull XWTableRowViewHolder holder, int position) {
        if (xwTableViewCallback != null) {
            xwTableViewCallback.onBindView(holder.xwRowModel, position);
        }

        List<View> controlViews = holder.xwRowModel.getColumnViews();
        // Merge styling runs only for a non-empty merge setting, and only for views that have an
        // entry in the model's style map.
        if (!TextUtils.isEmpty(mergeablecol)) {
            Map<View, String> cellBgStyleMap = holder.xwRowModel.getCellBgStyleMap();
            for (View v : controlViews) {
                if (cellBgStyleMap.containsKey(v)){
                    String cellStyle = cellBgStyleMap.get(v);
                    int cellBgResource = XWTableCellBgStyle.getCellBgResource(cellStyle);
                    // Middle and bottom pieces of a merged block turn INVISIBLE, keeping their
                    // space while the text shows in other pieces. Setting VISIBLE otherwise resets
                    // a recycled view that was hidden for an earlier position.
                    if ("middle".equals(cellStyle) || "bottom".equals(cellStyle)) {
                        //中间块隐藏文本
                        v.setVisibility(View.INVISIBLE);
                    } else {
                        v.setVisibility(View.VISIBLE);
                    }
                    // Assumes each column view's direct parent is an XWTableCellLayout, the
                    // background being set on that cell container.
                    XWTableCellLayout cellLayout = (XWTableCellLayout) v.getParent();
                    cellLayout.setBackgroundResource(cellBgResource);
                }
            }
        }

    }

    public int measureRowHeight(XWTableRowLayout xwTableRowLayout, int position, YogaNode rowNode) {
        //创建一个虚拟view虚拟test
        if (xwTableViewCallback != null && measureRowModel == null) {
            measureRowModel = new XWRowModel();
            measureRowModel = xwTableViewCallback.onCreateView(xwTableRowLayout);
        }

        // Without a callback there is no model, so the height is 0.
        if (measureRowModel == null) {
            return 0;
        }


        List<View> testColumnViews = measureRowModel.getColumnViews();
        xwTableRowLayout.setTableStyle(tableStyle);
        xwTableRowLayout.addColumnViews(columns, testColumnViews, indexable);

        if (xwTableViewCallback != null) {
            // The flag is true only while the position is bound and measured, letting the callback
            // tell measurement from display; it is cleared after onMeasureFinish.
            measureRowModel.setMeasuring(true);
            xwTableViewCallback.onBindView(measureRowModel, position);
        }

        // Column widths are reset from the row node before measuring, so the height reflects the
        // current widths.
        Utils.resetTableColumnWidth(rowNode, columns);
        int rowHeight = Utils.measureRowHeight(xwTableRowLayout.getContext(), columns, testColumnViews, indexable);

        if (xwTableViewCallback != null) {
            xwTableViewCallback.onMeasureFinish(measureRowModel, position);
            measureRowModel.setMeasuring(false);
        }

        return rowHeight;
    }

    class XWTableRowViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the column views created for this holder; each bind refills those same views.
         */
        XWRowModel xwRowModel;

        private XWTableRowViewHolder(@NonNull View itemView, XWRowModel xwRowModel) {
            super(itemView);
            this.xwRowModel = xwRowModel;
        }
    }

    public List<XWTableColumn> getColumns() {
        return columns;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so the id of a row changes when its position changes.
        return position;
    }

    @Override
    public int getItemCount() {
        // Returns the value last given to setDataCount, zero by default, which shows no rows.
        return dataCount;
    }

    public void setExpectRowHeight(int height) {
        this.expectRowHeight = height;
    }

    public void setMergeablecol(String mergeablecol) {
        this.mergeablecol = mergeablecol;
    }
}
