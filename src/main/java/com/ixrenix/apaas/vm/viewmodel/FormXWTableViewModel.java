/*
 * Backs a form table control: it turns the configured column beans into column view models and
 * XWTableColumn specs, builds a FormTable view in initView, and keeps one row view model per data
 * row in the inherited rowVMs and showingRowVMs lists. Rendering goes through xwTableViewCallback.
 * onCreateView makes a set of column view models for each recycled row layout, onBindView hands
 * their behaviors to the bound row's cell view models through viewReuse, and onMeasureFinish
 * undoes that handover after a measuring pass. Row data enters through updateValue, insertRows and
 * deleteRows, which rebuild rows, merged-cell styles, auto index and the statistics row before
 * pushing a TableModelData to the behavior in updateView. The class also replays cached cell
 * values, reports checked rows, applies column-wide property changes and renders itself as
 * fixed-width text rows for printing.
 */
package com.ixrenix.apaas.vm.viewmodel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.bean.EventTriggerBean;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS;
import com.ixrenix.apaas.base.component.view.CacheValueInfo;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.view.OnPageCacheNeedChangeListener;
import com.ixrenix.apaas.base.component.view.OnTabValueChangeListener;
import com.ixrenix.apaas.base.component.view.PageCacheGetValueDelegate;
import com.ixrenix.apaas.base.component.view.ValidateResult;
import com.ixrenix.apaas.base.component.viewmodel.PagingModel;
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;
import com.ixrenix.apaas.base.component.vm.DataVM;
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture;
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerColVM;
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM;
import com.ixrenix.apaas.engine.bizuiengine.protocol.CacheConditionProperty;
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.engine.bizuiengine.protocol.TabControlProtocol;
import com.ixrenix.apaas.engine.form.model.FormIndexPath;
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter;
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.SafeParser;
import com.ixrenix.apaas.vm.model.TableRow;
import com.ixrenix.apaas.vm.model.widget.FormXWTableBean;
import com.ixrenix.apaas.vm.protocol.BluePrintContent;
import com.ixrenix.apaas.vm.protocol.BluePrintContentProtocol;
import com.ixrenix.apaas.vm.protocol.BluePrintHelper;
import com.ixrenix.apaas.vm.protocol.BluePrintNextLine;
import com.ixrenix.apaas.vm.protocol.BluePrintTextContent;
import com.ixrenix.apaas.vm.protocol.TextAlign;
import com.ixrenix.apaas.vm.protocol.TextContentCtrl;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.bean.TableModelData;
import com.ixrenix.apaas.widget.table.callback.XWRowViewTouchCallback;
import com.ixrenix.apaas.widget.table.callback.XWTableRefreshCallback;
import com.ixrenix.apaas.widget.table.callback.XWTableViewCallback;
import com.ixrenix.apaas.widget.table.model.Rules;
import com.ixrenix.apaas.widget.table.model.Statisticsrow;
import com.ixrenix.apaas.widget.table.model.XWRowModel;
import com.ixrenix.apaas.widget.table.model.XWTableColumn;
import com.ixrenix.apaas.widget.table.model.XWTableRowStyle;
import com.ixrenix.apaas.widget.table.util.DensityUtil;
import com.ixrenix.apaas.widget.table.view.XWTableRowLayout;
import com.ixrenix.apaas.widget.table.view.XWTableView;
import com.ixrenix.apaas.widget.view.FormTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rows are TableRow instances. reUseViewMap and measuringRestoreMap track which view model
 * currently drives each cell view, so a recycled row layout is bound to only one row's cells at a
 * time.
 */
public class FormXWTableViewModel extends FormArrayMiddlewareViewModel implements BluePrintContentProtocol {

    /**
     * Created in initView and null before that, which is why every method that notifies the table
     * checks it first.
     */
    private FormTable formTable;

    /**
     * Holds one view model per bean in totalColumns. setStatistisrow maps statistics rules to
     * column codes by position in this list.
     */
    private List<FormViewModel> columnVMs;
    /**
     * Holds the header cells. extraSetting matches them to columns by code, while printContent
     * reads their alignment by position.
     */
    private List<FormViewModel> headerColumnVMs;
    /**
     * Built only when the bean reports statistics rows, and stays null otherwise, which
     * extraSetting allows for.
     */
    private List<FormViewModel> bottomColumnVMs;

    /**
     * Both values are dip strings that initView converts to pixels. A missing or non-numeric value
     * leaves the size at 0.
     */
    private String expectSheetWidth;
    private String expectRowHeight;

    /**
     * Lists the non-hidden visible columns in display order. It is rebuilt when a column's hidden
     * state changes, and printContent sizes its output from it.
     */
    private List<XWTableColumn> tableColumns;

    /**
     * Keeps the last data pushed to the view so viewDidLoad and updateHeaderColHidden can push it
     * again.
     */
    private TableModelData tableModelData;

    /**
     * setMergeCellBg indexes this list by position, so its order must match the display order,
     * including the index and check columns.
     */
    private List<ViewBean> visibleColumns;

    /**
     * onCreateView builds each recycled row layout's column view models from these beans.
     * updateHeaderColHidden toggles their hidden flags.
     */
    private List<ViewBean> modelWithoutEventArray;

    /**
     * Set when a cache value arrives before any rows exist. updateValue replays cacheValueInfos
     * after loading rows and then clears the flag.
     */
    private boolean hasCacheValueAndNotUpdate;
    private List<CacheValueInfo> cacheValueInfos = new ArrayList<>();

    /**
     * Fired by a row's check-button listener each time that button's value changes.
     */
    private EventTriggerBean onCheckedEvent;

    private Map<String, Integer> codeColumnPosMap;

    /**
     * Fields marked with Expose are the ones Gson includes when it is configured to serialize only
     * exposed fields.
     */
    @Expose
    private String freezecol;
    @Expose
    private String refreshable;
    @Expose
    private String style;
    private String primarykey;
    /**
     * Only the first entry of statisticsrows is used. statisticsrow holds it once setStatistisrow
     * has run.
     */
    private boolean hasStatisticsrows;
    private List<Statisticsrow> statisticsrows;
    private Statisticsrow statisticsrow;
    private String indexable;
    private String checkable;
    /**
     * A numeric string giving how many leading data columns may merge equal cells vertically. An
     * empty value turns merging off.
     */
    private String mergeablecol;

    private String hiddenheader;

    /**
     * True when the control or its rows are read-only ("1"). Cell view models whose own readonly
     * is empty inherit this flag.
     */
    private boolean tableReadOnly;

    /**
     * A single shared instance that getColSubVMs refills on each call, so callers must use it
     * before the next call.
     */
    ArrayContainerColVM colVM = new ArrayContainerColVM();

    /**
     * Sets the inherited rowClass to TableRow, because rows are cast to TableRow throughout this
     * class.
     */
    public FormXWTableViewModel() {
        this.rowClass = TableRow.class;
    }

    @Override
    public void setModel(ControlBean value) {
        super.setModel(value);
        // Looked up once here rather than on every check change.
        onCheckedEvent = this.getEvent("onchecked");
        FormXWTableBean model = (FormXWTableBean) value;
        this.visibleColumns = model.visibleColumns;
        this.freezecol = model.freezeCol;
        this.refreshable = model.refreshable;
        this.style = model.style;
        this.primarykey = model.primaryKey;
        this.hasStatisticsrows = model.hasStatisticsRows;
        this.statisticsrows = model.statisticsRows;
        this.indexable = model.indexable;
        this.checkable = model.checkable;
        this.mergeablecol = model.mergeablecol;
        this.hiddenheader = model.hiddenheader;
        // Computed before parseColumn, parseHeaderColumn and parseBottomColumn because
        // setColumnVMReadonly reads it.
        this.tableReadOnly = "1".equals(model.getReadonly()) || "1".equals(model.rowReadOnly);
        this.expectRowHeight = getModel().expectRowHeight;
        this.columnVMs = parseColumn();
        this.headerColumnVMs = parseHeaderColumn();
        if(hasStatisticsrows){
            this.bottomColumnVMs = parseBottomColumn();
        }
    }

    /**
     * Casts the stored model to the table bean type. Any other bean type throws
     * ClassCastException.
     */
    FormXWTableBean getModel(){
        return (FormXWTableBean) this.model;
    }

    /**
     * Builds one column spec per visible bean that is not hidden. Empty sizes become 0, and other
     * sizes are parsed as integers (non-numeric text throws) and converted from dip to pixels. The
     * index counts only kept columns: for beans A, hidden B and C, A gets 0 and C gets 1.
     */
    private List<XWTableColumn> getColumns(Context context){
        List<XWTableColumn> xwTableColumns = new ArrayList<>();
        int i = 0;
        for (ViewBean columnBean :
                getModel().visibleColumns) {
            if("1".equals(columnBean.getHidden())){
                continue;
            }
            XWTableColumn column = new XWTableColumn();
            column.setFlex(TextUtils.isEmpty(columnBean.getFlex()) ? 0 : Integer.parseInt(columnBean.getFlex()));
            column.setConfigHeight(TextUtils.isEmpty(columnBean.getHeight()) ? 0 : DensityUtil.dip2px(context, Integer.parseInt(columnBean.getHeight())));
            column.setConfigWidth(TextUtils.isEmpty(columnBean.getWidth()) ? 0 : DensityUtil.dip2px(context, Integer.parseInt(columnBean.getWidth())));
            column.setMinWidth(TextUtils.isEmpty(columnBean.getMinWidth()) ? 0 : DensityUtil.dip2px(context, Integer.parseInt(columnBean.getMinWidth())));
            column.setMaxWidth(TextUtils.isEmpty(columnBean.getMaxWidth()) ? 0 : DensityUtil.dip2px(context, Integer.parseInt(columnBean.getMaxWidth())));
            column.setTitle(columnBean.getTitle());
            column.setCode(columnBean.getCode());
            column.setIndex(i);
            // Needs headerColumnVMs and bottomColumnVMs from setModel, so this method must not run
            // before the model is set.
            extraSetting(column);
            xwTableColumns.add(column);
            i++;
        }
        return xwTableColumns;
    }

