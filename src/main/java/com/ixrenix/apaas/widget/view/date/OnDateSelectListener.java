/*
 * Callbacks for a single date pick, with an optional plain-Date overload.
 */
package com.ixrenix.apaas.widget.view.date;

import java.util.Date;

public interface OnDateSelectListener {
    boolean onDateSelected(int dateType,DateValue date);
    default void onDateSelected(Date date){}
}
