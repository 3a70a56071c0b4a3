/*
 * An EditText whose onTouchEvent always returns false, so it does none of its own touch handling,
 * such as focusing on tap, and leaves touches to its parents; text can still be set in code.
 */
package com.ixrenix.apaas.widget.view.storeinput;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class FormDummyEditText extends AppCompatEditText {

    public FormDummyEditText(Context context) {
        super(context);
    }

    public FormDummyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
