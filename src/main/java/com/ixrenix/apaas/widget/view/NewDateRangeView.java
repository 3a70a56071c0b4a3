/*
 * Form field that lets the user pick a date range and shows it as one line of text, "begin ~ end".
 * Picking is left to a NewDateRangeTextView child, which calls back onNewDateSelected with the two
 * chosen values. The view keeps its own beginTime and endTime, pushes them back into the child,
 * redraws the flag icons through updateView, and notifies the optional OnDateRangeSelectListener.
 * Values set in code arrive through setData, setBeginTime and setEndTime, and getData reports them
 * as a start/end map. Read-only state, uiMode and hiddenClearBtn together decide which flag icon
 * shows and whether tapping it clears the range or opens the picker.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ThemeColor;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.bean.CustomOption;
import com.ixrenix.apaas.widget.bean.DefRangesOption;
import com.ixrenix.apaas.widget.util.ReadOnlyCopyHelper;
import com.ixrenix.apaas.widget.view.date.DateUnit;
import com.ixrenix.apaas.widget.view.date.DateValue;
import com.ixrenix.apaas.widget.view.date.NewDateRangeTextView;
import com.ixrenix.apaas.widget.view.date.OnDateRangeSelectListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the child's selection listener in init, so every pick in singleTv comes back
 * through onNewDateSelected.
 */
public class NewDateRangeView extends FormBaseConstraintLayout implements FormViewBehavior, NewDateRangeTextView.OnNewDateSelectedListener {

    private NewDateRangeTextView singleTv;
    /**
     * Last value given to setRequired; when it is false and both ends are null, the error text is
     * hidden.
     */
    private boolean require;
    /**
     * Start of the selected range; null means not set, and clearDateRange resets both ends to null
     * together.
     */
    private DateValue beginTime;
    private DateValue endTime;
    private String lowerLimit;
    private String upperLimit;
    private List<CustomOption> customOptions;
    private ImageView flagView;
    private ImageView extraFlagView;
    private String title;
    //  格式化类型
    private String unit;
    private String format;
    /**
     * When true, the flag icon becomes a clear button once both ends are set; setHiddenClearBtn
     * only stores it, so the icon changes on the next updateView.
     */
    public boolean hiddenClearBtn;
    private String minDiff;
    private String maxDiff;
    /**
     * Boxed, so it stays null until setReadonly runs; refreshViewAfterValidate treats null as
     * editable.
     */
    private Boolean isReadonly;
    private String hint;
    private String displayStyle;
    private String contentColor;
    /**
     * Starts empty so the contains checks in updateView and applyGridHeightPolicy work for views
     * inflated from XML; the ViewBean constructor overwrites it before init runs.
     */
    private String uiMode = "";
    private OnDateRangeSelectListener onDateRangeSelectListener;

    public NewDateRangeView(Context context, String uiMode, ViewBean viewBean) {
        super(context, uiMode, 1, viewBean);
        this.uiMode = uiMode;
        init();
    }

    public NewDateRangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public NewDateRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Applied at once and kept, so updateView reuses it in editable mode; read-only mode replaces
     * it with R.color.text1.
     */
    public void setContentColor(String color) {
        this.contentColor = color;
        singleTv.setTextColor(ColorUtil.parseColor(color));
    }

