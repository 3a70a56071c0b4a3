/*
 * Builds a table widget whose column widths come from a hidden Yoga row of header views. Above the
 * rows sit a header strip, and below them a statistics footer and a placeholder. The constructor
 * copies the Builder settings and calls init. init either builds the child views in code (flex 0)
 * or inflates a layout that includes a SwipeRefreshLayout. A global layout listener reads the Yoga
 * node's computed size, hides the measuring row, writes widths back into the columns, fills the
 * header and footer and installs the layout manager. Row scrolls, header drags, relayouts and
 * adapter changes all read or reset the shared mHorizontalOffset.
 */
package com.ixrenix.apaas.widget.table.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaNode;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.ArrayPlaceholderView;
import com.ixrenix.apaas.base.component.view.PlaceholderType;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.table.adapter.XWTableRowViewAdapter;
import com.ixrenix.apaas.widget.table.callback.XWTableRefreshCallback;
import com.ixrenix.apaas.widget.table.callback.XWTableViewCallback;
import com.ixrenix.apaas.widget.table.layoutmanager.XWTableLayoutManager;
import com.ixrenix.apaas.widget.table.model.Rules;
import com.ixrenix.apaas.widget.table.model.Statisticsrow;
import com.ixrenix.apaas.widget.table.model.TextRectInfo;
import com.ixrenix.apaas.widget.table.model.XWTableColumn;
import com.ixrenix.apaas.widget.table.util.DensityUtil;
import com.ixrenix.apaas.widget.table.util.MeasureTextUtil;
import com.ixrenix.apaas.widget.table.util.Utils;
import com.ixrenix.apaas.widget.view.FormTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Vertical LinearLayout whose children, top to bottom, are the measuring row, the header, the
 * rows, the footer and the placeholder.
 */
public class XWTableView extends LinearLayout {
    private XWTableHeaderYogaLayout headerYogaLayout;
    private XWTableHeaderLayout headerLayout;
    private XWTableRecyclerview contentRV;
    private XWTableBottomLayout bottomLayout;
    private ArrayPlaceholderView placeholder;
    private SwipeRefreshLayout swipeRefreshLayout;
    private XWTableRowViewAdapter rowViewAdapter;
    private XWTableLayoutManager xwTableLayoutManager;


    /**
     * Head views of the columns that have one, in column order; headerLayout receives them only
     * after widths are known.
     */
    private List<View> headerColumnViews;
    /**
     * Bottom views of the columns that have one; constructBottomColumnViews also records each one
     * in columnViewMap against its column.
     */
    private List<View> bottomColumnViews;
    private Map<View, XWTableColumn> columnViewMap=new HashMap<>();
    private List<XWTableColumn> tableColumns;
    private int defaultCellWidth;
    private int minRowHeight;
    private int freezeColumns;
    /**
     * Zero selects children built in code with no pull-to-refresh; any other value inflates
     * R.layout.tableview. The value is also passed on to the RecyclerView and the layout manager.
     */
    private int flex;
    private boolean indexable;
    private boolean checkable;
    private String tableStyle;
    private String mergeablecol;
    /**
     * Pixels the table is scrolled from its left edge. Each scroll step is clamped so it stops at
     * 0 on the left and at actualTableWidth minus this view's width on the right.
     */
    private int mHorizontalOffset;
    private int expectRowHeight;
    private int expectTableWidth;
    private boolean hasStatisticsrows;
    private boolean refreshable;
    private boolean hiddenheader;//是否隐藏列头
    private XWTableViewCallback xwTableViewCallback;
    private XWTableRefreshCallback xwTableRefreshCallback;
    /**
     * Width Yoga computed for the header row; it stays 0 until the global layout listener has run,
     * so clamping before then uses 0.
     */
    private int actualTableWidth;
    private final static float Z_ORDER_VALUE = 3f;

