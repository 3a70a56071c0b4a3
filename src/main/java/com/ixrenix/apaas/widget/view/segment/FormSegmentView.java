/*
 * A horizontal segmented radio group used as a form field whose value is the list of segment
 * labels. refresh rebuilds one radio button per label, tags it with its index, records the index
 * to view id mapping, and checks the button at defaultCheckPosition. setCheck later uses that map
 * to select by index, and clicks report the label and index to the listener. setDefaultPosition
 * only affects buttons built by a later refresh.
 */
package com.ixrenix.apaas.widget.view.segment;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.SegmentedGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormSegmentView extends SegmentedGroup implements FormViewBehavior<List<String>> {

    public interface OnSegmentSelectedListener {
        void onSelected(String segment, int position);
    }

    List<String> segmentData = new ArrayList<>();
    /**
     * Defaults to the first segment.
     */
    int defaultCheckPosition = 0;
    /**
     * Index to radio button view id, filled by refresh and read by setCheck.
     */
    Map<Integer, Integer> positionMap = new HashMap<>();
    OnSegmentSelectedListener onSegmentSelectedListener;

    public FormSegmentView(Context context) {
        super(context);
        init();
    }

    public FormSegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        setOrientation(HORIZONTAL);
        int checkColor = getResources().getColor(R.color.white);
        // White serves both as the text colour of unchecked segments and as the background of
        // checked ones.
        setTintColor(getColorPrimary(), checkColor); //针对选中状态下的背景颜色和未选中状态下的字体颜色
        setUnCheckedTintColor(checkColor, checkColor); //针对未选中状态下的背景颜色和选中状态下的字体颜色
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setReadonly(boolean readonly) {

    }

    @Override
    public FormViewData<List<String>> getData() {
        // The value is the whole list of labels, not the selected segment.
        return new FormViewData<List<String>>(segmentData);
    }

    @Override
    public void refresh(FormViewData<List<String>> data) {
        this.segmentData = data.getValue();
        // A later refresh replaces the buttons and their positions, so none of the old list stays.
        removeAllViews();
        positionMap.clear();
        for (int i = 0; i < segmentData.size(); i++) {
            // Inflated without a parent, so its layout params come from the addView call below.
            RadioButton radioButton = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.radio_button_item, null);
            radioButton.setText(segmentData.get(i));
            int position = i;
            radioButton.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {

                    if (onSegmentSelectedListener != null) {
                        // Reads segmentData at click time, which is the list from the latest
                        // refresh.
                        String segmentText = segmentData.get(position);
                        onSegmentSelectedListener.onSelected(segmentText, position);
                    }
                }
            });
            radioButton.setTag(R.string.segment_position, i);
            // Each button gets weight 1, so the segments share the width equally.
            addView(radioButton, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT, 1));
            updateBackground();
            // If defaultCheckPosition is outside the list, no button is checked.
            if (defaultCheckPosition == i) {
                check(radioButton.getId());
            }
            positionMap.put(i, radioButton.getId());
        }
    }

    public void setCheck(int position) {
        // Unknown positions are ignored, for example setCheck(5) with three segments does nothing.
        if (positionMap.containsKey(position)) {
            check(positionMap.get(position));
        }
    }

    @Override
    public void setDefaultPosition(int position) {
        this.defaultCheckPosition = position;
    }

    public void setOnSegmentClickListener(OnSegmentSelectedListener onSegmentSelectedListener) {
        this.onSegmentSelectedListener = onSegmentSelectedListener;
    }

    protected int getColorPrimary() {
        TypedValue typedValue = new TypedValue();
        // Passing true follows attribute references, so data holds the resolved colour value.
        getContext().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }

}
