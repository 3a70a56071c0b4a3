package com.ixrenix.apaas.widget.webview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.view.webview.NormalRefreshView;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A refreshable interactive web view of a served page (widgets12b_interactive): pulled down, it runs the page's onrefresh handler and then tells its web page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InteractiveRefreshTest {
    @Test
    public void pullingTheBoardRunsTheRefreshHandler() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets12b_interactive").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Note"));
        NormalRefreshView board = Screens.find(page.getWindow().getDecorView(), NormalRefreshView.class);
        WebView web = Screens.find(board, WebView.class);
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            board.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Board refreshed"));
        assertTrue(shadowOf(web).getLastLoadedUrl(), SignedIn.waitFor(() -> "javascript:xpe_reciveData('','refresh')".equals(shadowOf(web).getLastLoadedUrl())));
        served.server.stop(0);
    }
}
