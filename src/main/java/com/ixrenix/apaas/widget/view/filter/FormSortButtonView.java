/*
 * Shows a tappable sort button, a title plus an arrow image inflated from a layout, that steps
 * through a caller-supplied list of SortValue states on each tap. refreshView turns a state into
 * appearance and stores its name in curValue, which getData returns and the tap handler passes to
 * SortCallBack. Ascending and descending show the arrow tinted with color, while any other state
 * hides it and greys the title. Colour is read only when drawing, so setTextColor affects the next
 * redraw, and ViewObservable is told after each redraw.
 */
package com.ixrenix.apaas.widget.view.filter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.view.SortValue;
import com.ixrenix.apaas.widget.R;

import java.util.ArrayList;
import java.util.List;

public class FormSortButtonView extends LinearLayout implements FormViewBehavior<String> {
    LinearLayout layout_root;
    TextView tv_title;
    ImageView img_nav;
    /**
     * Starts at nil, so the first draw in init hides the arrow.
     */
    SortValue sortValue = SortValue.nil;
    List<SortValue> valueSets = new ArrayList<>();
    /**
     * Starts at -1 so the first tap increments it to 0 and picks the first entry.
     */
    int statePosition = -1;

    private String curValue;
    private SortCallBack sortCallBack;
    private ViewObservable viewObservable;
    private String color;
    private String defaultColor = "#6B6B6B";

    public FormSortButtonView(Context context) {
        super(context);
        init();
    }

    public FormSortButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        setGravity(Gravity.CENTER);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_sort_button, this);
        layout_root = findViewById(R.id.sort_button_layout);
        tv_title = findViewById(R.id.sort_button_text);
        img_nav = findViewById(R.id.sort_button_img);
        // viewObservable is still null here, so this first draw sends no height notice.
        refreshView(sortValue);
        layout_root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With valueSets [asc, desc, nil] taps give positions 0, 1, 2 and then wrap to 0;
                // with an empty list the position still grows but sortValue stays the same and is
                // simply redrawn.
                statePosition++;
                if (valueSets != null && valueSets.size() > 0) {
                    if (statePosition < valueSets.size()) {
                        sortValue = valueSets.get(statePosition);
                    } else {
                        statePosition = 0;
                        sortValue = valueSets.get(statePosition);
                    }
                }
                refreshView(sortValue);
                if (sortCallBack != null) {
                    // curValue was just set by refreshView to the new state's name.
                    sortCallBack.onSortChange(curValue);
                }
                if (viewObservable != null) {
                    viewObservable.onViewHeightChange();
                }
            }
        });
    }


    private void refreshView(SortValue sortValue) {
        // Stores the enum constant's name, for example "desc".
        curValue = sortValue.name();
        switch (sortValue) {
            case asc:
                setViewSelect(true);
                img_nav.animate().rotation(0);
                img_nav.setVisibility(View.VISIBLE);
                tv_title.setTextColor(ColorUtil.parseColor(color));
                img_nav.setColorFilter(ColorUtil.parseColor(color));
                break;
            case desc:
                setViewSelect(true);
                // Rotation animates from the current angle, so switching between 0 and 180 flips
                // the arrow.
                img_nav.animate().rotation(180);
                img_nav.setVisibility(View.VISIBLE);
                tv_title.setTextColor(ColorUtil.parseColor(color));
                img_nav.setColorFilter(ColorUtil.parseColor(color));
                break;
            // Covers nil and every other SortValue constant.
            default:
                setViewSelect(false);
                tv_title.setTextColor(ColorUtil.parseColor(defaultColor));
                img_nav.setVisibility(View.GONE);
                break;
        }
        if (viewObservable != null) {
            viewObservable.onViewHeightChange();
        }
    }

    /**
     * Keeps the root, image and title in the same selected state.
     */
    private void setViewSelect(boolean isSelect) {
        layout_root.setSelected(isSelect);
        img_nav.setSelected(isSelect);
        tv_title.setSelected(isSelect);
    }


    public interface SortCallBack {
        void onSortChange(String sortValup);
    }


    @Override
    public View getView() {
        return this;
    }

    @Override
    public FormViewData<String> getData() {
        return new FormViewData<>(curValue);
    }

    @Override
    public void setReadonly(boolean isReadonly) {

    }

    /**
     * valueOf throws for null or an unknown name; the exception is printed and the view stays as
     * it was, yet curValue still takes the raw string. statePosition is not moved, so the next tap
     * continues from the old position.
     */
    @Override
    public void refresh(FormViewData<String> data) {
        if (data == null) {
            return;
        }

        try {
            refreshView(SortValue.valueOf(data.getValue()));
        }catch (Exception e){
            e.printStackTrace();
        }
        curValue = data.getValue();
    }

    public void setTextColor(String color) {
        // Null or empty falls back to "#191A1B"; nothing is redrawn until the next state change.
        this.color = TextUtils.isEmpty(color) ? "#191A1B" : color;
    }

    public void setDefaultValue(String sortType) {
        this.curValue = sortType;
        // Switching on a null string throws NullPointerException. sortValue and statePosition are
        // left alone, so after a default of "desc" with valueSets [asc, desc] the first tap shows
        // asc.
        switch (sortType) {
            case "asc":
                setViewSelect(true);
                img_nav.animate().rotation(0);
                img_nav.setVisibility(View.VISIBLE);
                tv_title.setTextColor(ColorUtil.parseColor(color));
                img_nav.setColorFilter(ColorUtil.parseColor(color));
                break;
            case "desc":
                setViewSelect(true);
                img_nav.animate().rotation(180);
                img_nav.setVisibility(View.VISIBLE);
                tv_title.setTextColor(ColorUtil.parseColor(color));
                img_nav.setColorFilter(ColorUtil.parseColor(color));
                break;
            default:
                setViewSelect(false);
                tv_title.setTextColor(Color.parseColor(defaultColor));
                img_nav.setVisibility(View.GONE);
                break;
        }
        if (viewObservable != null) {
            viewObservable.onViewHeightChange();
        }
    }

    public void setText(String text) {
        // Null becomes an empty title.
        tv_title.setText(TextUtils.isEmpty(text) ? "" : text);
    }

    public void setValueSet(List<SortValue> valueSet) {
        // Copies into the view's own list, so later edits to the caller's list have no effect;
        // null leaves it empty. statePosition is kept, and if it now reaches past the end the next
        // tap wraps to 0.
        valueSets.clear();
        if (valueSet != null) {
            valueSets.addAll(valueSet);
        }
    }

    public void setViewObservable(ViewObservable viewObservable) {
        this.viewObservable = viewObservable;
    }

    public void setSortCallBack(SortCallBack sortCallBack) {
        this.sortCallBack = sortCallBack;
    }
}
