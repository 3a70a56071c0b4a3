/*
 * A one-line search box form component that inflates layout_search_view, shows a search icon and
 * reports to an OnSearchListener in two ways. updateValue is called on each real text change with
 * commas removed, and onSearch is called when Enter is pressed down, after the keyboard is hidden.
 * The hint and maximum length come from XML attributes or the defaults and are applied at the end
 * of init, which has to happen after the EditText has been found. getData and refresh read and
 * write the EditText text directly.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.utils.SafeParser;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.manager.IconDataManager;

public class FormSearchView extends LinearLayout implements FormViewBehavior<String> {

    public final static String Default_Hint = "请输入搜索内容";
    public final static int Default_MaxLength = 999;


    private EditText editText;

    private View root;
    private OnSearchListener onSearchListener;

    private int maxLength = Default_MaxLength;
    private String hint = Default_Hint;

    /**
     * Keeps the text from before each edit so that replacing the text with identical content does
     * not call updateValue.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        String before;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            before = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!s.toString().equals(before)) {
                // For example, typing 1,234 sends 1234 to updateValue, while onSearch and getData
                // still see the comma.
                String content = s.toString().replace(",", ""); //去除逗号
                if (onSearchListener != null) {
                    onSearchListener.updateValue(content);
                }
            }
        }
    };


    public FormSearchView(Context context) {
        super(context);
        init(context);
    }


    public FormSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FormSearchView);
        // Gives null when the attribute is absent, and setHint then shows Default_Hint.
        hint = typedArray.getString(R.styleable.FormSearchView_SearchHint);
        maxLength = typedArray.getInteger(R.styleable.FormSearchView_SearchMaxLength, Default_MaxLength);
        typedArray.recycle();

        init(context);
    }

    private void init(Context context) {

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mInflater.inflate(R.layout.layout_search_view, this, true);

        ImageView imageView = findViewById(R.id.formview_searchbar_img);
        int color = context.getResources().getColor(R.color.text3);
        Bitmap bitmap = IconDataManager.INSTANCE.getIcon(context, "search", color, 16);
        imageView.setImageBitmap(bitmap);

        editText = findViewById(R.id.formview_searchbar_edt);
        root = findViewById(R.id.formview_searchbar_root);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.addTextChangedListener(textWatcher);
        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter triggers a search; the matching key-up falls through
                // and returns false.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindowToken(), 0); //强制隐藏键盘
                    if (onSearchListener != null) {
                        onSearchListener.onSearch(editText.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        setHint(hint);
        setMaxLength(maxLength);

    }


    /**
     * 设置搜索框提示
     *
     * @param hint
     */
    public void setHint(String hint) {
        this.hint = hint;
        // An empty or null hint puts Default_Hint on screen while this.hint keeps the value that
        // was passed in.
        editText.setHint(TextUtils.isEmpty(hint) ? Default_Hint : hint);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        // Replaces any existing input filters with a single length filter.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setMaxLength(String maxLength) {
        // An empty or null string gives 999; any other text is parsed by SafeParser.safeToInt.
        setMaxLength(TextUtils.isEmpty(maxLength) ? Default_MaxLength : SafeParser.safeToInt(maxLength));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public FormViewData<String> getData() {
        return new FormViewData<>(editText.getText().toString());
    }

    @Override
    public void refresh(FormViewData<String> data) {
        String value = data.getValue();
        // setText runs the text watcher, so updateValue fires whenever the new value differs from
        // the old one.
        editText.setText(value);
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    @Override
    public void setReadonly(boolean readonly) {
        // Disabling the field blocks both typing and Enter-key searches.
        editText.setEnabled(!readonly);
    }

    public void setValue(String value) {
        editText.setText(value);
    }

    public interface OnSearchListener {

        void onSearch(String key);

        /**
         * Empty by default, so listeners only need to implement onSearch.
         */
        default void updateValue(String value) {

        }


    }
}
