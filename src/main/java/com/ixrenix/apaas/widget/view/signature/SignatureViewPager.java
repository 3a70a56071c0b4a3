/*
 * A ViewPager whose pages all come from a SignatureViewPagerCallback, which supplies the page
 * count, each page's tag and image, and the click and long-click handling. With no callback the
 * pager has zero pages; setCallback installs one and refreshes. On each refresh, getItemPosition
 * compares the position a page was built at with where the callback now places its tag, so pages
 * that moved or were removed are rebuilt, and so is the page in view.
 */
package com.ixrenix.apaas.widget.view.signature;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrenix.apaas.widget.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class SignatureViewPager extends ViewPager {
    private MyPagerAdapter awesomeAdapter;

    public SignatureViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        awesomeAdapter = new MyPagerAdapter(context);
        setAdapter(awesomeAdapter);
        // Keeps one page on each side of the current one alive.
        setOffscreenPageLimit(1);
    }

    public void setCallback(SignatureViewPagerCallback callback){
        awesomeAdapter.setCallback(callback);
        reload();
    }

    public void reload() {
        awesomeAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Exceptions from the base interception are printed and the event is not intercepted, so
        // the child view keeps the gesture.
        try {
            return super.onInterceptTouchEvent(ev);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }catch (ArrayIndexOutOfBoundsException ee){
            ee.printStackTrace();
        }
        return false;
    }

    /*******************************
     android view page 适配器
     *****************************/

    private class MyPagerAdapter extends PagerAdapter {

        Context context;

        SignatureViewPagerCallback callback;

        public MyPagerAdapter(Context context) {
            this.context = context;
        }

        void setCallback(SignatureViewPagerCallback callback) {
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
            if (object instanceof View && callback != null) {
                
                View currentView = ((View) object);
                int currentPosition = getCurrentItem();
                // Position the page was built at, stored under this id key by instantiateItem.
                int position = (int) currentView.getTag(R.id.item_prewview_tvprogress);
                
                Object o = currentView.getTag();
                int index = callback.indexOfPager(o);
                
                // Example: a page built at position 2 whose tag the callback now reports at 1 gets
                // POSITION_NONE and is destroyed and rebuilt.
                if (index != position) {
                    return POSITION_NONE;
                }
                
                // The page in view is rebuilt even when unmoved, so its image reloads on reload().
                if (currentPosition == position) {
                    return POSITION_NONE;
                }
            }
            return POSITION_UNCHANGED;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Inflated without a parent; the pager adds it below at index 0.
            View view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_prewview, null);
            PhotoView imageView = (PhotoView) view.findViewById(R.id.item_prewview_image);
            LinearLayout layoutProgress = (LinearLayout) view.findViewById(R.id.item_prewview_layoutprogress);
            TextView tvProgress = (TextView) view.findViewById(R.id.item_prewview_tvprogress);
            layoutProgress.setVisibility(View.GONE);

            if (callback != null) {
               // The callback's tag goes in the plain tag and the position under an id key;
               // getItemPosition reads both.
               view.setTag(callback.pagerTag(position));
               view.setTag(R.id.item_prewview_tvprogress, position);
                


                callback.loadPagerImage(position, imageView);
                imageView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        callback.itemLongClick(position, imageView);
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
                // 点击
                imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float v, float v1) {
                        callback.itemClick();
                    }
                });
            }

            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key object.
            return arg0 == arg1;
        }
    }
}
