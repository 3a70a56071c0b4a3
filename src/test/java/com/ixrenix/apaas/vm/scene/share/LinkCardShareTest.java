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
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The share action of a text control with a card (page vm13_sharecard): the dialog shows the card, WeChat gets it as a link to a friend, and the page's follow-up handler runs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LinkCardShareTest {
    @Test
    public void theLinkGoesToAFriendAsACard() throws Exception {
        SignedIn served = SignedIn.withBasicData();
        List<BaseReq> sent = new ArrayList<>();
        WXShareManagerUtil.getInstance().api = new IWXAPI() { // WeChat, as a device would have it
            public boolean registerApp(String id) { return true; }
            public boolean isWXAppInstalled() { return true; }
            public boolean sendReq(BaseReq req) { return sent.add(req); }
        };
        FormPageActivity2 page = served.openPage("vm13_sharecard").get();
        assertTrue(SignedIn.waitFor(page, "Send to a friend"));
        SignedIn.click(page, "Send to a friend");
        ShareDialogActivity share = Robolectric.buildActivity(ShareDialogActivity.class, SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        List<String> card = Screens.texts(share.findViewById(R.id.share_preview_content));
        assertTrue(card.toString(), card.containsAll(List.of("Spring promo", "Two for one at store 12", "https://shop.example/promo/12")));
        SignedIn.pump();
        View wechat = share.findViewById(R.id.share_wechat); // the entry shows, with its word
        assertTrue(wechat.isShown() && wechat.getHeight() > 0 && Screens.texts(wechat).contains("微信"));
        wechat.performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("https://shop.example/promo/12", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Spring promo", req.message.title);
        assertTrue(SignedIn.waitFor(page, "Promo sent"));
    }
}
