package com.ixrenix.quarora.form;

import static org.junit.Assert.assertTrue;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The work moments control: a moment's like button runs the page's like handler, and the user shows among the moment's likers as the backend answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WorkMomentLikeTest {
    @Test
    public void likedMomentShowsTheUserAmongItsLikers() throws Exception {
        SignedIn served = new SignedIn();
        FormPageActivity2 page = WorkMomentCommentTest.open(served, "qcontrols11_moments");
        page.findViewById(R.id.work_moments_item_like_button).performClick();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Alice Chen"));
        assertTrue(page.findViewById(R.id.work_moments_item_like_button).isSelected());
        served.server.stop(0);
    }
}
