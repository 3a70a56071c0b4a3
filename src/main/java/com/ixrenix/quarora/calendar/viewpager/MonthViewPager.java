package com.ixrenix.quarora.calendar.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrenix.quarora.calendar.CalendarUtil;
import com.ixrenix.quarora.calendar.model.CalendarDate;

import java.util.Calendar;

/**
 * 按月翻页的日历，每页 7 列的日期格子，格子由 DayCellFactory 生成
 */
public class MonthViewPager extends ViewPager {

    public interface DayCellFactory {
        View create(CalendarDate date, boolean inPage);
    }

    private CalendarDate first;
    private int count;
    private DayCellFactory factory;

    public MonthViewPager(Context context) {
        super(context);
    }

    public MonthViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected boolean isWeekPager() {
        return false;
    }

    /** 第一页的起点：月的 1 号或周日 */
    private CalendarDate pageStart(CalendarDate date) {
        if (!isWeekPager()) return new CalendarDate(date.getYear(), date.getMonth(), 1);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(date.getYear(), date.getMonth(), date.getDay());
        return CalendarUtil.addDays(date, 1 - c.get(Calendar.DAY_OF_WEEK));
    }

    public void setPages(CalendarDate from, CalendarDate to, DayCellFactory factory) {
        this.first = pageStart(from);
        this.factory = factory;
        this.count = pageOf(to) + 1;
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = createPage(getPageDate(position));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }
        });
    }

    public CalendarDate getPageDate(int position) {
        return isWeekPager() ? CalendarUtil.addDays(first, 7 * position) : CalendarUtil.addMonth(first, position);
    }

    public int pageOf(CalendarDate date) {
        if (isWeekPager()) {
            long days = (CalendarUtil.toTimeMillis(date) - CalendarUtil.toTimeMillis(first) + 3600000L) / 86400000L;
            return (int) Math.floorDiv(days, 7);
        }
        return (date.getYear() - first.getYear()) * 12 + date.getMonth() - first.getMonth();
    }

    private View createPage(CalendarDate pageDate) {
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(7);
        CalendarDate day = pageStart(pageDate);
        int cells = 7;
        if (!isWeekPager()) {
            day = pageStart(new CalendarDate(pageDate.getYear(), pageDate.getMonth(), 1));
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(day.getYear(), day.getMonth(), 1);
            int lead = c.get(Calendar.DAY_OF_WEEK) - 1;
            day = CalendarUtil.addDays(day, -lead);
            cells = (int) Math.ceil((lead + CalendarUtil.getMonthDays(pageDate.getYear(), pageDate.getMonth())) / 7.0) * 7;
        }
        for (int i = 0; i < cells; i++) {
            boolean inPage = isWeekPager() || day.getMonth() == pageDate.getMonth();
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            lp.width = 0;
            grid.addView(factory.create(day, inPage), lp);
            day = CalendarUtil.plusOneDay(day);
        }
        return grid;
    }

    public void refreshPages() {
        if (getAdapter() != null) getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
