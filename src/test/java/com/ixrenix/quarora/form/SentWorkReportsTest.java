package com.ixrenix.quarora.form;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.Finger;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The sent work reports control of a served page: the user's reports listed from the backend a page at a time, a touch opens the report's detail page, which shows that report, its recipients and comments, each readable on the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class SentWorkReportsTest {
    @Test
    public void reportListedAndOpened() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("workreport_sent").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "拜访华联超市，完成陈列检查"));
        assertTrue(SignedIn.texts(page).contains("华东区>上海>销售一部"));
        Finger.tap(SignedIn.find(page.getWindow().getDecorView(), "拜访华联超市"));
        Intent next = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
        FormPageActivity2 detail = Robolectric.buildActivity(FormPageActivity2.class, next).setup().get();
        assertTrue(SignedIn.texts(detail).toString(), SignedIn.waitFor(detail, "收到，辛苦"));
        List<Rect> seen = new ArrayList<>();
        for (String words : new String[]{"alice", "所属时间:2026-12-17", "拜访华联超市，完成陈列检查", "明日回访好德便利", "接收人", "bob", "评论", "收到，辛苦"}) {
            View shown = SignedIn.find(detail.getWindow().getDecorView(), words);
            assertTrue(words, shown != null && Screens.onScreen(shown));
            Rect box = new Rect();
            shown.getGlobalVisibleRect(box);
            for (Rect other : seen) assertFalse(words + " lies over other words", Rect.intersects(box, other));
            seen.add(box);
        }
        served.server.stop(0);
    }
}
