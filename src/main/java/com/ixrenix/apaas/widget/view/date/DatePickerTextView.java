/*
 * A text view that shows a date value and, when clicked, opens a picker dialog chosen by unit: a
 * week dialog, a year/month/day dialog, or a date-and-time dialog for hour, minute and second. A
 * picked result is wrapped in a DateValue and fed back through refresh, which formats it with
 * showFormat or as a week range, and is then passed to OnDateSelectListener. A null result clears
 * the value and the text. The setters only store settings, which are read when refresh runs or
 * when a dialog opens, so setUnit must come before setShowFormat for the default format to match
 * the unit.
 */
package com.ixrenix.apaas.widget.view.date;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.bean.CustomOption;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * des 日期控件
 */

public class DatePickerTextView extends AppCompatTextView implements FormViewBehavior<DateValue> {
    /**
     * Current selection, or null when empty; the dialogs open at its calendar.
     */
    private DateValue value;
    private OnDateSelectListener onDateSelectListener;
    /**
     * Chooses both the dialog type and the default display format; Day when unset.
     */
    private DateUnit unit = DateUnit.Day;
    private Calendar mCalender;
    private String showFormat;
    private String max, min;
    private Date maxDate, minDate;
    private boolean hiddenClearBtn;
    private DatePickerDialog datePickerDialog;
    private List<CustomOption> customOptions;
    private boolean readonly;
    private boolean isClickedDeleteFlag = false;

    public DatePickerTextView(Context context) {
        super(context);
    }

    public DatePickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Tapping the text opens the picker; setReadonly later replaces or removes this listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    @Override
    public FormViewData<DateValue> getData() {
        // May wrap null when nothing is selected.
        return new FormViewData<>(value);
    }

    @Override
    public void refresh(FormViewData<DateValue> data) {
        // The incoming DateValue itself is kept and given showFormat, so the caller's object is
        // changed too.
        value = data.getValue();
        if (value != null) {
            this.value.setFormat(showFormat);
        }
        // For weeks the text is the helper's first and second strings joined by "~", for example
        // "start~end", instead of the formatted value.
        if (unit == DateUnit.Week && value != null) {
            Date date = new Date(value.getTime());
            final String[] split = WeekHelper.getWeekStartAndEndDay(date);
            setText(split[0] + "~" + split[1]);
        } else {
            setText(value == null ? "" : value.getTextValue());
        }
    }

    public void setMax(String max) {
        this.max = max;
    }

    public void setMin(String min) {
        this.min = min;
    }

