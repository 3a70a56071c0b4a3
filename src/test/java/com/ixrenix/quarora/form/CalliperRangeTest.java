package com.ixrenix.quarora.form;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.widget_master.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The number range control in calliper style: the upper thumb dragged to the middle of the slider, and the range saved to the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalliperRangeTest {
    @Test
    public void draggedRangeIsSaved() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("qcontrols11_calliper").get();
        SignedIn.waitFor(page, "价格带");
        View slider = SignedIn.waitFor(() -> { View v = page.findViewById(R.id.seekBar); return v != null && v.getWidth() > 0 ? v : null; });
        slider.draw(new Canvas(Bitmap.createBitmap(slider.getWidth(), slider.getHeight(), Bitmap.Config.ARGB_8888))); // as the screen shows it
        float y = slider.getHeight() - 30; // the track: 10 px above the foot and half a thumb (radius 40)
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.getWidth() - 40, y, 0)); // the upper thumb at the track's end
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, slider.getWidth() / 2f, y, 0));
        SignedIn.click(page, "保存");
        SignedIn.waitFor(() -> served.post("/api/teapi/dy-biz/M_RANGE/L_RANGE_LIST", "{\"kx_pricerange\":{\"minprice\":\"0\"}}")
                .toString().contains("\"maxprice\":\"50\""));
        served.server.stop(0);
    }

    /** The slider is measured again after the drag: the upper thumb stays at its value and drags on from there to the end. */
    @Test
    public void draggedThumbStaysThroughRelayout() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("qcontrols11_calliper").get();
        SignedIn.waitFor(page, "价格带");
        View slider = SignedIn.waitFor(() -> { View v = page.findViewById(R.id.seekBar); return v != null && v.getWidth() > 0 ? v : null; });
        slider.draw(new Canvas(Bitmap.createBitmap(slider.getWidth(), slider.getHeight(), Bitmap.Config.ARGB_8888)));
        float y = slider.getHeight() - 30, end = slider.getWidth() - 40, middle = slider.getWidth() / 2f;
        drag(slider, end, middle, y);
        slider.forceLayout();
        slider.measure(View.MeasureSpec.makeMeasureSpec(slider.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(slider.getHeight(), View.MeasureSpec.EXACTLY));
        drag(slider, middle, end, y);
        SignedIn.click(page, "保存");
        SignedIn.waitFor(() -> served.post("/api/teapi/dy-biz/M_RANGE/L_RANGE_LIST", "{\"kx_pricerange\":{\"minprice\":\"0\"}}")
                .toString().contains("\"maxprice\":\"100\""));
        served.server.stop(0);
    }

    private static void drag(View slider, float from, float to, float y) {
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
    }
}
