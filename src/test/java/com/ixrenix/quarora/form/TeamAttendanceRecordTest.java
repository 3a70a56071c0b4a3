package com.ixrenix.quarora.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.photolib.core.ImageUriParams;
import com.ixrenix.apaas.photolib.display.ImageViewPagerActivity;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Finger;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The attendance record control with subordinates' signs (page qcontrols13_kq_team): their tab lists them, and its search by name keeps only the one searched, her day's signs in time order; a sign's photo opens in the photo viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TeamAttendanceRecordTest {
    /** On a 360x640 dp screen, touched as a finger does: the Subordinates tab shows each person's day under their name, both signs of a two-sign day readable, and the name search above them. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void subordinatesTabSearchesByName() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("qcontrols13_kq_team").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Subordinates"));
        Finger.tap(SignedIn.find(page.getWindow().getDecorView(), "Subordinates"));
        ViewPager pager = Screens.find(page.getWindow().getDecorView(), ViewPager.class);
        assertTrue(SignedIn.waitFor(() -> {
            pager.getRootView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))); // a frame drawn, as the screen draws them: the pager slides on as it draws
            return pager.getCurrentItem() == 1 && pager.getScrollX() == pager.getWidth();
        }));
        View team = null;
        for (int i = 0; i < pager.getChildCount(); i++) if (Screens.texts(pager.getChildAt(i)).contains("Carl Wu")) team = pager.getChildAt(i);
        assertTrue(Screens.texts(team).toString(), Screens.texts(team).contains("Dana Li") && !Screens.texts(team).toString().contains("正义路"));
        assertFalse(SignedIn.texts(page).contains("暂无数据"));
        assertEquals("[]", Screens.unreadable(team).toString());
        for (String name : new String[]{"Carl Wu", "Dana Li"}) {
            View shown = SignedIn.find(team, name), records = ((View) shown.getParent().getParent()).findViewById(R.id.layout_sign_records);
            int[] a = new int[2], b = new int[2];
            shown.getLocationOnScreen(a);
            records.getLocationOnScreen(b);
            assertTrue(name, a[1] + shown.getHeight() <= b[1]); // the day's signs under the person's name
        }
        EditText search = Screens.find(team, EditText.class);
        Finger.tap(search);
        search.setText("Dana");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        SignedIn.pump();
        assertTrue(Screens.texts(team).toString(), Screens.texts(team).contains("Dana Li") && !Screens.texts(team).contains("Carl Wu"));
        List<String> dana = Screens.texts(team);
        assertTrue(dana.toString(), dana.indexOf("上班 08:50") >= 0 && dana.indexOf("上班 08:50") < dana.indexOf("下班 18:05")); // her day's two signs in the order of their times
        assertTrue(Screens.onScreen(SignedIn.find(team, "下班 18:05")));
        served.server.stop(0);
    }

    /** The photo of the user's own sign tapped as a finger does (a 360x640 dp screen): the photo viewer opens on it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void signPhotoOpensInTheViewer() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("qcontrols13_kq_team").get();
        assertTrue(SignedIn.waitFor(page, "正义路"));
        ViewPager pager = Screens.find(page.getWindow().getDecorView(), ViewPager.class);
        for (int i = 0; i < pager.getChildCount(); i++) if (Screens.texts(pager.getChildAt(i)).toString().contains("正义路")) Finger.tap(pager.getChildAt(i).findViewById(R.id.sign_img_pic));
        Intent viewer = shadowOf(page).getNextStartedActivity();
        assertEquals(ImageViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("attence/qt1_sign.jpg", ((ImageUriParams) viewer.getSerializableExtra("ImageUriParams")).uris.get(0).fileName);
        served.server.stop(0);
    }
}
