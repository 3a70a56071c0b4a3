package com.ixrenix.quarora.calendar.listener;

import com.ixrenix.quarora.calendar.model.CalendarDate;

public interface OnCalendarViewClick {
    void onClick(CalendarDate calendarDate);
}
