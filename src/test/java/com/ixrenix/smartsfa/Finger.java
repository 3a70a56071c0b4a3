package com.ixrenix.smartsfa;

import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

/** Test helper: a finger's tap at a view's centre, through the root of its window, once the view lies on the screen with a size. */
public final class Finger {
    private Finger() {
    }

    public static void tap(View view) throws Exception {
        assertTrue(view + " is not on the screen", Screens.onScreen(view));
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        SignedIn.pump();
    }
}
