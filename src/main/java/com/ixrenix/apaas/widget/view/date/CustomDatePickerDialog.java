package com.ixrenix.apaas.widget.view.date;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.bean.CustomOption;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Picks a year, month or day (the finer fields hidden by unit), and one of the control's custom
 * options when it has any. OK reports the date; Clear reports null.
 */
public class CustomDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
    public interface onDateTimeSetListener {
        void onDateSet(DatePicker mDatePicker, Calendar selectCalendar, String selectedCustomOption);
    }

    private final DatePicker mDatePicker;
    private final Calendar mCalendar;
    private final onDateTimeSetListener listener;
    private final List<CustomOption> customOptions;
    private String selectCustomUnit = "";

    public CustomDatePickerDialog(Context context, Calendar calendar, DateUnit unit, List<CustomOption> customOptions, onDateTimeSetListener listener) {
        super(context);
        this.mCalendar = (Calendar) calendar.clone();
        this.listener = listener;
        this.customOptions = customOptions;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mDatePicker = new DatePicker(context);
        mDatePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH),
                (view, year, month, day) -> mCalendar.set(year, month, day));
        hideField(unit == DateUnit.Year || unit == DateUnit.Month, "day");
        hideField(unit == DateUnit.Year, "month");
        root.addView(mDatePicker);
        if (customOptions != null && !customOptions.isEmpty()) {
            NumberPicker customPicker = new NumberPicker(context);
            String[] texts = new String[customOptions.size()];
            for (int i = 0; i < texts.length; i++) texts[i] = customOptions.get(i).getText();
            customPicker.setMinValue(0);
            customPicker.setMaxValue(texts.length - 1);
            customPicker.setDisplayedValues(texts);
            customPicker.setWrapSelectorWheel(false);
            selectCustomUnit = texts[0];
            customPicker.setOnValueChangedListener((picker, oldVal, newVal) -> selectCustomUnit = customOptions.get(newVal).getText());
            root.addView(customPicker);
        }
        setView(root);
        setButton(BUTTON_POSITIVE, MultiLanguageKt.translate("确定"), this);
        setButton(BUTTON_NEGATIVE, MultiLanguageKt.translate("取消"), this);
        setButton(BUTTON_NEUTRAL, MultiLanguageKt.translate("清空"), this);
    }

    private void hideField(boolean hide, String name) {
        if (!hide) return;
        View field = mDatePicker.findViewById(Resources.getSystem().getIdentifier(name, "id", "android"));
        if (field != null) field.setVisibility(View.GONE);
    }

    public void setMaxDate(Date maxDate) {
        mDatePicker.setMaxDate(maxDate.getTime());
        mCalendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
    }

    public void setMinDate(Date minDate) {
        mDatePicker.setMinDate(minDate.getTime());
        mCalendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener == null) return;
        if (which == BUTTON_POSITIVE) {
            listener.onDateSet(mDatePicker, mCalendar, selectCustomUnit);
        } else if (which == BUTTON_NEUTRAL) {
            listener.onDateSet(mDatePicker, null, "");
        }
    }
}