    /**
     * Wires the child views after construction; the findViewById lookups expect the
     * formview_new_date_range layout to be in the hierarchy already.
     */
    private void init() {
        singleTv = findViewById(R.id.new_daterange_single);
        flagView = findViewById(R.id.new_daterange_flag);
        extraFlagView = findViewById(R.id.formview_datepicker_front1);
        applyGridHeightPolicy();
        singleTv.setOnNewDateSelectedListener(this);
        singleTv.setBeginOrEnd("range");

        // The extra flag only clears and never opens the picker; it does nothing unless clear mode
        // is on, both ends are set and the view is editable.
        extraFlagView.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (hiddenClearBtn && beginTime != null && endTime != null) {
                    if (!isReadOnly())
                        clearDateRange();
                }
            }
        });

        // Same clear conditions as the extra flag; in every other case, including a half-set
        // range, a tap opens the picker dialog.
        flagView.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (hiddenClearBtn && beginTime != null && endTime != null && !isReadOnly()) {
                    clearDateRange();
                } else
                    singleTv.showDialog();
            }
        });
    }

    /**
     * Only for a uiMode containing "grid": the root wraps its content with a 38dp floor instead of
     * its layout height. It runs once from init, so a later setUiMode does not apply it again.
     */
    private void applyGridHeightPolicy() {
        if (uiMode == null || !uiMode.contains("grid")) return;
        View root = findViewById(R.id.formview_new_date_range_root);
        if (root == null) return;
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        if (lp != null) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            root.setLayoutParams(lp);
        }
        root.setMinimumHeight(DisplayUtil.dp2px(38));
    }

    /**
     * Empties the text and both ends, marks the child as cleared by delete, redraws the icons,
     * then reports (null, null) to the listener.
     */
    private void clearDateRange() {
        singleTv.setText("");
        this.beginTime = null;
        this.endTime = null;
        singleTv.setIsClickedDeleteFlag(true);
        updateView();
        if (onDateRangeSelectListener != null) {
            onDateRangeSelectListener.onDateSelected(beginTime, endTime);
        }
    }

    /**
     * Builds the text from each value's text form and always keeps the separator, so with only
     * begin A set the result is "A ~ " and with only end B it is " ~ B". With both null, the text
     * and the child's values are cleared.
     */
    private void updateSingleTvText() {
        if (singleTv == null) return;

        if (beginTime == null && endTime == null) {
            singleTv.setText("");
            singleTv.setBeginDateValue(null);
            singleTv.setEndDateValue(null);
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            if (beginTime != null) {
                stringBuilder.append(beginTime.getTextValue());
            }
            stringBuilder.append(" ~ ");
            if (endTime != null) {
                stringBuilder.append(endTime.getTextValue());
            }
            singleTv.setText(stringBuilder.toString());
            singleTv.setBeginDateValue(beginTime);
            singleTv.setEndDateValue(endTime);
        }
    }

    /**
     * Resets both flags to the default day icon on every call, then sets visibility and
     * clickability from read-only state and uiMode.
     */
    public void updateView() {
        Bitmap defaultBitmap = DateUnit.getBitmapByUnit(getContext(), "day", ThemeColor.xpeLightGray());
        Bitmap actBitmap = DateUnit.getBitmapByUnit(getContext(), "close-circle", "", ThemeColor.xpeLightGray());
        flagView.setImageBitmap(defaultBitmap);
        extraFlagView.setImageBitmap(defaultBitmap);

        // Grid and compact modes show the extra flag in place of the main one; other modes hide
        // the extra flag and leave flagView's visibility as it was. Any validation error is also
        // hidden.
        if (isReadOnly()) {
            if (uiMode.contains("compact") || uiMode.contains("grid")) {
                extraFlagView.setVisibility(View.VISIBLE);
                flagView.setVisibility(View.GONE);
            } else
                extraFlagView.setVisibility(View.GONE);
            updateViewClickStatus(false, getContext().getResources().getColor(R.color.text1));
            refreshViewAfterValidate(true, "");
        } else {
            extraFlagView.setVisibility(View.GONE);
            // The close icon shows only in clear mode and only when both ends are set.
            if (hiddenClearBtn) {
                if (beginTime == null || endTime == null)
                    flagView.setImageBitmap(defaultBitmap);
                else
                    flagView.setImageBitmap(actBitmap);
            }
            // Editable text uses contentColor when it is set, otherwise R.color.text1.
            updateViewClickStatus(true, TextUtils.isEmpty(contentColor) ? getContext().getResources().getColor(R.color.text1) : ColorUtil.parseColor(contentColor));
        }
    }

    /**
     * Only singleTv and flagView change clickability here; extraFlagView is not touched.
     */
    private void updateViewClickStatus(boolean isClick, int color) {
        singleTv.setClickable(isClick);
        flagView.setClickable(isClick);
        singleTv.setTextColor(color);
    }

    @Override
    public FormViewData getData() {
        Map<String, Object> formdata = new HashMap<>();
        // A missing end is reported as an empty string rather than null, so the map always has
        // both keys; with only a begin set, "end" is "".
        formdata.put("start", beginTime == null ? "" : beginTime.get());
        formdata.put("end", endTime == null ? "" : endTime.get());
        return new FormViewData<>(formdata);
    }

    @Override
    public void refresh(FormViewData data) {

    }

    /**
     * Changes one end and keeps the other; the child is refreshed with the new begin value only,
     * then the icons are redrawn.
     */
    public void setBeginTime(DateValue beginTime) {
        this.beginTime = beginTime;
        if (singleTv != null) {
            singleTv.setBeginDateValue(this.beginTime);
            singleTv.setEndDateValue(this.endTime);
        }
        updateSingleTvText();
        singleTv.refresh(new FormViewData(beginTime));
        updateView();
    }

    public void setEndTime(DateValue endTime) {
        this.endTime = endTime;
        if (singleTv != null) {
            singleTv.setBeginDateValue(this.beginTime);
            singleTv.setEndDateValue(this.endTime);
        }
        updateSingleTvText();
        singleTv.refresh(new FormViewData(endTime));
        updateView();
    }

    /**
     * Both null clears everything and refreshes the child with null; otherwise the child is
     * refreshed with begin and then end, so end is the last value it receives.
     */
    public void setData(DateValue beginTime, DateValue endTime) {
        if (beginTime == null && endTime == null) {
            this.beginTime = null;
            this.endTime = null;
            if (singleTv != null) {
                singleTv.setText("");
                singleTv.setBeginDateValue(null);
                singleTv.setEndDateValue(null);
            }
            singleTv.refresh(new FormViewData(null));
            updateView();
            return;
        }
        this.beginTime = beginTime;
        this.endTime = endTime;
        if (singleTv != null) {
            singleTv.setBeginDateValue(beginTime);
            singleTv.setEndDateValue(this.endTime);
        }
        updateSingleTvText();
        singleTv.refresh(new FormViewData(beginTime));
        singleTv.refresh(new FormViewData(endTime));
        updateView();
    }

    @Override
    public void onNewDateSelected(String type, List<DateValue> dateValues) {
        beginTime = dateValues.get(0);
        endTime = dateValues.get(1);
        beginTime.setFormatByUnit(unit);
        endTime.setFormatByUnit(unit);
        updateSingleTvText();
        updateView();
        refreshViewData(beginTime, endTime);
        if (onDateRangeSelectListener != null) {
            onDateRangeSelectListener.onDateSelected(beginTime, endTime);
        }
    }

    /**
     * Pushes the values into the child only; this view's fields and text stay as they are.
     */
    public void refreshViewData(DateValue beginTime, DateValue endTime) {
        singleTv.setBeginDateValue(beginTime);
        singleTv.setEndDateValue(endTime);
    }

    public void setTitle(String title) {
        this.title = title;
        this.setTitleText(title);
    }

    /**
     * Hides the error only when the field becomes optional and is empty; turning required on
     * leaves the error text to validation.
     */
    @Override
    public void setRequired(boolean require) {
        this.require = require;
        setViewRequire(require);
        if (!this.require && beginTime == null && endTime == null) {
            errorTextView.setVisibility(GONE);
        }
    }

    public void setUiMode(String uiMode) {
        this.uiMode = uiMode;
        updateView();
    }

    @Override
    public void setReadonly(boolean readonly) {
        // The base setReadOnly runs first so isReadOnly is current when updateView reads it;
        // read-only mode also turns on long-press copy of the shown text, and editable mode
        // removes it.
        setReadOnly(readonly);
        this.isReadonly = readonly;
        updateView();
        if (readonly) {
            ReadOnlyCopyHelper.setupLongPressCopy(singleTv, () -> {
                CharSequence t = singleTv.getText();
                return t != null ? t.toString() : null;
            });
        } else {
            ReadOnlyCopyHelper.clearLongPressCopy(singleTv);
        }
    }

    /**
     * The hint is chosen from read-only state at call time; setReadonly does not reapply it, so
     * the call order decides which hint shows.
     */
    public void setHint(String hint) {
        this.hint = hint;
        if (isReadOnly()) {
            singleTv.setHint("");
        } else {
            singleTv.setHint(hint);
        }
    }

    public void setDisplayStyle(String displayStyle) {
        this.displayStyle = displayStyle;
    }

    public void setLowerLimit(String lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public void setUpperLimit(String upperLimit) {
        this.upperLimit = upperLimit;
    }

    public void setFontsize(String fontsize) {
        // Float.valueOf throws NumberFormatException for a non-numeric string and
        // NullPointerException for null.
        singleTv.setTextSize(Float.valueOf(fontsize));
    }

    public void setMinDiff(String minDiff) {
        this.minDiff = minDiff;
        singleTv.setMinDiff(minDiff);
    }

    public void setMaxDiff(String maxDiff) {
        this.maxDiff = maxDiff;
        singleTv.setMaxDiff(maxDiff);
    }

    /**
     * Sent to the child and also kept here for reformatting picked values in onNewDateSelected.
     */
    public void setUnit(String unit) {
        this.unit = unit;
        singleTv.setUnit(unit);
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setHiddenClearBtn(boolean isShow) {
        this.hiddenClearBtn = isShow;
    }

    public void setOnDateRangeSelectListener(OnDateRangeSelectListener onDateRangeSelectListener) {
        this.onDateRangeSelectListener = onDateRangeSelectListener;
    }

    public void setCustomOptions(List<CustomOption> customOptions) {
        this.customOptions = customOptions;
        singleTv.setCustomOptions(this.customOptions);
    }

    public void setDefRanges(List<DefRangesOption> defRanges) {
        singleTv.setDefRangesOption(defRanges);
    }

    @Override
    protected View initContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.formview_new_date_range, this, false);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void refreshViewAfterValidate(boolean isPassValidate, String transformValue) {
        // Skipped entirely in "basic" mode; elsewhere the message is shown only when validation
        // fails and the view is not read-only, and the text is set even while hidden.
        if ("basic".equals(uiMode)) {
            return;
        }
        errorTextView.setVisibility(isPassValidate || Boolean.TRUE.equals(isReadonly) ? GONE : VISIBLE);
        errorTextView.setText(transformValue);
    }

    public void setMaxTime(DateValue maxTime) {
        singleTv.setMaxTime(maxTime);
    }

    public void setMinTime(DateValue minTime) {
        singleTv.setMinTime(minTime);
    }

}
