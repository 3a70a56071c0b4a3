/*
 * Shows a dialog that edits one Calendar through a date picker, a 24-hour time picker and an
 * optional list of custom options, with a two-tab header switching between the date and time
 * pickers. Date and time change listeners write each pick into the Calendar, then
 * constrainSelection clamps it to the optional min and max dates and pushes the clamped hour and
 * minute back into the time picker and the tab labels. The updatingTime flag keeps that push-back
 * from re-entering the time listener. On the positive button the Calendar, the time picker and the
 * chosen custom option text go to the callback.
 */
package com.ixrenix.apaas.widget.view.date;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.google.android.material.tabs.TabLayout;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.bean.CustomOption;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期、时间和自定义单位选择弹出框
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    /**
     * Bundle key for the 24-hour flag; the hour and minute keys are the Hour and Minute unit
     * values.
     */
    private static final String IS_24_HOUR = "is24hour";
    private final DatePicker mDatePicker;
    private final TimePicker mTimePicker;
    private final NumberPicker customPicker;

    private final OnDateTimeSetListener mTimeSetListener;
    /**
     * The caller's own Calendar instance, mutated in place by every pick and clamp and handed back
     * on confirm.
     */
    private Calendar mCalendar;

    /**
     * Text of the chosen custom option; it stays empty unless custom options exist and the unit is
     * Year, Month or Day.
     */
    private String selectCustomUnit = "";
    private TabLayout tabLayout;
    /**
     * 时间单位
     */
    private DateUnit unit = DateUnit.Day;
    /**
     * Copies of the bounds used only by the clamp; null means no bound on that side.
     */
    private Date minDates;
    private Date maxDates;
    private int currentHour = 0;
    private int currentMinute = 0;
    private List<CustomOption> customOptions;
    /**
     * 更新时间中 避免回调监听
     */
    private boolean updatingTime;
    public DateTimePickerDialog(
            Context context, Calendar calendar, DateUnit unit, List<CustomOption> customOptions, OnDateTimeSetListener callBack) {
        this(context, 0, calendar, unit, customOptions, callBack);
    }

    public DateTimePickerDialog(
            Context context, int theme, Calendar calendar, DateUnit unit, List<CustomOption> customOptions, OnDateTimeSetListener callBack) {
        // A theme of 0 is replaced by the current theme's timePickerDialogTheme.
        super(context, resolveDialogTheme(context, theme));

        mCalendar = calendar;
        this.unit = unit;
        this.customOptions = customOptions;
        mTimeSetListener = callBack;

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        @SuppressLint("InflateParams") final View view = inflater.inflate(R.layout.datetime_picker_dialog, null);
        setView(view);

        setButton(BUTTON_POSITIVE, MultiLanguageKt.translate("确定"), this);
        setButton(BUTTON_NEGATIVE, MultiLanguageKt.translate("取消"), this);

        // The date and time pickers and the tab labels start from the passed Calendar's fields.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);

        currentHour = hour;
        currentMinute = minute;

        mDatePicker = view.findViewById(R.id.datetimepicker_datePicker);
        mTimePicker = view.findViewById(R.id.datetimepicker_timePicker);
        customPicker = view.findViewById(R.id.custom_unit_Picker);
        //如果单位为小时 隐藏掉分钟选择框
        if (unit == DateUnit.Hour) {
            // The minute spinner and its divider are looked up by the platform's internal id names
            // inside the TimePicker, so for the Hour unit only the hour spinner stays visible.
            final View timeHour =
                    mTimePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
            timeHour.setVisibility(View.GONE);
            final View minuteDivider =
                    mTimePicker.findViewById(Resources.getSystem().getIdentifier("divider", "id", "android"));
            minuteDivider.setVisibility(View.GONE);
        }

        mTimePicker.setIs24HourView(true);
        mTimePicker.setHour(hour);
        mTimePicker.setMinute(minute);
        // Only user changes reach the Calendar here; changes made by updateTime are ignored
        // through updatingTime, otherwise each clamp would write the picker back into the Calendar
        // and clamp again.
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                if (updatingTime) {
                    return;
                }
                mCalendar.set(Calendar.HOUR_OF_DAY, hour);
                mCalendar.set(Calendar.MINUTE, minute);
                constrainSelection();
            }
        });

        // init also installs the change listener; the Calendar's time of day is kept and only
        // year, month and day are replaced.
        mDatePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                mCalendar.set(Calendar.DAY_OF_MONTH, 1);
                mCalendar.set(year, month, day);
                constrainSelection();
            }
        });

        tabLayout = view.findViewById(R.id.datetimepicker_tablayout);
        // Tab 0 is labelled with the date, tab 1 with either HH or HH:mm depending on the unit;
        // constrainSelection keeps both labels current.
        tabLayout.addTab(tabLayout.newTab().setText(getDateString(calendar)));
        if (unit == DateUnit.Hour) {
            tabLayout.addTab(tabLayout.newTab().setText(getHourTimeString(calendar)));
        } else {
            tabLayout.addTab(tabLayout.newTab().setText(getTimeString(calendar)));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tabLayout.getSelectedTabPosition() == 0) {
                    mDatePicker.setVisibility(View.VISIBLE);
                    mTimePicker.setVisibility(View.GONE);
                } else {
                    mDatePicker.setVisibility(View.GONE);
                    mTimePicker.setVisibility(View.VISIBLE);
                    // Opening the time tab re-clamps so the time picker never shows a value
                    // outside the bounds.
                    constrainSelection();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Tab 0 is selected when first added, so this fires onTabSelected and opens the dialog on
        // the time picker.
        tabLayout.getTabAt(1).select();

        // Runs after the tabs exist, so selectCustomUnit is set from the Calendar as it stands
        // after the first clamp.
        initCustomPickerData(mCalendar);
    }


    /**
     * Resolves a theme id: any non-zero id is returned as is.
     */
    static int resolveDialogTheme(Context context, int themeId) {
        if (themeId == 0) {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.timePickerDialogTheme, outValue, true);
            return outValue.resourceId;
        } else {
            return themeId;
        }
    }

    /**
     * 初始化自定义参数的选择框
     */
    private void initCustomPickerData(Calendar calendar) {
        // A null or empty option list hides the custom picker and leaves selectCustomUnit empty.
        if (this.customOptions == null || this.customOptions.size() == 0) {
            customPicker.setVisibility(View.GONE);
            return;
        }

        List<String> texts = new ArrayList<>();
        for (CustomOption option : this.customOptions) {
            texts.add(option.getText());
        }
        String[] contents = listToArray(texts);

        //单位为 年月日 设置选择框
        if (unit == DateUnit.Year || unit == DateUnit.Month || unit == DateUnit.Day) {
            // The picker holds indexes 0 to n-1 into customOptions, shown with each option's text;
            // for example 3 options give range 0..2.
            if (contents.length > 0) {
                customPicker.setDisplayedValues(contents);
                customPicker.setVisibility(View.VISIBLE);
                customPicker.setMinValue(0);
                customPicker.setMaxValue(contents.length - 1);
                //设置默认显示项
                customPicker.setValue(getDefaultSelectedIndex(calendar));
                // No wrapping, so scrolling stops at the first and last option.
                customPicker.setWrapSelectorWheel(false);
                //监听选项值改变
                customPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // The picker index maps straight back into customOptions, since displayed
                        // values were built in the same order.
                        selectCustomUnit = customOptions.get(picker.getValue()).getText();

                    }
                });

            } else {
                customPicker.setVisibility(View.GONE);
            }
        }
    }

    /**
     * list to String[]
     *
     * @param contentList
     * @return
     */
    private String[] listToArray(List<String> contentList) {
        String[] array = new String[contentList.size()];
        contentList.toArray(array);
        return array;
    }

    /**
     * 根据传入的时间，返回 自定义单位选择框中匹配的选项下标，没有匹配时返回0
     *
     * @param calendar
     * @return
     */
    private int getDefaultSelectedIndex(Calendar calendar) {
        // Returns the first option whose key matches the Calendar via DateUtil, setting
        // selectCustomUnit as a side effect; the caller has already ensured the list is non-empty,
        // which the index-0 fallback relies on.
        int size = customOptions.size();
        for (int i = 0; i < size; i++) {
            String optionKey = customOptions.get(i).getKey();
            DateValue value = new DateValue(calendar);
            if (DateUtil.isMatchExpressionTime(value, optionKey)) {
                selectCustomUnit = customOptions.get(i).getText();
                return i;
            }
        }
        selectCustomUnit = customOptions.get(0).getText();
        return 0;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The positive branch does not call dismiss itself; the negative branch cancels, so any
        // cancel listener runs.
        switch (which) {
            case BUTTON_POSITIVE:
                if (mTimeSetListener != null) {
                    mTimeSetListener.onTimeSet(mTimePicker, mCalendar, selectCustomUnit);
                }
                break;
            case BUTTON_NEGATIVE:
                cancel();
                break;
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        // Only the time picker's hour, minute and 24-hour flag are saved; the date and the custom
        // option are not.
        Bundle state = super.onSaveInstanceState();
        state.putInt(DateUnit.Hour.getValue(), mTimePicker.getHour());
        state.putInt(DateUnit.Minute.getValue(), mTimePicker.getMinute());
        state.putBoolean(IS_24_HOUR, mTimePicker.is24HourView());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // setHour and setMinute run here without the updatingTime guard, so any change callback
        // they raise reaches mCalendar.
        final int hour = savedInstanceState.getInt(DateUnit.Hour.getValue());
        final int minute = savedInstanceState.getInt(DateUnit.Minute.getValue());
        mTimePicker.setIs24HourView(savedInstanceState.getBoolean(IS_24_HOUR));
        mTimePicker.setHour(hour);
        mTimePicker.setMinute(minute);
    }


    /**
     * 格式化时间 yyyy-MM-dd
     *
     * @param calendar
     * @return
     */
    private String getDateString(Calendar calendar) {
        // Formats with the default locale and time zone; a new formatter is made per call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(calendar.getTime());
    }

    /**
     * 格式化时间 HH:mm
     *
     * @param calendar
     * @return
     */
    String getTimeString(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(calendar.getTime());
    }

    /**
     * 单位为小时 格式化时间 HH
     * @param calendar
     * @return
     */
    String getHourTimeString(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        return sdf.format(calendar.getTime());
    }

    /**
     * A null date clears the bound used by the clamp but leaves any limit already set on the
     * DatePicker; the current selection is re-clamped at once.
     */
    public void setMaxDate(Date date) {
        maxDates = date == null ? null : new Date(date.getTime());
        if (mDatePicker != null && date != null) {
            mDatePicker.setMaxDate(date.getTime());
        }
        constrainSelection();
    }

    public void setMinDate(Date date) {
        minDates = date == null ? null : new Date(date.getTime());
        if (mDatePicker != null && date != null) {
            mDatePicker.setMinDate(date.getTime());
        }
        constrainSelection();
    }

    /**
     * Receives the time picker, the edited Calendar and the custom option text, which may be
     * empty.
     */
    public interface OnDateTimeSetListener {

        void onTimeSet(TimePicker view, Calendar calendar, String selectCustomUnit);

    }

    /**
     * Sets the picker only when a value differs, with updatingTime raised so the time listener
     * ignores these calls; finally clears it even if a setter throws.
     */
    public void updateTime(int hour, int minute) {
        updatingTime = true;
        try {
            if (mTimePicker.getHour() != hour) {
                mTimePicker.setHour(hour);
            }
            if (mTimePicker.getMinute() != minute) {
                mTimePicker.setMinute(minute);
            }
        } finally {
            updatingTime = false;
        }
    }

    /**
     * Clamps the Calendar, then pushes the result into the picker and both tab labels; for example
     * with min 10:31 and a pick of 10:20, the Calendar, picker and tab 1 all become 10:31.
     */
    private void constrainSelection() {
        DateTimeSelectionBounds.clamp(mCalendar, minDates, maxDates);
        currentHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        currentMinute = mCalendar.get(Calendar.MINUTE);
        updateTime(currentHour, currentMinute);
        // Guards calls made from setMinDate or setMaxDate and from the pickers' listeners before
        // both tabs exist.
        if (tabLayout != null && tabLayout.getTabCount() >= 2) {
            tabLayout.getTabAt(0).setText(getDateString(mCalendar));
            tabLayout.getTabAt(1).setText(unit == DateUnit.Hour ? getHourTimeString(mCalendar) : getTimeString(mCalendar));
        }
    }
}
