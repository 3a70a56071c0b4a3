package com.ixrenix.apaas.widget.view.date;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.ixrenix.apaas.utils.MultiLanguageKt;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Picks a year and one of its weeks (WeekHelper's weeks); OK reports the week's first day, Clear reports null. */
public class WeekPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
    public interface onDateTimeSetListener {
        void onDateSet(Date selectDate);
    }

    private final onDateTimeSetListener listener;
    private final NumberPicker yearPicker;
    private final NumberPicker weekPicker;
    private List<Week> weeks;

    public WeekPickerDialog(Context context, Calendar calendar, onDateTimeSetListener listener) {
        super(context);
        this.listener = listener;
        LinearLayout root = new LinearLayout(context);
        yearPicker = new NumberPicker(context);
        weekPicker = new NumberPicker(context);
        int year = WeekHelper.getSelectYear(calendar);
        yearPicker.setMinValue(year - 50);
        yearPicker.setMaxValue(year + 50);
        yearPicker.setValue(year);
        yearPicker.setWrapSelectorWheel(false);
        yearPicker.setOnValueChangedListener((p, o, n) -> loadWeeks(n, null));
        loadWeeks(year, calendar.getTime());
        root.addView(yearPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(weekPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3));
        setView(root);
        setButton(BUTTON_POSITIVE, MultiLanguageKt.translate("确定"), this);
        setButton(BUTTON_NEGATIVE, MultiLanguageKt.translate("取消"), this);
        setButton(BUTTON_NEUTRAL, MultiLanguageKt.translate("清空"), this);
    }

    private void loadWeeks(int year, Date selected) {
        weeks = WeekHelper.getWeeksByYear(year);
        String[] texts = new String[weeks.size()];
        int index = 0;
        for (int i = 0; i < texts.length; i++) {
            Week w = weeks.get(i);
            texts[i] = w.toString();
            if (selected != null && !selected.before(w.getWeekBeginDate()) && !selected.after(w.getWeekEndDate())) index = i;
        }
        weekPicker.setDisplayedValues(null);
        weekPicker.setMinValue(0);
        weekPicker.setMaxValue(texts.length - 1);
        weekPicker.setDisplayedValues(texts);
        weekPicker.setValue(index);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener == null) return;
        if (which == BUTTON_POSITIVE) {
            listener.onDateSet(weeks.get(weekPicker.getValue()).getWeekBeginDate());
        } else if (which == BUTTON_NEUTRAL) {
            listener.onDateSet(null);
        }
    }
}
