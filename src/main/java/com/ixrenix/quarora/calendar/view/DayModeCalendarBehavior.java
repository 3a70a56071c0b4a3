/*
 * A one-day date picker: a header with previous and next arrows around a date label, where the
 * arrows move the selected date by one day and tapping the label opens a dialog with a month
 * calendar. Every change of selectedDate goes the same way. The label is updated, then the
 * OnDateChangeListener is called, then the view observable gets the date string converted by
 * DateUtil.date2Stamp with "yyyy-MM-dd". The hint data and the observable are handed to the dialog
 * only when the label is tapped, so set them before that.
 */
package com.ixrenix.quarora.calendar.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ThemeColor;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.engine.util.DateUtil;
import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.quarora.calendar.CalendarUtil;
import com.ixrenix.quarora.calendar.listener.OnCalendarViewClick;
import com.ixrenix.quarora.calendar.listener.OnDateChangeListener;
import com.ixrenix.quarora.calendar.model.CalendarDate;
import com.ixrenix.quarora.calendar.model.CalendarHintBean;
import com.ixrenix.quarora.widget_master.R;

import java.text.ParseException;
import java.util.HashMap;

public class DayModeCalendarBehavior extends LinearLayout implements View.OnClickListener,FormViewBehavior {

    /**
     * Receives each new date as FormViewData. While it is null, only the label and the date
     * listener are updated.
     */
    public ViewObservable viewObservable;

    public static final String MODE_DAY = "day";
    private TextView tvTime;
    private View dayModeView;
    private Context context;
    /**
     * Passed unchanged to the month calendar builder's setRange each time the dialog opens.
     */
    private int[] rangeInt;
    private boolean isHintTypeDot;
    /**
     * The date on screen, replaced on every arrow tap or dialog pick. init formats it at once, so
     * it must not be null.
     */
    private CalendarDate selectedDate;
    /**
     * Hint data for the month calendar. It stays null until setData is called, and a null map is
     * forwarded as is.
     */
    private HashMap<String, CalendarHintBean> data;
    private OnDateChangeListener onDateChangeListener;

    public void setViewObservable(ViewObservable viewObservable) {
        this.viewObservable = viewObservable;
    }

    /**
     * The fields must be assigned before init(), because init reads selectedDate to fill the
     * label.
     */
    public DayModeCalendarBehavior(Context context, CalendarDate selectedDate, int[] rangeInt, boolean isHintTypeDot) {
        super(context);
        this.context = context;
        this.selectedDate = selectedDate;
        this.rangeInt=rangeInt;
        this.isHintTypeDot=isHintTypeDot;
        init();
    }

