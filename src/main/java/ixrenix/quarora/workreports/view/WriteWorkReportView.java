/*
 * Hosts the form for writing a daily, weekly or monthly work report and hands a filled submit
 * model to a listener. The constructor maps the int type to a report kind and inflates the layout.
 * refresh then binds the model, sets up the three date pickers over a fixed range, prefills text
 * and the last recipients, and wires the buttons. submitTime is shared state: refresh seeds it,
 * the picker listeners overwrite it, and the submit click reads it. Recipient ids and names come
 * from the last-recipient preload or from the public setters. refresh must run before
 * tvRecipientSetText, because the recipient TextView is only looked up there.
 */
package ixrenix.quarora.workreports.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.StringUtil;
import com.ixrenix.apaas.widget.view.date.DateUnit;
import com.ixrenix.apaas.widget.view.date.DateValue;
import com.ixrenix.apaas.widget.view.date.FormDatePickerView;
import com.ixrenix.apaas.widget.view.date.OnDateSelectListener;
import com.ixrenix.apaas.widget.view.date.WeekHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ixrenix.quarora.workreports.R;
import ixrenix.quarora.workreports.model.WriteReportModel;
import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;
import ixrenix.quarora.workreports.util.DateUtil;

/**
 * 写日报界面
 */
public class WriteWorkReportView extends LinearLayout implements FormViewBehavior<WriteReportModel> {
    /**
     * Report-kind keys chosen in the constructor and switched on in refresh to pick titles, the
     * visible picker and the submitTime format.
     */
    private static final String DAILY = "daily";
    private static final String WEEKLY = "weekly";
    private static final String MONTHLY = "monthly";
    /**
     * Sentinel for selectType; setLastRecipientData preloads the last recipients only while
     * selectType still equals this value.
     */
    private static final int TYPE_UNSELECT = -1;

    private TextView summaryTittle;
    private EditText summaryEditext;
    private TextView planTitle;
    private EditText planEditext;
    private Button submitButton;
    private LinearLayout recipientLayout;
    private WriteReportListener listener;
    private TextView recipientlistTextView;
    private Context context;
    private FormDatePickerView datePicker;
    private FormDatePickerView weekPicker;
    private FormDatePickerView monthPicker;
    /**
     * The constructor always overwrites this default, so it never survives construction.
     */
    private String reportType = "daily";

    private String selectRecipientName = "";
    /**
     * User ids joined with commas and no trailing comma; two ids 7 and 9 give "7,9". An empty
     * value blocks submission.
     */
    private String selectRecipientId = "";
    private int selectType = TYPE_UNSELECT;
    private EditText lastplanText;

    private ProgressDialog dialog;
    /**
     * 提交的model
     */
    private WriteReportModel.SubmitReportModel submitReportModel;
    /**
     * 1为日报，2为周报，其他为月报。
     */
    private int type;
    private List<RecipientBean> allRecipient = new ArrayList<>();
    private List<WriteReportModel.RecipientList> newSelectRecipient = new ArrayList<>();
    private LinearLayout mainlayout;


    @Override
    public void setReadonly(boolean z) {

    }

    /**
     * Returns the view itself, because the inflated layout is attached directly to this
     * LinearLayout.
     */
    @Override
    public View getView() {
        return this;
    }

    /**
     * Callbacks to the host. submitNewReport receives the same SubmitReportModel instance on every
     * valid submit.
     */
    public interface WriteReportListener {
        /**
         * 提交报告监听
         *
         * @param submitReportModel
         */
        void submitNewReport(WriteReportModel.SubmitReportModel submitReportModel);

        /**
         * 接收人点击事件
         *
         * @param v
         */
        void onRecipientClick(View v);
    }

    /**
     * type 1 selects daily and 2 selects weekly; any other value, such as 0 or 3, selects monthly.
     * The pickers and text fields are not looked up here but in refresh.
     */
    public WriteWorkReportView(Context context, int type, WriteReportListener listener) {
        super(context);
        Date[] dateRange = initDateRange();
        minDate = dateRange[0];
        maxDate = dateRange[1];
        dialog = new ProgressDialog(context);
        this.context = context;
        this.listener = listener;
        this.type = type;
        if (type == 1) {
            reportType = DAILY;
        } else if (type == 2) {
            reportType = WEEKLY;
        } else {
            reportType = MONTHLY;
        }
        // attachToRoot is true, so the layout's children become this view's children and the
        // findViewById calls on this view can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_write_workreport, this, true);
        TextView tv = findViewById(R.id.lastreport_plan);
        tv.setText(MultiLanguageKt.translate("上次工作计划"));
        mainlayout = (LinearLayout) findViewById(R.id.writereport);
        submitButton = (Button) findViewById(R.id.workreport_submit);
        submitButton.setText(MultiLanguageKt.translate("提交"));
    }

