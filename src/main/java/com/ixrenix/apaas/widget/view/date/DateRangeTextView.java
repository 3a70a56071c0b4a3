// A day picker text view for one end of a date range: the picked day goes to onDateSelected(0, value), which may refuse it.
package com.ixrenix.apaas.widget.view.date;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;

import com.ixrenix.apaas.base.component.view.FormViewData;

import java.util.Calendar;
import java.util.Date;

public class DateRangeTextView extends DatePickerTextView {
    private OnDateSelectListener listener;
    private boolean hiddenClear;
    private Date maxDate, minDate;

    public DateRangeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHiddenClear(boolean hiddenClear) {
        this.hiddenClear = hiddenClear;
    }

    @Override
    public void setOnDateSelectListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    @Override
    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    @Override
    public void showDialog() {
        DateValue old = getData().getValue();
        Calendar calendar = old == null ? Calendar.getInstance() : old.getCalendar();
        CustomDatePickerDialog dialog = new CustomDatePickerDialog(getContext(), calendar, DateUnit.Day, null, (picker, selected, option) -> {
            DateValue value = selected == null ? null : new DateValue(selected);
            if (listener == null || listener.onDateSelected(0, value)) {
                refresh(new FormViewData<>(value));
            }
        });
        if (maxDate != null) dialog.setMaxDate(maxDate);
        if (minDate != null) dialog.setMinDate(minDate);
        dialog.show();
        if (hiddenClear) dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.GONE);
    }
}
