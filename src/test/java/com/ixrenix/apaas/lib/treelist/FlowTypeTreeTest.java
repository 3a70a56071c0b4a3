package com.ixrenix.apaas.lib.treelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrenix.apaas.engine.approval.ApprovalService;
import com.ixrenix.apaas.engine.approval.ui.newdo.NewApplyActivity;
import com.ixrenix.apaas.engine.approval.ui.processtype.FlowTypeActivity;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A new application from the to-do list: the process tree lists the server's categories; a category opens to its processes, a process opens its application. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlowTypeTreeTest {
    @Test
    public void processPickedFromTheTree() throws Exception {
        SignedIn session = new SignedIn();
        Activity todo = Robolectric.buildActivity(new ApprovalService().getEnter()).setup().get();
        assertTrue(SignedIn.waitFor(todo, "新建流程"));
        SignedIn.click(todo, "新建流程");
        FlowTypeActivity tree = Robolectric.buildActivity(FlowTypeActivity.class, shadowOf(todo).getNextStartedActivity()).setup().get();
        assertTrue(SignedIn.texts(tree).toString(), SignedIn.waitFor(tree, "行政"));
        tap(tree, "行政");
        assertTrue(SignedIn.texts(tree).toString(), SignedIn.waitFor(tree, "请假"));
        tap(tree, "请假");
        Intent apply = shadowOf(tree).getNextStartedActivity();
        assertEquals(NewApplyActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals("leave", apply.getStringExtra("process_define_key"));
        session.server.stop(0);
    }

    /** A finger's tap on the row with the text (the tree's rows take touches, not clicks). */
    private static void tap(Activity a, String text) {
        View row = find(a.getWindow().getDecorView(), text);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + 2, at[1] + 2, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
