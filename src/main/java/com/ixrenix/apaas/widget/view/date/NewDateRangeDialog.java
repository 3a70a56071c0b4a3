/*
 * Shows a modal picker for a begin/end date range at a chosen granularity. It has wheels for year,
 * month, day, hour, minute, week and an optional custom unit, two boards showing the begin and end
 * values, and optional preset range buttons. The caller constructs it, may set limits, calls
 * setDateParams with the two current values, then calls show(), which fills the wheels and
 * attaches listeners. Each wheel change updates the shared selectedCalender; invalidatePickerTime
 * copies it into the side being edited, and formatValueDiff moves the other side so the gap stays
 * within maxDiff/minDiff. Confirm checks minTime/maxTime and order before passing both values to
 * the ResultHandler; cancel restores the edited side from a snapshot.
 */
package com.ixrenix.apaas.widget.view.date;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.view.ValidateResult;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.SafeParser;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.bean.DefRangesOption;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NewDateRangeDialog {
    private Context context;
    private Dialog datePickerDialog;
    private TextView tv_cancel, tv_select;
    private NewDateRangePickerView year_pv, month_pv, day_pv, hour_pv, minute_pv, week_pv, custom_unit_pv; // 选项数据

    /**
     * beginBoard and endBoard double as tabs: the highlighted one marks the side the wheels edit,
     * and clicking one switches sides.
     */
    private TextView beginBoard, endBoard, errorTextView; // 起始板
    /**
     * Working value shared by all wheel listeners; it holds the wheel positions and is copied into
     * the edited DateValue by invalidatePickerTime.
     */
    private Calendar selectedCalender; // 时间选择的 Calendar

    private List<String> year, month, day, hour, minute, week;
    private List<String> customUnits; // 自定义单位
    /**
     * After setDateParams this holds the begin value at index 0 and the end value at index 1, and
     * every access here uses those fixed indexes.
     */
    private List<DateValue> dateValues;
    /**
     * Copies of the two values taken in setDateParams before any diff adjustment; cancel restores
     * the edited side from here. In week mode the week listener refills it with the picked week's
     * bounds, and invalidateWeekTime reads from it.
     */
    private List<DateValue> backupDates = new ArrayList<>();

    /**
     * Set by setFormat and used only to parse the constructor's date text.
     */
    private String format = ""; // 时间格式类型
    private DateUnit unit = DateUnit.Day; //时间粒度，默认为日期格式
    /**
     * Holds the raw constructor argument until setDateParams reduces it to "begin" or "end".
     * formatValueDiff, the pickers and cancel act only on those two values.
     */
    private String beginOrEnd = ""; // 表明当前是编辑开始时间还是结束时间
    private ResultHandler handler; // 日期选择回调
    /**
     * Counted in units of the current DateUnit and parsed with SafeParser. An empty value or the
     * literal "nil" turns the limit off.
     */
    private String maxDiff; // 起始-结束时间上限值
    private String minDiff; // 起始-结束时间下限值

    /**
     * Checked only in validate when the user confirms; the wheels themselves are not clamped to
     * these bounds.
     */
    private DateValue maxTime; //时间上限值
    private DateValue minTime; //时间下限值

    private FlexboxLayout flexboxLayout;
    private List<DefRangesOption> defRangesOptions;

    /**
     * Weeks of the year derived from selectedCalender; their positions match the entries of the
     * week list and selectedWeekIndex.
     */
    private List<Week> selectWeeks = new ArrayList<>();
    private int selectedWeekIndex = 0;
    private String selectedCustomUnits;

    /**
     * Inclusive upper bounds used when building the hour, minute and month lists.
     */
    private static final int MAX_HOUR = 23;
    private static final int MAX_MINUTE = 59;
    private static final int MAX_MONTH = 12;

    /**
     * The date text must match the pattern setFormat picks for unit. If parsing fails, the
     * exception is only printed and selectedCalender keeps the current time. initDialog must run
     * before initView because the views are looked up inside the dialog's content. setUnit runs
     * last because it hides views that initView fetches.
     */
    public NewDateRangeDialog(Context context, String date, List<String> customUnits,
                              List<DefRangesOption> defRangesOption, String beginOrEnd, DateUnit unit, ResultHandler handler) {
        this.context = context;
        this.handler = handler;
        this.customUnits = customUnits;
        this.defRangesOptions = defRangesOption;
        selectedCalender = Calendar.getInstance();
        this.beginOrEnd = beginOrEnd;
        setFormat(unit);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            selectedCalender.setTime(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        initDialog();
        initView();
        initTagFlowLayout();
        setUnit(unit);
    }

    /**
     * Called only from the confirm button after validation passes. It receives the normalized side
     * ("begin" or "end") and the dialog's own dateValues list rather than a copy.
     */
    public interface ResultHandler {
        void handle(String beginOrEnd, List<DateValue> dates);
    }

    /**
     * Day, Week, Second and any unit not listed fall through to yyyy-MM-dd, so Second parses no
     * time part.
     */
    private void setFormat(DateUnit unit) {
        switch (unit) {
            case Year:
                this.format = "yyyy";
                break;
            case Month:
                this.format = "yyyy-MM";
                break;
            case Hour:
                this.format = "yyyy-MM-dd HH";
                break;
            case Minute:
                this.format = "yyyy-MM-dd HH:mm";
                break;
            default:
                this.format = "yyyy-MM-dd";
                break;
        }
    }

    /**
     * Hides every wheel finer than the unit. The year wheel is never hidden here, Week keeps only
     * year and week, and Minute and Second keep all time wheels. The custom unit wheel is shown
     * only when at least one custom unit exists.
     */
    private void setUnit(DateUnit unit) {
        this.unit = unit;
        switch (unit) {
            case Year:
                month_pv.setVisibility(View.GONE);
                day_pv.setVisibility(View.GONE);
                hour_pv.setVisibility(View.GONE);
                minute_pv.setVisibility(View.GONE);
                week_pv.setVisibility(View.GONE);
                break;
            case Month:
                day_pv.setVisibility(View.GONE);
                hour_pv.setVisibility(View.GONE);
                minute_pv.setVisibility(View.GONE);
                week_pv.setVisibility(View.GONE);
                break;
            case Day:
                hour_pv.setVisibility(View.GONE);
                minute_pv.setVisibility(View.GONE);
                week_pv.setVisibility(View.GONE);
                break;
            case Week:
                month_pv.setVisibility(View.GONE);
                day_pv.setVisibility(View.GONE);
                hour_pv.setVisibility(View.GONE);
                minute_pv.setVisibility(View.GONE);
                break;
            case Hour:
                minute_pv.setVisibility(View.GONE);
                week_pv.setVisibility(View.GONE);
                break;
            case Minute:
            case Second:
                week_pv.setVisibility(View.GONE);
                break;
        }
        if (customUnits != null && customUnits.size() > 0) {
            custom_unit_pv.setVisibility(View.VISIBLE);
        } else {
            custom_unit_pv.setVisibility(View.GONE);
        }

    }

    /**
     * Must be called before show(), which reads dateValues. A name containing "begin" selects the
     * begin side first, then "end", then "range" (also begin). A name with none of these leaves
     * the field as it was. Only the first two dates are cloned, so the dialog edits clones; with
     * fewer than two the list stays empty.
     */
    public void setDateParams(String beginOrEnd, List<DateValue> dates) {
        if (beginOrEnd.contains("begin")) {
            this.beginOrEnd = "begin";
        } else if (beginOrEnd.contains("end")) {
            this.beginOrEnd = "end";
        } else if (beginOrEnd.contains("range")) {
            this.beginOrEnd = "begin";
        }
        this.dateValues = new ArrayList<>();
        if (dates != null && dates.size() > 1) {
            this.dateValues.add((DateValue) dates.get(0).clone());
            this.dateValues.add((DateValue) dates.get(1).clone());
        }
        // The snapshot is taken before formatValueDiff so that cancel can go back to the caller's
        // unadjusted value. maxDiff and minDiff must already be set for the initial values to be
        // adjusted.
        this.backupDates.clear();
        for (DateValue value : this.dateValues) {
            this.backupDates.add((DateValue) value.clone());
        }
        this.dateValues = formatValueDiff(this.dateValues);
        // The raw argument is passed here, not the normalized field, which is why refreshBoardText
        // also accepts the "-both" names.
        refreshBoardText(beginOrEnd, this.dateValues);
    }

    /**
     * 初始化对话框
     */
    private void initDialog() {
        // The dialog is created only once. Its window is 80% of the screen width; for example, a
        // 1080-pixel-wide display gives 864. Exceptions are printed, not rethrown.
        try {
            if (datePickerDialog == null) {
                datePickerDialog = new Dialog(context, R.style.time_dialog);
                datePickerDialog.setContentView(R.layout.new_daterange_dialog);
                datePickerDialog.setCancelable(false);
                Window window = datePickerDialog.getWindow();
                window.setGravity(Gravity.CENTER);
                datePickerDialog.setCanceledOnTouchOutside(true);
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = (int) (dm.widthPixels * 0.8);
                window.setAttributes(lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        errorTextView = datePickerDialog.findViewById(R.id.errorTextView);
        year_pv = (NewDateRangePickerView) datePickerDialog.findViewById(R.id.year_pv);
        month_pv = (NewDateRangePickerView) datePickerDialog.findViewById(R.id.month_pv);
        day_pv = (NewDateRangePickerView) datePickerDialog.findViewById(R.id.day_pv);
        hour_pv = (NewDateRangePickerView) datePickerDialog.findViewById(R.id.hour_pv);
        minute_pv = (NewDateRangePickerView) datePickerDialog.findViewById(R.id.minute_pv);
        week_pv = (NewDateRangePickerView) datePickerDialog.findViewById(R.id.week_pv);
        flexboxLayout = datePickerDialog.findViewById(R.id.date_flowlayout);
        // The preset row is shown only when preset ranges were supplied.
        if (defRangesOptions != null && defRangesOptions.size() > 0) {
            flexboxLayout.setVisibility(View.VISIBLE);
        }
        beginBoard = (TextView) datePickerDialog.findViewById(R.id.daterange_begintime);
        endBoard = (TextView) datePickerDialog.findViewById(R.id.daterange_endtime);
        // Switching tabs moves the wheels and the custom unit to that side's stored value, so
        // selectedCalender follows the newly selected side.
        beginBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginOrEnd = "begin";
                refreshBoardText(beginOrEnd, dateValues);
                selectedCustomUnits = dateValues.get(0).getCustomUnit();
                setSelectedTime(dateValues.get(0).getText(), selectedCustomUnits);
            }
        });
        endBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginOrEnd = "end";
                refreshBoardText(beginOrEnd, dateValues);
                selectedCustomUnits = dateValues.get(1).getCustomUnit();
                setSelectedTime(dateValues.get(1).getText(), selectedCustomUnits);
            }
        });
        custom_unit_pv = (NewDateRangePickerView) datePickerDialog.findViewById(R.id.custom_unit_pv);

        tv_cancel = (TextView) datePickerDialog.findViewById(R.id.tv_cancle);
        tv_select = (TextView) datePickerDialog.findViewById(R.id.tv_select);
        tv_cancel.setText(MultiLanguageKt.translate("取消"));
        tv_select.setText(MultiLanguageKt.translate("确定"));
        // Only the side being edited is restored from backupDates. The other side keeps any shift
        // that formatValueDiff gave it, and the handler is not called.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (beginOrEnd) {
                    case "begin":
                        dateValues.get(0).setValue(backupDates.get(0).getCalendar().getTime());
                        break;
                    case "end":
                        dateValues.get(1).setValue(backupDates.get(1).getCalendar().getTime());
                        break;
                }
                datePickerDialog.dismiss();
            }
        });
        // Week mode takes the value from the picked week in backupDates, and other units take it
        // from selectedCalender. Both paths pass through formatValueDiff before validation. On
        // failure the dialog stays open and shows a shaking error.
        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unit == DateUnit.Week) {
                    invalidateWeekTime();
                } else {
                    invalidatePickerTime();
                }
                ValidateResult result = validate(dateValues);
                if (result.isTrue()) {
                    handler.handle(beginOrEnd, dateValues);
                    datePickerDialog.dismiss();
                } else {
                    showErrorText(result.getMessage());
                }

            }
        });
    }

    /**
     * Inflates one button per preset range into the flex row. Clicking a button applies that
     * preset's JSON range to both sides.
     */
    private void initTagFlowLayout() {

        if (defRangesOptions != null && defRangesOptions.size() > 0) {
            for (final DefRangesOption item : defRangesOptions) {
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_daterange_flow_item, flexboxLayout, false);
                final Button text_button = linearLayout.findViewById(R.id.range_text);
                text_button.setText(item.getText());
                text_button.requestFocus();
                text_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDataAndView(item.getRange());
                        v.clearFocus();
                    }
                });
                flexboxLayout.addView(linearLayout);
            }
        }
    }

    /**
     * A preset without a range object is ignored.
     */
    private void updateDataAndView(JsonObject range) {
        if (range == null) {
            return;
        }
        invalidateDefRangeTime(range);
    }

    /**
     * "start" and "end" are read as epoch milliseconds and replace both sides directly. Unlike
     * wheel changes, this path does not run formatValueDiff, so maxDiff and minDiff are not
     * applied to presets; validate still runs on confirm. The wheels then move to the side being
     * edited, and that side takes the current custom unit.
     */
    private void invalidateDefRangeTime(JsonObject range) {
        long startTime = range.get("start").getAsLong();
        long endTime = range.get("end").getAsLong();

        this.dateValues.get(0).setValue(new Date(startTime));
        this.dateValues.get(1).setValue(new Date(endTime));

        beginBoard.setText(this.dateValues.get(0).getTextValue());
        endBoard.setText(this.dateValues.get(1).getTextValue());
        if ("begin".equals(beginOrEnd)) {
            dateValues.get(0).setCustomUnit(selectedCustomUnits);
            updateSelectedData(dateValues.get(0).getText());
        } else if ("end".equals(beginOrEnd)) {
            dateValues.get(1).setCustomUnit(selectedCustomUnits);
            updateSelectedData(dateValues.get(1).getText());
        }

        if (errorTextView.getVisibility() == View.VISIBLE) {
            errorTextView.setVisibility(View.GONE);
        }
    }

    /**
     * 根据起始时间将picker滚到相应位置
     *
     * @param selectedTime 所选时间
     */
    private void updateSelectedData(String selectedTime) {
        // Parses by fixed positions in text shaped like yyyy-MM-dd HH:mm: characters 0–3 give the
        // year, 5–6 the month, 8 onward the day, and an hour with an optional minute follows one
        // space. A 4-character text sets only the year; a 7-character yyyy-MM text adds the month
        // but no day. Unlike setSelectedTime, this only scrolls the wheels and updates
        // selectedCalender, without rebuilding their lists.
        String[] dateAndTime = selectedTime.split(" ");
        String dateStr = dateAndTime[0];
        if (TextUtils.isEmpty(dateStr)) {
            return;
        }
        if (dateStr.length() > 4) {
            year_pv.setSelected(dateStr.substring(0, 4));
        } else {
            year_pv.setSelected(dateStr);
        }
        if (dateStr.length() >= 4) {
            selectedCalender.set(Calendar.YEAR, Integer.parseInt(dateStr.substring(0, 4)));
        }
        if (dateStr.length() > 4) {
            month_pv.setSelected(dateStr.substring(5, 7));
            selectedCalender.set(Calendar.MONTH, Integer.parseInt(dateStr.substring(5, 7)) - 1);
        }
        // A length above 8 means a day part follows the second dash.
        if (dateStr.length() > 8) {
            day_pv.setSelected(dateStr.substring(8, dateStr.length()));
            selectedCalender.set(Calendar.DATE, Integer.parseInt(dateStr.substring(8, dateStr.length())));
        }
        if (dateAndTime.length == 2) {
            String timeStr = dateAndTime[1];
            String[] hourAndMinute = timeStr.split(":");
            hour_pv.setSelected(hourAndMinute[0]);
            selectedCalender.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourAndMinute[0]));
            if (hourAndMinute.length > 1) {
                minute_pv.setSelected(hourAndMinute[1]);
                selectedCalender.set(Calendar.MINUTE, Integer.parseInt(hourAndMinute[1]));
            }
        }
    }

    /**
     * 根据滚轮的滑动刷新起始板时间
     */
    public void invalidatePickerTime() {
        // Runs after each wheel change. It copies selectedCalender and the custom unit into the
        // edited side, lets formatValueDiff move the other side, redraws both boards and hides any
        // earlier error.
        if ("begin".equals(beginOrEnd)) {
            dateValues.get(0).setValue(selectedCalender.getTime());
            dateValues.get(0).setCustomUnit(selectedCustomUnits);
        } else if ("end".equals(beginOrEnd)) {
            dateValues.get(1).setValue(selectedCalender.getTime());
            dateValues.get(1).setCustomUnit(selectedCustomUnits);
        }
        dateValues = formatValueDiff(dateValues);
        refreshBoardText(beginOrEnd, dateValues);

        if (errorTextView.getVisibility() == View.VISIBLE) {
            errorTextView.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新起始板时间
     */
    private void invalidateWeekTime() {
        // In week mode the edited side is taken from backupDates, which the week listener fills
        // with the picked week's begin and end dates. As a result, begin gets the week's first day
        // and end gets its last.
        if ("begin".equals(beginOrEnd)) {
            dateValues.get(0).setValue(backupDates.get(0).getCalendar().getTime());
            dateValues.get(0).setCustomUnit(selectedCustomUnits);
        } else if ("end".equals(beginOrEnd)) {
            dateValues.get(1).setValue(backupDates.get(1).getCalendar().getTime());
            dateValues.get(1).setCustomUnit(selectedCustomUnits);
        }
        dateValues = formatValueDiff(dateValues);
        refreshBoardText(beginOrEnd, dateValues);
        if (errorTextView.getVisibility() == View.VISIBLE) {
            errorTextView.setVisibility(View.GONE);
        }
    }

    /**
     * For each known name, both boards get fresh text, and the highlighted board (primary
     * background, white text) marks the side being edited. The "-both" names colour like their
     * base name, and "range-both" colours like "begin". Any other name leaves the boards
     * unchanged.
     */
    public void refreshBoardText(String beginOrEnd, List<DateValue> dates) {
        switch (beginOrEnd) {
            case "range-both":
            case "begin-both":
                beginBoard.setText(dates.get(0).getTextValue());
                endBoard.setText(dates.get(1).getTextValue());
                beginBoard.setTextColor(Color.WHITE);
                beginBoard.setBackgroundColor(context.getResources().getColor(R.color.primary));
                endBoard.setTextColor(context.getResources().getColor(R.color.primary));
                endBoard.setBackgroundColor(Color.WHITE);
                break;
            case "begin":
                beginBoard.setText(dates.get(0).getTextValue());
                endBoard.setText(dates.get(1).getTextValue());
                beginBoard.setTextColor(Color.WHITE);
                beginBoard.setBackgroundColor(context.getResources().getColor(R.color.primary));
                endBoard.setTextColor(context.getResources().getColor(R.color.primary));
                endBoard.setBackgroundColor(Color.WHITE);
                break;
            case "end":
                beginBoard.setText(dates.get(0).getTextValue());
                endBoard.setText(dates.get(1).getTextValue());
                beginBoard.setTextColor(context.getResources().getColor(R.color.primary));
                beginBoard.setBackgroundColor(Color.WHITE);
                endBoard.setTextColor(Color.WHITE);
                endBoard.setBackgroundColor(context.getResources().getColor(R.color.primary));
                break;
            case "end-both":
                beginBoard.setText(dates.get(0).getTextValue());
                endBoard.setText(dates.get(1).getTextValue());
                beginBoard.setTextColor(context.getResources().getColor(R.color.primary));
                beginBoard.setBackgroundColor(Color.WHITE);
                endBoard.setTextColor(Color.WHITE);
                endBoard.setBackgroundColor(context.getResources().getColor(R.color.primary));
                break;
        }
    }

    /**
     * 对起始-结束时间间隔做处理
     */
    private List<DateValue> formatValueDiff(List<DateValue> dates) {
        // first and last are read before clearing because every caller passes the dateValues list
        // itself; the same list is refilled and returned. Only the side not being edited moves. If
        // the interval breaks a limit while begin is edited, end is regenerated from begin shifted
        // by the limit in units. While end is edited, begin is regenerated from end shifted back
        // by the limit. The new value copies the other side's display format. Example: with unit
        // Day, maxDiff "7" and begin being edited, end becomes begin shifted by 7 days.
        DateValue first = dates.get(0);
        DateValue last = dates.get(1);
        dateValues.clear();
        // The interval is measured once, so the min check below compares against the original gap,
        // not one already changed by the max check.
        int interval = last.getDateInterval(first, unit.value);
        if (!TextUtils.isEmpty(maxDiff) && !"nil".equals(maxDiff)) {
            try {
                int max = SafeParser.safeToInt(maxDiff);
                if (interval > max) {
                    switch (beginOrEnd) {
                        case "begin":
                            last = first.generateIntervalDateVale(this.unit.value, max);
                            last.setFormat(first.getShowFormat());
                            break;
                        case "end":
                            first = last.generateIntervalDateVale(this.unit.value, 0 - max);
                            first.setFormat(last.getShowFormat());
                            break;
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // If the side is neither "begin" nor "end", neither limit moves anything.
        if (!TextUtils.isEmpty(minDiff) && !"nil".equals(minDiff)) {
            try {
                int min = SafeParser.safeToInt(minDiff);
                if (interval < min) {
                    switch (beginOrEnd) {
                        case "begin":
                            last = first.generateIntervalDateVale(this.unit.value, min);
                            last.setFormat(first.getShowFormat());
                            break;
                        case "end":
                            first = last.generateIntervalDateVale(this.unit.value, 0 - min);
                            first.setFormat(last.getShowFormat());
                            break;
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        dateValues.add(first);
        dateValues.add(last);
        return dateValues;
    }

    /**
     * 初始化时间组件数据源
     */
    private void initTimer() {
        // 初始化时间数据源
        initArrayList();
        // 添加日期——全部
        for (int i = 52; i > 0; i--) {
            year.add(String.valueOf(selectedCalender.get(Calendar.YEAR) - i));
        }
        for (int i = 0; i < 80; i++) {
            year.add(String.valueOf(selectedCalender.get(Calendar.YEAR) + i));
        }
        for (int i = 0; i <= MAX_MONTH; i++) {
            String monthStr = formatTimeUnit(i);
            month.add(monthStr);
        }
        for (int i = 1; i <= selectedCalender.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
            String dayStr = formatTimeUnit(i);
            day.add(dayStr);
        }
        for (int i = 0; i <= MAX_HOUR; i++) {
            String hourStr = formatTimeUnit(i);
            hour.add(hourStr);
        }
        for (int i = 0; i <= MAX_MINUTE; i++) {
            String minuteStr = formatTimeUnit(i);
            minute.add(minuteStr);
        }
        initWeekData();
        loadComponent();
    }

    /**
     * Loads the weeks of the year that WeekHelper derives from selectedCalender and rebuilds their
     * labels. selectedWeekIndex moves to the first week containing the selected time; if none
     * contains it, the previous index stays.
     */
    private void initWeekData() {
        selectWeeks = WeekHelper.getWeeksByYear(WeekHelper.getSelectYear(selectedCalender));
        week = getWeeks();
        setSelectWeekIndex();

    }

    /**
     * Pushes the rebuilt week list to the wheel and scrolls it to the week containing
     * selectedCalender.
     */
    private void updateWeekView() {
        initWeekData();
        week_pv.setData(week);
        week_pv.setSelected(selectedWeekIndex);
    }

    /**
     * 根据周粒度参数动态生成周的显示
     */
    private List<String> getWeeks() {
        // Each label is the week's toString(). The week listener finds the chosen week by
        // comparing against the same strings, so the label and toString must stay identical.
        List<String> week_format = new ArrayList<>();
        for (Week week : selectWeeks) {
            String weekIndex = MultiLanguageKt.translate("(第\\(var)周)");
            weekIndex = weekIndex.replace("\\(var)", getNumberMLText(week.getWeekNum()));
            String oldWeekIndex = week.toString().substring(week.toString().indexOf("(第"));
            weekIndex = week.toString().replace(oldWeekIndex, weekIndex);
            week_format.add(week.toString());
        }

        return week_format;
    }

    /**
     * Adds an English ordinal suffix: "1", "2" and "3" get st, nd and rd, and any other text gets
     * th; for example, "4" gives "4th".
     */
    private String getNumberMLText(String weekNum) {
        switch (weekNum) {
            case "1":
                return "1st";
            case "2":
                return "2nd";
            case "3":
                return "3rd";
            default:
                return weekNum + "th";
        }
    }

    private void setSelectWeekIndex() {
        for (int i = 0; i < selectWeeks.size(); i++) {
            Week w = selectWeeks.get(i);
            if (DateUtil.isEffectiveDate(selectedCalender.getTime(), w.getWeekBeginDate(), w.getWeekEndDate())) {
                selectedWeekIndex = i;
                break;
            }
        }
    }

    /**
     * 时间单位格式化，便于显示
     */
    private String formatTimeUnit(int timeNum) {
        String timeUnit;
        if (timeNum < 10) {
            timeUnit = "0" + String.valueOf(timeNum);
        } else {
            timeUnit = String.valueOf(timeNum);
        }
        return timeUnit;
    }

    /**
     * 初始化时间数据容器
     */
    private void initArrayList() {
        // Each list is created once and afterwards cleared in place, so the same list objects are
        // reused across rebuilds.
        if (year == null)
            year = new ArrayList<>();
        if (month == null)
            month = new ArrayList<>();
        if (day == null)
            day = new ArrayList<>();
        if (hour == null)
            hour = new ArrayList<>();
        if (minute == null)
            minute = new ArrayList<>();
        if (week == null)
            week = new ArrayList<>();
        year.clear();
        month.clear();
        day.clear();
        hour.clear();
        minute.clear();
        week.clear();
    }

    /**
     * 加载时间组件支持的数据
     */
    private void loadComponent() {
        // The custom unit wheel gets data, and its first entry becomes selectedCustomUnits, only
        // when units exist. The wheel is set to index 0 either way.
        year_pv.setData(year);
        month_pv.setData(month);
        day_pv.setData(day);
        hour_pv.setData(hour);
        minute_pv.setData(minute);
        week_pv.setData(week);
        if (customUnits != null && customUnits.size() > 0) {
            custom_unit_pv.setData(customUnits);
            selectedCustomUnits = customUnits.get(0);
        }
        custom_unit_pv.setSelected(0);
        executeScroll();
    }

    /**
     * Each wheel listener updates selectedCalender and then calls invalidatePickerTime, or
     * invalidateWeekTime for the week wheel, to push the change into the edited side and the
     * boards.
     */
    private void addListener() {
        year_pv.setOnSelectListener(new NewDateRangePickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // The day is set to 1 before the year changes so that 29 February cannot roll into
                // March in a non-leap year before the month length is read. The old day is then
                // clamped; for example, 29 becomes 28.
                int tempDay = selectedCalender.get(Calendar.DATE);
                selectedCalender.set(Calendar.DATE, 1);
                selectedCalender.set(Calendar.YEAR, Integer.parseInt(text));
                int maxDay = selectedCalender.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (tempDay > maxDay) {
                    tempDay = maxDay;
                }
                day.clear();
                for (int i = 1; i <= maxDay; i++) {
                    day.add(formatTimeUnit(i));
                }
                day_pv.setData(day);
                day_pv.setSelected(formatTimeUnit(tempDay));
                selectedCalender.set(Calendar.DATE, tempDay);
                invalidatePickerTime();
                // Week numbering depends on the year, so the week wheel is rebuilt only when weeks
                // are the unit.
                if (unit == DateUnit.Week) {
                    updateWeekView();
                }
            }
        });
        month_pv.setOnSelectListener(new NewDateRangePickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                int setMonth = Integer.parseInt(text);
                int tempDay = selectedCalender.get(Calendar.DATE);
                int tempYear = selectedCalender.get(Calendar.YEAR);
                int tempHour = selectedCalender.get(Calendar.HOUR_OF_DAY);
                int tempMinute = selectedCalender.get(Calendar.MINUTE);
                // clear() drops the old day before the new month is set. Otherwise a day that
                // doesn't exist in the new month would roll the calendar into the next month
                // before getActualMaximum is read. Hour and minute are restored afterwards.
                selectedCalender.clear();
                selectedCalender.set(Calendar.YEAR, tempYear);
                selectedCalender.set(Calendar.MONTH, setMonth - 1);
                selectedCalender.set(Calendar.HOUR_OF_DAY, tempHour);
                selectedCalender.set(Calendar.MINUTE, tempMinute);
                day.clear();
                for (int i = 1; i <= selectedCalender.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                    String dayStr = formatTimeUnit(i);
                    day.add(dayStr);
                }
                // Example: the 31st with month "04" picked gives a 30-day month, so the day is
                // clamped to 30.
                if (tempDay > selectedCalender.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    tempDay = selectedCalender.getActualMaximum(Calendar.DAY_OF_MONTH);
                }
                day_pv.setData(day);
                day_pv.setSelected(String.valueOf(formatTimeUnit(tempDay)));
                selectedCalender.set(Calendar.DATE, Integer.parseInt(formatTimeUnit(tempDay)));
                invalidatePickerTime();
            }
        });
        day_pv.setOnSelectListener(new NewDateRangePickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedCalender.set(Calendar.DATE, Integer.parseInt(text));
                invalidatePickerTime();
            }
        });
        hour_pv.setOnSelectListener(new NewDateRangePickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedCalender.set(Calendar.HOUR_OF_DAY, Integer.parseInt(text));
                invalidatePickerTime();
            }
        });
        minute_pv.setOnSelectListener(new NewDateRangePickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedCalender.set(Calendar.MINUTE, Integer.parseInt(text));
                invalidatePickerTime();
            }
        });
        // The last week whose label equals text is used, or index 0 if none matches. backupDates
        // is overwritten with that week's bounds, so a later cancel restores from the picked week
        // rather than from the setDateParams snapshot.
        week_pv.setOnSelectListener(new NewDateRangePickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                int weekIndex = 0;
                for (int i = 0; i < selectWeeks.size(); i++) {
                    if (selectWeeks.get(i).toString().equals(text)) {
                        weekIndex = i;
                    }
                }
                Week w = selectWeeks.get(weekIndex);
                Date start = w.getWeekBeginDate();
                Date end = w.getWeekEndDate();
                if (backupDates != null) {
                    backupDates.clear();
                    backupDates.add(new DateValue(start));
                    backupDates.add(new DateValue(end));
                }
                invalidateWeekTime();
            }
        });
        // Storing the unit and refreshing writes it together with the current calendar value into
        // the edited side.
        custom_unit_pv.setOnSelectListener(new NewDateRangePickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedCustomUnits = text;
                invalidatePickerTime();
            }
        });
    }

    /**
     * 判断是否滚动
     */
    private void executeScroll() {
        // A wheel scrolls only when its list has more than one entry.
        year_pv.setCanScroll(year.size() > 1);
        month_pv.setCanScroll(month.size() > 1);
        day_pv.setCanScroll(day.size() > 1);
        hour_pv.setCanScroll(hour.size() > 1);
        minute_pv.setCanScroll(minute.size() > 1);
        week_pv.setCanScroll(week.size() > 1);
    }

    /**
     * Requires setDateParams first. It fills the wheels, attaches listeners, then moves the wheels
     * to the edited side's text. units is empty here, so the custom unit wheel stays at index 0 as
     * set by loadComponent.
     */
    public void show() {
        initTimer();
        addListener();
        setSelectedTime(beginOrEnd.contains("begin") ? dateValues.get(0).getText() : dateValues.get(1).getText(), "");
        datePickerDialog.show();
    }

    /**
     * 设置选中时间年月
     */
    public void setSelectedTime(String selectedTime, String units) {
        String[] dateAndTime = selectedTime.split(" ");
        String dateStr = dateAndTime[0];
        if (TextUtils.isEmpty(dateStr)) {
            return;
        }
        if (dateStr.length() > 4) {
            year_pv.setSelected(dateStr.substring(0, 4));
        } else {
            year_pv.setSelected(dateStr);
        }
        if (dateStr.length() >= 4) {
            selectedCalender.set(Calendar.YEAR, Integer.parseInt(dateStr.substring(0, 4)));
        }
        if (dateStr.length() > 4) {
            month.clear();
            for (int i = 1; i <= MAX_MONTH; i++) {
                String monthStr = formatTimeUnit(i);
                month.add(monthStr);
            }
            month_pv.setData(month);
            month_pv.setSelected(dateStr.substring(5, 7));
            selectedCalender.set(Calendar.MONTH, Integer.parseInt(dateStr.substring(5, 7)) - 1);
        }
        if (dateStr.length() > 8) {
            // A day left from before that the new month lacks must not count towards its length.
            selectedCalender.set(Calendar.DATE, 1);
            day.clear();
            for (int i = 1; i <= selectedCalender.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                String dayStr = formatTimeUnit(i);
                day.add(dayStr);
            }
            day_pv.setData(day);
            day_pv.setSelected(dateStr.substring(8, dateStr.length()));
            selectedCalender.set(Calendar.DATE, Integer.parseInt(dateStr.substring(8, dateStr.length())));
        }
        // A time part exists only when exactly one space splits the text into date and time.
        if (dateAndTime.length == 2) {
            String timeStr = dateAndTime[1];
            String[] hourAndMinute = timeStr.split(":");
            hour.clear();
            for (int i = 0; i <= MAX_HOUR; i++) {
                String hourStr = formatTimeUnit(i);
                hour.add(hourStr);
            }
            hour_pv.setData(hour);
            hour_pv.setSelected(hourAndMinute[0]);
            selectedCalender.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourAndMinute[0]));
            if (hourAndMinute.length > 1) {
                minute.clear();
                for (int i = 0; i <= MAX_MINUTE; i++) {
                    String minuteStr = formatTimeUnit(i);
                    minute.add(minuteStr);
                }
                minute_pv.setData(minute);
                minute_pv.setSelected(hourAndMinute[1]);
                selectedCalender.set(Calendar.MINUTE, Integer.parseInt(hourAndMinute[1]));
            }
        }
        updateWeekView();
        if (!TextUtils.isEmpty(units)) {
            custom_unit_pv.setSelected(units);
        }
        executeScroll();
    }

    /**
     * Shakes the message sideways between -5 and 5 pixels over 200 ms, with CycleInterpolator(5)
     * giving five back-and-forth cycles.
     */
    private void showErrorText(String error) {
        errorTextView.setText(error);
        errorTextView.setVisibility(View.VISIBLE);
        TranslateAnimation translateAnimation = new TranslateAnimation(-5, 5, 0, 0);
        translateAnimation.setDuration(200);
        translateAnimation.setInterpolator(new CycleInterpolator(5));
        errorTextView.startAnimation(translateAnimation);
    }

    /**
     * The first matching branch decides which checks run: begin below minTime, else end above
     * maxTime, else end before begin. Inside a branch, later checks overwrite earlier messages.
     * With several failures, the ordering message therefore beats the max message, which beats the
     * min message. A value that before() reports as earlier but equalsDateValue() treats as equal
     * passes.
     */
    private ValidateResult validate(List<DateValue> dates) {
        if (dates == null) {
            return new ValidateResult(false, MultiLanguageKt.translate("请选择开始时间和结束时间"));
        }

        DateValue beginDate = dates.get(0);
        DateValue endDate = dates.get(1);
        ValidateResult result = new ValidateResult(true, "");
        if (beginDate == null) {
            result = new ValidateResult(false, MultiLanguageKt.translate("开始时间不能为空"));
        } else if (endDate == null) {
            result = new ValidateResult(false, MultiLanguageKt.translate("结束时间不能为空"));
        } else if (beginDate != null && minTime != null && beginDate.before(minTime)) {
            if (!beginDate.equalsDateValue(minTime)) {
                result = new ValidateResult(false, MultiLanguageKt.translate("开始时间不能小于") + minTime.getText());
            }
            if (endDate != null && maxTime != null && maxTime.before(endDate)) {
                if (!maxTime.equalsDateValue(endDate)) {
                    result = new ValidateResult(false, MultiLanguageKt.translate("结束时间不能大于") + maxTime.getText());
                }
            }
            if (beginDate != null && endDate != null && endDate.before(beginDate)) {
                if (!endDate.equalsDateValue(beginDate)) {
                    result = new ValidateResult(false, MultiLanguageKt.translate("结束时间不能小于开始时间"));
                }
            }
        } else if (endDate != null && maxTime != null && maxTime.before(endDate)) {
            if (!maxTime.equalsDateValue(endDate)) {
                result = new ValidateResult(false, MultiLanguageKt.translate("结束时间不能大于") + maxTime.getText());
            }
            if (beginDate != null && endDate != null && endDate.before(beginDate)) {
                if (!endDate.equalsDateValue(beginDate)) {
                    result = new ValidateResult(false, MultiLanguageKt.translate("结束时间不能小于开始时间"));
                }
            }
        } else if (beginDate != null && endDate != null && endDate.before(beginDate)) {
            if (!endDate.equalsDateValue(beginDate)) {
                result = new ValidateResult(false, MultiLanguageKt.translate("结束时间不能小于开始时间"));
            }
        }
        return result;
    }

    /**
     * Read only by validate, so it can be set at any time before the user confirms.
     */
    public void setMaxTime(DateValue maxTime) {
        this.maxTime = maxTime;
    }

    public void setMinTime(DateValue minTime) {
        this.minTime = minTime;
    }

    /**
     * Read on every formatValueDiff call. Set it before setDateParams so that the initial values
     * are adjusted too.
     */
    public void setMaxDiff(String maxDiff) {
        this.maxDiff = maxDiff;
    }

    /**
     * Same timing rule as setMaxDiff: empty or "nil" disables the lower limit.
     */
    public void setMinDiff(String minDiff) {
        this.minDiff = minDiff;
    }
}
