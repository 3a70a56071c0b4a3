package com.ixrenix.quarora.form;

import static org.junit.Assert.assertEquals;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.vm.WXShareManagerUtil;
import com.ixrenix.smartsfa.SignedIn;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A served page's button runs the miniProgram action: WeChat is asked to launch the mini program the action names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MiniProgramActionTest {
    @Test
    public void buttonLaunchesTheMiniProgram() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        List<BaseReq> sent = new ArrayList<>();
        WXShareManagerUtil.getInstance().api = new IWXAPI() { // WeChat, as a device would have it
            public boolean registerApp(String id) { return true; }
            public boolean isWXAppInstalled() { return true; }
            public boolean sendReq(BaseReq req) { return sent.add(req); }
        };
        FormPageActivity2 page = served.openPage("miniprogram").get();
        SignedIn.waitFor(page, "打开小程序");
        SignedIn.click(page, "打开小程序");
        WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) SignedIn.waitFor(() -> sent.isEmpty() ? null : sent.get(0));
        assertEquals("gh_shop01", req.userName);
        assertEquals("pages/order?id=7", req.path);
        assertEquals(2, req.miniprogramType);
        served.server.stop(0);
    }
}
