/*
 * Turns an edit text into a form field that reports user edits to a ViewObservable and a
 * TextInputCallback while keeping values set from code silent. The blockValueChange flag ties this
 * together: refresh and setText raise it, the text watcher skips notifying while it is set and
 * then clears it, and a touch-down clears it too. Touch handling lets a vertically scrollable
 * field keep scroll gestures from its parent. When a ReadonlyTextProvider is set, a two-second
 * still press copies its text to the clipboard and swallows the click that follows.
 */
package com.ixrenix.apaas.widget.view;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.view.input.TextInputCallback;

/**
 * 输入控件对系统输入框的封装
 */

public class FormBaseEditText extends AppCompatEditText implements FormViewBehavior<String> {
    /**
     * Supplies the text that a long press copies; it is set through the public
     * readonlyLongPressCopyProvider field, and setting it is what turns long-press copy on.
     */
    public interface ReadonlyTextProvider {
        String getText();
    }

    private String       hint;
    /**
     * Package-visible flag; while true, the next afterTextChanged is treated as a change made by
     * code and notifies no one.
     */
    boolean  blockValueChange = false;
    /**
     * Length that setMaxLength uses when it is given 0.
     */
    private static int             MAXLENGTH = 99999999;
    private TextInputCallback         callback;
    private ViewObservable            viewObservable            = null;
    public  ReadonlyTextProvider      readonlyLongPressCopyProvider = null;
    private boolean                   longPressCopyMoved        = false;
    private boolean                   suppressNextClick         = false;
    private float                     longPressCopyDownX        = 0f;
    private float                     longPressCopyDownY        = 0f;
    private float                     nestedScrollDownX         = 0f;
    private float                     nestedScrollDownY         = 0f;
    private int                       touchSlop                 = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    /**
     * Runs 2000 ms after a touch-down unless a move past the touch slop, a lift or a cancel
     * removes it first.
     */
    private final Runnable            longPressCopyRunnable     = () -> {
        if (longPressCopyMoved || readonlyLongPressCopyProvider == null) {
            return;
        }
        String text = readonlyLongPressCopyProvider.getText();
        // Null, empty or whitespace-only text is not copied and leaves the next click alone.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            return;
        }
        ClipboardManager manager = (ClipboardManager) getContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText("", text));
        }
        Toast.makeText(getContext(), MultiLanguageKt.translate("复制成功"), Toast.LENGTH_SHORT).show();
        // The lift that ends this long press would otherwise also fire a click; performClick
        // consumes it once.
        suppressNextClick = true;
    };

    public FormBaseEditText(Context context) {
        super(context);
        init(context);
    }

    public FormBaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.addTextChangedListener(new TextWatcher() {
            // Text before each change, compared in afterTextChanged so the observer hears only
            // real changes.
            String before;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                before = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Skipped entirely while the flag is set; the flag is cleared afterwards either
                // way, so each raise swallows only one change.
                if (!blockValueChange) {
                    String value = editable.toString();
                    if (callback != null) {
                        // The callback hears every unblocked change, even when the text equals
                        // what it was before.
                        callback.textDidChange(value);
                    }
                    if (!value.equals(before)) {
                        String newValue = editable.toString();
                        // Commas are removed only from the observer's copy, so "1,234" is reported
                        // as "1234" while the field keeps showing the comma.
                        newValue = newValue.replace(",", "");
                        if (viewObservable != null) {
                            viewObservable.onViewDataChange(new FormViewData<>(newValue.toString()));
                        }
                    }
                }
                blockValueChange = false;
            }
        });

        //设置enter
        this.setImeOptions(EditorInfo.IME_ACTION_DONE);
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter hides the soft keyboard and is consumed on both press and release, so it
                // never reaches the text.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                    return true;
                }
                return false;
           }
        });
        this.setOnFocusChangeListener((v, hasFocus) -> {
            if (callback == null) {
                return;
            }
            // Fires on both gaining and losing focus, with the current text (or "" if none) and
            // the new focus state.
            callback.textInputDidEndEdit(getText() != null ? getText().toString() : "", hasFocus);
        });
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    //校验输入框内容是否存在
    public boolean validate() {
        return !TextUtils.isEmpty(this.getText().toString());
    }

    public void setCallback(TextInputCallback callback) {
        this.callback = callback;
    }

    public void setHint(String hint) {
        // The raw hint is kept so setReadonly can restore it; null or empty shows no hint.
        this.hint = hint;
        super.setHint(TextUtils.isEmpty(hint) ? "":hint);
    }

    //设置输入框最大输入长度
    public void setMaxLength(int value) {
        // 0 means no practical limit; the filter array is replaced, so any earlier input filters
        // are dropped.
        if (value == 0) {
            value = MAXLENGTH;
        }
        InputFilter filter = new InputFilter.LengthFilter(value);
        this.setFilters(new InputFilter[] {filter});
    }

    @Override
    public FormViewData<String> getData() {
        return new FormViewData<>(getText().toString());
    }

    //展示值
    @Override
    public void refresh(FormViewData<String> data) {
        blockValueChange = true;
        // A null value clears the field; the cursor then goes to the end of the new text.
        String text = data.getValue() == null ? "":data.getValue();
        this.setText(text);
        if (getText() != null) {
            this.setSelection(getText().length());
        }
    }

    //设置text
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // The one-argument setText that refresh uses also lands here, so text set by code does not
        // reach the observer.
        blockValueChange = true;
        super.setText(text, type);
    }

    //设置是否只读
    @Override
    public void setReadonly(boolean readonly) {
        this.setEnabled(!readonly);
        this.setCursorVisible(!readonly);
        this.setFocusable(!readonly);
        this.setFocusableInTouchMode(!readonly);
        String text = this.hint;
        // Readonly clears the shown hint with super.setHint so the stored hint survives; leaving
        // readonly restores it through setHint.
        if (readonly) {
            super.setHint("");
        } else {
            this.setHint(text);
        }
    }

    public ViewObservable getViewObservable() {
        return viewObservable;
    }

    //设置数据变化的观察者
    public void setViewObservable(ViewObservable viewObservable) {
        this.viewObservable = viewObservable;
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                nestedScrollDownX = event.getX();
                nestedScrollDownY = event.getY();
                // On touch-down the parent is asked not to intercept, so the field gets the
                // gesture first.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = Math.abs(event.getX() - nestedScrollDownX);
                float deltaY = Math.abs(event.getY() - nestedScrollDownY);
                if (deltaX > touchSlop || deltaY > touchSlop) {
                    // Once the finger passes the touch slop, the parent is kept out only if this
                    // field can itself scroll up or down; otherwise the parent may take over, so
                    // an outer list still scrolls.
                    if (canScrollVertically(1) || canScrollVertically(-1)) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lift or cancel hands interception back to the parent.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        if (readonlyLongPressCopyProvider != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    longPressCopyMoved = false;
                    longPressCopyDownX = event.getX();
                    longPressCopyDownY = event.getY();
                    removeCallbacks(longPressCopyRunnable);
                    // Any earlier pending copy is removed first, so only one is queued at a time.
                    postDelayed(longPressCopyRunnable, 2000);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float deltaLongPressX = Math.abs(event.getX() - longPressCopyDownX);
                    float deltaLongPressY = Math.abs(event.getY() - longPressCopyDownY);
                    if (deltaLongPressX > touchSlop || deltaLongPressY > touchSlop) {
                        longPressCopyMoved = true;
                        removeCallbacks(longPressCopyRunnable);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    removeCallbacks(longPressCopyRunnable);
                    break;
                default:
                    break;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A touch-down clears the flag so that a flag left set by code cannot swallow the
            // user's first edit.
            blockValueChange = false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // Returning true without calling super skips the click listener for this one click.
        if (suppressNextClick) {
            suppressNextClick = false;
            return true;
        }
        return super.performClick();
    }

    @Override
    public View getView() {
        return this;
    }
}