    // Attaches the matching header and bottom views to the column
    private void extraSetting(XWTableColumn column) {
        // A column without a code cannot be matched, so it gets no header or bottom view.
        String columnCode = column.getCode();
        if (TextUtils.isEmpty(columnCode)) {
            return;
        }
        if (this.headerColumnVMs != null && !this.headerColumnVMs.isEmpty()) {
            for (FormViewModel headerColumnVM : this.headerColumnVMs) {
                // Only the first header view model with the same code is used, and the loop breaks
                // after it.
                if (columnCode.equals(headerColumnVM.getCode())) {
                    YogaLayoutS.LayoutParams layoutParams = headerColumnVM.layoutParamConfig(getContext());
                    // The header cell's height is overridden, its minimum height comes from the
                    // table_min_row_height dimension, and every margin is zeroed so the cell fills
                    // its column slot.
                    layoutParams.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.height,1E21F);
                    layoutParams.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.minHeight,(int)getContext().getResources().getDimension(R.dimen.table_min_row_height));
                    layoutParams.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginTop,0);
                    layoutParams.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginBottom,0);
                    layoutParams.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginVertical,0);
                    layoutParams.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginHorizontal,0);
                    layoutParams.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginLeft,0);
                    layoutParams.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginRight,0);
                    layoutParams.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginStart,0);
                    layoutParams.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginEnd ,0);
                    layoutParams.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginAll,0);
                    View view = headerColumnVM.getView(ApplicationContext.context);
                    if (view != null) {

                        String text = headerColumnVM.getTitle();

                        // Header cells that hold a simple value show their title as that value.
                        if (headerColumnVM instanceof SimpleValueProtocol) {
                            SimpleValueProtocol simpleValueProtocol = (SimpleValueProtocol) headerColumnVM;
                            simpleValueProtocol.updateValue(text, null);
                        }
                        column.setHeadView(view);
                        column.setLayoutParams(layoutParams);
                    }
                    break;
                }
            }
        }

        if (this.bottomColumnVMs != null && !this.bottomColumnVMs.isEmpty()) {
            for (FormViewModel bottomColumnVM : this.bottomColumnVMs) {
                // The first bottom view model with a matching code supplies the footer view, and
                // its simple value starts as an empty string.
                if (columnCode.equals(bottomColumnVM.getCode())) {
                    View bottomComponentView = bottomColumnVM.getView(ApplicationContext.context);
                    if (bottomColumnVM instanceof SimpleValueProtocol){
                        SimpleValueProtocol simpleValueProtocol = (SimpleValueProtocol)bottomColumnVM;
                        simpleValueProtocol.updateValue("", null);
                    }
                    if (bottomComponentView != null) {
                        column.setBottomView(bottomComponentView);
                    }
                    break;
                }
            }
        }
    }

    /*
    * Hands the behavior of a reused column view over to the row view model
    * */
    public void viewReuse(FormViewModel originView, FormViewModel newView){
        // Does nothing when either side is null or the column view model has no behavior, that is,
        // no created view to hand over.
        if (originView == null){
            return ;
        }
        if(originView.getBehavior() == null){
            return;
        }
        if (newView == null){
            return ;
        }
        FormViewBehavior behavior = originView.getBehavior();

        // If this behavior was already handed to another view model, that one is detached first,
        // so two view models never drive the same view.
        if(this.reUseViewMap.containsKey(behavior)){
            FormViewModel originViewModel = this.reUseViewMap.get(behavior);
            originViewModel.setBehavior(null);
        }

        // The handover happens only when both codes are non-empty and equal. The column view model
        // takes the row cell's events, the row cell takes the behavior and is loaded and prepared
        // for display, and reUseViewMap records the new owner.
        if (!TextUtils.isEmpty(originView.getCode()) && !TextUtils.isEmpty(newView.getCode()) && originView.getCode().equals(newView.getCode())) {
            originView.setEventList(newView.getEventSet());
            newView.setBehavior(behavior);
            newView.viewDidLoad(behavior);
            newView.viewPrepareDisplay();
            // Passing the cell's own hidden state back in applies it to the newly attached view.
            newView.setHidden(newView.isHidden() ? "1" : "0");
            newView.viewPrepareDisplay();
            // Clears any validation result on the incoming cell.
            if (newView instanceof ConstraintCheckProtocol){
                ((ConstraintCheckProtocol)newView).resetCheckResult();
            }
            reUseViewMap.put(behavior, newView);
        }

        // Nested cells are matched by code one level deep. This runs even when the top-level codes
        // differed, as long as both sides have sub view models.
        Map<String,FormViewModel>  originSubViews = originView.getSubViewModelCodeMap();
        Map<String,FormViewModel>  newSubViews = newView.getSubViewModelCodeMap();

        if (originSubViews != null && originSubViews.size() > 0 && newSubViews != null && newSubViews.size() > 0){
            for (Map.Entry<String, FormViewModel> entry : originSubViews.entrySet()){
                String subCode = entry.getKey();
                FormViewModel newSubViewModel = newSubViews.get(subCode);
                if (newSubViewModel != null) {
                    FormViewModel originSubViewModel = entry.getValue();
                    FormViewBehavior subViewBehavior = originSubViewModel.getBehavior();
                    // A sub view model without a behavior has no view to hand over and is skipped.
                    if (subViewBehavior != null) {
                        originView.setEventList(newView.getEventSet());

                        // Same detach rule as the top level: the sub view's previous owner loses
                        // the behavior before the new cell takes it.
                        if(reUseViewMap.containsKey(subViewBehavior)){
                            FormViewModel subOriginViewModel = reUseViewMap.get(subViewBehavior);
                            subOriginViewModel.setBehavior(null);
                        }

                        newSubViewModel.setBehavior(subViewBehavior);
                        newSubViewModel.viewDidLoad(subViewBehavior);
                        newSubViewModel.viewPrepareDisplay();
                        newSubViewModel.setHidden(newSubViewModel.isHidden() ? "1" : "0");
                        newSubViewModel.viewPrepareDisplay();
                        if (newSubViewModel instanceof ConstraintCheckProtocol){
                            ((ConstraintCheckProtocol)newSubViewModel).resetCheckResult();
                        }
                        reUseViewMap.put(subViewBehavior, newSubViewModel);
                    }
                }
            }
        }
    }


    @Override
    protected FormViewBehavior initView(Context context) {
        // The three parses share one try block, so a failure in an earlier parse leaves the later
        // values at 0. For example, a null freezecol throws NumberFormatException before either
        // size is read.
        int freezeCol = 0;
        int expectSheetWidth = 0;
        int expectRowHeight = 0;
        try {
            freezeCol = Integer.parseInt(this.freezecol);
            expectSheetWidth = DensityUtil.dip2px(context, Integer.parseInt(this.expectSheetWidth));
            expectRowHeight = DensityUtil.dip2px(context, Integer.parseInt(this.expectRowHeight));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The index and check columns sit to the left of the data columns, so a positive freeze
        // count grows to cover them. freezecol "2" with both enabled freezes 4 columns, while a
        // count of 0 stays 0.
        if ("1".equals(this.indexable) && (freezeCol > 0)) {
            freezeCol += 1;
        }
        if ("1".equals(this.checkable) && (freezeCol > 0)) {
            freezeCol += 1;
        }

        // Built here rather than in setModel because dip-to-pixel conversion needs the Context.
        this.tableColumns = getColumns(context);

        // getFlex() is parsed with Integer.parseInt, so a non-numeric flex throws here.
        this.formTable = new FormTable.Builder(context)
                .setExpectRowHeight(expectRowHeight)
                .setExpectTableWidth(expectSheetWidth)
                .setFreezeColumns(freezeCol)
                .setXwTableColumns(this.tableColumns)
                .setXwTableViewCallback(xwTableViewCallback)
                .setXwTableRefreshCallback(xwTableRefreshCallback)
                .setHasStatisticsrows(hasStatisticsrows)
                .setRefreshable("1".equals(this.refreshable))
                .setFlex(Integer.parseInt(getFlex()))
                .setTableStyle(style)
                .setIndexable("1".equals(this.indexable))
                .setCheckable("1".equals(this.checkable))
                .setMergeablecol(this.mergeablecol)
                .setHiddenheader("1".equals(this.hiddenheader))
                .create();
        // Refreshes statistics for any rows loaded before the view was created.
        calculateStaticrow(this.showingRowVMs);
        EventTriggerBean event = getEvent("onload");
        // When onload has a non-blank handler, the table is emptied only after that handler
        // completes. Otherwise it is emptied immediately. The handler must be non-null for the
        // isBlank call.
        if (event != null && !event.getHandler().isBlank()) {
            execOnLoad2(null, done -> {
                this.formTable.emptyData();
            });
        } else {
            this.formTable.emptyData();
        }
        return this.formTable;
    }

    /**
     * Maps a row cell view model to the behavior it held before a measuring bind took it over.
     * onMeasureFinish gives each entry back once.
     */
    private Map<FormViewModel, FormViewBehavior> measuringRestoreMap = new HashMap<>();
    /**
     * Maps a cell behavior, meaning a view, to the view model currently driving it, so a new owner
     * can detach the old one.
     */
    private Map<FormViewBehavior, FormViewModel> reUseViewMap = new HashMap<>();

    /**
     * Bridges the table widget and the row view models: creating recycled row layouts, binding
     * them to a row position, and cleaning up after measurement.
     */
    XWTableViewCallback xwTableViewCallback = new XWTableViewCallback() {
        @Override
        public XWRowModel onCreateView(XWTableRowLayout rowLayout) {
            XWRowModel model = new XWRowModel();
            List<Object> columnViewModels = new ArrayList<>();
            List<View> columnViews = new ArrayList<>();
            for (int i = 0; i < modelWithoutEventArray.size(); i++) {
                ViewBean viewBean = modelWithoutEventArray.get(i);
                if("1".equals(viewBean.getHidden())){
                    continue;
                }
                FormViewModel columnViewModel = parseTable(viewBean);
                if (columnViewModel != null) {
                    View fcView = columnViewModel.getView(getContext());
                    columnViews.add(fcView);
                    columnViewModels.add(columnViewModel);
                }
            }
            model.setColumnViews(columnViews);
            model.setColumnViewModels(columnViewModels);
            model.setRowLayout(rowLayout);
            return model;
        }

        @Override
        public void onBindView(XWRowModel model, final int rowPosition) {
            XWTableRowLayout rowLayout = model.getRowLayout();
            rowLayout.setContentDescription(getModel().getType() +"_"+rowPosition);
            if (rowLayout != null) {
                rowLayout.setXwRowViewTouchCallback(new XWRowViewTouchCallback() {
                    @Override
                    public void onRowTouchEvent() {
                        focusIndexPath.row = rowPosition;
                    }
                });
            }

            List<FormViewModel> columnViewModels = (List) model.getColumnViewModels();
            // Binding is skipped when no rows are showing, and also for any position past the end
            // of showingRowVMs.
            if (showingRowVMs.size() <= 0) {
                return;
            }
            if (rowPosition < showingRowVMs.size()) {
                ArrayContainerRowVM rowViewModel = showingRowVMs.get(rowPosition);
                if (rowViewModel != null) {
                    TableRow tableRow = (TableRow) rowViewModel;
                    XWTableRowStyle rowStyle = tableRow.getTableRowStyle();
                    Map<String, FormViewModel> subViewModelCodeMap = rowViewModel.getRowVM().getSubViewModelCodeMap();
                    if (columnViewModels != null && !columnViewModels.isEmpty()) {
                        // A measuring bind will move this row's existing cell behaviors onto the
                        // measuring layout's views, so each current behavior is saved first for
                        // onMeasureFinish to restore.
                        if (model.isMeasuring()) {
                            for (FormViewModel columnViewModel : columnViewModels) {
                                FormViewModel rowSubViewModel = subViewModelCodeMap.get(columnViewModel.getCode());
                                if (rowSubViewModel != null) {
                                    if (rowSubViewModel.getBehavior() != null){
                                        measuringRestoreMap.put(rowSubViewModel, rowSubViewModel.getBehavior());
                                    }
                                }
                            }
                        }
                        for (FormViewModel columnViewModel : columnViewModels) {

                            FormViewModel rowSubViewModel = subViewModelCodeMap.get(columnViewModel.getCode());
                            if (rowSubViewModel != null) {

                                // The row cell takes over this layout's column view, so the
                                // recycled view now shows and edits this row's data.
                                viewReuse(columnViewModel, rowSubViewModel);
                                // With merging on, the cell view's background key (top, middle,
                                // bottom or default, from setMergeCellBg) is recorded against the
                                // view for the table to draw.
                                if (!TextUtils.isEmpty(mergeablecol)) {
                                    String bgStyle = (String) rowStyle.getColumnViewBgStyleMap().get(columnViewModel.getCode());
                                    model.getCellBgStyleMap().put(rowSubViewModel.getBehavior().getView(), bgStyle);

                                }
                                // INVISIBLE rather than GONE, so a hidden cell keeps its width and
                                // the columns stay aligned.
                                if (rowSubViewModel.isHidden()) {
                                    rowSubViewModel.getBehavior().getView().setVisibility(View.INVISIBLE);
                                }

                                // The check-button cell is updated from the row's isChecked flag,
                                // because a recycled view may still show another row's state.
                                if ("_checkbutton".equals(rowSubViewModel.getName()) && rowSubViewModel instanceof FormCheckButtonViewModel) {
                                    String checkValue = rowViewModel.isChecked ? "1" : "0";
                                    FormCheckButtonViewModel checkButtonViewModel = (FormCheckButtonViewModel) rowSubViewModel;
                                    checkButtonViewModel.updateValue(checkValue, null);
                                }


                                // rowPosition is captured at bind time. Any value change in the
                                // cell recomputes and redraws the statistics row. A check-button
                                // change also updates that row's isChecked from "1" or anything
                                // else and fires onchecked.
                                rowSubViewModel.setOnTabValueChangeListener(new OnTabValueChangeListener() {
                                    @Override
                                    public void onTabValueChange(Object tabValue, String tabCtrlCode) {
                                        if ("_checkbutton".equals(rowSubViewModel.getName())) {
                                            if ("1".equals(tabValue)) {
                                                showingRowVMs.get(rowPosition).isChecked = true;
                                            } else {
                                                showingRowVMs.get(rowPosition).isChecked = false;
                                            }

                                            execEvent2(onCheckedEvent);
                                        }
                                        calculateStaticrow(showingRowVMs);
                                        formTable.refreshStaticsData(statisticsrow);
                                    }
                                });

                                // Rewrites the cell's cache entry into a table-level key that
                                // findCacheValueRow can parse later. Without a primary key the row
                                // part is the position, as in "3;qty". With one it is the key
                                // value, so a row whose primary key is "A7" gives "pk:A7;qty". A
                                // primary value that is not a String yields null.
                                rowSubViewModel.setOnPageCacheNeedChangeListener(new OnPageCacheNeedChangeListener() {

                                    @Override
                                    public void onPageCacheNeedChange(PageCacheGetValueDelegate callback) {
                                        // A cell without a behavior is not on screen, so its cache
                                        // change is ignored.
                                        if(rowSubViewModel.getBehavior() == null){
                                            return ;
                                        }
                                        if (getOnPageCacheNeedChangeListener() != null) {
                                            getOnPageCacheNeedChangeListener().onPageCacheNeedChange(new PageCacheGetValueDelegate() {
                                                @Override
                                                public CacheValueInfo getCacheValue() {
                                                    CacheValueInfo cacheValueInfo = callback.getCacheValue();
                                                    CacheValueInfo newCacheValueInfo = null;
                                                    if (TextUtils.isEmpty(primarykey)) {
                                                        newCacheValueInfo = new CacheValueInfo(FormXWTableViewModel.this.formId,
                                                                FormXWTableViewModel.this.code,
                                                                String.format("%s;%s", rowPosition, cacheValueInfo.getCtrlCode()),
                                                                cacheValueInfo.getValue());
                                                    } else {
                                                        Object primary = rowViewModel.fetchValue(primarykey);
                                                        if (primary instanceof String) {
                                                            newCacheValueInfo = new CacheValueInfo(FormXWTableViewModel.this.formId,
                                                                    FormXWTableViewModel.this.code,
                                                                    String.format("pk:%s;%s", primary, cacheValueInfo.getCtrlCode()),
                                                                    cacheValueInfo.getValue());
                                                        }
                                                    }

                                                    return newCacheValueInfo;
                                                }
                                            });

                                        }
                                    }

                                });
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onMeasureFinish(XWRowModel model, final int rowPosition) {
            if (showingRowVMs.size() <= 0) {
                return;
            }
            if (rowPosition < showingRowVMs.size()) {
                ArrayContainerRowVM rowViewModel = showingRowVMs.get(rowPosition);
                if (rowViewModel != null) {
                    Map<String, FormViewModel> subViewModelCodeMap = rowViewModel.getRowVM().getSubViewModelCodeMap();
                    List<FormViewModel> columnViewModels = (List) model.getColumnViewModels();
                    if (columnViewModels != null && !columnViewModels.isEmpty()) {
                        for (FormViewModel columnViewModel : columnViewModels) {
                            FormViewModel rowSubViewModel = subViewModelCodeMap.get(columnViewModel.getCode());
                            if (rowSubViewModel != null) {
                                // Removing the entry means each saved behavior is restored only
                                // once.
                                FormViewBehavior behavior = measuringRestoreMap.remove(rowSubViewModel);
                                if (behavior != null) {
                                    rowSubViewModel.setBehavior(behavior);
                                    reUseViewMap.put(behavior, rowSubViewModel);
                                    FormViewBehavior cBehavior = columnViewModel.getBehavior();
                                    if(cBehavior != null){
                                        if(reUseViewMap.get(cBehavior) == rowSubViewModel){
                                            reUseViewMap.remove(cBehavior);
                                        }
                                    }
                                } else {
                                    // The cell had no view of its own before measuring, so it
                                    // loses the borrowed behavior and the column's mapping to it
                                    // is removed.
                                    FormViewBehavior cBehavior = columnViewModel.getBehavior();
                                    if(cBehavior != null){
                                        if(reUseViewMap.get(cBehavior) == rowSubViewModel){
                                            reUseViewMap.remove(cBehavior);
                                        }
                                    }
                                    rowSubViewModel.setBehavior(null);
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    XWTableRefreshCallback xwTableRefreshCallback = new XWTableRefreshCallback() {
        @Override
        public void onRefresh() {
            EventTriggerBean refreshTrigger = FormXWTableViewModel.this.getEvent("onrefresh");
            EventTriggerBean loadTrigger = FormXWTableViewModel.this.getEvent("onload");
            if (refreshTrigger != null) {
                FormXWTableViewModel.this.execEvent2(refreshTrigger);
            } else if (loadTrigger != null) {
                FormXWTableViewModel.this.execEvent2(loadTrigger);
            }
        }
    };

    @Override
    public void viewDidLoad(FormViewBehavior behavior) {
        super.viewDidLoad(behavior);
        updateView(tableModelData);
    }

    @Override
    public void setReadonly(String value) {
        super.setReadonly(value);
        boolean isReadonly = "1".equals(value);
        this.getModel().overrideReadonly(isReadonly);
        for (ArrayContainerRowVM rowVM : this.rowVMs) {
            for (FormViewModel childViewModel : rowVM.getRowVMs()) {
                childViewModel.setReadonly(value);
            }
        }
    }

    /**
     * Also records expectSheetWidth, codeColumnPosMap and modelWithoutEventArray from the bean,
     * which initView and onCreateView read later. A column bean with its own readonly value keeps
     * it, and one without inherits tableReadOnly.
     */
    private List<FormViewModel> parseColumn() {
        List<FormViewModel> columns = new ArrayList<>();
        this.expectSheetWidth = getModel().expectSheetWidth;
        this.codeColumnPosMap = getModel().codeColumnPosMap;
        this.modelWithoutEventArray = getModel().noEventVisibleColumns;

        for (ViewBean bean : getModel().totalColumns) {
            FormViewModel model = ViewModelFactory.INSTANCE.makeViewModelTree(bean);
            if (model == null) {
                continue;
            }
            model.setViewStyle(ViewStyle.Sheet);
            model.setMode("grid");
            model.setFormViewModelCallback(this.getFormViewModelCallback());
            if (TextUtils.isEmpty(bean.getReadonly())) {
                setColumnVMReadonly(this.tableReadOnly, model);
            }
            if (model != null) {
                columns.add(model);
            }
        }
        return columns;
    }

    /**
     * Builds the header cells like parseColumn does. Among visible, named headers, an index header
     * is forced editable and optional, and a check-button header that is a FormTableTitleViewModel
     * gets setRequireContentInVisible(true). Hidden headers are still kept in the list.
     */
    private List<FormViewModel> parseHeaderColumn(){
        List<FormViewModel> columns = new ArrayList<>();

        for (ViewBean bean : getModel().headerColumns) {
            FormViewModel model = ViewModelFactory.INSTANCE.makeViewModelTree(bean);
            if (model == null) {
                continue;
            }
            model.setViewStyle(ViewStyle.Sheet);
            model.setMode("grid");
            model.setFormViewModelCallback(this.getFormViewModelCallback());
            if (TextUtils.isEmpty(bean.getReadonly())) {

                setColumnVMReadonly(this.tableReadOnly, model);

            }
            if (model != null) {
                // Names are matched by substring, so any name containing "_autoindex" or
                // "_checkbutton" counts.
                if (!model.isHidden() && model.getName() != null) {
                    if (model.getName().contains("_autoindex")) {
                        model.setReadonly(false);
                        model.setRequired("0");
                    }
                    if (model.getName().contains("_checkbutton")) {
                        if (model instanceof  FormTableTitleViewModel) {
                            ((FormTableTitleViewModel) model).setRequireContentInVisible(true);
                        }
                    }
                }
                columns.add(model);
            }
        }
        return columns;
    }

    /**
     * Footer cells get the same grid and Sheet setup. The readonly inheritance only happens when
     * the bean leaves readonly empty.
     */
    private List<FormViewModel> parseBottomColumn(){
        List<FormViewModel> columns = new ArrayList<>();

        for (ViewBean bean : getModel().bottomColumns) {
            FormViewModel model = ViewModelFactory.INSTANCE.makeViewModelTree(bean);

            if (model != null && TextUtils.isEmpty(bean.getReadonly())) {

                setColumnVMReadonly(this.tableReadOnly, model);

            }
            if (model != null) {
                model.setViewStyle(ViewStyle.Sheet);
                model.setMode("grid");
                model.setFormViewModelCallback(this.getFormViewModelCallback());
                columns.add(model);
            }
        }
        return columns;
    }

    // In a read-only table the index and check columns stay editable and optional
    private void setColumnVMReadonly(boolean tableReadOnly, FormViewModel model) {
        // Does nothing when the table is editable. Names are matched by substring containment.
        if (tableReadOnly) {
            model.setReadonly("1");

            if (model != null && model.isHidden() || model.getName() == null) {
                return;
            }
            if (model.getName().contains("_autoindex") || model.getName().contains("_checkbutton")) {
                model.setReadonly("0");
                model.setRequired("0");
            }
        }
    }

    @Override
    public void updateValue(SetterMixture setterMixture, List<? extends Map<String, ? extends Object>> arrayValue, PagingModel pagingModel) {
        FormArrayMiddlewareViewModelKt.clearRowVMs(this.rowVMs);
        FormArrayMiddlewareViewModelKt.clearRowVMs(this.showingRowVMs);

        List<ArrayContainerRowVM> newRowVms = createRowVMs(setterMixture, arrayValue);

        rowVMs.addAll(newRowVms);
        showingRowVMs.addAll(newRowVms);

        // Replays cache values queued by setCacheValue while no rows existed, writing each into
        // both row lists.
        if (hasCacheValueAndNotUpdate && cacheValueInfos.size() > 0) {
            List<CacheValueInfo> cacheValueInfoList = cacheValueInfos;
            for (CacheValueInfo cacheValueInfo : cacheValueInfoList) {
                String keyPath = cacheValueInfo.getKeyPath();
                String[] keyPathArray = keyPath.split(";");
                if (keyPathArray.length != 2) {
                    return;
                }
                int row = findCacheValueRow(keyPathArray[0]);
                if (row <= -1) {
                    continue;
                }
                String ctrlCode = keyPathArray[1];
                updateRowVMCacheValue(rowVMs, row, ctrlCode, cacheValueInfo);

                updateRowVMCacheValue(showingRowVMs, row, ctrlCode, cacheValueInfo);

            }
            this.hasCacheValueAndNotUpdate = false;
        }

        // setStatistisrow resets every rule column's value to "0" before calculateStaticrow fills
        // it.
        setStatistisrow(columnVMs, arrayValue.size());
        calculateStaticrow(showingRowVMs);

        this.tableModelData = new TableModelData();
        tableModelData.setStatisticsrow(this.statisticsrow);
        tableModelData.setDataCount(arrayValue.size());
        updateView(tableModelData);
    }

    /**
     * Each input map gets a fresh view model tree parsed from rowBean. Merge styling compares each
     * new row with the previous one already in rowVms, and the auto index is the 1-based input
     * position, so the third map shows "3".
     */
    private List<ArrayContainerRowVM> createRowVMs(SetterMixture setterMixture, List<? extends Map<String, ? extends Object>> arrayValue){
        List<ArrayContainerRowVM> rowVms = new ArrayList<>();
        for (int i = 0; i < arrayValue.size(); i++) {
            FormViewModel tableViewModel = parseTable(getModel().rowBean);
            if (tableViewModel == null) {
                continue;
            }
            TableRow rowViewModel = (TableRow) createRowVM(tableViewModel, arrayValue.get(i), setterMixture.getProperties());
            if (rowViewModel != null && !TextUtils.isEmpty(mergeablecol)) {
                // The last flag is true only for the final input map, so a merge group that
                // reaches the end can be closed with a bottom style.
                setMergeCellBg(rowVms, rowViewModel, i, i == (arrayValue.size() - 1), mergeablecol);
            }

            if (rowViewModel != null && "1".equals(this.indexable)) {
                FormViewModel autoIndexVM = rowViewModel.firstVMByName("_autoindex");
                String index = Integer.toString(i + 1);
                if (autoIndexVM instanceof SimpleValueProtocol) {
                    SimpleValueProtocol simpleValueProtocol = (SimpleValueProtocol) autoIndexVM;
                    simpleValueProtocol.updateValue(index, null);
                }
            }

            if (rowViewModel != null) {
                rowVms.add(rowViewModel);
            }
        }
        return rowVms;
    }

    @Override
    public void setCacheValue(CacheValueInfo cacheValueInfo) {
        if (cacheValueInfo == null) {
            return;
        }
        String keyPath = cacheValueInfo.getKeyPath();
        String[] keyPathArray = keyPath.split(";");
        if (keyPathArray.length != 2) {
            return;
        }
        int row = findCacheValueRow(keyPathArray[0]);
        if (row <= -1) {
            return;
        }
        String colCode = keyPathArray[1];
        if (rowVMs.size() == 0) {
            this.hasCacheValueAndNotUpdate = true;
            this.cacheValueInfos.add(cacheValueInfo);
        } else {

            // The value goes into both lists because a row may be in one list and not the other
            // after a search.
            updateRowVMCacheValue(this.rowVMs, row, colCode, cacheValueInfo);
            updateRowVMCacheValue(this.showingRowVMs, row, colCode, cacheValueInfo);

            // Redraws the whole table, then recomputes and redraws the statistics row once the
            // table exists.
            notifyMainDataItemChanged(row, colCode, cacheValueInfo.getValue());

            calculateStaticrow(this.showingRowVMs);
            if (formTable != null) {
                formTable.refreshStaticsData(statisticsrow);
            }
        }
    }


    // The row part of a cache key is either "pk:<primary key value>" or a row index
    private int findCacheValueRow(String rowPath) {
        int row;
        // The "pk:" form is used only when a primary key is configured. substring(3) strips the
        // prefix, and rows are scanned for a String key value equal to the rest, so "pk:A7" finds
        // the row whose key is "A7", and no match gives -1. Any other text is parsed as a row
        // index, and non-numeric text throws NumberFormatException.
        if (rowPath.contains("pk:") && !TextUtils.isEmpty(primarykey)) {
            String primaryValue = rowPath.substring(3);

            for (int rowIndex = 0; rowIndex < this.rowVMs.size(); rowIndex++) {
                Object columnVM = this.rowVMs.get(rowIndex).fetchValue(primarykey);
                if (columnVM instanceof String && (columnVM.equals(primaryValue))) {
                    row = rowIndex;
                    return row;
                }
            }
            return -1;
        } else {

            row = Integer.valueOf(rowPath);
        }
        return row;
    }

    @Override
    public List<BluePrintContent> printContent(int printWidth) {
        List<BluePrintContent> ret = new ArrayList<>();
        if (this.tableColumns == null || this.tableColumns.size() == 0) {
            return new ArrayList<>();
        }

        int tableRealWidth = getTableRealWidth();
        if (tableRealWidth <= 0){
            return new ArrayList<>();
        }

        List<String> renderStrings = new ArrayList<>();

        List<Integer> expectStringLen = new ArrayList<>();
        List<BluePrintTextContent> printTextRow = new ArrayList<>();
        List<TextAlign> textAlignList = new ArrayList<>();
        for (int i = 0; i < this.tableColumns.size(); i++) {
            TextAlign textAlign = TextAlign.Left;
            // Alignment comes from the header view model at the same position, not the same code,
            // and defaults to left.
            if (i < headerColumnVMs.size()) {
                if (headerColumnVMs.get(i) instanceof TextContentCtrl) {
                    textAlign = ((TextContentCtrl) headerColumnVMs.get(i)).getAlignment();
                }

            }
            textAlignList.add(textAlign);
            XWTableColumn tableColumn = this.tableColumns.get(i);
            int columnWidth = (int)((float) tableColumn.getWidth() / tableRealWidth * printWidth);
            BluePrintTextContent content = new BluePrintTextContent(tableColumn.getTitle(), columnWidth);
            content.setTextAlign(textAlign);
            printTextRow.add(content);
        }
        BluePrintHelper.adjustTableColumnWidth(printTextRow, printWidth);

        // The character counts settled for the header are reused for every body and statistics
        // row, so the printed columns line up.
        for(BluePrintTextContent prc : printTextRow){
            expectStringLen.add(prc.getExpectCharNumber());
        }

        if (!"1".equals(this.getModel().hiddenheader)) {
            List<String> headerStrings = BluePrintHelper.arrangeTexts(printTextRow, printWidth);
            renderStrings.addAll(headerStrings);
        }

        renderStrings.add(BluePrintHelper.sepLineString(printWidth));

        // Prints every row in rowVMs, including rows a search has filtered out. A cell that is not
        // text-capable or has null text prints as empty.
        for (ArrayContainerRowVM rowContainer : this.rowVMs) {
            printTextRow.clear();
            for (int i = 0; i < this.tableColumns.size(); i++) {
                FormViewModel columnViewModel = rowContainer.firstVMByCode(this.tableColumns.get(i).getCode());
                String text = "";
                if (columnViewModel instanceof TextContentCtrl){
                    text = ((TextContentCtrl) columnViewModel).getTextValue();
                }
                if (text == null) {
                    text = "";
                }

                BluePrintTextContent textContent = new BluePrintTextContent(text, expectStringLen.get(i));
                textContent.setTextAlign(textAlignList.get(i));
                printTextRow.add(textContent);
            }
            List<String> rowStringList = BluePrintHelper.arrangeTexts(printTextRow, printWidth);
            renderStrings.addAll(rowStringList);
        }

        // Statistics row
        if (this.statisticsrows != null && this.statisticsrows.size() != 0) {
            renderStrings.add(BluePrintHelper.sepLineString(printWidth));
            printTextRow.clear();
            // Only the first statistics row is printed. Column 0 carries the statistics title, and
            // the other columns take their computed value by code, with empty text when absent.
            Statisticsrow staticsrow = this.statisticsrows.get(0);
            for (int i = 0; i < this.tableColumns.size(); i++) {
                XWTableColumn tableColumn = this.tableColumns.get(i);
                String text = null;
                if(i==0){
                    text = this.statisticsrow.getTitle();
                }else{
                    text = (String) staticsrow.getKeyStaticsValueMap().get(tableColumn.getCode());
                }

                if (text == null) {
                    text = "";
                }
                BluePrintTextContent textContent = new BluePrintTextContent(text, expectStringLen.get(i));
                textContent.setTextAlign(textAlignList.get(i));
                printTextRow.add(textContent);
            }

            List<String> staticsrowStrings = BluePrintHelper.arrangeTexts(printTextRow, printWidth);
            renderStrings.addAll(staticsrowStrings);
        }

        for (String renderString : renderStrings) {
            ret.add(new BluePrintTextContent(renderString, 1));
        }

        if (ret.size() > 0) {
            ret.add(new BluePrintNextLine());
        }
        return ret;
    }

    /**
     * Sums each column's getWidth(). When all of them are 0, printContent returns an empty list.
     */
    private int getTableRealWidth(){
        int tableRealWidth = 0;
        for (XWTableColumn columnContent : this.tableColumns) {
            tableRealWidth += columnContent.getWidth();
        }
        return tableRealWidth;
    }

    private void updateRowVMCacheValue(List<ArrayContainerRowVM> rowVMs, int row, String colCode, CacheValueInfo cacheValueInfo) {
        // Out-of-range rows and unknown control codes are skipped. The cell is looked up by code
        // in the row's sub view model map.
        if (row >= 0 && row < rowVMs.size()) {
            ArrayContainerRowVM tableRowVM = rowVMs.get(row);
            if (tableRowVM != null) {
                FormViewModel columnVM = tableRowVM.getRowVM().getSubViewModelCodeMap().get(colCode);
                if (columnVM != null) {
                    columnVM.setCacheValue(cacheValueInfo);
                }
            }
        }
    }

    /**
     * row, colCode and value are not used: the whole table is redrawn.
     */
    private void notifyMainDataItemChanged(int row, String colCode, Object value) {
        if (formTable == null) {
            return;
        }
        formTable.notifyMainDataChanged();
    }

    /**
     * Redraws a single row, and does nothing before the table exists.
     */
    public void notifyMainDataItemChanged(int row) {
        if (formTable == null) {
            return;
        }
        formTable.notifyMainDataItemChanged(row);
    }

    /**
     * Builds a fresh view model tree for one row. Each child is set to grid mode and Sheet style
     * and inherits tableReadOnly unless its bean sets readonly. When enabled, the index and
     * check-button children are forced editable and optional. The row view model itself gets the
     * same readonly inheritance and styling.
     */
    private FormViewModel parseTable(ViewBean bean) {
        FormViewModel tableViewModel = ViewModelFactory.INSTANCE.makeViewModelTree(bean);
        if (tableViewModel == null) {
            return null;
        }

        if (tableViewModel.getChildNodes() != null && !tableViewModel.getChildNodes().isEmpty()) {
            for (FormViewModel model : tableViewModel.getChildNodes()) {
                model.setMode("grid");
                model.setViewStyle(ViewStyle.Sheet);

                if (this.tableReadOnly && TextUtils.isEmpty(model.getControlBean().getReadonly())) {
                    model.setReadonly(true);
                }

                if ("1".equals(this.indexable)) {
                    if (model.getName().contains("_autoindex")) {
                        model.setReadonly(false);
                        model.setRequired("0");
                    }
                }

                if ("1".equals(this.checkable)) {
                    if (model.getName().contains("_checkbutton")) {
                        model.setReadonly(false);
                        model.setRequired("0");
                    }
                }
            }
        }

        if (this.tableReadOnly && TextUtils.isEmpty(bean.getReadonly())) {
            tableViewModel.setReadonly(true);
        }

        tableViewModel.setMode("grid");
        tableViewModel.setViewStyle(ViewStyle.Sheet);
        tableViewModel.setFormViewModelCallback(getFormViewModelCallback());

        return tableViewModel;
    }

    // Marks each mergeable cell as top, middle, bottom or default depending on equal values in the previous row
    private void setMergeCellBg(List<ArrayContainerRowVM> rowVMs,
                                TableRow rowViewModel,
                                int idx,
                                boolean isLastRow,
                                String mergeablecol) {
        // Example: mergeablecol "2" with both index and check columns gives colBegin 2 and
        // mergeCols 4, so visibleColumns 2 and 3 are compared. The check column found at position
        // 1 copies the first merge column's style, so it spans the same group.
        rowViewModel.getTableRowStyle().setRowPosition(idx);

        int mergeCols = Integer.valueOf(mergeablecol);
        if (mergeCols > 0) {
            int colBegin = 0;
            String checkColumnCode = "";
            if ("1".equals(this.indexable)) {
                colBegin += 1;
                mergeCols += 1;
            }

            if ("1".equals(this.checkable)) {
                checkColumnCode = this.visibleColumns.get(colBegin).getCode();
                colBegin += 1;
                mergeCols += 1;
            }

            // A column may merge with the previous row only if the column to its left did, for the
            // same pair of rows. The first merge column is always eligible.
            Map<Integer, Boolean> preColMergeable = new HashMap<>();
            for (int i = colBegin; i < mergeCols; i++) {
                boolean preMergeable;
                if (i == colBegin) {
                    preMergeable = true;
                } else {
                    if (preColMergeable.containsKey(i - 1)) {
                        preMergeable = preColMergeable.get(i - 1);
                    } else {
                        preMergeable = false;
                    }
                }
                String columnCode = this.visibleColumns.get(i).getCode();
                FormViewModel columnViewModel = rowViewModel.firstVMByCode(columnCode);
                TableRow preRowVM = null;

                // The previous row is read from the list being built, so rows must be processed
                // top to bottom.
                if (idx > 0) {
                    preRowVM = (TableRow) rowVMs.get(idx - 1);
                }
                if (preRowVM != null) {
                    if (preMergeable) {
                        boolean columnEqualPre = this.isColumnValueEqual(columnViewModel, preRowVM.firstVMByCode(columnCode));
                        preColMergeable.put(i, columnEqualPre);
                        String preBgStyle = (String) preRowVM.getTableRowStyle().getColumnViewBgStyleMap().get(columnCode);
                        if (TextUtils.isEmpty(preBgStyle)) {
                            preBgStyle = "default";
                        }
                        // Equal values extend the group. A previous default becomes top, and a
                        // previous top or middle is kept, while the current cell becomes middle,
                        // or bottom if it is the last row. Values X, X, X trace as row 0 top, row
                        // 1 middle and row 2 bottom.
                        if (columnEqualPre) {
                            if (i == colBegin) {
                                // Links merged rows for the first merge column only. fetchValue
                                // follows this link to spread a checked state downward.
                                preRowVM.setNextMergeRow(rowViewModel);
                            }
                            switch (preBgStyle) {
                                case "default":
                                    preRowVM.getTableRowStyle().getColumnViewBgStyleMap().put(columnViewModel.getCode(), "top");
                                    if (isLastRow) {
                                        rowViewModel.getTableRowStyle().getColumnViewBgStyleMap().put(columnViewModel.getCode(), "bottom");
                                        if (i == colBegin && !TextUtils.isEmpty(checkColumnCode)) {
                                            rowViewModel.getTableRowStyle().getColumnViewBgStyleMap().put(checkColumnCode, "bottom");
                                        }
                                    } else {
                                        rowViewModel.getTableRowStyle().getColumnViewBgStyleMap().put(columnViewModel.getCode(), "middle");
                                        if (i == colBegin && !TextUtils.isEmpty(checkColumnCode)) {
                                            rowViewModel.getTableRowStyle().getColumnViewBgStyleMap().put(checkColumnCode, "middle");
                                        }
                                    }
                                    break;
                                case "top":
                                case "middle":
                                    if (isLastRow) {
                                        rowViewModel.getTableRowStyle().getColumnViewBgStyleMap().put(columnViewModel.getCode(), "bottom");
                                        if (i == colBegin && !TextUtils.isEmpty(checkColumnCode)) {
                                            rowViewModel.getTableRowStyle().getColumnViewBgStyleMap().put(checkColumnCode, "bottom");
                                        }
                                    } else {
                                        rowViewModel.getTableRowStyle().getColumnViewBgStyleMap().put(columnViewModel.getCode(), "middle");
                                        if (i == colBegin && !TextUtils.isEmpty(checkColumnCode)) {
                                            rowViewModel.getTableRowStyle().getColumnViewBgStyleMap().put(checkColumnCode, "middle");
                                        }
                                    }

                                    break;
                            }

                        } else {
                            // Unequal values close the previous group. A lone default or top
                            // becomes default, a middle or bottom becomes bottom, and the current
                            // cell opens a new group as top, or default on the last row. Values X,
                            // Y give row 0 top and then default, and row 1 default.
                            String rowColumnBgStyle = (String) preRowVM.getTableRowStyle().getColumnViewBgStyleMap().get(columnViewModel.getCode());
                            if (TextUtils.isEmpty(rowColumnBgStyle)) {
                                rowColumnBgStyle = "default";
                            }
                            switch (rowColumnBgStyle) {
                                case "default":
                                case "top":
                                    preRowVM.getTableRowStyle().getColumnViewBgStyleMap().put(columnViewModel.getCode(), "default");
                                    if (i == colBegin && !TextUtils.isEmpty(checkColumnCode)) {
                                        preRowVM.getTableRowStyle().getColumnViewBgStyleMap().put(checkColumnCode, "default");
                                    }
                                    break;
                                case "middle":
                                case "bottom":
                                    preRowVM.getTableRowStyle().getColumnViewBgStyleMap().put(columnViewModel.getCode(), "bottom");
                                    if (i == colBegin && !TextUtils.isEmpty(checkColumnCode)) {
                                        preRowVM.getTableRowStyle().getColumnViewBgStyleMap().put(checkColumnCode, "bottom");
                                    }
                                    break;
                            }
                            if (isLastRow) {
                                rowViewModel.getTableRowStyle().getColumnViewBgStyleMap().put(columnViewModel.getCode(), "default");
                                if (i == colBegin && !TextUtils.isEmpty(checkColumnCode)) {
                                    rowViewModel.getTableRowStyle().getColumnViewBgStyleMap().put(checkColumnCode, "default");
                                }
                            } else {
                                rowViewModel.getTableRowStyle().getColumnViewBgStyleMap().put(columnViewModel.getCode(), "top");
                                if (i == colBegin && !TextUtils.isEmpty(checkColumnCode)) {
                                    rowViewModel.getTableRowStyle().getColumnViewBgStyleMap().put(checkColumnCode, "top");
                                }
                            }
                        }
                    } else {
                        // The column to the left broke the merge, so this cell stands alone, and
                        // the previous row's style for this column is left as it was.
                        rowViewModel.getTableRowStyle().getColumnViewBgStyleMap().put(columnViewModel.getCode(), "default");
                        if (i == colBegin && !TextUtils.isEmpty(checkColumnCode)) {
                            rowViewModel.getTableRowStyle().getColumnViewBgStyleMap().put(checkColumnCode, "default");
                        }
                    }
                } else {
                    // The first row has nothing above it. It opens a potential group as top unless
                    // it is also the last row.
                    if (!isLastRow) {
                        rowViewModel.getTableRowStyle().getColumnViewBgStyleMap().put(columnViewModel.getCode(), "top");
                        if (i == colBegin && !TextUtils.isEmpty(checkColumnCode)) {
                            rowViewModel.getTableRowStyle().getColumnViewBgStyleMap().put(checkColumnCode, "top");
                        }
                    } else {
                        rowViewModel.getTableRowStyle().getColumnViewBgStyleMap().put(columnViewModel.getCode(), "default");
                        if (i == colBegin && !TextUtils.isEmpty(checkColumnCode)) {
                            rowViewModel.getTableRowStyle().getColumnViewBgStyleMap().put(checkColumnCode, "default");
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares the cells' simple values as strings. A null cell, a cell without a simple value and
     * a null value all count as "", so two empty cells are equal.
     */
    private boolean isColumnValueEqual(FormViewModel columnViewModel, FormViewModel columnPreRowVM) {
        String text = "";
        if (columnViewModel != null && (columnViewModel instanceof SimpleValueProtocol)) {
            SimpleValueProtocol simpleValueProtocol = (SimpleValueProtocol) columnViewModel;
            if (simpleValueProtocol.fetchValue(null) != null) {
                text = simpleValueProtocol.fetchValue(null);
            }
        }
        String preRowValue = "";
        if (columnPreRowVM != null && (columnPreRowVM instanceof SimpleValueProtocol)) {
            SimpleValueProtocol simpleValueProtocol = (SimpleValueProtocol) columnPreRowVM;
            if (simpleValueProtocol.fetchValue(null) != null) {
                preRowValue = simpleValueProtocol.fetchValue(null);
            }
        }
        if (text.equals(preRowValue)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the first statistics row and records the row count. Each rule targets a column either
     * by code or by display index shifted past the index and check columns: index "1" with both
     * enabled targets columnVMs position 3. Each targeted column's value starts at "0". A
     * non-numeric index throws.
     */
    private void setStatistisrow(List<FormViewModel> columnVMs, int arrayValueSize){
            if (this.statisticsrows != null && this.statisticsrows.size() > 0) {
                this.statisticsrow = this.statisticsrows.get(0);
                this.statisticsrow.setRowSize(arrayValueSize);
                if (this.statisticsrow != null && this.statisticsrow.getRules() != null) {
                    Map<String, Rules> keyRulesMap = new HashMap<>();
                    Map<String, String> keyStaticsValueMap = new HashMap<>();
                    Map<String, String> indexValueMap = new HashMap<>();
                    int compensateCol = 0;
                    if ("1".equals(indexable)) {
                        compensateCol += 1;
                    }
                    if ("1".equals(checkable)) {
                        compensateCol += 1;
                    }
                    List<Rules> rulesList = this.statisticsrow.getRules();
                    for (Rules rules : rulesList) {
                        String columnitemcode = rules.getColumnitemcode();
                        String rulesIndex = rules.getIndex();
                        if (!TextUtils.isEmpty(columnitemcode)) {
                            for (int i = 0; i < columnVMs.size(); i++) {
                                String code = columnVMs.get(i).getCode();
                                if (columnitemcode.equals(code)) {
                                    keyRulesMap.put(code, rules);
                                    keyStaticsValueMap.put(code, "0");
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(rulesIndex)) {
                                for (int i = 0; i < columnVMs.size(); i++) {
                                    if (Integer.valueOf(rulesIndex) + compensateCol == i) {
                                        String code = columnVMs.get(i).getCode();
                                        keyRulesMap.put(code, rules);
                                        keyStaticsValueMap.put(code, "0");
                                        indexValueMap.put(rulesIndex, "0");
                                    }
                                }
                            }
                        }
                    }
                    this.statisticsrow.setKeyRulesMap(keyRulesMap);
                    this.statisticsrow.setKeyStaticsValueMap(keyStaticsValueMap);
                    this.statisticsrow.setIndexValueMap(indexValueMap);
                }
            }
    }

    /**
     * For every column with a rule, collects the simple values of that column's numeric-type cells
     * across the given rows, then applies the rule. Columns with no collected values keep their
     * current value, normally "0". Any parsing or formatting exception is caught, and that column
     * keeps its previous value.
     */
    private void calculateStaticrow(List<ArrayContainerRowVM> rowContainers) {
        if (this.statisticsrows != null && this.statisticsrows.size() > 0) {
            if (this.statisticsrow != null) {
                Map<String, Rules> keyRulesMap = this.statisticsrow.getKeyRulesMap();
                if (keyRulesMap != null && keyRulesMap.size() > 0) {
                    Map<String, List<String>> columnValuesMap = new HashMap<>();
                    Set<Map.Entry<String, Rules>> entrySet = keyRulesMap.entrySet();
                    for (Map.Entry<String, Rules> entry : entrySet) {
                        String key = entry.getKey();
                        Rules rules = entry.getValue();
                        if (rules != null) {
                            String rule = rules.getRule();
                            if (!TextUtils.isEmpty(rule) && rowContainers != null && rowContainers.size() > 0) {
                                List<String> arrayList = new ArrayList<>();
                                for (ArrayContainerRowVM rowContainerVM : rowContainers) {
                                    FormViewModel columnVM = rowContainerVM.firstVMByCode(key);
                                    boolean statistViewModel = isStatistViewModel(columnVM);
                                    if (statistViewModel && columnVM != null) {
                                        if (columnVM instanceof SimpleValueProtocol) {
                                            SimpleValueProtocol simpleValueProtocol = (SimpleValueProtocol) columnVM;
                                            arrayList.add(simpleValueProtocol.fetchValue(null));
                                        }
                                    }
                                }
                                columnValuesMap.put(key, arrayList);
                            }
                        }
                    }
                    if (columnValuesMap.size() > 0) {
                        Set<Map.Entry<String, List<String>>> columnValuesMapEntrySet = columnValuesMap.entrySet();
                        for (Map.Entry<String, List<String>> columnValuesEntry : columnValuesMapEntrySet) {
                            String key = columnValuesEntry.getKey();
                            Rules ruleObject = keyRulesMap.get(key);
                            if (ruleObject != null) {
                                int decimaldigits = -1;
                                if (!TextUtils.isEmpty(ruleObject.getDecimaldigits())) {
                                    try {
                                        decimaldigits = Integer.valueOf(ruleObject.getDecimaldigits());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                List<String> values = columnValuesMap.get(key);
                                String rule = ruleObject.getRule();
                                if (!TextUtils.isEmpty(rule)) {
                                    if (values != null && values.size() > 0 && this.statisticsrow.getKeyStaticsValueMap() != null) {
                                        try {
                                            switch (rule) {
                                                // Empty cells count as 0 and stay in the divisor:
                                                // "2", "" and "4" give 6 / 3 = "2.0". When
                                                // decimaldigits is set, the result is reformatted
                                                // with that many decimals.
                                                case "average":
                                                    double summary = 0;
                                                    for (String value : values) {
                                                        if (TextUtils.isEmpty(value)) {
                                                            value = "0";
                                                        }
                                                        summary += Double.valueOf(value);
                                                    }
                                                    String aString = String.valueOf(summary / values.size());
                                                    if (decimaldigits != -1) {
                                                        aString = String.format("%." + decimaldigits + "f", Double.valueOf(aString));
                                                    }
                                                    this.statisticsrow.getKeyStaticsValueMap().put(key, aString);
                                                    this.statisticsrow.getIndexValueMap().put(ruleObject.getIndex(), aString);
                                                    break;
                                                case "max":
                                                    // Empty cells are skipped. When every cell is empty,
                                                    // the result is null, and with decimaldigits set the
                                                    // reformat throws and is caught.
                                                    String mString = null;
                                                    for (String value : values) {
                                                        if (TextUtils.isEmpty(value)) {
                                                            continue;
                                                        }
                                                        if (mString == null) {
                                                            mString = value;
                                                        } else {
                                                            double numberBefore = Double.valueOf(mString);
                                                            double numberAfter = Double.valueOf(value);
                                                            mString = String.valueOf(Math.max(numberBefore, numberAfter));
                                                        }
                                                    }
                                                    if (decimaldigits != -1) {
                                                        mString = String.format("%." + decimaldigits + "f", Double.valueOf(mString));
                                                    }
                                                    this.statisticsrow.getKeyStaticsValueMap().put(key, mString);
                                                    this.statisticsrow.getIndexValueMap().put(ruleObject.getIndex(), mString);
                                                    break;
                                                case "min":
                                                    String iString = null;
                                                    for (String value : values) {
                                                        if (TextUtils.isEmpty(value)) {
                                                            continue;
                                                        }
                                                        if (iString == null) {
                                                            iString = value;
                                                        } else {
                                                            double numberBefore = Double.valueOf(iString);
                                                            double numberAfter = Double.valueOf(value);
                                                            iString = String.valueOf(Math.min(numberBefore, numberAfter));
                                                        }
                                                    }
                                                    if (decimaldigits != -1) {
                                                        iString = String.format("%." + decimaldigits + "f", Double.valueOf(iString));
                                                    }
                                                    this.statisticsrow.getKeyStaticsValueMap().put(key, iString);
                                                    this.statisticsrow.getIndexValueMap().put(ruleObject.getIndex(), iString);
                                                    break;
                                                case "sum":
                                                    // Empty cells are skipped and the total starts from
                                                    // "0": "1.5" and "2" give "3.5", or "3.50" with
                                                    // decimaldigits 2.
                                                    String sString = "0";
                                                    for (String value : values) {
                                                        if (TextUtils.isEmpty(value)) {
                                                            continue;
                                                        }
                                                        double numberBefore = Double.valueOf(sString);
                                                        double numberAfter = Double.valueOf(value);
                                                        sString = String.valueOf(numberBefore + numberAfter);
                                                    }
                                                    if (decimaldigits != -1) {
                                                        sString = String.format("%." + decimaldigits + "f", Double.valueOf(sString));
                                                    }
                                                    this.statisticsrow.getKeyStaticsValueMap().put(key, sString);
                                                    this.statisticsrow.getIndexValueMap().put(ruleObject.getIndex(), sString);
                                                    break;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Decides which cell types feed statistics: any class whose name contains "NumberViewModel",
     * plus text, currency, text-input and button view models.
     */
    private boolean isStatistViewModel(FormViewModel viewModel) {
        if (viewModel == null) {
            return false;
        }
        String className = viewModel.getClass().getName();
        if (className.contains("NumberViewModel")) {
            return true;
        } else if (viewModel instanceof FormTextViewModel) {
            return true;
        } else if (viewModel instanceof FormCurrencyViewModel) {
            return true;
        } else if (viewModel instanceof FormTextInputViewModel) {
            return true;
        } else if (viewModel instanceof FormButtonViewModel) {
            return true;

        } else {
            return false;
        }
    }


    @Override
    public void onViewHeightChange(){

        /*
         * 表格固定高度于fluent内不触发属性重新计算
         * */
        if(Integer.parseInt(getFlex())>0){
            return;
        }

        if(getParentModel()!=null&&getParentModel() instanceof FormFilterViewModel){
            getParentModel().markYogaDirty();
        }else {
            markYogaDirty();
        }
    }

    /**
     * Inserts rows before the row given in the index path
     *
     * @param rows    row data
     * @param idxpath index path holding the target "row"
     */
    @Override
    public boolean insertRows(Map[] rows, Map idxpath, FCArrayControlValueSetter setter) {
        // Returns false for an unknown index path. The "row" entry may be a number or a numeric
        // string, and anything unparsable falls back to 0, which inserts at the top.
        FormIndexPath indexPath = new FormIndexPath(idxpath);
        if(indexPath.isUnKnowIndexPath()){
            return false;
        }

        int row = 0;
        try {
            Object rowValue = idxpath.get("row");
            row = rowValue instanceof Number ? ((Number) rowValue).intValue() : Integer.valueOf((String) rowValue);
        }catch (Exception e){}
        List<TableRow> insertRowVMs = genTableRow(setter, rows);
        try{
            // A row of 0 or less, or an empty table, inserts at the front. A row at or past the
            // size appends, and any other row inserts before that position: with 3 rows and row 1,
            // the new rows follow the first row. The same index is applied to showingRowVMs.
            if (row
                     <= 0 || rowVMs.size() == 0) {
                rowVMs.addAll(0, insertRowVMs);
                showingRowVMs.addAll(0, insertRowVMs);
            } else if (row >= rowVMs.size()) {
                rowVMs.addAll(insertRowVMs);
                showingRowVMs.addAll(insertRowVMs);
            }else {
                rowVMs.addAll(row, insertRowVMs);
                showingRowVMs.addAll(row, insertRowVMs);
            }
        }catch (Exception e){
            // If either insert fails, the new rows are appended to both lists instead.
            rowVMs.addAll(insertRowVMs);
            showingRowVMs.addAll(insertRowVMs);
        }

        // Merge styles, auto index and statistics are recomputed for the whole list, because
        // inserted rows shift every later position.
        refreshView(this.showingRowVMs);
        return true;
    }

    @Override
    public boolean deleteRows(List<Map> idxpaths) {
        // Returns false when no rows are showing or no paths are given, and true otherwise, even
        // if no position matched.
        if (this.showingRowVMs == null || this.showingRowVMs.size() == 0) {
            return false;
        }
        if (idxpaths == null || idxpaths.size() <= 0) {
            return false;
        }
        List<Integer> printRows = new ArrayList<>();
        List<ArrayContainerRowVM> deleteRowVMs = new ArrayList<>();


        // Positions refer to showingRowVMs. Every path map needs a "row" entry, and duplicate
        // positions delete a row only once.
        for (Map map:idxpaths) {
            printRows.add(SafeParser.safeToInt(map.get("row").toString()));
        }

        for (int i = 0; i < this.showingRowVMs.size(); i++) {
            if(printRows.contains(i)){
                deleteRowVMs.add(this.showingRowVMs.get(i));
            }
        }

        // The matched rows are removed from both lists, so filtered and unfiltered views stay
        // consistent, and the rest of the table is then refreshed.
        FormArrayMiddlewareViewModelKt.removeAllRowVM(rowVMs, deleteRowVMs);
        FormArrayMiddlewareViewModelKt.removeAllRowVM(showingRowVMs, deleteRowVMs);

        refreshView(this.showingRowVMs);

        return true;
    }


    // --------------------------------查询实现--------------------------------

    @Override
    public void searchCache(List<? extends List<CacheConditionProperty>> set) {
        // After the inherited search, the statistics row is rebuilt over the rows now showing, and
        // their count is pushed to the view.
        super.searchCache(set);
        if (showingRowVMs==null){
            return;
        }
        setStatistisrow(columnVMs, showingRowVMs.size());
        calculateStaticrow(showingRowVMs);

        this.tableModelData = new TableModelData();
        tableModelData.setStatisticsrow(this.statisticsrow);
        tableModelData.setDataCount(showingRowVMs.size());
        updateView(tableModelData);
    }

    @Override
    public FetchedValue fetchValue(GetterMixture fetch) {

        // For the CHECKED scope, each row without its checked flag takes it from its check button
        // ("1" means checked). A row already flagged keeps the flag, and with merging on, a
        // checked row also flags its next merged row. Rows A and B linked with A's button on: A
        // and then B are flagged, so B is returned whatever its own button says.
        if(fetch!=null && GetterMixture.ScopeType.CHECKED==fetch.getScope()){
            List<FetchedValue> datas = new ArrayList<>();
            for(ArrayContainerRowVM rowVM: this.rowVMs){
                FormViewModel checkvm = rowVM.firstVMByName("_checkbutton");
                if(checkvm != null){
                    if(checkvm instanceof FormCheckButtonViewModel){
                        if(!rowVM.isChecked){
                            if("1".equals(((SimpleValueProtocol)checkvm).fetchValue(null))){
                                rowVM.isChecked = true;
                                if(!TextUtils.isEmpty(mergeablecol)){
                                    TableRow tableRow = (TableRow) rowVM;
                                    if(tableRow.getNextMergeRow() != null){
                                        tableRow.getNextMergeRow().isChecked = true;
                                    }
                                }
                            }else {
                                rowVM.isChecked = false;
                            }
                        }else {
                            if(!TextUtils.isEmpty(mergeablecol)){
                                TableRow tableRow = (TableRow) rowVM;
                                if(tableRow.getNextMergeRow() != null){
                                    tableRow.getNextMergeRow().isChecked = true;
                                }
                            }
                        }
                    }
                }
                if(rowVM.isChecked){
                    datas.add(rowVM.fetchValue2(fetch.getProperties()));
                }
            }

            // The result maps the getter's key name to a list of the checked rows' business data,
            // in row order, along with their file infos.
            FetchedValue fetchedValue = new FetchedValue();
            List<Object> bizDataList = new ArrayList<>();
            for (FetchedValue item : datas) {
                bizDataList.add(item.getBizData());
                fetchedValue.appendFileInfos(item.getFileInfo());
            }
            Map<String, Object> fetchedMap = new HashMap<>();
            fetchedMap.put(fetch.getKeyName(), bizDataList);

            fetchedValue.appendBizData(fetchedMap);
            return fetchedValue;
        }
        return super.fetchValue(fetch);
    }

    /*
    * 通过row值设置生成对应TableRow
    * */

    private List<TableRow> genTableRow(FCArrayControlValueSetter setter, Map[] rowData){
        // Builds rows the same way as createRowVMs, but without merge styling or auto index,
        // because refreshView applies both after the rows are placed.
        List<TableRow> tableRows = new ArrayList<>();
        SetterMixture setterMixture = new SetterMixture(setter);
        if (rowData != null && rowData.length > 0) {
            for (int i = 0; i < rowData.length; i++) {
                FormViewModel tableViewModel = parseTable(getModel().rowBean);
                if (tableViewModel == null) {
                    continue;
                }
                TableRow rowViewModel = (TableRow) createRowVM(tableViewModel, rowData[i], setterMixture.getProperties());
                if (rowViewModel != null) {
                    tableRows.add(rowViewModel);
                }
            }
        }
        return tableRows;
    }

    /*
    * 根据合并列生成对应数据表样式
    * */
    private void mergeTable(List<ArrayContainerRowVM> rowVMs){
        // Recomputes every row's merge styles from the top. Positions change after insertion or
        // deletion, so the incremental styles set in createRowVMs no longer hold.
        if (rowVMs == null || rowVMs.size() == 0) {
            return;
        }
        if (!TextUtils.isEmpty(this.mergeablecol)) {
            for (int i = 0; i < rowVMs.size(); i++) {
                TableRow rowVM = (TableRow)rowVMs.get(i);
                boolean current = i == rowVMs.size() - 1;
                if (rowVM != null) {
                    setMergeCellBg(rowVMs, rowVM, i, current, this.mergeablecol);
                }
            }
        }
    }

    /*
    * 设置表格自动序号
    * */
    private void genTableAutoIndex(List<ArrayContainerRowVM> tableRowVMs){
        // Renumbers the index column 1 to n in list order after rows are inserted or deleted.
        if (tableRowVMs == null || tableRowVMs.size() == 0) {
            return;
        }
        if ("1".equals(this.indexable)) {
            for (int i = 0; i < tableRowVMs.size(); i++) {
                TableRow rowViewModel = (TableRow)tableRowVMs.get(i);
                if (rowViewModel != null) {
                    FormViewModel autoIndexVM = rowViewModel.firstVMByName("_autoindex");
                    String index = Integer.toString(i + 1);
                    if (autoIndexVM instanceof SimpleValueProtocol) {
                        SimpleValueProtocol simpleValueProtocol = (SimpleValueProtocol) autoIndexVM;
                        simpleValueProtocol.updateValue(index, null);
                    }
                }
            }
        }
    }

    /*
    * 更新表格内容及统计数据
    * */
    private void refreshView(List<ArrayContainerRowVM> tableRowVMs){
        // Runs the full pipeline for a changed row list: merge styles, auto index, statistics
        // rules rebuilt for the new count, statistics values, then a fresh push to the view.
        mergeTable(tableRowVMs);

        genTableAutoIndex(tableRowVMs);

        setStatistisrow(columnVMs, tableRowVMs.size());
        calculateStaticrow(tableRowVMs);

        this.tableModelData = new TableModelData();
        tableModelData.setStatisticsrow(this.statisticsrow);
        tableModelData.setDataCount(tableRowVMs.size());
        updateView(tableModelData);
    }

    private void updateView(TableModelData data) {
        // Does nothing before the view exists or before any data has been built. After a refresh
        // the table's height may change, so layout is requested.
        if (behavior != null && data != null) {
            behavior.refresh(new FormViewData<>(data));
            onViewHeightChange();
        }
    }


    @Override
    public void setArrayRowControlValueByName(Map indexPath, String controlName, Object value, FCSetter setter) {
        // After the inherited update, the cell is located by name. A hidden cell ends the method,
        // and a tab-capable cell is given the new value. The row is redrawn only when flex is 0,
        // and the statistics row is recomputed once the table exists.
        super.setArrayRowControlValueByName(indexPath, controlName, value, setter);
        FormIndexPath indexpath = new FormIndexPath(indexPath);
        if(indexpath.isUnKnowIndexPath()){
            return;
        }
        if(indexpath.row<rowVMs.size()) {
            FormViewModel viewModel=rowVMs.get(indexpath.row).firstVMByName(controlName);
            if(viewModel.isHidden()){
                return;
            }
            if(viewModel instanceof TabControlProtocol) {
                ((TabControlProtocol) viewModel).updateTabValue(value);
            }
        }
        if(Integer.parseInt(getFlex())==0){
            notifyMainDataItemChanged(indexpath.row);
        }
        if (formTable != null && statisticsrow != null){
            calculateStaticrow(showingRowVMs);
            formTable.refreshStaticsData(statisticsrow);
        }
    }

    @Override
    public ValidateResult ctrlConstraintCheck(GetterMixture fetch) {
        // A required table whose fetched value under the key name is an empty list fails with a
        // fixed message. For example, a CHECKED fetch with no checked rows fails. Everything else
        // goes to the inherited check.
        FetchedValue fetchedValue = fetchValue(fetch);
        String keyName = (fetch != null && !TextUtils.isEmpty(fetch.getKeyName())) ? fetch.getKeyName() : "";
        Object value = (fetchedValue != null) ? (fetchedValue.getBizData().get(keyName)) : null;
        if (value instanceof List && ((List) value).isEmpty() && (isRequired())) {
            return new ValidateResult(false, "不能提交空数据");
        }

        return super.ctrlConstraintCheck(fetch);
    }

    @Override
    public void setArrayRowIsChecked(Object tableRowVM, boolean isChecked) {
        // Redraws the whole table so check-button cells reflect the changed flag.
        super.setArrayRowIsChecked(tableRowVM, isChecked);
        if (this.formTable == null) {
            return;
        }
        formTable.notifyMainDataChanged();
    }

    @Override
    public void setArrayRowsCtrlHidden(Boolean newValue, String forInCtrlName, Object forInIdx) {
        super.setArrayRowsCtrlHidden(newValue, forInCtrlName, forInIdx);
        FormIndexPath pathModel = new FormIndexPath((Map)forInIdx);
        if(pathModel.isUnKnowIndexPath()){
            return;
        }
        if(pathModel.row<rowVMs.size()){
            notifyMainDataItemChanged(pathModel.row);
        }
    }

    @Override
    public boolean getArrayColsCtrlProperty(String property, String colCtrlName) {
        ArrayContainerColVM vm = getColSubVMs(colCtrlName);
        if ("hidden".equals(property)) {
            return vm.getHidden();
        } else if ("required".equals(property)) {
            return vm.getRequired();
        } else if ("readonly".equals(property)) {
            return vm.getReadonly();
        }
        return false;
    }

    // Applies a column's hidden state to the column beans and header/bottom view models, then rebuilds the columns
    private void updateHeaderColHidden(ArrayContainerColVM vm) {
        // Bean and view model names are compared with equals, and each match gets "1" or "0" from
        // the column's hidden state.
        if (this.modelWithoutEventArray != null && this.modelWithoutEventArray.size() > 0) {
            for (ViewBean bean : this.modelWithoutEventArray) {
                if (bean.getName().equals(vm.getCtrlName())){
                    bean.setHidden(vm.getHidden() ? "1" : "0");
                }
            }
        }
        if (this.visibleColumns != null && this.visibleColumns.size() > 0) {
            for (ViewBean bean : this.visibleColumns) {
                if (bean.getName().equals(vm.getCtrlName())){
                    bean.setHidden(vm.getHidden() ? "1" : "0");
                }
            }
        }
        if (this.headerColumnVMs != null && this.headerColumnVMs.size() > 0) {
            for (FormViewModel viewModel : this.headerColumnVMs) {
                if (viewModel.getName().equals(vm.getCtrlName())){
                    viewModel.setHidden(vm.getHidden() ? "1" : "0");
                }
            }
        }
        if (this.bottomColumnVMs != null && this.bottomColumnVMs.size() > 0) {
            for (FormViewModel viewModel : this.bottomColumnVMs) {
                if (viewModel.getName().equals(vm.getCtrlName())){
                    viewModel.setHidden(vm.getHidden() ? "1" : "0");
                }
            }
        }
        // Only after initView created the columns: the column specs are rebuilt without hidden
        // beans, the old cell views are removed, the new columns are installed and the last data
        // is pushed again.
        if (this.tableColumns != null) {
            this.tableColumns.clear();
            this.tableColumns = this.getColumns(getContext());
            XWTableView xwTableView = (XWTableView) this.formTable.getView();
            xwTableView.removeAllViews();
            this.formTable.setXwTableColumns(this.tableColumns);
            updateView(tableModelData);
        }
    }

    private void updateHeaderColTitle(ArrayContainerColVM vm, String value){
        // Sets the title property on every header view model whose name matches the column
        // control.
        if (this.headerColumnVMs != null && this.headerColumnVMs.size() > 0) {
            for (FormViewModel viewModel : this.headerColumnVMs) {
                if (viewModel.getName().equals(vm.getCtrlName())){
                    viewModel.setProperty("title", value);
                }
            }
        }
    }

    @Override
    public void setArrayColsCtrlProperty(String newValue, String property, String colCtrlName) {
        // Changes are applied through the shared column view model to every row's cell. Only
        // hidden and title also touch the header, and hidden triggers a rebuild of the columns.
        // Unknown properties are ignored.
        ArrayContainerColVM vm = getColSubVMs(colCtrlName);
        if ("hidden".equals(property)) {
            boolean isHidden = "1".equals(newValue);
            vm.setHidden(isHidden);
            updateHeaderColHidden(vm);
        } else if ("required".equals(property)) {
            boolean isRequired = "1".equals(newValue);
            vm.setRequired(isRequired);
        } else if ("readonly".equals(property)) {
            boolean isReadonly = "1".equals(newValue);
            vm.setReadonly(isReadonly);
        } else if ("title".equals(property)) {
            vm.setTitle(newValue);
            updateHeaderColTitle(vm, newValue);
        }
    }

    // Collects the named control of every row into the shared column view model
    private ArrayContainerColVM getColSubVMs(String colCtrlName) {
        // The list holds one entry per row in rowVMs, including rows filtered out of
        // showingRowVMs, and an entry is null for a row without that control.
        List<DataVM> colSubVMs = new ArrayList<>();
        for (ArrayContainerRowVM rowVM : this.rowVMs) {
            FormViewModel colVM = rowVM.firstVMByName(colCtrlName);
            colSubVMs.add(colVM);
        }
        this.colVM.setDataVMs(colSubVMs);
        this.colVM.setCtrlName(colCtrlName);
        return this.colVM;
    }
}
