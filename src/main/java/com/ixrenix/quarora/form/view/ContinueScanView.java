/*
 * Form field that shows scanned codes as removable chips in a wrapping flex layout, under the
 * title and error line that FormBaseViewGroup provides. Values arrive through refresh as a
 * comma-joined string, are kept in scanResultList, and getData joins them with commas again.
 * Tapping the scan icon only forwards the click to the external listener, and results come back
 * through refresh. Removing a chip, rebuilding chips, or switching the error state reports a
 * height change to viewObservable so the surrounding form can relayout. Builder values are copied
 * by continueScanBuilder before init runs, because init reads them.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.google.android.flexbox.FlexboxLayout;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.util.WidgetUtil;
import com.ixrenix.apaas.widget.view.DrawableTextView;
import com.ixrenix.apaas.widget.view.FormBaseViewGroup;
import com.ixrenix.smartsfa.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 输入/弹出框：连续扫码
 */
public class ContinueScanView extends FormBaseViewGroup implements FormViewBehavior<String> {

    /**
     * Passed to the title view in init to mark the field as required.
     */
    private boolean require;
    private String title;
    private Context context;
    private ImageView continueScanIcon;
    private ContinueCallBack callBack;
    private FlexboxLayout contentLayout;
    /**
     * Backing list of scanned values in display order; duplicates are allowed, and init recreates
     * it empty each time it runs.
     */
    private List<String> scanResultList;
    /**
     * Told about chip-count or error-visibility changes so the host can recompute this view's
     * height; may be null, so every use is guarded.
     */
    private ViewObservable viewObservable=null;
    private ContinueScanClickListener continueScanClickListener;
    private String value = "";
    private ViewStyle viewStyle;


    /**
     * Inflation constructor: title, require, style and listeners stay unset, so init shows the
     * default title and icon clicks reach no listener.
     */
    public ContinueScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * The builder is applied before init so that init sees the title, require flag, read-only flag
     * and style; swapping the two calls would render defaults.
     */
    public ContinueScanView(Context context, ContinueScanBuilder builder){
        super(context, "plain", 1);
        continueScanBuilder(builder);
        init();
    }

    private void continueScanBuilder(ContinueScanBuilder builder) {
        this.context = builder.context;
        this.title = builder.title;
        this.setReadOnly(builder.readonly);
        this.require = builder.require;
        this.viewObservable = builder.viewObservable;
        this.continueScanClickListener = builder.continueScanClickListener;
        this.callBack = builder.callBack;
        this.viewStyle = builder.viewStyle;
    }

