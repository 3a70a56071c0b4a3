/*
 * ViewPager whose pages are counted, built and identified entirely through an
 * ImageViewPagerCallback, and which shows no pages until one is set. Each page inflates a layout
 * holding a PhotoView. It tags its root view with the callback's pagerTag and with its own
 * position, then asks the callback to load the image. reload() calls notifyDataSetChanged, after
 * which getItemPosition compares each page's stored position with indexOfPager(tag) to choose
 * which pages to rebuild. Touch interception catches IllegalArgumentException and
 * ArrayIndexOutOfBoundsException from the superclass and reports the touch as not intercepted.
 */
package com.ixrenix.apaas.photolib.display;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.ixrenix.apaas.photolib.core.ImageUri;
import java.util.List;

import com.ixrenix.apaas.widget.R;

import uk.co.senab.photoview.PhotoView;

public class ImageViewPager extends ViewPager {

    private MyPagerAdapter awesomeAdapter;

    /**
     * Reloads at once so the page count, 0 while no callback was set, is read from the new
     * callback.
     */
    public void setCallback(ImageViewPagerCallback callback) {
        awesomeAdapter.setCallback(callback);
        reload();
    }

    /** The pictures of the pager as the screen keeps them. */
    public interface mListener {
        List<ImageUri> getImgList();
    }

    /** Told the selected page; answers the page the screen counts as current. */
    public interface PagerChangeListener {
        void onPageSelected(int position);

        int getCurrentItem();
    }

    private mListener imgListener;

    public void setmListener(mListener listener) {
        imgListener = listener;
    }

    /**
     * Adds a listener next to any existing ones rather than replacing them; only onPageSelected is
     * forwarded.
     */
    public void setPagerChangeListener(final PagerChangeListener listener) {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }
        });
    }

    public void reload() {
        awesomeAdapter.notifyDataSetChanged();
    }

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        awesomeAdapter = new MyPagerAdapter(context);
        setAdapter(awesomeAdapter);
        // One page on each side of the current one is kept alive, so at most three page views
        // exist at a time.
        setOffscreenPageLimit(1);
    }

    private class MyPagerAdapter extends PagerAdapter {

        Context context;

        public MyPagerAdapter(Context context) {
            this.context = context;
        }

        ImageViewPagerCallback callback;

        void setCallback(ImageViewPagerCallback callback) {
            this.callback = callback;
        }

        @Override
        public int getCount() {
            // With no callback the pager reports zero pages, so nothing is instantiated before
            // setCallback.
            if (this.callback == null) {
                return 0;
            }
            return this.callback.numberOfPager();
        }

        @Override
        public int getItemPosition(Object object) {
            if ((object instanceof View) && callback != null) {

                View itemView = (View) object;
                int currentItem = getCurrentItem();

                // The position stored by instantiateItem; the progress TextView id serves here
                // only as a tag key.
                int position = (Integer) itemView.getTag(R.id.item_prewview_tvprogress);
                Object tag = itemView.getTag();

                // indexOfPager returns -1 once the tag is gone, which never equals a stored
                // position, so a removed item's page is dropped.
                int i = callback.indexOfPager(tag);

                if (i != position) {
                    return POSITION_NONE;
                }
                else {
                    if (currentItem == position) {

                        return POSITION_NONE;
                    }
                    else {
                        return POSITION_UNCHANGED;
                    }
                }
            }

            return POSITION_UNCHANGED;
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            // The inflater is taken from the context cast to Activity, so the pager must be
            // created with an Activity context.
            View itemView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_prewview, null);
            final PhotoView photoView = (PhotoView) itemView.findViewById(R.id.item_prewview_image);
            final LinearLayout layoutProgress = (LinearLayout) itemView.findViewById(R.id.item_prewview_layoutprogress);
            final TextView tvProgress = (TextView) itemView.findViewById(R.id.item_prewview_tvprogress);
            layoutProgress.setVisibility(View.GONE);

            if (callback != null) {
                // The default tag holds the item's identity and the keyed tag its position;
                // getItemPosition needs both.
                itemView.setTag(callback.pagerTag(position));
                itemView.setTag(R.id.item_prewview_tvprogress, position);
                callback.loadPagerImage(position, photoView);
                photoView.setOnLongClickListener(v -> {
                    callback.itemLongClick(position, photoView);
                    // Returning false leaves the long press unconsumed.
                    return false;
                });
            }
            ((ViewPager) container).addView(itemView, 0);
            return itemView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Either exception becomes a plain false, so the touch goes on to the children instead
            // of crashing the screen.
            return super.onInterceptTouchEvent(ev);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return false;
    }
}
