/*
 * Pages through a list of fragments inside a form, with the list acting as the form value. The
 * pager and its adapter share one list object, so refresh replaces its contents in place and
 * notifies the adapter, which rebuilds every page. Touch handling can be switched off entirely.
 * While it is on, the pager asks its parent to stay out of drags that are mostly horizontal. The
 * adapter exists only when the view is created with an AppCompatActivity context.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;

import java.util.ArrayList;
import java.util.List;

public class FormViewPager<T extends QuaroraBaseFragment> extends ViewPager implements FormViewBehavior<List<T>> {

    /**
     * This is the same list instance handed to the adapter. It is never reassigned, only cleared
     * and refilled.
     */
    List<T> pageData = new ArrayList<>();
    FormViewPagerAdapter adapter;
    private boolean horizonalScroll = true;//默认允许滑动
    PointF downP = new PointF();
    PointF curP = new PointF();

    public FormViewPager(Context context) {
        super(context);
        init(context);
    }

    public FormViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 通过传递进来的context获取FragmentManager并设置适配器
     */
    public void init(Context context) {
        if (isInEditMode()) {
            //界面编辑的时候返回， 避免报错
            return;
        }
        // With any other context no adapter is set, and refresh then only updates pageData without
        // showing any pages.
        if (context instanceof AppCompatActivity) {
            FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
            adapter = new FormViewPagerAdapter<>(fragmentManager, pageData);
            setAdapter(adapter);
        }
    }

    @Override
    public FormViewData<List<T>> getData() {
        return new FormViewData<>(pageData);
    }

    @Override
    public void refresh(FormViewData<List<T>> formViewData) {
        pageData.clear();
        List<T> tList = formViewData.getValue();
        if (tList != null) {
            pageData.addAll(tList);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // Keeps every page alive off screen, so switching pages does not recreate fragment
            // views. For example, 5 pages give a limit of 5.
            setOffscreenPageLimit(pageData.size());
        }
    }

    @Override
    public void setReadonly(boolean isReadonly) {
    }

    /**
     * 禁止滑动
     */
    public void blockHorizontalScroll() {
        horizonalScroll = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        try {
            // When blocked, the pager neither intercepts nor consumes touches, so swipes never
            // change the page and events stay with its children or parents.
            if (!horizonalScroll) {
                return false;
            }
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (!horizonalScroll) {
                return false;
            }

            // 每次进行onTouch事件都记录当前的按下的坐标
            curP.x = ev.getX();
            curP.y = ev.getY();

            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // 记录按下时候的坐标
                // 切记不可用 downP = curP ，这样在改变curP的时候，downP也会改变
                downP.x = ev.getX();
                downP.y = ev.getY();
                // 此句代码是为了通知他的父ViewPager现在进行的是本控件的操作，不要对我的操作进行干扰
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                float dx = curP.x - downP.x;
                float dy = curP.y - downP.y;
                // For example, a drag of dx=30, dy=10 keeps the gesture in the pager, while dx=5,
                // dy=40 lets the parent take it, such as for vertical scrolling.
                if (Math.abs(dx) > Math.abs(dy)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike blockHorizontalScroll, this can also turn scrolling back on.
     */
    public void setScanScroll(boolean horizonalScroll) {
        this.horizonalScroll = horizonalScroll;
    }

    class FormViewPagerAdapter<E extends QuaroraBaseFragment> extends FragmentPagerAdapter {

        List<E> pageData;

        public FormViewPagerAdapter(FragmentManager fm, List<E> data) {
            super(fm);
            pageData = data;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            QuaroraBaseFragment baseFragmen = pageData.get(position);
            return baseFragmen.getTitle();
        }

        @Override
        public Fragment getItem(int position) {
            return pageData.get(position);
        }

        @Override
        public int getCount() {
            return pageData.size();
        }

        @Override
        public long getItemId(int position) {
            // The identity hash ties each fragment's tag to the instance, so a new fragment at an
            // old position is not mistaken for the cached one.
            return System.identityHashCode(pageData.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes the pager drop and re-add every page on each notifyDataSetChanged, so a
            // refreshed list shows up even when its size is unchanged.
            return POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
