package com.ixrenix.quarora.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.AINativeRegister;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The AI video control in play mode: the server's video detail loaded, its play button opens the detail page with the video. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AIVideoControlTest {
    @Test
    public void playOpensTheVideoDetail() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        AINativeRegister.register(); // as init() registers the AI controls
        FormPageActivity2 page = served.openPage("ai_video").get();
        View play = SignedIn.waitFor(() -> {
            View v = page.findViewById(R.id.img_play_start);
            return v != null && v.getVisibility() == View.VISIBLE ? v : null;
        });
        play.performClick();
        Intent detail = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
        assertEquals(FormPageActivity2.class.getName(), detail.getComponent().getClassName());
        assertTrue(String.valueOf(detail.getExtras()), String.valueOf(detail.getExtras()).contains("ai_video_detail"));
        served.server.stop(0);
    }
}