    /**
     * Inflates the body with attachToRoot false, so the returned view is not yet attached to this
     * group.
     */
    @Override
    protected View initContentView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.continue_scan_view, this, false);
    }

    /**
     * Binds the body views, applies the title settings, wires the scan icon and resets the value
     * list; viewReuse can run it again on an existing view, which is why the read-only branch
     * clears any earlier click listener.
     */
    private void init(){
        continueScanIcon = findViewById(R.id.continuescan_icon);
        contentLayout = findViewById(R.id.continuescan_content_layout);
        titleView.setViewStyle(viewStyle);
        titleView.setRequire(require);
        // A null or empty title falls back to the default label.
        titleView.setTitle(TextUtils.isEmpty(title) ? "连续扫码" : title);
        if (!isReadOnly()){
            continueScanIcon.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if(continueScanClickListener!=null){
                        continueScanClickListener.continueScanClick(v);
                    }
                }
            });
        } else {
            continueScanIcon.setOnClickListener(null);
        }
        // Starts the value list empty; on a reused view this discards earlier values.
        scanResultList = new ArrayList<>();
    }

    /**
     * Builds one chip for a scan value: centred 12sp text on a stroked background, 8dp horizontal
     * and 4dp vertical padding, and flex margins of 6dp on each side and 10dp on top. In editable
     * mode a close drawable on the right removes the chip.
     */
    private DrawableTextView createScanItemTextView(Context context, String scanText){
        DrawableTextView textView = new DrawableTextView(context);
        textView.setClickable(true);
        textView.setGravity(Gravity.CENTER);
        textView.setText(scanText);
        textView.setTextSize(12);
        textView.setBackgroundResource(R.drawable.bg_stroke);
        if(!isReadOnly()){
            // Bounds must be set by hand because setCompoundDrawables, unlike its
            // WithIntrinsicBounds variant, draws nothing without them.
            Drawable drawable = getResources().getDrawable(com.ixrenix.apaas.vm.R.drawable.lib_update_app_close);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, null, drawable, null);
            textView.setDrawableRightListener(new DrawableTextView.DrawableRightListener() {
                @Override
                public void onDrawableRightClick(View view) {
                    // Removes the tapped chip, then only the first list entry equal to its text;
                    // with [A, A], one A remains in both the list and the layout.
                    contentLayout.removeView(view);
                    for(int i = 0;i<scanResultList.size();i++){
                        if(scanResultList.get(i).equals(scanText)){
                            scanResultList.remove(i);
                            break;
                        }
                    }
                    if(callBack!=null){
                        // The callback receives an empty string rather than the removed value, so
                        // a listener has to call getData to learn the new contents.
                        callBack.onContinueCallBack("");
                    }
                    if(viewObservable!=null){
                        viewObservable.onViewHeightChange();
                    }
                }
            });
        }
        // Sizes are given in dp and converted per device density so chips keep the same physical
        // size.
        int vPadding = WidgetUtil.dpToPixel(context, 4);
        int hPadding = WidgetUtil.dpToPixel(context, 8);
        ViewCompat.setPaddingRelative(textView, hPadding, vPadding, hPadding, vPadding);
        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
        int leftMargin = WidgetUtil.dpToPixel(context,6);
        int topMargin = WidgetUtil.dpToPixel(context,10);
        layoutParams.setMargins(leftMargin,topMargin,leftMargin,0);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    @Override
    public void setReadonly(boolean readOnly) {

    }

    @Override
    public FormViewData<String> getData() {
        // Joins values with commas, e.g. [A, B] gives "A,B" and an empty list gives an empty
        // string; a value that itself holds a comma comes back as two values after the next
        // refresh.
        return new FormViewData<String>(TextUtils.join(",", scanResultList));
    }

    @Override
    public void refresh(FormViewData<String> viewData) {
        // A value containing a comma replaces the whole list with its parts; a value without one
        // is appended to the current list. E.g. list [A], refresh("B") gives [A, B], then
        // refresh("C,D") gives [C, D].
        String scanText = viewData.getValue();
        if(scanText.contains(",")){
            // String.split drops trailing empty parts, so "A,B," yields [A, B] and "," yields an
            // empty list, in which case the current values are kept.
            List<String> list = Arrays.asList(scanText.split(","));
            if(list.size()>0){
                scanResultList.clear();
                scanResultList.addAll(list);
            }
        }else{
            scanResultList.add(scanText);
        }
        // Chips are rebuilt from the list each time; when the list is empty the existing chips and
        // height are left as they are.
        if(scanResultList.size()>0){
            contentLayout.removeAllViews();
            DrawableTextView textView = null;
            for(int i = 0;i<scanResultList.size();i++){
                textView = createScanItemTextView(context, scanResultList.get(i));
                contentLayout.addView(textView);
            }
            if(viewObservable!=null){
                viewObservable.onViewHeightChange();
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void refreshViewAfterValidate(boolean valid, String message) {
        // True means the field is valid and the error views should be hidden.
        boolean state = valid ? true : false;
        // If the error views are already in the requested state, only the message changes.
        // Otherwise both error views are toggled and a height change is reported when
        // viewObservable is set.
        if (state == (errorTextView.getVisibility() == GONE)) {
            errorTextView.setText(message);
        } else {
            errorTextView.setVisibility(state ? View.GONE : View.VISIBLE);
            errorLineView.setVisibility(state ? View.GONE : View.VISIBLE);
            errorTextView.setText(message);
            if(viewObservable!=null){
                viewObservable.onViewHeightChange();
            }
        }
    }

    /**
     * Receives scan-icon clicks only while the field is editable; what a click does is left to the
     * listener.
     */
    public interface ContinueScanClickListener {
        void continueScanClick(View view);
    }

    /**
     * Holds settings that are copied either into a new view by create or into an existing one by
     * viewReuse.
     */
    public static class ContinueScanBuilder {

        private String title;
        private Context context;
        private boolean require;
        private boolean readonly;
        private ViewStyle viewStyle;
        private ViewObservable viewObservable;
        private ContinueScanClickListener continueScanClickListener;
        private ContinueCallBack callBack;

        public ContinueScanBuilder(Context context) {
            this.context = context;
        }

        public ContinueScanBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ContinueScanBuilder setRequire(boolean require) {
            this.require = require;
            return this;
        }

        public ContinueScanBuilder setReadonly(boolean readonly) {
            this.readonly = readonly;
            return this;
        }

        public ContinueScanBuilder setViewObservable(ViewObservable viewObservable) {
            this.viewObservable = viewObservable;
            return this;
        }

        public ContinueScanBuilder setContinueScanClickListener(ContinueScanClickListener continueScanClickListener) {
            this.continueScanClickListener = continueScanClickListener;
            return this;
        }

        public ContinueScanBuilder setContinueCallBack(ContinueCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public ContinueScanBuilder setViewStyle(ViewStyle viewStyle) {
            this.viewStyle = viewStyle;
            return this;
        }

        public ContinueScanView create() {
            return new ContinueScanView(context , this);
        }

        /**
         * Reapplies this builder to an existing view and reruns init, which resets the icon
         * listener and the value list; returns the same instance, or null when given null.
         */
        public ContinueScanView viewReuse(ContinueScanView continueScanView) {
            if(continueScanView != null){
                continueScanView.continueScanBuilder(this);
                continueScanView.init();
            }
            return continueScanView;
        }
    }

    /**
     * Invoked after a chip is removed, with an empty string as its argument.
     */
    public interface ContinueCallBack{
        void onContinueCallBack(String scanText);
    }

}