    @Override
    public void setReadonly(boolean readonly) {
        // With readonly, no click listener is left, so taps never open a dialog; the touch
        // listener returns false, so touches continue to normal handling. Turning readonly off
        // installs a new click listener, which then handles clicks again.
        this.readonly = readonly;
        if (readonly){
            setOnClickListener(null);
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }else{
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog();
                }
            });
        }
    }


    public void setUnit(DateUnit unit) {
        this.unit = unit;
    }

    public void setCustomOptions(List<CustomOption> customOptions) {
        this.customOptions = customOptions;
    }

    public void setIsClickedDeleteFlag(boolean flag) {
        this.isClickedDeleteFlag = flag;
    }

    public void showDialog() {
        // Without an Activity behind the view no dialog is shown, and a finishing or destroyed
        // activity cannot host a new dialog window.
        Activity activity = getActivity(this);
        if (activity != null) {
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            // An empty field opens at the current time.
            Calendar calendar = value == null ? Calendar.getInstance() : value.getCalendar();
            if (unit == DateUnit.Week) {
                WeekPickerDialog dialog = new WeekPickerDialog(getContext(), calendar, new WeekPickerDialog.onDateTimeSetListener() {
                    @Override
                    public void onDateSet(Date selectDate) {
                        // A null date from the dialog means clear: value and text are reset and
                        // the listener receives null.
                        if (selectDate == null) {
                            value = null;
                            setText("");
                            if (onDateSelectListener != null) {
                                onDateSelectListener.onDateSelected(null);
                            }
                        } else {
                            // Passing through refresh reuses the week-range text path instead of
                            // setting the text here.
                            DateValue crrDateValue = new DateValue(selectDate);
                            refresh(new FormViewData<>(crrDateValue));
                            if (onDateSelectListener != null) {
                                onDateSelectListener.onDateSelected(selectDate);
                            }
                        }
                    }
                });
                dialog.show();

            } else if(unit == DateUnit.Year || unit == DateUnit.Month|| unit == DateUnit.Day){
                CustomDatePickerDialog dialog = new CustomDatePickerDialog(getContext(), calendar, unit, customOptions, new CustomDatePickerDialog.onDateTimeSetListener() {
                    @Override
                    public void onDateSet(DatePicker mDatePicker, Calendar selectCalendar, String selectedCustomOption) {
                        if (selectCalendar == null) {
                            value = null;
                            setText("");
                            if (onDateSelectListener != null) {
                                onDateSelectListener.onDateSelected(null);
                            }
                        } else {
                            selectCalendar.set(selectCalendar.get(Calendar.YEAR), selectCalendar.get(Calendar.MONTH), selectCalendar.get(Calendar.DATE));
                            DateValue crrDateValue = new DateValue(selectCalendar);
                            // The custom option text picked in the dialog travels with the new
                            // value.
                            crrDateValue.setCustomUnit(selectedCustomOption);
                            refresh(new FormViewData<>(crrDateValue));

                            if (onDateSelectListener != null) {
                                onDateSelectListener.onDateSelected(selectCalendar.getTime());
                            }
                        }
                        mDatePicker.clearFocus();
                    }
                });
                // Bounds are applied only when set; they are read at each opening, so later
                // setMaxDate or setMinDate calls affect the next dialog.
                if (maxDate != null) {
                    dialog.setMaxDate(maxDate);
                }
                if (minDate != null) {
                    dialog.setMinDate(minDate);
                }
                dialog.show();
            } else if (unit == DateUnit.Hour || unit == DateUnit.Minute || unit == DateUnit.Second) {
                DateTimePickerDialog dialog = new DateTimePickerDialog(getContext(), calendar, unit, customOptions, new DateTimePickerDialog.OnDateTimeSetListener() {
                    @Override
                    public void onTimeSet(    TimePicker timePicker, Calendar selectCalendar, String selectedCustomUnit) {
                        if (selectCalendar == null) {
                            value = null;
                            setText("");
                            if (onDateSelectListener != null) {
                                onDateSelectListener.onDateSelected(null);
                            }
                        } else {
                            // Each field is read from the dialog's calendar, so the result is
                            // exact to the second whatever the unit.
                            int year = selectCalendar.get(Calendar.YEAR);
                            int month = selectCalendar.get(Calendar.MONTH);
                            int day = selectCalendar.get(Calendar.DATE);
                            int hour = selectCalendar.get(Calendar.HOUR_OF_DAY);
                            int min = selectCalendar.get(Calendar.MINUTE);
                            int sec = selectCalendar.get(Calendar.SECOND);
                            // The picked year through second are written into calendar, the
                            // instance the dialog was opened with.
                            calendar.set(year, month, day, hour, min, sec);
                            // The listener gets calendar.getTime(), the same instant that is now
                            // shown.
                            DateValue crrDateValue = new DateValue(calendar);
                            crrDateValue.setCustomUnit(selectedCustomUnit);
                            refresh(new FormViewData<>(crrDateValue));
                            if (onDateSelectListener != null) {
                                onDateSelectListener.onDateSelected(calendar.getTime());
                            }
                        }
                        timePicker.clearFocus();
                    }
                });
                if (maxDate != null) {
                    dialog.setMaxDate(maxDate);
                }
                if (minDate != null) {
                    dialog.setMinDate(minDate);
                }
                dialog.show();
            }
        }
    }

    /**
     * 初始化自定义选项
     */
    private void resetCustomUnit(DateValue crrDateValue) {
        // Every option whose key matches the field value overwrites the unit, so with two matching
        // options the second one's text wins; a null or empty list leaves crrDateValue unchanged.
        if (customOptions != null){
            if (customOptions.size() > 0) {
                for (int i = 0; i < customOptions.size(); i++) {
                    final String key = customOptions.get(i).key;
                    if (DateUtil.isMatchExpressionTime(value, key)) {
                        crrDateValue.setCustomUnit(customOptions.get(i).text);
                    }
                }
            }
        }
    }

    /**
     * Climbs the getBaseContext chain: a theme wrapper around an activity yields that activity,
     * and a chain ending in a non-wrapper context yields null.
     */
    private Activity getActivity(View view) {
        if (view == null) {
            return null;
        }
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void setOnDateSelectListener(OnDateSelectListener onDateSelectListener) {
        this.onDateSelectListener = onDateSelectListener;
    }

    /**
     * An empty or null format picks a default from the current unit, for example Minute gives
     * "yyyy-MM-dd HH:mm". Day, Week and any other unit fall to default; the position of default in
     * the switch does not matter, since every case ends with break.
     */
    public void setShowFormat(String showFormat) {
        this.showFormat = showFormat;
        if (TextUtils.isEmpty(showFormat)) {
            switch (unit) {
                case Second:
                    this.showFormat = "yyyy-MM-dd HH:mm:ss";
                    break;
                case Minute:
                    this.showFormat = "yyyy-MM-dd HH:mm";
                    break;
                case Hour:
                    this.showFormat = "yyyy-MM-dd HH";
                    break;
                default:
                    this.showFormat = "yyyy-MM-dd";
                    break;
                case Month:
                    this.showFormat = "yyyy-MM";
                    break;
                case Year:
                    this.showFormat = "yyyy";
                    break;
            }
        }
        // Redraws the current value in the new format; a null value leaves the text empty.
        refresh(new FormViewData<>(value));
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    /**
     * Reports the flag last passed to setReadonly; false until then.
     */
    public boolean isReadonly() {
        return readonly;
    }


    @Override
    public View getView() {
        return this;
    }
}
