package com.ixrenix.apaas.widget.view.date;

/**
 * Gets both ends of the range in one call.
 */
public interface OnDateRangeSelectListener {
    /**
     * 日期选择回调
     * @param fromDate 开始日期
     * @param toDate 结束日期
     */
    void onDateSelected(DateValue fromDate,
                        DateValue toDate);

}
