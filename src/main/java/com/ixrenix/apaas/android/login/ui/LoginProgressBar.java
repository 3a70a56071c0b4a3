/*
 * Draws a progress bar from an inflated layout made of a slider image and a background strip
 * inside a track. setProgessBar stores the value and turns it into a horizontal translation for
 * the slider and a width for the strip, measured against the track's left and right edges.
 * setMaxProgress only changes the divisor for the next setProgessBar call. Neither call has a
 * useful effect until the track has been laid out, because before that its edges read as zero.
 */
package com.ixrenix.apaas.android.login.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrenix.apaas.android.quarora_app_login.R;

/**
 * Description: 自定义进度条，由滑块和背景条组成
 */
public class LoginProgressBar extends LinearLayout {
    private ImageView moveSlider;
    private LinearLayout seekBarLayout;
    private LinearLayout seekBarBg;
    private FrameLayout.LayoutParams layoutParams;
    private Context context;
    private int curProgress;
    private int maxProgress = 100;

    public LoginProgressBar(Context context) {
        super(context);
        this.context=context;
        initView(context);
    }

    public LoginProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView(context);
    }

    public LoginProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.login_progress_bar, this, true);
        moveSlider = this.findViewById(R.id.login_progressbar_point);
        seekBarLayout = this.findViewById(R.id.login_progress_seekbar);
        seekBarBg = this.findViewById(R.id.login_progress_seekbar_bg);
        // The cast requires the strip's parent in login_progress_bar to be a FrameLayout; this one
        // params object is changed and reapplied on every progress update.
        layoutParams = (FrameLayout.LayoutParams) seekBarBg.getLayoutParams();
    }

    public void setProgressBarBg(Drawable drawable){
        seekBarBg.setBackground(drawable);
    }
    public void setProgressBarPoint(Drawable drawable){
        moveSlider.setBackground(drawable);
    }

    public void setProgessBar(int progress) {
        curProgress = progress;
        translateProgessBar(this.maxProgress, progress);
    }

    public int getProgress() {
        return this.curProgress;
    }

    /**
     * Zero must not be passed, because the slider position is computed by integer division by this
     * value.
     */
    public void setMaxProgress(int progress) {
        this.maxProgress = progress;
    }

    private int getseekBarStartX() {
        return seekBarLayout.getLeft();
    }

    private int getseekBarEndX() {
        return seekBarLayout.getRight();
    }

    // 按当前进度平移滑块，并调整背景条宽度
    private void translateProgessBar(int maxProgress, int curProgress) {
        // The arithmetic is integer before the float assignment. With track left 20, right 420 and
        // progress 50 of 100, curX is 400*50/100 = 200, then 180 after the left edge is
        // subtracted; a 40px slider gives translation 140 and strip width 180 - 40/4 = 170. Near
        // zero progress the translation goes negative, so the slider is pinned at 0 and the strip
        // keeps a minimum width of 40 - 10 = 30.
        float curX = (getseekBarEndX() - getseekBarStartX()) * curProgress / maxProgress;
        curX = curX - getseekBarStartX();
        float realTransLateX = curX - moveSlider.getMeasuredWidth();
        layoutParams.width = (int) (curX - moveSlider.getMeasuredWidth() / 4);
        if (realTransLateX < 0) {
            layoutParams.width = (int) (moveSlider.getMeasuredWidth() - moveSlider.getMeasuredWidth() / 4);
        }
        moveSlider.setTranslationX(realTransLateX < 0 ? 0f : realTransLateX);
        seekBarBg.setLayoutParams(layoutParams);
    }

}
