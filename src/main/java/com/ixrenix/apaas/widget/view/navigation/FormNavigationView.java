/*
 * Builds a title bar from an inflated layout with four parts: a left button area, a centre title
 * area, a right button area and a refresh area. Callers can swap what each part shows. The title
 * area holds one child at a time, which is plain text, a drop-down menu or a segment control,
 * chosen by how many titles are passed. The right-button setters also pad the title area by how
 * far the right area has grown past its minimum width. Double taps go through a gesture detector
 * only when isDebug() is true, and since it isn't, touches get the normal LinearLayout handling.
 */
package com.ixrenix.apaas.widget.view.navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.segment.FormSegmentView;

import java.util.List;

/**
 * Class description :自定义布局自定义导航按钮
 */
public class FormNavigationView extends LinearLayout {

    /**
     * Containers looked up by id in init(); every setter below assumes init() has run, which both
     * constructors do first.
     */
    LinearLayout btn_left,layout_right,layout_content,layout_refreshUiform;

    TextView img_left;

    ImageView img_refreshUiform;

    ImageView rightButtonView;
    /**
     * Each setTitle overload builds only its own kind, so menuView and segmentView may both be
     * null or both be set; setTitlePosition forwards to whichever exists.
     */
    NavigationContentMenu menuView;
    NavigationSegment segmentView;
    /**
     * Set by setDoubleClickListener and called from GestureListener.onDoubleTap; it may stay null.
     */
    FormNavigationViewDoubleClickListener doubleClickListener;
    /**
     * Stays null while isDebug() returns false, so onTouchEvent checks isDebug() before using it.
     */
    GestureDetector gestureDetector;

    public FormNavigationView(Context context) {
        super(context);

        // Both constructors run the same two steps, so the views found by id and the right image
        // view exist before any setter is called.
        init(context);
        initRightButton();
    }

    private void init(Context context) {
        // Attaching to this (third argument true) makes the layout's views children of this bar,
        // which is why findViewById on this finds the parts.
        LayoutInflater.from(context).inflate(R.layout.layout_navigation,this, true);
        btn_left = (LinearLayout)findViewById(R.id.formview_navigation_leftbutton);
        layout_right = (LinearLayout)findViewById(R.id.formview_navigation_rightlayout);
        layout_content = (LinearLayout)findViewById(R.id.formview_navigation_title);
        img_left = (TextView) findViewById(R.id.formview_navigation_left);
        layout_refreshUiform = (LinearLayout) findViewById(R.id.layout_refreshUiform);
        img_refreshUiform = (ImageView) findViewById(R.id.image_refreshUiform);
        // 如果隐藏debug则不用GestureDetector检测双击事件
        if (isDebug()) {
            gestureDetector = new GestureDetector(context, new GestureListener());
        }

    }

    /**
     * May be null; GestureListener checks for that before calling it.
     */
    public void setDoubleClickListener(FormNavigationViewDoubleClickListener d){
        doubleClickListener = d;
    }
    public interface FormNavigationViewDoubleClickListener {
        void onDoubleTap(MotionEvent event);
    }

