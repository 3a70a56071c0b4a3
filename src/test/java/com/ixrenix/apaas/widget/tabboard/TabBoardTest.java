package com.ixrenix.apaas.widget.tabboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.view.FormTabView;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The tab board of a served page: the first card is on, a tapped tab turns to its card, a card behind a function code the user lacks has no tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TabBoardTest {
    @Test
    public void tappedTabShowsItsCard() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets8_tabs").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "12 cases"));
        assertFalse(SignedIn.texts(page).toString(), SignedIn.texts(page).toString().contains("Costs"));
        ViewPager cards = Screens.find(page.getWindow().getDecorView(), ViewPager.class);
        assertEquals(0, cards.getCurrentItem());
        SignedIn.click(page, "Orders");
        assertEquals(1, cards.getCurrentItem());
        served.server.stop(0);
    }

    /** The form tab bar over a plain pager, one tab wider than its share while all fit: the tabs are stretched in proportion to fill the bar. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // titles measured at their drawn width
    public void plainPagerTabsStretchToFillTheBar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            private final String[] titles = {"A", "Orders of the week"};
            @Override public int getCount() { return titles.length; }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public CharSequence getPageTitle(int position) { return titles[position]; }
        });
        FormTabView<?> tabs = new FormTabView<>(activity);
        tabs.setupWithViewPager(pager);
        int anyHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tabs.measure(View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY), anyHeight);
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        int shortTab = strip.getChildAt(0).getMeasuredWidth(), longTab = strip.getChildAt(1).getMeasuredWidth();
        assertTrue(shortTab + " " + longTab, shortTab > 0 && longTab > shortTab + 2);
        int width = (shortTab + 3 * longTab) / 2; // both fit, the long one wider than half the bar
        tabs.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), anyHeight);
        assertEquals(longTab * width / (shortTab + longTab), strip.getChildAt(1).getLayoutParams().width);
    }
}
