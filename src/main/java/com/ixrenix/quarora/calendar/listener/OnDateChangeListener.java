package com.ixrenix.quarora.calendar.listener;

import com.ixrenix.quarora.calendar.model.CalendarDate;

public interface OnDateChangeListener {
    void onDateChange(CalendarDate calendarDate);
}