    private Date maxDate;
    private Date minDate;

    /**
     * Returns {min, max}. For a current year Y, min is Y-3, January 1, 00:00:00 and max is Y+2,
     * December 31, 23:59:59. The six-argument Calendar.set leaves MILLISECOND untouched, so both
     * keep the current instant's milliseconds.
     */
    private Date[] initDateRange() {
        // 可选范围：三年前年初至两年后年末
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int year = Calendar.getInstance().get(Calendar.YEAR);
        Calendar min = Calendar.getInstance();
        min.set(year - 3, 0, 1, 0, 0, 0);
        Calendar max = Calendar.getInstance();
        max.set(year + 2, 11, 31, 23, 59, 59);
        return new Date[]{min.getTime(), max.getTime()};
    }

    /**
     * Changes only the workreporttype value sent on submit. reportType keeps the constructor's
     * choice, so titles and pickers do not change.
     */
    public void setType(int type) {
        this.type = type;
    }

    private String submitTime;

    @Override
    public void refresh(final FormViewData<WriteReportModel> formViewData) {
        final WriteReportModel model = formViewData.getValue();
        allRecipient = model.getAllRecipient();
        datePicker = findViewById(R.id.writereport_date);
        weekPicker = findViewById(R.id.writereport_week);
        monthPicker = findViewById(R.id.writereport_month);
        datePicker.setMaxDate(maxDate);
        datePicker.setMinDate(minDate);
        monthPicker.setMaxDate(maxDate);
        monthPicker.setMinDate(minDate);
        weekPicker.setMaxDate(maxDate);
        weekPicker.setMinDate(minDate);
        datePicker.setUnit(DateUnit.Day);
        weekPicker.setUnit(DateUnit.Week);
        monthPicker.setUnit(DateUnit.Month);
        lastplanText = findViewById(R.id.lastplan_text);
        summaryTittle = findViewById(R.id.summary_tittle);
        summaryEditext = findViewById(R.id.summary_text);
        planTitle = findViewById(R.id.plan_tittle);
        planEditext = findViewById(R.id.plan_text);
        recipientlistTextView = findViewById(R.id.selected_recipient);
        recipientLayout = (LinearLayout) findViewById(R.id.recipient);

        datePicker.setTitle(MultiLanguageKt.translate("所属时间："));
        weekPicker.setTitle(MultiLanguageKt.translate("所属时间："));
        monthPicker.setTitle(MultiLanguageKt.translate("所属时间："));
        //设置点击状态
        submitButton.setClickable(true);
        final SimpleDateFormat datesdf = new SimpleDateFormat("yyyy-MM-dd");
        final String ixreNixTime = DateUtil.getIxreNixTime("yyyy-MM-dd");
        dateTime = ixreNixTime;
        weekTime = ixreNixTime;
        monthTime = ixreNixTime;
        // If parsing fails, the stack trace is printed and date stays null, and that null is
        // wrapped into the DateValue given to the visible picker.
        Date date = null;
        try {
            date = datesdf.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        final DateValue dateValue = new DateValue(date);
        // Initial submitTime per kind: daily keeps the "yyyy-MM-dd" string; weekly joins the
        // week's start and end with "~"; monthly keeps the first seven characters, so "yyyy-MM-dd"
        // becomes "yyyy-MM".
        switch (reportType) {
            case DAILY:
                summaryTittle.setText(MultiLanguageKt.translate("今日工作总结"));
                planTitle.setText(MultiLanguageKt.translate("明日工作计划"));
                datePicker.refresh(new FormViewData<DateValue>(dateValue));
                submitTime = dateTime;
                break;
            case WEEKLY:
                summaryTittle.setText(MultiLanguageKt.translate("本周工作总结"));
                planTitle.setText(MultiLanguageKt.translate("下周工作计划"));
                //隐藏日选择器，显示周选择器
                datePicker.setVisibility(View.GONE);
                weekPicker.setVisibility(View.VISIBLE);
                //刷新设置
                weekPicker.refresh(new FormViewData<DateValue>(dateValue));
                String[] weeks = WeekHelper.getWeekStartAndEndDay(date);
                // Any "/" in the two strings from WeekHelper becomes "-" before they are joined
                // with "~".
                submitTime = weeks[0].replace("/", "-") + "~" + weeks[1].replace("/", "-");
                break;
            case MONTHLY:
                summaryTittle.setText(MultiLanguageKt.translate("本月工作总结"));
                planTitle.setText(MultiLanguageKt.translate("下月工作计划"));
                //隐藏日选择器，显示月选择器
                datePicker.setVisibility(View.GONE);
                monthPicker.setVisibility(View.VISIBLE);
                //刷新设置
                monthPicker.refresh(new FormViewData<DateValue>(dateValue));
                String time = monthTime;
                // substring(0, 7) needs the string to have at least seven characters, otherwise it
                // throws StringIndexOutOfBoundsException.
                submitTime = time.substring(0, 7);
                break;
        }
        // All three pickers get listeners that write the same submitTime, but only the picker
        // shown for the current kind is visible. Clearing a picker passes null, which sets
        // submitTime to null and makes the next submit show the empty-date toast.
        datePicker.setOnDateSelectListener(new OnDateSelectListener() {
            /**
             * @param date1 选择的日期为空时传null，否则为选择的某天
             */
            @Override
            public void onDateSelected(Date date1) {
                if (date1 == null) {
                    //将submitTime置为null
                    submitTime = null;
                } else {
                    submitTime = datesdf.format(date1);
                }
            }

            @Override
            public boolean onDateSelected(int year, DateValue dateValue) {
                // The year/DateValue overload returns false in all three listeners.
                return false;
            }
        });
        weekPicker.setOnDateSelectListener(new OnDateSelectListener() {
            /**
             * @param date 选择的日期为空时传null，否则为选择的某天
             */
            @Override
            public void onDateSelected(Date date) {
                if (date == null) {
                    //将submitTime置为null
                    submitTime = null;
                } else {
                    // The week range here is joined from DateUtil's strings as returned, with no
                    // "/" replacement.
                    String[] weeks = DateUtil.getWeekFirstAndLastDay(date);
                    submitTime = weeks[0] + "~" + weeks[1];
                }
            }

            @Override
            public boolean onDateSelected(int year, DateValue dateValue) {
                return false;
            }
        });
        monthPicker.setOnDateSelectListener(new OnDateSelectListener() {
            /**
             * @param date1 选择的日期为空时传null，否则为选择的某天
             */
            @Override
            public void onDateSelected(Date date1) {
                if (date1 == null) {
                    //将submitTime置为null
                    submitTime = null;
                } else {
                    // monthTime keeps the last picked month's full day string; submitTime takes
                    // its first seven characters.
                    monthTime = datesdf.format(date1);
                    submitTime = monthTime.substring(0, 7);
                }
            }

            @Override
            public boolean onDateSelected(int year, DateValue dateValue) {
                return false;
            }
        });
        //赋值输入框的EditText或TextView
        lastplanText.setCursorVisible(false);
        lastplanText.setText(model.getLastplan());
        summaryEditext.setText(model.getPreSummary());
        setLastRecipientData(model);
        // The report id is captured for each refresh, so a later refresh rebinds the click
        // listener with the new id.
        final String newReportId = model.getReportId();
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The submit model is created once and reused; each valid submit overwrites all
                // six of its fields.
                if (submitReportModel == null) {
                    submitReportModel = new WriteReportModel.SubmitReportModel();
                }
                //判断时间是否选择
                if (TextUtils.isEmpty(submitTime)) {
                    String translate = MultiLanguageKt.translate(getResources().getString(R.string.not_allow_date_empty));
                    Toast.makeText(context, translate, Toast.LENGTH_SHORT).show();
                }
                //判断接收人是否选择、工作总结是否填写
                else if (!StringUtil.isBlank(selectRecipientId) && !StringUtil.isBlank(summaryEditext.getText().toString())) {
                    if (summaryEditext.getText().toString().length() > 2000) {
                        String translate = MultiLanguageKt.translate(getResources().getString(R.string.summary_overlength));
                        Toast.makeText(context, translate, Toast.LENGTH_SHORT).show();
                    } else if (planEditext.getText().toString().length() > 200) {
                        String translate = MultiLanguageKt.translate(getResources().getString(R.string.plan_overlength));
                        Toast.makeText(context, translate, Toast.LENGTH_SHORT).show();
                    } else {
                        submitReportModel.setWorkreportid(newReportId);
                        submitReportModel.setTimerange(submitTime);
                        // selectRecipientId is non-blank at this point, so the ternary always
                        // yields selectRecipientId itself.
                        submitReportModel.setSendUserList((selectRecipientId.length() > 0) ? selectRecipientId : "");

                        submitReportModel.setWorkreportplan(planEditext.getText().toString());
                        submitReportModel.setWorkreportsummary(summaryEditext.getText().toString());
                        // The int type is sent as text; type 2 becomes "2".
                        submitReportModel.setWorkreporttype(String.valueOf(type));
                        listener.submitNewReport(submitReportModel);
                    }
                } else {
                    String translate = MultiLanguageKt.translate(getResources().getString(R.string.not_empty));
                    Toast.makeText(context, translate, Toast.LENGTH_SHORT).show();
                }
            }
        });
        TextView tv = findViewById(R.id.writereport_recipient);
        tv.setText(MultiLanguageKt.translate("接收人"));
        // Tapping the recipient area asks the host to open recipient selection, and the area then
        // stays unclickable for three seconds.
        recipientLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSafeClick(View v) {
                listener.onRecipientClick(v);
            }
        });
    }

    /**
     * Runs only before any recipient is chosen. It joins each last recipient's name-station text
     * with commas for display and appends their user ids, comma-joined, to the current
     * selectRecipientId. A null or empty list leaves the name empty, so the next refresh tries the
     * preload again.
     */
    private void setLastRecipientData(WriteReportModel formViewData) {
        // 设置接收人
        // 防止在上次输入接收人之后又加载一次数据
        Log.d("WriteWorkReportView", "doInBackground");
        if (TextUtils.isEmpty(selectRecipientName) && selectType == TYPE_UNSELECT) {
            List<WriteReportModel.RecipientList> lastRecipientList = formViewData.getLastRecipientList();
            String temp = "";
            if (lastRecipientList != null && formViewData.getLastRecipientList().size() > 0) {
                for (int i = 0; i < formViewData.getLastRecipientList().size(); i++) {
                    if (i != formViewData.getLastRecipientList().size() - 1) {
                        temp = temp + formViewData.getLastRecipientList().get(i).getNameStation() + ",";
                        selectRecipientId = selectRecipientId + formViewData.getLastRecipientList().get(i).getUserid() + ",";
                    } else {
                        temp = temp + formViewData.getLastRecipientList().get(i).getNameStation();
                        selectRecipientId = selectRecipientId + formViewData.getLastRecipientList().get(i).getUserid();
                    }
                }
            }
            updateSelectRecipient(temp);
            selectRecipientName = temp;
        }
    }

    /**
     * Calls onSafeClick first, then disables the view. Any earlier timer is cancelled before a new
     * 3000 ms timer starts, and that timer's onFinish makes the view clickable again, so rapid
     * taps inside the window are ignored.
     */
    public abstract class OnSingleClickListener implements OnClickListener {
        CountDownTimer timer;

        @Override
        public void onClick(final View v) {
            onSafeClick(v);
            v.setClickable(false);
            if (timer != null) {
                timer.cancel();
            }
            // The interval equals the total length, so onTick does no work and only onFinish
            // matters.
            this.timer = new CountDownTimer(3000, 3000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    v.setClickable(true);
                }
            };
            timer.start();
        }

        public abstract void onSafeClick(View v);
    }

    /**
     * Seeded with today's date string in refresh; only monthTime is changed afterwards, by the
     * month picker.
     */
    private String dateTime;
    private String weekTime;
    private String monthTime;

    /**
     * Any value other than TYPE_UNSELECT stops the last-recipient preload on later refreshes.
     */
    public void setSelectType(int type) {
        this.selectType = type;
    }

    /**
     * Rebuilds the display string as "name-station" entries joined by commas; an empty list gives
     * "". The TextView is not updated until tvRecipientSetText is called.
     */
    public void setOrganSelectedRecipient(List<Node<RecipientBean>> datas) {
        selectRecipientName = "";
        for (int i = 0; i < datas.size(); i++) {
            if (i != datas.size() - 1) {
                selectRecipientName += datas.get(i).getData().getName() + "-" +
                        datas.get(i).getData().getStation() + ",";
            } else {
                selectRecipientName += datas.get(i).getData().getName() + "-" +
                        datas.get(i).getData().getStation();
            }
        }
    }

    /**
     * Requires refresh to have run first, since recipientlistTextView is assigned there.
     */
    public void tvRecipientSetText() {
        updateSelectRecipient(selectRecipientName);
    }

    /**
     * An empty string removes the background; any other text gets the selector drawable.
     */
    private void updateSelectRecipient(String selectString) {
        recipientlistTextView.setText(selectString);
        if (TextUtils.isEmpty(selectString)) {
            recipientlistTextView.setBackground(null);
        } else {
            recipientlistTextView.setBackgroundResource(R.drawable.writereport_editext_selector);
        }
    }

    /**
     * Resets and rebuilds the comma-joined user ids. An empty list gives "", which makes the next
     * submit show the not-empty toast.
     */
    public void setOrganSelectRecipientId(List<Node<RecipientBean>> selectRecipientId) {
        this.selectRecipientId = "";
        for (int i = 0; i < selectRecipientId.size(); i++) {
            if (i != selectRecipientId.size() - 1) {
                this.selectRecipientId += selectRecipientId.get(i).getData().getUserid() + ",";
            } else {
                this.selectRecipientId += selectRecipientId.get(i).getData().getUserid();
            }
        }
    }
}
