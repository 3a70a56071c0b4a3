/*
 * Displays a date range as "begin ~ end" text and opens a NewDateRangeDialog on click to pick a
 * new range. Setters store the begin/end values, time bounds, diffs, custom options and the unit
 * before a click. The unit's display format is set by setUnit. showDialog builds a fresh dialog on
 * every click, seeds it with the stored or current-time values, and passes the dialog's result to
 * OnNewDateSelectedListener. The text is rebuilt from beginBean and endBean, not from the form
 * value set by refresh.
 */
package com.ixrenix.apaas.widget.view.date;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.bean.CustomOption;
import com.ixrenix.apaas.widget.bean.DefRangesOption;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewDateRangeTextView extends AppCompatTextView implements FormViewBehavior<DateValue> {
    /**
     * Range ends shown in the text; showDialog fills a null one with the current time and keeps
     * it, so later text updates show it.
     */
    private DateValue beginBean;
    private DateValue endBean;

    private DateValue maxTime;
    private DateValue minTime;
    /**
     * Diff limits are kept as strings and passed to the dialog unparsed.
     */
    private String maxDiff;
    private String minDiff;
    private List<CustomOption> customOptions;
    private List<DefRangesOption> defRangesOptions;

    /**
     * Replaced on each showDialog call; only the latest instance is referenced.
     */
    private NewDateRangeDialog newDateRangeDialog;

    /**
     * Drives both the display pattern and the week-range text; set through setUnit.
     */
    private DateUnit unit = DateUnit.Day;
    //展示
    private String showFormat = "yyyy-MM-dd";
    //起始时间配置项回传时 标识为一组时间
     private String beginOrEnd = "";
    /**
     * Form value for FormViewBehavior; separate from beginBean/endBean.
     */
    private DateValue value;

      public void setOnNewDateSelectedListener(OnNewDateSelectedListener dateSelectedListener) {
          this.dateSelectedListener = dateSelectedListener;
      }

    public void setBeginOrEnd(String beginOrEnd) {
        this.beginOrEnd = beginOrEnd;
    }
    public interface OnNewDateSelectedListener {
        void onNewDateSelected(String key,List<DateValue> dateValues);
    }

    private OnNewDateSelectedListener dateSelectedListener;
    public NewDateRangeTextView(Context context) {
        super(context);
    }

    public void setCustomOptions(List<CustomOption> customOptions) {
        this.customOptions = customOptions;
    }
    public void setDefRangesOption(List<DefRangesOption> defRangesOptions){
        this.defRangesOptions = defRangesOptions;
    }

    /**
     * Only this constructor calls init, so a view built with context alone opens no dialog on
     * click until setReadonly(false) installs a listener.
     */
    public NewDateRangeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);


    }

    private void init(Context context) {
        setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                showDialog();
              }
        });
    }

    @Override
    public FormViewData<DateValue> getData() {
        return new FormViewData<DateValue>(value);
    }

    @Override
    public void refresh(FormViewData<DateValue> data) {
        // The value is stored as given, including null; the format is applied only when it is
        // non-null.
        DateValue v = data.getValue();
        value = v;
        if(value != null)
            value.setFormat(showFormat);
        // Reads beginBean and endBean, so a refresh updates the text only if those fields are set.
        updateRangeText();
    }

    private void updateRangeText() {
        // With both ends null the text is cleared; with one null, that side of " ~ " stays blank,
        // e.g. "2024-01-01 ~ ".
        if(beginBean == null && endBean == null) {
            setText("");
        }else {
             StringBuilder sb = new StringBuilder();
            if (beginBean != null) {
                // In week mode the range spans whole weeks: the first day of begin's week through
                // the last day of end's week.
                if(unit == DateUnit.Week){
                    sb.append(WeekHelper.getWeekStartAndEndDay(new Date(beginBean.getTime()))[0]);
                }else {
                    sb.append(beginBean.getTextValue());
                }
            }
            sb.append(" ~ ");
            if (endBean != null) {
                if(unit == DateUnit.Week){
                    sb.append(WeekHelper.getWeekStartAndEndDay(new Date(endBean.getTime()))[1]);
                }else {
                    sb.append(endBean.getTextValue());
                }
            }
            setText(sb.toString());
        }
    }

    @Override
    public void setReadonly(boolean readonly) {
        if(readonly){
            setOnClickListener(null);
            // The touch listener returns false, so touches are not consumed and still reach the
            // view's own handling.
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    return false;
                }
            });
        }else{
            setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    showDialog();
                }
            });
        }

    }

    @Override
    public View getView() {
        return this;
    }

    public void setUnit(String unitName){
        unit = DateUnit.match(unitName);
        // Week has no case here and falls through to the day pattern, as does any unmatched unit.
        switch (unit) {
            case Year:
                showFormat = "yyyy";
                break;
            case Month:
                showFormat = "yyyy-MM";
                break;
            case Day:
                showFormat = "yyyy-MM-dd";
                break;
            case Hour:
                showFormat = "yyyy-MM-dd HH";
                break;
            case Minute:
                showFormat = "yyyy-MM-dd HH:mm";
                break;
            case Second:
                showFormat = "yyyy-MM-dd HH:mm:ss";
                break;
            default:
                showFormat = "yyyy-MM-dd";
                break;
        }



    }

    public void setMaxDiff(String maxDiff) {
        this.maxDiff = maxDiff;
    }

    public void setMinDiff(String minDiff) {
        this.minDiff = minDiff;
    }

    public void showDialog(){
        // The dialog's default date is today in the unit's pattern, e.g. "2024-05" when the unit
        // is Month.
        String defaultViewDate = new SimpleDateFormat(showFormat).format(new Date());

        // Collects the custom option texts; the first one becomes the custom unit of any DateValue
        // created below.
        List<String> unitList = new ArrayList<>();
        if(customOptions != null && customOptions.size() > 0){
            for(CustomOption option : customOptions){
                unitList.add(option.getText());
              }
        }
        // The handler only forwards the key and values; this view's text and fields are not
        // updated from the result.
        newDateRangeDialog = new NewDateRangeDialog(getContext(), defaultViewDate, unitList, defRangesOptions, beginOrEnd,unit,new NewDateRangeDialog.ResultHandler() {
            @Override
            public void handle(String key,List<DateValue> dateValues) {
                if (null != dateSelectedListener) {
                    dateSelectedListener.onNewDateSelected(key, dateValues);
                }
            }
        } );

        // A new dialog is created each time, so the limits must be pushed on every call.
        newDateRangeDialog.setMaxTime(maxTime);
        newDateRangeDialog.setMinTime(minTime);
        newDateRangeDialog.setMaxDiff(maxDiff);
        newDateRangeDialog.setMinDiff(minDiff);


        //bean 初始化
        if (beginBean == null) {
            // The created value is stored in the field, so the current time persists as the range
            // end for later dialogs and text.
            beginBean= new DateValue(new Date());
            if(unitList.size() > 0){
                beginBean.setCustomUnit(unitList.get(0));
            }
            beginBean.setFormatByUnit(unit.value);
        }
        if (endBean == null) {
            endBean=  new DateValue(new Date());
            if(unitList.size() > 0){
                endBean.setCustomUnit(unitList.get(0));
            }
            endBean.setFormatByUnit(unit.value);
        }
        //设置当前选的时间
        List<DateValue> dateValues = new ArrayList<>();
        dateValues.add(beginBean);
        dateValues.add(endBean);

        // 清空后文本为空时，用当前时间重新初始化选择器
        if(isClickedDeleteFlag && TextUtils.isEmpty(getText())){
            //如果点击删除后，进行时间选择用于初始化的时间
            List<DateValue> newdateValues = new ArrayList<>();
            // After a delete with empty text, the dialog gets a fresh current-time pair; the
            // stored beginBean and endBean are left unchanged.
            DateValue deletedbeginBean = new DateValue(new Date());
            DateValue deletedendBean = new DateValue(new Date());
            if(unitList.size() > 0){
                deletedbeginBean.setCustomUnit(unitList.get(0));
                deletedendBean.setCustomUnit(unitList.get(0));
            }
            deletedbeginBean.setFormatByUnit(unit.value);
            deletedendBean.setFormatByUnit(unit.value);

            newdateValues.add(deletedbeginBean);
            newdateValues.add(deletedendBean);
            // The key combines beginOrEnd with "-both"; with the default empty string it is just
            // "-both".
            newDateRangeDialog.setDateParams(beginOrEnd + "-both" ,newdateValues);
        }else {
            newDateRangeDialog.setDateParams(beginOrEnd + "-both" ,dateValues);
        }

        newDateRangeDialog.show();
    }

    public void setBeginDateValue(DateValue beginBean) {
        this.beginBean = beginBean;
    }
    public void setEndDateValue(DateValue endBean) {
        this.endBean = endBean;
    }
    /**
     * Set externally after a delete; showDialog reads it only together with an empty text.
     */
    private boolean isClickedDeleteFlag = false;
    public void setIsClickedDeleteFlag(boolean isClickedDeleteFlag) {
        this.isClickedDeleteFlag = isClickedDeleteFlag;
    }
    public void setMaxTime(DateValue  maxTime){
        this.maxTime = maxTime;
    }
    public void setMinTime(DateValue minTime){
        this.minTime = minTime;
    }

}
