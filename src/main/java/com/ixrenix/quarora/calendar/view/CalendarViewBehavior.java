package com.ixrenix.quarora.calendar.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.quarora.calendar.CalendarUtil;
import com.ixrenix.quarora.calendar.listener.OnCalendarViewClick;
import com.ixrenix.quarora.calendar.model.CalendarDate;
import com.ixrenix.quarora.calendar.model.CalendarHintBean;
import com.ixrenix.quarora.calendar.viewpager.MonthViewPager;
import com.ixrenix.quarora.widget_master.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 月/周日历：按 range（相对本月的月数）翻页，clickRangeDates 之外的日期不可点，单元格显示提示文字或圆点
 */
public class CalendarViewBehavior extends LinearLayout implements FormViewBehavior<String> {

    public interface OnCalendarViewSizeChangedListener {
        void onSizeChanged();
    }

    private final View rootView;
    private final MonthViewPager monthViewPager;
    private final MonthViewPager weekViewPager;
    private final TextView tvShowDate;
    private final TextView switchText;
    private String displayMode = "month";
    private CalendarDate selectedDate;
    private int[] range;
    private CalendarDate[] clickRangeDates;
    private boolean hintTypeDot;
    private FormViewModel cellViewModel;
    private Map<String, CalendarHintBean> data = new HashMap<>();
    private OnCalendarViewClick onCalendarViewClick;
    private OnCalendarViewSizeChangedListener sizeChangedListener;
    private ViewObservable viewObservable;

