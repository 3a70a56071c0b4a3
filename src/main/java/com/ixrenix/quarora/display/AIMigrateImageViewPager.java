/*
 * A ViewPager of zoomable PhotoView pages whose count, images, identity tags and long-click
 * handling all come from an AIMigrateImageViewPagerCallback; without a callback it shows zero
 * pages. setCallback hands the callback to the inner adapter and reloads. The caller calls reload
 * after changing the callback's data, so that getItemPosition can rebuild pages that moved or
 * disappeared. Each page view is tagged with the callback's pagerTag and with its creation
 * position, and that pair is how stale pages are detected. Touch interception catches two
 * exception types and reports the event as not intercepted.
 */
package com.ixrenix.quarora.display;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrenix.apaas.aiphotolib.R;

import uk.co.senab.photoview.PhotoView;

public class AIMigrateImageViewPager extends ViewPager {

    private MyPagerAdapter awesomeAdapter = null;

    public AIMigrateImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        awesomeAdapter = new MyPagerAdapter(context);
        this.setAdapter(awesomeAdapter);
        // Keeps one page on each side attached. On reload, each of those pages is rebuilt only if
        // getItemPosition reports it stale.
        this.setOffscreenPageLimit(1);

    }

    public void setCallback(AIMigrateImageViewPagerCallback callback) {
        awesomeAdapter.setCallback(callback);
        reload();
    }

    public void reload() {
        awesomeAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // An IllegalArgumentException or ArrayIndexOutOfBoundsException from the base handling is
        // printed, and false is returned so the child keeps getting the event.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return false;
    }

    private class MyPagerAdapter extends PagerAdapter {

        Context context;
        AIMigrateImageViewPagerCallback callback;

        public MyPagerAdapter(Context context2) {
            context = context2;
        }

        void setCallback(AIMigrateImageViewPagerCallback callback) {
            this.callback = callback;
        }

        @Override
        public int getCount() {
            if (callback == null) {
                return 0;
            }
            return callback.numberOfPager();
        }

        @Override
        public int getItemPosition(Object object) {
            // A page is rebuilt when the callback now puts its tag at another index (or -1 after
            // removal), or when it is the current item, so the visible page always reloads.
            // Example: deleting index 1 of [a,b,c] while on page 1 leaves c's view tagged 2 while
            // indexOfPager says 1, so it is rebuilt.
            if (object instanceof View && callback != null) {
                View view = (View) object;
                int index = getCurrentItem();
                // The int position is stored under the R.id.item_prewview_tvprogress tag key,
                // separate from the plain tag that holds pagerTag.
                int tag = (Integer) view.getTag(R.id.item_prewview_tvprogress);
                Object objectTag = view.getTag();
                if (callback.indexOfPager(objectTag) != tag) {
                    return POSITION_NONE;
                }
                if (index == tag) {
                    return POSITION_NONE;
                }
            }
            return POSITION_UNCHANGED;
        }

        @Override
        public Object instantiateItem(View view, int position) {

            // The context must be an Activity, because the inflater comes from it. The layout is
            // inflated without a parent and added below at index 0.
            LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
            View layout = mInflater.inflate(
                    R.layout.item_prewview, null);
            final PhotoView imageView = layout
                    .findViewById(R.id.item_prewview_image);
            LinearLayout layoutProgress = layout.findViewById(R.id.item_prewview_layoutprogress);
            TextView tvProgress = layout.findViewById(R.id.item_prewview_tvprogress);
            // The progress overlay is hidden on every page this adapter creates.
            layoutProgress.setVisibility(View.GONE);
            if (callback != null) {
                // Both tags are written before the image loads, so getItemPosition can compare
                // this view against the callback later.
                layout.setTag(callback.pagerTag(position));
                layout.setTag(R.id.item_prewview_tvprogress, position);
                callback.loadPagerImage(position, imageView);
                // Captures the position the page was created with. Returning false leaves the long
                // click unconsumed.
                imageView.setOnLongClickListener(v -> {
                    callback.itemLongClick(position, imageView);
                    return false;
                });
            }

            ((ViewPager) view).addView(layout, 0);

            return layout;
        }

        @Override
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity check
            // is enough.
            return view == object;
        }
    }
}
