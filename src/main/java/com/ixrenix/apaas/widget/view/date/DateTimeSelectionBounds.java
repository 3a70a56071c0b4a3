/*
 * Clamps a Calendar into an optional min/max range, comparing all three instants truncated to
 * whole minutes.
 */
package com.ixrenix.apaas.widget.view.date;

import java.util.Calendar;
import java.util.Date;

final class DateTimeSelectionBounds {

    private DateTimeSelectionBounds() {
    }

    /**
     * Below the min the Calendar becomes the min's whole minute, above the max the max's whole
     * minute; for example min 10:31:20 and selected 10:30:45 give 10:31:00, while a selection
     * inside the range keeps its seconds.
     */
    static void clamp(Calendar calendar, Date minDate, Date maxDate) {
        long selected = minute(calendar.getTimeInMillis());
        Long min = minDate == null ? null : minute(minDate.getTime());
        Long max = maxDate == null ? null : minute(maxDate.getTime());
        // With min after max the range is empty, so the Calendar is left unchanged.
        if (min != null && max != null && min > max) {
            return;
        }
        if (min != null && selected < min) {
            calendar.setTimeInMillis(min);
        } else if (max != null && selected > max) {
            calendar.setTimeInMillis(max);
        }
    }

    // 截断到整分钟
    private static long minute(long timeMillis) {
        // floorDiv rounds toward negative infinity, so -1 ms truncates to -60000 rather than 0.
        return Math.floorDiv(timeMillis, 60000L) * 60000L;
    }
}