    private void init() {
        // The layout is inflated with no parent and never added to this LinearLayout, so callers
        // must place the view returned by getView() rather than this object.
        dayModeView = LayoutInflater.from(context).inflate(R.layout.view_day_mode_calendar, null);
        ImageView preImg = dayModeView.findViewById(R.id.img_pre_time);
        // Both chevrons are drawn at size 30 in the flat light black theme color.
        Bitmap leftBitMap = IconDataManager.INSTANCE.getIcon(context, "chevron-left-l", ThemeColor.flatLightBlack(),30);
        Bitmap rightBitMap = IconDataManager.INSTANCE.getIcon(context, "chevron-right-l", ThemeColor.flatLightBlack(),30);
        preImg.setImageBitmap(leftBitMap);
        preImg.setOnClickListener(this);
        tvTime = dayModeView.findViewById(R.id.tv_time);
        tvTime.setOnClickListener(this);
        tvTime.setText(CalendarUtil.getFormatDate(selectedDate));
        ImageView nextImg = dayModeView.findViewById(R.id.img_next_time);
        nextImg.setImageBitmap(rightBitMap);
        nextImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. The three branches share the same notify order, but only the
        // tv_time branch is asynchronous.
        if (v.getId() == R.id.img_pre_time) {
            //选中日期为前一天
            selectedDate = CalendarUtil.subtractOneDay(selectedDate);
            // The date moves back one day before anything is notified, so the listener and the
            // observable both see the new date.
            tvTime.setText(CalendarUtil.getFormatDate(selectedDate));
            if (onDateChangeListener != null) {
                onDateChangeListener.onDateChange(selectedDate);
            }
            if (viewObservable != null) {
                try {
                    // The formatted date is parsed back with the same pattern. On a ParseException
                    // the trace is printed and the observable is skipped, but the listener has
                    // already been told.
                    viewObservable.onViewDataChange(
                            new FormViewData<>(String.valueOf(DateUtil.date2Stamp(CalendarUtil.getFormatDate(selectedDate),"yyyy-MM-dd")))
                    );
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else if (v.getId() == R.id.tv_time) {
            // A new dialog is built on each tap, holding the current selectedDate and data. A
            // setData call made while it is open does not reach it.
            CalendarDialog dialog = new CalendarDialog(context, selectedDate, rangeInt,isHintTypeDot,data);
            dialog.setViewObservable(viewObservable);
            // Mirrors the arrow branches for the picked day, then dismisses, so a single pick
            // closes the dialog.
            dialog.setOnCalendarViewClick(new OnCalendarViewClick() {
                @Override
                public void onClick(CalendarDate calendarDate) {
                    selectedDate = calendarDate;
                    tvTime.setText(CalendarUtil.getFormatDate(selectedDate));
                    if (onDateChangeListener != null) {
                        onDateChangeListener.onDateChange(selectedDate);
                    }
                    if (viewObservable != null) {
                        try {
                            viewObservable.onViewDataChange(
                                    new FormViewData<>(String.valueOf(DateUtil.date2Stamp(CalendarUtil.getFormatDate(selectedDate),"yyyy-MM-dd")))
                            );
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    dialog.dismiss();
                }
            });
            // Must run before show(), because onCreate sets the content view and window features
            // cannot be requested after content exists.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else if (v.getId() == R.id.img_next_time) {
            //选中日期为后一天
            selectedDate = CalendarUtil.plusOneDay(selectedDate);
            // Same flow as the previous arrow, one day forward.
            tvTime.setText(CalendarUtil.getFormatDate(selectedDate));

            if (onDateChangeListener != null) {
                onDateChangeListener.onDateChange(selectedDate);
            }
            if (viewObservable != null) {
                try {
                    viewObservable.onViewDataChange(
                            new FormViewData<>(String.valueOf(DateUtil.date2Stamp(CalendarUtil.getFormatDate(selectedDate),"yyyy-MM-dd")))
                    );
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public View getView() {
        // Returns the inflated header, not this layout.
        return dayModeView;
    }

    public void setOnDateChangeListener(OnDateChangeListener onDateChangeListener) {
        this.onDateChangeListener = onDateChangeListener;
    }

    /**
     * Only stored. It takes effect the next time the date label opens the dialog.
     */
    public void setData(HashMap<String, CalendarHintBean> data) {
        this.data = data;
    }

    @Override
    public void refresh(FormViewData data) {

    }
    /**
     * Month calendar dialog. Its view is built in onCreate from the values given to the
     * constructor, and each pick is passed to onCalendarViewClick.
     */
    private static class CalendarDialog extends Dialog {
        private CalendarDate selectedDate;
        private CalendarViewBehavior calendarViewBehavior;
        private OnCalendarViewClick onCalendarViewClick;
        private ViewObservable viewObservable=null;
        private int[] rangeInt;
        private boolean isHintTypeDot;
        private HashMap<String, CalendarHintBean> data;

        /**
         * Stores its arguments only. The calendar view does not exist until the dialog is shown.
         */
        public CalendarDialog(Context context, CalendarDate selectedDate,int[] rangeInt, boolean isHintTypeDot,HashMap<String, CalendarHintBean> data) {
            super(context);
            this.selectedDate = selectedDate;
            this.rangeInt=rangeInt;
            this.isHintTypeDot=isHintTypeDot;
            this.data = data;
        }

        public void setViewObservable(ViewObservable viewObservable) {
            this.viewObservable = viewObservable;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Builds the calendar in "month" mode, starting at the date shown in the header.
            CalendarViewBehavior.Builder builder = new CalendarViewBehavior.Builder(getContext());
            builder.setRange(rangeInt)
                    .setHintTypeDot(isHintTypeDot)
                    .setSelectedDate(selectedDate)
                    .setDisplayMode("month")
                    .setOnCalendarViewClick(new OnCalendarViewClick() {
                        @Override
                        public void onClick(CalendarDate calendarDate) {
                            // The dialog keeps its own copy of the pick, which getSelectedDate
                            // returns, before forwarding it to the outer callback.
                            selectedDate = calendarDate;
                            if (onCalendarViewClick != null) {
                                onCalendarViewClick.onClick(selectedDate);
                            }
                        }
                    });
             calendarViewBehavior = builder.build();
            //设置展示在单元格的数据
            calendarViewBehavior.setData(data);
            // The observable is also given to the month calendar, alongside the outer callback's
            // own notification.
            calendarViewBehavior.setViewObservable(viewObservable);
            setContentView(calendarViewBehavior.getView());
        }

        /**
         * Returns the constructor's date until a day is picked.
         */
        public CalendarDate getSelectedDate() {
            return selectedDate;
        }

        public void setOnCalendarViewClick(OnCalendarViewClick onCalendarViewClick) {
            this.onCalendarViewClick = onCalendarViewClick;
        }

        public void setData(HashMap<String, CalendarHintBean> data) {
            // Null or empty maps are ignored. This needs calendarViewBehavior, which exists only
            // after onCreate has run.
            if (data != null && data.isEmpty() == false) {
                calendarViewBehavior.setMonthViewData(data);
            }
        }

    }
}
