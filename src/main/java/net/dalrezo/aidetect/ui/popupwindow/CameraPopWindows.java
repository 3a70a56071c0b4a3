/*
 * Builds a drop-down camera settings panel that shows and edits four preferences stored through
 * SPUtils: a three-level local quality choice and on/off switches for fuzzy test, shake test and
 * flashlight. The constructor inflates the layout and restores each control's look from the stored
 * values. It then wires click handlers that update the views, write the new value back to SPUtils
 * and report it through the OnCameraSettingListener given to setOnCameraSettingListener.
 * showPopupWindow opens or closes the panel below a given anchor view.
 */
package net.dalrezo.aidetect.ui.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.dalrezo.aidetect.R;
import net.dalrezo.aidetect.utils.SPUtils;

public class CameraPopWindows extends PopupWindow {

    /**
     * Root of the inflated layout; every control is looked up from it.
     */
    private View conentView;
    private OnCameraSettingListener listener;
    /**
     * The selected state of these icons is the on/off value that the toggle handlers flip and
     * persist.
     */
    private ImageView fuzzyTest,shakeTest,ivFlash;
    private Context context;

    public CameraPopWindows(final Activity activity) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            conentView = inflater.inflate(R.layout.popwin_share, null);

            setContentView(conentView);
            // 设置弹出窗体的宽
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置弹出窗体的高
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置弹出窗体可点击
            setFocusable(true);
            // Together with focusable, lets a touch outside the panel dismiss it; the transparent
            // background drawable set below is part of that setup.
            setOutsideTouchable(true);
            // 刷新状态
            update();
            // 实例化一个ColorDrawable透明
            ColorDrawable dw = new ColorDrawable(0);
            // 设置弹出窗体的背景
            setBackgroundDrawable(dw);
            // 设置弹出窗体动画效果
            setAnimationStyle(R.style.AnimTools);
        // add_task_layout toggles fuzzy test, team_member_layout toggles shake test and ll_flash
        // toggles the flashlight, as the handlers below show.
        LinearLayout add_task_layout = (LinearLayout) conentView.findViewById(R.id.add_task_layout);
        LinearLayout team_member_layout = (LinearLayout) conentView.findViewById(R.id.team_member_layout);
        LinearLayout ll_flash = (LinearLayout) conentView.findViewById(R.id.ll_flash);
        final TextView tv_low = (TextView) conentView.findViewById(R.id.tv_low);
        final TextView tv_mid = (TextView) conentView.findViewById(R.id.tv_mid);
        final TextView tv_high = (TextView) conentView.findViewById(R.id.tv_high);
        shakeTest = (ImageView) conentView.findViewById(R.id.shake_iv);
        fuzzyTest = (ImageView) conentView.findViewById(R.id.fuzzy_iv);
        ivFlash = (ImageView) conentView.findViewById(R.id.iv_flash);
        // Stored quality level: 0 is low, 1 is mid and 2 is high. An absent key reads as 0, and
        // any other value falls to the default branch, so low is highlighted.
        int sevtype = SPUtils.getInstance(activity).getInt("LOCAL_QUALITY",0);
        // Only the stored level is styled here; the other two keep their layout styles until a tap
        // restyles all three.
        switch (sevtype) {
            case 0:
            default:
                tv_low.setTextColor(Color.parseColor("#1A85FF"));
                tv_low.setBackgroundResource(R.drawable.black_stroke_shape_right_select);
                break;
            case 1:
                tv_mid.setTextColor(Color.parseColor("#1A85FF"));
                tv_mid.setBackgroundResource(R.drawable.black_stroke_shape_select);
                break;
            case 2:
                tv_high.setTextColor(Color.parseColor("#1A85FF"));
                tv_high.setBackgroundResource(R.drawable.black_stroke_shape_left_select);
                break;
        }
        // Each quality handler restyles all three labels so exactly one looks selected, then
        // persists its level and reports it. For example, tapping mid stores 1 and calls
        // onLocalQuality(1).
        tv_low.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_low.setTextColor(Color.parseColor("#1A85FF"));
                tv_mid.setTextColor(Color.parseColor("#696E7B"));
                tv_high.setTextColor(Color.parseColor("#696E7B"));
                tv_low.setBackgroundResource(R.drawable.black_stroke_shape_right_select);
                tv_mid.setBackgroundResource(R.drawable.black_stroke_shape);
                tv_high.setBackgroundResource(R.drawable.black_stroke_shape_left);
                SPUtils.getInstance(activity).put("LOCAL_QUALITY",0);
                listener.onLocalQuality(0);
            }
        });
        tv_mid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_low.setTextColor(Color.parseColor("#696E7B"));
                tv_mid.setTextColor(Color.parseColor("#1A85FF"));
                tv_high.setTextColor(Color.parseColor("#696E7B"));
                tv_low.setBackgroundResource(R.drawable.black_stroke_shape_right);
                tv_mid.setBackgroundResource(R.drawable.black_stroke_shape_select);
                tv_high.setBackgroundResource(R.drawable.black_stroke_shape_left);
                SPUtils.getInstance(activity).put("LOCAL_QUALITY",1);
                listener.onLocalQuality(1);
            }
        });
        tv_high.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_low.setTextColor(Color.parseColor("#696E7B"));
                tv_mid.setTextColor(Color.parseColor("#696E7B"));
                tv_high.setTextColor(Color.parseColor("#1A85FF"));
                tv_low.setBackgroundResource(R.drawable.black_stroke_shape_right);
                tv_mid.setBackgroundResource(R.drawable.black_stroke_shape);
                tv_high.setBackgroundResource(R.drawable.black_stroke_shape_left_select);
                SPUtils.getInstance(activity).put("LOCAL_QUALITY",2);
                listener.onLocalQuality(2);
            }
        });
        // Restore the toggle states; with these defaults an absent key shows shake test off and
        // fuzzy test on.
        if(SPUtils.getInstance(activity).getBoolean("shakeTest",false)){
            shakeTest.setSelected(true);
        }else {
            shakeTest.setSelected(false);
        }
        if(SPUtils.getInstance(activity).getBoolean("fuzzyTest",true)){
            fuzzyTest.setSelected(true);
        }else {
            fuzzyTest.setSelected(false);
        }
        // No default is passed here, so an absent FLASHLIGHT key uses whatever SPUtils returns by
        // default.
        if(SPUtils.getInstance(activity).getBoolean("FLASHLIGHT")){
            ivFlash.setSelected(true);
        }else {
            ivFlash.setSelected(false);
        }
        // Each toggle flips its icon's selected state, stores the new value under the same key
        // read above, and notifies the listener only if one is set.
        add_task_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(fuzzyTest.isSelected()){
                    fuzzyTest.setSelected(false);
                    SPUtils.getInstance(activity).put("fuzzyTest",false);
                }else {
                    fuzzyTest.setSelected(true);
                    SPUtils.getInstance(activity).put("fuzzyTest",true);
                }
                // isSelected now holds the flipped value, so the listener receives the new state.
                if(listener !=null){
                    listener.onFuzzyTest(fuzzyTest.isSelected());
                }
            }
        });
        team_member_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(shakeTest.isSelected()){
                    shakeTest.setSelected(false);
                    SPUtils.getInstance(activity).put("shakeTest",false);
                }else {
                    shakeTest.setSelected(true);
                    SPUtils.getInstance(activity).put("shakeTest",true);
                }
                if(listener !=null){
                    listener.onShakeTest(shakeTest.isSelected());
                }
            }
        });
        ll_flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ivFlash.isSelected()){
                    ivFlash.setSelected(false);
                    SPUtils.getInstance(activity).put("FLASHLIGHT",false);
                }else {
                    ivFlash.setSelected(true);
                    SPUtils.getInstance(activity).put("FLASHLIGHT",true);
                }
                if(listener !=null){
                    listener.onFlashlight(ivFlash.isSelected());
                }
            }
        });
    }

    /**
     * Set this before the panel can be tapped, because the quality handlers call the listener
     * directly.
     */
    public void setOnCameraSettingListener(OnCameraSettingListener listener){
        this.listener = listener;
    }

    /**
     * Works as a toggle: calling it while the panel is showing dismisses it instead.
     */
    public void showPopupWindow(View parent) {
        // Offsets are in pixels and move the panel 360 to the left of the anchor's bottom-left
        // corner and 20 below it.
        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent, -360, 20);
        } else {
            this.dismiss();
        }
    }
}