    public FormNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
        initRightButton();
    }

    public LinearLayout getRightLayout(){
        return layout_right;
    }

    /**
     * Returns the right container, the same view as getRightLayout(), which is where
     * setRightButton puts its click listener.
     */
    public View getRightButton() {
        return layout_right;
    }
    public View getLeftButton(){
        return btn_left;
    }

    public void setTitle(String title){
        // A new text view replaces whatever title child was there, including a menu or segment,
        // while the menuView and segmentView references are kept.
        NavigationContentText contentText = new NavigationContentText(getContext());
        contentText.setText(title);
        layout_content.removeAllViews();
        layout_content.addView(contentText);
    }

    public void setTitle(List<String> contents, NavigationContentMenu.OnTitleSelectListener onTitleSelectListener) {
        // Null or empty input leaves the current title untouched.
        if (contents == null || contents.size() == 0) {
            return;
        }
        if (contents.size() == 1) {
            setTitle(contents.get(0));
        } else {
            // A fresh menu is built on every call with two or more titles, so the state of an
            // earlier menu is dropped; for example ["All","Mine"] gives a menu showing "All" with
            // a drop-down arrow.
            menuView = new NavigationContentMenu(getContext());
            menuView.setMenu(contents);
            menuView.setOnTitleSelectListener(onTitleSelectListener);
            layout_content.removeAllViews();
            layout_content.addView(menuView);
        }
    }

    public void setTitle(List<String> contents, FormSegmentView.OnSegmentSelectedListener onSegmentSelectedListener) {
        // Once a segment view exists, later calls re-show it and ignore the new contents and
        // listener, even if they differ.
        if (segmentView != null) {
            layout_content.removeAllViews();
            layout_content.addView(segmentView);
            return;
        }
        if (contents == null || contents.size() == 0) {
            return;
        }
        // One title falls back to plain text without creating segmentView, so a later call with
        // several titles still builds one.
        if (contents.size() == 1) {
            setTitle(contents.get(0));
        } else {
            segmentView = new NavigationSegment(getContext());
            segmentView.setMenu(contents);
            segmentView.setOnSegmentClickListener(onSegmentSelectedListener);
            layout_content.removeAllViews();
            layout_content.addView(segmentView);
        }
    }

    public void setTitlePosition(int position) {
        // The menu reads menuData.get(position), so position must be within its titles.
        if (menuView != null) {
            menuView.setPosition(position);
        }
        if (segmentView != null) {
            segmentView.setPosition(position);
        }
    }

    public void setMenuViewTitle(int position) {
        // Like setTitlePosition, but it leaves any segment view alone.
        if (menuView != null) {
            menuView.setPosition(position);
        }
    }

    /**
     * 右按钮
     * @param longName
     * @param onClickListener
     */
    public void setRightButton(String longName, OnClickListener onClickListener){
        TextView tv_next = new TextView(getContext());
        tv_next.setTextColor(Color.WHITE);
        tv_next.setTextSize(16.0F);
        tv_next.setText(longName);
        tv_next.setGravity(Gravity.RIGHT);
        // Full width with right gravity keeps the text against the right edge, 12 dp in from it.
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutparams.setMargins(0, 0, DisplayUtil.dp2px(12.0F), 0);
        // The listener goes on the whole right container, so taps anywhere in it fire, not only
        // taps on the text.
        layout_right.setOnClickListener(onClickListener);
        layout_right.removeAllViews();
        layout_right.addView(tv_next, layoutparams);
        //处理标题
        int minlayoutwidth = layout_right.getMinimumWidth();
        int maxlayoutwidth = layout_right.getMeasuredWidth();
        if (maxlayoutwidth > minlayoutwidth) {
            layout_content.setPadding(maxlayoutwidth - minlayoutwidth, 0, 0, 0);
        } else {
            layout_content.setPadding(0, 0, 0, 0);
        }
    }

    private void initRightButton() {
        // One image view is created per title bar and reused by every drawable setRightButton
        // call.
        rightButtonView = new ImageView(getContext());
    }

    public ImageView getRightButtonView() {
        return rightButtonView;
    }

    public void setRightButton(Drawable drawable, OnClickListener onClickListener){
        // removeAllViews runs before addView, so on a second call the reused image view is no
        // longer attached when it is added again.
        rightButtonView.setImageDrawable(drawable);
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutparams.setMargins(0, 0, DisplayUtil.dp2px(12.0F), 0);
        layout_right.setOnClickListener(onClickListener);
        layout_right.removeAllViews();
        layout_right.addView(rightButtonView, layoutparams);
        //处理标题
        int minlayoutwidth = layout_right.getMinimumWidth();
        int maxlayoutwidth = layout_right.getMeasuredWidth();
        if (maxlayoutwidth > minlayoutwidth) {
            layout_content.setPadding(maxlayoutwidth - minlayoutwidth, 0, 0, 0);
        } else {
            layout_content.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * 左按钮
     * @param id
     * @param onClickListener
     */
    public void setLeftButton(int id,OnClickListener onClickListener){
        // The resource becomes the background of the left text view, and btn_left keeps its
        // children.
        img_left.setBackgroundResource(id);
        btn_left.setOnClickListener(onClickListener);
    }

    public void setLeftButton(String cancelName, OnClickListener onClickListener){
        // Replaces every child of the left container with a text label placed 12 dp from the left
        // and centred vertically.
        TextView tv_next = new TextView(getContext());
        tv_next.setTextColor(Color.WHITE);
        tv_next.setTextSize(16.0F);
        tv_next.setText(cancelName);
        tv_next.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutparams.setMargins(DisplayUtil.dp2px(12.0F), 0, 0, 0);
        btn_left.setOnClickListener(onClickListener);
        btn_left.removeAllViews();
        btn_left.addView(tv_next, layoutparams);//取消按钮边距
    }

    public void setLeftCustomButtonWithBack(View view, LinearLayout.LayoutParams layoutparams, OnClickListener onClickListener) {
        // The listener goes on img_left rather than btn_left, and the given view is appended
        // without clearing existing children, so repeated calls stack views.
        img_left.setOnClickListener(onClickListener);
        btn_left.addView(view, layoutparams);
    }

    public void setLeftButton(Drawable drawable, OnClickListener onClickListener){
        // Only the left text view's background changes; setBackgroundDrawable is the older form of
        // setBackground.
        img_left.setBackgroundDrawable(drawable);
        btn_left.setOnClickListener(onClickListener);
    }
    public void setLeftButton(TextView img_left, OnClickListener onClickListener){
        // Only swaps the reference used by getImg_left and setLeftButtonClickEnable; the passed
        // view isn't added to the layout here.
        this.img_left = img_left;
        btn_left.setOnClickListener(onClickListener);
    }

    public void setLeftButtonClickEnable(boolean isClickable) {
        // Grey text marks the disabled state, and the click flag goes on btn_left, not on
        // img_left.
        if (isClickable) {
            img_left.setTextColor(Color.WHITE);
            btn_left.setClickable(isClickable);
        } else {
            img_left.setTextColor(Color.GRAY);
            btn_left.setClickable(isClickable);
        }
    }

    public static int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue*scale+0.5f);
    }

    public TextView getImg_left(){
        return img_left;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With isDebug() false the detector is never consulted.
        if (isDebug()) {
            return gestureDetector.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    private boolean isDebug() {
        // Fixed at false, so init() never creates the detector.
        return false;
    }
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            Log.d("Double Tap", "Tapped at: (" + event.getX() + "," + event.getY() + ")");
            if(doubleClickListener != null){
                doubleClickListener.onDoubleTap(event);
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }

    public void setFormRefreshLayoutVisible(boolean isVisible) {
        // GONE rather than INVISIBLE, so the hidden refresh area takes no room in the bar.
        layout_refreshUiform.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setFormRefreshButton(OnClickListener onClickListener) {
        layout_refreshUiform.setOnClickListener(onClickListener);
    }
}
