package com.ixrenix.apaas.vm.scene.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.vm.R;
import com.ixrenix.apaas.vm.WXShareManagerUtil;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The share action without a control (page widgets11_share): the page's picture goes to WeChat moments, and the page's follow-up handler runs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PictureShareTest {
    @Test
    public void thePagePictureIsSharedToMoments() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        List<BaseReq> sent = new ArrayList<>();
        WXShareManagerUtil.getInstance().api = new IWXAPI() { // WeChat, as a device would have it
            public boolean registerApp(String id) { return true; }
            public boolean isWXAppInstalled() { return true; }
            public boolean sendReq(BaseReq req) { return sent.add(req); }
        };
        FormPageActivity2 page = served.openPage("widgets11_share").get();
        assertTrue(SignedIn.waitFor(page, "Share result"));
        SignedIn.click(page, "Share result");
        ShareDialogActivity share = Robolectric.buildActivity(ShareDialogActivity.class, SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        SignedIn.pump();
        View moments = share.findViewById(R.id.share_wechat_moments); // the entry shows, with its word
        assertTrue(moments.isShown() && moments.getHeight() > 0 && Screens.texts(moments).contains("朋友圈"));
        moments.performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) SignedIn.waitFor(() -> sent.isEmpty() ? null : sent.get(0));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(((WXImageObject) req.message.mediaObject).imagePath, ((WXImageObject) req.message.mediaObject).imagePath.startsWith("content://"));
        assertTrue(SignedIn.waitFor(page, "Result shared"));
        served.server.stop(0);
    }
}
