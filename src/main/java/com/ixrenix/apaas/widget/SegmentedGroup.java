/*
 * Turns a RadioGroup of RadioButtons into a segmented control. Each child gets a background with
 * corner radii set by its position, a checked/unchecked text colour list, and bold text in the
 * checked size when checked. updateBackground rebuilds each child's background and a map from
 * child id to a TransitionDrawable. It also installs one internal checked-change listener that
 * animates the new and previous segments, resets text styles and then forwards to the listener
 * given through setOnCheckedChangeListener. Segments come from XML, styled in onFinishInflate, or
 * from setTitles, which reports clicks through OnSelectedListener.
 */
package com.ixrenix.apaas.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.theme.CustomAppTheme;
import com.ixrenix.apaas.quarora_lib.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SegmentedGroup extends RadioGroup {

    /**
     * Colour fields use -1 as "not set"; -1 is also opaque white as an ARGB int, so white given
     * here behaves as unset.
     */
    private int mTintColor = -1;
    private int mUnCheckedTintColor = -1;
    private int mCheckedTextColor = -1;
    private int mUnCheckedTextColor = -1;
    private float mTextSize = 18;
    private float mUncheckedTextSize = 18;
    private Resources resources;
    private LayoutSelector mLayoutSelector;
    /**
     * Border width in pixels, used both as stroke width and as the negative overlap between
     * neighbouring segments.
     */
    private int mMarginDp;
    private Float mCornerRadius;
    private RadioGroup.OnCheckedChangeListener mCheckedChangeListener;
    /**
     * Child id to that child's TransitionDrawable, replaced on every updateBackground() call, so
     * children need distinct ids.
     */
    private HashMap<Integer, TransitionDrawable> mDrawableMap;
    /**
     * Id of the segment now showing its checked layer, so the next check change can flip it back;
     * 0 means none.
     */
    private int mLastCheckId;
    OnSelectedListener onSelectedListener;
    private int defaultCheckPosition = 0;

    public SegmentedGroup(Context context) {
        super(context);
        resources = getResources();
        // The corner radius must be known before LayoutSelector is built, since its radius arrays
        // are filled once from it.
        mMarginDp = (int) getResources().getDimension(R.dimen.radio_button_stroke_border);
        mCornerRadius = getResources().getDimension(R.dimen.radio_button_conner_radius);
        mLayoutSelector = new LayoutSelector(mCornerRadius);
        setOrientation(HORIZONTAL);
    }

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = getResources();
        // initAttrs supplies mCornerRadius, so it must run before LayoutSelector reads it.
        initAttrs(attrs);
        mLayoutSelector = new LayoutSelector(mCornerRadius);
        setOrientation(HORIZONTAL);

    }

    private void initAttrs(AttributeSet attrs) {
        // Each dimension falls back to the resource default, and the TypedArray is recycled in
        // finally even if reading throws.
        TypedArray a = getContext().getTheme()
                .obtainStyledAttributes(attrs, R.styleable.SegmentedGroup, 0, 0);
        try {
            mMarginDp = (int) a.getDimension(R.styleable.SegmentedGroup_sc_border_width,
                    getResources().getDimension(R.dimen.radio_button_stroke_border));
            mCornerRadius = a.getDimension(R.styleable.SegmentedGroup_sc_corner_radius,
                    getResources().getDimension(R.dimen.radio_button_conner_radius));
            int tmpColor = a.getColor(R.styleable.SegmentedGroup_sc_tint_color, -1);
            if (tmpColor != -1) {
                mTintColor = tmpColor;
            }
            tmpColor = a.getColor(R.styleable.SegmentedGroup_sc_checked_text_color, -1);
            if (tmpColor != -1) {
                mCheckedTextColor = tmpColor;
            }
            tmpColor = a.getColor(R.styleable.SegmentedGroup_sc_unchecked_tint_color, -1);
            if (tmpColor != -1) {
                mUnCheckedTintColor = tmpColor;
            }
            tmpColor = a.getColor(R.styleable.SegmentedGroup_sc_unchecked_text_color, -1);
            if (tmpColor != -1) {
                mUnCheckedTextColor = tmpColor;
            }
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children declared in XML exist only now, so they are styled here.
        updateBackground();
    }

    public void setTintColor(int newTint) {
        mTintColor = newTint;
        updateBackground();
    }

    public void setTintColor(int newTint, int checkedTextColor) {
        mTintColor = newTint;
        mCheckedTextColor = checkedTextColor;
        updateBackground();
    }

    public void setUnCheckedTintColor(int unCheckedTintColor, int unCheckedTextColor) {
        mUnCheckedTintColor = unCheckedTintColor;
        mUnCheckedTextColor = unCheckedTextColor;
        updateBackground();
    }

    public void updateBackground() {
        // A fresh map each time keeps drawables of removed or restyled children out.
        mDrawableMap = new HashMap<>();
        int count = super.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            updateBackground(child);
            // The last child keeps its params; each other child gets a negative trailing margin
            // equal to the border width, e.g. with a 2 px border each horizontal segment pulls the
            // next 2 px left so the strokes overlap.
            if (i == count - 1) {
                break;
            }
            RadioGroup.LayoutParams params =
                    (RadioGroup.LayoutParams) child.getLayoutParams();
            // The new params carry only width, height and weight, dropping any other margins the
            // child had.
            params = new RadioGroup.LayoutParams(
                    params.width, params.height, params.weight);
            if (getOrientation() == HORIZONTAL) {
                params.setMargins(0, 0, -mMarginDp, 0);
            } else {
                params.setMargins(0, 0, 0, -mMarginDp);
            }
            child.setLayoutParams(params);
        }
    }

    private void updateBackground(View view) {
        int selected = mLayoutSelector.getSelected();
        int unSelected = mLayoutSelector.getUnselected();
        ColorStateList sl;
        // Unset text colours come from the app theme: inactive text colour when unchecked, normal
        // text colour when checked.
        int unCheckedTextColor = (mUnCheckedTextColor == -1) ? CustomAppTheme.INSTANCE.getThemeInactiveTextColor(view.getContext()) : mUnCheckedTextColor;
        int checkedTextColor = (mCheckedTextColor == -1) ? CustomAppTheme.INSTANCE.getThemeTextColor(view.getContext()) : mCheckedTextColor;
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };
        int[] colors = new int[]{unCheckedTextColor, checkedTextColor};
        sl = new ColorStateList(states, colors);
        ((Button) view).setTextColor(sl);

        RadioButton radioButton = (RadioButton) view;
        // 根据选中状态设置文字大小和字体
        if (radioButton.isChecked()) {
            ((RadioButton) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
            ((RadioButton) view).getPaint().setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            ((RadioButton) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, mUncheckedTextSize);
            ((RadioButton) view).getPaint().setTypeface(Typeface.DEFAULT);
        }

        // mutate() gives this child its own drawable state so the changes below do not reach other
        // users of the resource; both resources must be GradientDrawables for the casts to
        // succeed.
        Drawable checked = resources.getDrawable(selected).mutate();
        Drawable unchecked = resources.getDrawable(unSelected).mutate();

        // With a tint, checked is a transparent fill with a tinted border and unchecked a fill of
        // the unchecked tint (transparent if unset) with an invisible border; without one, both
        // are fully transparent.
        if (mTintColor != -1) {
            ((GradientDrawable) checked).setColor(0);
            ((GradientDrawable) checked).setStroke(mMarginDp, mTintColor);
            if (mUnCheckedTintColor != -1) {
                ((GradientDrawable) unchecked).setColor(mUnCheckedTintColor);
            } else {
                ((GradientDrawable) unchecked).setColor(Color.TRANSPARENT);
            }
            ((GradientDrawable) unchecked).setStroke(mMarginDp, Color.TRANSPARENT);
        } else {
            ((GradientDrawable) checked).setColor(0);
            ((GradientDrawable) checked).setStroke(mMarginDp, 0);
            ((GradientDrawable) unchecked).setStroke(mMarginDp, 0);
            ((GradientDrawable) unchecked).setColor(0);
        }

        ((GradientDrawable) checked).setCornerRadii(mLayoutSelector.getChildRadii(view));
        ((GradientDrawable) unchecked).setCornerRadii(mLayoutSelector.getChildRadii(view));

        // 未选中且按下时叠加的透明背景层
        Drawable uncheckedFix = resources.getDrawable(unSelected).mutate();
        ((GradientDrawable) uncheckedFix).setStroke(mMarginDp, Color.TRANSPARENT);
        ((GradientDrawable) uncheckedFix).setColor(0);
        ((GradientDrawable) uncheckedFix).setCornerRadii(mLayoutSelector.getChildRadii(view));
        // Pressed while unchecked shows the unchecked shape with a transparent copy of it on top.
        LayerDrawable pressedLayerDrawable = new LayerDrawable(new Drawable[]{
                unchecked, uncheckedFix
        });
        // Layer 0 is unchecked and layer 1 checked; each reverseTransition call flips direction,
        // so the first call moves toward the checked layer.
        Drawable[] layerList = {unchecked, checked};
        TransitionDrawable transitionDrawable = new TransitionDrawable(layerList);
        /*已选中时立即显示选中背景*/
        if (radioButton.isChecked()) {
            // Zero duration jumps straight to the checked layer; the recorded id lets the next
            // check change flip it back.
            transitionDrawable.reverseTransition(0);
            mLastCheckId = view.getId();
        }
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first matching entry, so the pressed-unchecked entry must
        // come before the wildcard that matches every state.
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked,
                android.R.attr.state_pressed}, pressedLayerDrawable);
        stateListDrawable.addState(StateSet.WILD_CARD, transitionDrawable);

        mDrawableMap.put(view.getId(), transitionDrawable);
        view.setBackground(stateListDrawable);
        // Reinstalled per child with identical behaviour; the public setOnCheckedChangeListener
        // override only stores the caller's listener, so this one is never displaced.
        super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Flips the new segment toward checked and the previous one back, each over 200
                // ms; ids missing from the map, such as -1 after clearCheck, are skipped.
                TransitionDrawable drawable = mDrawableMap.get(checkedId);
                if (drawable != null) {
                    drawable.reverseTransition(200);
                }
                if (mLastCheckId != 0) {
                    TransitionDrawable lastDrawable = mDrawableMap.get(mLastCheckId);
                    if (lastDrawable != null) {
                        lastDrawable.reverseTransition(200);
                    }
                }
                mLastCheckId = checkedId;
                // Size and weight are reapplied to every child by id, so a new setTextSize value
                // shows on the next check change.
                for (int i = 0; i < getChildCount(); i++) {
                    View childView = getChildAt(i);
                    if (childView.getId() == checkedId) {
                        ((Button) childView).setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
                        ((Button) childView).getPaint().setTypeface(Typeface.DEFAULT_BOLD);
                    } else {
                        ((Button) childView).setTextSize(TypedValue.COMPLEX_UNIT_SP, mUncheckedTextSize);
                        ((Button) childView).getPaint().setTypeface(Typeface.DEFAULT);
                    }
                }

                if (mCheckedChangeListener != null) {
                    mCheckedChangeListener.onCheckedChanged(group, checkedId);
                }
            }
        });
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        mDrawableMap.remove(child.getId());
    }

    @Override
    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener onCheckedChangeListener) {
        mCheckedChangeListener = onCheckedChangeListener;
    }

    public void setDefaultPosition(int defaultCheckPosition) {
        this.defaultCheckPosition = defaultCheckPosition;
        if (getChildCount() <= 0) {
            return;
        }
        // getChildAt returns null outside 0..count-1, and null fails instanceof, so out-of-range
        // positions are ignored.
        RadioButton radioButton = (RadioButton) getChildAt(defaultCheckPosition);
        if (!(radioButton instanceof RadioButton)) {
            return;
        }
        // check() runs the internal listener, which animates and notifies the checked-change
        // listener, but not OnSelectedListener.
        check(radioButton.getId());
    }

    public void setTitles(List<String> titles) {
        // Appends one button per title after any existing children; null or empty titles become an
        // empty label without translation.
        for (int i = 0; i < titles.size(); i++) {
            String title;
            if (TextUtils.isEmpty(titles.get(i))) {
                title = "";
            } else {
                title = MultiLanguageKt.translate(titles.get(i));
            }
            RadioButton radioButton = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.radio_button_item, null);
            radioButton.setText(title);
            //添加监听,判断是第几个按钮被点击，然后通过接口去回调进去。
            int finalI = i;
            String finalTitle = title;

            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
            radioButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSelectedListener != null) {
                        onSelectedListener.onSelected(finalTitle, finalI);
                    }
                }
            });
            // Weight 1 on every MATCH_PARENT segment gives all of them equal width.
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            radioButton.setPadding(DisplayUtil.dp2px(3.0F), 0, DisplayUtil.dp2px(3.0F), 0);
            radioButton.setMaxLines(1);
            radioButton.setEllipsize(TextUtils.TruncateAt.END);
            addView(radioButton, layoutParams);
            // Restyling after each addition updates corner radii as the count grows, e.g. the
            // first button is fully rounded until a second one makes it the left end.
            updateBackground();
            // Checked as soon as its button exists, which also runs the internal checked-change
            // listener.
            if (defaultCheckPosition == i) {
                check(radioButton.getId());
            }
        }
    }


    public void setTitles(String... titles) {
        setTitles(Arrays.asList(titles));
    }


    public void setOnSegmentClickListener(OnSelectedListener segmentClickListener) {
        onSelectedListener = segmentClickListener;
    }

    /**
     * Only stored; it shows on the next updateBackground, setTitles or check change.
     */
    public void setTextSize(float textSize) {
        this.mTextSize = textSize;
    }

    public void setUncheckedTextSize(float textSize) {
        this.mUncheckedTextSize = textSize;
    }

    public interface OnSelectedListener {
        void onSelected(String title, int index);
    }

    /**
     * Chooses corner radii by position; each array holds x/y pairs for top-left, top-right,
     * bottom-right and bottom-left, the order GradientDrawable.setCornerRadii expects.
     */
    private class LayoutSelector {
        private final int SELECTED_LAYOUT = R.drawable.radio_checked;
        private final int UNSELECTED_LAYOUT = R.drawable.radio_unchecked;
        private final float minorRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                0.1f,
                SegmentedGroup.this.getResources().getDisplayMetrics()
        );
        private float radius;
        private int children = -1,
                child = -1;
        //左边两个角是radius
        private final float[] rLeft;
        //右边两个角是radius
        private final float[] rRight;
        //中间的角全是minorRadius
        private final float[] rMiddle;
        //全部radius
        private final float[] rDefault;
        //竖直放的时候,顶部两个角是radius
        private final float[] rTop;
        //竖直放的时候,底部两个角是radius
        private final float[] rBot;
        private float[] radii;

        public LayoutSelector(float initialRadius) {
            radius = initialRadius;
            rLeft = new float[]{radius, radius, minorRadius,
                    minorRadius, minorRadius, minorRadius, radius, radius};
            rRight = new float[]{minorRadius, minorRadius,
                    radius, radius, radius, radius, minorRadius, minorRadius};
            rMiddle = new float[]{minorRadius, minorRadius,
                    minorRadius, minorRadius, minorRadius, minorRadius, minorRadius, minorRadius};
            rDefault = new float[]{radius, radius,
                    radius, radius, radius, radius, radius, radius};
            rTop = new float[]{radius, radius,
                    radius, radius, minorRadius, minorRadius, minorRadius, minorRadius};
            rBot = new float[]{minorRadius, minorRadius,
                    minorRadius, minorRadius, radius, radius, radius, radius};
        }

        private int getChildren() {
            return SegmentedGroup.this.getChildCount();
        }

        private int getChildIndex(View child) {
            return SegmentedGroup.this.indexOfChild(child);
        }

        private void setChildRadii(int children, int childIndex) {
            // Keeps the current radii when count and index match the last call.
            if (this.children == children
                    && this.child == childIndex) {
                return;
            }
            this.children = children;
            this.child = childIndex;
            // A lone segment is rounded on all corners; otherwise the first is rounded on its
            // leading side, the last on its trailing side, and any between gets rMiddle, e.g.
            // index 1 of three.
            if (children == 1) {
                radii = rDefault;
            } else {
                if (childIndex == 0) {
                    radii = SegmentedGroup.this.getOrientation() == HORIZONTAL ? rLeft : rTop;
                } else if (childIndex == children - 1) {
                    radii = SegmentedGroup.this.getOrientation() == HORIZONTAL ? rRight : rBot;
                } else {
                    radii = rMiddle;
                }
            }
        }

        public int getSelected() {
            return this.SELECTED_LAYOUT;
        }

        public int getUnselected() {
            return this.UNSELECTED_LAYOUT;
        }

        public float[] getChildRadii(View child) {
            // indexOfChild gives -1 for a view outside the group, which selects rMiddle when there
            // are two or more children.
            setChildRadii(this.getChildren(), this.getChildIndex(child));
            return radii;
        }
    }

}