    private CalendarViewBehavior(Context context) {
        super(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.view_calendar, null);
        monthViewPager = rootView.findViewById(R.id.monthViewPager);
        weekViewPager = rootView.findViewById(R.id.weekViewPager);
        tvShowDate = rootView.findViewById(R.id.tv_show_date);
        switchText = rootView.findViewById(R.id.switch_text);
        selectedDate = CalendarUtil.getCurrentTime(context);
        rootView.findViewById(R.id.tv_today).setOnClickListener(v -> onDayClick(CalendarUtil.getCurrentTime(getContext())));
        rootView.findViewById(R.id.mode_switch).setOnClickListener(v -> setDisplayMode("week".equals(displayMode) ? "month" : "week"));
        ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDate(currentPager().getPageDate(position));
            }
        };
        monthViewPager.addOnPageChangeListener(pageListener);
        weekViewPager.addOnPageChangeListener(pageListener);
    }

    public void setDisplayMode(String mode) {
        displayMode = mode == null ? "month" : mode;
        boolean week = "week".equals(displayMode);
        monthViewPager.setVisibility(week ? GONE : VISIBLE);
        weekViewPager.setVisibility(week ? VISIBLE : GONE);
        switchText.setText(week ? "周" : "月");
        refreshCalendar(selectedDate);
        if (sizeChangedListener != null) sizeChangedListener.onSizeChanged();
    }

    public void setSelectedDate(CalendarDate date) {
        if (date != null) selectedDate = date;
    }

    public void setRange(int[] range) {
        this.range = range;
    }

    public void setClickRangeDates(CalendarDate[] clickRangeDates) {
        this.clickRangeDates = clickRangeDates;
    }

    public void setHintTypeDot(boolean hintTypeDot) {
        this.hintTypeDot = hintTypeDot;
    }

    public void setFormViewModel(FormViewModel cellViewModel) {
        this.cellViewModel = cellViewModel;
    }

    public void setOnCalendarViewClick(OnCalendarViewClick onCalendarViewClick) {
        this.onCalendarViewClick = onCalendarViewClick;
    }

    public void setOnCalendarViewSizeChangedListener(OnCalendarViewSizeChangedListener listener) {
        this.sizeChangedListener = listener;
    }

    public void setViewObservable(ViewObservable viewObservable) {
        this.viewObservable = viewObservable;
    }

    public void setData(HashMap<String, CalendarHintBean> data) {
        this.data = data == null ? new HashMap<>() : data;
        currentPager().refreshPages();
    }

    public void setMonthViewData(HashMap<String, CalendarHintBean> data) {
        setData(data);
    }

    public void refreshRange(int[] range) {
        this.range = range;
        refreshCalendar(selectedDate);
    }

    private MonthViewPager currentPager() {
        return "week".equals(displayMode) ? weekViewPager : monthViewPager;
    }

    private void showDate(CalendarDate date) {
        tvShowDate.setText(String.format("%d年%d月", date.getYear(), date.getMonth() + 1));
    }

    /** 按 range 建页并翻到选中日期所在页 */
    public void refreshCalendar(CalendarDate date) {
        if (date != null) selectedDate = date;
        CalendarDate now = CalendarUtil.getCurrentTime(getContext());
        boolean limited = range != null && range.length > 1 && range[0] != Integer.MIN_VALUE;
        CalendarDate from = CalendarUtil.addMonth(now, limited ? range[0] : -120);
        CalendarDate to = CalendarUtil.addMonth(now, limited ? range[1] : 120);
        from.setDay(1);
        to.setDay(CalendarUtil.getMonthDays(to.getYear(), to.getMonth()));
        MonthViewPager pager = currentPager();
        pager.setPages(from, to, this::createCell);
        int page = Math.max(0, Math.min(pager.pageOf(selectedDate), pager.getAdapter().getCount() - 1));
        pager.setCurrentItem(page, false);
        showDate(pager.getPageDate(page));
    }

    private boolean clickable(CalendarDate date) {
        return clickRangeDates == null || clickRangeDates.length < 2
                || (!date.isBefore(clickRangeDates[0]) && !date.isAfter(clickRangeDates[1]));
    }

    private View createCell(CalendarDate date, boolean inPage) {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 12, 0, 12);
        CalendarHintBean hint = data.get(CalendarUtil.getHashStr(date));
        String text = String.valueOf(date.getDay());
        if (hint != null) text += "\n" + (hintTypeDot || hint.getHintText() == null ? "•" : hint.getHintText());
        cell.setText(text);
        boolean enabled = inPage && clickable(date);
        cell.setTextColor(date.equals(selectedDate) ? Color.WHITE : enabled ? Color.BLACK : Color.LTGRAY);
        if (date.equals(selectedDate)) cell.setBackgroundColor(getContext().getColor(R.color.primary));
        if (hint != null && !date.equals(selectedDate)) {
            try {
                cell.setTextColor(Color.parseColor(hint.getHintColor()));
            } catch (Exception e) {
                // 颜色格式不对时保持默认颜色
            }
        }
        if (enabled) cell.setOnClickListener(v -> onDayClick(date));
        return cell;
    }

    private void onDayClick(CalendarDate date) {
        selectedDate = date;
        refreshCalendar(date);
        if (onCalendarViewClick != null) onCalendarViewClick.onClick(date);
        if (viewObservable != null) {
            viewObservable.onViewDataChange(new FormViewData<>(String.valueOf(CalendarUtil.toTimeMillis(date))));
        }
    }

    @Override
    public void refresh(FormViewData<String> formViewData) {
    }

    @Override
    public View getView() {
        return rootView;
    }

    public static class Builder {
        private final CalendarViewBehavior view;

        public Builder(Context context) {
            view = new CalendarViewBehavior(context);
        }

        public Builder setDisplayMode(String mode) {
            view.displayMode = mode;
            return this;
        }

        public Builder setSelectedDate(CalendarDate date) {
            view.setSelectedDate(date);
            return this;
        }

        public Builder setRange(int[] range) {
            view.setRange(range);
            return this;
        }

        public Builder setClickRangeDates(CalendarDate[] dates) {
            view.setClickRangeDates(dates);
            return this;
        }

        public Builder setFormViewModel(FormViewModel cellViewModel) {
            view.setFormViewModel(cellViewModel);
            return this;
        }

        public Builder setHintTypeDot(boolean dot) {
            view.setHintTypeDot(dot);
            return this;
        }

        public Builder setOnCalendarViewClick(OnCalendarViewClick listener) {
            view.setOnCalendarViewClick(listener);
            return this;
        }

        public CalendarViewBehavior build() {
            view.setDisplayMode(view.displayMode);
            return view;
        }
    }
}
