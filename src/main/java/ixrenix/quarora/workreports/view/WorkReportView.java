/*
 * Builds a work-report list screen from a layout with a report-type spinner, a name search box,
 * begin and end date pickers, a pull-to-refresh wrapper and a paged list. The current filter
 * values and page number live in fields, and every filter change, pull or end-of-list scroll
 * passes them to a WorkReportListener. The view type given to the constructor decides whether the
 * date, swipe and load-more handlers call the send or the receive callbacks. Results come back
 * through refresh(List), which replaces the rows and resets paging, and through append, which adds
 * a page and ends or completes load-more based on the page size.
 */
package ixrenix.quarora.workreports.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.view.date.DateRangeTextView;
import com.ixrenix.apaas.widget.view.date.DateValue;
import com.ixrenix.apaas.widget.view.date.OnDateSelectListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ixrenix.quarora.workreports.R;
import ixrenix.quarora.workreports.adapter.WorkReportRecyclerViewAdapter;
import ixrenix.quarora.workreports.model.WorkReportModel;
import ixrenix.quarora.workreports.util.DateUtil;

import static com.ixrenix.apaas.utils.MultiLanguageKt.translate;

public class WorkReportView
        extends LinearLayout
        implements FormViewBehavior<List<WorkReportModel>> {

    /**
     * Compared against "1" to pick the send callbacks and hide the name search; any other value
     * picks the receive callbacks.
     */
    private String viewType = "1";
    /**
     * Filter state sent with every callback: selectType is the spinner position (0 to 3), and
     * nameSearch is the text from the last search action.
     */
    private int selectType = 0;
    private String nameSearch = "";
    /**
     * Zero after a refresh; each load-more pre-increments it, so the first extra request asks for
     * page 1.
     */
    private int pageIndex = 0;
    /**
     * Passed to the adapter as its first data set, so the list starts empty.
     */
    private List<WorkReportModel> workReportModels = new ArrayList<>();
    /**
     * Zero means no date has been chosen yet; each date handler checks this and fills in a default
     * for the other bound before comparing.
     */
    private long beginTimestamp = 0;
    private long endTimestamp = 0;
    private LinearLayout filterLayout;

    private Spinner reportType;
    private EditText etNameSearch;
    private RecyclerView reportListView;

    private DateRangeTextView beginDateTextView;
    private DateRangeTextView endDateTextView;
    private WorkReportRecyclerViewAdapter workReportAdapter;
    private SwipeRefreshLayout swipeReLayout;

    private List<String> type_list;
    private ArrayAdapter<String> arr_adapter;

    private String tenantCode;
    private String token;

    /**
     * Receives every data request; the view never loads data itself.
     */
    private WorkReportListener workReportListener;

    public interface WorkReportListener {
        void loadMoreSendData(
                int selectType,
                String nameSearch,
                int pageIndex,
                long beginTimestamp,
                long endTimestamp);

        void loadMoreReceiveData(
                int selectType,
                String nameSearch,
                int pageIndex,
                long beginTimestamp,
                long endTimestamp);

        void refreshSendData(
                int selectType,
                String nameSearch,
                long beginTimestamp,
                long endTimestamp);

        void refreshReceiveData(
                int selectType,
                String nameSearch,
                long beginTimestamp,
                long endTimestamp);
    }

    /**
     * Wires each widget's listener to the shared filter fields, so constructing the view is enough
     * to make it request data on user input.
     */
    public WorkReportView(Context context,
                          String type,
                          WorkReportListener workReportListener) {
        super(context);
        viewType = type;
        this.workReportListener = workReportListener;

        LayoutInflater
                .from(context)
                .inflate(R.layout.layout_workreport,
                        this,
                        true);
        filterLayout =
                (LinearLayout)
                        findViewById(R.id.workreport_filter_layout);
        reportType =
                (Spinner)
                        findViewById(R.id.type_search);
        etNameSearch =
                (EditText)
                        findViewById(R.id.name_search);
        reportListView =
                (RecyclerView)
                        findViewById(R.id.workreport_content);
        etNameSearch.setHint(translate("输入人名搜索"));
        LinearLayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(context);
        reportListView.setLayoutManager(layoutManager);
        beginDateTextView =
                (DateRangeTextView)
                        findViewById(R.id.report_begin_date);
        endDateTextView =
                (DateRangeTextView)
                        findViewById(R.id.report_end_date);
        // Both pickers show today, but beginTimestamp and endTimestamp stay 0 until the user picks
        // a date.
        DateValue defaultValue = new DateValue(new Date());
        beginDateTextView.refresh(new FormViewData<>(defaultValue));
        endDateTextView.refresh(new FormViewData<>(defaultValue));
        // Dates can be picked from the bound DateUtil.getLastYearTime derives from the current
        // date up to the end of the current day.
        Date maxDate = new Date(DateUtil.getCurrentEndDate(context));
        beginDateTextView.setMaxDate(maxDate);
        endDateTextView.setMaxDate(maxDate);
        final Date minDate =
                DateUtil.getLastYearTime(
                        new Date(DateUtil.getCurrentDate(context)));
        beginDateTextView.setMinDate(minDate);
        endDateTextView.setMinDate(minDate);
        beginDateTextView.setHiddenClear(true);
        endDateTextView.setHiddenClear(true);
        beginDateTextView.setOnDateSelectListener(new OnDateSelectListener() {
            @Override
            public boolean onDateSelected(int i, DateValue value) {
                boolean result = true;

                // Kept so a rejected choice restores the earlier begin value instead of leaving an
                // invalid range.
                long previousBegin = beginTimestamp;
                // The picker value is parsed as epoch milliseconds; a null or empty value falls
                // back to DateUtil.getCurrentDate.
                if (value != null && !TextUtils.isEmpty(value.get()))
                    beginTimestamp = Long.parseLong(value.get());
                else
                    beginTimestamp = DateUtil.getCurrentDate(context);

                // Without this, an unset end of 0 would be smaller than any chosen begin and every
                // first begin selection would be rejected.
                if (endTimestamp == 0)
                    endTimestamp = DateUtil.getCurrentEndDate(context);

                // Equal timestamps pass. On rejection a toast is shown, false goes back to the
                // picker and no refresh is requested.
                if (beginTimestamp > endTimestamp) {
                    Toast.makeText(context, "开始日期不得晚于结束日期", Toast.LENGTH_SHORT).show();
                    beginTimestamp = previousBegin;
                    result = false;
                }

                if (result) {
                    if ("1".equals(type)) {
                        workReportListener.refreshSendData(selectType, nameSearch, beginTimestamp, endTimestamp);
                    } else {
                        workReportListener.refreshReceiveData(selectType, nameSearch, beginTimestamp, endTimestamp);
                    }
                }

                return result;
            }
        });
        endDateTextView.setOnDateSelectListener(new OnDateSelectListener() {
            @Override
            public boolean onDateSelected(int i, DateValue value) {
                boolean result = true;

                // The offset added below is 82,800,000 + 3,540,000 + 59,000 = 86,399,000 ms, so a
                // day value at 00:00:00 becomes 23:59:59 of that day. The sum fits in an int.
                long previousEnd = endTimestamp;
                // move to 23:59:59 of the selected day
                if (value != null && !TextUtils.isEmpty(value.get()))
                    endTimestamp = Long.parseLong(value.get()) + 23 * 60 * 60 * 1000 + 59 * 60 * 1000 + 59 * 1000;
                else
                    endTimestamp = DateUtil.getCurrentEndDate(context);

                // Fills in the begin bound so a first end selection is compared against today's
                // start rather than 0.
                if (beginTimestamp == 0)
                    beginTimestamp = DateUtil.getCurrentDate(context);

                // The begin check is repeated here because the two pickers change different bounds
                // independently.
                if (beginTimestamp > endTimestamp) {
                    Toast.makeText(context, "开始日期不得晚于结束日期", Toast.LENGTH_SHORT).show();
                    endTimestamp = previousEnd;
                    result = false;
                }

                if (result) {
                    if ("1".equals(type)) {
                        workReportListener.refreshSendData(selectType, nameSearch, beginTimestamp, endTimestamp);
                    } else {
                        workReportListener.refreshReceiveData(selectType, nameSearch, beginTimestamp, endTimestamp);
                    }
                }

                return result;
            }
        });
        swipeReLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeReLayout.setColorSchemeResources(
                R.color.blue_dark,
                R.color.green_dark,
                R.color.orange_dark,
                R.color.purple);
        swipeReLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always restarts paging at 0 before asking for fresh data with the current
                // filters.
                pageIndex = 0;
                if ("1".equals(type)) {
                    workReportListener.refreshSendData(selectType, nameSearch, beginTimestamp, endTimestamp);
                } else {
                    workReportListener.refreshReceiveData(selectType, nameSearch, beginTimestamp, endTimestamp);
                }
            }
        });
        // The adapter starts with workReportModels; later calls to refresh and append replace or
        // extend its data.
        workReportAdapter = new WorkReportRecyclerViewAdapter(
                context,
                R.layout.workreport_content_item,
                workReportModels);
        workReportAdapter.bindToRecyclerView(reportListView);
        workReportAdapter.setEmptyView(R.layout.empty_view);
        // The empty layout may not contain the text view, hence the null check before setting the
        // translated text.
        TextView emptyText = workReportAdapter.getEmptyView().findViewById(R.id.emptyView);
        if (emptyText != null) {
            emptyText.setText(translate("暂无数据"));
        }
        reportListView.setAdapter(workReportAdapter);
        workReportAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // When the adapter holds 20 items or fewer, load-more is ended at once and no page
                // request is made.
                if (workReportAdapter.getItemCount() > 20) {
                    if ("1".equals(type)) {
                        // The pre-increment in the arguments updates pageIndex before the call, so
                        // after a refresh the request is for page 1, then 2, and so on.
                        workReportListener.loadMoreSendData(
                                selectType,
                                nameSearch,
                                ++pageIndex,
                                beginTimestamp,
                                endTimestamp);
                    } else {
                        workReportListener.loadMoreReceiveData(
                                selectType,
                                nameSearch,
                                ++pageIndex,
                                beginTimestamp,
                                endTimestamp);
                    }
                } else {
                    workReportAdapter.loadMoreEnd();
                }
            }
        }, reportListView);
        workReportAdapter.disableLoadMoreIfNotFullPage();

        // The spinner is visible in both branches; only the name search box depends on the view
        // type.
        if (viewType.equals("1")) {
            reportType.setVisibility(View.VISIBLE);
            etNameSearch.setVisibility(View.GONE);
        } else {
            reportType.setVisibility(View.VISIBLE);
            etNameSearch.setVisibility(View.VISIBLE);
        }

        // The order of these entries sets the spinner positions 0 to 3 that onItemSelected stores
        // as selectType.
        type_list = new ArrayList<>();
        type_list.add(translate("全部"));
        type_list.add(translate("日报"));
        type_list.add(translate("周报"));
        type_list.add(translate("月报"));
        arr_adapter = new ArrayAdapter<>(context, R.layout.spinner_item_select, android.R.id.text1, type_list);
        arr_adapter.setDropDownViewResource(R.layout.spinner_item_drop);
        reportType.setAdapter(arr_adapter);
        reportType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each known position is stored unchanged as selectType and triggers
                // refreshSendData with the current filters; any other position does nothing.
                switch (position) {
                    case 0:
                        selectType = 0;
                        workReportListener.refreshSendData(selectType, nameSearch, beginTimestamp, endTimestamp);
                        break;
                    case 1:
                        selectType = 1;
                        workReportListener.refreshSendData(selectType, nameSearch, beginTimestamp, endTimestamp);
                        break;
                    case 2:
                        selectType = 2;
                        workReportListener.refreshSendData(selectType, nameSearch, beginTimestamp, endTimestamp);
                        break;
                    case 3:
                        selectType = 3;
                        workReportListener.refreshSendData(selectType, nameSearch, beginTimestamp, endTimestamp);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        etNameSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action reads the box; typing alone changes no filter.
                // Returning false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    nameSearch = etNameSearch.getText().toString();
                    workReportListener.refreshSendData(selectType, nameSearch, beginTimestamp, endTimestamp);
                }
                return false;
            }
        });
    }

    /**
     * Hides the whole filter row for type "1" and shows it otherwise; a null or empty type, or a
     * missing filter layout, leaves it unchanged.
     */
    public void resetFilterLayout(String type) {
        if (filterLayout == null || TextUtils.isEmpty(type)) {
            return;
        }
        if ("1".equals(type)) {
            filterLayout.setVisibility(GONE);
        } else {
            filterLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * No-op for the form interface; list data arrives through refresh(List) and append instead.
     */
    @Override
    public void refresh(FormViewData<List<WorkReportModel>> data) {

    }

    /**
     * Replaces every row, unlike append, which adds a page; the next load-more then asks for page 1.
     */
    public void refresh(List<WorkReportModel> models) {
        pageIndex = 0;
        workReportAdapter.setNewData(models);
    }

    /**
     * The view exposes no form value through this interface and returns null.
     */
    @Override
    public FormViewData<List<WorkReportModel>> getData() {
        return null;
    }

    /**
     * No-op; read-only mode has no effect on this list.
     */
    @Override
    public void setReadonly(boolean b) {

    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * A null list is ignored and leaves the load-more state as it was. Otherwise the rows are
     * added, and a short page ends load-more: with PageSize 20, 12 rows call loadMoreEnd, while 20
     * rows call loadMoreComplete so the next scroll to the end asks for another page.
     */
    public void append(List<WorkReportModel> models, int PageSize) {
        if (models == null)
            return;
        workReportAdapter.addData(models);

        if (models.size() < PageSize) {
            workReportAdapter.loadMoreEnd();
        } else {
            workReportAdapter.loadMoreComplete();
        }
    }

    /**
     * Gives callers direct access to the list adapter.
     */
    public WorkReportRecyclerViewAdapter getWorkReportAdapter() {
        return workReportAdapter;
    }

    /**
     * Gives callers the pull-to-refresh container; this class never stops its refreshing indicator
     * itself.
     */
    public SwipeRefreshLayout getSwipeReLayout() {
        return swipeReLayout;
    }
}
