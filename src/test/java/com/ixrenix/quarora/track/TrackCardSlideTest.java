package com.ixrenix.quarora.track;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The track page's card panel: from the second visit point's card, the left arrow moves to the first point's card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrackCardSlideTest {
    @Test
    public void leftArrowShowsThePreviousPoint() throws Exception {
        SignedIn served = new SignedIn();
        ViewGroup card = TrackMapTest.tapSecondPoint(served);
        TextView left = ((ViewGroup) card.getParent().getParent()).findViewById(R.id.left_slide); // the arrow as a user finds it: shown beside the card with its word
        assertTrue(left.isShown() && left.getWidth() > 0 && left.length() > 0);
        left.performClick();
        assertTrue(Screens.texts(card).toString(), SignedIn.waitFor(() -> Screens.texts(card).contains("华联超市")));
        served.server.stop(0);
    }
}
