package com.ixrenix.apaas.vm.scene.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.vm.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The share action with the tenant's WeCom keys (page vm13_wecom): the dialog offers WeCom; the stand-in WeCom is not installed, so the user is told and the dialog stays for another channel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WeComShareTest {
    @Test
    public void weComIsOfferedAndItsAbsenceTold() throws Exception {
        SignedIn served = SignedIn.withBasicData();
        FormPageActivity2 page = served.openPage("vm13_wecom").get();
        assertTrue(SignedIn.waitFor(page, "Send to the team"));
        SignedIn.click(page, "Send to the team");
        ShareDialogActivity share = Robolectric.buildActivity(ShareDialogActivity.class, SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        SignedIn.pump();
        View wecom = share.findViewById(R.id.share_wecom);
        assertTrue(wecom.isShown() && wecom.getHeight() > 0 && Screens.texts(wecom).contains("企业微信")); // offered, with its word
        wecom.performClick();
        assertEquals("企业微信未安装", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isFinishing());
    }
}