    /**
     * All settings are copied before init, because init reads them while building children and
     * adapters.
     */
    public XWTableView(Context context, Builder builder) {
        super(context);
        this.expectRowHeight = builder.expectRowHeight;
        this.expectTableWidth = builder.expectTableWidth;
        this.freezeColumns = builder.freezeColumns;
        this.tableColumns = builder.xwTableColumns;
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
        init(context);
    }

    /**
     * Runs from the constructor and again from setXwTableColumns, building children, the adapter
     * and listeners from the current fields.
     */
    private void init(Context context) {
        // A null or empty style becomes "default" before it reaches the header, footer and
        // adapter.
        tableStyle = TextUtils.isEmpty(tableStyle) ? "default" : tableStyle;
        // Both lists are built from tableColumns before any child exists; the bottom pass also
        // fills columnViewMap, which updateStaticsData reads.
        headerColumnViews = constructHeaderColumnViews();
        bottomColumnViews = constructBottomColumnViews();
        defaultCellWidth = (int) getResources().getDimension(R.dimen.table_cell_default_width);
        minRowHeight = (int) getResources().getDimension(R.dimen.table_min_row_height);
        setOrientation(VERTICAL);
        // In this branch swipeRefreshLayout is never assigned, so the refresh setup below and
        // cancelRefresh do nothing.
        if (flex == 0) {
            headerYogaLayout = new XWTableHeaderYogaLayout(context);
            headerLayout = new XWTableHeaderLayout(context);
            contentRV = new XWTableRecyclerview(context);
            bottomLayout = new XWTableBottomLayout(context);
            placeholder = new ArrayPlaceholderView(context);
            // The placeholder's minimum height is taken from the default cell width dimension.
            placeholder.setMinimumHeight((int) getResources().getDimension(R.dimen.table_cell_default_width));
            // The order of these addView calls is the vertical order on screen.
            addView(headerYogaLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(headerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(contentRV, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(bottomLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            // The inflated layout supplies all six children by id, including the
            // SwipeRefreshLayout used for pull-to-refresh.
            LayoutInflater.from(context).inflate(R.layout.tableview, this);
            swipeRefreshLayout=findViewById(R.id.swipe_refresh_layout);
            headerYogaLayout = findViewById(R.id.headerYogaLayout);
            headerLayout = findViewById(R.id.headerLayout);
            contentRV = findViewById(R.id.recyclerView);
            bottomLayout = findViewById(R.id.bottomLayout);
            placeholder = findViewById(R.id.placeholder);
        }
        // Columns must be in the Yoga row before the first layout pass, because
        // onGlobalLayoutListener reads their computed widths.
        initHeadYogaLayout();
        if(!hasStatisticsrows&&bottomLayout!=null){
            bottomLayout.setVisibility(GONE);
        }
        // The gesture is enabled only when refreshable is set. It forwards to the refresh
        // callback, and within this class only cancelRefresh stops the spinner.
        if(swipeRefreshLayout!=null){
            swipeRefreshLayout.setEnabled(refreshable);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if(xwTableRefreshCallback!=null){
                        xwTableRefreshCallback.onRefresh();
                    }
                }
            });


        }
        // The footer is hidden here in every case; updateStaticsData makes it visible again when
        // hasStatisticsrows is true.
        bottomLayout.setVisibility(GONE);
        contentRV.setHeaderYogaLayout(headerYogaLayout);
        contentRV.setFlex(flex);
        contentRV.setExpectRowHeight(expectRowHeight);
        contentRV.setColumns(tableColumns);
        // The adapter is only created here; setTableDataCount attaches it to the RecyclerView.
        rowViewAdapter = new XWTableRowViewAdapter(contentRV, xwTableViewCallback);
        rowViewAdapter.setIndexable(indexable);
        headerLayout.setTableStyle(tableStyle);
        bottomLayout.setTableStyle(tableStyle);
        rowViewAdapter.setTableStyle(tableStyle);
        rowViewAdapter.setHasStableIds(true);
        // With no item animator, notifyItemChanged rebinds a row in place without animated
        // transitions.
        contentRV.setItemAnimator(null);
        rowViewAdapter.setExpectRowHeight(expectRowHeight);
        // Row scrolls move the header and footer, and relayouts of the header and footer reapply
        // the stored offset. The one-shot global listener finishes setup once Yoga has measured.
        contentRV.addOnScrollListener(contentRVScrollListener);
        headerLayout.addOnLayoutChangeListener(headerLayoutChangeListener);
        bottomLayout.addOnLayoutChangeListener(bottomLayoutChangeListener);
        getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        // The header reports its drag in the first argument, which is negated and used as the
        // scroll step for all three parts; the second argument is not read.
        headerLayout.setHeaderTouchListener(new XWTableHeaderLayout.HeaderTouchListener() {
            @Override
            public void touch(int action, int dx) {
                scrollAllViews(headerLayout, bottomLayout, contentRV, -action);
            }
        });
    }
   /**
    * Replaces the columns and runs init again. The old views and the pending global layout
    * listener are removed first, and init's listener is registered again after the header is made
    * visible, so each view and listener is there once and the new widths get measured.
    */
   public void setXwTableColumns(List<XWTableColumn> tableColumns){
       this.tableColumns=tableColumns;
       removeAllViews();
       getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
       init(getContext());
       headerYogaLayout.setVisibility(VISIBLE);
       getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
       getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
   }
    /**
     * Attaches the adapter on every call, then sets the row count and the mergeable column. Rows
     * are laid out only once the global layout listener has installed the layout manager.
     */
    public void setTableDataCount(int dataCount) {
        contentRV.setAdapter(rowViewAdapter);
        rowViewAdapter.setDataCount(dataCount);
        rowViewAdapter.setMergeablecol(mergeablecol);
    }

    /**
     * The layout manager needs the measured table width, so it is created only from the global
     * layout listener. It gets the freeze count and flex, and reports adapter changes back so the
     * offset can be reset.
     */
    private void setRVLayouManager(int tableWidth) {
        xwTableLayoutManager = new XWTableLayoutManager(getContext(), tableWidth);
        xwTableLayoutManager.setFreezeColumns(freezeColumns);
        xwTableLayoutManager.setFlex(flex);
        contentRV.setLayoutManager(xwTableLayoutManager);
        xwTableLayoutManager.setRvAdapterChangedListener(rvAdapterChangedListener);
    }

    //滚动头部和底部
    private void scrollHeadAndBottomLayout(ViewGroup headerView, ViewGroup bottomView, int dx) {
        int consumed = dx;
        if (consumed == 0) return;
        //mHorizontalOffset<0向右移动，
        if (mHorizontalOffset + consumed < 0) {
            // 计算最多允许滚动的距离
            consumed = -mHorizontalOffset;
        } else if (mHorizontalOffset + consumed >= (actualTableWidth - getWidth())) {
            // 如果 已经水平已经偏移距离大于总宽减去屏幕宽度，则按照总宽减去屏幕宽度的剩余差值增加偏移量
            consumed = (actualTableWidth - getWidth()) - mHorizontalOffset;
        }
        mHorizontalOffset += consumed;

        // With frozen columns, each non-frozen child is moved on its own so the first
        // freezeColumns children stay put; otherwise the whole group's content is scrolled.
        if (freezeColumns > 0) {
            offsetFreezeColumnHorizontal(headerView,consumed);
            offsetFreezeColumnHorizontal(bottomView,consumed);
        } else {
            offsetColumnHorizontal(headerView,consumed);
            offsetColumnHorizontal(bottomView,consumed);
        }
    }

    //滚动头部、底部和数据部分
    private void scrollAllViews(ViewGroup headerView, ViewGroup bottomView, XWTableRecyclerview recyclerView, int dx) {
        int consumed = dx;
        if (consumed == 0) return;
        //mHorizontalOffset<0向右移动，
        if (mHorizontalOffset + consumed < 0) {
            // 计算最多允许滚动的距离
            consumed = -mHorizontalOffset;
        } else if (mHorizontalOffset + consumed >= (actualTableWidth - getWidth())) {
            // 如果 已经水平已经偏移距离大于总宽减去屏幕宽度，则按照总宽减去屏幕宽度的剩余差值增加偏移量
            consumed = (actualTableWidth - getWidth()) - mHorizontalOffset;
        }
        mHorizontalOffset += consumed;

        if (freezeColumns > 0) {
            offsetFreezeColumnHorizontal(headerView,consumed);
            offsetFreezeColumnHorizontal(bottomView,consumed);
        } else {
            offsetColumnHorizontal(headerView,consumed);
            offsetColumnHorizontal(bottomView,consumed);
        }
        //滚动主要数据部分
        if(recyclerView==null||recyclerView.getVisibility()!=VISIBLE){
            return;
        }
        // Shifts the rows now on screen, then gives the layout manager the step and the new total.
        // The step lets it keep frozen cells in place, and the total lets rows laid out later
        // start at the same offset.
        recyclerView.offsetChildrenHorizontal(-consumed);
        xwTableLayoutManager.offsetFreezeColumnHorizontal(consumed);
        xwTableLayoutManager.setmHorizontalOffset(mHorizontalOffset);
    }

    /**
     * Frozen children are raised on Z so the shifted columns slide beneath them. A positive
     * consumed moves the other children left by that many pixels, and invalidate redraws the
     * group.
     */
    private void offsetFreezeColumnHorizontal(ViewGroup view, int consumed) {
        if(view==null||view.getVisibility()!=VISIBLE){
            return;
        }
        // Raise freeze columns above the others, then offset the remaining columns
        for (int i = 0; i < freezeColumns; i++) {
            View firstRowCell = view.getChildAt(i);
            if (firstRowCell != null) {
                firstRowCell.setZ(3f);
            }
        }
        for (int i = freezeColumns; i < view.getChildCount(); i++) {
            view.getChildAt(i).offsetLeftAndRight(-consumed);
        }
        view.invalidate();
    }

    /**
     * scrollBy moves the group's content, so a positive consumed scrolls the columns left while
     * the group itself stays in place.
     */
    private void offsetColumnHorizontal(ViewGroup view, int consumed) {
        if(view==null||view.getVisibility()!=VISIBLE){
            return;
        }
        view.scrollBy(consumed,0);
    }


    /**
     * 汇总统计数据更新，一次更新所有列的值
     */
    public void updateStaticsData(Statisticsrow statisticsrow){
        if(hasStatisticsrows&&bottomLayout!=null){
            bottomLayout.setVisibility(VISIBLE);}
        // First pass runs only while the footer's own column map is still empty. It fills the
        // views from bottomColumnViews, using columnViewMap to find each view's column.
        if(bottomLayout!=null&&bottomLayout.getColumnViewMap().size()==0&&statisticsrow!=null&&statisticsrow.getKeyStaticsValueMap()!=null){
            if(bottomColumnViews!=null){
                for(View keyview:bottomColumnViews){
                    if(keyview instanceof FormTextView){
                        FormTextView column_textview=(FormTextView)keyview;
                        column_textview.setMaxLines(3);
                        column_textview.setEllipsize(TextUtils.TruncateAt.END);
                        String columnstatisticvalue=null;
                        XWTableColumn xwTableColumn=columnViewMap.get(keyview);
                        columnstatisticvalue=statisticsrow.getKeyStaticsValueMap().get(xwTableColumn.getCode());
                        // The first data column comes after the index and check columns. It is 2
                        // when both are on, 1 when one is on and 0 otherwise, so with indexable
                        // only, the column whose index is 1 shows the title.
                        int configindex=0;
                        if(indexable&&checkable){
                            configindex=2;
                        }else if(indexable||checkable){
                            configindex=1;
                        }
                        // The title replaces the value only when the row has no rule for that
                        // column's code and the title is not empty.
                        if(xwTableColumn.getIndex()==configindex&&!statisticsrow.getKeyRulesMap().containsKey(xwTableColumn.getCode())){
                            // 如果是index列，且不存在values配置，需要显示特殊text,如合计
                            if(!TextUtils.isEmpty(statisticsrow.getTitle())){
                                columnstatisticvalue=statisticsrow.getTitle();
                            }
                        }
                        // A missing value is shown as empty text rather than the string "null".
                        columnstatisticvalue=TextUtils.isEmpty(columnstatisticvalue)?"":columnstatisticvalue;
                        column_textview.setText(columnstatisticvalue);
                        Rules rules=statisticsrow.getKeyRules(xwTableColumn.getCode());
                        // The color comes from the column's rule when it has a non-empty one,
                        // otherwise black. Parse failures fall back to black through either the
                        // default argument or the catch.
                        String textcolor=rules!=null&&!TextUtils.isEmpty(rules.getColor())?rules.getColor():"#000000";
                        int textcolorcode=Color.BLACK;
                        try {
                            textcolorcode = ColorUtil.parseColor(textcolor,Color.BLACK);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        column_textview.setTextColor(textcolorcode);
                    }
                }

            }
        }
        // Second pass writes the same text and color through the footer's column-to-view map. It
        // covers the views the footer lays out itself once addBottomColumnViews has run.
        if(bottomLayout!=null&&bottomLayout.getColumnViewMap()!=null&&statisticsrow!=null&&statisticsrow.getKeyStaticsValueMap()!=null){
            for(Map.Entry<XWTableColumn,View> everyentry:bottomLayout.getColumnViewMap().entrySet()){
                XWTableColumn xwTableColumn=everyentry.getKey();
                View keyview=everyentry.getValue();
                FormTextView column_textview=(FormTextView)keyview;
                column_textview.setMaxLines(3);
                column_textview.setEllipsize(TextUtils.TruncateAt.END);
                String columnstatisticvalue=statisticsrow.getKeyStaticsValueMap().get(xwTableColumn.getCode());
                int configindex=0;
                if(indexable&&checkable){
                    configindex=2;
                }else if(indexable||checkable){
                    configindex=1;
                }
                if(xwTableColumn.getIndex()==configindex&&!statisticsrow.getKeyRulesMap().containsKey(xwTableColumn.getCode())){
                    // 如果是index列，且不存在values配置，需要显示特殊text,如合计
                    if(!TextUtils.isEmpty(statisticsrow.getTitle())){
                        columnstatisticvalue=statisticsrow.getTitle();
                    }
                }
                columnstatisticvalue=TextUtils.isEmpty(columnstatisticvalue)?"":columnstatisticvalue;
                column_textview.setText(columnstatisticvalue);
                Rules rules=statisticsrow.getKeyRules(xwTableColumn.getCode());
                String textcolor=rules!=null&&!TextUtils.isEmpty(rules.getColor())?rules.getColor():"#000000";
                int textcolorcode=Color.BLACK;
                try {
                    textcolorcode = ColorUtil.parseColor(textcolor,Color.BLACK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                column_textview.setTextColor(textcolorcode);
            }
            // Asks for a new layout, since longer text of up to three lines can change the
            // footer's height.
            bottomLayout.requestLayout();

        }

    }

    /**
     * Only switches the placeholder to its empty state; setPlaceholderVisible controls whether it
     * shows.
     */
    public void emptyPlaceholder() {
        placeholder.setPlaceholderType(PlaceholderType.Empty);
    }

    public void setPlaceholderVisible(boolean visibility){
        placeholder.setVisibility(visibility?VISIBLE:GONE);
    }

    public void notifyMainDataChanged() {
        if(rowViewAdapter!=null){
            rowViewAdapter.notifyDataSetChanged();
        }
    }
    /**
     * 局部数据刷新
     */
    public void notifyMainDataItemChanged(int position) {
        if(rowViewAdapter!=null){
            try {
                rowViewAdapter.notifyItemChanged(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the pull-to-refresh spinner; in flex 0 mode there is no SwipeRefreshLayout and nothing
     * happens.
     */
    public void cancelRefresh(){
        if(swipeRefreshLayout!=null){
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Lays the head views out in a Yoga row whose width is fixed when expectTableWidth is
     * positive. Each column's width comes from its flex, configured width, min and max. If none of
     * these is set, the width is measured from its title.
     */
    private void initHeadYogaLayout() {
        headerYogaLayout.setExpectTableWidth(expectTableWidth);
        YogaLayoutS.LayoutParams layoutParams = new YogaLayoutS.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.flexDirection, YogaFlexDirection.ROW.intValue());
        if (expectTableWidth > 0) {
            layoutParams.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.width, expectTableWidth);
        }
        YogaLayoutS.applyLayoutParams(layoutParams, headerYogaLayout.getYogaNode(), headerYogaLayout);
        if(this.tableColumns!=null&&tableColumns.size()>0){
            int index=0;
            for(XWTableColumn xwTableColumn:tableColumns){
                View columnView=xwTableColumn.getHeadView();
                YogaLayoutS.LayoutParams params=xwTableColumn.getLayoutParams();
                int setOthers=0;
                // Processing stops at the first column missing a head view or layout params, so
                // later columns never reach the measuring row.
                if (columnView != null&&params!=null) {
                    int flex=xwTableColumn.getFlex();
                    if (flex > 0) {
                        params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.flex, xwTableColumn.getFlex());
                        setOthers=1;
                    }
                    int configwidth=xwTableColumn.getConfigWidth();
                    if (configwidth > 0) {
                        // Every column except the first one in indexable mode gets 16dp of extra
                        // width; at density 2, a configured width of 100 becomes 132.
                        if(indexable&&index==0){
                            params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.width, xwTableColumn.getConfigWidth());
                        }else {
                            params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.width, xwTableColumn.getConfigWidth()+DisplayUtil.dp2px(16));
                        }
                        setOthers=1;
                    }
                    int minwidth=xwTableColumn.getMinWidth();
                    if (minwidth > 0) {
                        params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.minWidth, xwTableColumn.getMinWidth());
                        setOthers=1;
                    }
                    int maxwidth=xwTableColumn.getMaxWidth();
                    if (maxwidth > 0) {
                        params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.maxWidth, xwTableColumn.getMaxWidth());
                        setOthers=1;
                    }
                    // Measures the title with a 300dp cap; an empty title is replaced by a fixed
                    // fallback text so the column still gets a width.
                    if(setOthers==0){
                        // 未配置任何宽度时按标题文字宽度计算
                        int maxDefaultWidth = DensityUtil.dip2px(getContext(),300);
                        String title=xwTableColumn.getTitle();
                        title=TextUtils.isEmpty(title)?"标题":title;
                        TextRectInfo textRectInfo = MeasureTextUtil.calculateTextRect(getContext(), title, maxDefaultWidth);
                        if(indexable&&index==0){
                            params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.width, textRectInfo.getWidth());
                        }else {
                            params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.width, textRectInfo.getWidth()+DisplayUtil.dp2px(16));
                        }
                    }
                    params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.height,1E21F);
                    params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.minHeight,minRowHeight);
                    // Every margin is zeroed so the widths Yoga computes for the columns sum to
                    // the row's width with no gaps.
                    params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginTop, 0);
                    params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginBottom, 0);
                    params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginVertical, 0);
                    params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginHorizontal, 0);
                    params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginLeft, 0);
                    params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginRight, 0);
                    params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginStart, 0);
                    params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginEnd, 0);
                    params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginAll, 0);
                    headerYogaLayout.addColumnView(columnView, params);
                    // index counts only the columns actually added, which is what the indexable
                    // check for the first column uses.
                    index++;
                }else {
                    return;
                }
            }

        }
    }

    private List<View> constructHeaderColumnViews() {
        List<View> viewGroups = new ArrayList<View>();
        if (tableColumns != null && tableColumns.size() > 0) {
            for (XWTableColumn xwTableColumn : tableColumns) {
                View view = xwTableColumn.getHeadView();
                if (view != null) {
                    viewGroups.add(view);
                }
            }
        }
        return viewGroups;
    }

    /**
     * i follows the position in tableColumns so each bottom view maps to its own column, even when
     * some columns have no bottom view.
     */
    private List<View> constructBottomColumnViews() {
        List<View> viewGroups = new ArrayList<View>();
        if (tableColumns != null && tableColumns.size() > 0) {
            int i=0;
            for (XWTableColumn xwTableColumn : tableColumns) {
                View view = xwTableColumn.getBottomView();
                if (view != null) {
                    viewGroups.add(view);
                    columnViewMap.put(view,tableColumns.get(i));
                }
                i++;
            }
        }
        return viewGroups;
    }

    private RecyclerView.OnScrollListener contentRVScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The rows have already scrolled by dx, so the header and footer follow by the same
            // clamped amount.
            scrollHeadAndBottomLayout(headerLayout, bottomLayout, dx);
        }
    };

    private View.OnLayoutChangeListener headerLayoutChangeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // 重新布局后，根据当前的偏移量重新偏移新的View
            int consumed = 0;
            if (Math.abs(mHorizontalOffset) > 0) {
                if (mHorizontalOffset < 0) {
                    consumed = -mHorizontalOffset;
                } else if (mHorizontalOffset >= (actualTableWidth - getWidth())) {
                    consumed =(actualTableWidth - getWidth())-mHorizontalOffset;
                }

                if (freezeColumns > 0) {
                    offsetFreezeColumnHorizontal(headerLayout,mHorizontalOffset);
                } else {
                    offsetColumnHorizontal(headerLayout,consumed);
                }
            }
        }
    };


    private View.OnLayoutChangeListener bottomLayoutChangeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // 重新布局后，根据当前的偏移量重新偏移新的View
            int consumed = 0;
            if (Math.abs(mHorizontalOffset) > 0) {
                if (mHorizontalOffset < 0) {
                    consumed = -mHorizontalOffset;
                } else if (mHorizontalOffset >= (actualTableWidth - getWidth())) {
                    consumed =(actualTableWidth - getWidth())-mHorizontalOffset;
                }

                if (freezeColumns > 0) {
                    offsetFreezeColumnHorizontal(bottomLayout,mHorizontalOffset);
                } else {
                    offsetColumnHorizontal(bottomLayout,consumed);
                }
            }
            // Scans the children from the second one. If a child has a nonzero Y that differs from
            // the previous child's, or is above the footer's own Y, all children are placed again
            // in one row.
            for(int i=1;i<bottomLayout.getChildCount();i++){
                if(bottomLayout.getChildAt(i)!=null){
                    float currenty=bottomLayout.getChildAt(i).getY();
                    float lastY=bottomLayout.getChildAt(i-1).getY();
                    Log.d("XWTableView","bottomLayout.getChildAt(i).getY():"+currenty+"  bottomLayout.getChildAt(i-1).getY():"+lastY);
                    //child view的排列有bug，重新布局
                    if(bottomLayout.getChildAt(i).getY()!=0&&(bottomLayout.getChildAt(i).getY()!=bottomLayout.getChildAt(i-1).getY()||bottomLayout.getChildAt(i).getY()<bottomLayout.getY())){
                        Log.d("XWTableView","relayout");
                        Log.d("bottomLayoutChangeListener:", "bottomLayout发生重新布局relayout");
                        reLayout(bottomLayout,left,top,right,bottom);
                        break;
                    }
                }

              }
        }
    };

    /**
     * Places each child that is not GONE left to right from the group's padding, using its
     * measured size. Each height is extended by twice Utils.marginV.
     */
    private void reLayout(ViewGroup viewGroup,int left, int top, int right, int bottom){
        int childCount = viewGroup.getChildCount();
        int currentViewLeft = viewGroup.getPaddingLeft();
        int currentViewTop = viewGroup.getPaddingTop();
        int rightPadding = getPaddingRight();
        int bottomPadding = getPaddingBottom();

// 循环布局子 View
        for (int i = 0; i < childCount; i++) {
            View childView = viewGroup.getChildAt(i);

            if (childView != null && childView.getVisibility() != GONE) {
                int childWidth = childView.getMeasuredWidth();
                int childHeight = childView.getMeasuredHeight();

                // 重新设置子 View 的位置和大小
                childView.layout(currentViewLeft, currentViewTop, currentViewLeft + childWidth, currentViewTop + childHeight+Utils.marginV*2);

                // 更新当前位置
                currentViewLeft += childWidth;

            }
        }
    }


    private XWTableLayoutManager.RvAdapterChangedListener rvAdapterChangedListener = new XWTableLayoutManager.RvAdapterChangedListener() {
        @Override
        public void onAdapterChanged() {
            // On an adapter change, the header and footer are moved back by the whole offset and
            // the offset returns to 0.
            if (freezeColumns > 0) {
                offsetFreezeColumnHorizontal(headerLayout, -mHorizontalOffset);
                offsetFreezeColumnHorizontal(bottomLayout,-mHorizontalOffset);
            } else {
                offsetColumnHorizontal(headerLayout, -mHorizontalOffset);
                offsetColumnHorizontal(bottomLayout,-mHorizontalOffset);
            }
            mHorizontalOffset = 0;
        }
    };


    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // 布局发生变化时，设置RecyclerView的布局管理器
            YogaNode yogaNode = headerYogaLayout.getYogaNode();
            // Waits until the Yoga node reports a width other than 1E21F, which this code treats
            // as not yet laid out.
            if (yogaNode != null && yogaNode.getLayoutWidth() != 1E21F) {
                int headHeight = (int) headerYogaLayout.getYogaNode().getLayoutHeight();
                // The measuring row is hidden once read. Its height sizes the header, and its
                // widths are written back into the columns before the header and footer receive
                // their views.
                headerYogaLayout.setVisibility(GONE);
                actualTableWidth = (int) yogaNode.getLayoutWidth();
                Utils.resetTableColumnWidth(yogaNode, tableColumns);
                if(!hiddenheader){
                    ViewGroup.LayoutParams headparams=headerLayout.getLayoutParams();
                    headparams.height=headHeight;
                    headerLayout.addColumnViews(tableColumns ,headerColumnViews);
                }
                setRVLayouManager(actualTableWidth);
                if(hasStatisticsrows){
                    bottomLayout.addBottomColumnViews(tableColumns,bottomColumnViews);
                }

                // Removing itself makes this run once per registration; setXwTableColumns
                // registers it again for new columns.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    };


    /**
     * Every setting defaults to 0, false or null, so flex 0 selects the code-built layout and an
     * empty style becomes "default" in init.
     */
    public static class Builder{
        private Context context;
        private int expectRowHeight;
        private int expectTableWidth;
        private int freezeColumns;
        private List<XWTableColumn> xwTableColumns;
        private XWTableViewCallback xwTableViewCallback;
        private XWTableRefreshCallback xwTableRefreshCallback;
        private boolean hasStatisticsrows;
        private boolean refreshable;
        private int flex;
        private String tableStyle;
        private boolean indexable;
        private boolean checkable;
        private String mergeablecol;
        private boolean hiddenheader;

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

        public XWTableView create() {
            return new XWTableView(context, this);
        }
    }



}
