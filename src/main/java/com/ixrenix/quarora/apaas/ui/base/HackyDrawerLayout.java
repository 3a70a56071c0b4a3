/*
 * A DrawerLayout that catches any Throwable raised while deciding whether to intercept a touch,
 * prints it, and then reports that it did not intercept.
 */
package com.ixrenix.quarora.apaas.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

public class HackyDrawerLayout extends DrawerLayout {

	public HackyDrawerLayout(Context context) {
		super(context);
	}

	public HackyDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HackyDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		try {
			return super.onInterceptTouchEvent(ev);
		} catch(Throwable throwable) {
			throwable.printStackTrace();
		}

		// Reached only after a throwable; false leaves the event to the children.
		return false;
	}
}
